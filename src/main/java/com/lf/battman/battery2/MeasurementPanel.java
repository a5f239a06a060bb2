/*
 * Shows one measurement series from the MXDATA table in three tabs: a form with the series key,
 * owning battery, device, type and row state; a table of the series' datasets; and charts drawn
 * from the rows that table holds. As a RecordEditor it is driven in a fixed order: createParams
 * builds the argument maps, open checks them and builds the UI once, load fills the combos and
 * opens a result set on a pooled connection, fillFields and commitRow copy the current record into
 * the form, and saveRecord writes battery and row state back to every row of the series in one
 * transaction. Each table refresh also rebuilds the chart toggle buttons from the loaded rows. All
 * user actions reach actionPerformed, which defers them to the event thread and dispatches by
 * source or command.
 */
package com.lf.battman.battery2;

import com.lf.battman.core.AppPreferences;
import com.lf.battman.core.BatteryManager;
import com.lf.battman.core.DatabaseManager;
import com.lf.battman.battery.BatteryQueries;
import com.lf.battman.battery.DeviceQueries;
import com.lf.battman.battery.MxDataQueries;
import com.lf.battman.dbactions.MeasurementTab;
import com.lf.battman.charger.BatteryRestoreDialogs;
import com.lf.battman.gui.MainWindow;
import com.lf.battman.ui.status.ChargeStateCellRenderer;
import com.lf.commons.config.Config;
import com.lf.commons.core.CoreConfig;
import com.lf.commons.db.DataBinder;
import com.lf.commons.db.DatabaseRef;
import com.lf.commons.db.DbRecord;
import com.lf.commons.db.DbUtil;
import com.lf.commons.db.QueryBuilder;
import com.lf.commons.db.QueryDefinition;
import com.lf.commons.db.QueryDefinitions;
import com.lf.commons.db.changelog.ChangelogWriter;
import com.lf.commons.db.changelog.DeleteLogWriter;
import com.lf.commons.db.changelog.RecordMapper;
import com.lf.commons.gui.DialogLocator;
import com.lf.commons.dialog.QuestionDialog;
import com.lf.commons.dialog.options.OptionStore;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;
import com.lf.commons.print.PrintJobRunner;
import com.lf.commons.print.UnitConverter;
import com.lf.commons.print.PrintSettings;
import com.lf.commons.report.PrintUtil;
import com.lf.commons.swing.ComboSelector;
import com.lf.commons.swing.IconLoader;
import com.lf.commons.swing.ImageUtil;
import com.lf.commons.swing.RefreshTask;
import com.lf.commons.swing.StatusBar;
import com.lf.commons.swing.VectorHelper;
import com.lf.commons.swing.chart.ChartFactory;
import com.lf.commons.gui.combo.ComboItem;
import com.lf.commons.swing.combo.ComboUtil;
import com.lf.commons.swing.field.InputField;
import com.lf.commons.swing.input.TimestampPanel;
import com.lf.commons.swing.status.MessageType;
import com.lf.commons.swing.tab.PanelFactory;
import com.lf.commons.gui.form.RecordEditor;
import com.lf.commons.table.ActionToolBar;
import com.lf.commons.table.ColumnDefinition;
import com.lf.commons.table.RowCheck;
import com.lf.commons.table.RowFormatter;
import com.lf.commons.table.RowSource;
import com.lf.commons.table.TablePanel;
import com.lf.commons.table.TableUtil;
import com.lf.commons.table.ToolbarAction;
import com.lf.commons.table.model.DataTableModel;
import com.lf.commons.table.renderer.LabelRenderer;
import com.lf.commons.table.renderer.NumberRenderer;
import com.lf.commons.table.renderer.StateRenderer;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitRef;
import com.lf.commons.util.ArrayUtils;
import com.lf.commons.util.DateUtil;
import com.lf.commons.util.NumberFormatter;
import com.lf.commons.util.ProductInfo;
import com.lf.commons.util.StringJoiner;
import com.lf.commons.util.StringMatcher;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.beans.Beans;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.print.PrintService;
import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.knowm.xchart.XChartPanel;
import org.knowm.xchart.XYChart;
import org.knowm.xchart.style.Styler;

/**
 * Tokens in percent signs are placeholders. This class replaces %mxseries% (with the quoted series
 * key), %rowstates%, %constraints% and %mxids% by string substitution before the text is run.
 * COUNT_QUERY and DATA_QUERY share the same where clause, so the count and the rows always
 * describe the same set. The select list of DATA_QUERY must keep its order, because COLUMNS and
 * the row translator in initDataSource read it by position. MXCREATED is selected twice: once as
 * CREATED for display, once raw for the charts.
 */
@QueryDefinitions(value = {
		@QueryDefinition(name = "COUNT_QUERY", text = 
				"select count(*) " + 
				"from %MXDATA% where MXSERIES=%mxseries% and MXROWSTATE in %rowstates% %constraints%"),
		@QueryDefinition(name = "DATA_QUERY", text = 
				"select MXID,MXROWSTATE,MXCREATED as CREATED," + 
						"MXTYPE,MXDATA,MXUNIT,MXVALUE1,MXVALUE2,MXDVBAY,MXPROGRAM,MXSTEP," + 
						"MXSTATUS, MXCREATED,MXCRUSER,MXCHANGED,MXCHUSER " + 
				"from %MXDATA% where MXSERIES=%mxseries% and MXROWSTATE in %rowstates% %constraints% order by MXID desc"),
		@QueryDefinition(name = "SELECT_FOR_DELETE", text = 
				"select %MXDATA%.* from %MXDATA% where MXID in (%mxids%)"),
		@QueryDefinition(name = "SELECT_FOR_UPDATE", text = 
				"select %MXDATA%.* from %MXDATA% where MXSERIES=%mxseries%") 
	}
)
public class MeasurementPanel extends JPanel implements RecordEditor, ConfigurableUnit, java.awt.event.ActionListener {

	// Tab keys are passed as the landing tab through createParams, matched in onActivate and also
	// used as translation keys for the tab titles in open.
	public static final String TAB_MEASUREMENT = "TAB_MEASUREMENT";	
	public static final String TAB_DATASETS = "TAB_DATASETS";	
	public static final String TAB_CHARTS = "TAB_CHARTS";	
	
	// Resource for the panel icon, returned by getIcon and reused as the Datasets table icon in
	// initTable.
	protected static final java.net.URL OSZILLOGRAPH_ICON = MeasurementPanel.class.getResource("/com/lf/battman/resource/oszillograph_24.png");
	
	// Keys of the HashMap that createParams builds and that open and onActivate read back.
	protected static final String PARAM_MXSERIES = "PARAM_MXSERIES";
	protected static final String PARAM_CONNECTOR = "PARAM_CONNECTOR"; 
	protected static final String PARAM_SELECTTAB = "PARAM_SELECTTAB"; 
	 
	// The XChartPanel currently placed in chartsPanel. showChart replaces it and clearFields
	// removes it, so at most one chart is shown at a time.
	protected JPanel chartPanel = null;
	// Stays null until the first showChart call; printChart returns without printing while it is
	// null.
	protected XYChart chart = null;  // Screen chart used by printing
	
	// One entry per column of DATA_QUERY, in the same order, because the translator copies values
	// by position and TableUtil.toRowMap maps selected rows through this array. The last four have
	// empty titles and false as their third argument. MXCREATED among them keeps its raw
	// Timestamp, which the chart code casts when computing time offsets, while CREATED holds the
	// formatted text.
	protected static final ColumnDefinition[] COLUMNS = new ColumnDefinition[] {
			new ColumnDefinition(BatteryManager.getLocalizedText(MeasurementPanel.class, "COLUMN_MXID"), "MXID", true),  
			new ColumnDefinition(BatteryManager.getLocalizedText(MeasurementPanel.class, "COLUMN_MXROWSTATE"), "MXROWSTATE", true), 
			new ColumnDefinition(BatteryManager.getLocalizedText(MeasurementPanel.class, "COLUMN_CREATED"), "CREATED", true), 
			new ColumnDefinition(BatteryManager.getLocalizedText(MeasurementPanel.class, "COLUMN_MXTYPE"), "MXTYPE", true),
			new ColumnDefinition(BatteryManager.getLocalizedText(MeasurementPanel.class, "COLUMN_MXDATA"), "MXDATA", true),
			new ColumnDefinition(BatteryManager.getLocalizedText(MeasurementPanel.class, "COLUMN_MXUNIT"), "MXUNIT", true),
			new ColumnDefinition(BatteryManager.getLocalizedText(MeasurementPanel.class, "COLUMN_MXVALUE1"), "MXVALUE1", true),
			new ColumnDefinition(BatteryManager.getLocalizedText(MeasurementPanel.class, "COLUMN_MXVALUE2"), "MXVALUE2", true),
			new ColumnDefinition(BatteryManager.getLocalizedText(MeasurementPanel.class, "COLUMN_MXDVBAY"), "MXDVBAY", true),
			new ColumnDefinition(BatteryManager.getLocalizedText(MeasurementPanel.class, "COLUMN_MXPROGRAM"), "MXPROGRAM", true), 
			new ColumnDefinition(BatteryManager.getLocalizedText(MeasurementPanel.class, "COLUMN_MXSTEP"), "MXSTEP", true),
			new ColumnDefinition(BatteryManager.getLocalizedText(MeasurementPanel.class, "COLUMN_MXSTATUS"), "MXSTATUS", true),
			new ColumnDefinition("", "MXCREATED", false),
			new ColumnDefinition("", "MXCRUSER", false),
			new ColumnDefinition("", "MXCHANGED", false),
			new ColumnDefinition("", "MXCHUSER", false)
	};
	
	// Set by open. The code here tests the values 1, 3 and 4: with 1 the series key may be
	// missing, load queries the key "-1", and fillFields and commitRow leave the form as is; with
	// 3 fillFields does not write the series field; with 4 updateButtons treats the panel as view
	// only and refreshTable runs a second refresh in a background thread.
	protected int mode = -1;
	// Series key of the shown rows. It is inserted in single quotes into every query that has
	// %mxseries%.
	protected String mxSeries = null;
	
	protected DatabaseRef connector = null;
	// connection and resultSet are opened in load and held until onCancel or finalize releases
	// them. resultSet is read by fillFields and commitRow and rewound by load and saveRecord to
	// take watermark keys from its first row.
	protected Connection connection = null;
	protected ResultSet resultSet = null;
	protected StatusBar progressMonitor = null;
	protected JButton okButton = null;
	protected JButton cancelButton = null;
	protected JButton applyButton = null;
	protected JButton resetButton = null;
	protected JButton helpButton = null;
	
	// Guards the one-time UI build in open; configureUnit only stores its arguments until this
	// becomes true.
	protected boolean initialized = false;
	// Holds the components locked by findMatches until finishSearch unlocks them, and is emptied
	// there.
	protected Vector rowVector = null;
	protected DataBinder dataBinder = null;
	protected String unitName = null;
	protected Config unitConfig = null;
	// SQL fragment taken from the value of the selected filter item, for example MXTYPE='VOLTAGE'.
	// It is set by the filter apply button, cleared by the reset button and appended with "and" by
	// the second pair of query builders in initDataSource.
	protected String constraintsFilter = null;
	// Maps raw MXTYPE codes to localized labels for the table column, and its labels map also
	// supplies chart button texts and series names.
	protected LabelRenderer typeRenderer = null;
	// Battery record of the series, loaded in load from the MXMYID of the first row and used in
	// the chart title. It stays null when that load fails.
	protected DbRecord myBattery = null;
	
	private JTabbedPane tabbedPane;
	private JScrollPane measurementScroll;
	private JPanel measurementPanel;
	private JLabel labelMXSERIES_I18N;
	private JTextField seriesField;
	private JLabel labelMXMYID_I18N;
	private JPanel batteryPanel;
	private JComboBox batteryCombo;
	private JToolBar toolBar;
	private JButton buttonAddBatt_I18N;
	private JButton buttonEditBatt_I18N;
	private JButton buttonViewBatt_I18N;
	private JButton buttonCopyBatt_I18N;
	private JLabel labelDevice_I18N;
	private JComboBox deviceCombo;
	private JLabel labelMXDVTYPE_I18N;
	private JPanel typePanel;
	private JComboBox typeCombo;
	private JLabel labelMXROWSTATE_I18N;
	private JComboBox statusCombo;
	private JLabel labelMXCHANGED_I18N;
	private TimestampPanel changedTimestamp;
	private JLabel labelMXCREATED_I18N;
	private TimestampPanel createdTimestamp;
	private JPanel datasetsPanel;
	private TablePanel tablePanel;
	private JPanel chartsPanel;
	private JPanel bottomPanel;
	private JPanel chooserPanel;
	private JToggleButton toggleButton;
	private JPanel printPanel;
	private JButton buttonPrint_I18N;
	private ButtonGroup chartGroup;

	@TranslationTexts(value = {
			@TranslationEntry(name = "TITLE", text = "Measurement (device generated)"),
			@TranslationEntry(name = "LOADING", text = "Loading measurement data..."),
			@TranslationEntry(name = "SAVING", text = "Saving measurement data..."),
			@TranslationEntry(name = "ERROR_SAVE", text = "Error: The dataset could not be stored!"),
			@TranslationEntry(name = "AUTO_INCREMENT", text = "<Automatic>"),
			@TranslationEntry(name = "TITLE_XAXIS", text = "t (Minutes)"),
			@TranslationEntry(name = "COLUMN_MXID", text = "Id"),
			@TranslationEntry(name = "COLUMN_MXROWSTATE", text = "St"),
			@TranslationEntry(name = "COLUMN_CREATED", text = "Created"),
			@TranslationEntry(name = "COLUMN_MXTYPE", text = "Type"),
			@TranslationEntry(name = "COLUMN_MXDATA", text = "Data"),
			@TranslationEntry(name = "COLUMN_MXUNIT", text = "Unit"),
			@TranslationEntry(name = "COLUMN_MXVALUE1", text = "Value 1"),
			@TranslationEntry(name = "COLUMN_MXVALUE2", text = "Value 2"),
			@TranslationEntry(name = "COLUMN_MXDVBAY", text = "Slot"),
			@TranslationEntry(name = "COLUMN_MXPROGRAM", text = "Program"),
			@TranslationEntry(name = "COLUMN_MXSTEP", text = "Step"),
			@TranslationEntry(name = "COLUMN_MXSTATUS", text = "Status"),
			@TranslationEntry(name = "TABLE_TITLE", text = "Datasets"),
			@TranslationEntry(name = "TOOLTIP_ACTIVE", text = "Reactivate the selected datasets in list"),
			@TranslationEntry(name = "TOOLTIP_INACTIVE", text = "Deactivate the selected datasets in list"),
			@TranslationEntry(name = "TOOLTIP_TRASH", text = "Delete the selected datasets (moved to trash)"),
			@TranslationEntry(name = "TOOLTIP_DELETE", text = "Delete the selected datasets from trash"),
			@TranslationEntry(name = "TOOLTIP_PRINT", text = "Print the measurement list, press arrow to choose orientation"),
			@TranslationEntry(name = "POPUP_ACTIVE", text = "Reactivate"),
			@TranslationEntry(name = "POPUP_INACTIVE", text = "Deactivate"),
			@TranslationEntry(name = "POPUP_TRASH", text = "Move to Trash"),
			@TranslationEntry(name = "POPUP_DELETE", text = "Delete..."),
			@TranslationEntry(name = "POPUP_PRINT", text = "Print..."),
			@TranslationEntry(name = "ERROR_CHANGE", text = "Error: The selected dataset(s) could not be changed"),
			@TranslationEntry(name = "SUCCESS_CHANGE", text = "Successfully changed %count% dataset(s)"),
			@TranslationEntry(name = "ERROR_DELETED", text = "Error: The selected datasets could not be deleted"),
			@TranslationEntry(name = "SUCCESS_DELETED", text = "Successfully deleted %count% dataset(s) from list"),
			@TranslationEntry(name = "ASK_DELETE", text = "<html>Shall the dataset(s) be deleted from list?<br>You will not be able to restore it, the data will be lost!<br>&nbsp;<br></html>"),
			@TranslationEntry(name = "BUTTON_DELETE", text = "Delete"),
			@TranslationEntry(name = "BUTTON_DELETE_KEEP", text = "Keep"),
			@TranslationEntry(name = "FILTER_VOLTAGE", text = "Voltage only"),
			@TranslationEntry(name = "FILTER_CURRENT", text = "Current only"),
			@TranslationEntry(name = "FILTER_CCAP", text = "Charge/CCAP only"),
			@TranslationEntry(name = "FILTER_DCAP", text = "Discharge/DCAP only"),
			@TranslationEntry(name = "FILTER_POWER", text = "Power only"),
			@TranslationEntry(name = "FILTER_ENERGY", text = "Energy only"),
			@TranslationEntry(name = "FILTER_TEMP", text = "Temperature only"),
			@TranslationEntry(name = "FILTER_IR", text = "IR only"),
			@TranslationEntry(name = "TAB_MEASUREMENT", text = "Measurement"),
			@TranslationEntry(name = "TAB_CHARTS", text = "Charts"),
			@TranslationEntry(name = "TAB_DATASETS", text = "Datasets"),
			@TranslationEntry(name = "HINT_DATASETS", text = "Please use the table print function to print all datasets in detail."),
			@TranslationEntry(name = "PRINT_TITLE", text = "Measurement Series %mxseries%"),
			@TranslationEntry(name = "PRINT_SEARCH", text = "searching for"),
			@TranslationEntry(name = "PRINT_FILTER", text = "filtering"),
			@TranslationEntry(name = "PRINT_ITEMS", text = "Items %from%...%to% of %total%"),
			@TranslationEntry(name = "TYPE_VOLTAGE", text = "Voltage"),
			@TranslationEntry(name = "TYPE_CURRENT", text = "Current"),
			@TranslationEntry(name = "TYPE_CCAP", text = "Charge"),
			@TranslationEntry(name = "TYPE_DCAP", text = "Discharge"),
			@TranslationEntry(name = "TYPE_CCAP_DCAP", text = "Charge/Discharge"),
			@TranslationEntry(name = "TYPE_POWER", text = "Power"),
			@TranslationEntry(name = "TYPE_ENERGY", text = "Energy"),
			@TranslationEntry(name = "TYPE_TEMP", text = "Temperature"),
			@TranslationEntry(name = "TYPE_IR", text = "IR")
		}
	)
	public MeasurementPanel() {
		// Outside a GUI builder the UI is built lazily by open, so no component exists between
		// construction and the first open call.
		super();
		if (Beans.isDesignTime()) {
			buildUi();
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		// Clears the search vector, closes the result set and returns the connection to its pool;
		// errors during release are ignored.
		super.finalize();
		if (rowVector != null) {
			rowVector.removeAllElements();
		}
		DbUtil.close(resultSet);
		try {
			connector.releaseConnection(connection, connector.getPoolName());
		}
		catch (Exception e) {
		}
	}

	// Builds one parameter map per series key, so the caller gets an array aligned index by index
	// with mxSeries. For example two keys give two maps that share the same connector and landing
	// tab but differ in PARAM_MXSERIES.
	public static Object[] createParams(String[] mxSeries, DatabaseRef connector, String landingTab) {
		
		Object[] rv = new Object[mxSeries.length];
		for (int i=0;i<mxSeries.length;i++) {
			HashMap map = new HashMap(3);
			map.put(PARAM_MXSERIES, mxSeries[i]);
			map.put(PARAM_CONNECTOR, connector);
			map.put(PARAM_SELECTTAB, landingTab);
			
			rv[i] = map;
		}
		
		return rv;
	}

	@Override
	public String getTitle() {
		// The connector's display name is appended in parentheses when it can be obtained, for
		// example "Measurement (device generated) (name)"; any failure leaves the plain localized
		// title.
		String connectorName = null;
		if (connector != null) {
			try {
				connectorName = connector.getDialect().getDisplayName(connector);
			}
			catch (Exception e) {
			}
		}
		return BatteryManager.getLocalizedText(MeasurementPanel.class, "TITLE")+(connectorName!=null?" (" + connectorName + ")":"");
	}

	@Override
	public ImageIcon getIcon() {
		return (ImageIcon) IconLoader.getInstance().getIcon(OSZILLOGRAPH_ICON.toString());
	}

	@Override
	public void setTaskMonitor(StatusBar monitor) {
		progressMonitor = monitor;
	}

	// Keeps references to the buttons of the surrounding dialog. okButton is the one used here:
	// open binds it as default button of the text fields and updateButtons enables it, so it has
	// to be set before open for the binding to happen.
	@Override
	public void setButton(int buttonId, JButton button) {
		if (buttonId == RecordEditor.BUTTON_OK) {
			okButton = button;
		}
		else if (buttonId == RecordEditor.BUTTON_CANCEL) {
			cancelButton = button;
		}
		else if (buttonId == RecordEditor.BUTTON_APPLY) {
			applyButton = button;
		}
		else if (buttonId == 103) {
			resetButton = button;
		}
		else if (buttonId == 111) {
			helpButton = button;
		}		
	}

	// Toggles the form and the table recursively, then recomputes button and action states. The
	// three combos are disabled afterwards whatever the flag is, so they are never editable after
	// this call. Exceptions are swallowed, for example when called before buildUi has created the
	// components.
	@Override
	public void setEnabled(boolean isEnabled) {
		try {
			ImageUtil.setEnabledRecursive(measurementPanel, isEnabled);
			ImageUtil.setEnabledRecursive(tablePanel, isEnabled);
			
			updateButtons();
			tablePanel.updateActions();
			
			batteryCombo.setEnabled(false);
			deviceCombo.setEnabled(false);
			typeCombo.setEnabled(false);
		}
		catch (Exception e) {
		}
	}

	// Collects every component of this panel into rowVector, locks them under the given key and
	// returns how many were collected. finishSearch with the same key must follow, since it
	// unlocks and drops the vector.
	@Override
	public int findMatches(String mxSeries) {
		rowVector = new Vector(0);
		ImageUtil.collectComponents(this, rowVector, null);
		VectorHelper.lock(rowVector, mxSeries);
		return rowVector.size();
	}

	@Override
	public void finishSearch(String mxSeries) {
		VectorHelper.unlock(rowVector, mxSeries);
		rowVector.removeAllElements();
		rowVector = null;
	}

	// Only the first tab is mapped, by its current title to measurementPanel, into the state built
	// by PanelFactory.
	@Override
	public com.lf.commons.util.ValueMap buildFormatters() {
		com.lf.commons.util.ValueMap tabState = new com.lf.commons.util.ValueMap(2);
		tabState.put(tabbedPane.getTitleAt(0), measurementPanel);

		return PanelFactory.createState(tabState, new Hashtable(1), null);
	}

	// Checks the map from createParams, then performs the one-time UI setup. The order matters:
	// buildUi creates every component the later steps touch, initTable must precede initDataSource
	// because the query builders read the table's row states, and a configuration stored by an
	// earlier configureUnit call is applied last, once initialized is true. Finally it starts the
	// indeterminate progress indicator that commitRow stops.
	@Override
	public Component open(Object params, int mode) {
		boolean isValid = true;
		if (params instanceof HashMap) {
			try {
				this.mode = mode;

				HashMap map = (HashMap)params;
				mxSeries = (String) map.get(PARAM_MXSERIES);
				// A missing series key is tolerated only in mode 1, where load queries the key
				// "-1" instead.
				if (mxSeries == null && this.mode != 1) {
					isValid = false;
				}
				
				connector = (DatabaseRef) map.get(PARAM_CONNECTOR);
				// The connector must be present, valid and connected, because load opens a
				// connection from it straight away.
				if (connector == null || !connector.isValid() || !connector.isConnected()) {
					isValid = false;
				}
				
			}
			catch (Exception pouet) {
				pouet.printStackTrace();
				isValid = false;
			}
		}
		else {
			isValid = false;
		}
		
		if (!isValid) {
			// Any failed check, including a params object that is not a HashMap, ends here instead
			// of leaving a half-configured panel.
			throw new IllegalArgumentException("Parameter params is invalid, call createParams() properly first");
		}
		
		if (!initialized) {
			buildUi();

			// Indices 0 to 2 follow the addTab order in buildUi: Measurement, Datasets, Charts.
			tabbedPane.setTitleAt(0,BatteryManager.getLocalizedText(this.getClass(), MeasurementPanel.TAB_MEASUREMENT));
			tabbedPane.setTitleAt(1,BatteryManager.getLocalizedText(this.getClass(), MeasurementPanel.TAB_DATASETS));
			tabbedPane.setTitleAt(2,BatteryManager.getLocalizedText(this.getClass(), MeasurementPanel.TAB_CHARTS));
			
			labelMXSERIES_I18N.setLabelFor(seriesField);
			seriesField.setText(BatteryManager.getLocalizedText(MeasurementPanel.class, "AUTO_INCREMENT"));
			
			
	 		// Get default labels from panel
			BatteryManager.countTexts(this, MeasurementPanel.class);
			
			// Fills the status combo with the row-state items; saveRecord later writes the
			// selected item's value to MXROWSTATE.
			ComboUtil.fillRowStateCombo(statusCombo, null, 7);

			// Gathers the text fields of the form and of the table panel, and the text fields
			// inside InputField wrappers, so each gets the common field handler and, below, the
			// default-button binding.
			Vector vector = new Vector(0);
			ImageUtil.collectComponents(measurementPanel, vector, JTextField.class.getName());
			ImageUtil.collectComponents(measurementPanel, vector, InputField.class.getName());
			ImageUtil.collectComponents(tablePanel, vector, JTextField.class.getName());
			
			for (Component component: (Vector<Component>)vector) {
				if (component instanceof JTextField) {
					ImageUtil.installFieldHandler((JTextField)component);
				}
				else {
					ImageUtil.installFieldHandler(((InputField)component).getTextField());
				}
			}
			
			// The array is filled index by index from the same vector, so fields[i] is either the
			// field itself or the text field inside the InputField at that position.
			if (okButton != null) {
				int len = vector.size();
				JTextField[] fields = new JTextField[len];
				
				for (int i=0;i<len;i++) {
					if (vector.elementAt(i) instanceof JTextField) {
						fields[i] = (JTextField)vector.elementAt(i);
					}
					else {
						fields[i] = ((InputField)vector.elementAt(i)).getTextField();
					}
				}
				
				ImageUtil.bindDefaultButton(okButton, fields);
			}
			
			buttonAddBatt_I18N.addActionListener(this);
			buttonEditBatt_I18N.addActionListener(this);
			buttonViewBatt_I18N.addActionListener(this);
			buttonCopyBatt_I18N.addActionListener(this);
			
			buttonPrint_I18N.addActionListener(this);
			
			// Changing the battery re-evaluates which battery buttons and the OK button are
			// enabled.
			batteryCombo.addActionListener((ActionEvent e) -> {
				updateButtons();				
			});
			
			// Any tab switch calls refreshBatteries, which only acts while the Measurement tab is
			// selected.
			tabbedPane.addChangeListener((ChangeEvent e) -> {
				refreshBatteries();
			});
			
			initTable();
			initDataSource();
			
			initialized = true;
			
			// Replays a configureUnit call that arrived before the UI existed.
			if (unitConfig != null) {
				configureUnit(unitName, unitConfig);
			}
		}

		// The indicator stays running after open returns; the finally block of commitRow resets
		// it.
		if (progressMonitor != null) {
			progressMonitor.getStatusPanel().getProgressBar().setIndeterminate(true);
			progressMonitor.showMessage(BatteryManager.getLocalizedText(MeasurementPanel.class, "LOADING"), MessageType.PROGRESS);
		}

		return this;
	}

	@Override
	public void load(Object params, Properties watermark) {
		try {
			// The device and type listeners are removed while the combos are refilled, so filling
			// them does not trigger actionPerformed, and are added back afterwards.
			deviceCombo.removeActionListener(this);
			typeCombo.removeActionListener(this);
			
			// Fill the comboboxes
			BatteryQueries.fillAllMyBatteries(connector, batteryCombo, null, false);
			DeviceQueries.fillDbDeviceNameCombo(connector, deviceCombo, (String)null);
			DeviceQueries.fillDeviceCombo(typeCombo, null, true, true, true, true);

			deviceCombo.addActionListener(this);
			typeCombo.addActionListener(this);
			
			connection = connector.getConnection(connector.getPoolName());
			
			// Mode 1 queries the key "-1" because mxSeries may be null there; otherwise the rows
			// of mxSeries are fetched read-only.
			resultSet = MxDataQueries.queryMxDataBySeries(connector, connection, 
					mode == 1 ? new String[] {"-1"} : new String[] {mxSeries}, 
					7, ResultSet.CONCUR_READ_ONLY);
		
			resultSet.beforeFirst();
			// The first row is read only to load the battery for the chart title and to store its
			// keys in the watermark; rewinding afterwards lets fillFields start at the first row
			// again.
			if (resultSet.next()) {
				
				myBattery = null;
				try {
					// Battery record used for the chart title
					myBattery = BatteryRestoreDialogs.loadBatteryById(resultSet.getInt("MXMYID"), connector);
				} catch (Exception e) {
				}
				
				DbUtil.storeKeys(resultSet, watermark, connector);				

				resultSet.beforeFirst();
			}

			// refreshTable executes the task once before returning, so the table rows exist when
			// refreshChartButtons builds the chart buttons from them.
			RefreshTask refresher = refreshTable();
			 
			// The binder links the result set to both containers; fillFields and commitRow then
			// use it to load values and reset the modified state.
			dataBinder = new DataBinder(getClass().getSimpleName());
			dataBinder.bind(connector, resultSet, new Container[] {measurementPanel, tablePanel});
			
			refreshChartButtons(refresher);
		} 
		catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	@Override
	public boolean fillFields(Object params) {
		boolean ok = true;
		try {
			// In mode 1 the form keeps the state set by open and clearFields.
			if (mode == 1) {
				// Leave as is
			}
			else if (resultSet.next()) {
				// Read before the binder loads values; the trimmed key replaces the "<Automatic>"
				// text unless mode is 3.
				String mxSeries = resultSet.getString("MXSERIES").trim();
				ok = dataBinder.loadValues(resultSet);
				
				if (mode != 3) {
					seriesField.setText(mxSeries);
				}
				
				// Accept NULL or empty values for changed timestamp/last user
				if (resultSet.getObject("MXCHANGED") != null &&
						resultSet.getString("MXCHUSER") != null) {
					changedTimestamp.setTimestamp(resultSet.getTimestamp("MXCHANGED"));
					changedTimestamp.setUser(resultSet.getString("MXCHUSER").trim());
				}
				
				// MXCRUSER is trimmed without a null check, so a null creator raises an exception
				// here, which is caught and turns the result into false.
				createdTimestamp.setTimestamp(resultSet.getTimestamp("MXCREATED"));
				createdTimestamp.setUser(resultSet.getString("MXCRUSER").trim());
			}
		} 
		catch (Exception exc) {
			exc.printStackTrace();
			ok = false;
		}
		
		
		return ok;
	}

	@Override
	public boolean commitRow(Object params) {
		boolean ok = true;
		try {
			// finishLoading completes the binding and resetModified clears the changed state, so
			// the freshly loaded values do not count as user edits.
			if (mode != 1) {
				ok = dataBinder.finishLoading(resultSet);
				dataBinder.resetModified();
				
				// Select accordingly data from db record
				int mxDvId = resultSet.getInt("MXDVID");
				for (int i=0,len=deviceCombo.getItemCount();i<len;i++) {
					if (deviceCombo.getItemAt(i) instanceof ComboItem) {
						ComboItem item = (ComboItem)deviceCombo.getItemAt(i);
						if (item.getValue() != null && item.getValue() instanceof DbRecord) {
							DbRecord data = (DbRecord)item.getValue();
							try {
								int dvId = Integer.parseInt(((String)data.getValue("DVID", String.class, "")));
								if (mxDvId == dvId) {
									deviceCombo.setSelectedIndex(i);
									break;
								}
							}
							catch (Exception hoppala) {
							}
						}
					}
				}
			}			
		} 
		catch (Exception exc) {
			exc.printStackTrace();
			ok = false;
		}
		finally {
			if (progressMonitor != null) {
				progressMonitor.showMessage("", MessageType.INFO);
				progressMonitor.getStatusPanel().getProgressBar().setIndeterminate(false);
			}
		}

		return ok;
	}

	@Override
	public void onActivate(Object params) {
		// The optional landing tab from the parameter map decides which tab is shown when the
		// panel is activated.
		String landingTab = null;
		if (params instanceof HashMap) {
			try {
				HashMap map = (HashMap)params;
				landingTab = (String) map.get(PARAM_SELECTTAB);
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		// A known tab key selects its tab; an unknown key keeps the current selection.
		if (landingTab != null) {
			switch (landingTab) {
			case TAB_MEASUREMENT: {
				tabbedPane.setSelectedComponent(measurementScroll);
				refreshBatteries();
				break;
			}
			case TAB_DATASETS: {
				tabbedPane.setSelectedComponent(tablePanel);					
				break;
			}
			case TAB_CHARTS: {
				tabbedPane.setSelectedComponent(chartsPanel);							
				break;
			}
			default: {
				// Ignore, keep selection unchanged
			}
			}
		}
		else {
			// Without a landing tab, modes 1 and 3 start on the Measurement tab; other modes keep
			// the current tab.
			if (mode == 1 ||
					mode == 3) {
				tabbedPane.setSelectedComponent(measurementScroll);
			}
		}
		
		// Always update
		refreshBatteries();
	}

	@Override
	public boolean validateInput(Object params) {
		return true;
	}

	// Writes the selected battery into MXMYID and the selected row state into MXROWSTATE for every
	// row of the series, logging each change, inside one transaction. The result is true only when
	// the connection, the transaction, every row update and the transaction end all succeed; on
	// failure the status bar shows ERROR_SAVE.
	@Override
	public boolean saveRecord(Object params, Properties watermark) {
		if (progressMonitor != null) {
			progressMonitor.getStatusPanel().getProgressBar().setIndeterminate(true);
			progressMonitor.showMessage(BatteryManager.getLocalizedText(MeasurementPanel.class, "SAVING"), MessageType.PROGRESS);
		}
		
		String connectorName = connector.getPoolName();
		Connection connection = null;
		try {
			// A failed connection leaves connection null; beginTransaction is then expected to
			// fail, which sends the method down the failure path.
			connection = connector.getConnection(connectorName);
		}
		catch (Exception ouch) {				
		}
		
		// The flag returned by beginTransaction is handed back to endTransaction together with ok.
		boolean that = false;
		boolean ok = true;
		try {
			that = DbUtil.beginTransaction(connection);
		}
		catch (Exception hoppala) {
			hoppala.printStackTrace();
			try {
				connector.releaseConnection(connection, connectorName);
			}
			catch (Exception hicks) {
			}
			ok = false;
		}
		
		if (ok) {
			// Method reference used as the changelog writer for every updated row.
			ChangelogWriter changelogHandler = BatteryManager.getInstance().getDatabaseManager()::createUpdateChangelog;
			// Save MXMYID and MXROWSTATE for all rows of the series
			try {				
				int saveDeviceId = -1;
				// The battery id comes from the selected combo item's value, for example "15"
				// gives 15; no selection or a non-numeric value leaves -1. updateButtons keeps OK
				// disabled while the id is -1.
				try {saveDeviceId = Integer.parseInt(String.valueOf(((ComboItem)batteryCombo.getSelectedItem()).getValue()));} 
				catch (Exception oops) {}
				
				String saveStatus = null;
				try {saveStatus = (String)((ComboItem)statusCombo.getSelectedItem()).getValue();} 
				catch (Exception oops) {}
					
				// Opens an updatable result set over every row of the series, whatever its row
				// state, so the whole series gets the same battery and state.
				ResultSet changes = DbUtil.openResultSet(connection, 
						BatteryManager.getDatabaseText(MeasurementPanel.class, "SELECT_FOR_UPDATE", connector, true).
							replaceAll("(%mxseries%)", "'"+mxSeries+"'")
						, 
						ResultSet.CONCUR_UPDATABLE);
				
				while (changes.next()) {
					
					// Not adapting the changed flags directly!
					
					// Write a change log
					int id = changes.getInt("MXID");
					// Snapshots before and after updateRow give the changelog the old and new
					// values of the same row id.
					DbRecord before = RecordMapper.toRecord(changes, connector, null);

					changes.updateInt("MXMYID", saveDeviceId);
					changes.updateString("MXROWSTATE", saveStatus);
					changes.updateRow();
					
					DbRecord after = RecordMapper.toRecord(changes, connector, null);
					changelogHandler.createUPDATEChangelog(
							connector, 
							"MXDATA", 
							before, 
							after, 
							id);					
				}
				
				DbUtil.close(changes);
				
				// Update watermark
				resultSet.beforeFirst();
				if (resultSet.next()) {
					DbUtil.storeKeys(resultSet, watermark, connector);
					watermark.setProperty("MXMYID", String.valueOf(saveDeviceId));
					watermark.setProperty("MXROWSTATE", saveStatus);
					
					resultSet.beforeFirst();
				}				
			}
			catch (Exception hoppala) {
				ok = false;
			}
			
			try {
				DbUtil.endTransaction(connection, ok, that);
			}
			catch (Exception hoppala) {
				ok = false;
			}

			try {
				connector.releaseConnection(connection, connectorName);
			}
			catch (Exception hoppala) {
			}
		}
		
	    // Clears the status line on success or shows ERROR_SAVE, and stops the indicator either
	    // way.
	    if (progressMonitor != null) {
	    	progressMonitor.getStatusPanel().getProgressBar().setIndeterminate(false);
	    	if (ok) {
	    		progressMonitor.showMessage("", MessageType.INFO);
	    	}
	    	else {
	    		String message = BatteryManager.getLocalizedText(MeasurementPanel.class, "ERROR_SAVE");
	    		progressMonitor.showMessage(message, MessageType.ERROR);
	    	}
	    }

		return ok;
	}

	@Override
	public void onCancel(Object params) {
		// Removes the chart buttons, closes the loaded result set and returns the held connection
		// to its pool.
		chooserPanel.removeAll();
		
		DbUtil.close(resultSet);
		try {
			connector.releaseConnection(connection, connector.getPoolName());
		}
		catch (Exception e) {
		}
	}

	@Override
	public void clearFields(Object params) {
		// Empties all text fields of the form, including those inside InputField wrappers, then
		// restores the "<Automatic>" placeholder and empties the combos, timestamps, table and
		// chart.
		Vector vector = new Vector(0);
		ImageUtil.collectComponents(measurementPanel, vector, JTextField.class.getName());
		ImageUtil.collectComponents(measurementPanel, vector, InputField.class.getName());
		
		for (Component component: (Vector<Component>)vector) {
			if (component instanceof JTextField) {
				((JTextField)component).setText("");
			}
			else {
				((InputField)component).setText("");
			}
		}

		seriesField.setText(BatteryManager.getLocalizedText(MeasurementPanel.class, "AUTO_INCREMENT"));
		
		batteryCombo.removeAllItems();
		deviceCombo.removeAllItems();
		typeCombo.removeAllItems();
		
		changedTimestamp.clear();
		createdTimestamp.clear();
		tablePanel.clearRows();
		
		if (chartPanel != null) {
			chartsPanel.remove(chartPanel);
		}
	}

	@Override
	public void configureUnit(String unitName, Config config) {
		// The arguments are always stored; before the UI exists the call stops here and open
		// replays it later.
		this.unitName = unitName; 
		this.unitConfig = config;
		if (!initialized) {
			return;
		}
		
		// Registers this panel on the table's refresh button, which actionPerformed answers with
		// refreshTable, and passes the configuration on under the table's own unit name.
		tablePanel.getRefreshButton().addActionListener(this);
		tablePanel.configureUnit(unitName+".tablePanelDatasets", config);		
	}

	@Override
	public void storeUnit(String unitName, Config config) {
		// Saves the table settings under the same sub-unit name that configureUnit reads.
		tablePanel.storeUnit(unitName+".tablePanelDatasets", config);
	}

	@Override
	public void unitRegistered(UnitRef ref, String name) {
	}

	@Override
	public void unitUnregistered(UnitRef ref, String name) {
	}

	protected void refreshBatteries() {
		// Only runs while the Measurement tab is selected, so switching to other tabs leaves the
		// battery combo untouched.
		if (tabbedPane.getSelectedComponent() == measurementScroll) {
			new ComboSelector(batteryCombo);
		}
	}
	
	// Derives the battery id as in saveRecord. Example: value "5" in mode 2 enables all four
	// battery buttons and OK; the same value in mode 4 enables only the view button; no selection
	// gives -1 and leaves only the add button enabled outside mode 4.
	protected void updateButtons() {
		int deviceId = -1;
		try {deviceId = Integer.parseInt(String.valueOf(((ComboItem)batteryCombo.getSelectedItem()).getValue()));} 
		catch (Exception oops) {}

		boolean isView = mode == 4;
		
		buttonAddBatt_I18N.setEnabled(!isView);
		buttonEditBatt_I18N.setEnabled(deviceId != -1 && !isView);
		buttonViewBatt_I18N.setEnabled(deviceId != -1); 
		buttonCopyBatt_I18N.setEnabled(deviceId != -1 && !isView);

		if (okButton != null) {
			okButton.setEnabled(!isView && deviceId != -1);
		}
	}

	// Configures the Datasets table: title, icon, search and filter, toolbar actions, keyboard
	// bindings, columns and cell renderers.
	protected void initTable() {
		tablePanel.setTitle(BatteryManager.getLocalizedText(MeasurementPanel.class, "TABLE_TITLE"));
		ImageIcon icon = (ImageIcon) IconLoader.getInstance().getIcon(OSZILLOGRAPH_ICON.toString());
		tablePanel.setIcon(icon);

		tablePanel.setSearchEnabled(true);
		tablePanel.getPager().setPageSize(-1);
		tablePanel.setFilterEnabled(true);

		// Each filter item's value is an SQL fragment; when the filter is applied actionPerformed
		// copies it into constraintsFilter for the filtered queries.
		ComboItem[] filters = new ComboItem[] {
				new ComboItem("MXTYPE='VOLTAGE'", BatteryManager.getLocalizedText(MeasurementPanel.class, "FILTER_VOLTAGE")),
				new ComboItem("MXTYPE='CURRENT'", BatteryManager.getLocalizedText(MeasurementPanel.class, "FILTER_CURRENT")),
				new ComboItem("MXTYPE='CCAP'", BatteryManager.getLocalizedText(MeasurementPanel.class, "FILTER_CCAP")),
				new ComboItem("MXTYPE='DCAP'", BatteryManager.getLocalizedText(MeasurementPanel.class, "FILTER_DCAP")),
				new ComboItem("MXTYPE='POWER'", BatteryManager.getLocalizedText(MeasurementPanel.class, "FILTER_POWER")),
				new ComboItem("MXTYPE='ENERGY'", BatteryManager.getLocalizedText(MeasurementPanel.class, "FILTER_ENERGY")),
				new ComboItem("MXTYPE='TEMP'", BatteryManager.getLocalizedText(MeasurementPanel.class, "FILTER_TEMP")),
				new ComboItem("MXTYPE='IR'", BatteryManager.getLocalizedText(MeasurementPanel.class, "FILTER_IR")),
		};
		tablePanel.setFilters(filters, this);

		// The table's cut key binding is replaced by a GroupShortcutAction for this panel.
		tablePanel.getTable().getActionMap().put("cut", new GroupShortcutAction(this, "cut"));

		// Allows final deletion only when at least one row is selected and every selected row has
		// MXROWSTATE "D", the state the Trash action sets. For example two selected rows with
		// states D and A give false.
		RowCheck canDelete = component -> {
        	Object[][] selectedRows = ((TablePanel) component).getSelectedRows();
        	boolean all = false;
        	if (selectedRows.length >= 1) {
        		all = true;
            	for (Object[] selectedRow : selectedRows) {
                	if (!TableUtil.toRowMap(selectedRow, COLUMNS).get("MXROWSTATE").equals("D")) {
                		all = false;
                		break;
                	}
            	}
        	}
            
            return all;
        };
		
		ActionToolBar actionBar = tablePanel.getActionBar();
		// The command names Active, Inactive, Trash, Delete, printPortrait and printLandscape are
		// matched in actionPerformed.
		actionBar.setActions(new ToolbarAction[] {
				new ToolbarAction("Active", BatteryManager.getLocalizedText(getClass(), "TOOLTIP_ACTIVE"),
						BatteryManager.getLocalizedText(getClass(), "POPUP_ACTIVE")
				),
				new ToolbarAction("Inactive", BatteryManager.getLocalizedText(getClass(), "TOOLTIP_INACTIVE"),
						BatteryManager.getLocalizedText(getClass(), "POPUP_INACTIVE")
				),
				new ToolbarAction("Trash", BatteryManager.getLocalizedText(getClass(), "TOOLTIP_TRASH"),
						BatteryManager.getLocalizedText(getClass(), "POPUP_TRASH")
				).setGroup("+"),
				new ToolbarAction("Delete", BatteryManager.getLocalizedText(getClass(), "TOOLTIP_DELETE"),
						null, "+",
						BatteryManager.getLocalizedText(getClass(), "POPUP_DELETE")
				).setEnabledCheck(canDelete),
				new ToolbarAction("Print", BatteryManager.getLocalizedText(getClass(), "TOOLTIP_PRINT"),
						null, BatteryManager.getLocalizedText(getClass(), "POPUP_PRINT"),
						TableUtil.createPrintMenu(tablePanel), "printPortrait", "always")
										
		});
		actionBar.setListener(this);
		
		// Map the DEL key to the delete action
        KeyStroke del = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
        // The DEL key sends the Delete button's action command to actionPerformed even when that
        // button is disabled, which is why deleteSelected checks the button state first.
        tablePanel.getTable().registerKeyboardAction(this, ((AbstractButton) actionBar.getButton("Delete")).getActionCommand(), del, JComponent.WHEN_FOCUSED);

		ColumnDefinition[] columns = COLUMNS;
		tablePanel.setColumns(columns);

		// Renderers are looked up by column name, so they follow the columns even if their display
		// order changes.
		StateRenderer stateRenderer = new StateRenderer();
		tablePanel.setRenderer("MXROWSTATE", stateRenderer);

		ChargeStateCellRenderer chargeRenderer = new ChargeStateCellRenderer();
		tablePanel.setRenderer("MXSTEP", chargeRenderer);

		// Labels are keyed by raw MXTYPE codes; CCAP_DCAP is not a stored type but the key of the
		// combined chart built in refreshChartButtons.
		typeRenderer = new LabelRenderer();
		Hashtable<String, String> types = new Hashtable(0); 
		types.put("VOLTAGE", BatteryManager.getLocalizedText(getClass(), "TYPE_VOLTAGE"));
		types.put("CURRENT", BatteryManager.getLocalizedText(getClass(), "TYPE_CURRENT"));
		types.put("CCAP", BatteryManager.getLocalizedText(getClass(), "TYPE_CCAP"));
		types.put("DCAP", BatteryManager.getLocalizedText(getClass(), "TYPE_DCAP"));
		types.put("CCAP_DCAP", BatteryManager.getLocalizedText(getClass(), "TYPE_CCAP_DCAP"));
		types.put("POWER", BatteryManager.getLocalizedText(getClass(), "TYPE_POWER"));
		types.put("ENERGY", BatteryManager.getLocalizedText(getClass(), "TYPE_ENERGY"));
		types.put("TEMP", BatteryManager.getLocalizedText(getClass(), "TYPE_TEMP"));
		types.put("IR", BatteryManager.getLocalizedText(getClass(), "TYPE_IR"));
		typeRenderer.setLabels(types);
		
		tablePanel.setRenderer("MXTYPE", typeRenderer);
		
		// Right-aligns the formatted MXID and MXDATA numbers.
		NumberRenderer nameRenderer = new NumberRenderer();
		nameRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
		tablePanel.setRenderer("MXID", nameRenderer);
		tablePanel.setRenderer("MXDATA", nameRenderer);
		
		tablePanel.setStatusBar(progressMonitor);

		// Button states are recomputed after the selection change has settled, by deferring to the
		// event queue.
		tablePanel.getTable().getSelectionModel().addListSelectionListener((ListSelectionEvent e) -> {
			SwingUtilities.invokeLater(() -> updateButtons());
		});
	}

	protected void initDataSource() {
		// Returns when disconnected or when the table already has a row source, so sources are
		// installed only once.
		if (!connector.isConnected() || tablePanel.getRowSource() != null) {
			return;
		}
		
		// Query builders are lambdas, so each query reads the current series key and row states
		// when it runs. This first pair always replaces %constraints% with nothing.
		QueryBuilder count = () -> {
			return StringMatcher.replace(BatteryManager.getDatabaseText(MeasurementPanel.class, "COUNT_QUERY", connector, true).
					replaceAll("(%rowstates%)", tablePanel.getRowStates()).
					replaceAll("(%constraints%)", "")
					, "(%mxseries%)", "'"+mxSeries+"'");
		};
		QueryBuilder find = () -> {
			return StringMatcher.replace(BatteryManager.getDatabaseText(MeasurementPanel.class, "DATA_QUERY", connector, true).
					replaceAll("(%rowstates%)", tablePanel.getRowStates()).
					replaceAll("(%constraints%)", "")
					, "(%mxseries%)", "'"+mxSeries+"'");
		};
		// The unfiltered source is passed as the first source to setSources.
		RowSource tableModel = new DataTableModel(connector, count, find);
		
		// The second pair appends the filter when set. Example: series 42 with filter MXTYPE='IR'
		// yields "... where MXSERIES='42' and MXROWSTATE in <states> and MXTYPE='IR' order by MXID
		// desc".
		count = () -> {
			String mxStat = tablePanel.getRowStates();
			return StringMatcher.replace(BatteryManager.getDatabaseText(MeasurementPanel.class, "COUNT_QUERY", connector, true).
					replaceAll("(%rowstates%)", mxStat).
					replaceAll("(%constraints%)", constraintsFilter != null ? "and " + constraintsFilter : "")
					, "(%mxseries%)", "'"+mxSeries+"'");
		};
		find = () -> {
			String mxStat = tablePanel.getRowStates();
			return StringMatcher.replace(BatteryManager.getDatabaseText(MeasurementPanel.class, "DATA_QUERY", connector, true).
					replaceAll("(%rowstates%)", mxStat).
					replaceAll("(%constraints%)", constraintsFilter != null ? "and " + constraintsFilter : "")
					, "(%mxseries%)", "'"+mxSeries+"'");
		};
		RowSource rowFilter = new DataTableModel(connector, count, find);

		// Turns a raw DATA_QUERY row into display values by position, so it must change together
		// with the query and COLUMNS. Only MXID, CREATED and MXDATA are reformatted; the other
		// thirteen values pass through unchanged.
		RowFormatter translator = (Object[] row) -> {
			
			com.lf.commons.i18n.TranslationBundle locale = BatteryManager.getInstance().getLocale();
			
			int i=0, r=0;
			Object[] formattedRow = new Object[COLUMNS.length];

			// MXID gets digit grouping, for example 12345 becomes "12,345" in an English locale;
			// the fallback is the plain integer text. changeStatus and deleteSelected later strip
			// the grouping again.
			Object id = row[r++];
			formattedRow[i++] = NumberFormatter.format(
					id, 
					com.lf.commons.i18n.TranslationBundle.getLocale(locale), "#,###,###,###", 
					String.valueOf(Integer.parseInt(String.valueOf(id))));

			formattedRow[i++] = row[r++];
			
			// CREATED is turned into text with the shared date format, so the table shows text
			// while the hidden MXCREATED keeps the Timestamp.
			Timestamp timestamp = (Timestamp)row[r++];
			formattedRow[i++] = MeasurementTab.dateFormat.format(timestamp.getTime());
			
			formattedRow[i++] = row[r++];

			// MXDATA is shown with up to ten decimals in the user's locale; the chart code
			// replaces commas with dots to parse it back.
			Object value = row[r++];
			formattedRow[i++] = NumberFormatter.format(
					value, 
					com.lf.commons.i18n.TranslationBundle.getLocale(locale), "##########.##########",
					String.valueOf(value));

			formattedRow[i++] = row[r++];
			formattedRow[i++] = row[r++];
			formattedRow[i++] = row[r++];
			
			formattedRow[i++] = row[r++];
			formattedRow[i++] = row[r++];
			formattedRow[i++] = row[r++];
			formattedRow[i++] = row[r++];

			// The four trailing values, MXCREATED, MXCRUSER, MXCHANGED and MXCHUSER, stay raw.
			formattedRow[i++] = row[r++];
			formattedRow[i++] = row[r++];
			formattedRow[i++] = row[r++];
			formattedRow[i++] = row[r++];
			
			return formattedRow;
		};
		
		tableModel.setFormatter(translator);
		rowFilter.setFormatter(translator);
		
		tablePanel.setSources(tableModel, null, rowFilter, false);
	}

	protected void refreshChartButtons(RefreshTask refresher) {
		// Run the refresh in a separate thread
		if (refresher != null) {
			new Thread(refresher::execute, "[battman] Chart Refresher").start();
		}
		
		// Remembers the currently selected chart type so the same chart is reopened after the
		// rebuild, for example command "toggleButton_VOLTAGE" gives "VOLTAGE".
		ButtonModel selected = chartGroup.getSelection();
		String cachedSelectType = selected != null ? selected.getActionCommand().replace("toggleButton_", "") : null;
		
		// Update buttons with charts
        chooserPanel.removeAll();
        
        // Empties the group so no old button, including the placeholder from buildUi, keeps a
        // selection.
        chartGroup.getElements().asIterator().forEachRemaining((button) -> {
        	chartGroup.remove(button);
        });
        
        // Collect all charts in scope
        List<Pair> charts = new ArrayList<>();
        // One chart per distinct type, in table row order, with the unit of the first row of that
        // type. CCAP and DCAP rows share one combined chart: rows of types VOLTAGE, CCAP, DCAP,
        // VOLTAGE give the two charts VOLTAGE and CCAP_DCAP.
        Arrays.stream(tablePanel.getRows()).forEach((row) -> {
        	String mxType = (String)row[tablePanel.getColumnIndex("MXTYPE")];
        	String mxUnit = (String)row[tablePanel.getColumnIndex("MXUNIT")];
        	
        	if ("CCAP".equals(mxType) || "DCAP".equals(mxType)) {
        		mxType = "CCAP_DCAP";
        	}
        	
        	final String ffsType = mxType;
        	Pair chartDef = charts.stream().filter((Pair pair) -> {
        		return ((String)pair.getLeft()).equals(ffsType);
        	}).findFirst().orElse(null);
        	
        	if (chartDef == null) {
        		charts.add(new ImmutablePair(mxType, mxUnit));
        	}
        });
        
        // Create a toggle button per chart
        AtomicReference<JToggleButton> toFocus = new AtomicReference();
        // Buttons are added from the last collected chart to the first. The previously selected
        // type wins the focus; otherwise the first button added, which is the last collected
        // chart, is chosen.
        for (int i=charts.size()-1; i>=0; i--) {
        	Pair chartDef = charts.get(i);
			JToggleButton button = new JToggleButton();
        	// The text shows the localized type, the name carries the unit and the action command
        	// carries the type; actionPerformed passes both to showChart.
        	button.setText((String)typeRenderer.getLabels().get(chartDef.getLeft()));
        	button.setName((String)chartDef.getRight());
        	button.setActionCommand("toggleButton_"+(String)chartDef.getLeft());
			button.addActionListener(this);
			
        	chooserPanel.add(button);
			chartGroup.add(button);
			
			if (((String)chartDef.getLeft()).equals(cachedSelectType)) {
				toFocus.set(button);
			}
			else if (chooserPanel.getComponentCount() == 1) {
				toFocus.set(button);
			}
        }
        
        // Show one of them
        if (toFocus.get() != null) {
			// doClick selects the button and fires actionPerformed, which draws the chart; with no
			// rows no button exists and nothing is drawn.
			toFocus.get().doClick();
        }
	}
	
	protected void showChart(String mxType, String mxUnit) {
		
		// The battery id only feeds the chart title through describeBattery.
		int deviceId = -1;
		try {deviceId = Integer.parseInt(String.valueOf(((ComboItem)batteryCombo.getSelectedItem()).getValue()));} 
		catch (Exception oops) {}

		AtomicReference<String[]> series = new AtomicReference();
		AtomicReference<Color[]> color = new AtomicReference();
		AtomicReference<double[][]> x = new AtomicReference();
		AtomicReference<double[][]> y = new AtomicReference();

		// CCAP_DCAP is drawn as alternating charge and discharge segments; every other type is one
		// series.
		if ("CCAP_DCAP".equals(mxType)) {
			collectCombinedSeries(series, color, x, y, true);
		}
		else {
			collectSeries(mxType, series, color, x, y, 
					// Discharge values of these types are shown negative
					"CURRENT".equals(mxType) ||
					"POWER".equals(mxType) ||
					"ENERGY".equals(mxType)
			);
		}

		// The chart title describes the battery, the x axis is time in minutes and the y axis is
		// labelled with the unit stored on the button.
		chart = ChartFactory.createChart(
			BatteryQueries.describeBattery(myBattery, deviceId), 
			BatteryManager.getLocalizedText(MeasurementPanel.class, "TITLE_XAXIS"), 
			mxUnit);
		
		chart.getStyler().setLegendPosition(Styler.LegendPosition.OutsideE);
		chart.getStyler().setToolTipsEnabled(true);
				
		// series, color, x and y are parallel arrays, so index j of each belongs to the same
		// series.
		for (int j=0; j < series.get().length; j++) {
			ChartFactory.addSeries(
					chart,
					series.get()[j],
					x.get()[j], y.get()[j], 
					color.get()[j]);
		}
		
		// The old chart panel is removed before the new one is added, keeping a single chart in
		// the center of chartsPanel.
		if (chartPanel != null) {
			chartsPanel.remove(chartPanel);
		}
		chartPanel = new XChartPanel(chart);
		chartsPanel.add(chartPanel, BorderLayout.CENTER);
		
		// Layout and repaint are requested so the new chart becomes visible.
		doLayout();
		invalidate();
		repaint();
	}

	private void collectSeries(String mxType, AtomicReference<String[]> series, AtomicReference<Color[]> color, 
			AtomicReference<double[][]> x, AtomicReference<double[][]> y, boolean negateDischarge) {
		
		// Builds a single series of the given type in table order. Each point's x is
		// DateUtil.minutesBetween from the earliest MXCREATED of all rows, so every chart shares
		// the same zero; y is MXDATA, parsed after replacing commas with dots.
		series.set(new String[] {(String)typeRenderer.getLabels().get(mxType)});
		color.set(new Color[] {MxDataQueries.colorForType(mxType, Color.BLACK)});
		
		AtomicReference<double[]> x1 = new AtomicReference(new double[] {});
		AtomicReference<double[]> y1 = new AtomicReference(new double[] {});

		Object[][] rows = tablePanel.getRows();
		AtomicReference<Date> earliest = new AtomicReference(getEarliestCreated());
		Arrays.stream(rows).
			filter((Object[] row) -> {
				return mxType.equals(row[tablePanel.getColumnIndex("MXTYPE")]);
			}).
			forEach((Object[] row) -> {
				try {
					Object rawValue = row[tablePanel.getColumnIndex("MXDATA")];
					Object rawCreated = row[tablePanel.getColumnIndex("MXCREATED")];
					Object rawStep = row[tablePanel.getColumnIndex("MXSTEP")];
					
					// Rows lacking a value, creation time or step are skipped; a value that fails
					// to parse is printed and the row skipped.
					if (rawValue != null && rawCreated != null && rawStep != null) {
						// Example: "3,7" becomes "3.7" and then 3.7; on a step D row with
						// negateDischarge set it is plotted as -3.7.
						double value = new BigDecimal(String.valueOf(rawValue).replaceAll("([,])", ".")).doubleValue();
						Timestamp timestamp = (Timestamp)rawCreated;
						Date created = new Date(timestamp.getTime());
						if (negateDischarge && String.valueOf(rawStep).equals("D")) {
							value *= -1D;
						}
						
						double offset = DateUtil.minutesBetween(earliest.get(), created);
						
						x1.set((double[])ArrayUtils.append(x1.get(), offset));
						y1.set((double[])ArrayUtils.append(y1.get(), value));
					}
				}
				catch (Exception dohh) {
					dohh.printStackTrace();
				}
			});
			
		// With no usable row the series gets a single point at (0, 0), so the chart always has
		// data to draw.
		if (y1.get().length == 0) {
			x1.set(new double[] {0D});
			y1.set(new double[] {0D});
		}
		
		x.set(new double[][] {x1.get()});
		y.set(new double[][] {y1.get()});
	}

	private void collectCombinedSeries(AtomicReference<String[]> series, AtomicReference<Color[]> color, 
			AtomicReference<double[][]> x, AtomicReference<double[][]> y, boolean negateDischarge) {
		
		// Starts with empty arrays; each time the step of consecutive rows changes, the collected
		// points are closed as one series and a new one is opened. Charge and discharge segments
		// are counted separately for their names. Example: steps C, C, D, D, C give "Charge (1)",
		// "Discharge (1)" and "Charge (2)".
		series.set(new String[] {});
		color.set(new Color[] {});
		x.set(new double[][] {});
		y.set(new double[][] {});

		AtomicInteger charge = new AtomicInteger();
		charge.set(0);
		AtomicInteger discharge = new AtomicInteger();
		discharge.set(0);
		AtomicReference<String> prev = new AtomicReference();
		
		Object[][] rows = tablePanel.getRows();
		// Accepts CCAP rows only in step C and DCAP rows only in step D, so every accepted row has
		// step C or D.
		Predicate<Object[]> relevant = (Object[] row) -> {
			Object rawType = row[tablePanel.getColumnIndex("MXTYPE")];
			Object rawStep = row[tablePanel.getColumnIndex("MXSTEP")];
			
			if ("CCAP".equals(rawType) && !"C".equals(rawStep)) {
				return false;
			}
			if ("DCAP".equals(rawType) && !"D".equals(rawStep)) {
				return false;
			}
			
			return "CCAP".equals(rawType) || "DCAP".equals(rawType);
		};

		AtomicReference<Date> earliest = new AtomicReference(getEarliestCreated());
		AtomicReference<double[]> x1 = new AtomicReference(new double[] {});
		AtomicReference<double[]> y1 = new AtomicReference(new double[] {});
		
		// Walks the table from its last row to its first; with DATA_QUERY sorted by descending
		// MXID this visits rows in ascending MXID order, which keeps the segments in sequence.
		IntStream.range(0, rows.length).
			mapToObj((int i) -> {
				return rows[rows.length-1-i];
			}).
			filter(relevant).
			forEach((Object[] row) -> {
				try {
					Object rawValue = row[tablePanel.getColumnIndex("MXDATA")];
					Object rawCreated = row[tablePanel.getColumnIndex("MXCREATED")];
					Object rawStep = row[tablePanel.getColumnIndex("MXSTEP")];
					
					if (rawValue != null && rawCreated != null && rawStep != null) {
						boolean addSeries = false;
						boolean commitSeries = false;
						
						// The first accepted row opens the first series without closing anything.
						if (prev.get() == null) {
							prev.set(String.valueOf(rawStep));
							if ("C".equals(rawStep)) {
								charge.set(charge.get()+1);
							}
							else if ("D".equals(rawStep)) {
								discharge.set(discharge.get()+1);
							}
							
							addSeries = true;
						}
						else if (!prev.get().equals(String.valueOf(rawStep))) {
							prev.set(String.valueOf(rawStep));
							if ("C".equals(rawStep)) {
								charge.set(charge.get()+1);
							}
							else if ("D".equals(rawStep)) {
								discharge.set(discharge.get()+1);
							}
							
							commitSeries = true;
							addSeries = true;
						}
						
						if (commitSeries) {
							if (y1.get().length == 0) {
								x1.set(new double[] {0D});
								y1.set(new double[] {0D});
							}
							
							x.set((double[][])ArrayUtils.append(x.get(), x1.get()));
							y.set((double[][])ArrayUtils.append(y.get(), y1.get()));
						}
						
						// prev already holds the new step here, so the name and color follow the
						// series being opened, for example the second discharge segment is named
						// "Discharge (2)".
						if (addSeries) {
							String ccapdcap = "CCAP";
							int count = charge.get();
							if ("D".equals(prev.get())) {
								ccapdcap = "DCAP";
								count = discharge.get();
							}
							
							series.set((String[])ArrayUtils.append(series.get(), ((String)typeRenderer.getLabels().get(ccapdcap)) + " ("+count+")"));
							color.set((Color[])ArrayUtils.append(color.get(), MxDataQueries.colorForType(ccapdcap, Color.BLACK)));
							
							x1.set(new double[] {});
							y1.set(new double[] {});
						}
						
						// Discharge capacities are negated because this method is called with
						// negateDischarge true.
						double value = new BigDecimal(String.valueOf(rawValue).replaceAll("([,])", ".")).doubleValue();
						Timestamp timestamp = (Timestamp)rawCreated;
						Date created = new Date(timestamp.getTime());
						if (negateDischarge && String.valueOf(rawStep).equals("D")) {
							value *= -1D;
						}
						
						double offset = DateUtil.minutesBetween(earliest.get(), created);
						
						x1.set((double[])ArrayUtils.append(x1.get(), offset));
						y1.set((double[])ArrayUtils.append(y1.get(), value));
					}
				}
				catch (Exception dohh) {
					dohh.printStackTrace();
				}
			});
		
		// The last open segment is closed after the loop. When no row was accepted, series stays
		// empty while x and y get a single (0, 0) array; showChart iterates by the series count.
		if (y1.get().length == 0) {
			x1.set(new double[] {0D});
			y1.set(new double[] {0D});
		}
		
		x.set((double[][])ArrayUtils.append(x.get(), x1.get()));
		y.set((double[][])ArrayUtils.append(y.get(), y1.get()));
	}

	// Find the earliest date as zero reference
	private Date getEarliestCreated() {
		// Returns null when no row has an MXCREATED value; values that cannot be read as a
		// Timestamp are skipped.
		Object[][] rows = tablePanel.getRows();
		AtomicReference<Date> earliest = new AtomicReference();
		Arrays.stream(rows).
			forEach((Object[] row) -> {
				try {
					Object rawCreated = row[tablePanel.getColumnIndex("MXCREATED")];
					if (rawCreated != null) {
						Timestamp timestamp = (Timestamp)rawCreated;
						Date created = new Date(timestamp.getTime());
						
						if (earliest.get() == null) {
							earliest.set(created);
						}
						else if (created.before(earliest.get())) {
							earliest.set(created);
						}
					}
				}
				catch (Exception hoppala) {
				}
			});

		return earliest.get();
	}
	
	private Object[][] rowsCreatedOn(Date date) {
		// Date.equals compares milliseconds, so only rows created at exactly that instant match;
		// rows without MXCREATED never match.
		Object[][] rows = tablePanel.getRows();
		AtomicReference<Date> eternity = new AtomicReference();

		return Arrays.stream(rows).
				filter((Object[] row) -> {
					Object rawCreated = row[tablePanel.getColumnIndex("MXCREATED")];
					if (rawCreated != null) {
						Timestamp timestamp = (Timestamp)rawCreated;
						Date created = new Date(timestamp.getTime());
						
						return created.equals(date);
					}
					
					return false;
				}).
				collect(Collectors.toList()).
				toArray(new Object[0][0]);
	}
	
	// Sets MXROWSTATE of every selected row to the given state in one transaction, stamping
	// MXCHANGED and MXCHUSER and writing a changelog through DbUtil.updateRowState. On success it
	// shows how many rows were selected and reloads the table; otherwise it shows ERROR_CHANGE.
	protected void changeStatus(char state) {
		String connectorName = connector.getPoolName();
		Connection connection = null;
		try {
			connection = connector.getConnection(connectorName);
		}
		catch (Exception ouch) {				
		}

		// Counts the selected rows for the success message.
		int i = 0;
		boolean that = false;
		boolean ok = false;
		try {
			that = DbUtil.beginTransaction(connection);
		}
		catch (Exception hoppala) {
			hoppala.printStackTrace();
			try {
				connector.releaseConnection(connection, connectorName);
			}
			catch (Exception hicks) {
			}
			// If the transaction cannot start, the connection is released and the method returns
			// without any message.
			return;
		}
		
		DatabaseManager dbMgr = BatteryManager.getInstance().getDatabaseManager();
		// Provide changelog writer
		ChangelogWriter changelogHandler = dbMgr::createUpdateChangelog;

		try {
			StringJoiner ids = new StringJoiner(",");
			Object[][] selectedRows = tablePanel.getSelectedRows();
			i = selectedRows.length;
			for (Object[] selectedRow : selectedRows) {
				// Displayed ids carry grouping separators, so everything but digits is stripped:
				// "1,234" or "1.234" both become 1234.
				ids.add(String.valueOf(selectedRow[tablePanel.getColumnIndex("MXID")]).replaceAll("[^0-9]", ""));
			}
			// Example: ids 12 and 1234 give "where MXID in (12,1234)".
			String where = "where MXID in (" + ids + ")";
			
			String tableName = connector.getTableName("MXDATA");
			
			// Save the row state to db for all selected rows
			ok = DbUtil.updateRowState(
					connection, 
					connector, 
					tableName,
					"MXDATA", 
					"MXROWSTATE", state, 
					where,
					"MXCHANGED", new Date(), 
					"MXCHUSER", dbMgr.getUserName(connector),
					changelogHandler);
		}
		catch (Exception hoppala) {
		}
		
		try {
			DbUtil.endTransaction(connection, ok, that);
		}
		catch (Exception hoppala) {
			ok = false;
		}

		try {
			connector.releaseConnection(connection, connectorName);
		}
		catch (Exception hoppala) {
		}

		if (ok) {
			String message = BatteryManager.getLocalizedText(this.getClass(), "SUCCESS_CHANGE", new String[] {"(%count%)"}, new String[] {String.valueOf(i)});
        	progressMonitor.showTimedMessage(message, MessageType.INFO, 5000);
        	
			// Refresh the table
			refreshTable();
		}
		else {
			String message = BatteryManager.getLocalizedText(this.getClass(), "ERROR_CHANGE");
			progressMonitor.showMessage(message, MessageType.ERROR);
		}
	}
	
	// Activates the table when connected, clears it and executes a new refresh task at once,
	// returning the task so load can pass it to refreshChartButtons. When disconnected it
	// deactivates and clears the table and returns null.
	protected RefreshTask refreshTable() {
		
		RefreshTask refresher = null;
        
    	if (connector.isConnected()) {
    		if (!tablePanel.isActive()) {
    			tablePanel.activate();
    		}
    		tablePanel.clearRows();
    		
    		//Refresh state
    		boolean keepScroll = (Boolean)CoreConfig.getValue("GUIUnitScrollRestore", true);
    		refresher = tablePanel.createRefreshTask(keepScroll); // rows shown now: the chart buttons are made of them
    		if (refresher != null) refresher.execute();
			
			// In mode 4 the same task is executed once more in a background thread, and afterwards
			// the table is disabled on the event thread.
			if (refresher != null && mode == 4) {
				// Run in separated thread
				final RefreshTask task = refresher;
				new Thread(() -> {
					task.execute();
					SwingUtilities.invokeLater(() -> {
						// Fix the state of the tablePanel view
						tablePanel.setEnabled(false);
					});
				}, "[battman] Measurements Refresher").start();
			}
    	}
    	else {
    		if (tablePanel.isActive()) {
        		tablePanel.deactivate();
    		}
    		tablePanel.clearRows();
    	}
    	
    	return refresher;
	}
	
	// Collects the MXID of each selected row as int, reading it through COLUMNS and expecting a
	// BigDecimal value.
	protected int[] getRowIds() {
		Object[][] selectedRows = tablePanel.getSelectedRows();
		int[] ids = new int[0];
		for (Object[] selectedRow : selectedRows) {
			ids = (int[]) ArrayUtils.append(ids, (Integer.valueOf(((BigDecimal)TableUtil.toRowMap(selectedRow, COLUMNS).get("MXID")).intValue())));
		}
		return ids;
	}

	protected void deleteSelected() {
		// Leaves when the Delete action is disabled, that is unless every selected row is in the
		// trash; this also covers the DEL key path.
		if (!tablePanel.getActionBar().getButton("Delete").isEnabled()) {
			return;
		}
		
		QuestionDialog dialog = QuestionDialog.create(this);
		dialog.setMessage(BatteryManager.getLocalizedText(getClass(), "ASK_DELETE"));
		dialog.addOptionButton(27);
		BatteryManager.getInstance().attachMenu(dialog);
		
		dialog.setSize(new Dimension(440, 220));
		dialog.setHelpId(CoreConfig.getString("COMMONS_HELP_ID_CHOICE_DIALOG_DELETE"));
		dialog.addTextButton(BatteryManager.getLocalizedText(getClass(), "BUTTON_DELETE")).setName("BUTTON_DELETE");
		dialog.addTextButton(BatteryManager.getLocalizedText(getClass(), "BUTTON_DELETE_KEEP")).setName("BUTTON_DELETE_KEEP");
		dialog.addOptionButton(2).setName("BUTTON_CANCEL");

		dialog.setDefaultButton(1);
		
		String unitName = "DeleteMXDATADialog";
		BatteryManager.registerUnit(unitName, dialog);
		// The dialog is registered as a unit only while it is shown.
		int selected = dialog.showDialog();
		BatteryManager.removeUnit(unitName);
		
		// Any result other than 0 leaves the rows untouched.
		if (selected != 0) {
			return;
		}

		String connectorName = connector.getPoolName();
		Connection connection = null;
		try {
			connection = connector.getConnection(connectorName);
		}
		catch (Exception ouch) {				
		}

		int i = 0;
		boolean that = false;
		boolean ok = false;
		try {
			that = DbUtil.beginTransaction(connection);
		}
		catch (Exception hoppala) {
			hoppala.printStackTrace();
			try {
				connector.releaseConnection(connection, connectorName);
			}
			catch (Exception hicks) {
			}
			return;
		}
		
		DatabaseManager dbMgr = BatteryManager.getInstance().getDatabaseManager();
		// Provide changelog writer
		DeleteLogWriter changelogHandler = dbMgr::createDeleteChangelog;

		try {
			StringJoiner ids = new StringJoiner(",");
			Object[][] selectedRows = tablePanel.getSelectedRows();
			i = selectedRows.length;
			for (Object[] selectedRow : selectedRows) {
				// Strips grouping from the displayed ids as in changeStatus before building the id
				// list.
				ids.add(String.valueOf(selectedRow[tablePanel.getColumnIndex("MXID")]).replaceAll("[^0-9]", ""));
			}
			// Opens an updatable result set over exactly the selected ids, for example "where MXID
			// in (12,1234)".
			ResultSet resultSet = DbUtil.openResultSet(
					connection, 
					BatteryManager.getDatabaseText(this.getClass(), "SELECT_FOR_DELETE", connector, true).
							replaceAll("(%mxids%)", ids.toString()),
					ResultSet.CONCUR_UPDATABLE
			);
			
			while (resultSet.next()) {
				
				// Write a change log
				int id = resultSet.getInt("MXID");
				// The record is captured before deleteRow, since afterwards the row's values can
				// no longer be read for the changelog.
				DbRecord before = RecordMapper.toRecord(resultSet, connector, null);
				
				resultSet.deleteRow();
				
				changelogHandler.createDELETEChangelog(
						connector, 
						"MXDATA",
						before, 
						id);
			}
			
			DbUtil.close(resultSet);
			// ok becomes true only after every row was deleted and logged; any exception leaves it
			// false.
			ok = true;
		}
		catch (Exception hoppala) {
		}
		
		try {
			DbUtil.endTransaction(connection, ok, that);
		}
		catch (Exception hoppala) {
			ok = false;
		}

		try {
			connector.releaseConnection(connection, connectorName);
		}
		catch (Exception hoppala) {
		}

		// On success shows the number of selected rows and reloads the table, otherwise
		// ERROR_DELETED.
		if (ok) {
			String message = BatteryManager.getLocalizedText(this.getClass(), "SUCCESS_DELETED", new String[] {"(%count%)"}, new String[] {String.valueOf(i)});
        	progressMonitor.showTimedMessage(message, MessageType.INFO, 5000);
        	
			// Refresh the table
			refreshTable();
		}
		else {
			String message = BatteryManager.getLocalizedText(this.getClass(), "ERROR_DELETED");
			progressMonitor.showMessage(message, MessageType.ERROR);
		}
	}

	// Prints the Datasets table with the header text, footer data and page options stored in the
	// printing preferences.
	private void printTable(String mode) {
		
		BatteryManager batt = BatteryManager.getInstance();
		AppPreferences prefs = batt.getOptions();
		PrintJobRunner asset = batt.getPrintJobRunner();
		ProductInfo deploy = batt.getDeployProperties();
		DatabaseManager dbMgr = BatteryManager.getInstance().getDatabaseManager();

		// "printPortrait" gives orientation 1; any other command, here "printLandscape", gives 2.
		byte orientation = (byte) (mode.equals("printPortrait") ? 1 : 2);
		boolean printHeaders = OptionStore.isPrintHeaders("OptionsPrinting", prefs.getOptionsKey(), true);
		boolean printFooters = OptionStore.isPrintFooters("OptionsPrinting", prefs.getOptionsKey(), true);
		float scale = UnitConverter.toScale(OptionStore.getScale("OptionsPrinting", prefs.getOptionsKey(), 100));
		String company = deploy.getCompany();
		int quality = OptionStore.getQuality("OptionsPrinting", prefs.getOptionsKey(), 6);
		String description = BatteryManager.getLocalizedText(MeasurementPanel.class, "PRINT_TITLE", new String[] {"(%mxseries%)"}, new String[] {mxSeries});
		
		String count = String.valueOf(tablePanel.getPager().getTotalCount());
		// The range starts at 0 when the total is "0". Example: 50 rows shown from 1 give "Items
		// 1...50 of 50".
		String start = String.valueOf(count.equals("0") ? 0 : tablePanel.getPager().getFirstIndex());
		String end = String.valueOf(tablePanel.getPager().getLastIndex());
		String text = BatteryManager.getLocalizedText(MeasurementPanel.class, "PRINT_ITEMS", 
				new String[] {"(%from%)", "(%to%)", "(%total%)"}, 
				new String[] {start, end, count});
		// A running search is named in the header; a filter is named only when no search is
		// active.
		if (tablePanel.isSearching()) {
			text += " ("+BatteryManager.getLocalizedText(MeasurementPanel.class, "PRINT_SEARCH");
			text += " \""+tablePanel.getSearchText()+"\")";
		}
		else if (tablePanel.isFiltering()) {
			text += " ("+BatteryManager.getLocalizedText(MeasurementPanel.class, "PRINT_FILTER");
			text += " \""+tablePanel.getFilterText()+"\")";
		}
		
		String username = dbMgr.getUserName(connector);
		String copyright = deploy.getCopyright().replaceAll("(^Copyright[ ]*)", "");
		BufferedImage logo = ImageUtil.toBufferedImage(IconLoader.loadImage(MainWindow.LogoPath.toString()));
		String tagline = deploy.getTagline();
		
		PrintSettings settings = PrintUtil.createSettings(
				tablePanel, 
				orientation, 
				scale, 
				company, 
				quality, 
				description, 
				text, 
				username, 
				logo, 
				copyright, 
				tagline, 
				true, 
				false, null, null, null, 
				3, 
				null, null, true);

		String printer = OptionStore.getPrinter("OptionsPrinting", prefs.getOptionsKey(), "");
		// A configured printer is used only when it is available; otherwise null is passed as
		// print service.
		boolean ok = printer != null && !printer.trim().isEmpty() && PrintJobRunner.isPrinterAvailable(printer, true);
		
		asset.print(
				false, 
				printer != null && ok ? PrintJobRunner.findPrintService(printer) : null, 
				batt.getMainWindow(), 
				batt.getMainWindow().getFrame(), 
				settings,
				printHeaders,
				printFooters);
	}

	// Print the current chart
	private void printChart() {
		if (chart == null) {
			// Don't print useless blank pages
			return;
		}
		
		// The type of the selected chart button names the printout, for example
		// "toggleButton_TEMP" gives the Temperature label.
		String selectType = chartGroup.getSelection().getActionCommand().replace("toggleButton_", "");
		String title = (String)typeRenderer.getLabels().get(selectType);
		BufferedImage image = ChartFactory.toImage(chart);
		
		// The configured default printer is handed over only when it is available, otherwise null.
		PrintService printService = (PrintService)CoreConfig.getValue("DefaultPrinter", null); 
		boolean validPrinter = printService != null && PrintJobRunner.isPrinterAvailable(printService.getName(), true);
		
		DialogLocator.printImage(image, title, validPrinter ? printService : null);
	}

    // Creates all components and the three tabs. The order of addTab defines the tab indices used
    // by open and the components selected by onActivate.
    private void buildUi() {
    	tabbedPane = new JTabbedPane();
    	measurementScroll = new JScrollPane();
    	measurementPanel = new JPanel();
    	labelMXSERIES_I18N = new JLabel();
    	seriesField = new JTextField();
    	labelMXMYID_I18N = new JLabel();
    	batteryPanel = new JPanel();
    	batteryCombo = new JComboBox<>();
    	toolBar = new JToolBar();
    	buttonAddBatt_I18N = new JButton();
    	buttonEditBatt_I18N = new JButton();
    	buttonViewBatt_I18N = new JButton();
    	buttonCopyBatt_I18N = new JButton();
    	labelDevice_I18N = new JLabel();
    	JPanel panel1 = new JPanel();
    	deviceCombo = new JComboBox<>();
    	labelMXDVTYPE_I18N = new JLabel();
    	typePanel = new JPanel();
    	typeCombo = new JComboBox<>();
    	labelMXROWSTATE_I18N = new JLabel();
    	statusCombo = new JComboBox<>();
    	labelMXCHANGED_I18N = new JLabel();
    	changedTimestamp = new TimestampPanel();
    	labelMXCREATED_I18N = new JLabel();
    	createdTimestamp = new TimestampPanel();
    	datasetsPanel = new JPanel();
    	tablePanel = new TablePanel();
    	chartsPanel = new JPanel();
    	bottomPanel = new JPanel();
    	chooserPanel = new JPanel();
    	toggleButton = new JToggleButton();
    	printPanel = new JPanel();
    	buttonPrint_I18N = new JButton();
    	chartGroup = new ButtonGroup();

    	//======== this ========
    	setBorder(null);
    	setName("this");
    	setLayout(new BorderLayout());

    	//======== tabbedPane ========
    	{
    		tabbedPane.setName("tabbedPane");

    		//======== measurementScroll ========
    		{
    			measurementScroll.setViewportBorder(null);
    			measurementScroll.setBorder(null);
    			measurementScroll.setName("scrollPaneMeasurement");

    			//======== measurementPanel ========
    			{
    				measurementPanel.setBorder(new EmptyBorder(10, 10, 10, 20));
    				measurementPanel.setAutoscrolls(true);
    				measurementPanel.setName("panelMeasurement");
    				// Two columns, label and field. The field rows used below are 0 series, 2
    				// battery, 3 device, 4 type, 6 status, 7 changed and 8 created; rows 1 and 5
    				// are fixed 5 and 10 pixel gaps.
    				measurementPanel.setLayout(new TableLayout(new double[][] {
    					{TableLayout.PREFERRED, TableLayout.FILL},
    					{20, 5, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 20, 20}}));
    				((TableLayout)measurementPanel.getLayout()).setHGap(5);
    				((TableLayout)measurementPanel.getLayout()).setVGap(5);

    				//---- labelMXSERIES_I18N ----
    				labelMXSERIES_I18N.setText("Series:");
    				labelMXSERIES_I18N.setName("labelMXSERIES_I18N");
    				measurementPanel.add(labelMXSERIES_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.BOTTOM));

    				//---- seriesField ----
    				seriesField.setFont(new java.awt.Font("Tahoma", Font.BOLD, 13));
    				seriesField.setColumns(28);
    				// The series field only displays the key or the "<Automatic>" placeholder and
    				// cannot be edited.
    				seriesField.setEditable(false);
    				seriesField.setEnabled(false);
    				seriesField.setName("fieldMXSERIES");
    				measurementPanel.add(seriesField, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

    				//---- labelMXMYID_I18N ----
    				labelMXMYID_I18N.setText("My Battery:");
    				labelMXMYID_I18N.setLabelFor(batteryCombo);
    				labelMXMYID_I18N.setName("labelMXMYID_I18N");
    				measurementPanel.add(labelMXMYID_I18N, new TableLayoutConstraints(0, 2, 0, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

    				//======== batteryPanel ========
    				{
    					batteryPanel.setName("panel2");
    					batteryPanel.setLayout(new TableLayout(new double[][] {
    						{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL},
    						{TableLayout.PREFERRED}}));
    					((TableLayout)batteryPanel.getLayout()).setHGap(5);
    					((TableLayout)batteryPanel.getLayout()).setVGap(5);

    					//---- batteryCombo ----
    					batteryCombo.setName("comboBox_MXMYID");
    					batteryPanel.add(batteryCombo, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.LEFT, TableLayoutConstraints.CENTER));

    					//======== toolBar ========
    					{
    						toolBar.setFloatable(false);
    						toolBar.setName("toolBar");

    						//---- buttonAddBatt_I18N ----
    						buttonAddBatt_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/add2_16.png")));
    						buttonAddBatt_I18N.setToolTipText("Add new battery");
    						buttonAddBatt_I18N.setName("buttonAddBatt_I18N");
    						toolBar.add(buttonAddBatt_I18N);

    						//---- buttonEditBatt_I18N ----
    						buttonEditBatt_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/pencil2_16.png")));
    						buttonEditBatt_I18N.setToolTipText("Edit the selected battery");
    						buttonEditBatt_I18N.setName("buttonEditBatt_I18N");
    						toolBar.add(buttonEditBatt_I18N);

    						//---- buttonViewBatt_I18N ----
    						buttonViewBatt_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/eyeglasses_16.png")));
    						buttonViewBatt_I18N.setToolTipText("View the selected battery (read-only)");
    						buttonViewBatt_I18N.setName("buttonViewBatt_I18N");
    						toolBar.add(buttonViewBatt_I18N);

    						//---- buttonCopyBatt_I18N ----
    						buttonCopyBatt_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/copy_16.png")));
    						buttonCopyBatt_I18N.setToolTipText("Copy the selected battery");
    						buttonCopyBatt_I18N.setName("buttonCopyBatt_I18N");
    						toolBar.add(buttonCopyBatt_I18N);
    					}
    					batteryPanel.add(toolBar, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
    				}
    				measurementPanel.add(batteryPanel, new TableLayoutConstraints(1, 2, 1, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

    				//---- labelDevice_I18N ----
    				labelDevice_I18N.setText("Device:");
    				labelDevice_I18N.setLabelFor(deviceCombo);
    				labelDevice_I18N.setName("labelDevice_I18N");
    				measurementPanel.add(labelDevice_I18N, new TableLayoutConstraints(0, 3, 0, 3, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

    				//======== panel1 ========
    				{
    					panel1.setName("panel1");
    					panel1.setLayout(new TableLayout(new double[][] {
    						{TableLayout.PREFERRED, TableLayout.PREFERRED},
    						{TableLayout.PREFERRED}}));
    					((TableLayout)panel1.getLayout()).setHGap(10);
    					((TableLayout)panel1.getLayout()).setVGap(5);

    					//---- deviceCombo ----
    					deviceCombo.setName("comboBoxMXDVID");
    					panel1.add(deviceCombo, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));
    				}
    				measurementPanel.add(panel1, new TableLayoutConstraints(1, 3, 1, 3, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

    				//---- labelMXDVTYPE_I18N ----
    				labelMXDVTYPE_I18N.setText("Type:");
    				labelMXDVTYPE_I18N.setLabelFor(typeCombo);
    				labelMXDVTYPE_I18N.setName("labelMXDVTYPE_I18N");
    				measurementPanel.add(labelMXDVTYPE_I18N, new TableLayoutConstraints(0, 4, 0, 4, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

    				//======== typePanel ========
    				{
    					typePanel.setName("panel6");
    					typePanel.setLayout(new TableLayout(new double[][] {
    						{TableLayout.PREFERRED, TableLayout.FILL},
    						{TableLayout.PREFERRED}}));
    					((TableLayout)typePanel.getLayout()).setHGap(5);
    					((TableLayout)typePanel.getLayout()).setVGap(5);

    					//---- typeCombo ----
    					typeCombo.setName("comboBox_MXDVTYPE");
    					typePanel.add(typeCombo, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));
    				}
    				measurementPanel.add(typePanel, new TableLayoutConstraints(1, 4, 1, 4, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

    				//---- labelMXROWSTATE_I18N ----
    				labelMXROWSTATE_I18N.setText("Status:");
    				labelMXROWSTATE_I18N.setLabelFor(statusCombo);
    				labelMXROWSTATE_I18N.setName("labelMXROWSTATE_I18N");
    				measurementPanel.add(labelMXROWSTATE_I18N, new TableLayoutConstraints(0, 6, 0, 6, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

    				//---- statusCombo ----
    				statusCombo.setEnabled(false);
    				statusCombo.setName("comboBox_MXROWSTATE");
    				measurementPanel.add(statusCombo, new TableLayoutConstraints(1, 6, 1, 6, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

    				//---- labelMXCHANGED_I18N ----
    				labelMXCHANGED_I18N.setText("Changed:");
    				labelMXCHANGED_I18N.setLabelFor(changedTimestamp);
    				labelMXCHANGED_I18N.setName("labelMXCHANGED_I18N");
    				measurementPanel.add(labelMXCHANGED_I18N, new TableLayoutConstraints(0, 7, 0, 7, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

    				//---- changedTimestamp ----
    				changedTimestamp.setName("timestampPanelChanged");
    				measurementPanel.add(changedTimestamp, new TableLayoutConstraints(1, 7, 1, 7, TableLayoutConstraints.LEFT, TableLayoutConstraints.CENTER));

    				//---- labelMXCREATED_I18N ----
    				labelMXCREATED_I18N.setText("Created:");
    				labelMXCREATED_I18N.setVerticalAlignment(SwingConstants.TOP);
    				labelMXCREATED_I18N.setLabelFor(createdTimestamp);
    				labelMXCREATED_I18N.setName("labelMXCREATED_I18N");
    				measurementPanel.add(labelMXCREATED_I18N, new TableLayoutConstraints(0, 8, 0, 8, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

    				//---- createdTimestamp ----
    				createdTimestamp.setName("timestampPanelCreated");
    				measurementPanel.add(createdTimestamp, new TableLayoutConstraints(1, 8, 1, 8, TableLayoutConstraints.LEFT, TableLayoutConstraints.CENTER));
    			}
    			measurementScroll.setViewportView(measurementPanel);
    		}
    		// Tab index 0.
    		tabbedPane.addTab("Measurement", measurementScroll);

    		//======== datasetsPanel ========
    		{
    			datasetsPanel.setBorder(new EmptyBorder(10, 10, 10, 20));
    			datasetsPanel.setAutoscrolls(true);
    			datasetsPanel.setName("panelDatasets");
    			datasetsPanel.setLayout(new TableLayout(new double[][] {
    				{TableLayout.FILL},
    				{TableLayout.FILL}}));

    			//---- tablePanel ----
    			tablePanel.setPreferredSize(new Dimension(1340, 350));
    			tablePanel.setName("tablePanelDatasets");
    			datasetsPanel.add(tablePanel, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
    		}
    		// Tab index 1; onActivate selects it through tablePanel.
    		tabbedPane.addTab("Datasets", datasetsPanel);

    		//======== chartsPanel ========
    		{
    			chartsPanel.setName("panelCharts");
    			chartsPanel.setLayout(new BorderLayout());

    			//======== bottomPanel ========
    			{
    				bottomPanel.setName("panelBottom");
    				bottomPanel.setLayout(new BorderLayout());

    				//======== chooserPanel ========
    				{
    					chooserPanel.setName("panelChooser");
    					chooserPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

    					//---- toggleButton ----
    					toggleButton.setText("text");
    					toggleButton.setName("toggleButton");
    					chooserPanel.add(toggleButton);
    				}
    				bottomPanel.add(chooserPanel, BorderLayout.CENTER);

    				//======== printPanel ========
    				{
    					printPanel.setName("panelPrint");
    					printPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

    					//---- buttonPrint_I18N ----
    					buttonPrint_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/printer_16.png")));
    					buttonPrint_I18N.setToolTipText("Print the selected chart...");
    					buttonPrint_I18N.setName("buttonPrint_I18N");
    					printPanel.add(buttonPrint_I18N);
    				}
    				bottomPanel.add(printPanel, BorderLayout.EAST);
    			}
    			chartsPanel.add(bottomPanel, BorderLayout.SOUTH);
    		}
    		// Tab index 2.
    		tabbedPane.addTab("Charts", chartsPanel);
    	}
    	add(tabbedPane, BorderLayout.CENTER);

    	//---- chartGroup ----
    	chartGroup.add(toggleButton);
    }

	@Override
	public void actionPerformed(ActionEvent e) {
		// All handling is deferred to the event thread, so the UI and the database work run there
		// after the triggering event has finished.
		SwingUtilities.invokeLater(() -> {
			Object source = e.getSource();
			String actionCommand = e.getActionCommand();
			
			// Battery id of the current combo selection, -1 when none, used by the edit, view and
			// copy branches.
			int deviceId = -1;
			try {deviceId = Integer.parseInt(String.valueOf(((ComboItem)batteryCombo.getSelectedItem()).getValue()));} 
			catch (Exception oops) {}

			// Source checks for the battery buttons come first. After an add, edit or copy the
			// last returned record's MYID refills the battery combo and selects that battery.
			if (source == buttonAddBatt_I18N) {
				Vector vector = BatteryQueries.editMyBatteries(
						new String[] {"-1"},
						1, 
						null);
				
				if (vector != null && !vector.isEmpty()) {
					// Refresh the battery combo and select the very last one
					try {
						Properties properties = (Properties)vector.elementAt(vector.size()-1);
						int myId = Integer.parseInt(properties.getProperty("MYID"));
						BatteryQueries.fillAllMyBatteries(connector, batteryCombo, String.valueOf(myId), false);
					}
					catch (Exception oops) {};
				}
			}
			else if (source == buttonEditBatt_I18N) {
				Vector vector = BatteryQueries.editMyBatteries(
						new String[] {String.valueOf(deviceId)},
						2, 
						null);
				
				if (vector != null && !vector.isEmpty()) {
					// Refresh the battery combo and select the very last one
					try {
						Properties properties = (Properties)vector.elementAt(vector.size()-1);
						int myId = Integer.parseInt(properties.getProperty("MYID"));
						BatteryQueries.fillAllMyBatteries(connector, batteryCombo, String.valueOf(myId), false);
					}
					catch (Exception oops) {};
				}
			}
			else if (source == buttonViewBatt_I18N) {
				BatteryQueries.editMyBatteries(
						new String[] {String.valueOf(deviceId)},
						4, 
						null);
			}
			else if (source == buttonCopyBatt_I18N) {
				Vector vector = BatteryQueries.editMyBatteries(
						new String[] {String.valueOf(deviceId)},
						3, 
						null);

				if (vector != null && !vector.isEmpty()) {
					// Refresh the battery combo and select the very last one
					try {
						Properties properties = (Properties)vector.elementAt(vector.size()-1);
						int myId = Integer.parseInt(properties.getProperty("MYID"));
						BatteryQueries.fillAllMyBatteries(connector, batteryCombo, String.valueOf(myId), false);
					}
					catch (Exception oops) {};
				}
			}
			else if (actionCommand.equals("Active"))  {
				changeStatus('A');
			}
			else if (actionCommand.equals("Inactive"))  {
				changeStatus('I');
			}
			else if (actionCommand.equals("Trash"))  {
				changeStatus('D');
			}
			else if (actionCommand.equals("Delete"))  {
				deleteSelected();
			}
			else if (source == buttonPrint_I18N) {
				printChart();
			}
			else if (actionCommand.equals("printPortrait") || actionCommand.equals("printLandscape")) {
				printTable(actionCommand);
			}
			else if (source == tablePanel.getRefreshButton()) {
				// Refresh rows from database
				refreshTable();
			}
			else if (source == tablePanel.getFilterApplyButton()) {
				// Update internal filter
				try {
					// Stores the SQL fragment of the selected filter item; any failure keeps the
					// previous filter.
					constraintsFilter = (String)((ComboItem)tablePanel.getFilterCombo().getSelectedItem()).getValue();
				}
				catch (Exception oops) {}
			}
			else if (source == tablePanel.getFilterResetButton()) {
				constraintsFilter = null;
			}
			else if (actionCommand.startsWith("toggleButton_")) {
				showChart(actionCommand.replace("toggleButton_", ""), ((JToggleButton)source).getName());
			}
		});
	}
    
}
