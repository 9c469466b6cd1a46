package telleRa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The url statistics dialog (needs a display; CI runs it under Xvfb): its model's columns and rows
 * made from url statistics, number columns sorted as numbers, and Close disposing it.
 */
public class UrlTableDialogTest
{
	static UrlStatistics stats(int index, String url, long total, long success, long time, int max)
	{
		UrlStatistics u = new UrlStatistics();
		u.index = index;
		u.url = url;
		u.totalNumber = total;
		u.successNumber = success;
		u.totalTime = time;
		u.maxTime = max;
		return u;
	}

	@Test
	public void showsSortsAndCloses() throws Exception
	{
		ArrayList<UrlTableRow> rows = new ArrayList<UrlTableRow>();
		rows.add(new UrlTableRow(stats(2, "/b", 10, 10, 500, 90)));
		rows.add(new UrlTableRow(stats(10, "/a", 100, 97, 2000, 300)));
		rows.add(new UrlTableRow(stats(1, "/c", 9, 0, 0, 0)));
		UrlTableDialog[] d = new UrlTableDialog[1];
		SwingUtilities.invokeAndWait(() ->
		{
			d[0] = new UrlTableDialog(rows, "urls");
			d[0].setVisible(true);
		});
		UrlTableModel m = d[0].model;
		String[] names = new String[m.getColumnCount()];
		Class<?>[] classes = new Class<?>[names.length];
		for (int c = 0; c < names.length; c++)
		{
			names[c] = m.getColumnName(c);
			classes[c] = m.getColumnClass(c);
		}
		assertArrayEquals(new String[] { "No.", "URL", Messages.bundle.getString("total"),
				Messages.bundle.getString("success"), Messages.bundle.getString("failed"), "Ave",
				Messages.bundle.getString("max") }, names);
		assertArrayEquals(new Class<?>[] { Integer.class, String.class, Long.class, Long.class, Long.class, Long.class,
				Integer.class }, classes);
		assertEquals(3, m.getRowCount());
		Object[] second = new Object[names.length];
		for (int c = 0; c < names.length; c++)
			second[c] = m.getValueAt(1, c);
		assertArrayEquals(new Object[] { 10, "/a", 100L, 97L, 3L, 20L, 300 }, second);

		// numbers sort as numbers (9 < 10 < 100; as text "10" < "100" < "9"), the url as text
		assertEquals("[/c, /b, /a]", sorted(d[0], 2));
		assertEquals("[/a, /b, /c]", sorted(d[0], 1));

		assertTrue(d[0].isDisplayable());
		SwingUtilities.invokeAndWait(() -> d[0].closeButton.doClick());
		assertFalse(d[0].isDisplayable());
	}

	/**
	 * The urls in view order after sorting the column ascending.
	 */
	static String sorted(UrlTableDialog d, int column) throws Exception
	{
		ArrayList<Object> urls = new ArrayList<Object>();
		SwingUtilities.invokeAndWait(() ->
		{
			d.sorter.setSortKeys(null);
			d.sorter.toggleSortOrder(column);
			for (int v = 0; v < d.table.getRowCount(); v++)
				urls.add(d.table.getValueAt(v, 1));
		});
		return urls.toString();
	}
}
