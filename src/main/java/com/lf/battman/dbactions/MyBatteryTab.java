/*
 * Shows the user's batteries (MYBATTERY rows) in a paged, filterable and searchable table, and
 * carries out the toolbar and menu commands on the selected rows. The constructor builds the
 * toolbar, the renderers, the filter panel (initTask) and the search panel. The three table models
 * are created lazily by initTable on the first refreshConnectionState, and each takes its SQL from
 * the named queries on the class through buildQuery. The shared session field feeds every database
 * step, and getSelectedIds turns the selected rows into MYIDs for editing, state changes,
 * permanent deletion, the analyses and the charging history. Property change listeners copy the
 * enabled state of the toolbar buttons onto the matching menu items.
 */
package com.lf.battman.dbactions;

import com.lf.battman.core.AppPreferences;
import com.lf.battman.core.BatteryManager;
import com.lf.battman.core.BattmanConstants;
import com.lf.battman.core.DatabaseManager;
import com.lf.battman.battery.BatteryLifecycle;
import com.lf.battman.battery.BatteryQueries;
import com.lf.battman.battery.MxDataQueries;
import com.lf.battman.core.DialogManager;
import com.lf.battman.devices.ChargingHistoryPanel;
import com.lf.battman.devices.PrognosisPanel;
import com.lf.battman.devices.WastePreventionPanel;
import com.lf.battman.gui.MainWindow;
import com.lf.commons.unit.ConfigBinder;
import com.lf.commons.core.CoreConfig;
import com.lf.commons.db.DatabaseInfo;
import com.lf.commons.db.DatabaseRef;
import com.lf.commons.db.DbRecord;
import com.lf.commons.db.DbUtil;
import com.lf.commons.db.QueryBuilder;
import com.lf.commons.db.QueryDefinition;
import com.lf.commons.db.QueryDefinitions;
import com.lf.commons.db.changelog.ChangelogCreator;
import com.lf.commons.db.changelog.ChangelogUtil;
import com.lf.commons.db.changelog.DeleteLogCreator;
import com.lf.commons.dialog.QuestionDialog;
import com.lf.commons.dialog.options.OptionStore;
import com.lf.commons.i18n.TranslationBundle;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;
import com.lf.commons.config.Config;
import com.lf.commons.print.PrintSettings;
import com.lf.commons.report.PrintUtil;
import com.lf.commons.print.PrintJobRunner;
import com.lf.commons.print.UnitConverter;
import com.lf.commons.swing.ActionItem;
import com.lf.commons.swing.FindDialog;
import com.lf.commons.gui.ModalDialog;
import com.lf.commons.swing.IconLoader;
import com.lf.commons.swing.ImageUtil;
import com.lf.commons.swing.buttons.SplitButton;
import com.lf.commons.swing.cells.LinkCell;
import com.lf.commons.swing.cells.LinkListener;
import com.lf.commons.swing.cells.ProgressRenderer;
import com.lf.commons.swing.cells.RowHighlighter;
import com.lf.commons.swing.combo.ComboUtil;
import com.lf.commons.swing.combo.DeviceSelection;
import com.lf.commons.swing.status.MessageType;
import com.lf.commons.swing.search.SearchField;
import com.lf.commons.table.ColumnDefinition;
import com.lf.commons.table.RowCheck;
import com.lf.commons.table.RowFormatter;
import com.lf.commons.table.RowSource;
import com.lf.commons.table.TablePanel;
import com.lf.commons.table.TableUtil;
import com.lf.commons.table.ToolbarAction;
import com.lf.commons.table.model.DataTableModel;
import com.lf.commons.table.renderer.NumberRenderer;
import com.lf.commons.table.renderer.StateRenderer;
import com.lf.commons.units.filter.QueryFilterPanel;
import com.lf.commons.units.filter.items.QueryFilterDay;
import com.lf.commons.units.filter.items.QueryFilterSelection;
import com.lf.commons.units.filter.items.QueryFilterText;
import com.lf.commons.units.filter.items.SpecialEntry;
import com.lf.commons.units.search.DataStateBuilder;
import com.lf.commons.units.search.DataStatePanel;
import com.lf.commons.util.ArrayUtils;
import com.lf.commons.util.NumberFormatter;
import com.lf.commons.util.ProductInfo;
import com.lf.commons.util.StringJoiner;
import com.lf.commons.views.filter.fields.TextComboFilter;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.beans.Beans;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.tuple.ImmutablePair;

/**
 * The tab with the table of my batteries: each battery with its type, its current lifecycle phase
 * and the charge percent of its last prognosis.
 */
@QueryDefinitions({
	// buildQuery loads these definitions by name through getDatabaseText and fills %rowstates%
	// with the table's row states and %constraints% with an "and ..." clause or nothing.
	// SELECT_FOR_DELETE is used by deleteBatteries with %myids% replaced. Battery types join only
	// when their row state is 'A' or 'I', so a type in any other state leaves BANAME null. The
	// coalesce calls let a battery's own size, cell type, voltage and capacity win over the values
	// of its type. The data query's column order is what the row formatter in initTable reads
	// position by position.
	@QueryDefinition(
		name="COUNT_QUERY",
		sql="select count(*) from %MYBATTERY% " +
			"left outer join %BATTERY% on BAID=MYBAID and BAROWSTATE in ('A', 'I') " +
			"left outer join %VWLICURRENTPHASE% on LIMYID=MYID " +
			"where MYROWSTATE in %rowstates% %constraints%"
	),
	@QueryDefinition(
		name="DATA_QUERY",
		sql="select " +
			"MYID,MYROWSTATE,MYNAME,PRPERCENT,LIPHASE,BANAME,MYCATEGORY," +
			"coalesce(MYSIZE,BASIZE) as MYSIZE,coalesce(MYCELLTYPE,BACELLTYPE) as MYCELLTYPE," +
			"coalesce(MYVOLTAGE,BAVOLTAGE) as MYVOLTAGE,coalesce(MYCAPACITY,BACAPACITY) as MYCAPACITY,MYCOMMENT," +
			"MYCREATED,MYCRUSER,MYCHANGED,MYCHUSER," +
			"MYBAID,MYCAPAUNIT,BACAPAUNIT,BAROWSTATE " +
			"from %MYBATTERY% " +
			"left outer join %BATTERY% on BAID=MYBAID and BAROWSTATE in ('A', 'I') " +
			"left outer join %VWLICURRENTPHASE% on LIMYID=MYID " +
			"left outer join %PROGNOSIS% on PRMYID=MYID " +
			"where MYROWSTATE in %rowstates% %constraints% " +
			"order by MYNAME asc"
	),
	@QueryDefinition(
		name="SELECT_FOR_DELETE",
		sql="select %MYBATTERY%.* from %MYBATTERY% " +
			"where MYID in (%myids%)"
	)
})
public class MyBatteryTab extends DatabaseSessionUnit implements PropertyChangeListener {

	/** The 24 pixel icon of the prognosis (state of charge) analysis. */
	public static final URL percent24Icon = MyBatteryTab.class.getResource("/com/lf/battman/resource/percent_24.png");

	/** The 24 pixel icon of the waste prevention analysis. */
	public static final URL recycle24Icon = MyBatteryTab.class.getResource("/com/lf/battman/resource/recycle_24.png");

	/** The toolbar command of the prognosis analysis. */
	public static final String prognosisCommand = "Prognosis";

	/** The toolbar command of the waste prevention analysis. */
	public static final String wasteCommand = "Waste";

	/** All columns of the table and the result set mapping index. */
	protected final static ColumnDefinition[] columns={
		new ColumnDefinition(BatteryManager.getLocalizedText(MyBatteryTab.class, "COLUMN_MYID"), "MYID", true),
		new ColumnDefinition(BatteryManager.getLocalizedText(MyBatteryTab.class, "COLUMN_MYROWSTATE"), "MYROWSTATE", true),
		new ColumnDefinition(BatteryManager.getLocalizedText(MyBatteryTab.class, "COLUMN_MYNAME"), "MYNAME", true),
		new ColumnDefinition(BatteryManager.getLocalizedText(MyBatteryTab.class, "COLUMN_PRPERCENT"), "PRPERCENT", true),
		new ColumnDefinition(BatteryManager.getLocalizedText(MyBatteryTab.class, "COLUMN_LIPHASE"), "LIPHASE", true),
		new ColumnDefinition(BatteryManager.getLocalizedText(MyBatteryTab.class, "COLUMN_BANAME"), "BANAME", true),
		new ColumnDefinition(BatteryManager.getLocalizedText(MyBatteryTab.class, "COLUMN_MYCATEGORY"), "MYCATEGORY", true),
		new ColumnDefinition(BatteryManager.getLocalizedText(MyBatteryTab.class, "COLUMN_MYSIZE"), "MYSIZE", true),
		new ColumnDefinition(BatteryManager.getLocalizedText(MyBatteryTab.class, "COLUMN_MYCELLTYPE"), "MYCELLTYPE", true),
		new ColumnDefinition(BatteryManager.getLocalizedText(MyBatteryTab.class, "COLUMN_MYVOLTAGE"), "MYVOLTAGE", true),
		new ColumnDefinition(BatteryManager.getLocalizedText(MyBatteryTab.class, "COLUMN_MYCAPACITY"), "MYCAPACITY", true),
		new ColumnDefinition(BatteryManager.getLocalizedText(MyBatteryTab.class, "COLUMN_MYCOMMENT"), "MYCOMMENT", true),
		new ColumnDefinition("", "MYCREATED", false),
		new ColumnDefinition("", "MYCRUSER", false),
		new ColumnDefinition("", "MYCHANGED", false),
		new ColumnDefinition("", "MYCHUSER", false),
		new ColumnDefinition("", "MYBAID", false),
		new ColumnDefinition("", "MYCAPAUNIT", false),
		new ColumnDefinition("", "BACAPAUNIT", false),
		new ColumnDefinition("", "BAROWSTATE", false)
	};

	/** The selected session for this table, ignored if <code>null</code>. */
	protected DatabaseRef session=null;

	/** The filter for battery types, ignored if <code>null</code>. */
	protected QueryFilterSelection batteryFilter=null;

	/** The filter for the current lifecycle phase, ignored if <code>null</code>. */
	protected QueryFilterSelection lifecycleFilter=null;

	/** The filter for categories (typed or chosen), ignored if <code>null</code>. */
	protected TextComboFilter categoryFilter=null;

	/** The filter for battery sizes, ignored if <code>null</code>. */
	protected QueryFilterSelection sizeFilter=null;

	/** The filter for cell types, ignored if <code>null</code>. */
	protected QueryFilterSelection cellTypeFilter=null;

	/** The filter by creation date, ignored if <code>null</code>. */
	protected QueryFilterText createdFilter=null;

	/** The filter by change date, ignored if <code>null</code>. */
	protected QueryFilterText changedFilter=null;

	/** The general search for id in database, ignored if <code>null</code>. */
	protected JCheckBox idCheck=null;

	/** The general search for the battery name, ignored if <code>null</code>. */
	protected JCheckBox nameCheck=null;

	/** The general search for the battery type name, ignored if <code>null</code>. */
	protected JCheckBox typeCheck=null;

	/** The general search for categories, ignored if <code>null</code>. */
	protected JCheckBox categoryCheck=null;

	/** The general search for sizes, ignored if <code>null</code>. */
	protected JCheckBox sizeCheck=null;

	/** The general search for cell types, ignored if <code>null</code>. */
	protected JCheckBox cellTypeCheck=null;

	/** The general search for id 1/2, ignored if <code>null</code>. */
	protected JCheckBox idSearchCheck=null;

	/** The general search for the order id, ignored if <code>null</code>. */
	protected JCheckBox orderCheck=null;

	/** The general search for the comment, ignored if <code>null</code>. */
	protected JCheckBox commentCheck=null;

	/** The general search for the user who created the battery, ignored if <code>null</code>. */
	protected JCheckBox createdByCheck=null;

	/** The general search for the user who last changed the battery, ignored if <code>null</code>. */
	protected JCheckBox changedByCheck=null;

	/** 
	 * A constructor only for design time and resource generation.
	 * @throws InstantiationException if not called at design time
	 */
	@TranslationTexts(value={
		@TranslationEntry(key="COLUMN_MYID", text="Id"),
		@TranslationEntry(key="COLUMN_MYROWSTATE", text="St"),
		@TranslationEntry(key="COLUMN_MYNAME", text="Name"),
		@TranslationEntry(key="COLUMN_PRPERCENT", text="%"),
		@TranslationEntry(key="COLUMN_LIPHASE", text="Phase"),
		@TranslationEntry(key="COLUMN_BANAME", text="Battery Type"),
		@TranslationEntry(key="COLUMN_MYCATEGORY", text="Category"),
		@TranslationEntry(key="COLUMN_MYSIZE", text="Size"),
		@TranslationEntry(key="COLUMN_MYCELLTYPE", text="Cell Type"),
		@TranslationEntry(key="COLUMN_MYVOLTAGE", text="Volts"),
		@TranslationEntry(key="COLUMN_MYCAPACITY", text="Capacity"),
		@TranslationEntry(key="COLUMN_MYCOMMENT", text="Comment"),
		@TranslationEntry(key="PROGRESS_TOOLTIP", text="This battery had about %value% percent of its total capacity left after charging (prediction)"),
		@TranslationEntry(key="TAB_TITLE", text="My Batteries"),
		@TranslationEntry(key="TAB_TOOLTIP", text="The batteries you own, each one based on a battery type or described on its own"),
		@TranslationEntry(key="TABLE_TITLE", text="My Batteries"),
		@TranslationEntry(key="SEARCH_HINT", text="Enter name/value"),
		@TranslationEntry(key="TOOLTIP_ADD", text="Create a new battery"),
		@TranslationEntry(key="TOOLTIP_PROGNOSIS", text="Run state of charge analysis for the selected batteries"),
		@TranslationEntry(key="TOOLTIP_WASTE", text="Run waste prevention analysis for the selected batteries"),
		@TranslationEntry(key="TOOLTIP_EDIT", text="Edit the selected batteries"),
		@TranslationEntry(key="TOOLTIP_VIEW", text="View the selected batteries (read-only)"),
		@TranslationEntry(key="TOOLTIP_COPY", text="Copy the selected batteries"),
		@TranslationEntry(key="TOOLTIP_ACTIVE", text="Reactivate the selected batteries"),
		@TranslationEntry(key="TOOLTIP_INACTIVE", text="Deactivate the selected batteries"),
		@TranslationEntry(key="TOOLTIP_TRASH", text="Delete the selected batteries (moved to trash)"),
		@TranslationEntry(key="TOOLTIP_DELETE", text="Delete the selected batteries from trash (final delete)"),
		@TranslationEntry(key="TOOLTIP_REFRESH", text="Refresh the battery list"),
		@TranslationEntry(key="TOOLTIP_PRINT", text="Print the battery list, press arrow to choose orientation"),
		@TranslationEntry(key="POPUP_ADD", text="New Battery..."),
		@TranslationEntry(key="POPUP_PROGNOSIS", text="Analyze States of Charge..."),
		@TranslationEntry(key="POPUP_WASTE", text="Analyze Waste Prevention..."),
		@TranslationEntry(key="TOOLTIP_HISTORY", text="Show the charging history of the selected battery"),
		@TranslationEntry(key="POPUP_HISTORY", text="Charging History..."),
		@TranslationEntry(key="POPUP_EDIT", text="Edit..."),
		@TranslationEntry(key="POPUP_VIEW", text="View..."),
		@TranslationEntry(key="POPUP_COPY", text="Copy..."),
		@TranslationEntry(key="POPUP_ACTIVE", text="Reactivate"),
		@TranslationEntry(key="POPUP_INACTIVE", text="Deactivate"),
		@TranslationEntry(key="POPUP_TRASH", text="Move to Trash"),
		@TranslationEntry(key="POPUP_DELETE", text="Delete..."),
		@TranslationEntry(key="POPUP_REFRESH", text="Refresh List"),
		@TranslationEntry(key="POPUP_PRINT", text="Print..."),
		@TranslationEntry(key="ERROR_CHANGE", text="Error: The selected batteries could not be changed"),
		@TranslationEntry(key="SUCCESS_CHANGE", text="Successfully changed %count% batteries"),
		@TranslationEntry(key="ERROR_DELETED", text="Error: The selected datasets could not be deleted"),
		@TranslationEntry(key="SUCCESS_DELETED", text="Successfully deleted %count% batteries"),
		@TranslationEntry(key="ASK_DELETE", text="<html>Shall the battery dataset(s) be deleted?<br>You will not be able to restore it, the data will be lost!<br>&nbsp;<br>Dependent datasets will be deleted as well:<br>&nbsp;<br>Lifecycle Phases, Measurements, Prognoses, Waste Prevention</html>"),
		@TranslationEntry(key="BUTTON_DELETE", text="Delete"),
		@TranslationEntry(key="BUTTON_DELETE_KEEP", text="Keep"),
		@TranslationEntry(key="FILTER_VIEW", text="My Batteries Filters"),
		@TranslationEntry(key="FILTER_BATTERY", text="By Battery Type"),
		@TranslationEntry(key="FILTER_LIFECYCLE", text="By Lifecycle Phase"),
		@TranslationEntry(key="FILTER_CATEGORY", text="By Category"),
		@TranslationEntry(key="FILTER_SIZE", text="By Size"),
		@TranslationEntry(key="FILTER_CELLTYPE", text="By Cell Type"),
		@TranslationEntry(key="FILTER_CREATED", text="By Creation Date"),
		@TranslationEntry(key="FILTER_CHANGED", text="By Change Date"),
		@TranslationEntry(key="SEARCH_VIEW", text="My Batteries Search"),
		@TranslationEntry(key="SEARCH_MYID", text="Id"),
		@TranslationEntry(key="SEARCH_NAME", text="Name"),
		@TranslationEntry(key="SEARCH_BANAME", text="Battery Type"),
		@TranslationEntry(key="SEARCH_CATEGORY", text="Category"),
		@TranslationEntry(key="SEARCH_SIZE", text="Sizes"),
		@TranslationEntry(key="SEARCH_CELLTYPE", text="Cell Type"),
		@TranslationEntry(key="SEARCH_ID", text="ID 1/2"),
		@TranslationEntry(key="SEARCH_ORDER", text="Order Id"),
		@TranslationEntry(key="SEARCH_COMMENT", text="Comment"),
		@TranslationEntry(key="SEARCH_CRUSER", text="Created By"),
		@TranslationEntry(key="SEARCH_CHUSER", text="Modified By"),
		@TranslationEntry(key="PRINT_TITLE", text="My Batteries [%database%]"),
		@TranslationEntry(key="PRINT_SEARCH", text="searching for"),
		@TranslationEntry(key="PRINT_FILTER", text="filtering"),
		@TranslationEntry(key="PRINT_ITEMS", text="Items %from%...%to% of %total%"),
	})
	public MyBatteryTab() throws InstantiationException {
		// Any call outside design time throws, so at run time tabs are built only through the
		// session constructor. The translation entries above supply the default texts for every
		// key read through getLocalizedText.
		if (!Beans.isDesignTime()) throw new InstantiationException("Do not use this constructor!");
	}
	
	/**
	 * Create a new table panel and a tab to show it.
	 * @param session the session return by a previous login dialog not <code>null</code>
	 */
	public MyBatteryTab(DatabaseRef session) {
		
		//Initialize the table

		super(
			BatteryManager.getLocalizedText(MyBatteryTab.class, "TAB_TITLE"),
			BatteryManager.getLocalizedText(MyBatteryTab.class, "TAB_TOOLTIP"),
			false,
			(ImageIcon)IconLoader.getInstance().getIcon(BattmanConstants.batteryIcon.toString()),
			BatteryManager.getInstance().getMainWindow().getTableMenu(),
			BatteryManager.lookupLogValue("COMMONS_HELP_ID_DATABASE_SESSION_WINDOW")
		);
		
		// The page size comes from the shared "DatabaseSessionUnitListEntries" setting, with 25
		// rows when nothing is stored.
		Integer value=(Integer)CoreConfig.getValue("DatabaseSessionUnitListEntries", Integer.valueOf(25));
		tablePanel.getTable().setPageSize(value);
		
		// The session must be set before initTask and createSearchPanel run at the end of this
		// constructor, because both test it and build their registration keys from it.
		this.session=session;
		
		//Create the actual table of a component from a model.
		tablePanel.setTitle(BatteryManager.getLocalizedText(MyBatteryTab.class, "TABLE_TITLE"));
		
		//Set the title icon of the table panel.
		ImageIcon icon=(ImageIcon)IconLoader.getInstance().getIcon(BattmanConstants.batteryIcon.toString());
		tablePanel.setTitleIcon(ImageUtil.scaleIcon(icon, 24));
		
		//Register the labels of the shortcut actions.
		menuLabels=(String[])ArrayUtils.add(menuLabels, "Delete");
		// handleAction has a branch for each of these five labels: Delete, Cut, Copy, Print and
		// Find.
		menuLabels=(String[])ArrayUtils.add(menuLabels, "Cut");
		menuLabels=(String[])ArrayUtils.add(menuLabels, "Copy");
		menuLabels=(String[])ArrayUtils.add(menuLabels, "Print");
		menuLabels=(String[])ArrayUtils.add(menuLabels, "Find");

		//Add shortcut for Cut and Copy
		tablePanel.getTable().getActionMap().put("cut", new ListShortcutAction(this, "cut"));
		// The table's own "cut" and "copy" entries in its ActionMap are replaced, so those
		// keyboard shortcuts go through this tab instead of the table's default actions.
		tablePanel.getTable().getActionMap().put("copy", new CopyAction4(this, "copy"));

		//Only rows in the trash can be deleted.
		RowCheck check=component -> {
			// This is the check for the Delete button. It passes only when at least one row is
			// selected and every selected row has row state "D". For example, states D and D
			// enable the button, while D and A fail at the A row. An empty selection skips the
			// loop and returns the false from the size test.
			Object[][] values=((TablePanel)component).getSelectedRows();
			boolean ok=(values.length >= 1);
			for (Object[] row : values) {
				if (!TableUtil.toMap(row, columns).get("MYROWSTATE").equals("D")) return(false);
			}
			return(ok);
		};
		//The analyses need a selection and write access.
		String userRole=((DatabaseManager)session.getManager()).getUserRole(session);
		// A USER_RO role makes the tab read-only: the analyses stay disabled, and View instead of
		// Edit becomes the default button.
		final boolean readOnly="USER_RO".equals(userRole);
		// Both analyses need at least one selected row and a role other than USER_RO. readOnly is
		// final so that this lambda can capture it.
		RowCheck analysisCheck=component -> ((TablePanel)component).getSelectedRows().length >= 1 && !readOnly;
		// actionPerformed matches these command strings. History needs exactly one selected row,
		// which matches showChargingHistory, since that method does nothing for any other count.
		// Print is a split button, and handleAction reads its current command to pick the
		// orientation.
		ToolbarAction[] actions={
			new ToolbarAction("Add", 
					BatteryManager.getLocalizedText(getClass(), "TOOLTIP_ADD"),
					BatteryManager.getLocalizedText(getClass(), "POPUP_ADD")),
	    	new ToolbarAction("Separator"),
			new ToolbarAction(prognosisCommand,
					BatteryManager.getLocalizedText(getClass(), "TOOLTIP_PROGNOSIS"),
					(ImageIcon)IconLoader.getInstance().getIcon(percent24Icon.toString()),
					analysisCheck,
					BatteryManager.getLocalizedText(getClass(), "POPUP_PROGNOSIS")),
			new ToolbarAction(wasteCommand,
					BatteryManager.getLocalizedText(getClass(), "TOOLTIP_WASTE"),
					(ImageIcon)IconLoader.getInstance().getIcon(recycle24Icon.toString()),
					analysisCheck,
					BatteryManager.getLocalizedText(getClass(), "POPUP_WASTE")),
			new ToolbarAction("History", BatteryManager.getLocalizedText(getClass(), "TOOLTIP_HISTORY"),
					(ImageIcon)IconLoader.getInstance().getIcon(BattmanConstants.renkoChartIcon.toString()),
					component -> ((TablePanel)component).getSelectedRows().length == 1,
					BatteryManager.getLocalizedText(getClass(), "POPUP_HISTORY")),
	    	new ToolbarAction("Separator"),
			new ToolbarAction("Edit", 
					BatteryManager.getLocalizedText(getClass(), "TOOLTIP_EDIT"),
					BatteryManager.getLocalizedText(getClass(), "POPUP_EDIT")).setSelectionMode("+"),
	    	new ToolbarAction("View", 
	    			BatteryManager.getLocalizedText(getClass(), "TOOLTIP_VIEW"),
	    			BatteryManager.getLocalizedText(getClass(), "POPUP_VIEW")).setSelectionMode("+"),
	    	new ToolbarAction("Copy", 
	    			BatteryManager.getLocalizedText(getClass(), "TOOLTIP_COPY"),
	    			BatteryManager.getLocalizedText(getClass(), "POPUP_COPY")).setSelectionMode("+"),
	    	new ToolbarAction("Separator"),
	    	new ToolbarAction("Active", 
	    			BatteryManager.getLocalizedText(getClass(), "TOOLTIP_ACTIVE"),
	    			BatteryManager.getLocalizedText(getClass(), "POPUP_ACTIVE")),
	    	new ToolbarAction("Inactive", 
	    			BatteryManager.getLocalizedText(getClass(), "TOOLTIP_INACTIVE"),
	    			BatteryManager.getLocalizedText(getClass(), "POPUP_INACTIVE")),
	    	new ToolbarAction("Trash", 
	    			BatteryManager.getLocalizedText(getClass(), "TOOLTIP_TRASH"),
	    			BatteryManager.getLocalizedText(getClass(), "POPUP_TRASH")).setSelectionMode("+"),
	    	new ToolbarAction("Delete", 
	    			BatteryManager.getLocalizedText(getClass(), "TOOLTIP_DELETE"),
	    			BatteryManager.getLocalizedText(getClass(), "POPUP_DELETE")).setRowCheck(check),
			new ToolbarAction("Separator"),
			new ToolbarAction("Refresh", 
					BatteryManager.getLocalizedText(getClass(), "TOOLTIP_REFRESH"),
					BatteryManager.getLocalizedText(getClass(), "POPUP_REFRESH")),
			new ToolbarAction("Print", 
							BatteryManager.getLocalizedText(getClass(), "TOOLTIP_PRINT"),
							null,
							BatteryManager.getLocalizedText(getClass(), "POPUP_PRINT"),
							TableUtil.createPrintMenu(tablePanel),
							"printLandscape",
							"always")
		};
	    tablePanel.getToolBar().setActions(actions);

	    //Define the columns and the table model (toolbar actions above).	    
	    tablePanel.setColumns(columns);

	    //item renderer
	    StateRenderer stateRenderer=new StateRenderer();
	    tablePanel.setRenderer("MYROWSTATE", stateRenderer);

	    //the charge percent of the last prognosis
	    ProgressRenderer progressRenderer=new ProgressRenderer();
	    progressRenderer.setToolTipPattern(BatteryManager.getLocalizedText(getClass(), "PROGRESS_TOOLTIP"));
	    tablePanel.setRenderer("PRPERCENT", progressRenderer);

	    //column renderer, inactive battery types are highlighted
	    RowHighlighter highlighter=new RowHighlighter();
	    tablePanel.setRenderer("BANAME", highlighter);
	    // The condition reads the hidden BAROWSTATE column of the same row, so a battery type in
	    // state "I" is highlighted in the BANAME column. Any exception is printed and leaves the
	    // row unhighlighted.
	    highlighter.setCondition((component, rowIndex, column) -> {
			try {
				return(String.valueOf(tablePanel.getValueAt(rowIndex, "BAROWSTATE")).equals("I"));
			}
			catch (Exception ex) {
				ex.printStackTrace();
				return(false);
			}
		});

	    // One right-aligned renderer instance is shared by the capacity, voltage and id columns,
	    // which the row formatter fills with text it has already formatted.
	    NumberRenderer numberRenderer=new NumberRenderer();
	    numberRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
	    tablePanel.setRenderer("MYCAPACITY",numberRenderer);
	    tablePanel.setRenderer("MYVOLTAGE",numberRenderer);
	    tablePanel.setRenderer("MYID",numberRenderer);
	    
	    //View as default for read-only users
	    JButton defaultButton = (JButton)tablePanel.getToolBar().getItem("Edit");
		if (readOnly) {
			defaultButton = (JButton)tablePanel.getToolBar().getItem("View");
		}
		tablePanel.setDefaultButton(defaultButton);
		
	    //The filter for the table.
		initTask();
		//The general search for the table.
	    createSearchPanel();
	}		

	/** Create the filter and keep a reference. */
	@Override
	protected void initTask() {
		// Without a connection the method returns before any filter is created, so the filter
		// fields keep their null values.
		if (!session.isConnected()) return;
		
		//Create the base filter panel.
		refreshState=new QueryFilterPanel(BatteryManager.getLocalizedText(getClass(), "FILTER_VIEW"));
		// The operator combines the individual filter terms, and buildFilterConstraints reads it
		// back in lower case. This tab is registered as listener of the operator selector.
		refreshState.getControl().setOperator("XOR");
		refreshState.getControl().getOperatorSelector().addActionListener(this);
		
		//The battery types
		batteryFilter=new QueryFilterSelection(BatteryManager.getLocalizedText(getClass(), "FILTER_BATTERY"));
		// Each selection filter is filled once right away by running its updater. The same updater
		// is then kept on the filter for later refills.
		Runnable batteryFilterUpdater=createUpdater(batteryFilter, "QUERY_BATTERY_ALL");
		batteryFilterUpdater.run();
		batteryFilter.setUpdater(batteryFilterUpdater);
		refreshState.addFilter("filterBattery", batteryFilter);
		
		//The lifecycle phases
		lifecycleFilter=new QueryFilterSelection(BatteryManager.getLocalizedText(getClass(), "FILTER_LIFECYCLE"));
		// The lifecycle phase and category filters use their own refill tasks built on this tab,
		// but they follow the same order: run once, then register.
		Runnable lifecycleFilterUpdater=new ComboRefreshTask(this);
		lifecycleFilterUpdater.run();
		lifecycleFilter.setUpdater(lifecycleFilterUpdater);
		refreshState.addFilter("filterLifecycle", lifecycleFilter);
		
		//The categories, typed or chosen
		categoryFilter=new TextComboFilter(BatteryManager.getLocalizedText(getClass(), "FILTER_CATEGORY"));
		Runnable categoryFilterUpdater=new CategoryLoadTask(this);
		categoryFilterUpdater.run();
		categoryFilter.setRefreshCallback(categoryFilterUpdater);
		refreshState.addFilter("filterCategory", categoryFilter);
		
		// The size and cell type filters are refilled from their queries in the same way as the
		// battery type filter.
		sizeFilter=new QueryFilterSelection(BatteryManager.getLocalizedText(getClass(), "FILTER_SIZE"));
		Runnable sizeFilterUpdater=createUpdater(sizeFilter, "QUERY_SIZE_ALL");
		sizeFilterUpdater.run();
		sizeFilter.setUpdater(sizeFilterUpdater);
		refreshState.addFilter("filterSize", sizeFilter);
		
		cellTypeFilter=new QueryFilterSelection(BatteryManager.getLocalizedText(getClass(), "FILTER_CELLTYPE"));
		Runnable cellTypeFilterUpdater=createUpdater(cellTypeFilter, "QUERY_CELLTYPE_ALL");
		cellTypeFilterUpdater.run();
		cellTypeFilter.setUpdater(cellTypeFilterUpdater);
		refreshState.addFilter("filterCellType", cellTypeFilter);
		
		//The day filters for creation and change date.
		String dayFormat=CoreConfig.getText(QueryFilterDay.class, "DAY_FORMAT");
		// The creation date and change date filters share the day format, quick format and regex
		// configured for QueryFilterDay, so both accept the same date input.
		String dayQuickFormat=CoreConfig.getText(QueryFilterDay.class, "DAY_QUICK_FORMAT");
		String dayRegex=CoreConfig.getText(QueryFilterDay.class, "DAY_REGEX");
		createdFilter=new QueryFilterText(BatteryManager.getLocalizedText(getClass(), "FILTER_CREATED"), dayFormat, dayRegex);
		createdFilter.getEditor().setQuickFormat(dayQuickFormat);
		refreshState.addFilter("filterCreated", createdFilter);
		changedFilter=new QueryFilterText(BatteryManager.getLocalizedText(getClass(), "FILTER_CHANGED"), dayFormat, dayRegex);
		changedFilter.getEditor().setQuickFormat(dayQuickFormat);
		refreshState.addFilter("filterChanged", changedFilter);
		
		//The filter for the table.
		tablePanel.setFilterPanel(refreshState);
		
		//Register the filter to query constraints.
		String routineKey="SessionTabMyBattery." + session.getManager().getDatabaseInfo(session).getKey("?");
		// The key joins a fixed prefix with the database key of the session. The ".filter" suffix
		// separates this registration from the ".search" one made in createSearchPanel under the
		// same prefix.
		BatteryManager.registerUnit(routineKey+".filter", refreshState.getControl());
	}
	
	/**
	 * Creates the updater that refills a selection filter from a query of {@link BatteryQueries},
	 * keeping the selected entry.
	 * @param filter the filter
	 * @param queryKey the key of the query (OBJECT, TEXT columns)
	 * @return the updater
	 */
	private Runnable createUpdater(final QueryFilterSelection filter, final String queryKey) {
		// The updater keeps the user's choice across a refill. It saves the selected entry, clears
		// the combo, adds the NONE entry, fills the combo from the query and then selects the
		// saved entry again by its value. With a disconnected session the combo is left holding
		// only the NONE entry.
		return new Runnable() {
			@Override
			public void run() {
				try {
					// The selection must be read before removeAllItems, which would otherwise lose
					// it.
					DeviceSelection selection=(DeviceSelection)filter.getSelector().getComboBox().getSelectedItem();
					filter.getSelector().getComboBox().removeAllItems();
					filter.getSelector().addEntry(SpecialEntry.NONE);
					if (session.isConnected()) {
						String query=BatteryManager.getDatabaseText(BatteryQueries.class, queryKey, session, true);
						// The %rowstates% placeholder of the query is replaced with
						// DbUtil.rowStates(3) before the query runs.
						query=query.replaceAll("(\\%rowstates\\%)", DbUtil.rowStates(3));
						Connection connection=session.getConnection(session.getSchema());
						ComboUtil.fill(filter.getSelector().getComboBox(), session, connection, query, null, false, false, true);
						// NONE is selected and finishUpdate is called before the saved value is
						// looked up, so a filter with no earlier selection rests on NONE.
						filter.getSelector().selectEntry(SpecialEntry.NONE);
						filter.getSelector().finishUpdate();
						if (selection != null) {
							filter.getSelector().selectIndex(ComboUtil.indexOf(filter.getSelector().getComboBox(), selection.getValue()));
						}
					}
				}
				catch (Exception ex) {
					// Any failure during a refill is printed, and the combo keeps whatever it held
					// at that point.
					ex.printStackTrace();
				}
			}
		};
	}
	
	/** Create the search and keep a reference. */
	protected void createSearchPanel() {
		
		// The apply button sends its events to this tab's actionPerformed.
		dataState=new DataStatePanel(BatteryManager.getLocalizedText(getClass(), "SEARCH_VIEW"));
		dataState.getApplyButton().addActionListener(this);
		
		//Add as many check boxes the filter need.
		DataStateBuilder stateBuilder=dataState.getBuilder();
		
		// Each check box is tied to a column name. buildSearchConstraints reads isSelected on
		// these fields, and some boxes cover more than one column there. For example,
		// idSearchCheck searches MYID1 and MYID2, and sizeCheck searches MYSIZE, MYSIZEOTHER and
		// BASIZE.
		idCheck=stateBuilder.addCheckBox(BatteryManager.getLocalizedText(getClass(), "SEARCH_MYID"), true, "MYID");
		nameCheck=stateBuilder.addCheckBox(BatteryManager.getLocalizedText(getClass(), "SEARCH_NAME"), true, "MYNAME");
		typeCheck=stateBuilder.addCheckBox(BatteryManager.getLocalizedText(getClass(), "SEARCH_BANAME"), true, "BANAME");
		categoryCheck=stateBuilder.addCheckBox(BatteryManager.getLocalizedText(getClass(), "SEARCH_CATEGORY"), true, "MYCATEGORY");
		sizeCheck=stateBuilder.addCheckBox(BatteryManager.getLocalizedText(getClass(), "SEARCH_SIZE"), true, "MYSIZE");
		cellTypeCheck=stateBuilder.addCheckBox(BatteryManager.getLocalizedText(getClass(), "SEARCH_CELLTYPE"), true, "MYCELLTYPE");
		idSearchCheck=stateBuilder.addCheckBox(BatteryManager.getLocalizedText(getClass(), "SEARCH_ID"), true, "MYID1");
		orderCheck=stateBuilder.addCheckBox(BatteryManager.getLocalizedText(getClass(), "SEARCH_ORDER"), true, "MYORDERID");
		commentCheck=stateBuilder.addCheckBox(BatteryManager.getLocalizedText(getClass(), "SEARCH_COMMENT"), true, "MYCOMMENT");
		createdByCheck=stateBuilder.addCheckBox(BatteryManager.getLocalizedText(getClass(), "SEARCH_CRUSER"), true, "MYCRUSER");
		changedByCheck=stateBuilder.addCheckBox(BatteryManager.getLocalizedText(getClass(), "SEARCH_CHUSER"), true, "MYCHUSER");
		
		ImageUtil.fitColumns(stateBuilder.getPanel());
		
		tablePanel.setSearchPanel(dataState);
		
		//Register the search to query constraints.
		String routineKey="SessionTabMyBattery." + session.getManager().getDatabaseInfo(session).getKey("?");
		// The search builder is registered under the same key as the filter, with the ".search"
		// suffix.
		BatteryManager.registerUnit(routineKey+".search", stateBuilder);
	}
	
	/** Returns the MYIDs of the selected rows. */
	private String[] getSelectedIds() {
		// Reads the MYID cell of each selected row and keeps only its digits, because the row
		// formatter shows MYID with grouping separators. For example, "1,234" (or "1.234" in
		// another locale) becomes "1234". The result has one entry per selected row and is empty
		// when nothing is selected.
		Object[][] values=tablePanel.getSelectedRows();
		String[] ids=new String[values.length];
		for (int i=0; i < values.length; i++) {
			ids[i]=String.valueOf(values[i][tablePanel.getColumnIndex("MYID")]).replaceAll("[^0-9]", "");
		}
		return ids;
	}
	
	/** 
	 * Changes the row state of the selected batteries. On success the table is refreshed.
	 * @param value the new row state, e.g. 'A', 'I' or 'D'
	 */
	protected void changeBatteryState(final char value) {
		// Without a connection nothing happens and no message is shown.
		if (!session.isConnected()) return;
		
		String schema=session.getSchema();
		Connection connection=null;
		try {
			connection=session.getConnection(schema);
		}
		catch (Exception e) {
		}
		
		boolean allInserted=false;
		int rows=0;
		// The value returned by beginTransaction is kept and passed back to endTransaction below.
		boolean autoCommit=false;
		try {
			autoCommit=DbUtil.beginTransaction(connection);
		}
		catch (Exception e) {
			e.printStackTrace();
			try {
				session.releaseConnection(connection, schema);
			}
			catch (Exception e1) {
			}
			return;
		}
		DatabaseManager dbManager = BatteryManager.getInstance().getDatabaseManager();

		// The database manager's checkUpdate serves as the changelog creator that is handed to
		// updateRows.
		ChangelogCreator changelogCreator=dbManager::checkUpdate;
		try {

			//Get the selected ids (PKs).
			String[] ids=getSelectedIds();
			// rows is the selection count, which is reported in the success message.
			rows=ids.length;
			// The ids are joined with commas into an in-list. For example, ids "3" and "17" give
			// "where MYID in (3,17)". Only digits can appear, because getSelectedIds strips
			// everything else.
			String constraint="where MYID in (" + new StringJoiner(",", ids).toString() + ")";
			
			//Update all selected rows.
			String updateTable=session.getTableName("MYBATTERY");
			// With an empty selection the && stops before updateRows, so allInserted stays false
			// and the error message is shown. The update also passes MYCHANGED with the current
			// time and MYCHUSER with the session's user name.
			allInserted=rows >= 1 && DbUtil.updateRows(connection, session,
				updateTable, "MYBATTERY", 
				"MYROWSTATE", value,
				constraint,
				"MYCHANGED", new Date(),
				"MYCHUSER", dbManager.getUserName(session),
				changelogCreator
			);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// The transaction is ended with the allInserted flag. A failure at this point turns
			// the outcome into an error.
			DbUtil.endTransaction(connection, allInserted, autoCommit);
		}
		catch (Exception e) {
			allInserted=false;
		}
		try {
			// The connection is released on every path after the transaction began, whether or not
			// the update succeeded.
			session.releaseConnection(connection, schema);
		}
		catch (Exception e) {
		}
		// On success a message with the count, such as "Successfully changed 2 batteries", is
		// shown for 5000 ms and the table is refreshed. Otherwise an error message is shown and
		// the table is not refreshed.
		if (allInserted) {
			BatteryManager.getInstance().getMainWindow().getDockingManager().getMessageBox().showTimedMessage(
		    		BatteryManager.getLocalizedText(getClass(), "SUCCESS_CHANGE", new String[]{"(%count%)"}, new String[]{String.valueOf(rows)}),
		    		MessageType.INFO, 
		    		5000
		    );
			refreshConnectionState();
		} else {
			BatteryManager.getInstance().getMainWindow().getDockingManager().getMessageBox().showMessage(
					BatteryManager.getLocalizedText(getClass(), "ERROR_CHANGE"),
		    		MessageType.ERROR
		    );
		}
	}
	
	/**
	 * Deletes the rows of a query (for update) one by one, writing the changelog of each.
	 * @param connection the connection of the transaction
	 * @param sql the query selecting the rows
	 * @param table the table name for the changelog
	 * @param keyColumn the primary key column
	 * @param blobColumn a blob column written to the changelog as its description, or null
	 * @param deleteLogCreator writes the changelog
	 * @throws Exception if a row cannot be deleted
	 */
	private void deleteRows(Connection connection, String sql, String table, String keyColumn, String blobColumn,
			DeleteLogCreator deleteLogCreator) throws Exception {
		// The result set is opened as updatable so that rows can be removed through the result set
		// itself.
		ResultSet result=DbUtil.executeQuery(connection, sql, ResultSet.CONCUR_UPDATABLE);
		try {
			while (result.next()) {
				List<ImmutablePair<String,String>> replaces=new ArrayList<ImmutablePair<String,String>>();
				// A blob column is read as bytes, encoded to text and handed to readRow as a
				// replacement for that column, so the changelog holds the encoded content.
				if (blobColumn != null) {
					byte[] dat=session.readBytes(result, blobColumn);
					replaces.add(new ImmutablePair<String,String>(blobColumn, ChangelogUtil.encode(dat)));
				}
				// The key and the old row are read before deleteRow, because after deleteRow the
				// cursor no longer stands on that row's data.
				int key=result.getInt(keyColumn);
				DbRecord olddata=ChangelogUtil.readRow(result, session, replaces);
				result.deleteRow();
				// The delete changelog is written for each row, right after that row is deleted.
				deleteLogCreator.createDELETEChangelog(session, table, olddata, key);
			}
		}
		finally {
			// The result set is closed even when a delete throws. The exception still reaches the
			// caller, which then ends the transaction as failed.
			DbUtil.closeResultSet(result);
		}
	}
	
	/** 
	 * Deletes the selected batteries permanently after asking the user, with their lifecycle
	 * phases, measurements, raw data, prognoses, post charge and waste prevention data, in one
	 * transaction. A refresh is done on success.
	 */
	protected void deleteBatteries() {
		// The question dialog gets three buttons: Delete, Keep, and an option button named
		// BUTTON_CANCEL.
		QuestionDialog dlg=QuestionDialog.create(BatteryManager.getInstance().getMainWindow());
		dlg.setMessage(BatteryManager.getLocalizedText(getClass(), "ASK_DELETE"));
		dlg.setIconType(27);
		BatteryManager.getInstance().attachMenu((JDialog)dlg);
		dlg.setSize(new Dimension(440,350));
		dlg.setHelpId(CoreConfig.getHelpId("COMMONS_HELP_ID_CHOICE_DIALOG_DELETE"));
		dlg.addButton(BatteryManager.getLocalizedText(getClass(), "BUTTON_DELETE")).setName("BUTTON_DELETE");
		dlg.addButton(BatteryManager.getLocalizedText(getClass(), "BUTTON_DELETE_KEEP")).setName("BUTTON_DELETE_KEEP");
		dlg.addOptionButton(2).setName("BUTTON_CANCEL");
		dlg.setDefaultOption(1);
		String routineKey="AskDeleteMyBatteryDialog";
		// The dialog is registered under a fixed key only while it is shown, and the registration
		// is removed right after it closes.
		BatteryManager.registerUnit(routineKey, dlg);
		int answer=dlg.showDialog();
		BatteryManager.removeUnit(routineKey);
		
		// Only an answer of 0 goes on to the delete; every other answer leaves the data untouched.
		// A disconnected session also stops here, after the question has been asked.
		if (answer != 0) return;
		if (!session.isConnected()) return;
		
		String schema=session.getSchema();
		Connection connection=null;
		try {
			connection=session.getConnection(schema);
		}
		catch (Exception e) {
		}

		// This follows the same begin, work, end and release pattern as changeBatteryState, with
		// allDeleted as the outcome.
		boolean allDeleted=false;
		int rows=0;
		boolean autoCommit=false;
		try {
			autoCommit=DbUtil.beginTransaction(connection);
		}
		catch (Exception e) {
			e.printStackTrace();
			try {
				session.releaseConnection(connection, schema);
			}
			catch (Exception e1) {
			}
			return;
		}
		DatabaseManager dbManager = BatteryManager.getInstance().getDatabaseManager();
		// The database manager's checkDelete writes the delete changelog for every row that
		// deleteRows removes.
		DeleteLogCreator deleteLogCreator=dbManager::checkDelete;
		try {
			String[] ids=getSelectedIds();
			rows=ids.length;
			// The joined ids, for example "3,17", replace %myids% in every delete query below.
			String myids=new StringJoiner(",", ids).toString();
			// An empty selection deletes nothing, and allDeleted stays false, so the error message
			// appears. The lifecycle phases, measurement data and raw measurement data are deleted
			// first, each with a changelog. The raw data's MRDATA column is encoded into its log
			// entry.
			if (rows >= 1) {
				//The dependent rows first.
				deleteRows(connection, BatteryManager.getDatabaseText(BatteryLifecycle.class, "SELECT_FOR_DELETE_LIMYID", session, true).replaceAll("(\\%myids\\%)", myids),
						"LIFECYCLE", "LIID", null, deleteLogCreator);
				deleteRows(connection, BatteryManager.getDatabaseText(MxDataQueries.class, "SELECT_FOR_DELETE_MXDATA_MXMYID", session, true).replaceAll("(\\%myids\\%)", myids),
						"MXDATA", "MXID", null, deleteLogCreator);
				deleteRows(connection, BatteryManager.getDatabaseText(MxDataQueries.class, "SELECT_FOR_DELETE_MXRAWDATA_MRMYID", session, true).replaceAll("(\\%myids\\%)", myids),
						"MXRAWDATA", "MRID", "MRDATA", deleteLogCreator);
				//Computed data, no changelog.
				boolean computed=DbUtil.execute(connection, BatteryManager.getDatabaseText(MxDataQueries.class, "DELETE_QUERY_PROGNOSIS_PRMYID", session, true).replaceAll("(\\%myids\\%)", myids))
						&& DbUtil.execute(connection, BatteryManager.getDatabaseText(MxDataQueries.class, "DELETE_QUERY_POSTCHARGE_POMYID", session, true).replaceAll("(\\%myids\\%)", myids))
						&& DbUtil.execute(connection, BatteryManager.getDatabaseText(MxDataQueries.class, "DELETE_QUERY_PREVENTION_PVMYID", session, true).replaceAll("(\\%myids\\%)", myids));
				// The three computed-data deletes are chained with &&, so the first one that
				// returns false skips the rest. The exception thrown here lands in the catch below
				// and ends the transaction as failed. After these steps the battery rows
				// themselves are deleted, with MYPHOTO encoded into their changelog.
				if (!computed) throw new IllegalStateException("Computed data of MYID in (" + myids + ") not deleted");
				//The batteries.
				deleteRows(connection, BatteryManager.getDatabaseText(MyBatteryTab.class, "SELECT_FOR_DELETE", session, true).replaceAll("(\\%myids\\%)", myids),
						"MYBATTERY", "MYID", "MYPHOTO", deleteLogCreator);
				// The flag is set only after every step above has run without an exception.
				allDeleted=true;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			allDeleted=false;
		}
		try {
			// All the deletes share this one transaction, which is ended with the single
			// allDeleted flag, so the dependent data and the batteries stand or fall together.
			DbUtil.endTransaction(connection, allDeleted, autoCommit);
		}
		catch (Exception e) {
			allDeleted=false;
		}
		try {
			session.releaseConnection(connection, schema);
		}
		catch (Exception e) {
		}
		// The outcome is reported the same way as in changeBatteryState, and the table is
		// refreshed only on success.
		if (allDeleted) {
			BatteryManager.getInstance().getMainWindow().getDockingManager().getMessageBox().showTimedMessage(
		    		BatteryManager.getLocalizedText(getClass(), "SUCCESS_DELETED", new String[]{"(%count%)"}, new String[]{String.valueOf(rows)}),
		    		MessageType.INFO, 
		    		5000
		    );
			refreshConnectionState();
		} else {
			BatteryManager.getInstance().getMainWindow().getDockingManager().getMessageBox().showMessage(
					BatteryManager.getLocalizedText(getClass(), "ERROR_DELETED"),
		    		MessageType.ERROR
		    );
		}
	}

	/** Loads the unit configuration and refreshes the table. */
	@Override
	public void configureUnit(String routineKey, Config config) {
		// The super call loads the stored configuration first, and then the refresh fills the
		// table.
		super.configureUnit(routineKey, config);
		refreshConnectionState();
		// Clicks on the search button reach actionPerformed, whose last branch refreshes the
		// table.
		tablePanel.getSearchButton().addActionListener(this);
		// The Print split button's stored state is loaded under the name BUTTON_PRINT, and
		// storeUnit writes it under the same name.
		ConfigBinder.loadButton(routineKey, config, (SplitButton)tablePanel.getToolBar().getItem("Print"), "BUTTON_PRINT");
		
		String hint=BatteryManager.getLocalizedText(getClass(), "SEARCH_HINT");
		// The hint text is shown in the search field. handleAction's Find branch uses
		// ImageUtil.isHint to treat this hint as no input.
		ImageUtil.setHint(tablePanel.getSearchField().getTextField(), hint);
	}

	/** Stores the unit configuration. */
	@Override
	public void storeUnit(String routineKey, Config config) {
		super.storeUnit(routineKey, config);
		// This saves the Print button under the same name that configureUnit loads it from.
		ConfigBinder.storeButton(routineKey, config, (SplitButton)tablePanel.getToolBar().getItem("Print"), "BUTTON_PRINT");
	}

	/** 
	 * Returns a query of this tab with the row states and constraints filled in.
	 * @param key COUNT_QUERY or DATA_QUERY
	 * @param constraints the constraints ("and ..." or empty)
	 */
	private String buildQuery(String key, String constraints) {
		// %rowstates% is filled through a regex replaceAll. The constraints use the literal
		// replace, so characters such as $ or \ in the search text are inserted as typed and not
		// read as group references.
		String query=BatteryManager.getDatabaseText(MyBatteryTab.class, key, session, true);
		query=query.replaceAll("(\\%rowstates\\%)", tablePanel.getRowStates());
		query=query.replace("%constraints%", constraints);
		return(query);
	}

	/** Create the table models once and keep them. */
	protected void initTable() {
		if (!session.isConnected()) return;
		
		// The models are created only once, and later calls return at once. Each refresh runs the
		// query builders below, which read the current search text and filter values every time
		// they are called.
		if (tablePanel.getModel() == null) {

			// There are three models, for all rows, for the search and for the filter. They differ
			// only in the constraint passed to buildQuery.
			QueryBuilder dataBuilderAll=() -> buildQuery("DATA_QUERY", "");
			QueryBuilder countBuilderAll=() -> buildQuery("COUNT_QUERY", "");
			RowSource modelAll=new DataTableModel(session, countBuilderAll, dataBuilderAll);

			QueryBuilder dataBuilderSearch=() -> buildQuery("DATA_QUERY", buildSearchConstraints());
			QueryBuilder countBuilderSearch=() -> buildQuery("COUNT_QUERY", buildSearchConstraints());
			RowSource modelSearch=new DataTableModel(session, countBuilderSearch, dataBuilderSearch);

			QueryBuilder dataBuilderFilter=() -> buildQuery("DATA_QUERY", buildFilterConstraints());
			QueryBuilder countBuilderFilter=() -> buildQuery("COUNT_QUERY", buildFilterConstraints());
			RowSource modelFilter=new DataTableModel(session, countBuilderFilter, dataBuilderFilter);

			//Open the battery type editor when the link cell is clicked.
			LinkListener callback=event -> {
				// A click on a battery type link opens that type in the editor, with type code 4
				// when the table is read-only and 2 otherwise.
				int idno=(Integer)event.getValue();
				BatteryQueries.editBatteries(new String[]{String.valueOf(idno)}, tablePanel.isReadOnly() ? 4 : 2, null);
				event.setHandled(false);
			};
			
			// The formatter turns one result row into one table row. i walks the columns array and
			// j walks the DATA_QUERY columns, and both have the same 20 entries in the same order.
			// Adding or moving a column therefore needs the query, the columns array and this
			// formatter changed together.
			RowFormatter formatter=batteryRow -> {
				TranslationBundle number = BatteryManager.getInstance().getLocale();
				int i=0, j=0;
				Object[] row = new Object[columns.length];
				Object rowcount=batteryRow[j++];
				// MYID is formatted with grouping in the user's locale, so 1234 shows as "1,234".
				// getSelectedIds strips the separators again.
				String value=NumberFormatter.format(rowcount, TranslationBundle.toLocale(number), "#,###,###,###", String.valueOf(Integer.parseInt(String.valueOf(rowcount))));
				row[i++]=value;
				row[i++]=batteryRow[j++]; //St
				row[i++]=batteryRow[j++]; //Name
				row[i++]=batteryRow[j++]; //Percent
				//The phase as text.
				Object phase=batteryRow[j++];
				// A null or empty phase stays empty, and any other value is turned into its label
				// through BatteryLifecycle.toPhaseLabels.
				row[i++]=phase == null || "".equals(phase) ? "" : BatteryLifecycle.toPhaseLabels(new String[]{String.valueOf(phase)})[0];
				//Link to the battery type, the sort key is set below.
				String typeName=(String)batteryRow[j++];
				LinkCell typeCell=null;
				// A battery with no joined type, including one whose type is in a row state other
				// than 'A' or 'I', gets an empty link cell with no callback.
				if (typeName != null) {
					typeCell=new LinkCell(typeName, callback, typeName);
				}
				else {
					typeCell=new LinkCell("", (String)null, "");
				}
				row[i++]=typeCell;
				row[i++]=batteryRow[j++];  //Category
				row[i++]=batteryRow[j++];  //Size
				row[i++]=batteryRow[j++];  //Cell type
				//Add a unit to the volt value.
				Object voltageObj=batteryRow[j++];
				// For example, 1.5 becomes "1.5 V". A result of "null" is shown as empty, with no
				// unit.
				String voltageStr=NumberFormatter.format(voltageObj, TranslationBundle.toLocale(number), "##########.##########", String.valueOf(voltageObj));
				if (voltageStr.equals("null")) voltageStr="";
				else voltageStr+=" "+"V";
				row[i++]=voltageStr;
				//Format capacity here, the unit is added below.
				Object capaObj=batteryRow[j++];
				// The capacity is formatted here, but it is written at index_for_row_capa later,
				// once both unit columns have been read.
				String capaStr=NumberFormatter.format(capaObj, TranslationBundle.toLocale(number), "##########.##########", String.valueOf(capaObj));
				int index_for_row_capa=i;
				row[i++]="";  //Capacity
				//Replace line breaks in the comment.
				Object comment=batteryRow[j++];
				// Line breaks in the comment become spaces, so the comment fits on a single table
				// line.
				row[i++]=comment == null ? "" : String.valueOf(comment).replaceAll("[\n\r]", " "); //Comment
				//Get the meta data
				row[i++]=batteryRow[j++]; //CreatedOn
				row[i++]=batteryRow[j++]; //CreateByUser
				row[i++]=batteryRow[j++]; //ModifiedOn
				row[i++]=batteryRow[j++]; //ModifiedByUser
				row[i++]=batteryRow[j++]; //MYBAID
				try {
					// The type link sorts by the MYBAID just read (batteryRow[j-1]) and not by its
					// text. A value that does not parse, such as null, sorts as 0.
					typeCell.setSortKey(Integer.valueOf(Integer.parseInt(String.valueOf(batteryRow[j-1]))));
				}
				catch (Exception e) {
					typeCell.setSortKey(Integer.valueOf(0));
				}
				//Create capacity with unit string, the own unit first.
				row[i++]=batteryRow[j++]; //MYCAPAUNIT
				// The battery's own unit wins when it is not blank; otherwise BACAPAUNIT is used,
				// or nothing at all. For example, capacity 2000 with a blank MYCAPAUNIT and
				// BACAPAUNIT "mAh" gives "2000 mAh". With no unit at all, trim leaves "2000".
				String capaUnit=batteryRow[j-1] == null || String.valueOf(batteryRow[j-1]).trim().isEmpty() ? null : String.valueOf(batteryRow[j-1]);
				row[i++]=batteryRow[j++]; //BACAPAUNIT
				if (capaUnit == null) capaUnit=batteryRow[j-1] == null ? "" : String.valueOf(batteryRow[j-1]);
				row[index_for_row_capa]=capaStr.equals("null") ? "" : (capaStr+" "+capaUnit).trim();
				row[i++]=batteryRow[j++]; //BAROWSTATE
				return(row);
			};
	    	// One formatter serves all three models, so every view shows the same columns in the
	    	// same form.
	    	modelAll.setFormatter(formatter);
	    	modelSearch.setFormatter(formatter);
	    	modelFilter.setFormatter(formatter);

	    	tablePanel.setModels(modelAll, modelSearch, modelFilter, false);			    	
		}
	}

	/** Build the table models if needed and refresh. */
	@Override
	public void refreshConnectionState() {
		// initTable must run first, so that the models exist before the base class refresh runs.
		initTable();
		super.refreshConnectionState();
	}

	/** Register the button listeners and set the action items. */
	@Override
	public void setActionItems(ActionItem[] actionItems) {
		// Listeners go on the four toolbar buttons whose enabled state the menu items copy. They
		// are added before super.setActionItems, and the states are then synced once so the menu
		// items start out matching.
		tablePanel.getToolBar().getItem("Delete").addPropertyChangeListener(this);
		tablePanel.getToolBar().getItem("Trash").addPropertyChangeListener(this);
		tablePanel.getToolBar().getItem("Copy").addPropertyChangeListener(this);
		tablePanel.getToolBar().getItem("Print").addPropertyChangeListener(this);
		super.setActionItems(actionItems);
		updateButtonStates();
	}
	
	/** Clear the items and listener. */
	@Override
	public void clearActionItems() {
		// This removes exactly the listeners that setActionItems added.
		super.clearActionItems();
		tablePanel.getToolBar().getItem("Delete").removePropertyChangeListener(this);
		tablePanel.getToolBar().getItem("Trash").removePropertyChangeListener(this);
		tablePanel.getToolBar().getItem("Copy").removePropertyChangeListener(this);
		tablePanel.getToolBar().getItem("Print").removePropertyChangeListener(this);
	}

	/** Handle the menu actions. */
	@Override
	public void handleAction(ActionItem action) {
		// Delete removes rows permanently after asking the user. Cut sets row state 'D', the same
		// as the Trash button.
		if (action.getCommand().equals("Delete")) {
			deleteBatteries();
		}
		else if (action.getCommand().equals("Cut")) {
			changeBatteryState('D');
		}
		else if (action.getCommand().equals("Copy")) {
			openBatteries("Copy");
		}
		else if (action.getCommand().equals("Print")) {
			// The menu prints with the split button's current command, so it uses the orientation
			// chosen on the toolbar.
			print(((SplitButton)tablePanel.getToolBar().getItem("Print")).getActionCommand());
		}
		else if (action.getCommand().equals("Find")) {
			// If the field is empty or shows only the hint, FindDialog opens on the field.
			// Otherwise clicking the search button runs the search through actionPerformed.
			SearchField searchField=tablePanel.getSearchField();

			//Search directly if a text is entered, else open the find dialog.
			if (searchField.getText().isEmpty() || ImageUtil.isHint(searchField.getText())) {
				new FindDialog(searchField);
			}
			else {
				tablePanel.getSearchButton().doClick();
			}
		}
		
		// super.handleAction runs for every command, including after the branches above.
		super.handleAction(action);
	}

	/** Open the editor for the selected batteries.
	 * @param command Add, Edit, View or Copy */
	protected void openBatteries(String command) {
		// The command picks the type code passed to editMyBatteries. Add uses 1 with the id "-1"
		// and needs no selection, View uses 4, Copy uses 3, and Edit or any other command uses 2.
		String[] ids=getSelectedIds();
		int type=2;
		if (command.equals("Add")) {
			ids=new String[]{"-1"};
			type=1;
		}
		else if (command.equals("View")) {
			type=4;
		}
		else if (command.equals("Copy")) {
			type=3;
		}
		// For every command except Add, an empty selection ends the method here.
		if (ids.length==0) return;
		
		String copy=null;
		// While a search is active, its text is passed as the third argument of editMyBatteries.
		if (tablePanel.isSearchActive()) {
			copy=tablePanel.getSearchText();
		}
		Vector<?> savedIds=BatteryQueries.editMyBatteries(ids, type, copy);
		// The table is refreshed only when the editor returns at least one saved id.
		if (savedIds != null && !savedIds.isEmpty()) {
			refreshConnectionState();
		}
	}

	/** Runs the state of charge analysis of the selected batteries. */
	protected void analyzePrognosis() {
		String[] ids=getSelectedIds();
		// The analysis runs only when at least one battery is selected, and it gets the ids, the
		// session, the options configuration and the "CustomDialogPrognosis" key.
		if (ids.length >= 1) {
			Config config=BatteryManager.getInstance().getOptions().getConfig();
			PrognosisPanel.analyzeNewMeasurements(ids, session, "CustomDialogPrognosis", config, 0, true);
		}
	}

	/** Runs the waste prevention analysis of the selected batteries. */
	protected void analyzeWaste() {
		String[] ids=getSelectedIds();
		// This mirrors analyzePrognosis, with the waste prevention panel and the
		// "CustomDialogWaste" key.
		if (ids.length >= 1) {
			Config config=BatteryManager.getInstance().getOptions().getConfig();
			WastePreventionPanel.runMeasurementAnalysis(ids, session, "CustomDialogWaste", config, false, 0, true);
		}
	}

	/** Opens the charging history of the selected battery. */
	protected void showChargingHistory() {
		String[] ids=getSelectedIds();
		// The history opens only for exactly one selected battery. Its MYID is parsed to an int
		// before it goes into the SQL.
		if (ids.length == 1) {
			DbRecord battery=null;
			Connection con=session.getConnection(session.getConnectionKey());
			// Reads the battery joined with its current phase. When no row is found, battery is
			// null. An SQL error is printed, battery stays null, and the dialog still opens.
			try (ResultSet rs=DbUtil.query(con, "select * from " + session.getTableName("MYBATTERY") + " left outer join " + session.getTableName("VWLICURRENTPHASE") + " on LIMYID=MYID where MYID=" + Integer.parseInt(ids[0]), ResultSet.CONCUR_READ_ONLY)) {
				battery=rs.next() ? DbUtil.readRecord(rs, session) : null;
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				// The connection is released in finally, so this also happens after an SQL error.
				session.releaseConnection(con, session.getConnectionKey());
			}
			// Whether the dialog existed before openDialog decides below between a first-time
			// registration and a plain refresh.
			boolean cached=DialogManager.getInstance().isDialogCreated(DialogManager.chargingHistoryDialogKey);
			ModalDialog dialog=(ModalDialog)DialogManager.getInstance().openDialog(DialogManager.chargingHistoryDialogKey);
			ChargingHistoryPanel panel=(ChargingHistoryPanel)dialog.getContent();
			// The panel gets the battery, the id and the session, and its progress is reset,
			// before it loads. Registration and refresh therefore both work on this battery.
			panel.setMeasurement(battery, Integer.parseInt(ids[0]));
			panel.setBattery(session);
			panel.resetProgress();
			if (!cached) {
				BatteryManager.registerUnit("ChargingHistoryCustom", dialog); // loads the rows, the prognosis and the chart
			} else {
				panel.refresh();
			}
			// The dialog is shown only after its content has been set up for the selected battery.
			dialog.showDialog();
		}
	}

	/** Get the filter constraints. */
	private String buildFilterConstraints() {
		StringBuilder buffer=new StringBuilder(0);
		try {
			
			// The lower-cased operator joins the filter terms. The size and cell type filters test
			// both the battery's own column and the type's column, which matches the coalesce in
			// the data query.
			String comboValue = refreshState.getControl().getOperator().toLowerCase();
			DbUtil.appendSelectionFilter(batteryFilter, buffer, comboValue, false, new String[]{"MYBAID"});
			DbUtil.appendSelectionFilter(lifecycleFilter, buffer, comboValue, true, new String[]{"LIPHASE"});
			DbUtil.addTextComboConstraint(categoryFilter, buffer, comboValue, new String[]{"MYCATEGORY"});
			DbUtil.appendSelectionFilter(sizeFilter, buffer, comboValue, true, new String[]{"MYSIZE", "BASIZE"});
			DbUtil.appendSelectionFilter(cellTypeFilter, buffer, comboValue, true, new String[]{"MYCELLTYPE", "BACELLTYPE"});
			DbUtil.appendDayFilter(createdFilter, buffer, comboValue, new String[]{"MYCREATED"});
			DbUtil.appendDayFilter(changedFilter, buffer, comboValue, new String[]{"MYCHANGED"});
		}
		catch (Exception e) {
			e.printStackTrace();
			buffer=null;
		}
		// An empty or failed filter gives "and 0=1", which matches no row, so the filter view then
		// shows an empty list rather than every battery. Otherwise the terms are wrapped in
		// parentheses so they stay grouped after "MYROWSTATE in ...".
		if (buffer==null || buffer.length() < 1) {
			return "and 0=1";
		}
		
		return "and (" + buffer + ")";
	}
	
	/** Get the search constraints. */
	private String buildSearchConstraints() {
		StringBuilder builder=new StringBuilder(0);
		// Single quotes are removed from the search text, so "O'Neil" searches for "ONeil".
		String searchValue = tablePanel.getSearchField().getText().replaceAll("(['])", "");
		try {

			// The terms are joined with "or", so a row matches when any checked column matches.
			String op="or";
			
			int id=-1;
			try {
				// Only text that parses to an int other than -1 also searches MYID. "42" searches
				// MYID with 42 as well as the text columns, while "AA" searches only the text
				// columns.
				id=Integer.parseInt(searchValue);
			}
			catch (Exception e) {
			}
			boolean isNumericId=(id != -1);
			
			if (idCheck.isSelected() && isNumericId) {
				DbUtil.appendNumberSearch(builder, op, id, new String[]{"MYID"});
			}
			if (nameCheck.isSelected()) {
				DbUtil.appendTextSearch(builder, op, searchValue, new String[]{"MYNAME"});
			}
			if (typeCheck.isSelected()) {
				DbUtil.appendTextSearch(builder, op, searchValue, new String[]{"BANAME"});
			}
			if (categoryCheck.isSelected()) {
				DbUtil.appendTextSearch(builder, op, searchValue, new String[]{"MYCATEGORY"});
			}
			if (sizeCheck.isSelected()) {
				DbUtil.appendTextSearch(builder, op, searchValue, new String[]{"MYSIZE", "MYSIZEOTHER", "BASIZE"});
			}
			if (cellTypeCheck.isSelected()) {
				DbUtil.appendTextSearch(builder, op, searchValue, new String[]{"MYCELLTYPE", "BACELLTYPE"});
			}
			if (idSearchCheck.isSelected()) {
				DbUtil.appendTextSearch(builder, op, searchValue, new String[]{"MYID1", "MYID2"});
			}
			if (orderCheck.isSelected()) {
				DbUtil.appendTextSearch(builder, op, searchValue, new String[]{"MYORDERID"});
			}
			if (commentCheck.isSelected()) {
				DbUtil.appendTextSearch(builder, op, searchValue, new String[]{"MYCOMMENT"});
			}
			if (createdByCheck.isSelected()) {
				DbUtil.appendTextSearch(builder, op, searchValue, new String[]{"MYCRUSER"});
			}
			if (changedByCheck.isSelected()) {
				DbUtil.appendTextSearch(builder, op, searchValue, new String[]{"MYCHUSER"});
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			builder=null;
		}
		// As with the filters, no terms or a failure give "and 0=1", and the search view is then
		// empty.
		if (builder==null || builder.length() < 1) {
			return "and 0=1";
		}
		return "and (" + builder + ")";
	}	
	
	/** Table button pressed */
	@Override
	public void actionPerformed(final ActionEvent event) {
		// Handling is deferred with invokeLater, so each command runs after the current event has
		// finished.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				String cmd=event.getActionCommand();
				Object source=event.getSource();
				// Commands are matched by their string first. The search button is checked last,
				// so a matching command always takes precedence over the source.
				if (cmd.equals("Add") || cmd.equals("Edit") || cmd.equals("View") || cmd.equals("Copy")) {
					openBatteries(cmd);
				}
				else if (cmd.equals(prognosisCommand)) {
					analyzePrognosis();
				}
				else if (cmd.equals(wasteCommand)) {
					analyzeWaste();
				}
				else if (cmd.equals("History")) {
					showChargingHistory();
				}
				else if (cmd.equals("Active")) {
					changeBatteryState('A');
				}
				else if (cmd.equals("Inactive")) {
					changeBatteryState('I');
				}
				else if (cmd.equals("Trash")) {
					changeBatteryState('D');
				}
				else if (cmd.equals("Delete")) {
					deleteBatteries();
				}
				else if (cmd.equals("Refresh")) {
					refreshConnectionState();
				}
				else if (cmd.equals("printPortrait") || cmd.equals("printLandscape")) {
					print(cmd);
				}
				else if (source == tablePanel.getSearchButton()) {
					// Pressing the search button refreshes the table, which makes the models run
					// their query builders again.
					refreshConnectionState();
				}
			}
		});		
	}	

	/**
	 * Prints the table with the stored printing options.
	 */
	private void print(String command) {

		BatteryManager app=BatteryManager.getInstance();
	    
		AppPreferences launchState=app.getOptions();
	    PrintJobRunner printerCache = app.getPrintJobRunner();
	    ProductInfo app_info=app.getDeployProperties();
	    DatabaseManager dbManager = BatteryManager.getInstance().getDatabaseManager();
	    DatabaseInfo info=session.getManager().getDatabaseInfo(session);
	    
		// printPortrait gives 1, and every other command, including printLandscape, gives 2.
		byte orientation=(byte)(command.equals("printPortrait") ? 1 : 2);

	    // The printing options come from OptionsPrinting, with these defaults: grid on, fit to
	    // page width on, scale 100 and rows 6.
	    boolean paintGrid=OptionStore.getPaintGrid("OptionsPrinting", launchState.getConfig(), true);
	    boolean fitPageWidth=OptionStore.getFitPageWidth("OptionsPrinting", launchState.getConfig(), true);
		float scaleFactor = UnitConverter.toScaleFactor(OptionStore.getScale("OptionsPrinting", launchState.getConfig(), 100));
		String fontName="Dialog";
		int rows = OptionStore.getRows("OptionsPrinting", launchState.getConfig(), 6);
		String title=BatteryManager.getLocalizedText(MyBatteryTab.class, "PRINT_TITLE", new String[]{"(%database%)"}, new String[]{info.getName("?")});
		String sFound=String.valueOf(tablePanel.getPageInfo().getTotal());
		// The header reads, for example, "Items 1...25 of 120", and with no hits the first row
		// shown is 0. After it comes either the search text or, if no search is active, the filter
		// text, never both.
		String fromRow=String.valueOf(sFound.equals("0") ? 0 : tablePanel.getPageInfo().getFirst());
		String toRow=String.valueOf(tablePanel.getPageInfo().getLast());
		String count=sFound;
		String pageHeader=BatteryManager.getLocalizedText(MyBatteryTab.class, "PRINT_ITEMS", new String[]{"(%from%)","(%to%)","(%total%)"}, new String[]{fromRow,toRow,count});
		if (tablePanel.isSearchActive()) {
			String intro=BatteryManager.getLocalizedText(MyBatteryTab.class, "PRINT_SEARCH");
			pageHeader+=" (" + intro + " \""+ tablePanel.getSearchText()+"\")";
		}
		else if (tablePanel.isFilterActive()) {
			String intro=BatteryManager.getLocalizedText(MyBatteryTab.class, "PRINT_FILTER");
			pageHeader+=" (" + intro + " \""+ tablePanel.getFilterText()+"\")";
		}
		String pageFooter1=dbManager.getUserName(session);
		//Strip the copyright prefix.
		String pageFooter2=app_info.getCopyright().replaceAll("(^Copyright[ ]*)", "");
	    BufferedImage image=ImageUtil.toBufferedImage(IconLoader.loadImage(MainWindow.LogoPath.toString()));
	    String htmlUrl=app_info.getUrl();
		PrintSettings printSettings=PrintUtil.createSettings(
				tablePanel, orientation, scaleFactor,
				fontName, rows,
				title, pageHeader, pageFooter1, image, pageFooter2,
				htmlUrl,
				true,
				false,
				null, null, null,
				3,
				null,
				null,
				true
		);

		//The printer name stored in the options.
		String printer=OptionStore.getPrinter("OptionsPrinting", launchState.getConfig(), "");
		// The stored printer is used only when its name is not blank and it is available.
		// Otherwise print receives a null print service.
		boolean printerAvailable=(printer != null && !printer.trim().isEmpty() && PrintJobRunner.isAvailable(printer, true));

		// The grid and fit-to-width options are passed separately from the settings built above.
		printerCache.print(false, 
				(printer == null || !printerAvailable ? null : PrintJobRunner.getPrintService(printer)), 
				app.getMainWindow(),
				app.getMainWindow().getDockingManager(),
				printSettings, paintGrid, fitPageWidth
	    );
	}
	
	/** Update the action items when a toolbar button changes its enabled state. */
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Only changes to "enabled" are handled, and only while action items are set.
		if (super.getActionItems() == null || !event.getPropertyName().equals("enabled")) return;
	
		updateButtonStates();
	}
	
	/** Sync the enabled state of the action items with the toolbar buttons. */
	protected void updateButtonStates() {
		// Each group of menu items follows one toolbar button: Delete follows Delete, Cut follows
		// Trash (both set state 'D'), and Copy and Print follow their namesakes. findButtons can
		// return null, which the code treats as having no items.
		Component delete=tablePanel.getToolBar().getItem("Delete");
		AbstractButton[] deleteItems=ActionItem.findButtons(super.getActionItems(), "Delete");
		if (deleteItems != null) {
			for (AbstractButton item : deleteItems) {
				item.setEnabled(delete.isEnabled());
			}
		}
		Component trash=tablePanel.getToolBar().getItem("Trash");
		AbstractButton[] cutItems=ActionItem.findButtons(super.getActionItems(), "Cut");
		if (cutItems != null) {
			for (AbstractButton item : cutItems) {
				item.setEnabled(trash.isEnabled());
			}
		}
		Component copy=tablePanel.getToolBar().getItem("Copy");
		AbstractButton[] copyItems=ActionItem.findButtons(super.getActionItems(), "Copy");
		if (copyItems != null) {
			for (AbstractButton item : copyItems) {
				item.setEnabled(copy.isEnabled());
			}
		}
		Component print=tablePanel.getToolBar().getItem("Print");
		AbstractButton[] printItems=ActionItem.findButtons(super.getActionItems(), "Print");
		if (printItems != null) {
			for (AbstractButton item : printItems) {
				item.setEnabled(print.isEnabled());
			}
		}
		//Always enabled
		AbstractButton[] findItems=ActionItem.findButtons(super.getActionItems(), "Find");
		if (findItems != null) {
			for (AbstractButton item : findItems) {
				item.setEnabled(true);
			}
		}
	}
}
