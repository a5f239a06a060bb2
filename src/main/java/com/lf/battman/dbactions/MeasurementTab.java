/*
 * Shows the measurement series of one database session as a paged table tab that can be searched
 * and filtered, and runs the actions on them. Those actions are add, edit, view, copy, charts, row
 * state changes, final delete, merging series, printing, and the state-of-charge and waste
 * analyses. The constructor builds the toolbar, renderers, filters and search fields. loadData
 * then creates three row sources (plain, search, filter) whose SQL is rebuilt from the annotated
 * queries on every load. Commands arrive through actionPerformed and handleAction. Each database
 * change runs in its own transaction and writes changelog entries, then either reruns the analyses
 * for the affected batteries or refreshes the table.
 */
package com.lf.battman.dbactions;

import com.lf.battman.core.AppPreferences;
import com.lf.battman.core.BatteryManager;
import com.lf.battman.core.BattmanConstants;
import com.lf.battman.core.DatabaseManager;
import com.lf.battman.battery.BatteryQueries;
import com.lf.battman.battery.DeviceQueries;
import com.lf.battman.battery.MxDataQueries;
import com.lf.battman.gui.MainWindow;
import com.lf.battman.devices.MxDataPanel;
import com.lf.battman.devices.PrognosisPanel;
import com.lf.battman.devices.WastePreventionPanel;
import com.lf.commons.config.Config;
import com.lf.commons.core.CoreConfig;
import com.lf.commons.db.DatabaseInfo;
import com.lf.commons.db.DatabaseRef;
import com.lf.commons.db.DbRecord;
import com.lf.commons.db.DbUtil;
import com.lf.commons.db.QueryBuilder;
import com.lf.commons.db.QueryDefinition;
import com.lf.commons.db.QueryDefinitions;
import com.lf.commons.db.changelog.ChangeLogWriter;
import com.lf.commons.db.changelog.DeleteLogWriter;
import com.lf.commons.db.changelog.RecordMapper;
import com.lf.commons.gui.DialogLocator;
import com.lf.commons.gui.ModalDialog;
import com.lf.commons.dialog.QuestionDialog;
import com.lf.commons.dialog.options.OptionStore;
import com.lf.commons.i18n.TranslationBundle;
import com.lf.commons.i18n.Translation;
import com.lf.commons.i18n.Translations;
import com.lf.commons.unit.ConfigBinder;
import com.lf.commons.print.PrintJobRunner;
import com.lf.commons.print.UnitConverter;
import com.lf.commons.print.PrintSettings;
import com.lf.commons.report.PrintUtil;
import com.lf.commons.swing.ActionItem;
import com.lf.commons.swing.IconLoader;
import com.lf.commons.swing.ImageUtil;
import com.lf.commons.swing.SearchPrompt;
import com.lf.commons.swing.buttons.SplitButton;
import com.lf.commons.swing.cells.LinkCell;
import com.lf.commons.swing.cells.LinkHandler;
import com.lf.commons.swing.cells.ProgressRenderer;
import com.lf.commons.swing.cells.RowHighlighter;
import com.lf.commons.swing.combo.ComboUtil;
import com.lf.commons.swing.combo.DeviceSelection;
import com.lf.commons.swing.forms.FormResult;
import com.lf.commons.swing.status.MessageType;
import com.lf.commons.views.search.SearchPanel;
import com.lf.commons.table.ColumnDefinition;
import com.lf.commons.table.RowCheck;
import com.lf.commons.table.RowMapper;
import com.lf.commons.table.RowSource;
import com.lf.commons.table.TablePanel;
import com.lf.commons.table.TableUtil;
import com.lf.commons.table.ToolbarAction;
import com.lf.commons.table.renderer.EnabledRenderer;
import com.lf.commons.table.renderer.NumberRenderer;
import com.lf.commons.table.renderer.StateRenderer;
import com.lf.commons.util.ArrayTools;
import com.lf.commons.util.DelimitedList;
import com.lf.commons.util.NumberFormatter;
import com.lf.commons.util.ProductInfo;
import com.lf.commons.units.filter.FilterView;
import com.lf.commons.views.filter.fields.ComboFilter;
import com.lf.commons.views.filter.fields.DateFilter;
import com.lf.commons.views.filter.fields.DayFilter;
import com.lf.commons.views.filter.fields.FilterItem;
import com.lf.commons.views.filter.fields.TextComboFilter;
import com.lf.commons.views.search.SearchOptions;
import com.lf.commons.units.search.SearchView;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.beans.Beans;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

/**
 * COUNT_QUERY and DATA_QUERY share the same joins and where clause, so the pager's total matches
 * the rows the data query returns. loadData fetches both by name through getDatabaseText and
 * replaces %rowstates% and %constraints%; the constraint text is empty, a search clause or a
 * filter clause, and the last two each start with "and". Only rows reached through the LASTROW
 * join appear, ROWCOUNT supplies the per-series COUNT, and SELECT_FOR_DELETE picks every MXDATA
 * row of the listed series.
 */
@QueryDefinitions({ 
	@QueryDefinition(name="COUNT_QUERY",query="select count(*)"
		+" from %VWMXLASTROW% LASTROW"
		+" inner join %MXDATA% MXMAIN on MXMAIN.MXID = LASTROW.MXID"
		+" left outer join %MYBATTERY% MYBATT on MYBATT.MYID=MXMAIN.MXMYID"
	    +" left outer join %BATTERY% BATT on BATT.BAID=MYBATT.MYBAID" 
		+" left outer join %DEVICE% DEV on DEV.DVID=MXMAIN.MXDVID"
		+" left outer join %VWMXROWCOUNT% ROWCOUNT on MXMAIN.MXSERIES=ROWCOUNT.MXSERIES"
		+" left outer join %POSTCHARGE% CHARGE on POMXSERIES=MXMAIN.MXSERIES"
	    +" where MXROWSTATE in %rowstates% %constraints% "
	),
	@QueryDefinition(name="DATA_QUERY",query="select LASTROW.MXID"
		+",MXMAIN.MXROWSTATE"
		+",MXMAIN.MXCREATED as CREATED"
		+",ROWCOUNT.COUNT"
		+",MYNAME"
		+",coalesce(MYSIZE,BASIZE) as MYSIZE"
		+",coalesce(MYCELLTYPE,BACELLTYPE) as MYCELLTYPE"
		+",MYCATEGORY"
		+",MXSOURCE"
		+",DVNAME"
		+",MXMAIN.MXDVBAY"
		+",MXMAIN.MXPROGRAM"
		+",MXMAIN.MXSTATUS"
		+",CHARGE.POPERCENT"
		+",MXMAIN.MXDVTYPE"
		+",MXMAIN.MXSERIES"
		+",MYID"
		+",DVID"
		+",MXMAIN.MXCREATED"
		+",MXMAIN.MXCRUSER"
		+",MXMAIN.MXCHANGED"
		+",MXMAIN.MXCHUSER"
		+",MYBATT.MYROWSTATE"
		+",DEV.DVROWSTATE" 

		+" from %VWMXLASTROW% LASTROW"
		+" inner join %MXDATA% MXMAIN on MXMAIN.MXID = LASTROW.MXID"
		+" left outer join %MYBATTERY% MYBATT on MYBATT.MYID=MXMAIN.MXMYID"
	    +" left outer join %BATTERY% BATT on BATT.BAID=MYBATT.MYBAID" 
		+" left outer join %DEVICE% DEV on DEV.DVID=MXMAIN.MXDVID"
	    +" left outer join %VWMXROWCOUNT% ROWCOUNT on MXMAIN.MXSERIES=ROWCOUNT.MXSERIES"
		+" left outer join %POSTCHARGE% CHARGE on POMXSERIES=MXMAIN.MXSERIES"
	    +" where MXROWSTATE in %rowstates% %constraints%"
	    +" order by MXCREATED desc, MXID desc"
	),
	@QueryDefinition(name="SELECT_FOR_DELETE",query="select %MXDATA%.* from %MXDATA% where MXSERIES in (%mxseries%)")
	})
public class MeasurementTab extends DatabaseSessionUnit implements PropertyChangeListener {

	// Column order must match both the DATA_QUERY select list and the RowMapper in loadData, which
	// writes values by position. The first 14 entries are visible with localized headers. The last
	// 10 are hidden (false) and carry series, ids, audit values and the battery and device row
	// states, which the row checks, highlighters and actions read by name through TableUtil.toMap
	// or getValueAt. Adding a column means changing all three in step.
	protected static final ColumnDefinition[] columns = new ColumnDefinition[]{new ColumnDefinition(BatteryManager.getLocalizedText(MeasurementTab.class,"COLUMN_MXID"),"MXID",true)
		,new ColumnDefinition(BatteryManager.getLocalizedText(MeasurementTab.class,"COLUMN_MXROWSTATE"),"MXROWSTATE",true)
		,new ColumnDefinition(BatteryManager.getLocalizedText(MeasurementTab.class,"COLUMN_CREATED"),"CREATED",true)
		,new ColumnDefinition(BatteryManager.getLocalizedText(MeasurementTab.class,"COLUMN_COUNT"),"COUNT",true)
		,new ColumnDefinition(BatteryManager.getLocalizedText(MeasurementTab.class,"COLUMN_MYNAME"),"MYNAME",true)
		,new ColumnDefinition(BatteryManager.getLocalizedText(MeasurementTab.class,"COLUMN_MYSIZE"),"MYSIZE",true)
		,new ColumnDefinition(BatteryManager.getLocalizedText(MeasurementTab.class,"COLUMN_MYCELLTYPE"),"MYCELLTYPE",true)
		,new ColumnDefinition(BatteryManager.getLocalizedText(MeasurementTab.class,"COLUMN_MYCATEGORY"),"MYCATEGORY",true)
		,new ColumnDefinition(BatteryManager.getLocalizedText(MeasurementTab.class,"COLUMN_MXSOURCE"),"MXSOURCE",true)
		,new ColumnDefinition(BatteryManager.getLocalizedText(MeasurementTab.class,"COLUMN_DVNAME"),"DVNAME",true)
		,new ColumnDefinition(BatteryManager.getLocalizedText(MeasurementTab.class,"COLUMN_MXDVBAY"),"MXDVBAY",true)
		,new ColumnDefinition(BatteryManager.getLocalizedText(MeasurementTab.class,"COLUMN_MXPROGRAM"),"MXPROGRAM",true)
		,new ColumnDefinition(BatteryManager.getLocalizedText(MeasurementTab.class,"COLUMN_MXSTATUS"),"MXSTATUS",true)
		,new ColumnDefinition(BatteryManager.getLocalizedText(MeasurementTab.class,"COLUMN_POPERCENT"),"POPERCENT",true)
		,new ColumnDefinition("","MXDVTYPE",false)
		,new ColumnDefinition("","MXSERIES",false)
		,new ColumnDefinition("","MYID",false)
		,new ColumnDefinition("","DVID",false)
		,new ColumnDefinition("","MXCREATED",false)
		,new ColumnDefinition("","MXCRUSER",false)
		,new ColumnDefinition("","MXCHANGED",false)
		,new ColumnDefinition("","MXCHUSER",false)
		,new ColumnDefinition("","MYROWSTATE",false)
		,new ColumnDefinition("","DVROWSTATE",false)
	};

	// Formats the CREATED column in the row mapper; the pattern puts two spaces between date and
	// time, and being static the one instance serves every tab.
	public static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
	
	// Action commands of the prognosis, waste, charts and assemble toolbar buttons;
	// actionPerformed compares incoming commands against these same constants, so both sides
	// change together.
	public static final String prognosisCommand = "Prognosis";
	public static final String wasteCommand = "Waste";
	public static final String chartsCommand = "Charts";
	public static final String assembleCommand = "Assemble";
	
	// Database session given to the constructor; every query, connection and persistence key in
	// this tab comes from it, and most methods return early while it is closed.
	protected DatabaseRef session = null;

	// Filter fields created in initTask; buildFilterConstraints reads each of them when the filter
	// row source builds its SQL.
	protected ComboFilter batteryFilter = null;
	protected ComboFilter sizeFilter = null;
	protected ComboFilter cellTypeFilter = null;
	protected TextComboFilter categoryFilter = null;
	protected ComboFilter sourceFilter = null;
	protected ComboFilter deviceFilter = null;
	protected ComboFilter deviceTypeFilter = null;
	protected ComboFilter deviceSlotFilter = null;
	protected ComboFilter programFilter = null;
	protected ComboFilter statusFilter = null;
	protected DateFilter createdFilter = null;
	protected DateFilter changedFilter = null;

	// Search checkboxes created in createSearch; buildSearchConstraints adds a condition for a
	// column only while its box is selected.
	protected JCheckBox idCheckBox = null;
	protected JCheckBox nameCheckBox = null;
	protected JCheckBox categoryCheckBox = null;
	protected JCheckBox deviceTypeCheckBox = null;
	protected JCheckBox programCheckBox = null;
	protected JCheckBox statusCheckBox = null;
	protected JCheckBox createdByCheckBox = null;
	protected JCheckBox modifiedByCheckBox = null;
	
	/**
	 * Constructor for GUI designer only
	 * @throws InstantiationException 
	 */
	@Translations({
		@Translation(key="COLUMN_MXID",text="Id"),
		@Translation(key="COLUMN_MXROWSTATE",text="St"),
		@Translation(key="COLUMN_CREATED",text="Created"),
		@Translation(key="COLUMN_COUNT",text="Values"),
		@Translation(key="COLUMN_MYNAME",text="My Battery"),
		@Translation(key="COLUMN_MYSIZE",text="Size"),
		@Translation(key="COLUMN_MYCELLTYPE",text="Cell Type"),
		@Translation(key="COLUMN_MYCATEGORY",text="Category"),
		@Translation(key="COLUMN_MXSOURCE",text="Src"),
		@Translation(key="COLUMN_DVNAME",text="Device / Type"),
		@Translation(key="COLUMN_MXDVBAY",text="Slot"),
		@Translation(key="COLUMN_MXPROGRAM",text="Program"),
		@Translation(key="COLUMN_MXSTATUS",text="Status"),
		@Translation(key="COLUMN_POPERCENT",text="%"),
		@Translation(key="TAB_TITLE",text="Measurements"),
		@Translation(key="TAB_TOOLTIP",text="Measurements may be generated by charging devices or edited manually"),
		@Translation(key="TABLE_TITLE",text="Measurements"),
		@Translation(key="SEARCH_HINT",text="Enter search pattern"),
		@Translation(key="TOOLTIP_ADD",text="Create a new measurement"),
		@Translation(key="TOOLTIP_PROGNOSIS",text="Run state of charge analysis for the selected measurements"),
		@Translation(key="TOOLTIP_WASTE",text="Run waste prevention analysis for the selected measurements"),
		@Translation(key="TOOLTIP_CHARTS",text="Display the charts available for the selected measurements"),
		@Translation(key="TOOLTIP_ASSEMBLE",text="Put multiple measurement series together (e.g. after an interruption)"),
		@Translation(key="TOOLTIP_EDIT",text="Edit the selected measurements"),
		@Translation(key="TOOLTIP_VIEW",text="View the selected measurements (read-only)"),
		@Translation(key="TOOLTIP_COPY",text="Copy the selected measurements"),
		@Translation(key="TOOLTIP_ACTIVE",text="Reactivate the selected measurements"),
		@Translation(key="TOOLTIP_INACTIVE",text="Deactivate the selected measurements"),
		@Translation(key="TOOLTIP_TRASH",text="Delete the selected measurements (moved to trash)"),
		@Translation(key="TOOLTIP_DELETE",text="Delete the selected measurement from trash (final delete)"),
		@Translation(key="TOOLTIP_REFRESH",text="Refresh the measurement list"),
		@Translation(key="TOOLTIP_PRINT",text="Print the measurement list, press arrow to choose orientation"),
		@Translation(key="POPUP_ADD",text="New Measurement..."),
		@Translation(key="POPUP_PROGNOSIS",text="Analyze States of Charge..."),
		@Translation(key="POPUP_WASTE",text="Analyze Waste Prevention..."),
		@Translation(key="POPUP_CHARTS",text="Display Charts..."),
		@Translation(key="POPUP_ASSEMBLE",text="Assemble Series..."),
		@Translation(key="POPUP_EDIT",text="Edit..."),
		@Translation(key="POPUP_VIEW",text="View..."),
		@Translation(key="POPUP_COPY",text="Copy..."),
		@Translation(key="POPUP_ACTIVE",text="Reactivate"),
		@Translation(key="POPUP_INACTIVE",text="Deactivate"),
		@Translation(key="POPUP_TRASH",text="Move to Trash"),
		@Translation(key="POPUP_DELETE",text="Delete..."),
		@Translation(key="POPUP_REFRESH",text="Refresh List"),
		@Translation(key="POPUP_PRINT",text="Print..."),
		@Translation(key="ERROR_CHANGE",text="Error: The selected measurement(s) could not be changed"),
		@Translation(key="SUCCESS_CHANGE",text="Successfully changed %count% measurement(s)"),
		@Translation(key="ERROR_DELETED",text="Error: The selected datasets could not be deleted"),
		@Translation(key="SUCCESS_DELETED",text="Successfully deleted %count% measurement(s)"),
		@Translation(key="ASK_DELETE",text="<html>Shall the measurement dataset(s) be deleted?<br>You will not be able to restore it, the data will be lost!<br>&nbsp;<br></html>"),
		@Translation(key="BUTTON_DELETE",text="Delete"),
		@Translation(key="BUTTON_DELETE_KEEP",text="Keep"),
		@Translation(key="FILTER_VIEW",text="Measurement Filters"),
		@Translation(key="FILTER_BATTERY",text="By Battery"),
		@Translation(key="FILTER_SIZE",text="By Size"),
		@Translation(key="FILTER_CELLTYPE",text="By Cell Type"),
		@Translation(key="FILTER_CATEGORY",text="By Category"),
		@Translation(key="FILTER_SOURCE",text="By Source"),
		@Translation(key="FILTER_DEVICE",text="By Device"),
		@Translation(key="FILTER_DEVTYPE",text="By Device Type"),
		@Translation(key="FILTER_DEVBAY",text="By Slot"),
		@Translation(key="FILTER_PROGRAM",text="By Program"),
		@Translation(key="FILTER_STATUS",text="By Status"),
		@Translation(key="FILTER_CREATED",text="By Creation Date"),
		@Translation(key="FILTER_CHANGED",text="By Change Date"),
		@Translation(key="SEARCH_VIEW",text="Measurement Search"),
		@Translation(key="SEARCH_ID",text="Id"),
		@Translation(key="SEARCH_NAME",text="Battery Name"),
		@Translation(key="SEARCH_CATEGORY",text="Category"),
		@Translation(key="SEARCH_DEVTYPE",text="Device / Type"),
		@Translation(key="SEARCH_PROGRAM",text="Program"),
		@Translation(key="SEARCH_STATUS",text="Status"),
		@Translation(key="SEARCH_CRUSER",text="Created by"),
		@Translation(key="SEARCH_CHUSER",text="Modified by"),
		@Translation(key="PRINT_TITLE",text="Measurements [%database%]"),
		@Translation(key="PRINT_SEARCH",text="searching for"),
		@Translation(key="PRINT_FILTER",text="filtering"),
		@Translation(key="PRINT_ITEMS",text="Items %from%...%to% of %total%"),
		@Translation(key="ENABLED_RENDERER_TIP_MAN",text="Datasets have been edited manually"),
		@Translation(key="ENABLED_RENDERER_PRINT_MAN",text="Manual"),
		@Translation(key="ENABLED_RENDERER_TIP_DEV",text="Datasets have been generated by a device"),
		@Translation(key="ENABLED_RENDERER_PRINT_DEV",text="Device"),
		@Translation(key="ERROR_ASSEMBLED",text="Error: The selected measurement series could not be put together"),
		@Translation(key="SUCCESS_ASSEMBLED",text="Successfully assembled %count% measurement series"),
		@Translation(key="ASSEMBLY_CHOOSER_TITLE",text="Please choose measurement series to put together"),
		@Translation(key="ASSEMBLY_CHOOSER_BUTTON",text="Assemble"),
		@Translation(key="ASSEMBLY_CANCELLED",text="Measurement series assembly was cancelled, no changes"),
		@Translation(key="PROGRESS_TOOLTIP",text="This battery had about %value% percent of its total capacity left after charging (prediction)")
	})
	public MeasurementTab() throws InstantiationException {
		// Outside a GUI builder's design mode this constructor always throws, so working instances
		// must come from the session constructor.
		if(!Beans.isDesignTime()) throw new InstantiationException("Do not use this constructor!");
	}

	public MeasurementTab(DatabaseRef session) {
		
		// The table menu is taken from the main window, so BatteryManager must already hold its
		// main window when this tab is built.
		super(BatteryManager.getLocalizedText(MeasurementTab.class,"TAB_TITLE"),BatteryManager.getLocalizedText(MeasurementTab.class,"TAB_TOOLTIP"),false,(ImageIcon)IconLoader.getInstance().getIcon(BattmanConstants.oscillographIcon.toString()),BatteryManager.getInstance().getMainWindow().getTableMenu(),BatteryManager.lookupLogValue("COMMONS_HELP_ID_DATABASE_SESSION_WINDOW"));
		
		//override default
		super.tablePanel.getPager().setPageSize((Integer)CoreConfig.getValue("DatabaseSessionUnitListEntries",25));

		//keep session
		this.session = session;
		
		//set title
		super.tablePanel.setTitle(BatteryManager.getLocalizedText(MeasurementTab.class,"TABLE_TITLE"));

		//set icon
		ImageIcon processIcon = (ImageIcon)IconLoader.getInstance().getIcon(BattmanConstants.oscillographIcon.toString());
		// The tab's own icon is reused for the table header, scaled to size 24.
		super.tablePanel.setIcon(ImageUtil.scaleIcon(processIcon,24));

		//enable menu
		super.menuLabels = ArrayTools.append(super.menuLabels,"Delete");
		// The appended labels name the global menu entries this tab answers; handleAction maps
		// Delete, Cut, Copy, Print and Find to its own methods, and updateButtonStates keeps their
		// enabled state in step with the toolbar.
		super.menuLabels = ArrayTools.append(super.menuLabels,"Cut");
		super.menuLabels = ArrayTools.append(super.menuLabels,"Copy");
		super.menuLabels = ArrayTools.append(super.menuLabels,"Print");
		super.menuLabels = ArrayTools.append(super.menuLabels,"Find");

		//add keystrokes
		super.tablePanel.getTable().getActionMap().put("cut",new IndexShortcutAction(this,"cut"));
		// The table's cut and copy keystrokes are bound to IndexShortcutAction and CopyAction3 in
		// place of whatever the action map held for those keys.
		super.tablePanel.getTable().getActionMap().put("copy",new CopyAction3(this,"copy"));

		// Enables final Delete only when at least one row is selected and every selected row
		// already has row state D, so a record has to go through Trash first. An empty selection
		// skips the loop and then fails the length test.
		RowCheck rowCheckDeleted = (sourceTab)->{
			Object[][] data = ((TablePanel)sourceTab).getSelectedRows();
			for(Object[] row:data) {
				Hashtable<String,Object> values = TableUtil.toMap(row,columns);
				if(!values.get("MXROWSTATE").equals("D")) return false;
			}
			return data.length >= 1;
		};
		// Enables Copy when at least one row is selected and none came from a device (MXSOURCE
		// DEV); for example one MAN row plus one DEV row disables it.
		RowCheck rowCheckManual = (sourceTab)->{
			Object[][] data = ((TablePanel)sourceTab).getSelectedRows();
			for(Object[] row:data) {
				Hashtable<String,Object> values = TableUtil.toMap(row,columns);
				if(values.get("MXSOURCE").equals("DEV")) return false;
			}
			return data.length >= 1;
		};
		// Charts need at least one selected row, and every selected row must be device-generated.
		RowCheck rowCheckDevice = (sourceTab)->{
			Object[][] data = ((TablePanel)sourceTab).getSelectedRows();
			for(Object[] row:data) {
				Hashtable<String,Object> values = TableUtil.toMap(row,columns);
				if(!values.get("MXSOURCE").equals("DEV")) return false;
			}
			return data.length >= 1;
		};
		// Assembly needs two or more selected device rows that share battery id, device id and
		// slot; the first row sets each reference value and later rows must match it. A missing id
		// parses as -1, which leaves the reference unset so the next row sets it again, and the
		// final test rejects -1. Programs only have to match when both are present, because
		// String.valueOf turns a null program into "null", which is let through. Example: MYID
		// 7,7; DVID 3,3; slot 1,1; programs CHG and null gives true.
		RowCheck rowCheckAssemble = (sourceTab)->{ if(((TablePanel)sourceTab).isReadOnly()) return false; // assembling rewrites the series
			Object[][] data = ((TablePanel)sourceTab).getSelectedRows();
			int deviceID = -1;
			int typeID = -1;
			String slot = null;
			String program = null;
			for(Object[] row:data) {
				Hashtable<String,Object> values = TableUtil.toMap(row,columns);
				if(typeID != -1) {
					if(NumberFormatter.toInt(values.get("MYID"),-1) != typeID) return false;
				} else {
					typeID = NumberFormatter.toInt(values.get("MYID"),-1);
				}
				if(!values.get("MXSOURCE").equals("DEV")) return false;
				if(deviceID != -1) {
					if(NumberFormatter.toInt(values.get("DVID"),-1) != deviceID) return false;
				} else {
					deviceID = NumberFormatter.toInt(values.get("DVID"),-1);
				}
				if(slot != null) {
					if(!String.valueOf(values.get("MXDVBAY")).equals(slot)) return false;
				} else {
					slot = String.valueOf(values.get("MXDVBAY"));
				}
				if(program != null) {
					String myProgram = String.valueOf(values.get("MXPROGRAM"));
					if(!myProgram.equals(program) && !myProgram.equals("null") && !program.equals("null")) return false;
				} else {
					program = String.valueOf(values.get("MXPROGRAM"));
				}
			}
			// The slot and program null tests pass for any non-empty selection because
			// String.valueOf never returns null; only the row count and the two ids can fail here.
			return data.length >= 2 && deviceID != -1 && typeID != -1 && slot != null && program != null;
		};
		//initialize toolbar for this view
		String userRole = ((DatabaseManager)session.getManager()).getUserRole(session);
		// Role USER_RO marks a read-only user; the flag is captured by rowCheckEdit and picks View
		// instead of Edit as the table's default button.
		boolean isReadOnly = "USER_RO".equals(userRole);
		// Enables the prognosis and waste buttons only for exactly one selected row and a user who
		// is not read-only.
		RowCheck rowCheckEdit = (sourceTab)->{
			Object[][] data = ((TablePanel)sourceTab).getSelectedRows();
			return data.length == 1 && !isReadOnly;
		};
		// The command names given here are what actionPerformed receives. Print is a split button
		// with a menu from TableUtil.createPrintMenu, and handleAction later reads its current
		// action command to print in the chosen orientation.
		super.tablePanel.getToolbar().setActions(new ToolbarAction[]{
				new ToolbarAction("Add",BatteryManager.getLocalizedText(this.getClass(),"TOOLTIP_ADD"),BatteryManager.getLocalizedText(this.getClass(),"POPUP_ADD"))
				,new ToolbarAction("Separator")
				,new ToolbarAction(prognosisCommand,BatteryManager.getLocalizedText(this.getClass(),"TOOLTIP_PROGNOSIS"),(ImageIcon)IconLoader.getInstance().getIcon(MyBatteryTab.percent24Icon.toString()),rowCheckEdit,BatteryManager.getLocalizedText(this.getClass(),"POPUP_PROGNOSIS"))
				,new ToolbarAction(wasteCommand,BatteryManager.getLocalizedText(this.getClass(),"TOOLTIP_WASTE"),(ImageIcon)IconLoader.getInstance().getIcon(MyBatteryTab.recycle24Icon.toString()),rowCheckEdit,BatteryManager.getLocalizedText(this.getClass(),"POPUP_WASTE"))
				,new ToolbarAction(chartsCommand,BatteryManager.getLocalizedText(this.getClass(),"TOOLTIP_CHARTS"),ImageUtil.scaleIcon((ImageIcon)IconLoader.getInstance().getIcon(BattmanConstants.lineChartIcon.toString()),24),"+",BatteryManager.getLocalizedText(this.getClass(),"POPUP_CHARTS")).setEnabler(rowCheckDevice)
				,new ToolbarAction(assembleCommand,BatteryManager.getLocalizedText(this.getClass(),"TOOLTIP_ASSEMBLE"),null,rowCheckAssemble,BatteryManager.getLocalizedText(this.getClass(),"POPUP_ASSEMBLE"))
				,new ToolbarAction("Separator")
				,new ToolbarAction("Edit",BatteryManager.getLocalizedText(this.getClass(),"TOOLTIP_EDIT"),BatteryManager.getLocalizedText(this.getClass(),"POPUP_EDIT")).setSelectionMode("+")
				,new ToolbarAction("View",BatteryManager.getLocalizedText(this.getClass(),"TOOLTIP_VIEW"),BatteryManager.getLocalizedText(this.getClass(),"POPUP_VIEW")).setSelectionMode("+")
				,new ToolbarAction("Copy",BatteryManager.getLocalizedText(this.getClass(),"TOOLTIP_COPY"),BatteryManager.getLocalizedText(this.getClass(),"POPUP_COPY")).setEnabler(rowCheckManual)
				,new ToolbarAction("Separator")
				,new ToolbarAction("Active",BatteryManager.getLocalizedText(this.getClass(),"TOOLTIP_ACTIVE"),BatteryManager.getLocalizedText(this.getClass(),"POPUP_ACTIVE"))
				,new ToolbarAction("Inactive",BatteryManager.getLocalizedText(this.getClass(),"TOOLTIP_INACTIVE"),BatteryManager.getLocalizedText(this.getClass(),"POPUP_INACTIVE"))
				,new ToolbarAction("Trash",BatteryManager.getLocalizedText(this.getClass(),"TOOLTIP_TRASH"),BatteryManager.getLocalizedText(this.getClass(),"POPUP_TRASH")).setSelectionMode("+")
				,new ToolbarAction("Delete",BatteryManager.getLocalizedText(this.getClass(),"TOOLTIP_DELETE"),BatteryManager.getLocalizedText(this.getClass(),"POPUP_DELETE")).setEnabler(rowCheckDeleted)
				,new ToolbarAction("Separator")
				,new ToolbarAction("Refresh",BatteryManager.getLocalizedText(this.getClass(),"TOOLTIP_REFRESH"),BatteryManager.getLocalizedText(this.getClass(),"POPUP_REFRESH"))
				,new ToolbarAction("Print",BatteryManager.getLocalizedText(this.getClass(),"TOOLTIP_PRINT"),null,BatteryManager.getLocalizedText(this.getClass(),"POPUP_PRINT"),TableUtil.createPrintMenu(tablePanel),"printLandscape","always")
		});

		//initialize columns for this view
		super.tablePanel.setColumns(columns);

		//manual cell renderers
		StateRenderer stateRend = new StateRenderer();
		super.tablePanel.setCellRenderer("MXROWSTATE",stateRend);

		//progress cell renderers
		ProgressRenderer progRend = new ProgressRenderer();
		// The tooltip pattern keeps its %value% placeholder, which is handed to the
		// ProgressRenderer for the POPERCENT cells.
		progRend.setToolTipPattern(BatteryManager.getLocalizedText(this.getClass(),"PROGRESS_TOOLTIP"));
		tablePanel.setCellRenderer("POPERCENT",progRend);

		//enabled cell renderer
		EnabledRenderer enabledRend = new EnabledRenderer(BatteryManager.getLocalizedText(this.getClass(),"ENABLED_RENDERER_TIP_MAN")
		,BatteryManager.getLocalizedText(this.getClass(),"ENABLED_RENDERER_PRINT_MAN")
		,BatteryManager.getLocalizedText(this.getClass(),"ENABLED_RENDERER_TIP_DEV")
		,BatteryManager.getLocalizedText(this.getClass(),"ENABLED_RENDERER_PRINT_DEV"));
		// setEnabledPattern receives (MAN), the source value that openMeasurements treats as
		// manual. The pencil icon and the manual texts are given as the enabled variant, and the
		// device icon and texts as the disabled one.
		enabledRend.setEnabledIcon(BattmanConstants.loadIcon(BattmanConstants.pencilIcon));
		enabledRend.setDisabledIcon(BattmanConstants.loadIcon(BattmanConstants.mdaIcon));
		enabledRend.setEnabledPattern("(MAN)");
		super.tablePanel.setCellRenderer("MXSOURCE",enabledRend);

		//number cell renderers
		NumberRenderer numberRend = new NumberRenderer();
		// One right-aligned NumberRenderer is shared by the slot, count and id columns.
		numberRend.setHorizontalAlignment(SwingConstants.RIGHT);
		tablePanel.setCellRenderer("MXDVBAY",numberRend);
		tablePanel.setCellRenderer("COUNT",numberRend);
		tablePanel.setCellRenderer("MXID",numberRend);
		
		//color unavailable
		RowHighlighter unavailByName = new RowHighlighter();
		// A battery name is highlighted when the hidden MYROWSTATE of its row is I. Reading by
		// column name depends on the hidden columns defined above, and any failure is printed and
		// leaves the row unhighlighted.
		unavailByName.setHighlightCondition((comp,row,column)->{
			try {
				Object check = tablePanel.getValueAt(row,"MYROWSTATE");
				return String.valueOf(check).equals("I");
			} catch(Exception e) {
				e.printStackTrace();
				return false;
			}
		});
		super.tablePanel.setCellRenderer("MYNAME",unavailByName);
		RowHighlighter unavailByDevice = new RowHighlighter();
		// Same rule for device names, driven by the hidden DVROWSTATE column.
		unavailByDevice.setHighlightCondition((comp,row,column)->{
			try {
				Object check = tablePanel.getValueAt(row,"DVROWSTATE");
				return String.valueOf(check).equals("I");
			} catch(Exception e) {
				e.printStackTrace();
				return false;
			}
		});
		super.tablePanel.setCellRenderer("DVNAME",unavailByDevice);
		
		//click = view or edit depending on database role
		JButton defaultButton = (JButton)super.tablePanel.getToolbar().getButton("Edit");
		if(isReadOnly) defaultButton = (JButton)super.tablePanel.getToolbar().getButton("View");
		super.tablePanel.setDefaultButton(defaultButton);

		// Filters and search fields must both exist before loadData's query builders run, since
		// those read the filter fields and the search checkboxes.
		initTask();
		createSearch();
	}
	
	@Override
	protected void initTask() {
		// With a closed session this returns before any filter is created, so the filter fields
		// and the filter view stay unset.
		if(!session.isOpen()) return;

		super.refreshState = new FilterView(BatteryManager.getLocalizedText(this.getClass(),"FILTER_VIEW"));
		// XOR is only the starting mode; buildFilterConstraints reads the current mode in lower
		// case and passes it to DbUtil with every filter.
		super.refreshState.getOptions().setMode("XOR");
		super.refreshState.getOptions().getApplyButton().addActionListener(this);
		
		//initialize filters
		batteryFilter = new ComboFilter(BatteryManager.getLocalizedText(this.getClass(),"FILTER_BATTERY"));
		// Refills the battery combo from the database while keeping the user's choice. It
		// remembers the selected item, clears the list, adds NONE, loads batteries in the row
		// states from DbUtil.getRowStates(3), stores NONE as the baseline selection and reselects
		// the remembered key. If that key is gone, whatever index ComboUtil.indexOf returns is
		// passed on as is. Errors are printed and leave the combo with what was filled so far.
		Runnable filterCallback = ()->{
			try {
				DeviceSelection selectedValue = (DeviceSelection)batteryFilter.getField().getComboBox().getSelectedItem();
				batteryFilter.getField().getComboBox().removeAllItems();
				batteryFilter.getField().addItem(FilterItem.NONE);
				if(session.isOpen()) {
					String sql;
					sql = BatteryManager.getDatabaseText(BatteryQueries.class,"QUERY_MYBATTERY_ALL",session,true);
					sql = sql.replaceAll("(%rowstates%)",DbUtil.getRowStates(3));
					Connection conn = session.getConnection(session.getDatabaseName());
					ComboUtil.fill(batteryFilter.getField().getComboBox(),session,conn,sql,null,false,false,true);
					batteryFilter.getField().selectItem(FilterItem.NONE);
					batteryFilter.getField().storeSelection();
					if(selectedValue != null) {
						int selectedIndex = ComboUtil.indexOf(batteryFilter.getField().getComboBox(),selectedValue.getKey());
						batteryFilter.getField().selectIndex(selectedIndex);
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		};
		// Runs once now to fill the combo, then is registered so the filter can refill it later
		// with the same steps.
		filterCallback.run();
		batteryFilter.setRefreshCallback(filterCallback);
		super.refreshState.addFilter("filterBattery",batteryFilter);

		sizeFilter = new ComboFilter(BatteryManager.getLocalizedText(this.getClass(),"FILTER_SIZE"));
		// Same refill steps for sizes; buildFilterConstraints matches a chosen size against both
		// MYSIZE and BASIZE.
		filterCallback = ()->{
			try {
				DeviceSelection selectedValue = (DeviceSelection)sizeFilter.getField().getComboBox().getSelectedItem();
				sizeFilter.getField().getComboBox().removeAllItems();
				sizeFilter.getField().addItem(FilterItem.NONE);
				if(session.isOpen()) {
					String sql;
					sql = BatteryManager.getDatabaseText(BatteryQueries.class,"QUERY_SIZE_ALL",session,true);
					sql = sql.replaceAll("(%rowstates%)",DbUtil.getRowStates(3));
					Connection conn = session.getConnection(session.getDatabaseName());
					ComboUtil.fill(sizeFilter.getField().getComboBox(),session,conn,sql,null,false,false,true);
					sizeFilter.getField().selectItem(FilterItem.NONE);
					sizeFilter.getField().storeSelection();
					if(selectedValue != null) {
						int selectedIndex = ComboUtil.indexOf(sizeFilter.getField().getComboBox(),selectedValue.getKey());
						sizeFilter.getField().selectIndex(selectedIndex);
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		};
		filterCallback.run();
		sizeFilter.setRefreshCallback(filterCallback);
		super.refreshState.addFilter("filterSize",sizeFilter);

		cellTypeFilter = new ComboFilter(BatteryManager.getLocalizedText(this.getClass(),"FILTER_CELLTYPE"));
		// Same refill steps for cell types, later matched against MYCELLTYPE and BACELLTYPE.
		filterCallback = ()->{
			try {
				DeviceSelection selectedValue = (DeviceSelection)cellTypeFilter.getField().getComboBox().getSelectedItem();
				cellTypeFilter.getField().getComboBox().removeAllItems();
				cellTypeFilter.getField().addItem(FilterItem.NONE);
				if(session.isOpen()) {
					String sql;
					sql = BatteryManager.getDatabaseText(BatteryQueries.class,"QUERY_CELLTYPE_ALL",session,true);
					sql = sql.replaceAll("(%rowstates%)",DbUtil.getRowStates(3));
					Connection conn = session.getConnection(session.getDatabaseName());
					ComboUtil.fill(cellTypeFilter.getField().getComboBox(),session,conn,sql,null,false,false,true);
					cellTypeFilter.getField().selectItem(FilterItem.NONE);
					cellTypeFilter.getField().storeSelection();
					if(selectedValue != null) {
						int selectedIndex = ComboUtil.indexOf(cellTypeFilter.getField().getComboBox(),selectedValue.getKey());
						cellTypeFilter.getField().selectIndex(selectedIndex);
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		};
		filterCallback.run();
		cellTypeFilter.setRefreshCallback(filterCallback);
		super.refreshState.addFilter("filterCellType",cellTypeFilter);

		categoryFilter = new TextComboFilter(BatteryManager.getLocalizedText(this.getClass(),"FILTER_CATEGORY"));
		// Category is a text combo, so the trimmed current text is remembered instead of an item
		// and restored by value after refilling. This callback also returns its connection to the
		// session once the combo is filled.
		filterCallback = ()->{
			try {
				String selectedValue = categoryFilter.getField().getText().trim();
				categoryFilter.getField().getComboBox().removeAllItems();
				categoryFilter.getField().addItem(FilterItem.NONE);
				if(session.isOpen()) {
					String sql;
					sql = BatteryManager.getDatabaseText(BatteryQueries.class,"QUERY_CATEGORY_ALL",session,true);
					sql = sql.replaceAll("(%rowstates%)",DbUtil.getRowStates(3));
					Connection conn = session.getConnection(session.getDatabaseName());
					BatteryQueries.fillBatteryComboBox(categoryFilter.getField().getComboBox(),session,conn,sql,null,false);
					categoryFilter.getField().selectValue(FilterItem.NONE.getValue());
					categoryFilter.getField().storeSelection();
					if(selectedValue != null) categoryFilter.getField().selectValue(selectedValue);
					try {session.releaseConnection(conn,session.getDatabaseName());} catch(Exception ex) {}
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		};
		filterCallback.run();
		categoryFilter.setRefreshCallback(filterCallback);
		super.refreshState.addFilter("filterCategory",categoryFilter);

		// Source, device type, slot, program and status filters are filled once at creation from
		// MxDataQueries and DeviceQueries and get no refresh callback.
		sourceFilter = new ComboFilter(BatteryManager.getLocalizedText(this.getClass(),"FILTER_SOURCE"));
		sourceFilter.getField().addItem(FilterItem.NONE);
		MxDataQueries.fillTypeCombo(sourceFilter.getField().getComboBox(),null);
		sourceFilter.getField().selectItem(FilterItem.NONE);
		sourceFilter.getField().storeSelection();
		super.refreshState.addFilter("filterSource",sourceFilter);
		
		deviceFilter = new ComboFilter(BatteryManager.getLocalizedText(this.getClass(),"FILTER_DEVICE"));
		// Same refill steps for devices; the device filter is later matched by DVID.
		filterCallback = ()->{
			try {
				DeviceSelection selectedValue = (DeviceSelection)deviceFilter.getField().getComboBox().getSelectedItem();
				deviceFilter.getField().getComboBox().removeAllItems();
				deviceFilter.getField().addItem(FilterItem.NONE);
				if(session.isOpen()) {
					String sql;
					sql = BatteryManager.getDatabaseText(DeviceQueries.class,"QUERY_DEVICE_ALL",session,true);
					sql = sql.replaceAll("(%rowstates%)",DbUtil.getRowStates(3));
					Connection conn = session.getConnection(session.getDatabaseName());
					ComboUtil.fill(deviceFilter.getField().getComboBox(),session,conn,sql,null,false,false,true);
					deviceFilter.getField().selectItem(FilterItem.NONE);
					deviceFilter.getField().storeSelection();
					if(selectedValue != null) {
						int selectedIndex = ComboUtil.indexOf(deviceFilter.getField().getComboBox(),selectedValue.getKey());
						deviceFilter.getField().selectIndex(selectedIndex);
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		};
		filterCallback.run();
		deviceFilter.setRefreshCallback(filterCallback);
		super.refreshState.addFilter("filterDevice",deviceFilter);
		
		deviceTypeFilter = new ComboFilter(BatteryManager.getLocalizedText(this.getClass(),"FILTER_DEVTYPE"));
		deviceTypeFilter.getField().addItem(FilterItem.NONE);
		DeviceQueries.fillDeviceCombo(deviceTypeFilter.getField().getComboBox(),null,true,true,true,true);
		deviceTypeFilter.getField().selectItem(FilterItem.NONE);
		deviceTypeFilter.getField().storeSelection();
		super.refreshState.addFilter("filterDevType",deviceTypeFilter);

		deviceSlotFilter = new ComboFilter(BatteryManager.getLocalizedText(this.getClass(),"FILTER_DEVBAY"));
		deviceSlotFilter.getField().addItem(FilterItem.NONE);
		DeviceQueries.fillFirstSourceCombo(deviceSlotFilter.getField().getComboBox(),null);
		deviceSlotFilter.getField().selectItem(FilterItem.NONE);
		deviceSlotFilter.getField().storeSelection();
		super.refreshState.addFilter("filterDevSlot",deviceSlotFilter);

		programFilter = new ComboFilter(BatteryManager.getLocalizedText(this.getClass(),"FILTER_PROGRAM"));
		programFilter.getField().addItem(FilterItem.NONE);
		DeviceQueries.fillSecondSourceCombo(programFilter.getField().getComboBox(),null);
		programFilter.getField().selectItem(FilterItem.NONE);
		programFilter.getField().storeSelection();
		super.refreshState.addFilter("filterProgram",programFilter);
		
		statusFilter = new ComboFilter(BatteryManager.getLocalizedText(this.getClass(),"FILTER_STATUS"));
		statusFilter.getField().addItem(FilterItem.NONE);
		DeviceQueries.fillThirdSourceCombo(statusFilter.getField().getComboBox(),null);
		statusFilter.getField().selectItem(FilterItem.NONE);
		statusFilter.getField().storeSelection();
		super.refreshState.addFilter("filterStatus",statusFilter);
		
		//initialize date filters
		String format = CoreConfig.getText(DayFilter.class,"DAY_FORMAT");
		String quickFormat = CoreConfig.getText(DayFilter.class,"DAY_QUICK_FORMAT");
		String regExp = CoreConfig.getText(DayFilter.class,"DAY_REGEX");
		createdFilter = new DateFilter(BatteryManager.getLocalizedText(this.getClass(),"FILTER_CREATED"),format,regExp);
		createdFilter.getField().setQuickFormat(quickFormat);
		super.refreshState.addFilter("filterCreated",createdFilter);
		changedFilter = new DateFilter(BatteryManager.getLocalizedText(this.getClass(),"FILTER_CHANGED"),format,regExp);
		changedFilter.getField().setQuickFormat(quickFormat);
		super.refreshState.addFilter("filterChanged",changedFilter);
		
		// The filter view is attached first, then its options are registered under
		// SessionTabMeasurement.<database key>.filter, so each database keeps its own filter
		// choices.
		super.tablePanel.setFilterView(super.refreshState);
		
		//make filters persistent
		BatteryManager.registerUnit("SessionTabMeasurement."+session.getManager().getDatabaseInfo(session).getKey("?")+".filter",super.refreshState.getOptions());
	}
	
	// Each addSearchField call returns the checkbox that buildSearchConstraints consults; every
	// box starts selected, and the last argument names the searched column. The options are then
	// registered like the filters, under the .search suffix of the same per-database key.
	protected void createSearch() {
		super.dataState = new SearchView(BatteryManager.getLocalizedText(this.getClass(),"SEARCH_VIEW"));
		super.dataState.getSearchButton().addActionListener(this);

		SearchOptions search = super.dataState.getOptions();
		idCheckBox = search.addSearchField(BatteryManager.getLocalizedText(this.getClass(),"SEARCH_ID"),true,"MXID");
		nameCheckBox = search.addSearchField(BatteryManager.getLocalizedText(this.getClass(),"SEARCH_NAME"),true,"MYNAME");
		categoryCheckBox = search.addSearchField(BatteryManager.getLocalizedText(this.getClass(),"SEARCH_CATEGORY"),true,"MYCATEGORY");
		deviceTypeCheckBox = search.addSearchField(BatteryManager.getLocalizedText(this.getClass(),"SEARCH_DEVTYPE"),true,"MXDVTYPE");
		programCheckBox = search.addSearchField(BatteryManager.getLocalizedText(this.getClass(),"SEARCH_PROGRAM"),true,"MXPROGRAM");
		statusCheckBox = search.addSearchField(BatteryManager.getLocalizedText(this.getClass(),"SEARCH_STATUS"),true,"MXSTATUS");
		createdByCheckBox = search.addSearchField(BatteryManager.getLocalizedText(this.getClass(),"SEARCH_CRUSER"),true,"MXCRUSER");
		modifiedByCheckBox = search.addSearchField(BatteryManager.getLocalizedText(this.getClass(),"SEARCH_CHUSER"),true,"MXCHUSER");
		
		ImageUtil.makeCompact(search.getPanel());
		
		super.tablePanel.setSearchView(super.dataState);
		
		//make search fields persistent
		BatteryManager.registerUnit("SessionTabMeasurement."+session.getManager().getDatabaseInfo(session).getKey("?")+".search",search);
	}

	protected void changeState(char rowState) {
		if(!session.isOpen()) return;
		String dbName = session.getDatabaseName();

		//get connection
		Connection con = null;
		try {con = session.getConnection(dbName);} catch(Exception e) {}
		
		//init transaction
		boolean autoCommit = false;
		try {
			// beginTransaction returns a flag kept as autoCommit and handed back to
			// endTransaction; if starting fails, the connection is released and nothing is
			// changed.
			autoCommit = DbUtil.beginTransaction(con);
		} catch (Exception e) {
			e.printStackTrace();
			try {session.releaseConnection(con,dbName);} catch (Exception ee) {}
			return;
		}
		
		//create new state
		DatabaseManager dbManager = BatteryManager.getInstance().getDatabaseManager();
		// The method reference adapts writeUpdateChangelog to ChangeLogWriter so updateRowState
		// can log each changed row.
		ChangeLogWriter logMaker = dbManager::writeUpdateChangelog;
		boolean sessionState = true;
		int cont = 0;
		String[] series = new String[0];
		try {

			//create where clause
			DelimitedList list = new DelimitedList(",");
			Object[][] data = tablePanel.getSelectedRows();
			cont = data.length;
			for(Object[] row:data) {
				// Example: series S1 and S2 build where MXSERIES in ('S1','S2'). MYID values are
				// collected without duplicates and without -1, the fallback of toInt for a missing
				// or unparsable id.
				list.add("'"+row[tablePanel.getColumnIndex("MXSERIES")]+"'");
				int id = NumberFormatter.toInt(String.valueOf(row[tablePanel.getColumnIndex("MYID")]),-1);
				if(id != -1 && !ArrayTools.contains(String.valueOf(id),series)) series = ArrayTools.append(series,String.valueOf(id));
			}
			String whereClause = "where MXSERIES in ("+list+")";

			//update record state
			String table = session.getTableName("MXDATA");
			// The returned outcome becomes sessionState and is handed to endTransaction; an
			// exception anywhere in the block is also treated as failure.
			sessionState = DbUtil.updateRowState(con,session,table,"MXDATA","MXROWSTATE",rowState,whereClause,"MXCHANGED",new Date(),"MXCHUSER",dbManager.getUserName(session),logMaker);
		} catch(Exception ex) {sessionState = false;}
		
		//close transaction
		try {DbUtil.endTransaction(con,sessionState,autoCommit);} catch(Exception e) {sessionState = false;}
		
		//release connection
		try {session.releaseConnection(con,dbName);} catch(Exception ex) {}
		
		// The shown count is cont, the number of selected table rows, not the number of database
		// rows changed.
		if(sessionState) {
			BatteryManager.getInstance().getMainWindow().getStatusPanel().getMessageBar().showMessage(
				BatteryManager.getLocalizedText(this.getClass(),"SUCCESS_CHANGE",new String[]{"(%count%)"},new String[]{String.valueOf(cont)}),MessageType.INFO,5000);
			//update state
			boolean shallReload = true;
			// When the prognosis call returns true the tab skips its own refresh; the waste
			// analysis runs either way and gets 0 instead of 5 in that case.
			if(series.length >= 1) { //initiate prognosis and waste prevention analysis
				String dialogName = "CustomDialogPrognosis";
				Config config = BatteryManager.getInstance().getOptions().getConfig();
				boolean loaded = PrognosisPanel.analyzeNewMeasurements(series,session,dialogName,config,0,false);
				if(loaded) shallReload = false;
				WastePreventionPanel.runMeasurementAnalysis(series,session,"CustomDialogWaste",config,true,loaded?0:5,false);
			}
			if(shallReload) refreshConnectionState();
		} else {
			BatteryManager.getInstance().getMainWindow().getStatusPanel().getMessageBar().showStatus(BatteryManager.getLocalizedText(this.getClass(),"ERROR_CHANGE"),MessageType.ERROR);
		}
	}
	
	// Permanently removes every MXDATA row of the selected series after the user confirms. Only
	// answer 0 from the question dialog continues, and any other answer returns without touching
	// the database. The dialog is registered under its name only while it is shown.
	protected void deleteSelected() {
		//get user confirmation
		QuestionDialog dialog = QuestionDialog.create(BatteryManager.getInstance().getMainWindow());
		dialog.setMessage(BatteryManager.getLocalizedText(this.getClass(),"ASK_DELETE"));
		dialog.registerCloseKey(KeyEvent.VK_ESCAPE);
		BatteryManager.getInstance().attachMenu(dialog);
		dialog.setSize(new Dimension(440,220));
		dialog.setHelpId(CoreConfig.getHelpId("COMMONS_HELP_ID_CHOICE_DIALOG_DELETE"));
		dialog.addButton(BatteryManager.getLocalizedText(this.getClass(),"BUTTON_DELETE")).setName("BUTTON_DELETE");
		dialog.addButton(BatteryManager.getLocalizedText(this.getClass(),"BUTTON_DELETE_KEEP")).setName("BUTTON_DELETE_KEEP");
		dialog.getStandardButton(2).setName("BUTTON_CANCEL");
		dialog.setDefaultButton(1);
		String dialogName = "AskDeleteMeasurementDialog";
		BatteryManager.registerUnit(dialogName,dialog);
		int answer = dialog.showDialog();
		BatteryManager.removeUnit(dialogName);
		if(answer != 0) return;

		if(!session.isOpen()) return;
		String dbName = session.getDatabaseName();

		//get connection
		Connection con = null;
		try {con = session.getConnection(dbName);} catch(Exception e) {}
		
		//init transaction
		boolean autoCommit = false;
		try {
			autoCommit = DbUtil.beginTransaction(con);
		} catch (Exception e) {
			e.printStackTrace();
			try {session.releaseConnection(con,dbName);} catch (Exception ee) {}
			return;
		}
		
		DatabaseManager dbManager = BatteryManager.getInstance().getDatabaseManager();
		DeleteLogWriter deleteLogger = dbManager::writeDeleteChangelog;
		boolean sessionState = true;
		int cont = 0;
		String[] series = new String[0];
		try {

			//create where clause
			DelimitedList list = new DelimitedList(",");
			Object[][] data = tablePanel.getSelectedRows();
			cont = data.length;
			for(Object[] row:data) {
				list.add("'"+row[tablePanel.getColumnIndex("MXSERIES")]+"'");
				int id = NumberFormatter.toInt(String.valueOf(row[tablePanel.getColumnIndex("MYID")]),-1);
				if(id != -1 && !ArrayTools.contains(String.valueOf(id),series)) series = ArrayTools.append(series,String.valueOf(id));
			}
			
			//run query
			String sql = BatteryManager.getDatabaseText(MeasurementTab.class,"SELECT_FOR_DELETE",session,true);
			sql = sql.replaceAll("(%mxseries%)",list.toString());
			// The result set is opened updatable so rows can be removed through it one at a time.
			// Each record is read before deleteRow because after the delete the cursor no longer
			// holds that row's values, and the delete changelog needs them together with MXID.
			ResultSet rs = DbUtil.executeQuery(con,sql,ResultSet.CONCUR_UPDATABLE);
				
			//delete the rows one by one
			while(rs.next()) {
				int id = rs.getInt("MXID");
				DbRecord rec = RecordMapper.readRecord(rs,session,null);
				rs.deleteRow();
				//create Changelog
				deleteLogger.createDELETEChangelog(session,"MXDATA",rec,id);
			}
			DbUtil.closeResultSet(rs);
			sessionState = true;
		} catch(Exception ex) {
			ex.printStackTrace();
			sessionState = false;
		}
		
		//close transaction
		try {DbUtil.endTransaction(con,sessionState,autoCommit);} catch(Exception e) {sessionState = false;}
		
		//release connection
		try {session.releaseConnection(con,dbName);} catch(Exception ex) {}
		
		// Success handling mirrors changeState: a message with the selected row count, then
		// analyses for the affected batteries or a plain refresh.
		if(sessionState) {
			BatteryManager.getInstance().getMainWindow().getStatusPanel().getMessageBar().showMessage(
				BatteryManager.getLocalizedText(this.getClass(),"SUCCESS_DELETED",new String[]{"(%count%)"},new String[]{String.valueOf(cont)}),MessageType.INFO,5000);
			//update state
			boolean shallReload = true;
			if(series.length >= 1) { //initiate prognosis and waste prevention analysis
				String prognosisDialog = "CustomDialogPrognosis";
				Config config = BatteryManager.getInstance().getOptions().getConfig();
				boolean loaded = PrognosisPanel.analyzeNewMeasurements(series,session,prognosisDialog,config,0,false);
				if(loaded) shallReload = false;
				WastePreventionPanel.runMeasurementAnalysis(series,session,"CustomDialogWaste",config,true,loaded?0:5,false);
			}
			if(shallReload) refreshConnectionState();
		} else {
			BatteryManager.getInstance().getMainWindow().getStatusPanel().getMessageBar().showStatus(BatteryManager.getLocalizedText(this.getClass(),"ERROR_DELETED"),MessageType.ERROR);
		}
	}

	// Restores the saved unit settings through the superclass, then loads the table, so the first
	// query runs here. It also makes this tab an action listener of the search field, whose events
	// actionPerformed answers with a refresh. Finally it restores the print button's state under
	// BUTTON_PRINT and sets the search hint text.
	@Override
	public void configureUnit(String caption,Config options) {
		super.configureUnit(caption,options);
		refreshConnectionState();
		tablePanel.getSearchField().addActionListener(this);
		
		//configure printing
		ConfigBinder.restoreButton(caption,options,(SplitButton)super.tablePanel.getToolbar().getButton("Print"),"BUTTON_PRINT");
		
		//show search hint if available
		String hint = BatteryManager.getLocalizedText(this.getClass(),"SEARCH_HINT");
		ImageUtil.setHintText(super.tablePanel.getSearchPanel().getTextField(),hint);
	}
	// Saves the print button's state under the same BUTTON_PRINT key that configureUnit restores.
	@Override
	public void storeUnit(String caption,Config options) {
		super.storeUnit(caption,options);

		//store options for printing
		ConfigBinder.storeButton(caption,options,(SplitButton)super.tablePanel.getToolbar().getButton("Print"),"BUTTON_PRINT");
	}
		
	// Builds the table's three row sources only once; later calls find a row source already set
	// and do nothing. Each QueryBuilder is a lambda that rebuilds its SQL whenever it is invoked,
	// so row states, search text and filter fields are read at query time rather than here.
	protected void loadData() {
		if(!session.isOpen()) return;
		
		if(super.tablePanel.getRowSource() == null) {

			//create query 1 = without constraint
			QueryBuilder dataQuery1 = ()->{
				String rowStates = tablePanel.getRowStates();
				String sql = BatteryManager.getDatabaseText(MeasurementTab.class,"DATA_QUERY",session,true);
				sql = sql.replaceAll("(%rowstates%)",rowStates);
				sql = sql.replaceAll("(%constraints%)","");
				return sql;
			};
			QueryBuilder countQuery1 = ()->{
				String rowStates = tablePanel.getRowStates();
				String sql = BatteryManager.getDatabaseText(MeasurementTab.class,"COUNT_QUERY",session,true);
				sql = sql.replaceAll("(%rowstates%)",rowStates);
				sql = sql.replaceAll("(%constraints%)","");
				return sql;
			};
			RowSource model1 = new com.lf.commons.table.models.DataTableModel(session,countQuery1,dataQuery1);

			//create query 2 = for search
			QueryBuilder dataQuery2 = ()->{
				String rowStates = tablePanel.getRowStates();
				String sql = BatteryManager.getDatabaseText(MeasurementTab.class,"DATA_QUERY",session,true);
				sql = sql.replaceAll("(%rowstates%)",rowStates);
				sql = sql.replaceAll("(%constraints%)",buildSearchConstraints());
				return sql;
			};
			QueryBuilder countQuery2 = ()->{
				String rowStates = tablePanel.getRowStates();
				String sql = BatteryManager.getDatabaseText(MeasurementTab.class,"COUNT_QUERY",session,true);
				sql = sql.replaceAll("(%rowstates%)",rowStates);
				sql = sql.replaceAll("(%constraints%)",buildSearchConstraints());
				return sql;
			};
			RowSource model2 = new com.lf.commons.table.models.DataTableModel(session,countQuery2,dataQuery2);

			//create query 3 = for filter
			QueryBuilder dataQuery3 = ()->{
				String rowStates = tablePanel.getRowStates();
				String sql = BatteryManager.getDatabaseText(MeasurementTab.class,"DATA_QUERY",session,true);
				sql = sql.replaceAll("(%rowstates%)",rowStates);
				sql = sql.replaceAll("(%constraints%)",buildFilterConstraints());
				return sql;
			};
			QueryBuilder countQuery3 = ()->{
				String rowStates = tablePanel.getRowStates();
				String sql = BatteryManager.getDatabaseText(MeasurementTab.class,"COUNT_QUERY",session,true);
				sql = sql.replaceAll("(%rowstates%)",rowStates);
				sql = sql.replaceAll("(%constraints%)",buildFilterConstraints());
				return sql;
			};
			RowSource model3 = new com.lf.commons.table.models.DataTableModel(session,countQuery3,dataQuery3);
			
			// A click on a battery name opens that battery in mode 4 for a read-only table and
			// mode 2 otherwise, the same numbers openMeasurements uses for view and edit; the link
			// is then marked not visited.
			LinkHandler batteryClicked = e->{
				int myID = (Integer)e.getLinkId();
				BatteryQueries.editMyBatteries(new String[]{String.valueOf(myID)},tablePanel.isReadOnly()?4:2,null);
				e.setVisited(false);
			};
			// Device links work the same way, opening the device data by DVID.
			LinkHandler deviceClicked = e->{
				int DVID = (Integer)e.getLinkId();
				DeviceQueries.editDeviceData(session,new String[]{String.valueOf(DVID)},tablePanel.isReadOnly()?4:2,null);
				e.setVisited(false);
			};
			// Converts one result row, given as an array in DATA_QUERY order, into a table row in
			// column order. rsIdx walks the query columns and offIdx the table columns, and both
			// advance together except that the device cell is filled in later. Example: MXID
			// 1234567 becomes 1,234,567 under the #,###,###,### pattern in an English locale, with
			// the plain integer text as fallback.
			RowMapper mapper = (rs)->{
				TranslationBundle txtBundle = BatteryManager.getInstance().getLocale();
				int offIdx = 0;
				int rsIdx = 0;
				Object[] row = new Object[columns.length];
				Object mxID = rs[rsIdx++];
				row[offIdx++] = NumberFormatter.format(mxID,TranslationBundle.getLocale(txtBundle),"#,###,###,###",String.valueOf(Integer.parseInt(String.valueOf(mxID))));
				row[offIdx++] = rs[rsIdx++];
				// The cast expects CREATED as a Timestamp; the cell keeps only the text produced
				// by dateFormat.
				Timestamp t = (Timestamp)rs[rsIdx++];
				row[offIdx++] = dateFormat.format(t.getTime());
				Object count = rs[rsIdx++];
				row[offIdx++] = NumberFormatter.format(count,TranslationBundle.getLocale(txtBundle),"#,###,###,###",String.valueOf(Integer.parseInt(String.valueOf(count))));
				String battery = String.valueOf(rs[rsIdx++]);
				LinkCell batteryCell = new LinkCell(battery,batteryClicked,battery);
				row[offIdx++] = batteryCell;
				row[offIdx++] = rs[rsIdx++];
				row[offIdx++] = rs[rsIdx++];
				row[offIdx++] = rs[rsIdx++];
				row[offIdx++] = rs[rsIdx++];
				String device = (String)rs[rsIdx++];
				// The device column is reserved here and filled after MXDVTYPE is read, because
				// its content depends on both the device name and the device type.
				int devOffIdx = offIdx;
				row[offIdx++] = null; //leave blank
				row[offIdx++] = rs[rsIdx++];
				row[offIdx++] = rs[rsIdx++];
				row[offIdx++] = rs[rsIdx++];
				row[offIdx++] = rs[rsIdx++];
				String devType = java.util.Objects.toString(rs[rsIdx++], null);
				row[offIdx++] = devType;
				LinkCell deviceCell = null;
				// With a device name the cell is a link to that device; without one it shows the
				// device type, and with neither an empty string. Example: device null and type X
				// gives the plain text X.
				if(device != null) {
					deviceCell = new LinkCell(device,deviceClicked,devType!=null?devType:device);
					row[devOffIdx] = deviceCell;
				} else if(devType != null) {
					row[devOffIdx] = devType;
				} else {
					row[devOffIdx] = "";
				}
				row[offIdx++] = rs[rsIdx++];
				row[offIdx++] = rs[rsIdx++];

				//enable battery navigation
				try {
					// rsIdx-1 is now query position 16, MYID, so the battery link gets the battery
					// id; a missing or non-numeric id leaves the link without one.
					batteryCell.setLinkId(Integer.parseInt(String.valueOf(rs[rsIdx-1])));
				} catch(Exception e) {}
				row[offIdx++] = rs[rsIdx++];

				//enable device (or device type) navigation
				if(deviceCell != null) {
					try {
						// Here rsIdx-1 is query position 17, DVID, which becomes the device link's
						// id.
						deviceCell.setLinkId(Integer.parseInt(String.valueOf(rs[rsIdx-1])));
					} catch(Exception e) {}
				}

				// The remaining six values, MXCREATED through DVROWSTATE, are copied unchanged
				// into the hidden columns.
				row[offIdx++] = rs[rsIdx++];

				row[offIdx++] = rs[rsIdx++];
				row[offIdx++] = rs[rsIdx++];
				row[offIdx++] = rs[rsIdx++];
				row[offIdx++] = rs[rsIdx++];
				row[offIdx++] = rs[rsIdx++];
				return row;
			};
			// All three sources share one mapper since they run the same select list.
			model1.setRowMapper(mapper);
			model2.setRowMapper(mapper);
			model3.setRowMapper(mapper);

			// The plain, search and filter sources are handed to the table panel in that order.
			super.tablePanel.setRowSources(model1,model2,model3,false);
		}
	}
	
	// loadData runs first so the row sources exist before the superclass refresh; with a closed
	// session loadData does nothing.
	@Override
	public void refreshConnectionState() {
		//refresh tab content
		loadData();
		super.refreshConnectionState();
	}
	// Listens to the enabled property of the Delete, Trash, Copy and Print toolbar buttons so the
	// global menu items follow them, then syncs once right away.
	@Override
	public void setActionItems(ActionItem[] items) {
		super.tablePanel.getToolbar().getButton("Delete").addPropertyChangeListener(this);
		super.tablePanel.getToolbar().getButton("Trash").addPropertyChangeListener(this);
		super.tablePanel.getToolbar().getButton("Copy").addPropertyChangeListener(this);
		super.tablePanel.getToolbar().getButton("Print").addPropertyChangeListener(this);
		super.setActionItems(items);
		updateButtonStates();
	}
	// Removes the listeners added in setActionItems after the superclass has cleared the items;
	// propertyChange ignores events once no action items are set.
	@Override
	public void clearActionItems() {
		super.clearActionItems();
		super.tablePanel.getToolbar().getButton("Delete").removePropertyChangeListener(this);
		super.tablePanel.getToolbar().getButton("Trash").removePropertyChangeListener(this);
		super.tablePanel.getToolbar().getButton("Copy").removePropertyChangeListener(this);
		super.tablePanel.getToolbar().getButton("Print").removePropertyChangeListener(this);
	}
	// Delete is the final delete and Cut moves rows to trash (state D). Copy opens a copy, and
	// Print uses the split button's current command. Find runs the entered search, or opens a
	// SearchPrompt when the field is empty or shows only the hint. The superclass handles every
	// action afterwards as well.
	@Override
	public void handleAction(ActionItem action) {
		//handle hot keys
		if(action.getName().equals("Delete")) {
			deleteSelected();
		} else if(action.getName().equals("Cut")) {
			changeState('D');
		} else if(action.getName().equals("Copy")) {
			openMeasurements("Copy");
		} else if(action.getName().equals("Print")) {
			printList(((SplitButton)super.tablePanel.getToolbar().getButton("Print")).getActionCommand());
		} else if(action.getName().equals("Find")) {
			SearchPanel searchPanel = super.tablePanel.getSearchPanel();
			if(!searchPanel.getText().isEmpty() && !ImageUtil.isHintText(searchPanel.getText())) {
				super.tablePanel.getSearchButton().doClick();
			} else {
				new SearchPrompt(searchPanel);
			}
		} 
		super.handleAction(action);
	}
	
	// Opens the measurement editor for the selection, split into manual (MAN) and device series,
	// with the mode taken from the command: Add 1, Edit 2, Copy 3, View and Charts 4. Add replaces
	// the manual series with -1, and device series open only in modes 2 and 4, so Copy and Add
	// never show them. After an accepted editor, batteries whose data changed are reanalysed or
	// the table is refreshed.
	private void openMeasurements(String command) {
		Object[][] rows = super.tablePanel.getSelectedRows();
		String[] seriesMan = new String[0];
		String[] seriesDev = new String[0];
		for(Object[] row:rows) {
			if(String.valueOf(row[tablePanel.getColumnIndex("MXSOURCE")]).equals("MAN")) {
				seriesMan = ArrayTools.append(seriesMan,String.valueOf(row[tablePanel.getColumnIndex("MXSERIES")]));
			} else {
				seriesDev = ArrayTools.append(seriesDev,String.valueOf(row[tablePanel.getColumnIndex("MXSERIES")]));
			}
		}

		String otherTabIDKey = null;
		// Mode 2 is the default, so Edit and any command not matched below open editable.
		int openMode = 2;
		if(command.equals("Add")) {
			seriesMan = new String[]{"-1"};
			openMode = 1;
		} else if(command.equals("View")) {
			openMode = 4;
		} else if(command.equals("Charts")) {
			openMode = 4;
			otherTabIDKey = "TAB_CHARTS";
		} else if(command.equals("Copy")) {
			openMode = 3;
		}

		String searchText = null;
		// While a search is active, its text is passed to the editor.
		if(super.tablePanel.isSearchActive()) searchText = super.tablePanel.getSearchText();
		Vector<Properties> pv = null;
		Vector<Properties> pa = null;

		// Manual series open with false as fourth argument and no tab key; device series open with
		// true and the TAB_CHARTS key when Charts was chosen. Status 1 marks an accepted form.
		if(seriesMan.length >= 1) {
			FormResult queryResult = MxDataQueries.openMxDataEditor(seriesMan,openMode,searchText,false,null);
			if(queryResult != null && queryResult.getStatus() == 1) {
				pv = queryResult.getRows();
				pa = queryResult.getOriginalRows();
			}
		}
		if(seriesDev.length >= 1 && (openMode == 4 || openMode == 2)) {
			FormResult queryResult = MxDataQueries.openMxDataEditor(seriesDev,openMode,searchText,true,otherTabIDKey);
			if(queryResult != null && queryResult.getStatus() == 1) {
				pv = queryResult.getRows();
				pa = queryResult.getOriginalRows();
			}
		}
		
		//get all selected Ids
		boolean shallReload = pv != null && !pv.isEmpty();
		if(pv != null && !pv.isEmpty()) {
			String[] ids = new String[0];
			int cont = pv.size();
			for(int i=0;i<cont;i++) {
				Properties row = pv.elementAt(i);
				String id = row.getProperty("MXMYID",null);
				if(id != null && !ArrayTools.contains(id,ids)) ids = ArrayTools.append(ids,id);
				if(pa != null && i<pa.size()) {
					row = pa.elementAt(i);
					String oldId = row.getProperty("MXMYID",null);
					if(oldId != null && id != null && !oldId.equals(id) && !ArrayTools.contains(oldId,ids)) ids = ArrayTools.append(ids,oldId);
				}
			}

			//initiate prognosis and waste prevention analysis
			if(ids.length >= 1) {
				String dialogName = "CustomDialogPrognosis";
				Config config = BatteryManager.getInstance().getOptions().getConfig();
				boolean loaded = PrognosisPanel.analyzeNewMeasurements(ids,session,dialogName,config,0,false);
				if(loaded) shallReload = false;
				WastePreventionPanel.runMeasurementAnalysis(ids,session,"CustomDialogWaste",config,true,loaded?0:5,false);
			}
		}

		//update data table
		if(shallReload) refreshConnectionState();
	}

	// Joins the conditions of all filter fields into one clause, using the view's current mode as
	// keyword, and returns it as and (...) for the %constraints% placeholder. Battery and device
	// filters pass false and match by id. The others pass true, and size and cell type each name
	// two columns. An empty clause or any exception returns and 0=1, so the filtered list is empty
	// rather than unfiltered.
	private String buildFilterConstraints() {
		//create constraint clause
		StringBuilder clause = new StringBuilder(0);		
		try {
			//add widgets
			String keywords = super.refreshState.getOptions().getMode().toLowerCase();
			DbUtil.addComboConstraint(batteryFilter,clause,keywords,false,new String[]{"MYID"});
			DbUtil.addComboConstraint(sizeFilter,clause,keywords,true,new String[]{"MYSIZE","BASIZE"});
			DbUtil.addComboConstraint(cellTypeFilter,clause,keywords,true,new String[]{"MYCELLTYPE","BACELLTYPE"});
			DbUtil.addTextComboConstraint(categoryFilter,clause,keywords,new String[]{"MYCATEGORY"});
			DbUtil.addComboConstraint(sourceFilter,clause,keywords,true,new String[]{"MXSOURCE"});
			DbUtil.addComboConstraint(deviceFilter,clause,keywords,false,new String[]{"DVID"});
			DbUtil.addComboConstraint(deviceTypeFilter,clause,keywords,true,new String[]{"MXDVTYPE"});
			DbUtil.addComboConstraint(deviceSlotFilter,clause,keywords,true,new String[]{"MXDVBAY"});
			DbUtil.addComboConstraint(programFilter,clause,keywords,true,new String[]{"MXPROGRAM"});
			DbUtil.addComboConstraint(statusFilter,clause,keywords,true,new String[]{"MXSTATUS"});
			DbUtil.addDateConstraint(createdFilter,clause,keywords,new String[]{"MXCREATED"});
			DbUtil.addDateConstraint(changedFilter,clause,keywords,new String[]{"MXCHANGED"});
		} catch(Exception e) {
			e.printStackTrace();
			clause = null;
		}
		return clause!=null && clause.length()>=1?"and ("+clause+")":"and 0=1"; //always false if empty
	}

	
	// Builds an or-joined clause over the checked search fields from the search text with single
	// quotes removed, for example O'Neil is searched as ONeil. Text that parses as an integer also
	// matches MXID when the id box is checked, but -1 counts as not numeric because it doubles as
	// the parse failure value. Device type searches both MXDVTYPE and DVNAME. With no checked
	// field, or after an exception, the result is and 0=1 and the search shows no rows.
	private String buildSearchConstraints() {
		//create constraint clause
		StringBuilder clause = new StringBuilder(0);		
		String keywords = super.tablePanel.getSearchPanel().getText().replaceAll("(['])","");

		try {
			String and = "or";
			int id = -1;
			try {
				id = Integer.parseInt(keywords);
			} catch(Exception e) {}
			boolean numeric = id != -1;
			
			//add keywords only for selected fields
			if(idCheckBox.isSelected() && numeric) {
				DbUtil.addIdSearch(clause,and,id,new String[]{"MXID"});
			}
			if(nameCheckBox.isSelected()) {
				DbUtil.addTextSearch(clause,and,keywords,new String[]{"MYNAME"});
			}
			if(categoryCheckBox.isSelected()) {
				DbUtil.addTextSearch(clause,and,keywords,new String[]{"MYCATEGORY"});
			}
			if(deviceTypeCheckBox.isSelected()) {
				DbUtil.addTextSearch(clause,and,keywords,new String[]{"MXDVTYPE","DVNAME"});
			}
			if(programCheckBox.isSelected()) {
				DbUtil.addTextSearch(clause,and,keywords,new String[]{"MXPROGRAM"});
			}
			if(statusCheckBox.isSelected()) {
				DbUtil.addTextSearch(clause,and,keywords,new String[]{"MXSTATUS"});
			}
			if(createdByCheckBox.isSelected()) {
				DbUtil.addTextSearch(clause,and,keywords,new String[]{"MXCRUSER"});
			}
			if(modifiedByCheckBox.isSelected()) {
				DbUtil.addTextSearch(clause,and,keywords,new String[]{"MXCHUSER"});
			}
		} catch(Exception e) {
			e.printStackTrace();
			clause = null;
		}
		return clause!=null && clause.length()>=1?"and ("+clause+")":"and 0=1"; //always false if empty
	}
	
	// Each command is handled later on the event thread through invokeLater, after the current
	// event has finished. Commands from the toolbar, the print menu and the search view are
	// dispatched by name. Any other command refreshes only when it comes from the search field.
	@Override
	public void actionPerformed(ActionEvent e) {
			SwingUtilities.invokeLater(()->{
			String action = e.getActionCommand();
			Object source = e.getSource();
	
			if(action.equals("Add") || action.equals("Edit") || action.equals("View") || action.equals("Copy")) {
				openMeasurements(action);
			} else if(action.equals(prognosisCommand)) {
				analyzePrognosis();
			} else if(action.equals(wasteCommand)) {
				analyzeWaste();
			} else if(action.equals(chartsCommand)) {
				openMeasurements(action);
			} else if(action.equals(assembleCommand)) {
				assembleSeries();
			} else if(action.equals("Active")) {
				changeState('A');
			} else if(action.equals("Inactive")) {
				changeState('I');
			} else if(action.equals("Trash")) {
				changeState('D');
			} else if(action.equals("Delete")) {
				deleteSelected();
			} else if(action.equals("Refresh")) {
				refreshConnectionState();
			} else if(action.equals("printPortrait") || action.equals("printLandscape")) {
				printList(action);
			} else {
				if(source == tablePanel.getSearchField()) refreshConnectionState();
			}
		});
	}

	// Prints the table through the application's print runner with the saved printing options.
	// lowInk and noBackground default to true, scale to 100 percent and margin to 6. printPortrait
	// gives page format 1, and every other command gives 2. The status line reads, for example,
	// Items 1...25 of 130 (searching for "cell"). An active search takes precedence over an active
	// filter, and with no rows from is 0.
	private void printList(String action) {
		BatteryManager bm = BatteryManager.getInstance();
		AppPreferences options = bm.getOptions();
		PrintJobRunner pjr = bm.getPrintJobRunner();
		ProductInfo pi = bm.getDeployProperties();
		DatabaseManager dm = BatteryManager.getInstance().getDatabaseManager();
		DatabaseInfo info = session.getManager().getDatabaseInfo(session);
		byte pageFormat = (byte)(action.equals("printPortrait")?1:2);
		boolean lowInk = OptionStore.isLowInk("OptionsPrinting",options.getConfig(),true);
		boolean noBackground = OptionStore.isNoBackground("OptionsPrinting",options.getConfig(),true);
		float scale = UnitConverter.percentToScale(OptionStore.getScale("OptionsPrinting",options.getConfig(),100));
		String software = pi.getName();
		int margin = OptionStore.getMargin("OptionsPrinting",options.getConfig(),6);
		String header = BatteryManager.getLocalizedText(MeasurementTab.class,"PRINT_TITLE",new String[]{"(%database%)"},new String[]{info.getDisplayName("?")});
		String total = String.valueOf(tablePanel.getPager().getTotalCount());
		String from = String.valueOf(total.equals("0")?0:tablePanel.getPager().getFirstRow());
		String to = String.valueOf(tablePanel.getPager().getLastRow());
		String status = BatteryManager.getLocalizedText(MeasurementTab.class,"PRINT_ITEMS",new String[]{"(%from%)","(%to%)","(%total%)"},new String[]{from,to,total});
		if(tablePanel.isSearchActive()) {
			status += " ("+BatteryManager.getLocalizedText(MeasurementTab.class,"PRINT_SEARCH");
			status += " \""+tablePanel.getSearchText()+"\")";
		} else if(tablePanel.isFilterActive()) {
			status += " ("+BatteryManager.getLocalizedText(MeasurementTab.class,"PRINT_FILTER");
			status += " \""+tablePanel.getFilterText()+"\")";
		}
		String userName = dm.getUserName(session);
		String provider = pi.getCopyright().replaceAll("(^Copyright[ ]*)","");
		BufferedImage icon = ImageUtil.toBufferedImage(IconLoader.loadImage(MainWindow.batteryIconUrl.toString()));
		String factory = pi.getVendor();
		PrintSettings settings = PrintUtil.createSettings(tablePanel,pageFormat,scale,software,margin,header,status,userName,icon,provider,factory,true,false,null,null,null,3,null,null,true);
		String printer = OptionStore.getPrinterName("OptionsPrinting",options.getConfig(),"");
		// A saved printer is used only when its name is not blank and PrintJobRunner reports it
		// present; otherwise null is passed to print.
		boolean printerExists = printer != null  && !printer.trim().isEmpty();
		if(printerExists) printerExists = PrintJobRunner.printerExists(printer,true);
		pjr.print(false,printer != null && printerExists?PrintJobRunner.findPrinter(printer):null,bm.getMainWindow(),bm.getMainWindow().getStatusPanel(),settings,lowInk,noBackground);
	}
	
	// Runs the prognosis for the distinct battery ids of the selection; rows without an id are
	// skipped, and nothing happens when none remain. Unlike the calls made after data changes, it
	// passes true as the last argument.
	protected void analyzePrognosis() {
		String[] series = new String[0];
		Object[][] data = tablePanel.getSelectedRows();
		for(Object[] row:data) {
			Hashtable<String,Object> values = TableUtil.toMap(row,columns);
			int id = NumberFormatter.toInt(values.get("MYID"),-1);
			if(id != -1 && !ArrayTools.contains(String.valueOf(id),series)) series = ArrayTools.append(series,String.valueOf(id));
		}
		if(series.length >= 1) {
			String dialogName = "CustomDialogPrognosis";
			Config config = BatteryManager.getInstance().getOptions().getConfig();
			PrognosisPanel.analyzeNewMeasurements(series,session,dialogName,config,0,true);
		}
	}
	
	// Collects ids the same way as analyzePrognosis, then runs the waste analysis with false, 0
	// and true as its last three arguments; the calls made after data changes pass true, 0 or 5,
	// and false.
	protected void analyzeWaste() {
		String[] series = new String[0];
		Object[][] data = tablePanel.getSelectedRows();
		for(Object[] row:data) {
			Hashtable<String,Object> values = TableUtil.toMap(row,columns);
			int id = NumberFormatter.toInt(values.get("MYID"),-1);
			if(id != -1 && !ArrayTools.contains(String.valueOf(id),series)) series = ArrayTools.append(series,String.valueOf(id));
		}
		if(series.length >= 1) {
			String dialogName = "CustomDialogWaste";
			Config config = BatteryManager.getInstance().getOptions().getConfig();
			WastePreventionPanel.runMeasurementAnalysis(series,session,dialogName,config,false,0,true);
		}
	}
	
	// Only enabled changes of the watched toolbar buttons matter; before setActionItems or after
	// clearActionItems there is nothing to update.
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		//trigger Button state change
		if(super.getActionItems() == null) 	return;
		if(evt.getPropertyName().equals("enabled")) {
			updateButtonStates();
			return;
		}
	}
	
	// Copies each toolbar button's enabled state to the matching global menu buttons: Delete to
	// Delete, Trash to Cut, Copy to Copy and Print to Print. Find is always enabled, and a null
	// result from findButtons skips that item.
	protected void updateButtonStates() {
		Component origin = null;
		AbstractButton[] buttons = null;

		origin = super.tablePanel.getToolbar().getButton("Delete");
		buttons = ActionItem.findButtons(super.getActionItems(),"Delete");
		if(buttons != null) for(AbstractButton button:buttons) button.setEnabled(origin.isEnabled());

		origin = super.tablePanel.getToolbar().getButton("Trash");
		buttons = ActionItem.findButtons(super.getActionItems(),"Cut");
		if(buttons != null) for(AbstractButton button:buttons) button.setEnabled(origin.isEnabled());

		origin = super.tablePanel.getToolbar().getButton("Copy");
		buttons = ActionItem.findButtons(super.getActionItems(),"Copy");
		if(buttons != null) for(AbstractButton button:buttons) button.setEnabled(origin.isEnabled());

		origin = super.tablePanel.getToolbar().getButton("Print");
		buttons = ActionItem.findButtons(super.getActionItems(),"Print");
		if(buttons != null) for(AbstractButton button:buttons) button.setEnabled(origin.isEnabled());

		buttons = ActionItem.findButtons(super.getActionItems(),"Find");
		if(buttons != null) for(AbstractButton button:buttons) button.setEnabled(true);
	}
	
	// Merges the series chosen in selectSeries into one. The series of the row with the smallest
	// MXID is kept, and every MXRAWDATA and MXDATA row of the other series is moved to it in one
	// transaction, with an update changelog per row. Example: MXID 120 in A, 98 in B and 131 in C
	// keeps B and rewrites A and C. Afterwards the affected batteries are reanalysed or the table
	// is refreshed.
	protected void assembleSeries() {
		if(!session.isOpen()) return;

		//open data selection panel
		Object[][] selection = selectSeries();
		if(selection == null || selection.length == 0) {
			BatteryManager.getInstance().getMainWindow().getStatusPanel().getMessageBar().showMessage(
			BatteryManager.getLocalizedText(this.getClass(),"ASSEMBLY_CANCELLED"),MessageType.INFO,5000);
			return;
		}
		
		//extract chosen series
		int lastID = Integer.MAX_VALUE;
		String replacedSeries = null;
		String[] series = new String[0];
		String[] myIDs = new String[0];
		for(Object[] row:selection) {
			Hashtable<String,Object> values = TableUtil.toMap(row,columns);
			// MXID is shown formatted, so it is parsed back with the same locale and #,###,###,###
			// pattern. An unparsable value yields -1, which is below every real id and makes that
			// row's series the kept one.
			int mxID = NumberFormatter.parse(String.valueOf(values.get("MXID")),TranslationBundle.getLocale(BatteryManager.getInstance().getLocale()),"#,###,###,###",-1);
			String mxSeries = (String)values.get("MXSERIES");
			if(mxID < lastID) {
				lastID = mxID;
				replacedSeries = mxSeries;
			}
			if(!ArrayTools.contains(mxSeries,series)) series = ArrayTools.append(series,mxSeries);

			//collect all affected battery ids
			int myID = NumberFormatter.toInt(values.get("MYID"),-1);
			if(myID != -1 && !ArrayTools.contains(String.valueOf(myID),myIDs)) myIDs = ArrayTools.append(myIDs,String.valueOf(myID));
		}
		// Without a kept series there is nothing to merge, and the method ends without a message.
		if(replacedSeries == null) return;
		DelimitedList list = new DelimitedList(",");
		// The kept series is left out, and the quoted rest becomes the IN list for both update
		// queries.
		for(String serie:series) {
			if(!serie.equals(replacedSeries)) list.add("'"+serie+"'");
		}

		//get connection
		Connection con = null;
		String dbName = session.getDatabaseName();
		try {con = session.getConnection(dbName);} catch(Exception ex) {}
		
		//init transaction
		boolean autoCommit = false;
		try {
			autoCommit = DbUtil.beginTransaction(con);
		} catch (Exception e) {
			e.printStackTrace();
			try {session.releaseConnection(con,dbName);} catch (Exception ee) {}
			return;
		}
		
		//move the other series to the kept one and write changelogs
		ChangeLogWriter logMaker = BatteryManager.getInstance().getDatabaseManager()::writeUpdateChangelog;
		boolean sessionState;
		try {
			//update ID
			String sql = BatteryManager.getDatabaseText(MxDataQueries.class,"SELECT_FOR_UPDATE_MXRAWDATA_MRSERIES",session,true);
			sql = sql.replaceAll("(%mrserieslist%)",list.toString());
			// Raw data rows are changed through an updatable result set. The MRDATA blob is read
			// once and wrapped into both the old and the new record so the changelog carries it on
			// both sides, while only MRSERIES changes.
			ResultSet rs = DbUtil.executeQuery(con,sql,ResultSet.CONCUR_UPDATABLE);
			while(rs.next()) {
				List<Pair<String,Object>> blobs = new ArrayList<>();
				byte[] blob = session.readBlob(rs,"MRDATA");
				Pair<String,Object> pair = new ImmutablePair<>("MRDATA",RecordMapper.wrapBlob(blob));
				blobs.add(pair);
				int id = rs.getInt("MRID");
				DbRecord recOld = RecordMapper.readRecord(rs,session,blobs);
				rs.updateString("MRSERIES",replacedSeries);
				rs.updateRow();
				DbRecord recNew = RecordMapper.readRecord(rs,session,blobs);
				//create Changelog
				logMaker.createUPDATEChangelog(session,"MXRAWDATA",recOld,recNew,id);
			}
			DbUtil.closeResultSet(rs);

			// MXDATA rows of the other series are moved the same way without blob handling; both
			// updates share one transaction and one sessionState.
			rs = DbUtil.executeQuery(con,BatteryManager.getDatabaseText(MxDataQueries.class,"SELECT_FOR_UPDATE_MXDATA_MXSERIES",session,true).replaceAll("(%mxserieslist%)",list.toString()),ResultSet.CONCUR_UPDATABLE);
			while(rs.next()) {
				int id = rs.getInt("MXID");
				DbRecord recOld = RecordMapper.readRecord(rs,session,null);
				rs.updateString("MXSERIES",replacedSeries);
				rs.updateRow();
				DbRecord recNew = RecordMapper.readRecord(rs,session,null);
				//create Changelog
				logMaker.createUPDATEChangelog(session,"MXDATA",recOld,recNew,id);
			}
			DbUtil.closeResultSet(rs);
			sessionState = true;
		} catch(Exception ex) {
			sessionState = false;
		}

		//close transaction
		try {DbUtil.endTransaction(con,sessionState,autoCommit);} catch(Exception e) {sessionState = false;}
		
		//release connection
		try {session.releaseConnection(con,dbName);} catch(Exception ex) {}
		
		// The success count is the number of rows chosen in the dialog, not the number of
		// rewritten database rows.
		if(sessionState) {
			BatteryManager.getInstance().getMainWindow().getStatusPanel().getMessageBar().showMessage(
				BatteryManager.getLocalizedText(this.getClass(),"SUCCESS_ASSEMBLED",new String[]{"(%count%)"},new String[]{String.valueOf(selection.length)}),MessageType.INFO,5000);
			//update state
			boolean shallReload = true;
			if(myIDs.length >= 1) { //initiate prognosis and waste prevention analysis
				String dialogName = "CustomDialogPrognosis";
				Config config = BatteryManager.getInstance().getOptions().getConfig();
				boolean loaded = PrognosisPanel.analyzeNewMeasurements(myIDs,session,dialogName,config,0,false);
				if(loaded) shallReload = false;
				WastePreventionPanel.runMeasurementAnalysis(myIDs,session,"CustomDialogWaste",config,true,loaded?0:5,false);
			}
			if(shallReload) refreshConnectionState();
		} else {
			BatteryManager.getInstance().getMainWindow().getStatusPanel().getMessageBar().showStatus(BatteryManager.getLocalizedText(this.getClass(),"ERROR_ASSEMBLED"),MessageType.ERROR);
		}
	}
	
	// Shows a 700 by 450 chooser listing the rows loaded from this table into an MxDataPanel,
	// placed by DialogLocator relative to the main window. Only dialog result 1 returns the
	// panel's selected rows; any other result returns null, which assembleSeries reports as
	// cancelled.
	protected Object[][] selectSeries() {
		AppPreferences options = BatteryManager.getInstance().getOptions();
		MxDataPanel panel = new MxDataPanel();
		MainWindow parent = BatteryManager.getInstance().getMainWindow();
		ModalDialog dialog = ModalDialog.create(parent,BatteryManager.getLocalizedText(this.getClass(),"ASSEMBLY_CHOOSER_TITLE"),null,null,panel);
		dialog.getOkButton().setText(BatteryManager.getLocalizedText(this.getClass(),"ASSEMBLY_CHOOSER_BUTTON"));
		dialog.setAutoPack(false);
		Dimension size = new Dimension(700,450);
		dialog.setSize(size);
		if(parent instanceof Window) {
			Point location = DialogLocator.computeLocation((Window)parent,size.width,size.height);
			dialog.setLocation(location);
		}
		panel.setUnitHost(dialog.getMessagePanel());
		panel.loadRows(tablePanel,session);
		dialog.setHelpId(BatteryManager.lookupLogValue("BATTMAN_HELP_ID_ASSEMBLY_CHOOSER"));
		dialog.registerCloseKey(KeyEvent.VK_ESCAPE);
		BatteryManager.getInstance().attachMenu(dialog);
		options.openDialog("AssemblyChooserDialog",dialog);
		dialog.toFront();
		if(dialog.getResult() == 1) return panel.getSelectedRows();
		return null;
	}
}
