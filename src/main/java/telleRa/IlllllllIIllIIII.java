package telleRa;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * Table model of the url statistics dialog.
 */
public class IlllllllIIllIIII extends AbstractTableModel
{
	public ArrayList<IIllllllIIllIIII> _$1 = new ArrayList<IIllllllIIllIIII>();

	public int getRowCount()
	{
		return _$1.size();
	}

	public int getColumnCount()
	{
		throw new UnsupportedOperationException();
	}

	public Object getValueAt(int row, int column)
	{
		throw new UnsupportedOperationException();
	}
}
