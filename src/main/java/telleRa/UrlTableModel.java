package telleRa;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * Table model of the url statistics dialog: number, url, total, success, failed, average and max
 * time (ms). The number columns have number classes, so the dialog's sorter sorts them as numbers.
 */
public class UrlTableModel extends AbstractTableModel
{
	public ArrayList<UrlTableRow> rows = new ArrayList<UrlTableRow>();

	static final Class<?>[] TYPES = { Integer.class, String.class, Long.class, Long.class, Long.class, Long.class,
			Integer.class };

	public int getRowCount()
	{
		return rows.size();
	}

	public int getColumnCount()
	{
		return TYPES.length;
	}

	public Class<?> getColumnClass(int column)
	{
		return TYPES[column];
	}

	public String getColumnName(int column)
	{
		switch (column)
		{
		case 0:
			return "No.";
		case 1:
			return "URL";
		case 2:
			return Messages.bundle.getString("total");
		case 3:
			return Messages.bundle.getString("success");
		case 4:
			return Messages.bundle.getString("failed");
		case 5:
			return "Ave";
		default:
			return Messages.bundle.getString("max");
		}
	}

	public Object getValueAt(int row, int column)
	{
		UrlTableRow r = rows.get(row);
		switch (column)
		{
		case 0:
			return r.index;
		case 1:
			return r.url;
		case 2:
			return r.total;
		case 3:
			return r.success;
		case 4:
			return r.failed;
		case 5:
			return r.average;
		default:
			return r.max;
		}
	}
}
