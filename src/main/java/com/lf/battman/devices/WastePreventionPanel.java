/*
 * Shows the batteries that already carry waste-prevention data in a sortable, read-only table,
 * next to details of the current database connection and per-database settings for running the
 * waste analysis automatically. setDatabase must run first: it stores the connection, fills the
 * info labels and builds the table model, and configureUnit, storeUnit, refresh and printReport
 * all dereference that database. configureUnit restores the settings under a key ending in the
 * database id, then reloads the table on a background thread. The static runFirstSessionAnalysis
 * and runMeasurementAnalysis methods read those same stored keys to decide whether to start a
 * WasteAnalyzer job in the main window's task dialog. Every action event is passed to an
 * AnalysisSession queued on the event thread.
 */
package com.lf.battman.devices;

import com.lf.battman.analyzer.WasteAnalyzer;
import com.lf.battman.core.AppPreferences;
import com.lf.battman.core.BattmanConstants;
import com.lf.battman.core.BatteryManager;
import com.lf.battman.core.DatabaseManager;
import com.lf.battman.battery.BatteryLifecycle;
import com.lf.battman.battery.BatteryQueries;
import com.lf.battman.gui.MainWindow;
import com.lf.battman.dbactions.MyBatteryTab;
import com.lf.battman.ui.phase.PhaseCellRenderer;
import com.lf.commons.config.Config;
import com.lf.commons.core.CoreConfig;
import com.lf.commons.db.DatabaseInfo;
import com.lf.commons.db.DatabaseRef;
import com.lf.commons.db.DbUtil;
import com.lf.commons.db.QueryBuilder;
import com.lf.commons.db.QueryDefinition;
import com.lf.commons.db.QueryDefinitions;
import com.lf.commons.dialog.QuestionDialog;
import com.lf.commons.dialogs.calendar.DateTexts;
import com.lf.commons.dialog.options.OptionStore;
import com.lf.commons.gui.DataLoader;
import com.lf.commons.swing.IconLoader;
import com.lf.commons.swing.ImageUtil;
import com.lf.commons.swing.StatusBar;
import com.lf.commons.gui.cells.LinkAction;
import com.lf.commons.swing.cells.LinkCell;
import com.lf.commons.swing.cells.RowHighlighter;
import com.lf.commons.i18n.I18nUtil;
import com.lf.commons.i18n.TranslationBundle;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;
import com.lf.commons.print.PrintSettings;
import com.lf.commons.report.PrintUtil;
import com.lf.commons.print.PrintJobRunner;
import com.lf.commons.print.UnitConverter;
import com.lf.commons.table.ColumnDefinition;
import com.lf.commons.table.RowSource;
import com.lf.commons.table.TablePanel;
import com.lf.commons.table.TableUtil;
import com.lf.commons.table.ToolbarAction;
import com.lf.commons.table.model.DataTableModel;
import com.lf.commons.table.renderer.NumberRenderer;
import com.lf.commons.table.renderer.StateRenderer;
import com.lf.commons.tasks.TaskRunner;
import com.lf.commons.unit.ConfigBinder;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitRef;
import com.lf.commons.util.ArrayUtils;
import com.lf.commons.util.DateUtil;
import com.lf.commons.util.NumberFormatter;
import com.lf.commons.util.ProductInfo;
import com.lf.commons.util.StringMatcher;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.beans.Beans;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Date;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * The %NAME% tokens are resolved by BatteryManager.getDatabaseText, and %constraints% is replaced
 * in initTableModel. The row mapper reads DATA_QUERY's select list by position, so adding or
 * reordering a column here must be mirrored there and in columnDefs. The coalesce calls prefer the
 * battery type's size, voltage and capacity over the battery's own values, and the BATTERY join in
 * DATA_QUERY only matches types whose row state is 'A' or 'I'.
 */
@QueryDefinitions(
	value={
		// COUNT_QUERY
		@QueryDefinition(
			name="COUNT_QUERY",
			sql="select count(*)"
				+ " from %MYBATTERY%"
				// battery
				+ " left outer join %BATTERY%"
				+ " on BAID=MYBAID"
				// current life cycle phase
				+ " left outer join %VWLICURRENTPHASE%"
				+ " on LIMYID=MYID"
				// waste avoidance
				+ " left outer join %PREVENTION%"
				+ " on PVMYID=MYID"
				+ " where %constraints% "
		),
		// DATA_QUERY
		@QueryDefinition(
			name="DATA_QUERY",
			sql="select MYID,MYROWSTATE,MYNAME,PVRECHARGED,PVBATTCOUNT,PVBATTWEIGHT,LIPHASE,BANAME,coalesce(BASIZE,MYSIZE) as MYSIZE,coalesce(BAVOLTAGE,MYVOLTAGE) as MYVOLTAGE,coalesce(BACAPACITY,MYCAPACITY) as MYCAPACITY,MYCREATED,MYCRUSER,MYCHANGED,MYCHUSER,MYCAPAUNIT,BACAPAUNIT,BAROWSTATE,PVCREATED,MYBAID"
				+ " from %MYBATTERY%"
				// individual batteries
				+ " left outer join %BATTERY%"
				+ " on BAID=MYBAID and BAROWSTATE in ('A', 'I')"
				// current life cycle phase
				+ " left outer join %VWLICURRENTPHASE%"
				+ " on LIMYID=MYID"
				// waste prevention data
				+ " left outer join %PREVENTION%"
				+ " on PVMYID=MYID"
				+ " where %constraints%"
				+ " order by MYNAME asc"
		)
	}
)
public class WastePreventionPanel extends JPanel implements ConfigurableUnit, ActionListener {

	// Holds the connection ids for which runFirstSessionAnalysis has already started a job. It is
	// shared by all panels, stays null until the first job is started, and is only touched inside
	// the synchronized static methods.
	public static Vector analyzedConnectionIds=null;
	
	// The order must match the rowData array built by the row mapper, index for index. The entries
	// with an empty title and false flag still carry values the panel reads back, such as
	// BAROWSTATE for the BANAME highlighter. The titles are looked up once, when the class is
	// loaded.
	protected static final ColumnDefinition[] columnDefs={
		new ColumnDefinition(BatteryManager.getLocalizedText(MyBatteryTab.class, "COLUMN_MYID"), "MYID", true),
		new ColumnDefinition(BatteryManager.getLocalizedText(MyBatteryTab.class, "COLUMN_MYROWSTATE"), "MYROWSTATE", true),
		new ColumnDefinition(BatteryManager.getLocalizedText(MyBatteryTab.class, "COLUMN_MYNAME"), "MYNAME", true),
		new ColumnDefinition(BatteryManager.getLocalizedText(WastePreventionPanel.class, "COLUMN_PVRECHARGED"), "PVRECHARGED", true),
		new ColumnDefinition(BatteryManager.getLocalizedText(WastePreventionPanel.class, "COLUMN_PVBATTCOUNT"), "PVBATTCOUNT", true),
		new ColumnDefinition(BatteryManager.getLocalizedText(WastePreventionPanel.class, "COLUMN_PVBATTWEIGHT"), "PVBATTWEIGHT", true),
		new ColumnDefinition(BatteryManager.getLocalizedText(MyBatteryTab.class, "COLUMN_LIPHASE"), "LIPHASE", true),
		new ColumnDefinition(BatteryManager.getLocalizedText(MyBatteryTab.class, "COLUMN_BANAME"), "BANAME", true),
		new ColumnDefinition(BatteryManager.getLocalizedText(MyBatteryTab.class, "COLUMN_MYSIZE"), "MYSIZE", true),
		new ColumnDefinition(BatteryManager.getLocalizedText(MyBatteryTab.class, "COLUMN_MYVOLTAGE"), "MYVOLTAGE", true),
		new ColumnDefinition(BatteryManager.getLocalizedText(MyBatteryTab.class, "COLUMN_MYCAPACITY"), "MYCAPACITY", true),
		new ColumnDefinition("", "MYCREATED", false),
		new ColumnDefinition("", "MYCRUSER", false),
		new ColumnDefinition("", "MYCHANGED", false),
		new ColumnDefinition("", "MYCHUSER", false),
		new ColumnDefinition("", "MYCAPAUNIT", false),
		new ColumnDefinition("", "BACAPAUNIT", false),
		new ColumnDefinition("", "BAROWSTATE", false),
		new ColumnDefinition("", "PVCREATED", false),
	};
	
	// properties
	protected StatusBar printHandler=null;
	// These two buttons are set by setPrintControls, which also registers this panel as their
	// listener.
	protected AbstractButton printPortraitButton=null;
	protected AbstractButton printLandscapeButton=null;
	// This is null until setDatabase runs.
	protected DatabaseRef database=null;
	protected Vector selectedIds=null;
	// This is true when the database role is "USER_RO"; setDatabase then makes View, not Edit, the
	// table's default button.
	protected boolean readOnly=false;
	// These are the phase keys shown in lifecyclesLabel. configureUnit replaces them with the
	// stored value, and storeUnit writes them back under ":currentPhases".
	protected String[] phases={"DEPLOYED"};
	
	// last report parameters
	protected PrintSettings printJob=null;
	
	
	// Builds the components, then configures the table's title, icon, toolbar actions, columns and
	// renderers.
	@TranslationTexts(
		value={
			@TranslationEntry(key="DIALOG_TITLE", text="Update Waste Prevention"),
			@TranslationEntry(key="TABLE_TITLE", text="My Batteries (Waste Prevention)"),
			@TranslationEntry(key="PRINT_TITLE", text="My Batteries (Waste Prevention) [%database%]"),
			@TranslationEntry(key="COLUMN_PVRECHARGED", text="Charged"),
			@TranslationEntry(key="COLUMN_PVBATTCOUNT", text="Count"),
			@TranslationEntry(key="COLUMN_PVBATTWEIGHT", text="Weight")
		}
	)
	public WastePreventionPanel() {
		// This runs before the design-time check because every later step uses the components it
		// creates; in a GUI builder only the bare layout is shown.
		this.initComponents();
		if (Beans.isDesignTime())
			return;
		
		BatteryManager.countTexts(this, this.getClass());
			
		// settings panel
		I18nUtil.setBorderTitle(this.settingsPanel, BatteryManager.getLocalizedText(PrognosisPanel.class, "BORDER_TITLE"));

		// table panel
		this.tablePanel.setTitle(BatteryManager.getLocalizedText(WastePreventionPanel.class, "TABLE_TITLE"));
		// The recycle icon is scaled to 24 pixels before it is set as the table panel's icon.
		ImageIcon icon=(ImageIcon)IconLoader.getInstance().getIcon((Object)BattmanConstants.recycleIcon.toString());
		this.tablePanel.setIcon(ImageUtil.scaleIcon(icon, 24));
		// The Print action has a menu built from the table panel, and "printLandscape" is its
		// command when the button itself is pressed.
		this.tablePanel.getNavigationBar().setActions(new ToolbarAction[] {
				new ToolbarAction("Refresh", BatteryManager.getLocalizedText(PrognosisPanel.class, "TOOLTIP_REFRESH"), BatteryManager.getLocalizedText(PrognosisPanel.class, "POPUP_REFRESH")),
				new ToolbarAction("Print", BatteryManager.getLocalizedText(PrognosisPanel.class, "TOOLTIP_PRINT"), null, BatteryManager.getLocalizedText(PrognosisPanel.class, "POPUP_PRINT"), TableUtil.createPrintMenu(this.tablePanel), "printLandscape", "always")
		});
		this.tablePanel.setColumns(columnDefs);
		this.tablePanel.setSortable(true);
		this.tablePanel.setEditable(false);
		StateRenderer stateRenderer=new StateRenderer();
		this.tablePanel.setColumnRenderer("MYROWSTATE", stateRenderer);
		RowHighlighter rowHighlighter=new RowHighlighter();
		// BANAME is highlighted when the hidden BAROWSTATE value for the row is "I". Any exception
		// while reading it, such as a missing column, is printed and treated as "not highlighted",
		// so painting continues.
		rowHighlighter.setCondition((m, r, c)->{
			try {
				return String.valueOf((Object)this.tablePanel.getValueAt(r, "BAROWSTATE")).equals("I");
			} catch (Exception x) {
				x.printStackTrace();
				return false;
			}
		});
		this.tablePanel.setColumnRenderer("BANAME", rowHighlighter);
		this.tablePanel.setColumnRenderer("LIPHASE", new PhaseCellRenderer(this.tablePanel));
		// A single right-aligned NumberRenderer instance is shared by all the numeric columns
		// below.
		NumberRenderer numberRenderer=new NumberRenderer();
		numberRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
		this.tablePanel.setColumnRenderer("MYCAPACITY", numberRenderer);
		this.tablePanel.setColumnRenderer("MYVOLTAGE", numberRenderer);
		this.tablePanel.setColumnRenderer("PVRECHARGED", numberRenderer);
		this.tablePanel.setColumnRenderer("PVBATTCOUNT", numberRenderer);
		this.tablePanel.setColumnRenderer("PVBATTWEIGHT", numberRenderer);
		this.tablePanel.setColumnRenderer("MYID", numberRenderer);
		
		this.tablePanel.getNavigationBar().setButtonMask(15);
		this.tablePanel.setPaintingEnabled(false);
		
		// add action listeners
		this.buttonLifecycles_I18N.addActionListener(this);
		// The Choose... button's enabled state is linked to the "only these phases" radio button.
		ImageUtil.bindEnabled(this.radioButtonLifecycles_I18N, new Component[] {this.buttonLifecycles_I18N});
	}
		
	// Both buttons are dereferenced, so neither may be null. Each call adds this panel as a
	// listener again, so calling it twice doubles the events sent to actionPerformed.
	public void setPrintControls(
		StatusBar printHandler,
		AbstractButton buttonPrintPortrait,
		AbstractButton buttonPrintLandscape) {
		this.printHandler=printHandler;
		this.printPortraitButton=buttonPrintPortrait;
		this.printPortraitButton.addActionListener(this);
		this.printLandscapeButton=buttonPrintLandscape;
		this.printLandscapeButton.addActionListener(this);
	}

	// database must not be null. This fills the connection labels and builds the table model,
	// which is only built if the database is already connected.
	public void setDatabase(DatabaseRef database) {
		this.database=database;
		DatabaseInfo databaseInfo=database.getManager().getInfo(database);

		// read only?
		JButton btn=(JButton)this.tablePanel.getNavigationBar().getButton("Edit");
		// The role is read through a cast to DatabaseManager, so the DatabaseRef's manager has to
		// be one.
		this.readOnly="USER_RO".equals(((DatabaseManager)database.getManager()).getUserRole(database));
		if (this.readOnly)
			btn=(JButton)this.tablePanel.getNavigationBar().getButton("View");
		this.tablePanel.setDefaultButton(btn);

		// update infos
		this.lastRunLabel.setText("");
		this.connectionLabel.setText(databaseInfo.getName(""));
		this.dbHostLabel.setText(database.getHost());
		String dbProduct=database.getDatabaseProduct();
		if (dbProduct==null)
			dbProduct="";
		String dbVersion=database.getDatabaseVersion();
		if (dbVersion==null)
			dbVersion="";
		// The version is shown alone when it already starts with the product name, ignoring case.
		// Otherwise both are joined. For example, product "DB" with version "db 2.0" gives "db
		// 2.0", and product "DB" with version "2.0" gives "DB 2.0". When both are null, both
		// become "", which matches the prefix, so the label is empty.
		String toolTipText=(dbVersion.toLowerCase().startsWith(dbProduct.toLowerCase())?dbVersion:dbProduct+" "+dbVersion);
		this.dbProductLabel.setText(toolTipText);
		this.dbProductLabel.setToolTipText(toolTipText);
		
		// set up table data
		this.initTableModel();
		
	}
	
	public DatabaseRef getDatabase() {
		return this.database;
	}
		
	// Returns at once while the database is not connected. The model is created only once, while
	// the table has none, so later calls from refresh or setDatabase reuse it. The query lambdas
	// read this.database each time the model runs them.
	protected void initTableModel() {
		if (!this.database.isConnected()) // not connected
			return;
		if (this.tablePanel.getModel()==null) {
			// create table data source
			QueryBuilder dataQuery = ()->{
				String text=BatteryManager.getDatabaseText(WastePreventionPanel.class, "DATA_QUERY", this.database, true);
				// replaceAll takes a regex, and the parentheses only group the literal token. The
				// condition limits both queries to batteries that have waste-prevention data.
				return text.replaceAll("(%constraints%)", "PVRECHARGED is not NULL");
			};
			QueryBuilder countQuery = ()->{
				String text=BatteryManager.getDatabaseText(WastePreventionPanel.class, "COUNT_QUERY", this.database, true);
				return text.replaceAll("(%constraints%)", "PVRECHARGED is not NULL");
			};
			RowSource dataModel=new DataTableModel(database, countQuery, dataQuery);
			// A click on a BANAME link parses the cell's value as an int and opens that battery in
			// the editor. The mode argument depends on whether the table is in edit mode. Marking
			// the action as not consumed lets further handling of the click go on.
			LinkAction linkAction=(action)->{
				int myid=Integer.parseInt(String.valueOf(action.getValue()));
				BatteryQueries.editBatteries(new String[] {String.valueOf(myid)}, this.tablePanel.isEditMode()?4:2, null);
				action.setConsumed(false);
			};
			// Maps one DATA_QUERY row to one table row. r walks the source columns in select
			// order, and c walks columnDefs; the two orders are different only because object[19]
			// is read directly for the link id.
			dataModel.setRowMapper((object)->{
				TranslationBundle bundle=BatteryManager.getInstance().getLocale();
				int r=0;
				int c=0;
				Object[] rowData=new Object[columnDefs.length];
				Object value;
				// MYID
				rowData[c++]=NumberFormatter.format(value=object[r++], TranslationBundle.getLocale(bundle), "#,###,###,###", String.valueOf(Integer.parseInt(String.valueOf(value))));
				// MYROWSTATE
				rowData[c++]=object[r++];
				// MYNAME
				rowData[c++]=object[r++];
				// PVRECHARGED, PVBATTCOUNT, PVBATTWEIGHT
				rowData[c++]=NumberFormatter.format(value=object[r++], TranslationBundle.getLocale(bundle), "#,###,###,###", String.valueOf(Integer.parseInt(String.valueOf(value))))+" mAh";
				rowData[c++]=NumberFormatter.format(value=object[r++], TranslationBundle.getLocale(bundle), "#,###,###,###", String.valueOf(Integer.parseInt(String.valueOf(value))));
				rowData[c++]=NumberFormatter.format(value=object[r++], TranslationBundle.getLocale(bundle), "#,###,###,###", String.valueOf(Integer.parseInt(String.valueOf(value))))+" g";
				// LIPHASE
				rowData[c++]=object[r++];
				// BANAME
				String typeName=(String)object[r++];
				// A battery with no matching type gets an empty cell with no link action, but its
				// link id is still set below.
				LinkCell typeCell=typeName!=null?new LinkCell(typeName, linkAction, typeName):new LinkCell("", (String)null, "");
				// Index 19 is MYBAID, the last column of DATA_QUERY, read directly and not through
				// r.
				typeCell.setLinkId(object[19]); // MYBAID
				rowData[c++]=typeCell;
				// MYSIZE
				rowData[c++]=object[r++];
				// MYVOLTAGE+VOLTAGEUNIT
				String voltage=NumberFormatter.format(value=object[r++], TranslationBundle.getLocale(bundle), "##########.##########", String.valueOf(value));
				// A result of "null" gives an empty cell; otherwise " V" is appended, for example
				// 1.5 becomes "1.5 V".
				rowData[c++]=(voltage.equals("null")?"":voltage+" V");
				// MYCAPACITY+CAPAUNIT, filled in after the units are read
				String capacity=NumberFormatter.format(value=object[r++], TranslationBundle.getLocale(bundle), "##########.##########", String.valueOf(value));
				// The capacity cell's position is saved so it can be filled once both unit columns
				// have been read further down the row.
				int capacityColumn=c;
				rowData[c++]="";
				// MYCREATED, MYCRUSER, MYCHANGED, MYCHUSER
				rowData[c++]=object[r++];
				rowData[c++]=object[r++];
				rowData[c++]=object[r++];
				rowData[c++]=object[r++];
				// MYCAPAUNIT, BACAPAUNIT
				rowData[c++]=object[r++];
				String capacityUnit=String.valueOf(object[r-1]);
				rowData[c++]=object[r++];
				String batteryCapacityUnit=String.valueOf(object[r-1]);
				// A null, "null" or blank MYCAPAUNIT counts as missing, so the type's BACAPAUNIT
				// is used instead.
				if (capacityUnit.equals("null")||capacityUnit.trim().isEmpty())
					capacityUnit=null;
				// For example, a capacity of 2000 with a blank MYCAPAUNIT and a BACAPAUNIT of
				// "mAh" gives "2000 mAh". A missing capacity leaves the cell empty.
				rowData[capacityColumn]=(capacity.equals("null")?"":capacity+" "+(capacityUnit!=null?capacityUnit:batteryCapacityUnit));
				// BAROWSTATE
				rowData[c++]=object[r++];
				// PVCREATED
				rowData[c++]=object[r++];
				// refresh and setDatabase clear the label, so only the first row mapped after that
				// sets it. The rows come ordered by MYNAME, so this is the PVCREATED of that first
				// row. If that value is null, the label stays empty and the next row tries again.
				if (this.lastRunLabel.getText().isEmpty())
					this.updateLastRun((Date)object[r-1]);
				return rowData;
			});
			this.tablePanel.setDataSource(dataModel, null, null, false);
		}
	}

	/* (non-Javadoc)
	 * @see com.lf.commons.unit.ConfigurableUnit#configureUnit(java.lang.String, com.lf.commons.config.Config)
	 */
	public void configureUnit(String configKey, Config configBean) {
		// The table panel keeps its settings under the plain key. The panel's own settings get "_"
		// plus the database id ("?" when there is none), so each database has its own settings.
		// runFirstSessionAnalysis and runMeasurementAnalysis rebuild the same key from their
		// message argument and the connection id, so the names given to ConfigBinder here must
		// stay in step with the suffixes they read.
		this.tablePanel.configureUnit(configKey, configBean);
		DatabaseInfo info=this.database.getManager().getInfo(this.database);
		configKey+="_"+info.getId("?");

		ConfigBinder.restore(configKey, configBean, this.checkBoxFirstSession_I18N, "checkBoxFirstSession");
		ConfigBinder.restore(configKey, configBean, this.checkBoxNewMXDATA_I18N, "checkBoxNewMXDATA");
		ConfigBinder.restore(configKey, configBean, this.radioButtonAllLifecycles_I18N, "radioButtonAllLifecycles");
		ConfigBinder.restore(configKey, configBean, this.radioButtonLifecycles_I18N, "radioButtonLifecycles");
		
		// restore phases
		if (configBean.contains(configKey+":currentPhases"))
			try {
				// A read failure keeps the current phases. A stored null is possible, and
				// updateLifecycleLabel then shows an empty label.
				this.phases=(String[])configBean.get(configKey+":currentPhases", String[].class, null);
			} catch (Exception x) {}
		this.updateLifecycleLabel();

		// refresh
		this.refresh();
		// These listeners are added on every call, so configuring the unit twice registers this
		// panel twice.
		this.tablePanel.getNavigationBar().addActionListener(this);
		this.tablePanel.getNavigationBar().addListener(this);
	}

	/* (non-Javadoc)
	 * @see com.lf.commons.unit.ConfigurableUnit#storeUnit(java.lang.String, com.lf.commons.config.Config)
	 */
	public void storeUnit(String configKey, Config configBean) {
		// This mirrors configureUnit key for key, so each value stored here is restored there.
		this.tablePanel.storeUnit(configKey, configBean);
		DatabaseInfo info=this.database.getManager().getInfo(this.database);
		configKey+="_"+info.getId("?");
		
		ConfigBinder.store(configKey, configBean, this.checkBoxFirstSession_I18N, "checkBoxFirstSession");
		ConfigBinder.store(configKey, configBean, this.checkBoxNewMXDATA_I18N, "checkBoxNewMXDATA");
		ConfigBinder.store(configKey, configBean, this.radioButtonAllLifecycles_I18N, "radioButtonAllLifecycles");
		ConfigBinder.store(configKey, configBean, this.radioButtonLifecycles_I18N, "radioButtonLifecycles");
		
		// store phases
		configBean.put(configKey+":currentPhases", this.phases);
	}

	/* (non-Javadoc)
	 * @see com.lf.commons.unit.ConfigurableUnit#unitRegistered(com.lf.commons.unit.UnitRef, java.lang.String)
	 */
	public void unitRegistered(UnitRef configurableUnit, String configKey) {
	}

	/* (non-Javadoc)
	 * @see com.lf.commons.unit.ConfigurableUnit#unitUnregistered(com.lf.commons.unit.UnitRef, java.lang.String)
	 */
	public void unitUnregistered(UnitRef configurableUnit, String configKey) {
	}
		
	// Clears the last-run label and the table, makes sure the model exists, and loads the data on
	// a background thread. After loading, an InitialStateUpdater is queued on the event thread.
	// When createLoader returns null, nothing is loaded. The scroll-restore flag defaults to true
	// when the property is not set.
	public void refresh() {
		this.lastRunLabel.setText("");
		this.initTableModel();
		this.tablePanel.clear();
		boolean scrollRestore=(Boolean)CoreConfig.getProperty("GUIUnitScrollRestore", true);
		DataLoader rdr=this.tablePanel.createLoader(scrollRestore);
		if (rdr!=null) {
			new Thread(
				()->{
					rdr.load();
					SwingUtilities.invokeLater(new InitialStateUpdater(this));
				},
				"[battman] Waste Refresher"
			).start();
		}
	}
		
	// printing
	void printReport(String command) {
		// Builds a table print job from the current table view and the printing options, then
		// hands it to the application's print runner.
		BatteryManager bm=BatteryManager.getInstance();
		AppPreferences appConfig=bm.getOptions();
		PrintJobRunner printRunner=bm.getPrintJobRunner();
		ProductInfo appInfo=bm.getDeployProperties();
		DatabaseManager dbm=BatteryManager.getInstance().getDatabaseManager();
		DatabaseInfo databaseInfo=this.database.getManager().getInfo(this.database);
		// print orientation
		int orientation=(command.equals("printPortrait")?1:2);
		boolean printHeader=OptionStore.getPrintHeader("OptionsPrinting", appConfig.getOptions(), true);
		boolean printFooter=OptionStore.getPrintFooter("OptionsPrinting", appConfig.getOptions(), true);
		// The stored scale defaults to 100 and the margin to 6 when the options do not set them.
		float pageScale=UnitConverter.toScale(OptionStore.getPrintScale("OptionsPrinting", appConfig.getOptions(), 100));
		String pageFormatName=appInfo.getProductName();
		int pageMargin=OptionStore.getPrintMargin("OptionsPrinting", appConfig.getOptions(), 6);
		String title=BatteryManager.getLocalizedText(this.getClass(), "PRINT_TITLE", new String[] {"(%database%)"}, new String[]{databaseInfo.getName("?")});
		String strTotal=String.valueOf(this.tablePanel.getNavigationBar().getTotalCount());
		// An empty table prints "0" as its first index. Otherwise the navigation bar's range is
		// used; for example, first 1, last 50 and total 120 fill the items text with 1, 50 and
		// 120.
		String strFrom=String.valueOf(strTotal.equals("0")?0:this.tablePanel.getNavigationBar().getFirstIndex());
		String strTo=String.valueOf(this.tablePanel.getNavigationBar().getLastIndex());
		String details=BatteryManager.getLocalizedText(PrognosisPanel.class, "PRINT_ITEMS", new String[]{"(%from%)", "(%to%)", "(%total%)"}, new String[]{strFrom, strTo, strTotal});
		// A search text is shown in preference to a filter text; only one of them is printed.
		if (this.tablePanel.isSearchActive())
			details+=" ("+BatteryManager.getLocalizedText(PrognosisPanel.class, "PRINT_SEARCH")+" \""+this.tablePanel.getSearchText()+"\")";
		else if (this.tablePanel.isFilterActive())
			details+=" ("+BatteryManager.getLocalizedText(PrognosisPanel.class, "PRINT_FILTER")+" \""+this.tablePanel.getFilterText()+"\")";
		String labelUser=dbm.getUserName(database);
		String labelCopyright=appInfo.getCopyright().replaceAll("(^Copyright[ ]*)", "");
		BufferedImage logoImage=ImageUtil.toBufferedImage(IconLoader.getImage(MainWindow.batteryIconUrl.toString()));
		String footerText=appInfo.getFooterText();
		PrintSettings p=PrintUtil.createTableJob(
			this.tablePanel,
			(byte)orientation,
			pageScale,
			pageFormatName,
			pageMargin,
			title,
			details,
			labelUser,
			logoImage,
			labelCopyright,
			footerText,
			true,
			false,
			null,
			null,
			null,
			3,
			null,
			null,
			true
		);
		String printerName=OptionStore.getPrinterName("OptionsPrinting", appConfig.getOptions(), "");
		// A configured printer is used only if its name is not blank and it is reported as
		// available. Otherwise null is passed and the runner chooses the print service itself.
		boolean hasPrinter=printerName!=null&&!printerName.trim().isEmpty()&&PrintJobRunner.isPrinterAvailable(printerName, true);
		printRunner.print(false, printerName!=null&&hasPrinter?PrintJobRunner.getPrintService(printerName):null, BatteryManager.getInstance().getMainWindow(), BatteryManager.getInstance().getMainWindow().getTaskDialog(), p, printHeader, printFooter);
	}

	public TablePanel getTablePanel() {
		return this.tablePanel;
	}

	// With null phases only the text is cleared, and the tooltip keeps its last value. Otherwise
	// the tooltip lists every phase, and the text shows at most six. With eight phases, the text
	// is the first six labels followed by ", ...", while six phases are all shown.
	protected void updateLifecycleLabel() {
		if (this.phases==null) {
			this.lifecyclesLabel.setText("");
			return;
		} else { // phases!=null
			String[] labels=BatteryLifecycle.toPhaseLabels(phases);
			this.lifecyclesLabel.setToolTipText(StringMatcher.join(labels, ", "));
			String text=StringMatcher.join(labels, ", ");
			int maxPhases=6;
			if (this.phases.length>maxPhases) {
				String[] shownLabels=new String[0];
				for (int i=0; i<maxPhases; i++)
					shownLabels=(String[])ArrayUtils.append(shownLabels, labels[i]);
				text=StringMatcher.join(shownLabels, ", ")+", ...";
			}
			this.lifecyclesLabel.setText(text);
		}
	}

	// The hint is today's text for 0 days and yesterday's text for 1 day. For anything else it is
	// the DAYS_AGO text with %days% replaced, prefixed by a space. For example, five days back
	// gives the formatted date, three spaces, then that text with 5.
	protected void updateLastRun(Date date) {
		if (date==null)
			this.lastRunLabel.setText("");
		else {
			int days=DateUtil.daysBetween(date, new Date());
			String hint;
			if (days==0)
				hint=CoreConfig.getText(DateTexts.class, "TODAY");
			else
				if (days==1)
					hint=CoreConfig.getText(DateTexts.class, "YESTERDAY");
				else
					hint=" "+CoreConfig.getText(DateTexts.class, "DAYS_AGO").replaceAll("(%days%)", String.valueOf(days));
			this.lastRunLabel.setText(DateTexts.DATE_FORMAT.format(date)+"   "+hint);
		}
	}

	// Starts the waste analysis at most once per connection id for the life of the process, and
	// only if the stored first-session checkbox for that database is true. The method is
	// synchronized on the class, so it and runMeasurementAnalysis never run at the same time. It
	// returns true only when a job was started.
	public static synchronized boolean runFirstSessionAnalysis(DatabaseRef database, String messageKey, Config configBean) {
		if (!database.isConnected()) {
			BatteryManager.log2(Level.WARNING, ArrayUtils.getCallerName(false)+": Connect to database first!");
			return false;
		}
		String connectionId=database.getManager().getInfo(database).getId(null);
		// An id is recorded only after its job has been started, so a connection that was skipped
		// because of its settings is checked again on the next call.
		if ((WastePreventionPanel.analyzedConnectionIds!=null)&&WastePreventionPanel.analyzedConnectionIds.contains(connectionId)) // already analyzed for this connection
			return false;
		// battery analysis requested for first session?
		boolean ok=false;
		String configKey=messageKey+"_"+connectionId;
		// A missing key is logged and treated as not selected, so no analysis runs until the
		// settings have been stored once.
		if (configBean.contains(configKey+":checkBoxFirstSession.selected")) {
			try {
				ok=configBean.getBoolean(configKey+":checkBoxFirstSession.selected");
			} catch (Exception x) {}
		} else
			BatteryManager.log2(Level.WARNING, "Missing config variable "+configKey+":checkBoxFirstSession.selected");
		if (!ok)
			return false;
		
		// create session info
		if (WastePreventionPanel.analyzedConnectionIds==null)
			WastePreventionPanel.analyzedConnectionIds=new Vector(0);
		
		// log
		BatteryManager.log2(Level.CONFIG, "Analyzing measurements for first session [connid="+connectionId+"]");
		
		// ignore lifecycle phases?
		boolean ignorePhases=false;
		if (configBean.contains(configKey+":radioButtonAllLifecycles.selected")) {
			try {
				ignorePhases=configBean.getBoolean(configKey+":radioButtonAllLifecycles.selected");
			} catch (Exception x) {}
		}
		// Unlike runMeasurementAnalysis, the default here is an empty phase list, not
		// {"DEPLOYED"}.
		String[] currentPhases=new String[0];
		if (configBean.contains(configKey+":currentPhases")) {
			try {
				currentPhases=(String[])configBean.get(configKey+":currentPhases", String[].class, null);
			} catch (Exception x) {}
		}
		PrintSettings printJob=WasteAnalyzer.open(null, null, database, ignorePhases, currentPhases, null, true, 0, true, true);
		TaskRunner printHandler=BatteryManager.getInstance().getMainWindow().getTaskDialog();
		// The result handler is registered on the task dialog's notifier before the job is
		// started.
		printHandler.getNotifier().addListener(new ResultMessageHandler(printJob, printHandler));
		printHandler.start(printJob, printJob.getTitle(), "PreventionTaskDialog", null);
		WastePreventionPanel.analyzedConnectionIds.addElement(connectionId);
		return true;
	}

	// Starts an analysis for the given battery ids when the stored "measurement changes" checkbox
	// is selected or has never been stored. When checkPhases is true and the settings restrict
	// phases, the ids are first narrowed to batteries in those phases. It returns false if nothing
	// was started.
	public static synchronized boolean runMeasurementAnalysis(String[] myids, DatabaseRef database, String message, Config configBean, boolean checkPhases, int count, boolean background) {
		if (!database.isConnected()) {
			BatteryManager.log2(Level.WARNING, ArrayUtils.getCallerName(false)+": Connect to database first!");
			return false;
		}
		String connectionId=database.getManager().getInfo(database).getId(null);
		
		// battery analysis requested for new measurement?
		boolean ok=true;
		String configKey=message+"_"+connectionId;
		if (configBean.contains(configKey+":checkBoxNewMXDATA.selected")) {
			try {
				ok=configBean.getBoolean(configKey+":checkBoxNewMXDATA.selected");
			} catch (Exception x) {}
		}
		if (!ok)
			return false;

		// ignore lifecycle phases?
		boolean ignorePhases=false;
		if (configBean.contains(configKey+":radioButtonAllLifecycles.selected")) {
			try {
				ignorePhases=configBean.getBoolean(configKey+":radioButtonAllLifecycles.selected");
			} catch (Exception x) {}
		}
		String[] currentPhases={"DEPLOYED"};
		if (configBean.contains(configKey+":currentPhases")) {
			try {
				currentPhases=(String[])configBean.get(configKey+":currentPhases", String[].class, null);
			} catch (Exception x) {}
		}
		// The database filter runs only when phase checking is asked for, all-phases is not
		// selected, and at least one phase is stored. For example, ids {"3","7","9"} with phases
		// {"DEPLOYED"} where only battery 7 is deployed leave {"7"}.
		if (checkPhases&&!ignorePhases&&(currentPhases!=null)&&(currentPhases.length>=1)) {
			Connection con=null;
			ResultSet rs=null;
			String[] filteredMyIds=new String[0];
			try {
				con=database.getConnection(database.getConnectionKey());
				rs=BatteryQueries.queryMyBatteriesByIdAndPhase(database, con, myids, 7, ResultSet.CONCUR_READ_ONLY, currentPhases);
				while (rs.next())
					filteredMyIds=(String[])ArrayUtils.append(filteredMyIds, String.valueOf(rs.getInt("MYID")));
			} catch (Exception x) {
				x.printStackTrace();
				filteredMyIds=null;
			} finally {
				DbUtil.close(rs);
				try {
					database.releaseConnection(con, database.getConnectionKey());
				} catch (Exception x) {}
			}
			
			// filtered out all batteries by ignored phases?
			if ((filteredMyIds==null)||(filteredMyIds.length<1)) {
				BatteryManager.log2(Level.CONFIG, "No MYIDs left after lifecycle phase filtering!");
				return false;
			}
			
			// log filtered myids
			myids=filteredMyIds;
			String strMyIds=StringMatcher.join(myids, ",");
			BatteryManager.log2(Level.CONFIG, "Filtered given MYIDs for lifecycle phases [myids="+strMyIds+"]");
		}

		// log
		String strMyIds=StringMatcher.join(myids, ",");
		BatteryManager.log2(Level.CONFIG, "Analyzing new measurements [myids="+strMyIds+"]");
		// Phases are not passed on here because the ids have already been filtered when filtering
		// applied.
		PrintSettings printJob=WasteAnalyzer.open(null, null, database, false, null, myids, true, count, true, background);
		TaskRunner printHandler=BatteryManager.getInstance().getMainWindow().getTaskDialog();
		printHandler.getNotifier().addListener(new ResultMessageHandler(printJob, printHandler));
		printHandler.start(printJob, printJob.getTitle(), "PreventionTaskDialog", null);
		return true;
	}
	
	// Asks for confirmation, then deletes the stored prevention data and resets the PREVENTION
	// sequence to 0. It returns null when the dialog is not confirmed; otherwise it returns what
	// the delete returned, and it stays false if an exception occurs before the delete finishes.
	final Boolean resetPreventionData() {
		// ask reset of prevention data in this database?
		QuestionDialog dlg=QuestionDialog.create(this);
		// The dialog's button 3 becomes the reset button and button 2 the cancel button; only a
		// dialog result of 0 goes on to delete.
		JButton btn=dlg.getButton(3);
		btn.setName("BUTTON_YES");
		btn.setText(BatteryManager.getLocalizedText(PrognosisPanel.class, "RESET_DATA"));
		btn=dlg.getButton(2);
		btn.setName("BUTTON_CANCEL");
		String message=BatteryManager.getLocalizedText(PrognosisPanel.class, "RESET_DATA_MESSAGE");
		dlg.setMessageType(1);
		dlg.setMessage(message);
		String dlgKey="ResetPrognosis";
		// The dialog is registered as a unit only while it is shown and is removed right after.
		BatteryManager.registerUnit(dlgKey, dlg);
		int action=dlg.showDialog();
		BatteryManager.removeUnit(dlgKey);
		if (action!=0)
			return null;

		// delete prevention data
		Connection con=null;
		boolean result=false;
		try {
			con=database.getConnection(database.getConnectionKey());
			// An empty string replaces %constraints%, so the delete query runs with no constraint
			// added.
			result=DbUtil.execute(con, BatteryManager.getDatabaseText(WasteAnalyzer.class, "DELETE_QUERY_PREVENTION", this.database, true).replaceAll("(%constraints%)", ""));
			if (result) {
				String[] tables={ "PREVENTION" };
				for (String table: tables) {
					String seqName=database.getSequenceName(table);
					// A failed sequence reset is only logged and does not change the returned
					// result.
					if (!database.resetSequence(seqName, table, 0)) {
						BatteryManager.log2(Level.WARNING, "Sequence for "+table+" could not be reset to 0");
					}
				}
			}
		} catch (Exception x) {
			x.printStackTrace();
		} finally {
			try {
				database.releaseConnection(con, database.getConnectionKey());
			} catch (Exception x) {}
		}
		return result;
	}

	// Creates and lays out every component. The sample label texts set here are replaced at run
	// time by setDatabase, updateLastRun and updateLifecycleLabel. The outer layout has a fill
	// column and a preferred column, and rows of 5 pixels, preferred and fill. The info panel
	// spans rows 0 and 1 on the left, the settings panel sits in column 1 of row 1, and the table
	// spans both columns in row 2.
	private void initComponents() {
		this.leftPanel = new JPanel();
		this.labelLastRun_I18N = new JLabel();
		this.lastRunLabel = new JLabel();
		this.labelConnection_I18N = new JLabel();
		this.connectionLabel = new JLabel();
		this.labelDBHost_I18N = new JLabel();
		this.dbHostLabel = new JLabel();
		this.labelDB_I18N = new JLabel();
		this.dbProductLabel = new JLabel();
		this.settingsPanel = new JPanel();
		this.checkBoxFirstSession_I18N = new JCheckBox();
		this.checkBoxNewMXDATA_I18N = new JCheckBox();
		this.radioButtonAllLifecycles_I18N = new JRadioButton();
		this.radioButtonLifecycles_I18N = new JRadioButton();
		this.buttonLifecycles_I18N = new JButton();
		this.lifecyclesLabel = new JLabel();
		this.tablePanel = new TablePanel();

		//======== this ========
		this.setBorder(BorderFactory.createEmptyBorder());
		this.setName("this");
		this.setLayout(new TableLayout(new double[][] {
			{TableLayout.FILL, TableLayout.PREFERRED},
			{5, TableLayout.PREFERRED, TableLayout.FILL}}));

		//======== leftPanel ========
		{
			this.leftPanel.setBorder(new EmptyBorder(5, 10, 20, 10));
			this.leftPanel.setName("panelLeft");
			// Row 1 is a fixed 20-pixel gap between the last-run line and the three connection
			// lines.
			this.leftPanel.setLayout(new TableLayout(new double[][] {
				{TableLayout.PREFERRED, TableLayout.FILL},
				{TableLayout.PREFERRED, 20, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}}));
			((TableLayout)this.leftPanel.getLayout()).setHGap(15);
			((TableLayout)this.leftPanel.getLayout()).setVGap(5);

			//---- labelLastRun_I18N ----
			this.labelLastRun_I18N.setText("Last Run");
			this.labelLastRun_I18N.setFont(new Font("Tahoma", Font.BOLD, 13));
			this.labelLastRun_I18N.setName("labelLastRun_I18N");
			this.leftPanel.add(this.labelLastRun_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

			//---- labelLastRun ----
			this.lastRunLabel.setText("2014-12-03 8:45  (2 days ago)");
			this.lastRunLabel.setHorizontalTextPosition(SwingConstants.LEADING);
			this.lastRunLabel.setIconTextGap(10);
			this.lastRunLabel.setName("labelLastRun");
			this.leftPanel.add(this.lastRunLabel, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

			//---- labelConnection_I18N ----
			this.labelConnection_I18N.setText("Connection");
			this.labelConnection_I18N.setFont(new Font("Tahoma", Font.BOLD, 13));
			this.labelConnection_I18N.setName("labelConnection_I18N");
			this.leftPanel.add(this.labelConnection_I18N, new TableLayoutConstraints(0, 2, 0, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

			//---- labelConnection ----
			this.connectionLabel.setText("Oracle");
			this.connectionLabel.setHorizontalTextPosition(SwingConstants.LEADING);
			this.connectionLabel.setIconTextGap(10);
			this.connectionLabel.setName("labelConnection");
			this.leftPanel.add(this.connectionLabel, new TableLayoutConstraints(1, 2, 1, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

			//---- labelDBHost_I18N ----
			this.labelDBHost_I18N.setText("Server");
			this.labelDBHost_I18N.setFont(new Font("Tahoma", Font.BOLD, 13));
			this.labelDBHost_I18N.setName("labelDBHost_I18N");
			this.leftPanel.add(this.labelDBHost_I18N, new TableLayoutConstraints(0, 3, 0, 3, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

			//---- labelDBHost ----
			this.dbHostLabel.setText("dbserver.example");
			this.dbHostLabel.setHorizontalTextPosition(SwingConstants.LEADING);
			this.dbHostLabel.setIconTextGap(10);
			this.dbHostLabel.setName("labelDBHost");
			this.leftPanel.add(this.dbHostLabel, new TableLayoutConstraints(1, 3, 1, 3, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

			//---- labelDB_I18N ----
			this.labelDB_I18N.setText("Database");
			this.labelDB_I18N.setFont(new Font("Tahoma", Font.BOLD, 13));
			this.labelDB_I18N.setName("labelDB_I18N");
			this.leftPanel.add(this.labelDB_I18N, new TableLayoutConstraints(0, 4, 0, 4, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

			//---- labelDB ----
			this.dbProductLabel.setText("Oracle Database 11g");
			this.dbProductLabel.setHorizontalTextPosition(SwingConstants.LEADING);
			this.dbProductLabel.setIconTextGap(10);
			this.dbProductLabel.setName("labelDB");
			this.leftPanel.add(this.dbProductLabel, new TableLayoutConstraints(1, 4, 1, 4, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
		}
		this.add(this.leftPanel, new TableLayoutConstraints(0, 0, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		//======== settingsPanel ========
		{
			this.settingsPanel.setBorder(new TitledBorder("Settings for this database"));
			this.settingsPanel.setName("panelRight");
			// Rows 3 and 6 are spacers. The Choose... button spans the two radio rows (4 and 5),
			// and the phase label spans columns 1 to 2 in row 7.
			this.settingsPanel.setLayout(new TableLayout(new double[][] {
				{10, TableLayout.FILL, TableLayout.PREFERRED},
				{5, TableLayout.PREFERRED, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, TableLayout.PREFERRED, 10, TableLayout.PREFERRED}}));
			((TableLayout)this.settingsPanel.getLayout()).setHGap(15);

			//---- checkBoxFirstSession_I18N ----
			this.checkBoxFirstSession_I18N.setText("Run analysis automatically for first session");
			this.checkBoxFirstSession_I18N.setToolTipText("Shall the battery analysis be started automatically if the first session is connected with this database?");
			this.checkBoxFirstSession_I18N.setName("checkBoxFirstSession_I18N");
			this.settingsPanel.add(this.checkBoxFirstSession_I18N, new TableLayoutConstraints(0, 1, 2, 1, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

			//---- checkBoxNewMXDATA_I18N ----
			this.checkBoxNewMXDATA_I18N.setText("Run analysis automatically on measurement changes");
			this.checkBoxNewMXDATA_I18N.setToolTipText("<html>\nShall the battery analysis be started automatically if measurements are changed in the database?<br>\nOnly such batteries are processed here which apply to the lifecycle phases specified below.\n<html>");
			// Both defaults here, this checkbox and the all-phases radio button, stay in effect
			// until configureUnit restores stored values.
			this.checkBoxNewMXDATA_I18N.setSelected(true);
			this.checkBoxNewMXDATA_I18N.setName("checkBoxNewMXDATA_I18N");
			this.settingsPanel.add(this.checkBoxNewMXDATA_I18N, new TableLayoutConstraints(0, 2, 2, 2, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

			//---- radioButtonAllLifecycles_I18N ----
			this.radioButtonAllLifecycles_I18N.setText("Include batteries in all lifecycle phases");
			this.radioButtonAllLifecycles_I18N.setToolTipText("Select this option to analyze the batteries with any lifecycle (ignore lifecycle, analyze all battery datasets)");
			this.radioButtonAllLifecycles_I18N.setSelected(true);
			this.radioButtonAllLifecycles_I18N.setName("radioButtonAllLifecycles_I18N");
			this.settingsPanel.add(this.radioButtonAllLifecycles_I18N, new TableLayoutConstraints(0, 4, 1, 4, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

			//---- radioButtonLifecycles_I18N ----
			this.radioButtonLifecycles_I18N.setText("Only use batteries in the following phases:");
			this.radioButtonLifecycles_I18N.setToolTipText("Analyze only the batteries with the lifecycles defined by the list");
			this.radioButtonLifecycles_I18N.setName("radioButtonLifecycles_I18N");
			this.settingsPanel.add(this.radioButtonLifecycles_I18N, new TableLayoutConstraints(0, 5, 1, 5, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

			//---- buttonLifecycles_I18N ----
			this.buttonLifecycles_I18N.setText("Choose...");
			this.buttonLifecycles_I18N.setName("buttonLifecycles_I18N");
			this.settingsPanel.add(this.buttonLifecycles_I18N, new TableLayoutConstraints(2, 4, 2, 5, TableLayoutConstraints.FULL, TableLayoutConstraints.BOTTOM));

			//---- lifecyclesLabel ----
			this.lifecyclesLabel.setText("Deployed");
			this.lifecyclesLabel.setName("labelLifecycles");
			this.settingsPanel.add(this.lifecyclesLabel, new TableLayoutConstraints(1, 7, 2, 7, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
		}
		this.add(this.settingsPanel, new TableLayoutConstraints(1, 1, 1, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		//---- tablePanel ----
		this.tablePanel.setName("tablePanel");
		this.add(this.tablePanel, new TableLayoutConstraints(0, 2, 1, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		//---- buttonGroupLifecycles ----
		ButtonGroup buttonGroupLifecycles = new ButtonGroup();
		// The group makes the two phase options mutually exclusive.
		buttonGroupLifecycles.add(this.radioButtonAllLifecycles_I18N);
		buttonGroupLifecycles.add(this.radioButtonLifecycles_I18N);
	}
		
	// Every event this panel listens to, from the print buttons, the Choose... button and the
	// navigation bar, goes into a new AnalysisSession. invokeLater runs that session on the event
	// thread after the current event has finished.
	@Override
	public void actionPerformed(ActionEvent ev) {
		SwingUtilities.invokeLater(new AnalysisSession(this, ev));
	}

	private JPanel leftPanel;
	private JLabel labelLastRun_I18N;
	private JLabel lastRunLabel;
	private JLabel labelConnection_I18N;
	private JLabel connectionLabel;
	private JLabel labelDBHost_I18N;
	private JLabel dbHostLabel;
	private JLabel labelDB_I18N;
	private JLabel dbProductLabel;
	private JPanel settingsPanel;
	private JCheckBox checkBoxFirstSession_I18N;
	private JCheckBox checkBoxNewMXDATA_I18N;
	// Unlike the other components, this field, buttonLifecycles_I18N and tablePanel are
	// package-private, so other classes in this package can reach them directly.
	JRadioButton radioButtonAllLifecycles_I18N;
	private JRadioButton radioButtonLifecycles_I18N;
	JButton buttonLifecycles_I18N;
	private JLabel lifecyclesLabel;
	TablePanel tablePanel;
}
