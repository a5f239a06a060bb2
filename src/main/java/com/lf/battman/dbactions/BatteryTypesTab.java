/*
 * Shows the battery types of a database session in a paged Swing table tab, with a filter panel, a
 * free-text search panel, toolbar and menu actions, and printing. The constructor builds the
 * toolbar, renderers and default button, then builds the filter and search panels.
 * refreshConnectionState calls initTable, which creates three row sources (all, search, filter)
 * once; their query builders fill the %rowstates% and %constraints% placeholders of the annotated
 * queries when they run. A shared row formatter turns each result row into the order of the
 * columns array. Status changes and final deletes each run in one transaction on a session
 * connection, write changelog entries and reload the table on success. Toolbar commands arrive
 * through actionPerformed, menu commands through handleAction, and propertyChange keeps menu items
 * enabled in step with their toolbar buttons.
 */
package com.lf.battman.dbactions;

import com.lf.battman.core.AppPreferences;
import com.lf.battman.core.BatteryManager;
import com.lf.battman.core.BattmanConstants;
import com.lf.battman.core.DatabaseManager;
import com.lf.battman.battery.BatteryQueries;
import com.lf.battman.battery.OrganizationDao;
import com.lf.battman.gui.MainWindow;
import com.lf.commons.unit.ConfigBinder;
import com.lf.commons.core.CoreConfig;
import com.lf.commons.db.DatabaseInfo;
import com.lf.commons.db.DatabaseRef;
import com.lf.commons.db.DatabaseRow;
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
import com.lf.commons.swing.IconLoader;
import com.lf.commons.swing.ImageUtil;
import com.lf.commons.swing.buttons.SplitButton;
import com.lf.commons.swing.cells.LinkCell;
import com.lf.commons.swing.cells.LinkListener;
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
import com.lf.commons.table.renderers.CheckboxRenderer;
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
import com.lf.commons.util.ProductInfo;
import com.lf.commons.util.NumberFormatter;
import com.lf.commons.util.StringJoiner;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.beans.Beans;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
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
 * The tab with the table of battery types. 
 */
@QueryDefinitions({
	// The three queries are read back by name through BatteryManager.getDatabaseText. This class
	// replaces only %rowstates%, %constraints% and %baids%; the table placeholders are not
	// replaced here. The column order of DATA_QUERY must match both the columns array and the read
	// order of the row formatter in initTable, 17 values in each. The left outer join keeps
	// batteries without a matching manufacturer, and those rows get a null OGNAME and OGROWSTATE.
	// %constraints% receives either an empty string or a clause that starts with "and".
	@QueryDefinition(
		name="COUNT_QUERY",
		sql="select count(*) from %BATTERY% " +
			"where BAROWSTATE in %rowstates% %constraints%"
	),
	@QueryDefinition(
		name="DATA_QUERY",
		sql="select " +
			"BAID,BAROWSTATE,BANAME," +
			"OGNAME,BASIZE,BACELLTYPE,BARECHARGEABLE," +
			"BAVOLTAGE,BACAPACITY,BACOMMENT," +
			"BACREATED,BACRUSER,BACHANGED,BACHUSER," +
			"OGID,BACAPAUNIT,OGROWSTATE " +
			"from %BATTERY% " + 
			"left outer join %ORGANIZATION% on OGID=BAOGID and OGROWSTATE in ('A', 'I') " + 
			"where BAROWSTATE in %rowstates% %constraints% " +
			"order by BANAME asc"
	),
	@QueryDefinition(
		name="SELECT_FOR_DELETE",
		sql="select %BATTERY%.* from %BATTERY% " +
			"where BAID in (%baids%)"
	)
})
public class BatteryTypesTab extends DatabaseSessionUnit implements PropertyChangeListener {

	/** All columns of the table and the result set mapping index. */
	protected final static ColumnDefinition[] columns={
		new ColumnDefinition(BatteryManager.getLocalizedText(BatteryTypesTab.class, "COLUMN_BAID"), "BAID", true),
		new ColumnDefinition(BatteryManager.getLocalizedText(BatteryTypesTab.class, "COLUMN_BAROWSTATE"), "BAROWSTATE", true),
		new ColumnDefinition(BatteryManager.getLocalizedText(BatteryTypesTab.class, "COLUMN_BANAME"), "BANAME", true),
		new ColumnDefinition(BatteryManager.getLocalizedText(BatteryTypesTab.class, "COLUMN_OGNAME"), "OGNAME", true),
		new ColumnDefinition(BatteryManager.getLocalizedText(BatteryTypesTab.class, "COLUMN_BASIZE"), "BASIZE", true),
		new ColumnDefinition(BatteryManager.getLocalizedText(BatteryTypesTab.class, "COLUMN_BACELLTYPE"), "BACELLTYPE", true),
		new ColumnDefinition(BatteryManager.getLocalizedText(BatteryTypesTab.class, "COLUMN_BARECHARGEABLE"), "BARECHARGEABLE", true),
		new ColumnDefinition(BatteryManager.getLocalizedText(BatteryTypesTab.class, "COLUMN_BAVOLTAGE"), "BAVOLTAGE", true),
		new ColumnDefinition(BatteryManager.getLocalizedText(BatteryTypesTab.class, "COLUMN_BACAPACITY"), "BACAPACITY", true),
		new ColumnDefinition(BatteryManager.getLocalizedText(BatteryTypesTab.class, "COLUMN_BACOMMENT"), "BACOMMENT", true),
		new ColumnDefinition("", "BACREATED", false),
		new ColumnDefinition("", "BACRUSER", false),
		new ColumnDefinition("", "BACHANGED", false),
		new ColumnDefinition("", "BACHUSER", false),
		new ColumnDefinition("", "OGID", false),
		new ColumnDefinition("", "BACAPAUNIT", false),
		new ColumnDefinition("", "OGROWSTATE", false)
	};
	
	/** The selected session for this table, ignored if <code>null</code>. */
	protected DatabaseRef session=null;
	
	/** The filter search component for battery organizations, ignored if <code>null</code>. */
	protected QueryFilterSelection organizationFilter=null;

	/** The filter search component for battery sizes, ignored if <code>null</code>. */
	protected QueryFilterSelection sizeFilter=null;

	/** The filter search component for battery IEC names, ignored if <code>null</code>. */
	protected QueryFilterSelection iecFilter=null;

	/** The filter search component for battery cell types, ignored if <code>null</code>. */
	protected QueryFilterSelection cellTypeFilter=null;

	/** The filter search component for battery capacity unit, ignored if <code>null</code>. */
	protected QueryFilterSelection capaUnitFilter=null;

	/** The filter search component for rechargeable / non rechargeable filter, ignored if <code>null</code>. */
	protected QueryFilterSelection rechargeableFilter=null;

	/** The filter search component for manufacturer year of batteries, ignored if <code>null</code>. */
	protected QueryFilterSelection yearFilter=null;

	/** The filter by creation date of battery datasets, ignored if <code>null</code>. */
	protected QueryFilterText createdFilter=null;

	/** The filter by change date of battery datasets, ignored if <code>null</code>. */
	protected QueryFilterText changedFilter=null;

	/** The general search for id in database, ignored if <code>null</code>. */
	protected JCheckBox idCheck=null;

	/** The general search for battery name, ignored if <code>null</code>. */
	protected JCheckBox nameCheck=null;

	/** The general search for battery size, ignored if <code>null</code>. */
	protected JCheckBox sizeCheck=null;

	/** The general search for battery IEC name, ignored if <code>null</code>. */
	protected JCheckBox iecCheck=null;

	/** The general search for battery cell type, ignored if <code>null</code>. */
	protected JCheckBox cellTypeCheck=null;

	/** The general search for battery capacity unit, ignored if <code>null</code>. */
	protected JCheckBox capaUnitCheck=null;

	/** The general search for id 1/2, ignored if <code>null</code>. */
	protected JCheckBox idSearchCheck=null;

	/** The general search for manufacturer year, ignored if <code>null</code>. */
	protected JCheckBox yearCheck=null;

	/** The general search for the photo name of the battery type, ignored if <code>null</code>. */
	protected JCheckBox photoNameCheck=null;

	/** The general search for battery type URL, ignored if <code>null</code>. */
	protected JCheckBox urlCheck=null;

	/** The general search for battery type comment, ignored if <code>null</code>. */
	protected JCheckBox commentCheck=null;

	/** The general search for user name who created battery type, ignored if <code>null</code>. */
	protected JCheckBox createdByCheck=null;

	/** The general search for user name who last changed battery type, ignored if <code>null</code>. */
	protected JCheckBox changedByCheck=null;
	
	/** 
	 * A constructor only for design time and resource generation.
	 * @throws InstantiationException if not called at design time
	 */
	@TranslationTexts(value={
		@TranslationEntry(key="COLUMN_BAID", text="Id"),
		@TranslationEntry(key="COLUMN_BAROWSTATE", text="St"),
		@TranslationEntry(key="COLUMN_BANAME", text="Name"),
		@TranslationEntry(key="COLUMN_OGNAME", text="Manufacturer"),
		@TranslationEntry(key="COLUMN_BASIZE", text="Size"),
		@TranslationEntry(key="COLUMN_BACELLTYPE", text="Cell Type"),
		@TranslationEntry(key="COLUMN_BARECHARGEABLE", text="Re"),
		@TranslationEntry(key="COLUMN_BAVOLTAGE", text="Volts"),
		@TranslationEntry(key="COLUMN_BACAPACITY", text="Capacity"),
		@TranslationEntry(key="COLUMN_BACOMMENT", text="Comment"),
		@TranslationEntry(key="TAB_TITLE", text="Battery Types"),
		@TranslationEntry(key="TAB_TOOLTIP", text="This is the place to add new battery types used as templates for \"My Batteries\""),
		@TranslationEntry(key="TABLE_TITLE", text="Battery Types"),
		@TranslationEntry(key="SEARCH_HINT", text="Enter name/value"),
		@TranslationEntry(key="TOOLTIP_ADD", text="Create a new battery"),
		@TranslationEntry(key="TOOLTIP_EDIT", text="Edit the selected batteries"),
		@TranslationEntry(key="TOOLTIP_VIEW", text="View the selected batteries (read-only)"),
		@TranslationEntry(key="TOOLTIP_COPY", text="Copy the selected batteries"),
		@TranslationEntry(key="TOOLTIP_ACTIVE", text="Reactivate the selected batteries"),
		@TranslationEntry(key="TOOLTIP_INACTIVE", text="Deactivate the selected batteries"),
		@TranslationEntry(key="TOOLTIP_TRASH", text="Delete the selected batteries (moved to trash)"),
		@TranslationEntry(key="TOOLTIP_DELETE", text="Delete the selected batteries from trash (final delete)"),
		@TranslationEntry(key="TOOLTIP_REFRESH", text="Refresh the battery types"),
		@TranslationEntry(key="TOOLTIP_PRINT", text="Print the battery types, press arrow to choose orientation"),
		@TranslationEntry(key="POPUP_ADD", text="New Battery..."),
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
		@TranslationEntry(key="ASK_DELETE", text="<html>Shall the battery dataset(s) be deleted?<br>You will not be able to restore it, the data will be lost!<br>&nbsp;<br>Dataset references will be also unlinked:<br>&nbsp;<br>My Battery</html>"),
		@TranslationEntry(key="BUTTON_DELETE", text="Delete"),
		@TranslationEntry(key="BUTTON_DELETE_KEEP", text="Keep"),
		@TranslationEntry(key="FILTER_VIEW", text="Battery Types Filters"),
		@TranslationEntry(key="FILTER_ORGANIZATION", text="By Manufacturer"),
		@TranslationEntry(key="FILTER_SIZE", text="By Size"),
		@TranslationEntry(key="FILTER_IEC", text="By IEC Name"),
		@TranslationEntry(key="FILTER_CELLTYPE", text="By Cell Type"),
		@TranslationEntry(key="FILTER_CAPAUNIT", text="By Capacity Unit"),
		@TranslationEntry(key="FILTER_RECHARGEABLE", text="By Rechargeable Feature"),
		@TranslationEntry(key="FILTER_YEAR", text="By Year"),
		@TranslationEntry(key="FILTER_CREATED", text="By Creation Date"),
		@TranslationEntry(key="FILTER_CHANGED", text="By Change Date"),
		@TranslationEntry(key="SEARCH_VIEW", text="Battery Types Search"),
		@TranslationEntry(key="SEARCH_BAID", text="Id"),
		@TranslationEntry(key="SEARCH_NAME", text="Name"),
		@TranslationEntry(key="SEARCH_SIZE", text="Sizes"),
		@TranslationEntry(key="SEARCH_IEC", text="IEC Name"),
		@TranslationEntry(key="SEARCH_CELLTYPE", text="Cell Type"),
		@TranslationEntry(key="SEARCH_CAPAUNIT", text="Capacity Unit"),
		@TranslationEntry(key="SEARCH_ID", text="ID 1/2"),
		@TranslationEntry(key="SEARCH_YEAR", text="Year"),
		@TranslationEntry(key="SEARCH_PHOTO_NAME", text="Photo Name"),
		@TranslationEntry(key="SEARCH_URL", text="Internet"),
		@TranslationEntry(key="SEARCH_COMMENT", text="Comment"),
		@TranslationEntry(key="SEARCH_CRUSER", text="Created By"),
		@TranslationEntry(key="SEARCH_CHUSER", text="Modified By"),
		@TranslationEntry(key="PRINT_TITLE", text="Battery Types [%database%]"),
		@TranslationEntry(key="PRINT_SEARCH", text="searching for"),
		@TranslationEntry(key="PRINT_FILTER", text="filtering"),
		@TranslationEntry(key="PRINT_ITEMS", text="Items %from%...%to% of %total%"),
		@TranslationEntry(key="ENABLED_RENDERER_TIP", text="This battery is rechargeable (secondary battery)"),
	})
	public BatteryTypesTab() throws InstantiationException {
		// Outside design time this constructor always throws, so at runtime the tab has to be
		// built with a session. The annotation above it lists the translation keys and default
		// texts that the getLocalizedText calls in this class look up.
		if (!Beans.isDesignTime()) throw new InstantiationException("Do not use this constructor!");
	}
	
	/**
	 * Create a new table panel and a tab to show it.
	 * @param session the session return by a previous login dialog not <code>null</code>
	 */
	public BatteryTypesTab(DatabaseRef session) {
		
		//Initialize the table

		super(
			BatteryManager.getLocalizedText(BatteryTypesTab.class, "TAB_TITLE"),
			BatteryManager.getLocalizedText(BatteryTypesTab.class, "TAB_TOOLTIP"),
			false,
			(ImageIcon)IconLoader.getInstance().getIcon(BattmanConstants.documentIcon.toString()),
			BatteryManager.getInstance().getMainWindow().getTableMenu(),
			BatteryManager.lookupLogValue("COMMONS_HELP_ID_DATABASE_SESSION_WINDOW")
		);
		
		// The page size is read from the core config and must be stored as an Integer because of
		// the cast. The default is 25 rows when no value is set.
		Integer value=(Integer)CoreConfig.getValue("DatabaseSessionUnitListEntries", Integer.valueOf(25));
		// tablePanel is inherited and already exists once the super constructor has returned, so
		// it can be set up from here on.
		tablePanel.getTable().setPageSize(value);
		
		// The session is dereferenced further down, in the role lookup and in initTask, so it must
		// not be null, as the parameter doc requires.
		this.session=session;
		
		//Create the actual table of a component from a model.
		tablePanel.setTitle(BatteryManager.getLocalizedText(BatteryTypesTab.class, "TABLE_TITLE"));
		
		//Set the title icon of the table panel.
		ImageIcon icon=(ImageIcon)IconLoader.getInstance().getIcon(BattmanConstants.documentIcon.toString());
		// The title icon is the same document icon as the tab icon, scaled with a size argument of
		// 24.
		tablePanel.setTitleIcon(ImageUtil.scaleIcon(icon, 24));
		
		//Register the labels of the shortcut actions.
		menuLabels=(String[])ArrayUtils.add(menuLabels, "Delete");
		// Each label is a command that handleAction checks. "Cut" moves rows to the trash through
		// changeStatus('D'), while "Delete" is the final delete, which asks the user first.
		menuLabels=(String[])ArrayUtils.add(menuLabels, "Cut");
		menuLabels=(String[])ArrayUtils.add(menuLabels, "Copy");
		menuLabels=(String[])ArrayUtils.add(menuLabels, "Print");
		menuLabels=(String[])ArrayUtils.add(menuLabels, "Find");

		//Add shortcut for Cut and Copy
		tablePanel.getTable().getActionMap().put("cut", new ShortcutAction(this, "cut"));
		// These entries replace the table's own "cut" and "copy" action map entries, so the
		// matching key bindings go to actions built with this unit and a command name.
		tablePanel.getTable().getActionMap().put("copy", new CopyAction(this, "copy"));

		//Only rows in the trash can be deleted.
		RowCheck check=component -> {
			// The Delete button is enabled only when at least one row is selected and every
			// selected row has the row state "D". For example, selected states D,D give true, D,A
			// give false, and an empty selection gives false because ok starts false.
			Object[][] values=((TablePanel)component).getSelectedRows();
			boolean ok=(values.length >= 1);
			for (Object[] row : values) {
				// toMap keys the row values by the column names of the columns array, so the
				// hidden and visible columns are reachable by name.
				if (!TableUtil.toMap(row, columns).get("BAROWSTATE").equals("D")) return(false);
			}
			return(ok);
		};
		// The command names here are the strings that actionPerformed dispatches on. Edit, View,
		// Copy and Trash carry the selection mode "+". Delete uses the trash-only row check
		// instead. Print is a split button with a print menu and the default command
		// printLandscape, and its state is loaded and stored under BUTTON_PRINT.
		ToolbarAction[] actions={
			new ToolbarAction("Add", 
					BatteryManager.getLocalizedText(getClass(), "TOOLTIP_ADD"),
					BatteryManager.getLocalizedText(getClass(), "POPUP_ADD")),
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
	    // The actions are set before setColumns, following the order that the comment below it
	    // states.
	    tablePanel.getToolBar().setActions(actions);

	    //Define the columns and the table model (toolbar actions above).	    
	    tablePanel.setColumns(columns);

	    //item renderer
	    StateRenderer stateRenderer=new StateRenderer();
	    // The row-state column shows its value through a StateRenderer instead of as plain text.
	    tablePanel.setRenderer("BAROWSTATE", stateRenderer);

	    //column renderer, inactive manufacturers are highlighted
	    RowHighlighter highlighter=new RowHighlighter();
	    // The manufacturer cell uses a RowHighlighter whose condition is set on the next line.
	    tablePanel.setRenderer("OGNAME", highlighter);
	    // The condition reads the hidden OGROWSTATE value of the same row and highlights only when
	    // it is "I". A row without a manufacturer yields "null" from String.valueOf, which is not
	    // highlighted. An exception is printed and gives false, so a failure only leaves the cell
	    // unmarked.
	    highlighter.setCondition((component, rowIndex, column) -> {
			try {
				return(String.valueOf(tablePanel.getValueAt(rowIndex, "OGROWSTATE")).equals("I"));
			}
			catch (Exception ex) {
				ex.printStackTrace();
				return(false);
			}
		});

	    // One right-aligned NumberRenderer instance is shared by three columns. The formatter
	    // already turns the id, the voltage and the capacity into strings, the last two with a
	    // unit.
	    NumberRenderer numberRenderer=new NumberRenderer();
	    numberRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
	    tablePanel.setRenderer("BACAPACITY",numberRenderer);
	    tablePanel.setRenderer("BAVOLTAGE",numberRenderer);
	    tablePanel.setRenderer("BAID",numberRenderer);
	    
	    //Renderer with a tool tip for rechargeable batteries
	    CheckboxRenderer rechargeRenderer = new CheckboxRenderer(
	    		BatteryManager.getLocalizedText(getClass(), "ENABLED_RENDERER_TIP"), null, null, null);
	    // Rechargeable cells render as check boxes with the ENABLED_RENDERER_TIP tooltip text.
	    tablePanel.setRenderer("BARECHARGEABLE", rechargeRenderer);

	    //View as default for read-only users
	    JButton defaultButton = (JButton)tablePanel.getToolBar().getItem("Edit");
		// The role is read from the session's manager, so the manager must be a DatabaseManager
		// for this cast.
		String userRole=((DatabaseManager)session.getManager()).getUserRole(session);
		// Users with the role USER_RO get View as the default button. Every other role keeps Edit,
		// so the default action opens the editor in the mode that matches the role.
		if ("USER_RO".equals(userRole)) {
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
		// When the session is not connected at construction, no filter panel is built and every
		// filter field stays null.
		if (!session.isConnected()) return;
		
		//Create the base filter panel.
		refreshState=new QueryFilterPanel(BatteryManager.getLocalizedText(getClass(), "FILTER_VIEW"));
		// The filter control starts with the operator "XOR". buildFilterConstraints lowercases the
		// current operator and passes it to every filter clause.
		refreshState.getControl().setOperator("XOR");
		// Changes of the operator selector are reported to this unit's actionPerformed.
		refreshState.getControl().getOperatorSelector().addActionListener(this);
		
		//Create a combobox with an updater and store the created component so that it can
		//be used later on to define a constraint.
		organizationFilter=new QueryFilterSelection(BatteryManager.getLocalizedText(getClass(), "FILTER_ORGANIZATION"));
		// Each query-backed filter uses the same updater pattern. It remembers the current
		// selection, empties the combo, adds the NONE entry and, if connected, fills the combo
		// from a named database query. It then selects NONE, finishes the update and reselects the
		// earlier value by index. When disconnected, the combo keeps only the NONE entry.
		// Exceptions are printed only.
		Runnable organizationFilterUpdater=new Runnable() {
			@Override
			public void run() {
				try {
					DeviceSelection selection=(DeviceSelection)organizationFilter.getSelector().getComboBox().getSelectedItem();
					organizationFilter.getSelector().getComboBox().removeAllItems();
					organizationFilter.getSelector().addEntry(SpecialEntry.NONE);
					if (session.isConnected()) {
						String query=BatteryManager.getDatabaseText(OrganizationDao.class, "QUERY_ORGANIZATION_ALL", session, true);
						// Filter lists use the fixed row-state list from DbUtil.rowStates(3), not
						// the row states that are selected for the table itself.
						query=query.replaceAll("(\\%rowstates\\%)", DbUtil.rowStates(3));
						Connection connection=session.getConnection(session.getSchema());
						ComboUtil.fill(organizationFilter.getSelector().getComboBox(), session, connection, query, null, false, false, true);
						// NONE is selected before the earlier choice is restored, so the combo has
						// a defined selection even if no earlier value existed.
						organizationFilter.getSelector().selectEntry(SpecialEntry.NONE);
						organizationFilter.getSelector().finishUpdate();
						if (selection != null) {
							organizationFilter.getSelector().selectIndex(ComboUtil.indexOf(organizationFilter.getSelector().getComboBox(), selection.getValue()));
						}
					}
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
		// The updater runs once now so the combo is filled before the filter is shown. Registering
		// it afterwards lets the filter run it again later to refill the list.
		organizationFilterUpdater.run();
		organizationFilter.setUpdater(organizationFilterUpdater);
		// The organization filter becomes a constraint on BAOGID in buildFilterConstraints.
		refreshState.addFilter("filterOrganization", organizationFilter);
		
		// The size filter is filled from QUERY_SIZE_ALL and constrains BASIZE. It uses the same
		// updater steps as the organization filter.
		sizeFilter=new QueryFilterSelection(BatteryManager.getLocalizedText(getClass(), "FILTER_SIZE"));
		Runnable sizeFilterUpdater=new Runnable() {
			@Override
			public void run() {
				try {
					DeviceSelection selection=(DeviceSelection)sizeFilter.getSelector().getComboBox().getSelectedItem();
					sizeFilter.getSelector().getComboBox().removeAllItems();
					sizeFilter.getSelector().addEntry(SpecialEntry.NONE);
					if (session.isConnected()) {
						String query=BatteryManager.getDatabaseText(BatteryQueries.class, "QUERY_SIZE_ALL", session, true);
						query=query.replaceAll("(\\%rowstates\\%)", DbUtil.rowStates(3));
						Connection connection=session.getConnection(session.getSchema());
						ComboUtil.fill(sizeFilter.getSelector().getComboBox(), session, connection, query, null, false, false, true);
						sizeFilter.getSelector().selectEntry(SpecialEntry.NONE);
						sizeFilter.getSelector().finishUpdate();
						if (selection != null) {
							sizeFilter.getSelector().selectIndex(ComboUtil.indexOf(sizeFilter.getSelector().getComboBox(), selection.getValue()));
						}
					}
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
		// As with the other filters, the updater runs once here before it is registered on the
		// filter.
		sizeFilterUpdater.run();
		sizeFilter.setUpdater(sizeFilterUpdater);
		refreshState.addFilter("filterSize", sizeFilter);
		
		// The IEC filter is filled from QUERY_IEC_ALL and constrains BAIEC.
		iecFilter=new QueryFilterSelection(BatteryManager.getLocalizedText(getClass(), "FILTER_IEC"));
		Runnable iecFilterUpdater=new Runnable() {
			@Override
			public void run() {
				try {
					DeviceSelection selection=(DeviceSelection)iecFilter.getSelector().getComboBox().getSelectedItem();
					iecFilter.getSelector().getComboBox().removeAllItems();
					iecFilter.getSelector().addEntry(SpecialEntry.NONE);
					if (session.isConnected()) {
						String query=BatteryManager.getDatabaseText(BatteryQueries.class, "QUERY_IEC_ALL", session, true);
						query=query.replaceAll("(\\%rowstates\\%)", DbUtil.rowStates(3));
						Connection connection=session.getConnection(session.getSchema());
						ComboUtil.fill(iecFilter.getSelector().getComboBox(), session, connection, query, null, false, false, true);
						iecFilter.getSelector().selectEntry(SpecialEntry.NONE);
						iecFilter.getSelector().finishUpdate();
						if (selection != null) {
							iecFilter.getSelector().selectIndex(ComboUtil.indexOf(iecFilter.getSelector().getComboBox(), selection.getValue()));
						}
					}
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
		iecFilterUpdater.run();
		iecFilter.setUpdater(iecFilterUpdater);
		refreshState.addFilter("filterIEC", iecFilter);
		
		// The cell type filter is filled from QUERY_CELLTYPE_ALL and constrains BACELLTYPE.
		cellTypeFilter=new QueryFilterSelection(BatteryManager.getLocalizedText(getClass(), "FILTER_CELLTYPE"));
		Runnable cellTypeFilterUpdater=new Runnable() {
			@Override
			public void run() {
				try {
					DeviceSelection selection=(DeviceSelection)cellTypeFilter.getSelector().getComboBox().getSelectedItem();
					cellTypeFilter.getSelector().getComboBox().removeAllItems();
					cellTypeFilter.getSelector().addEntry(SpecialEntry.NONE);
					if (session.isConnected()) {
						String query=BatteryManager.getDatabaseText(BatteryQueries.class, "QUERY_CELLTYPE_ALL", session, true);
						query=query.replaceAll("(\\%rowstates\\%)", DbUtil.rowStates(3));
						Connection connection=session.getConnection(session.getSchema());
						ComboUtil.fill(cellTypeFilter.getSelector().getComboBox(), session, connection, query, null, false, false, true);
						cellTypeFilter.getSelector().selectEntry(SpecialEntry.NONE);
						cellTypeFilter.getSelector().finishUpdate();
						if (selection != null) {
							cellTypeFilter.getSelector().selectIndex(ComboUtil.indexOf(cellTypeFilter.getSelector().getComboBox(), selection.getValue()));
						}
					}
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
		cellTypeFilterUpdater.run();
		cellTypeFilter.setUpdater(cellTypeFilterUpdater);
		refreshState.addFilter("filterCellType", cellTypeFilter);
		
		// The capacity unit filter is filled from QUERY_CAPAUNIT_ALL and constrains BACAPAUNIT.
		capaUnitFilter=new QueryFilterSelection(BatteryManager.getLocalizedText(getClass(), "FILTER_CAPAUNIT"));
		Runnable capaUnitFilterUpdater=new Runnable() {
			@Override
			public void run() {
				try {
					DeviceSelection selection=(DeviceSelection)capaUnitFilter.getSelector().getComboBox().getSelectedItem();
					capaUnitFilter.getSelector().getComboBox().removeAllItems();
					capaUnitFilter.getSelector().addEntry(SpecialEntry.NONE);
					if (session.isConnected()) {
						String query=BatteryManager.getDatabaseText(BatteryQueries.class, "QUERY_CAPAUNIT_ALL", session, true);
						query=query.replaceAll("(\\%rowstates\\%)", DbUtil.rowStates(3));
						Connection connection=session.getConnection(session.getSchema());
						ComboUtil.fill(capaUnitFilter.getSelector().getComboBox(), session, connection, query, null, false, false, true);
						capaUnitFilter.getSelector().selectEntry(SpecialEntry.NONE);
						capaUnitFilter.getSelector().finishUpdate();
						if (selection != null) {
							capaUnitFilter.getSelector().selectIndex(ComboUtil.indexOf(capaUnitFilter.getSelector().getComboBox(), selection.getValue()));
						}
					}
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
		capaUnitFilterUpdater.run();
		capaUnitFilter.setUpdater(capaUnitFilterUpdater);
		refreshState.addFilter("filterCapaUnit", capaUnitFilter);
		
		rechargeableFilter=new QueryFilterSelection(BatteryManager.getLocalizedText(getClass(), "FILTER_RECHARGEABLE"));
		// The rechargeable filter gets no updater. Its entries come from fillBoolean instead of a
		// database query, so they never need to be refilled.
		rechargeableFilter.getSelector().addEntry(SpecialEntry.NONE);
		ComboUtil.fillBoolean(rechargeableFilter.getSelector().getComboBox(), null, false);
		rechargeableFilter.getSelector().selectEntry(SpecialEntry.NONE);
		rechargeableFilter.getSelector().finishUpdate();
		refreshState.addFilter("filterRechargeable", rechargeableFilter);
		
		// The year filter is filled from QUERY_YEAR_ALL and constrains BAYEAR.
		yearFilter=new QueryFilterSelection(BatteryManager.getLocalizedText(getClass(), "FILTER_YEAR"));
		Runnable yearFilterUpdater=new Runnable() {
			@Override
			public void run() {
				try {
					DeviceSelection selection=(DeviceSelection)yearFilter.getSelector().getComboBox().getSelectedItem();
					yearFilter.getSelector().getComboBox().removeAllItems();
					yearFilter.getSelector().addEntry(SpecialEntry.NONE);
					if (session.isConnected()) {
						String query=BatteryManager.getDatabaseText(BatteryQueries.class, "QUERY_YEAR_ALL", session, true);
						query=query.replaceAll("(\\%rowstates\\%)", DbUtil.rowStates(3));
						Connection connection=session.getConnection(session.getSchema());
						ComboUtil.fill(yearFilter.getSelector().getComboBox(), session, connection, query, null, false, false, true);
						yearFilter.getSelector().selectEntry(SpecialEntry.NONE);
						yearFilter.getSelector().finishUpdate();
						if (selection != null) {
							yearFilter.getSelector().selectIndex(ComboUtil.indexOf(yearFilter.getSelector().getComboBox(), selection.getValue()));
						}
					}
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
		yearFilterUpdater.run();
		yearFilter.setUpdater(yearFilterUpdater);
		refreshState.addFilter("filterYear", yearFilter);
		
		//The day filters for creation and change date.
		String dayFormat=CoreConfig.getText(QueryFilterDay.class, "DAY_FORMAT");
		// Both day filters share the format, the quick format and the validation regex that
		// QueryFilterDay supplies. They constrain BACREATED and BACHANGED.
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
		String routineKey="SessionTabBattery." + session.getManager().getDatabaseInfo(session).getKey("?");
		// The routine key combines a fixed prefix with the database key, or "?" when the key is
		// missing. The filter control is registered under the ".filter" suffix and the search
		// builder under ".search", so each database gets its own stored settings.
		BatteryManager.registerUnit(routineKey+".filter", refreshState.getControl());
	}
	
	/** Create the search and keep a reference. */
	protected void createSearchPanel() {
		
		// dataState is inherited. Clicks on its apply button go to actionPerformed.
		dataState=new DataStatePanel(BatteryManager.getLocalizedText(getClass(), "SEARCH_VIEW"));
		dataState.getApplyButton().addActionListener(this);
		
		//Add as many check boxes the filter need.
		DataStateBuilder stateBuilder=dataState.getBuilder();
		
		// buildSearchConstraints reads the selected state of these check-box fields. The column
		// given here is not always the full set that is searched: the size box also searches
		// BASIZEOTHER, and the ID 1/2 box searches BAID1 and BAID2.
		idCheck=stateBuilder.addCheckBox(BatteryManager.getLocalizedText(getClass(), "SEARCH_BAID"), true, "BAID");
		nameCheck=stateBuilder.addCheckBox(BatteryManager.getLocalizedText(getClass(), "SEARCH_NAME"), true, "BANAME");
		sizeCheck=stateBuilder.addCheckBox(BatteryManager.getLocalizedText(getClass(), "SEARCH_SIZE"), true, "BASIZE");
		iecCheck=stateBuilder.addCheckBox(BatteryManager.getLocalizedText(getClass(), "SEARCH_IEC"), true, "BAIEC");
		cellTypeCheck=stateBuilder.addCheckBox(BatteryManager.getLocalizedText(getClass(), "SEARCH_CELLTYPE"), true, "BACELLTYPE");
		capaUnitCheck=stateBuilder.addCheckBox(BatteryManager.getLocalizedText(getClass(), "SEARCH_CAPAUNIT"), true, "BACAPAUNIT");
		idSearchCheck=stateBuilder.addCheckBox(BatteryManager.getLocalizedText(getClass(), "SEARCH_ID"), true, "BAID1");
		yearCheck=stateBuilder.addCheckBox(BatteryManager.getLocalizedText(getClass(), "SEARCH_YEAR"), true, "BAYEAR");
		photoNameCheck=stateBuilder.addCheckBox(BatteryManager.getLocalizedText(getClass(), "SEARCH_PHOTO_NAME"), true, "BAPHOTONAME");
		urlCheck=stateBuilder.addCheckBox(BatteryManager.getLocalizedText(getClass(), "SEARCH_URL"), true, "BAURL");
		commentCheck=stateBuilder.addCheckBox(BatteryManager.getLocalizedText(getClass(), "SEARCH_COMMENT"), true, "BACOMMENT");
		createdByCheck=stateBuilder.addCheckBox(BatteryManager.getLocalizedText(getClass(), "SEARCH_CRUSER"), true, "BACRUSER");
		changedByCheck=stateBuilder.addCheckBox(BatteryManager.getLocalizedText(getClass(), "SEARCH_CHUSER"), true, "BACHUSER");
		
		// fitColumns lays out the check-box panel.
		ImageUtil.fitColumns(stateBuilder.getPanel());
		
		tablePanel.setSearchPanel(dataState);
		
		//Register the search to query constraints.
		String routineKey="SessionTabBattery." + session.getManager().getDatabaseInfo(session).getKey("?");
		// The search builder is registered under the same database-specific prefix as the filter,
		// with the ".search" suffix.
		BatteryManager.registerUnit(routineKey+".search", stateBuilder);
	}
	
	/** 
	 * Changes the row state of the selected batteries. On success the table is refreshed.
	 * @param value the new row state, e.g. 'A', 'I' or 'D'
	 */
	protected void changeStatus(final char value) {
		// With no connection the method returns without any message.
		if (!session.isConnected()) return;
		
		String schema=session.getSchema();
		// If getting the connection fails, connection stays null and the next step is attempted
		// with it.
		Connection connection=null;
		try {
			connection=session.getConnection(schema);
		}
		catch (Exception e) {
		}
		
		// allInserted decides which message is shown and whether the table is reloaded. rows is
		// the number of selected rows used in the success message.
		boolean allInserted=false;
		int rows=0;
		boolean autoCommit=false;
		try {
			// The value returned by beginTransaction is handed back to endTransaction below.
			autoCommit=DbUtil.beginTransaction(connection);
		}
		catch (Exception e) {
			e.printStackTrace();
			try {
				session.releaseConnection(connection, schema);
			}
			catch (Exception e1) {
			}
			// When the transaction cannot be started, the connection is released and the method
			// ends without showing a message.
			return;
		}
		DatabaseManager dbManager = BatteryManager.getInstance().getDatabaseManager();

		// The update changelog creator is passed as a method reference, so updateRows writes the
		// changelog through the database manager.
		ChangelogCreator changelogCreator=dbManager::createUPDATEChangelog;
		try {

			//Get the selected ids (PKs).
			StringJoiner buffer=new StringJoiner(",");
			Object[][] values=tablePanel.getSelectedRows();
			rows=values.length;
			for (Object[] row : values) {
				// BAID cells hold the grouped string built by the formatter, so every non-digit is
				// stripped. For example "1,234" becomes "1234", and so does "1.234" in a locale
				// that groups with dots.
				buffer.add(String.valueOf(row[tablePanel.getColumnIndex("BAID")]).replaceAll("[^0-9]", ""));
			}
			// With ids 7 and 1234 selected, the constraint is "where BAID in (7,1234)".
			String constraint="where BAID in (" + buffer.toString() + ")";
			
			//Update all selected rows.
			String updateTable=session.getTableName("BATTERY");
			// updateRows sets BAROWSTATE to the new state, BACHANGED to now and BACHUSER to the
			// session user for the matching rows. Its boolean result becomes the outcome flag.
			allInserted=DbUtil.updateRows(connection, session,
				updateTable, "BATTERY", 
				"BAROWSTATE", value,
				constraint,
				"BACHANGED", new Date(),
				"BACHUSER", dbManager.getUserName(session),
				changelogCreator
			);
		}
		catch (Exception e) {
		}
		try {
			// endTransaction receives the outcome flag together with the earlier auto-commit
			// value. If it throws, the change counts as failed.
			DbUtil.endTransaction(connection, allInserted, autoCommit);
		}
		catch (Exception e) {
			allInserted=false;
		}
		try {
			// The connection is released on both the success path and the failure path.
			session.releaseConnection(connection, schema);
		}
		catch (Exception e) {
		}
		// On success a message with %count% replaced by the row count is shown for 5000 ms and the
		// table is reloaded. For example, three rows give "Successfully changed 3 batteries".
		if (allInserted) {
			BatteryManager.getInstance().getMainWindow().getDockingManager().getMessageBox().showTimedMessage(
		    		BatteryManager.getLocalizedText(getClass(), "SUCCESS_CHANGE", new String[]{"(%count%)"}, new String[]{String.valueOf(rows)}),
		    		MessageType.INFO, 
		    		5000
		    );
			refreshConnectionState();
		} else {
			// The error message uses showMessage without a time limit, and the table is not
			// reloaded.
			BatteryManager.getInstance().getMainWindow().getDockingManager().getMessageBox().showMessage(
					BatteryManager.getLocalizedText(getClass(), "ERROR_CHANGE"),
		    		MessageType.ERROR
		    );
		}
	}
	
	/** 
	 * Deletes the selected batteries permanently after asking the user.
	 * References from my batteries are set to null in the same transaction.
	 * A refresh is done on success.
	 */
	protected void deleteBatteries() {
		// The question dialog has the Delete and Keep buttons and an option button, added in that
		// order.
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
		String routineKey="AskDeleteBatteryDialog";
		// The dialog is registered under a fixed routine key only while it is shown, and is
		// removed again right after showDialog returns.
		BatteryManager.registerUnit(routineKey, dlg);
		int answer=dlg.showDialog();
		BatteryManager.removeUnit(routineKey);
		
		// Only answer 0, the first added button (Delete), goes on to the delete. Any other answer
		// returns before a connection is opened.
		if (answer != 0) return;
		if (!session.isConnected()) return;
		
		String schema=session.getSchema();
		Connection connection=null;
		try {
			connection=session.getConnection(schema);
		}
		catch (Exception e) {
		}
		PreparedStatement statement=null;
		int sqlUpdates=0;

		boolean allInserted=false;
		int rows=0;
		// The transaction setup and the error handling match changeStatus.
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
		// The delete and update changelog creators are method references on the database manager.
		// They are used for the BATTERY rows and the MYBATTERY rows.
		DeleteLogCreator deleteLogCreator=dbManager::createDELETEChangelog;
		ChangelogCreator changelogCreator=dbManager::createUPDATEChangelog;
		try {

			//Get the selected ids (PKs).
			StringJoiner buffer=new StringJoiner(",");
			Object[][] values=tablePanel.getSelectedRows();
			rows=values.length;
			for (Object[] row : values) {
				// The ids are reduced to digits in the same way as in changeStatus, for example
				// "1,234" becomes "1234". They form the comma list that replaces %baids% in both
				// queries.
				buffer.add(String.valueOf(row[tablePanel.getColumnIndex("BAID")]).replaceAll("[^0-9]", ""));
			}

			//Set MYBAID=null in my batteries before the battery rows are deleted.
			updateSet:
			{
				// Step one clears MYBAID in every MYBATTERY row that points at one of the selected
				// batteries. It runs before the BATTERY rows are deleted, inside the same
				// transaction, through an updatable result set.
				String originalSql=BatteryManager.getDatabaseText(BatteryQueries.class, "SELECT_FOR_UPDATE_MYBATTERY_MYBAID", session, true);
				originalSql=originalSql.replaceAll("(\\%baids\\%)", buffer.toString());
				ResultSet result=DbUtil.executeQuery(connection, originalSql, ResultSet.CONCUR_UPDATABLE);
				while (result.next()) {
					List<ImmutablePair<String,String>> replaces=new ArrayList<ImmutablePair<String,String>>();
					//Encode the photo blob for the changelog.
					byte[] dat=session.readBytes(result, "MYPHOTO");
					// The photo bytes are put into the changelog rows in their encoded form. The
					// replaces list gives that value for the MYPHOTO column.
					replaces.add(new ImmutablePair<String,String>("MYPHOTO", ChangelogUtil.encode(dat)));
					//Collect old data from before update.
					int key=result.getInt("MYID");
					// The old row is read before updateNull and the new row after updateRow. The
					// UPDATE changelog entry therefore records the MYBAID change under the MYID
					// key.
					DatabaseRow olddata=ChangelogUtil.readRow(result, session, replaces);
					//Update row.
					result.updateNull("MYBAID");
					result.updateRow();
					//Collect new data from after update.
					DatabaseRow newdata=ChangelogUtil.readRow(result, session, replaces);
					//Write updated values to the changelog.
					changelogCreator.createUPDATEChangelog(session, "MYBATTERY", olddata, newdata, key);
				}
				// The result set is closed before step two opens the next one on the same
				// connection.
				DbUtil.closeResultSet(result);
			}
			// The labelled blocks keep each step's query, result set and locals separate.
			deleteStatement:{
				
				//Write the changelog of each battery row and delete it.
				String originalSql=BatteryManager.getDatabaseText(BatteryTypesTab.class, "SELECT_FOR_DELETE", session, true);
				// SELECT_FOR_DELETE is the query defined in this class's annotation. It selects
				// full BATTERY rows, so the photo and every other column can go into the
				// changelog.
				originalSql=originalSql.replaceAll("(\\%baids\\%)", buffer.toString());
				ResultSet result=DbUtil.executeQuery(connection, originalSql, ResultSet.CONCUR_UPDATABLE);
				while (result.next()) {
					List<ImmutablePair<String,String>> replaces=new ArrayList<ImmutablePair<String,String>>();
					//Encode the photo blob for the changelog.
					byte[] dat=session.readBytes(result, "BAPHOTO");
					// As in step one, the BAPHOTO bytes enter the changelog in encoded form.
					replaces.add(new ImmutablePair<String,String>("BAPHOTO", ChangelogUtil.encode(dat)));
					
					//Collect old data from before delete.
					int key=result.getInt("BAID");
					// The key and the old data are read while the row still exists. After
					// deleteRow, only olddata and key are used for the DELETE changelog.
					DatabaseRow olddata=ChangelogUtil.readRow(result, session, replaces);
					//Delete row.
					result.deleteRow();
					//Write deleted values to the changelog.
					deleteLogCreator.createDELETEChangelog(session, "BATTERY", olddata, key);
				}
				DbUtil.closeResultSet(result);
			}
			// The flag becomes true only after both steps finish. An exception in either step
			// skips this line, and the transaction ends with a false flag.
			allInserted=true;
		}
		catch (Exception e) {
			e.printStackTrace();
			allInserted=false;
		}
		try {
			DbUtil.endTransaction(connection, allInserted, autoCommit);
		}
		catch (Exception e) {
			allInserted=false;
		}
		try {
			session.releaseConnection(connection, schema);
		}
		catch (Exception e) {
		}
		// The success and error messages follow changeStatus, with the SUCCESS_DELETED and
		// ERROR_DELETED texts.
		if (allInserted) {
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
		// The superclass loads its configuration first. refreshConnectionState then creates the
		// table models if needed and loads the data.
		super.configureUnit(routineKey, config);
		refreshConnectionState();
		// Clicks on the search button reach the last branch of actionPerformed, which reloads the
		// table.
		tablePanel.getSearchButton().addActionListener(this);
		// The print split button state is restored under BUTTON_PRINT, the same key storeUnit
		// writes.
		ConfigBinder.loadButton(routineKey, config, (SplitButton)tablePanel.getToolBar().getItem("Print"), "BUTTON_PRINT");
		
		String hint=BatteryManager.getLocalizedText(getClass(), "SEARCH_HINT");
		// The search field shows SEARCH_HINT as a hint text. handleAction's Find command checks
		// for that hint so it is not taken as search text.
		ImageUtil.setHint(tablePanel.getSearchField().getTextField(), hint);
	}

	/** Stores the unit configuration. */
	@Override
	public void storeUnit(String routineKey, Config config) {
		// The print split button is saved under the same BUTTON_PRINT key that configureUnit
		// loads.
		super.storeUnit(routineKey, config);
		ConfigBinder.storeButton(routineKey, config, (SplitButton)tablePanel.getToolBar().getItem("Print"), "BUTTON_PRINT");
	}

	/** Create the table models once and keep them. */
	protected void initTable() {
		// Without a connection no models are created. A later refresh tries again.
		if (!session.isConnected()) return;
		
		// The models are created only while the panel has none, so repeated refreshes reuse them.
		if (tablePanel.getModel() == null) {

			// The builders are lambdas, so the current row states and the current search or filter
			// state are read each time a query runs, not when the model is created. The all-rows
			// builders put an empty string for %constraints%, so the where clause ends after the
			// row-state list.
			QueryBuilder dataBuilderAll=() -> {
				String rowstates=tablePanel.getRowStates();
				String query=BatteryManager.getDatabaseText(BatteryTypesTab.class, "DATA_QUERY", session, true);
				query=query.replaceAll("(\\%rowstates\\%)", rowstates);
				query=query.replaceAll("(\\%constraints\\%)", "");
				return(query);
			};
			QueryBuilder countBuilderAll=() -> {
				String rowstates=tablePanel.getRowStates();
				String query=BatteryManager.getDatabaseText(BatteryTypesTab.class, "COUNT_QUERY", session, true);
				query=query.replaceAll("(\\%rowstates\\%)", rowstates);
				query=query.replaceAll("(\\%constraints\\%)", "");
				return(query);
			};
			RowSource modelAll=new DataTableModel(session, countBuilderAll, dataBuilderAll);

			// The search builders insert buildSearchConstraints, which yields "and (...)", or "and
			// 0=1" when no clause could be built.
			QueryBuilder dataBuilderSearch=() -> {
				String rowstates=tablePanel.getRowStates();
				String query=BatteryManager.getDatabaseText(BatteryTypesTab.class, "DATA_QUERY", session, true);
				query=query.replaceAll("(\\%rowstates\\%)", rowstates);
				query=query.replaceAll("(\\%constraints\\%)", buildSearchConstraints());
				return(query);
			};
			QueryBuilder countBuilderSearch=() -> {
				String rowstates=tablePanel.getRowStates();
				String query=BatteryManager.getDatabaseText(BatteryTypesTab.class, "COUNT_QUERY", session, true);
				query=query.replaceAll("(\\%rowstates\\%)", rowstates);
				query=query.replaceAll("(\\%constraints\\%)", buildSearchConstraints());
				return(query);
			};
			RowSource modelSearch=new DataTableModel(session, countBuilderSearch, dataBuilderSearch);

			// The filter builders insert buildFilterConstraints, with the same "and 0=1" fallback
			// when no filter produces a clause.
			QueryBuilder dataBuilderFilter=() -> {
				String rowstates=tablePanel.getRowStates();
				String query=BatteryManager.getDatabaseText(BatteryTypesTab.class, "DATA_QUERY", session, true);
				query=query.replaceAll("(\\%rowstates\\%)", rowstates);
				query=query.replaceAll("(\\%constraints\\%)", buildFilterConstraints());
				return(query);
			};
			QueryBuilder countBuilderFilter=() -> {
				String rowstates=tablePanel.getRowStates();
				String query=BatteryManager.getDatabaseText(BatteryTypesTab.class, "COUNT_QUERY", session, true);
				query=query.replaceAll("(\\%rowstates\\%)", rowstates);
				query=query.replaceAll("(\\%constraints\\%)", buildFilterConstraints());
				return(query);
			};
			RowSource modelFilter=new DataTableModel(session, countBuilderFilter, dataBuilderFilter);

			//Open the manufacturer editor when the link cell is clicked.
			LinkListener callback=event -> {
				// The link event value is cast to Integer and passed as a one-element id array.
				// The mode is 4 for a read-only panel and 2 otherwise, the same codes openSelected
				// uses for View and Edit.
				int idno=(Integer)event.getValue();
				OrganizationDao.openEditor(new String[]{String.valueOf(idno)}, tablePanel.isReadOnly() ? 4 : 2, null);
				event.setHandled(false);
			};
			
			// The formatter walks the 17 values of a DATA_QUERY row, with j reading the input and
			// i writing the output in the columns order. The capacity slot is filled only after
			// its unit has been read further on.
			RowFormatter formatter=batteryRow -> {
				TranslationBundle number = BatteryManager.getInstance().getLocale();
				int i=0, j=0;
				Object[] row = new Object[columns.length];
				Object rowcount=batteryRow[j++];
				// The id is formatted with grouping, so 1234 shows as "1,234" in an English
				// locale. The fallback string is the plain integer text, which is why the id has
				// to be stripped to digits when it is read back.
				String value=NumberFormatter.format(rowcount, TranslationBundle.toLocale(number), "#,###,###,###", String.valueOf(Integer.parseInt(String.valueOf(rowcount))));
				row[i++]=value;
				row[i++]=batteryRow[j++]; //St
				row[i++]=batteryRow[j++]; //Name
				//Link to the manufacturer.
				String manufacturerName=(String)batteryRow[j++];
				LinkCell manufacturerCell=null;
				// A null name means the left join found no manufacturer. That row gets an empty
				// link cell without a listener, and the next line ensures the cell is never null
				// for the sort key.
				if (manufacturerName != null) {
					manufacturerCell=new LinkCell(manufacturerName, callback, manufacturerName);
				}
				else {
					manufacturerCell=new LinkCell("", (String)null, "");
				}
				row[i++]=manufacturerCell;
				row[i++]=batteryRow[j++];  //Size
				row[i++]=batteryRow[j++];  //Cell type
				row[i++]=batteryRow[j++];  //Rechargeable
				//Add a unit to the volt value.
				Object voltageObj=batteryRow[j++];
				// A voltage of 1.5 becomes "1.5 V". When the formatted text equals "null", the
				// fallback from String.valueOf(null), the cell stays empty.
				String voltageStr=NumberFormatter.format(voltageObj, TranslationBundle.toLocale(number), "##########.##########", String.valueOf(voltageObj));
				if (voltageStr.equals("null")) voltageStr="";
				else voltageStr+=" "+"V";
				row[i++]=voltageStr;
				//Format capacity here, the unit is added below.
				Object capaObj=batteryRow[j++];
				String capaStr=NumberFormatter.format(capaObj, TranslationBundle.toLocale(number), "##########.##########", String.valueOf(capaObj));
				// The capacity slot index is kept because the unit arrives six values later. Until
				// then the slot holds an empty string.
				int index_for_row_capa=i;
				row[i++]="";  //Capacity
				//Replace line breaks in the comment.
				String comment=java.util.Objects.toString(batteryRow[j++], "");
				// Line breaks become spaces so each comment fits on one table line. A "\r\n" pair
				// yields two spaces.
				row[i++]=comment.replaceAll("[\n\r]", " "); //Comment
				//Get the meta data
				row[i++]=batteryRow[j++]; //CreatedOn
				row[i++]=batteryRow[j++]; //CreateByUser
				row[i++]=batteryRow[j++]; //ModifiedOn
				row[i++]=batteryRow[j++]; //ModifiedByUser
				int sortId=0;
				row[i++]=batteryRow[j++]; //OGID
				try {
					// j-1 points at the OGID value just copied. A null or non-numeric value leaves
					// sortId at 0, so rows without a manufacturer sort together.
					sortId=Integer.parseInt(String.valueOf(batteryRow[j-1]));
				}
				catch (Exception e) {
				}
				//Sort link cells by manufacturer id
				manufacturerCell.setSortKey(Integer.valueOf(sortId));
				
				//Create capacity with unit string.
				row[i++]=batteryRow[j++]; //BACAPAUNIT
				String capaUnit=String.valueOf(batteryRow[j-1]);
				// With a capacity of 2500 and the unit "mAh", the capacity cell reads "2500 mAh".
				// A "null" capacity leaves the cell empty.
				row[index_for_row_capa]=capaStr.equals("null") ? "" : capaStr+" "+capaUnit;
				// OGROWSTATE is the last value. The OGNAME highlighter reads it by name.
				row[i++]=batteryRow[j++]; //OGROWSTATE
				return(row);
			};
	    	// The three models share one formatter, so every view shows rows the same way.
	    	modelAll.setFormatter(formatter);
	    	modelSearch.setFormatter(formatter);
	    	modelFilter.setFormatter(formatter);

	    	// The three models are handed over in the order all, search, filter.
	    	tablePanel.setModels(modelAll, modelSearch, modelFilter, false);			    	
		}
	}

	/** Build the table models if needed and refresh. */
	@Override
	public void refreshConnectionState() {
		// initTable runs first so that the models exist when the superclass refresh reloads the
		// data.
		initTable();
		super.refreshConnectionState();
	}

	/** Register the button listeners and set the action items. */
	@Override
	public void setActionItems(ActionItem[] actionItems) {
		// Listening to the enabled state of these four toolbar buttons lets propertyChange keep
		// the matching menu items in step. The first sync runs once the items are set.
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
		// The listeners are removed after the superclass has cleared the items. propertyChange
		// also returns early while no items are present.
		super.clearActionItems();
		tablePanel.getToolBar().getItem("Delete").removePropertyChangeListener(this);
		tablePanel.getToolBar().getItem("Trash").removePropertyChangeListener(this);
		tablePanel.getToolBar().getItem("Copy").removePropertyChangeListener(this);
		tablePanel.getToolBar().getItem("Print").removePropertyChangeListener(this);
	}

	/** Handle the menu actions. */
	@Override
	public void handleAction(ActionItem action) {
		// Menu commands go through here. "Cut" moves the selection to the trash with
		// changeStatus('D'), and "Delete" runs the final delete with its question dialog.
		if (action.getCommand().equals("Delete")) {
			deleteBatteries();
		}
		else if (action.getCommand().equals("Cut")) {
			changeStatus('D');
		}
		else if (action.getCommand().equals("Copy")) {
			openSelected("Copy");
		}
		else if (action.getCommand().equals("Print")) {
			// Print uses the split button's current action command, so the menu prints in the
			// orientation last chosen on the toolbar.
			print(((SplitButton)tablePanel.getToolBar().getItem("Print")).getActionCommand());
		}
		else if (action.getCommand().equals("Find")) {
			SearchField searchField=tablePanel.getSearchField();

			//Search directly if a text is entered, else open the find dialog.
			if (searchField.getText().isEmpty() || ImageUtil.isHint(searchField.getText())) {
				new FindDialog(searchField);
			}
			else {
				tablePanel.getSearchButton().doClick();
			}
		}
		
		// The superclass also receives every action, including those handled above.
		super.handleAction(action);
	}

	/** Open the editor for the selected batteries.
	 * @param command Add, Edit, View or Copy */
	private void openSelected(String command) {
		Object[][] filtered = tablePanel.getSelectedRows();
		String[] ids=new String[filtered.length];
		for (int i=0; i < filtered.length; i++) {
			// The selected BAID strings are reduced to digits, as in the update and delete paths.
			ids[i] = String.valueOf(filtered[i][tablePanel.getColumnIndex("BAID")]).replaceAll("[^0-9]", "");
		}
		// The mode codes are 1 for Add, 2 for Edit (the default), 3 for Copy and 4 for View. Add
		// ignores the selection and passes the single id "-1".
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
		// With an empty selection, every command except Add ends here, because Add always has its
		// one id.
		if (ids.length==0) return;
		
		String copy=null;
		if (tablePanel.isSearchActive()) {
			// While a search is active, its text is passed to the editor as the third argument.
			copy=tablePanel.getSearchText();
		}
		Vector<?> savedIds=BatteryQueries.editBatteries(ids, type, copy);
		if (savedIds != null && !savedIds.isEmpty()) {
			// The table is reloaded only when the editor returns at least one saved id.
			refreshConnectionState();
		}
	}

	/** Get the filter constraints. */
	private String buildFilterConstraints() {
		StringBuilder buffer=new StringBuilder(0);
		try {
			
			// The operator is lowercased, so the starting "XOR" becomes "xor" inside the generated
			// clause.
			String comboValue = refreshState.getControl().getOperator().toLowerCase();
			// Each append adds a clause for its filter column. The organization filter matches on
			// the BAOGID foreign key, not on the name.
			DbUtil.appendSelectionFilter(organizationFilter, buffer, comboValue, false, new String[]{"BAOGID"});
			DbUtil.appendSelectionFilter(sizeFilter, buffer, comboValue, true, new String[]{"BASIZE"});
			DbUtil.appendSelectionFilter(iecFilter, buffer, comboValue, true, new String[]{"BAIEC"});
			DbUtil.appendSelectionFilter(cellTypeFilter, buffer, comboValue, true, new String[]{"BACELLTYPE"});
			DbUtil.appendSelectionFilter(capaUnitFilter, buffer, comboValue, true, new String[]{"BACAPAUNIT"});
			DbUtil.appendSelectionFilter(rechargeableFilter, buffer, comboValue, true, new String[]{"BARECHARGEABLE"});
			DbUtil.appendSelectionFilter(yearFilter, buffer, comboValue, false, new String[]{"BAYEAR"});
			DbUtil.appendDayFilter(createdFilter, buffer, comboValue, new String[]{"BACREATED"});
			DbUtil.appendDayFilter(changedFilter, buffer, comboValue, new String[]{"BACHANGED"});
		}
		catch (Exception e) {
			e.printStackTrace();
			buffer=null;
		}
		if (buffer==null || buffer.length() < 1) {
			// No clause, or an exception, gives "and 0=1", which matches no row, so the filter
			// view is then empty instead of showing every row.
			return "and 0=1";
		}
		
		// The filter clauses are wrapped in brackets so that their operators cannot mix with the
		// row-state condition in front of them.
		return "and (" + buffer + ")";
	}
	
	/** Get the search constraints. */
	private String buildSearchConstraints() {
		StringBuilder builder=new StringBuilder(0);
		// Single quotes are removed from the search text, so "O'Neil" is searched as "ONeil".
		String searchValue = tablePanel.getSearchField().getText().replaceAll("(['])", "");
		try {

			// The conditions for the selected columns are joined with "or", so a row matches if
			// any of them matches.
			String op="or";
			
			int id=-1;
			try {
				id=Integer.parseInt(searchValue);
			}
			catch (Exception e) {
			}
			// -1 marks text that is not a number. "42" enables the numeric BAID and BAYEAR
			// conditions, while "AA" and also "-1" use only the text conditions.
			boolean isNumericId=(id != -1);
			
			if (idCheck.isSelected() && isNumericId) {
				DbUtil.appendNumberSearch(builder, op, id, new String[]{"BAID"});
			}
			if (nameCheck.isSelected()) {
				DbUtil.appendTextSearch(builder, op, searchValue, new String[]{"BANAME"});
			}
			if (sizeCheck.isSelected()) {
				// The size check box searches both BASIZE and BASIZEOTHER.
				DbUtil.appendTextSearch(builder, op, searchValue, new String[]{"BASIZE", "BASIZEOTHER"});
			}
			if (iecCheck.isSelected()) {
				DbUtil.appendTextSearch(builder, op, searchValue, new String[]{"BAIEC"});
			}
			if (cellTypeCheck.isSelected()) {
				DbUtil.appendTextSearch(builder, op, searchValue, new String[]{"BACELLTYPE"});
			}
			if (capaUnitCheck.isSelected()) {
				DbUtil.appendTextSearch(builder, op, searchValue, new String[]{"BACAPAUNIT"});
			}
			if (idSearchCheck.isSelected()) {
				// The "ID 1/2" check box searches both BAID1 and BAID2.
				DbUtil.appendTextSearch(builder, op, searchValue, new String[]{"BAID1", "BAID2"});
			}
			if (yearCheck.isSelected() && isNumericId) {
				DbUtil.appendNumberSearch(builder, op, id, new String[]{"BAYEAR"});
			}
			if (photoNameCheck.isSelected()) {
				DbUtil.appendTextSearch(builder, op, searchValue, new String[]{"BAPHOTONAME"});
			}
			if (urlCheck.isSelected()) {
				DbUtil.appendTextSearch(builder, op, searchValue, new String[]{"BAURL"});
			}
			if (commentCheck.isSelected()) {
				DbUtil.appendTextSearch(builder, op, searchValue, new String[]{"BACOMMENT"});
			}
			if (createdByCheck.isSelected()) {
				DbUtil.appendTextSearch(builder, op, searchValue, new String[]{"BACRUSER"});
			}
			if (changedByCheck.isSelected()) {
				DbUtil.appendTextSearch(builder, op, searchValue, new String[]{"BACHUSER"});
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			builder=null;
		}
		if (builder==null || builder.length() < 1) {
			// As with the filter, no condition or an exception gives "and 0=1", so an empty search
			// shows no rows.
			return "and 0=1";
		}
		return "and (" + builder + ")";
	}	
	
	/** Table button pressed */
	@Override
	public void actionPerformed(final ActionEvent event) {
		// The event is handled later on the Swing event thread through invokeLater, so the dialogs
		// and the reload start after the current event has finished.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				String cmd=event.getActionCommand();
				Object source=event.getSource();
				// Add, Edit, View and Copy all open the editor. Active, Inactive and Trash set the
				// row states 'A', 'I' and 'D'.
				if (cmd.equals("Add") || cmd.equals("Edit") || cmd.equals("View") || cmd.equals("Copy")) {
					openSelected(cmd);
				}
				else if (cmd.equals("Active")) {
					changeStatus('A');
				}
				else if (cmd.equals("Inactive")) {
					changeStatus('I');
				}
				else if (cmd.equals("Trash")) {
					changeStatus('D');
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
	    
		// "printPortrait" gives orientation 1. "printLandscape" and any other command give 2.
		byte orientation=(byte)(command.equals("printPortrait") ? 1 : 2);

	    // The printing options come from the "OptionsPrinting" config. The defaults are grid on,
	    // fit to page width on, scale 100 and 6 rows.
	    boolean paintGrid=OptionStore.getPaintGrid("OptionsPrinting", launchState.getConfig(), true);
	    boolean fitPageWidth=OptionStore.getFitPageWidth("OptionsPrinting", launchState.getConfig(), true);
		float scaleFactor = UnitConverter.toScaleFactor(OptionStore.getScale("OptionsPrinting", launchState.getConfig(), 100));
		String fontName=app_info.getFontName();
		int rows = OptionStore.getRows("OptionsPrinting", launchState.getConfig(), 6);
		String title=BatteryManager.getLocalizedText(BatteryTypesTab.class, "PRINT_TITLE", new String[]{"(%database%)"}, new String[]{info.getName("?")});
		String sFound=String.valueOf(tablePanel.getPageInfo().getTotal());
		// With a total of 57 and a page showing rows 1 to 25, the header reads "Items 1...25 of
		// 57". A total of "0" forces the first row to 0.
		String fromRow=String.valueOf(sFound.equals("0") ? 0 : tablePanel.getPageInfo().getFirst());
		String toRow=String.valueOf(tablePanel.getPageInfo().getLast());
		String count=sFound;
		String pageHeader=BatteryManager.getLocalizedText(BatteryTypesTab.class, "PRINT_ITEMS", new String[]{"(%from%)","(%to%)","(%total%)"}, new String[]{fromRow,toRow,count});
		// A search takes precedence over a filter in the header, and only one of the two is
		// appended.
		if (tablePanel.isSearchActive()) {
			String intro=BatteryManager.getLocalizedText(BatteryTypesTab.class, "PRINT_SEARCH");
			pageHeader+=" (" + intro + " \""+ tablePanel.getSearchText()+"\")";
		}
		else if (tablePanel.isFilterActive()) {
			String intro=BatteryManager.getLocalizedText(BatteryTypesTab.class, "PRINT_FILTER");
			pageHeader+=" (" + intro + " \""+ tablePanel.getFilterText()+"\")";
		}
		String pageFooter1=dbManager.getUserName(session);
		//Strip the copyright prefix.
		String pageFooter2=app_info.getCopyright().replaceAll("(^Copyright[ ]*)", "");
	    BufferedImage image=ImageUtil.toBufferedImage(IconLoader.loadImage(MainWindow.LogoPath.toString()));
	    String htmlUrl=app_info.getHomepage();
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
		// The stored printer is used only when its name is not blank and PrintJobRunner reports it
		// as available. Otherwise null is passed as the print service.
		boolean printerAvailable=(printer != null && !printer.trim().isEmpty() && PrintJobRunner.isAvailable(printer, true));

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
		// Events are ignored until action items exist and only when the "enabled" property
		// changes.
		if (super.getActionItems() == null || !event.getPropertyName().equals("enabled")) return;
	
		updateButtonStates();
	}
	
	/** Sync the enabled state of the action items with the toolbar buttons. */
	protected void updateButtonStates() {
		// Each group of menu items copies the enabled state of its toolbar button. Menu items
		// named Delete follow the Delete button.
		Component delete=tablePanel.getToolBar().getItem("Delete");
		AbstractButton[] deleteItems=ActionItem.findButtons(super.getActionItems(), "Delete");
		if (deleteItems != null) {
			for (AbstractButton item : deleteItems) {
				item.setEnabled(delete.isEnabled());
			}
		}
		// Menu items named "Cut" follow the Trash button, because Cut is the same move to trash.
		Component trash=tablePanel.getToolBar().getItem("Trash");
		AbstractButton[] cutItems=ActionItem.findButtons(super.getActionItems(), "Cut");
		if (cutItems != null) {
			for (AbstractButton item : cutItems) {
				item.setEnabled(trash.isEnabled());
			}
		}
		// Copy menu items follow the Copy toolbar button.
		Component copy=tablePanel.getToolBar().getItem("Copy");
		AbstractButton[] copyItems=ActionItem.findButtons(super.getActionItems(), "Copy");
		if (copyItems != null) {
			for (AbstractButton item : copyItems) {
				item.setEnabled(copy.isEnabled());
			}
		}
		// Print menu items follow the Print split button.
		Component print=tablePanel.getToolBar().getItem("Print");
		AbstractButton[] printItems=ActionItem.findButtons(super.getActionItems(), "Print");
		if (printItems != null) {
			for (AbstractButton item : printItems) {
				item.setEnabled(print.isEnabled());
			}
		}
		//Always enabled
		AbstractButton[] findItems=ActionItem.findButtons(super.getActionItems(), "Find");
		// Find menu items are enabled without a matching toolbar button, because Find works with
		// or without a selection.
		if (findItems != null) {
			for (AbstractButton item : findItems) {
				item.setEnabled(true);
			}
		}
	}
}
