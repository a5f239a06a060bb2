/*
 * Swing panel that shows the database connection in use and lists a TablePanel's rows with a
 * checkable Use column. For each row's MXSERIES it adds the first and last MXVALUE1 and MXVALUE2
 * readings. loadRows binds the database, queries both reading sets once and builds the display
 * rows, recording in rowMap the source row of each display row. MxTableModel reads and edits the
 * shared rows array directly, and the Select All and Select None buttons flip the Use flags.
 * getSelectedRows returns the source rows still ticked.
 */
package com.lf.battman.devices;

import com.lf.battman.battery.MxDataQueries;
import com.lf.battman.core.BatteryManager;
import com.lf.commons.config.Config;
import com.lf.commons.db.DatabaseInfo;
import com.lf.commons.db.DatabaseRef;
import com.lf.commons.db.DbUtil;
import com.lf.commons.swing.StatusBar;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;
import com.lf.commons.table.TablePanel;
import com.lf.commons.unit.ConfigBinder;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitRef;
import com.lf.commons.util.ArrayUtils;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Beans;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultTreeModel;

public class MxDataPanel extends JPanel implements ConfigurableUnit, ActionListener
{
	/**
	 * Set by bindDatabase and used by loadRows for the connection; null until the first load.
	 */
	protected DatabaseRef dataSource=null;
	protected StatusBar unitHost=null;
	/**
	 * Localized header texts filled by the constructor outside design time. MxTableModel takes its
	 * column count from this array's length, so it must be set before the model is installed.
	 */
	protected String[] columnNames=null;
	/**
	 * Column classes reported by MxTableModel. Boolean in column 0 makes the Use column a
	 * checkbox, and the array's length sizes every row array.
	 */
	protected Class[] columnTypes={ Boolean.class, String.class, String.class, String.class, String.class, String.class, String.class };
	/**
	 * Display rows shared with MxTableModel. loadRows replaces the whole array and addRow grows it
	 * one row at a time.
	 */
	protected Object[][] rows=new Object[0][columnTypes.length];
	protected DefaultTreeModel treeModel=null;
	/**
	 * Maps each display row array to the TablePanel row it came from. Array keys compare by
	 * identity, so only the exact arrays held in rows find their source.
	 */
	protected Hashtable rowMap=new Hashtable(0);

	@TranslationTexts(value={
		@TranslationEntry(key="COLUMN_USE",text="Use"),
		@TranslationEntry(key="COLUMN_CREATED",text="Created"),
		@TranslationEntry(key="COLUMN_VALUES",text="Values"),
		@TranslationEntry(key="COLUMN_MYBATTERY",text="My Battery"),
		@TranslationEntry(key="COLUMN_STATUS",text="Status"),
		@TranslationEntry(key="COLUMN_RANGE1",text="Range 1"),
		@TranslationEntry(key="COLUMN_RANGE2",text="Range 2")
	})
	public MxDataPanel() {
		// Components are built first so a designer can show them. At design time the constructor
		// stops before any localization or model set-up.
		initComponents();
		if (Beans.isDesignTime()) return;

		BatteryManager.countTexts(this,this.getClass());

		columnNames=new String[]{
			BatteryManager.getLocalizedText(MxDataPanel.class,"COLUMN_USE"),
			BatteryManager.getLocalizedText(MxDataPanel.class,"COLUMN_CREATED"),
			BatteryManager.getLocalizedText(MxDataPanel.class,"COLUMN_VALUES"),
			BatteryManager.getLocalizedText(MxDataPanel.class,"COLUMN_MYBATTERY"),
			BatteryManager.getLocalizedText(MxDataPanel.class,"COLUMN_STATUS"),
			BatteryManager.getLocalizedText(MxDataPanel.class,"COLUMN_RANGE1"),
			BatteryManager.getLocalizedText(MxDataPanel.class,"COLUMN_RANGE2")
		};
		// The model reads columnNames, so it is created only after they are filled.
		MxTableModel tableModel=new MxTableModel(this);
		try {
			// The model is swapped on the event thread, and invokeAndWait blocks until that is
			// done, so the width settings below act on the new columns.
			Runnable r=()->table.setModel(tableModel);
			if (SwingUtilities.isEventDispatchThread()) r.run();
			else SwingUtilities.invokeAndWait(r);
		} catch(Exception ex) { /* ignored */ }

		// Widths are set by column index and follow the order of columnTypes, with column 0 being
		// the narrow checkbox.
		table.getColumnModel().getColumn(0).setPreferredWidth(30);
		table.getColumnModel().getColumn(1).setPreferredWidth(120);
		table.getColumnModel().getColumn(2).setPreferredWidth(50);
		table.getColumnModel().getColumn(3).setPreferredWidth(140);
		table.getColumnModel().getColumn(4).setPreferredWidth(50);
		table.getColumnModel().getColumn(5).setPreferredWidth(130);
		table.getColumnModel().getColumn(6).setPreferredWidth(130);
		table.setShowGrid(true);
		table.getTableHeader().setReorderingAllowed(false); // disable drag n drop columns
		// Row selection is off; the ticks in column 0 are the only selection getSelectedRows looks
		// at.
		table.setRowSelectionAllowed(false);

		buttonSelectAll_I18N.addActionListener(this);
		buttonSelectNone_I18N.addActionListener(this);

		connectionLabel.setText("");
		dbHostLabel.setText("");
		dbLabel.setText("");
	}

	/**
	 * Stores the database and fills the three connection labels. A null database throws before
	 * anything changes.
	 */
	protected void bindDatabase(DatabaseRef database) {
		if (database==null) throw new NullPointerException();

		dataSource=database;

		// init connection data
		DatabaseInfo dbi=database.getDriver().getInfo(database);
		connectionLabel.setText(dbi.getDescription(""));
		dbHostLabel.setText(database.getHost());
		String servername=database.getServerName();
		if (servername==null) servername="";
		String dbname=database.getDatabaseName();
		if (dbname==null) dbname="";
		String labeltext;
		// Avoids repeating the server name. Server "PROD" with database "prod_main" shows
		// "prod_main", while server "PROD" with database "main" shows "PROD main". A null server
		// counts as empty, which every name starts with, so the database name alone is shown.
		if (dbname.toLowerCase().startsWith(servername.toLowerCase())) labeltext=dbname;
		else labeltext=servername+" "+dbname;
		dbLabel.setText(labeltext);
		dbLabel.setToolTipText(labeltext);
	}

	/**
	 * Rebuilds the rows from tablePanel. The table is emptied and repainted first, so old rows
	 * vanish even if the queries fail.
	 */
	public void loadRows(TablePanel tablePanel,DatabaseRef database) {
		bindDatabase(database);

		Object[][] trows=tablePanel.getRows();
		rows=new Object[0][columnTypes.length];
		((AbstractTableModel)table.getModel()).fireTableDataChanged();
		table.invalidate();
		table.repaint();
		rowMap.clear();

		Connection conn=null;
		ResultSet firstRows=null;
		ResultSet lastRows=null;
		try {
			String[] serials=new String[trows.length];
			// Serials are read from the MXSERIES column and cast to String. A non-String value
			// throws here, before any row is added, leaving the table empty.
			for (int i=0;i<trows.length;i++) serials[i]=(String)trows[i][tablePanel.getColumnIndex("MXSERIES")];
			conn=dataSource.getConnection(dataSource.getConnectionKey());
			// Both queries run once for all serials. The result sets must support beforeFirst,
			// because every source row rewinds and rescans them.
			firstRows=MxDataQueries.queryFirstRows(database,conn,serials,7,ResultSet.CONCUR_READ_ONLY);
			lastRows=MxDataQueries.queryLastRows(database,conn,serials,7,ResultSet.CONCUR_READ_ONLY);

			for (int i=0;i<trows.length;i++) {
				String created=String.valueOf(trows[i][tablePanel.getColumnIndex("CREATED")]);
				String counts=String.valueOf(trows[i][tablePanel.getColumnIndex("COUNT")]);
				String myname=String.valueOf(trows[i][tablePanel.getColumnIndex("MYNAME")]);
				// A null MXSTATUS shows as empty text, while null CREATED, COUNT or MYNAME values
				// show as "null" through String.valueOf.
				String status=(trows[i][tablePanel.getColumnIndex("MXSTATUS")]==null?"":String.valueOf(trows[i][tablePanel.getColumnIndex("MXSTATUS")]));
				String serial=(String)trows[i][tablePanel.getColumnIndex("MXSERIES")];
				// Each lookup rewinds and scans the whole result set until MXSERIES matches,
				// leaving the cursor on that match for the reads below. A serial with no match
				// keeps the flag false, which leaves its ranges empty.
				boolean hasFirst=false; firstRows.beforeFirst(); while(firstRows.next()) if (firstRows.getString("MXSERIES").equals(serial)) {hasFirst=true; break;}
				boolean hasLast=false; lastRows.beforeFirst(); while(lastRows.next()) if (lastRows.getString("MXSERIES").equals(serial)) {hasLast=true; break;}
				String r1a=hasFirst?firstRows.getString("MXVALUE1"):null;
				String r1b=hasLast?lastRows.getString("MXVALUE1"):null;
				// A range is shown only when both ends exist. A first value "12.1" and a last
				// value "11.8" give "12.1 .. 11.8", while a missing end leaves the cell empty.
				String r1=""; if (r1a!=null && r1b!=null) r1=r1a+" .. "+r1b;
				String r2a=hasFirst?firstRows.getString("MXVALUE2"):null;
				String r2b=hasLast?lastRows.getString("MXVALUE2"):null;
				String r2=""; if (r2a!=null && r2b!=null) r2=r2a+" .. "+r2b;
				// Every row starts ticked. The returned array itself becomes the key that links
				// the display row back to its source row for getSelectedRows.
				Object[] row=addRow(true,created,counts,myname,status,r1,r2);
				rowMap.put(row,trows[i]);
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		} finally {
			DbUtil.closeQuietly(firstRows);
			DbUtil.closeQuietly(lastRows);
			// Runs even after a failure. If getConnection itself failed, conn is still null here,
			// and any error from releasing it is swallowed.
			try { dataSource.releaseConnection(conn,dataSource.getConnectionKey()); }
			catch(Exception ex) { /* ignored */ }
		}

		((AbstractTableModel)table.getModel()).fireTableDataChanged();
		table.invalidate();
		table.repaint();
	}

	/**
	 * Appends a new row array to rows and returns it; callers keep that reference as the rowMap
	 * key.
	 */
	private Object[] addRow(boolean use,String created,String values,String name,String status,String r1,String r2) {
		// rows is reassigned to the grown array, so the model, which reads owner.rows on each
		// call, sees the new row.
		rows=(Object[][])ArrayUtils.append(rows,new Object[columnTypes.length]);
		int idx=rows.length-1;
		rows[idx][0]=use;
		rows[idx][1]=created;
		rows[idx][2]=values;
		rows[idx][3]=name;
		rows[idx][4]=status;
		rows[idx][5]=r1;
		rows[idx][6]=r2;
		return rows[idx];
	}

	public void setUnitHost(StatusBar host) {
		unitHost=host;
	}

	/**
	 * Loads the table settings stored for cfgid under the name tableMXDATA; storeUnit writes them
	 * back under the same name.
	 */
	public void configureUnit(String cfgid,Config config) {
		ConfigBinder.loadTable(cfgid,config,table,"tableMXDATA");
	}

	public void storeUnit(String cfgid,Config config) {
		ConfigBinder.storeTable(cfgid,config,table,"tableMXDATA");
	}

	public void unitRegistered(UnitRef ref,String cfgid) {
	}

	public void unitUnregistered(UnitRef ref,String cfgid) {
	}

	/**
	 * Collects, in display order, the source rows whose Use cell is true. For example, ticks on
	 * rows 0 and 2 of three give a two-element array, and an empty table gives an empty array.
	 */
	public Object[][] getSelectedRows() {
		Object[][] ret=new Object[0][0];
		for (int i=0;i<rows.length;i++) if ((Boolean)rows[i][0]) ret=(Object[][])ArrayUtils.append(ret,rowMap.get(rows[i]));
		return ret;
	}

	/**
	 * Builds the component tree: connection labels at the top, the scrolling table in the middle
	 * and the two selection buttons at the bottom right. The texts set here are placeholders that
	 * the constructor and bindDatabase replace.
	 */
	private void initComponents() {
		mainPanel = new JPanel();
		connectionPanel = new JPanel();
		labelConnection_I18N = new JLabel();
		connectionLabel = new JLabel();
		labelDBHost_I18N = new JLabel();
		dbHostLabel = new JLabel();
		labelDB_I18N = new JLabel();
		dbLabel = new JLabel();
		JScrollPane scrollPane4 = new JScrollPane();
		table = new JTable();
		JPanel panel5 = new JPanel();
		JPanel panel4 = new JPanel();
		buttonSelectAll_I18N = new JButton();
		buttonSelectNone_I18N = new JButton();

		//======== this ========
		setBorder(BorderFactory.createEmptyBorder());
		setName("this");
		setLayout(new BorderLayout());

		//======== mainPanel ========
		{
			mainPanel.setName("panel1");
			mainPanel.setLayout(new TableLayout(new double[][] {
				{TableLayout.FILL},
				{TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED}}));
			((TableLayout)mainPanel.getLayout()).setHGap(5);

			//======== connectionPanel ========
			{
				connectionPanel.setBorder(new EmptyBorder(5, 10, 20, 10));
				connectionPanel.setName("panel2");
				connectionPanel.setLayout(new TableLayout(new double[][] {
					{TableLayout.PREFERRED, TableLayout.FILL},
					{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}}));
				((TableLayout)connectionPanel.getLayout()).setHGap(15);
				((TableLayout)connectionPanel.getLayout()).setVGap(5);

				//---- labelConnection_I18N ----
				labelConnection_I18N.setText("Connection");
				labelConnection_I18N.setFont(new Font("Tahoma", Font.BOLD, 13));
				labelConnection_I18N.setName("labelConnection_I18N");
				connectionPanel.add(labelConnection_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

				//---- connectionLabel ----
				connectionLabel.setText("Oracle");
				connectionLabel.setHorizontalTextPosition(SwingConstants.LEADING);
				connectionLabel.setIconTextGap(10);
				connectionLabel.setName("labelConnection");
				connectionPanel.add(connectionLabel, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

				//---- labelDBHost_I18N ----
				labelDBHost_I18N.setText("Server");
				labelDBHost_I18N.setFont(new Font("Tahoma", Font.BOLD, 13));
				labelDBHost_I18N.setName("labelDBHost_I18N");
				connectionPanel.add(labelDBHost_I18N, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

				//---- dbHostLabel ----
				dbHostLabel.setText("dbserver.example");
				dbHostLabel.setHorizontalTextPosition(SwingConstants.LEADING);
				dbHostLabel.setIconTextGap(10);
				dbHostLabel.setName("labelDBHost");
				connectionPanel.add(dbHostLabel, new TableLayoutConstraints(1, 1, 1, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

				//---- labelDB_I18N ----
				labelDB_I18N.setText("Database");
				labelDB_I18N.setFont(new Font("Tahoma", Font.BOLD, 13));
				labelDB_I18N.setName("labelDB_I18N");
				connectionPanel.add(labelDB_I18N, new TableLayoutConstraints(0, 2, 0, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

				//---- dbLabel ----
				dbLabel.setText("Oracle Database 11g");
				dbLabel.setHorizontalTextPosition(SwingConstants.LEADING);
				dbLabel.setIconTextGap(10);
				dbLabel.setName("labelDB");
				connectionPanel.add(dbLabel, new TableLayoutConstraints(1, 2, 1, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
			}
			mainPanel.add(connectionPanel, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

			//======== scrollPane4 ========
			{
				scrollPane4.setName("scrollPane");

				//---- table ----
				table.setModel(new DefaultTableModel(
					new Object[][] {
					},
					new String[] {
						"Use", "Created", "Values", "My Battery", "Status", "Range 1", "Range2"
					}
				));
				table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
				table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
				// Matches the name passed to ConfigBinder in configureUnit and storeUnit.
				table.setName("tableMXDATA");
				scrollPane4.setViewportView(table);
			}
			mainPanel.add(scrollPane4, new TableLayoutConstraints(0, 1, 0, 1, TableLayout.FULL, TableLayout.FULL));

			//======== panel5 ========
			{
				panel5.setBorder(new EmptyBorder(5, 5, 0, 5));
				panel5.setName("panel5");
				panel5.setLayout(new TableLayout(new double[][] {
					{TableLayout.FILL, TableLayout.PREFERRED},
					{TableLayout.PREFERRED}}));
				((TableLayout)panel5.getLayout()).setHGap(5);

				//======== panel4 ========
				{
					panel4.setName("panel4");
					panel4.setLayout(new FlowLayout());

					//---- buttonSelectAll_I18N ----
					buttonSelectAll_I18N.setText("Select All");
					buttonSelectAll_I18N.setName("buttonSelectAll_I18N");
					panel4.add(buttonSelectAll_I18N);

					//---- buttonSelectNone_I18N ----
					buttonSelectNone_I18N.setText("Select None");
					buttonSelectNone_I18N.setName("buttonSelectNone_I18N");
					panel4.add(buttonSelectNone_I18N);
				}
				panel5.add(panel4, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
			}

			mainPanel.add(panel5, new TableLayoutConstraints(0, 2, 0, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
		}
		add(mainPanel, BorderLayout.CENTER);
	}

	private JPanel mainPanel;
	private JPanel connectionPanel;
	private JLabel labelConnection_I18N;
	private JLabel connectionLabel;
	private JLabel labelDBHost_I18N;
	private JLabel dbHostLabel;
	private JLabel labelDB_I18N;
	private JLabel dbLabel;
	private JTable table;
	private JButton buttonSelectAll_I18N;
	private JButton buttonSelectNone_I18N;

	/**
	 * Applies the change later on the event thread. Select All ticks every row's Use cell and
	 * Select None clears them, and an event from the root pane also takes the Select All path. The
	 * model then reports all data changed so the checkboxes redraw.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		SwingUtilities.invokeLater(() -> {
			if (e.getSource()==getRootPane() || e.getSource()==buttonSelectAll_I18N) {
				for (int i=0;i<rows.length;i++) rows[i][0]=true;
				((AbstractTableModel)table.getModel()).fireTableDataChanged();
				table.invalidate();
				table.repaint();
			} else if (e.getSource()==getRootPane() || e.getSource()==buttonSelectNone_I18N) {
				for (int i=0;i<rows.length;i++) rows[i][0]=false;
				((AbstractTableModel)table.getModel()).fireTableDataChanged();
				table.invalidate();
				table.repaint();
			}
		});
	}

}
