package telleRa;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Merges the part files of one downloaded detail file: the "<name>__<index>__download" parts are
 * joined in index order into "<name>_webInfo" beside them, where the detail readers find it.
 */
public class PartGroupMerger extends Thread
{
	public boolean succeeded = false;
	public String groupName;
	PartMerger parent;
	ArrayList<File> parts;

	public PartGroupMerger(PartMerger parent, String name, ArrayList<File> parts)
	{
		groupName = name;
		this.parent = parent;
		this.parts = parts;
		// Counted before start, so the parent's wait cannot see zero before this worker runs.
		parent.incrementActive();
	}

	public void run()
	{
		try
		{
			// A part still listed in the "download" record is incomplete: the group fails, so it is
			// not recorded as merged and is merged once the download has been resumed.
			byte[] record = ByteUtil.readFile(parts.get(0).getParent() + "/download");
			for (String line : record == null ? new String[0] : new String(record, "utf-8").split("\r\n"))
			{
				String[] fields = line.split("`");
				if (fields.length > 2 && fields[2].equals(groupName))
					return;
			}
			Collections.sort(parts, new Comparator<File>()
			{
				public int compare(File a, File b)
				{
					return Integer.compare(index(a), index(b));
				}
			});
			try (FileOutputStream out = new FileOutputStream(new File(parts.get(0).getParentFile(), groupName + "_webInfo")))
			{
				byte[] buffer = new byte[65536];
				for (File part : parts)
				{
					try (FileInputStream in = new FileInputStream(part))
					{
						int n;
						while ((n = in.read(buffer)) > 0)
						{
							out.write(buffer, 0, n);
							parent.addMergedSize(n);
						}
					}
				}
			}
			succeeded = true;
		}
		catch (Exception e)
		{
			QueryLog.logError("PET62", "merge " + groupName, e);
		}
		finally
		{
			parent.decrementActive();
		}
	}

	/**
	 * The index between the two "__" of "<name>__<index>__download".
	 */
	static int index(File part)
	{
		String s = part.getName();
		int from = s.indexOf("__") + 2;
		return Integer.parseInt(s.substring(from, s.indexOf("__", from)));
	}
}
