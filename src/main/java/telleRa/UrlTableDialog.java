/*
 * Shows a list of UrlTableRow entries in a dialog with a sortable, single-selection table and a
 * close button. The constructor gives the list to a UrlTableModel, attaches a TableRowSorter on
 * that model, fixes the first two column widths and sizes the window from the row count.
 * actionPerformed disposes the dialog when the close button fires.
 */
package telleRa;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

/**
 *
 *  list in table mode;
 */
public class UrlTableDialog extends JDialog implements ActionListener {

	public static final long serialVersionUID = -2587040781009112455L;
	public JTable table;

	public UrlTableModel model;

	JButton closeButton;
	
	TableRowSorter<UrlTableModel> sorter;
	
	public UrlTableDialog(ArrayList<UrlTableRow> url, String title)
	{
		this.setTitle(title);
		this.setIconImage(Toolkit.getDefaultToolkit().createImage("resources/analysis.png"));
		table = new JTable();
		table.setRowHeight(21);
		model = new UrlTableModel();
		// The model gets the caller's list object itself, not a copy.
		model.rows = url;
		table.setModel(model);

		sorter = new TableRowSorter<UrlTableModel>(model);
		table.setRowSorter(sorter);

		
		TableColumn column = null;
		
		// Column 0 is fixed at 40 px; column 1 ranges from 200 to 400 px, preferring 300.
		column = table.getColumnModel().getColumn(0);
		column.setMaxWidth(40);
		column.setMinWidth(40);

		column = table.getColumnModel().getColumn(1);
		column.setMaxWidth(400);
		column.setMinWidth(200);
		column.setPreferredWidth(300);
		
		this.getContentPane().setLayout(new BorderLayout(0, 0));
		// 0 is ListSelectionModel.SINGLE_SELECTION: one row at a time.
		table.setSelectionMode(0);
		
		table.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent m){

			}
		});
	
		JScrollPane scrollPane = new JScrollPane(table);
		this.getContentPane().add(scrollPane, BorderLayout.CENTER);
		
		JPanel panel = new JPanel();

		panel.setPreferredSize(new Dimension(0, 80));
		
		panel.setBorder(new EmptyBorder(10, 10, 10, 10));
		this.getContentPane().add(panel, BorderLayout.SOUTH);
		panel.setLayout(new BorderLayout(0, 0));
		
		JPanel button = new JPanel();

		FlowLayout fl = (FlowLayout) button.getLayout();
		fl.setAlignment(FlowLayout.RIGHT);
		fl.setHgap(15);
		panel.add(button, BorderLayout.SOUTH);
		
		closeButton = new JButton(Messages.bundle.getString("close"));
		closeButton.setPreferredSize(new Dimension(80, 23));
		closeButton.addActionListener(this);
		button.add(closeButton);

		
		
		// Height is 21 px per row, matching the row height, plus 50, then clamped to the screen
		// height less 20 and to at least 300: 10 rows give 260, raised to 300; 40 rows give 890.
		int h = (url.size() * 21 + 50);
		
		int mh =(int)Toolkit.getDefaultToolkit().getScreenSize().getHeight();

		mh -= 20;

		if (h > mh) {
			h = mh;
		}
		
		if (h < 300) {
			h = 300;
		}
		
		this.setSize(800, h);
		
		table.updateUI();
	}
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == closeButton) {
			dispose();
		}
	}
}
