package telleRa;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import com.cloud.utils.Utils;

/**
 * Example: opens the url statistics dialog for a stored result. Its argument is the result folder
 * (<webInfoPath>workspace/<user>/ResultData/<order>); it reopens the result through PET46 as the
 * web application does, builds the summary of all tasks, makes one row per url and shows the
 * dialog. The program ends when the dialog is closed.
 */
public class UrlTableExample
{
	public static void main(String[] args) throws Exception
	{
		File dir = new File(args[0]).getAbsoluteFile();
		String order = dir.getName();
		File userDir = dir.getParentFile().getParentFile();
		Utils.webInfoPath = userDir.getParentFile().getParent() + "/";
		PET46 pet = new PET46();
		pet.doAnalysis(userDir.getName(), order);
		pet.doUserInfoAnalysis(userDir.getName(), order, null, 0, null);
		ArrayList<UrlTableRow> rows = new ArrayList<UrlTableRow>();
		for (UrlStatistics u : pet.getTestcase(userDir.getName(), order).analysis.urlStats.filtered)
			rows.add(new UrlTableRow(u));
		SwingUtilities.invokeAndWait(() ->
		{
			UrlTableDialog dialog = new UrlTableDialog(rows, order);
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.addWindowListener(new WindowAdapter()
			{
				public void windowClosed(WindowEvent e)
				{
					System.exit(0);
				}
			});
			dialog.setVisible(true);
		});
	}
}
