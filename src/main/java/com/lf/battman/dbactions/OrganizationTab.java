/*
 * Shows organization records (titled "Manufacturers" in the translation texts) in a paged,
 * searchable and filterable table tab tied to one database session, and runs edits, row-state
 * changes, final deletion and printing on the selected rows. The constructor builds the toolbar,
 * renderers and default button, then calls initTask for the filter panel and buildSearch for the
 * search options; setupTable later installs a plain, a search and a filter data model whose query
 * builders fill the annotated templates each time they run. Toolbar and panel events reach
 * actionPerformed, and main-window menu items reach handleAction; both route to openEditor,
 * changeRowState, deleteSelected or print. changeRowState and deleteSelected each open a
 * connection, work inside a transaction, write change-log entries, release the connection, then
 * report and refresh. While action items are attached, propertyChange and updateButtons copy the
 * enabled state of four toolbar buttons onto the matching main-window items.
 */
package com.lf.battman.dbactions;

import com.lf.battman.core.AppPreferences;
import com.lf.battman.core.BatteryManager;
import com.lf.battman.core.BattmanConstants;
import com.lf.battman.core.DatabaseManager;
import com.lf.battman.battery.BatteryQueries;
import com.lf.battman.battery.DeviceQueries;
import com.lf.battman.battery.OrganizationDao;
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
import com.lf.commons.db.changelog.ChangeLogWriter;
import com.lf.commons.db.changelog.DeleteLogWriter;
import com.lf.commons.db.changelog.RecordMapper;
import com.lf.commons.dialog.QuestionDialog;
import com.lf.commons.dialog.options.OptionStore;
import com.lf.commons.i18n.TranslationBundle;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;
import com.lf.commons.print.PrintJobRunner;
import com.lf.commons.print.UnitConverter;
import com.lf.commons.print.PrintSettings;
import com.lf.commons.report.PrintUtil;
import com.lf.commons.config.Config;
import com.lf.commons.swing.ActionItem;
import com.lf.commons.swing.FinderPopup;
import com.lf.commons.swing.GuiUtil;
import com.lf.commons.swing.IconLoader;
import com.lf.commons.swing.button.PrintButton;
import com.lf.commons.swing.cells.LinkCell;
import com.lf.commons.swing.cells.RowHighlighter;
import com.lf.commons.swing.combo.ComboUtil;
import com.lf.commons.swing.combo.DeviceSelection;
import com.lf.commons.swing.status.MessageType;
import com.lf.commons.swing.search.SearchField;
import com.lf.commons.table.BindTable;
import com.lf.commons.table.ColumnDefinition;
import com.lf.commons.table.RowCheck;
import com.lf.commons.table.RowConverter;
import com.lf.commons.table.RowSource;
import com.lf.commons.table.TableUtil;
import com.lf.commons.table.ToolbarAction;
import com.lf.commons.table.model.DataTableModel;
import com.lf.commons.table.renderer.NumberRenderer;
import com.lf.commons.table.renderer.StateRenderer;
import com.lf.commons.util.ArrayHelper;
import com.lf.commons.util.NumberFormatter;
import com.lf.commons.util.ProductInfo;
import com.lf.commons.util.ValueJoiner;
import com.lf.commons.util.ValueMap;
import com.lf.commons.views.filter.FilterState;
import com.lf.commons.views.filter.fields.DateFilter;
import com.lf.commons.views.filter.items.DateFilterPanel;
import com.lf.commons.views.filter.items.DeviceFilter;
import com.lf.commons.views.filter.items.FilterTool;
import com.lf.commons.views.search.SearchPanel;
import com.lf.commons.views.search.SearchState;
import com.lf.commons.units.table.TableUnit;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.beans.Beans;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.tuple.ImmutablePair;

/**
 * Organizations table.
 */

@QueryDefinitions({
  // %rowstates% and %constraints% are filled by the query builders in setupTable, and %ogids% by
  // deleteSelected. COUNT_QUERY and DATA_QUERY share the same where clause so the pager total
  // matches the rows that DATA_QUERY pages through. The select list order of DATA_QUERY must match
  // COLUMNS and the positional walk in the row converter.
  @QueryDefinition(name="COUNT_QUERY", statement="select count(*) from %ORGANIZATION% where OGROWSTATE in %rowstates% %constraints%"),
  @QueryDefinition(name="DATA_QUERY", statement="select OGID,OGROWSTATE,OGNAME,OGISO3166,OGPHONE,OGFAX,OGEMAIL,OGURL,OGCOMMENT,OGCREATED,OGCRUSER,OGCHANGED,OGCHUSER from %ORGANIZATION% where OGROWSTATE in %rowstates% %constraints% order by OGNAME asc"),
  @QueryDefinition(name="SELECT_FOR_DELETE", statement="select %ORGANIZATION%.* from %ORGANIZATION% where OGID in (%ogids%)")
})
public class OrganizationTab extends DatabaseSessionUnit implements PropertyChangeListener{

  // Column order is load-bearing: the row converter fills cells by position from DATA_QUERY's
  // select list, deleteCheck maps a selected row to column names through this array, and
  // openEditor reads the id from index 0. The third argument is true for the nine titled columns
  // and false for the four audit columns after the hidden-columns marker.
  protected static final ColumnDefinition[] COLUMNS  = {
    new ColumnDefinition(BatteryManager.getLocalizedText(OrganizationTab.class, "COLUMN_OGID"), "OGID", true),
    new ColumnDefinition(BatteryManager.getLocalizedText(OrganizationTab.class, "COLUMN_OGROWSTATE"), "OGROWSTATE", true),
    new ColumnDefinition(BatteryManager.getLocalizedText(OrganizationTab.class, "COLUMN_OGNAME"), "OGNAME", true),
    new ColumnDefinition(BatteryManager.getLocalizedText(OrganizationTab.class, "COLUMN_OGISO3166"), "OGISO3166", true),
    new ColumnDefinition(BatteryManager.getLocalizedText(OrganizationTab.class, "COLUMN_OGPHONE"), "OGPHONE", true),
    new ColumnDefinition(BatteryManager.getLocalizedText(OrganizationTab.class, "COLUMN_OGFAX"), "OGFAX", true),
    new ColumnDefinition(BatteryManager.getLocalizedText(OrganizationTab.class, "COLUMN_OGEMAIL"), "OGEMAIL", true),
    new ColumnDefinition(BatteryManager.getLocalizedText(OrganizationTab.class, "COLUMN_OGURL"), "OGURL", true),
    new ColumnDefinition(BatteryManager.getLocalizedText(OrganizationTab.class, "COLUMN_OGCOMMENT"), "OGCOMMENT", true),
    // hidden columns
    new ColumnDefinition("", "OGCREATED", false),
    new ColumnDefinition("", "OGCRUSER", false),
    new ColumnDefinition("", "OGCHANGED", false),
    new ColumnDefinition("", "OGCHUSER", false)
  };

  /** Module reference for access to the database */
  protected DatabaseRef session = null;

  /** Filter component: row states */
  protected DeviceFilter stateFilter = null;

  /** Filter component: org country */
  protected DeviceFilter countryFilter = null;

  /** Filter component: create date */
  protected DateFilter createdFilter = null;

  /** Filter component: change date */
  protected DateFilter changedFilter = null;

  /* Search constraints */
  protected JCheckBox idCheck = null;
  // Each checkbox is created in buildSearch and read in buildSearchConstraints, so all of them
  // stay null until buildSearch has run.
  protected JCheckBox nameCheck = null;
  // The street, postal code, town, state and country options match columns that DATA_QUERY does
  // not select, so a row can be found by a value that the table never displays.
  protected JCheckBox streetCheck = null;
  protected JCheckBox postalCodeCheck = null;
  protected JCheckBox townCheck = null;
  protected JCheckBox stateCheck = null;
  protected JCheckBox countryCheck = null;
  protected JCheckBox phoneCheck = null;
  protected JCheckBox faxCheck = null;
  protected JCheckBox emailCheck = null;
  protected JCheckBox urlCheck = null;
  protected JCheckBox commentCheck = null;
  protected JCheckBox createdByCheck = null;
  protected JCheckBox modifiedByCheck = null;

  /**
   * Design-time constructor. Don't use this constructor!
   */
  @TranslationTexts({
    // These keys are looked up with getLocalizedText against this class; the %count%, %database%,
    // %from%, %to% and %total% placeholders are replaced at the call sites in changeRowState,
    // deleteSelected and print.
    @TranslationEntry(name="COLUMN_OGID", text="Id"),
    @TranslationEntry(name="COLUMN_OGROWSTATE", text="St"),
    @TranslationEntry(name="COLUMN_OGNAME", text="Name"),
    @TranslationEntry(name="COLUMN_OGISO3166", text="Ctry"),
    @TranslationEntry(name="COLUMN_OGPHONE", text="Phone"),
    @TranslationEntry(name="COLUMN_OGFAX", text="Fax"),
    @TranslationEntry(name="COLUMN_OGEMAIL", text="eMail"),
    @TranslationEntry(name="COLUMN_OGURL", text="Internet"),
    @TranslationEntry(name="COLUMN_OGCOMMENT", text="Comment"),
    @TranslationEntry(name="TAB_TITLE", text="Manufacturers"),
    @TranslationEntry(name="TAB_TOOLTIP", text="Here you can edit the manufacturers of batteries, devices, ..."),
    @TranslationEntry(name="TABLE_TITLE", text="Manufacturers"),
    @TranslationEntry(name="SEARCH_HINT", text="Enter name/address"),
    @TranslationEntry(name="TOOLTIP_ADD", text="Create a new manufacturer"),
    @TranslationEntry(name="TOOLTIP_EDIT", text="Edit the selected manufacturers"),
    @TranslationEntry(name="TOOLTIP_VIEW", text="View the selected manufacturers (read-only)"),
    @TranslationEntry(name="TOOLTIP_COPY", text="Copy the selected manufacturers"),
    @TranslationEntry(name="TOOLTIP_ACTIVE", text="Reactivate the selected manufacturers"),
    @TranslationEntry(name="TOOLTIP_INACTIVE", text="Deactivate the selected manufacturers"),
    @TranslationEntry(name="TOOLTIP_TRASH", text="Delete the selected manufacturers (moved to trash)"),
    @TranslationEntry(name="TOOLTIP_DELETE", text="Delete the selected manufacturers from trash (final delete)"),
    @TranslationEntry(name="TOOLTIP_REFRESH", text="Refresh the manufacturer list"),
    @TranslationEntry(name="TOOLTIP_PRINT", text="Print the manufacturer list, press arrow to choose orientation"),
    @TranslationEntry(name="POPUP_ADD", text="New Manufacturer..."),
    @TranslationEntry(name="POPUP_EDIT", text="Edit..."),
    @TranslationEntry(name="POPUP_VIEW", text="View..."),
    @TranslationEntry(name="POPUP_COPY", text="Copy..."),
    @TranslationEntry(name="POPUP_ACTIVE", text="Reactivate"),
    @TranslationEntry(name="POPUP_INACTIVE", text="Deactivate"),
    @TranslationEntry(name="POPUP_TRASH", text="Move to Trash"),
    @TranslationEntry(name="POPUP_DELETE", text="Delete..."),
    @TranslationEntry(name="POPUP_REFRESH", text="Refresh List"),
    @TranslationEntry(name="POPUP_PRINT", text="Print..."),
    @TranslationEntry(name="ERROR_CHANGE", text="Error: The selected manufacturer(s) could not be changed"),
    @TranslationEntry(name="SUCCESS_CHANGE", text="Successfully changed %count% manufacturer(s)"),
    @TranslationEntry(name="ERROR_DELETED", text="Error: The selected datasets could not be deleted"),
    @TranslationEntry(name="SUCCESS_DELETED", text="Successfully deleted %count% manufacturer(s)"),
    @TranslationEntry(name="ASK_DELETE", text="<html>Shall the manufacturer dataset(s) be deleted?<br>You will not be able to restore it, the data will be lost!<br>&nbsp;<br>Dataset references will be also unlinked:<br>&nbsp;<br>Battery Types<br>My Battery<br>Device</html>"),
    @TranslationEntry(name="BUTTON_DELETE", text="Delete"),
    @TranslationEntry(name="BUTTON_DELETE_KEEP", text="Keep"),
    @TranslationEntry(name="FILTER_VIEW", text="Manufacturer Filters"),
    @TranslationEntry(name="FILTER_STATE", text="By State"),
    @TranslationEntry(name="FILTER_COUNTRY", text="By Country"),
    @TranslationEntry(name="FILTER_CREATED", text="By Creation Date"),
    @TranslationEntry(name="FILTER_CHANGED", text="By Change Date"),
    @TranslationEntry(name="SEARCH_VIEW", text="Manufacturer Search"),
    @TranslationEntry(name="SEARCH_ID", text="Id"),
    @TranslationEntry(name="SEARCH_NAME", text="Name"),
    @TranslationEntry(name="SEARCH_STREET", text="Street"),
    @TranslationEntry(name="SEARCH_POSTALCODE", text="Postal code"),
    @TranslationEntry(name="SEARCH_TOWN", text="Town"),
    @TranslationEntry(name="SEARCH_STATE", text="State"),
    @TranslationEntry(name="SEARCH_COUNTRY", text="Country"),
    @TranslationEntry(name="SEARCH_PHONE", text="Phone"),
    @TranslationEntry(name="SEARCH_FAX", text="Fax"),
    @TranslationEntry(name="SEARCH_EMAIL", text="E-Mail"),
    @TranslationEntry(name="SEARCH_URL", text="Internet"),
    @TranslationEntry(name="SEARCH_COMMENT", text="Comment"),
    @TranslationEntry(name="SEARCH_CRUSER", text="Created by"),
    @TranslationEntry(name="SEARCH_CHUSER", text="Modified by"),
    @TranslationEntry(name="PRINT_TITLE", text="Manufacturers [%database%]"),
    @TranslationEntry(name="PRINT_SEARCH", text="searching for"),
    @TranslationEntry(name="PRINT_FILTER", text="filtering"),
    @TranslationEntry(name="PRINT_ITEMS", text="Items %from%...%to% of %total%"),
  })
  public OrganizationTab() throws InstantiationException {
    // Beans.isDesignTime is true only inside a visual builder, so at run time this constructor
    // always throws and the session constructor has to be used instead.
    if( !Beans.isDesignTime() )
      throw new InstantiationException("Do not use this constructor!");
  }

  /**
   * Public constructor.
   * @param session the session reference used to access the database
   */
  public OrganizationTab(final DatabaseRef session){
    // The base unit receives the localized title and tooltip, the office icon, the main window's
    // table menu and a help id, before any field of this class is set.
    super(BatteryManager.getLocalizedText(OrganizationTab.class, "TAB_TITLE"),
          BatteryManager.getLocalizedText(OrganizationTab.class, "TAB_TOOLTIP"),
          false, 
          (ImageIcon)IconLoader.getInstance().getIcon(BattmanConstants.officeIcon.toString()),
          BatteryManager.getInstance().getMainWindow().getTableMenu(),
          BatteryManager.lookupLogValue("COMMONS_HELP_ID_DATABASE_SESSION_WINDOW"));
    // The page size comes from the DatabaseSessionUnitListEntries setting and falls back to 25
    // when no value is supplied.
    super.tablePanel.getTable().setPageSize((Integer)CoreConfig.getSetting("DatabaseSessionUnitListEntries", Integer.valueOf(25)));
    // The session is stored only after the super call, so the base constructor cannot use it;
    // initTask and buildSearch dereference it and are therefore called at the end of this
    // constructor.
    this.session = session;
    super.tablePanel.setTitle(BatteryManager.getLocalizedText(OrganizationTab.class, "TABLE_TITLE"));

    // set icon
    ImageIcon icon = (ImageIcon)IconLoader.getInstance().getIcon(BattmanConstants.officeIcon.toString());
    // The same office icon shown on the tab is scaled to 24 pixels for the table panel header.
    super.tablePanel.setIcon(GuiUtil.scaleIcon(icon, 24));

    // Add some menu items ...
    super.menuLabels = (String[])ArrayHelper.append(super.menuLabels, "Delete");
    // These appended labels match the names tested in handleAction (Delete, Cut, Copy, Print and
    // Find), which connects the main window's menu entries to this tab.
    super.menuLabels = (String[])ArrayHelper.append(super.menuLabels, "Cut");
    super.menuLabels = (String[])ArrayHelper.append(super.menuLabels, "Copy");
    super.menuLabels = (String[])ArrayHelper.append(super.menuLabels, "Print");
    super.menuLabels = (String[])ArrayHelper.append(super.menuLabels, "Find");

    // Add shortcut actions ...
    super.tablePanel.getTable().getActionMap().put("cut", new TableShortcutAction(this, "cut"));
    // Entries put under the "cut" and "copy" keys take precedence for those keys in the table's
    // action map, so the keyboard shortcuts reach this tab instead of the table's own handling.
    super.tablePanel.getTable().getActionMap().put("copy", new CopyShortcutAction(this, "copy"));

    // final delete is only allowed if all selected rows are in the trash
    final RowCheck deleteCheck = (t) -> {
      // Example: a selection with states D and A returns false at the A row; two D rows return
      // true; with nothing selected the loop is skipped and hasRows makes the result false.
      Object[][] rows = ((com.lf.commons.table.TablePanel)t).getSelectedRows();
      // if no rows are selected we want to disable the 'Delete' action
      boolean hasRows = rows.length>=1;
      for( Object[] row : rows ){
        // The row state is compared with the String "D", so the OGROWSTATE cell must hold that
        // text; the row converter passes this value through unchanged from the query.
        if( !TableUtil.toMap(row, COLUMNS).get("OGROWSTATE").equals("D") ){
          return false;
        }
      }
      return hasRows;
    };
    // The names given here double as the action commands that actionPerformed dispatches on and as
    // the keys used by getButton elsewhere in this class. The Print entry carries the
    // portrait/landscape menu built by TableUtil, with "printLandscape" as its starting command,
    // and Delete is enabled only while deleteCheck passes.
    super.tablePanel.getToolbar().setActions(new ToolbarAction[]{
        new ToolbarAction("Add",
            BatteryManager.getLocalizedText(this.getClass(), "TOOLTIP_ADD"),
            BatteryManager.getLocalizedText(this.getClass(), "POPUP_ADD")),
        new ToolbarAction("Separator"),
        new ToolbarAction("Edit",
            BatteryManager.getLocalizedText(this.getClass(), "TOOLTIP_EDIT"),
            BatteryManager.getLocalizedText(this.getClass(), "POPUP_EDIT"))
                .setPopupMode("+"),
        new ToolbarAction("View",
            BatteryManager.getLocalizedText(this.getClass(), "TOOLTIP_VIEW"),
            BatteryManager.getLocalizedText(this.getClass(), "POPUP_VIEW"))
                .setPopupMode("+"),
        new ToolbarAction("Copy",
            BatteryManager.getLocalizedText(this.getClass(), "TOOLTIP_COPY"),
            BatteryManager.getLocalizedText(this.getClass(), "POPUP_COPY"))
                .setPopupMode("+"),
        new ToolbarAction("Separator"),
        new ToolbarAction("Active",
            BatteryManager.getLocalizedText(this.getClass(), "TOOLTIP_ACTIVE"),
            BatteryManager.getLocalizedText(this.getClass(), "POPUP_ACTIVE")),
        new ToolbarAction("Inactive",
            BatteryManager.getLocalizedText(this.getClass(), "TOOLTIP_INACTIVE"),
            BatteryManager.getLocalizedText(this.getClass(), "POPUP_INACTIVE")),
        new ToolbarAction("Trash",
            BatteryManager.getLocalizedText(this.getClass(), "TOOLTIP_TRASH"),
            BatteryManager.getLocalizedText(this.getClass(), "POPUP_TRASH"))
                .setPopupMode("+"),
        new ToolbarAction("Delete",
            BatteryManager.getLocalizedText(this.getClass(), "TOOLTIP_DELETE"),
            BatteryManager.getLocalizedText(this.getClass(), "POPUP_DELETE"))
                .setEnableCheck(deleteCheck),
        new ToolbarAction("Separator"),
        new ToolbarAction("Refresh",
            BatteryManager.getLocalizedText(this.getClass(), "TOOLTIP_REFRESH"),
            BatteryManager.getLocalizedText(this.getClass(), "POPUP_REFRESH")),
        new ToolbarAction("Print",
                 BatteryManager.getLocalizedText(this.getClass(), "TOOLTIP_PRINT"),
                 null, 
                 BatteryManager.getLocalizedText(this.getClass(), "POPUP_PRINT"),
                 TableUtil.createPrintMenu(tablePanel), "printLandscape", "always")
      });

    // Set table columns
    super.tablePanel.setColumns(COLUMNS);

    // Renderers for the state and link columns
    StateRenderer stateRenderer = new StateRenderer();
    // Row states are drawn by StateRenderer, while the email and URL columns share one
    // RowHighlighter because the row converter turns both into LinkCell objects.
    super.tablePanel.setRenderer("OGROWSTATE", stateRenderer);
    RowHighlighter highlighter = new RowHighlighter();
    super.tablePanel.setRenderer("OGEMAIL", highlighter);
    super.tablePanel.setRenderer("OGURL", highlighter);

    // Align numbers on the right side
    NumberRenderer numberRenderer = new NumberRenderer();
    // The id reaches the table as a formatted string from the row converter, so it is the
    // renderer, not the value type, that places it on the right.
    numberRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
    tablePanel.setRenderer("OGID", numberRenderer);

    // activate buttons
    JButton button = (JButton)super.tablePanel.getToolbar().getButton("Edit");
    // Users whose role is USER_RO get View as the table's default button, so the default action
    // opens the read-only editor instead of Edit.
    if( "USER_RO".equals(((DatabaseManager)session.getManager()).getUserRole(session)) )
      button = (JButton)super.tablePanel.getToolbar().getButton("View");
    super.tablePanel.setDefaultButton(button);
    // Filters are built first and search options second; initTask builds nothing while the session
    // is disconnected, leaving the four filter fields null in that case.
    initTask();
    buildSearch();
  }

  @Override
  protected void initTask(){
    // Without a connection the state filter could not be filled from the database, so the whole
    // filter panel is skipped.
    if( !session.isConnected() )
      return;

    // build filters 
    super.refreshState = new FilterState(BatteryManager.getLocalizedText(this.getClass(), "FILTER_VIEW"));
    // The combination set here is read back lower-cased in buildStateConstraints and passed to
    // DbUtil as the word that joins the filter conditions.
    super.refreshState.getPanel().setCombination("XOR");
    // Clicking Apply delivers an event to this tab's actionPerformed, which runs it through its
    // command dispatch.
    super.refreshState.getPanel().getApplyButton().addActionListener(this);
    stateFilter = new DeviceFilter(BatteryManager.getLocalizedText(this.getClass(), "FILTER_STATE"));
    // Refills the row-state combo from the database: it remembers the current choice, clears the
    // list, adds the empty entry, loads the values from QUERY_ORG_STATE_ALL, selects the empty
    // entry and then the remembered key again. Any exception is printed and swallowed, which can
    // leave the combo with only the empty entry.
    Runnable stateSource = () -> {
      try{
        // The selection has to be captured before removeAllItems, since clearing the model
        // discards it.
        DeviceSelection selection = (DeviceSelection)stateFilter.getPanel().getComboBox().getSelectedItem();
        stateFilter.getPanel().getComboBox().removeAllItems();
        stateFilter.getPanel().addItem(FilterTool.EMPTY_ENTRY);

        if( session.isConnected() ){
          String query = BatteryManager.getDatabaseText(OrganizationDao.class, "QUERY_ORG_STATE_ALL", session, true);
          // The row-state list supplied by DbUtil is substituted into the query text before the
          // connection is opened.
          query = query.replaceAll("(%rowstates%)", DbUtil.getRowStates(3));
          Connection connection = session.openConnection(session.getDatabaseName());
          ComboUtil.loadModel(stateFilter.getPanel().getComboBox(), session, connection, query, null, false, false, true);
          // The empty entry is selected first so a remembered key that is no longer loaded still
          // leaves a defined selection before the lookup.
          stateFilter.getPanel().select(FilterTool.EMPTY_ENTRY);
          stateFilter.getPanel().refresh();
          if( selection!=null )
            stateFilter.getPanel().select(ComboUtil.findItem((JComboBox)stateFilter.getPanel().getComboBox(), selection.getKey()));
        }
      }catch(Exception ex){
        ex.printStackTrace();
      }
    };
    // The loader runs once now to fill the combo, and is then handed to the filter as its reloader
    // so the same steps can run again later.
    stateSource.run();
    stateFilter.setReloader(stateSource);
    super.refreshState.addFilter("filterState", stateFilter);
    countryFilter = new DeviceFilter(BatteryManager.getLocalizedText(this.getClass(), "FILTER_COUNTRY"));
    countryFilter.getPanel().addItem(FilterTool.EMPTY_ENTRY);
    // Country choices come from ComboUtil without a database query, so this filter is filled only
    // once, here.
    ComboUtil.fillCountries(countryFilter.getPanel().getComboBox(), null, false);
    countryFilter.getPanel().select(FilterTool.EMPTY_ENTRY);
    countryFilter.getPanel().refresh();
    super.refreshState.addFilter("filterCountry", countryFilter);
    // Both date filters share the day format, quick format and regular expression from
    // DateFilterPanel's class settings.
    String format = CoreConfig.getClassSetting(DateFilterPanel.class, "DAY_FORMAT");
    String quick = CoreConfig.getClassSetting(DateFilterPanel.class, "DAY_QUICK_FORMAT");
    String regex = CoreConfig.getClassSetting(DateFilterPanel.class, "DAY_REGEX");
    createdFilter = new DateFilter(BatteryManager.getLocalizedText(this.getClass(), "FILTER_CREATED"), format, regex);
    createdFilter.getPanel().setQuickFormat(quick);
    super.refreshState.addFilter("filterCreated", createdFilter);
    changedFilter = new DateFilter(BatteryManager.getLocalizedText(this.getClass(), "FILTER_CHANGED"), format, regex);
    changedFilter.getPanel().setQuickFormat(quick);
    super.refreshState.addFilter("filterChanged", changedFilter);
    super.tablePanel.setFilterView(super.refreshState);
    // The registration key includes the database info key (with "?" passed to getKey), so tabs for
    // different databases register their filter panels under different names.
    BatteryManager.registerUnit("SessionTabOrganization."+session.getManager().getDatabaseInfo(session).getKey("?")+".filter", super.refreshState.getPanel());
  }

  // Creates the search panel, adds one checkbox per searchable column with every option selected
  // at start, and attaches the panel to the table as its search view; the checkbox fields are kept
  // so buildSearchConstraints can test them.
  protected void buildSearch(){
    // Create search fields 
    super.dataState = new SearchState(BatteryManager.getLocalizedText(this.getClass(), "SEARCH_VIEW"));
    // Search panel events reach this tab's actionPerformed like the toolbar's.
    super.dataState.getPanel().addActionListener(this);
    SearchPanel configurationPanel = super.dataState.getPanel();

    // Select items to be examined
    idCheck = configurationPanel.addOption(BatteryManager.getLocalizedText(this.getClass(), "SEARCH_ID"), true, "OGID");
    nameCheck = configurationPanel.addOption(BatteryManager.getLocalizedText(this.getClass(), "SEARCH_NAME"), true, "OGNAME");
    streetCheck = configurationPanel.addOption(BatteryManager.getLocalizedText(this.getClass(), "SEARCH_STREET"), true, "OGSTREET");
    postalCodeCheck = configurationPanel.addOption(BatteryManager.getLocalizedText(this.getClass(), "SEARCH_POSTALCODE"), true, "OGPOSTALCODE");
    townCheck = configurationPanel.addOption(BatteryManager.getLocalizedText(this.getClass(), "SEARCH_TOWN"), true, "OGTOWN");
    stateCheck = configurationPanel.addOption(BatteryManager.getLocalizedText(this.getClass(), "SEARCH_STATE"), true, "OGSTATE");
    countryCheck = configurationPanel.addOption(BatteryManager.getLocalizedText(this.getClass(), "SEARCH_COUNTRY"), true, "OGCOUNTRY");
    phoneCheck = configurationPanel.addOption(BatteryManager.getLocalizedText(this.getClass(), "SEARCH_PHONE"), true, "OGPHONE");
    faxCheck = configurationPanel.addOption(BatteryManager.getLocalizedText(this.getClass(), "SEARCH_FAX"), true, "OGFAX");
    emailCheck = configurationPanel.addOption(BatteryManager.getLocalizedText(this.getClass(), "SEARCH_EMAIL"), true, "OGEMAIL");
    urlCheck = configurationPanel.addOption(BatteryManager.getLocalizedText(this.getClass(), "SEARCH_URL"), true, "OGURL");
    commentCheck = configurationPanel.addOption(BatteryManager.getLocalizedText(this.getClass(), "SEARCH_COMMENT"), true, "OGCOMMENT");
    createdByCheck = configurationPanel.addOption(BatteryManager.getLocalizedText(this.getClass(), "SEARCH_CRUSER"), true, "OGCRUSER");
    modifiedByCheck = configurationPanel.addOption(BatteryManager.getLocalizedText(this.getClass(), "SEARCH_CHUSER"), true, "OGCHUSER");
    // The panel contents are laid out only after all fourteen options have been added.
    GuiUtil.layoutPanel(configurationPanel.getContent());
    super.tablePanel.setSearchView(super.dataState);
    // As with the filter panel, the database key in the name keeps the search panels of different
    // databases apart.
    BatteryManager.registerUnit("SessionTabOrganization."+session.getManager().getDatabaseInfo(session).getKey("?")+".search", configurationPanel);
  }

  /**
   * Change the row status of the selected rows.
   * @param status the new status value: A=active, I=inactive, D=trash
   */
  protected void changeRowState(final char status){
    // Without a connection nothing is changed and no message is shown.
    if( !session.isConnected() )
      return;

    String dbName = session.getDatabaseName();
    Connection connection = null;
    try{
      // A failure to open the connection is swallowed here, leaving connection null for the next
      // steps.
      connection = session.openConnection(dbName);
    }catch(Exception ex){
      // no connection
    }

    boolean success = false;
    boolean oldAutoCommit = false;
    int rowCount = 0;
    try{
      // beginTransaction returns the previous auto-commit flag, which is handed back to
      // endTransaction below. If starting the transaction fails, the connection is released and
      // the method returns without showing any message.
      oldAutoCommit = DbUtil.beginTransaction(connection);
    }catch(Exception ex){
      ex.printStackTrace();
      try{
        session.releaseConnection(connection, dbName);
      }catch(Exception exe){
        // no connection
      }
      return;
    }

    DatabaseManager databaseManager = BatteryManager.getInstance().getDatabaseManager();
    // The database manager's checkUpdate is passed as the ChangeLogWriter so updateRowState can
    // log every row it changes.
    ChangeLogWriter changeLogWriter = databaseManager::checkUpdate;

    try{
      ValueJoiner joiner = new ValueJoiner(",");
      Object[][] rows = super.tablePanel.getSelectedRows();
      rowCount = rows.length;
      // The shown ids are stripped of every non-digit because the row converter formats them with
      // grouping; for example, the ids "7" and "1,234" join to "7,1234", giving "where OGID in
      // (7,1234)". The stripping also keeps the IN list numeric.
      for( Object[] row : rows )
        joiner.add(String.valueOf(row[tablePanel.getColumnIndex("OGID")]).replaceAll("[^0-9]", ""));
      String where = "where OGID in (" + joiner.toString() + ")";
      String table = session.getTableName("ORGANIZATION");
      // One call sets the new state, stamps OGCHANGED with the current time and OGCHUSER with the
      // session's user name, and logs the change; any exception is swallowed and leaves success
      // false.
      success = DbUtil.updateRowState(connection, session, table, "ORGANIZATION", "OGROWSTATE", status, where, "OGCHANGED", new Date(), "OGCHUSER", databaseManager.getUserName(session), changeLogWriter);
    }catch(Exception ex){
      // nothing can be done ...
    }

    try{
      // endTransaction receives the outcome and the saved auto-commit flag; if it throws, the
      // whole operation counts as failed.
      DbUtil.endTransaction(connection, success, oldAutoCommit);
    }catch(Exception ex){
      success = false;
    }
    try{
      // The connection is released on both the success and the failure path.
      session.releaseConnection(connection, dbName);
    }catch(Exception ex){
      // no connection
    }

    // The count shown is the number of selected rows, not the number actually updated; for three
    // selected rows "(%count%)" becomes "3", and the message disappears after 5000 ms. The table
    // is refreshed only on success.
    if( success ){
      BatteryManager.getInstance().getMainWindow().getDockingManager().getNotifier()
          .showTimedMessage(BatteryManager.getLocalizedText(this.getClass(), "SUCCESS_CHANGE", new String[]{"(%count%)"}, new String[]{String.valueOf(rowCount)}), MessageType.INFO, 5000);
      // refresh list
      refreshConnectionState();
    }else
      BatteryManager.getInstance().getMainWindow().getDockingManager().getNotifier()
          .showMessage(BatteryManager.getLocalizedText(this.getClass(), "ERROR_CHANGE"), MessageType.ERROR);
  }

  /**
   * Delete the selected rows from the database.
   */
  protected void deleteSelected(){
    // ask for deletion ...
    QuestionDialog dialog = QuestionDialog.create(BatteryManager.getInstance().getMainWindow());
    // Three buttons are added in order: Delete, Keep and a cancel option button; the dialog is
    // sized to 440 by 350 and gets the delete-choice help id.
    dialog.setMessage(BatteryManager.getLocalizedText(this.getClass(), "ASK_DELETE"));
    dialog.setDialogType(27);
    BatteryManager.getInstance().attachMenu((JDialog)dialog);
    dialog.setSize(new Dimension(440, 350));
    dialog.setHelpId(CoreConfig.getHelpId("COMMONS_HELP_ID_CHOICE_DIALOG_DELETE"));
    dialog.addButton(BatteryManager.getLocalizedText(this.getClass(), "BUTTON_DELETE")).setName("BUTTON_DELETE");
    dialog.addButton(BatteryManager.getLocalizedText(this.getClass(), "BUTTON_DELETE_KEEP")).setName("BUTTON_DELETE_KEEP");
    dialog.addOptionButton(2).setName("BUTTON_CANCEL");
    dialog.setDefaultButton(1);
    String dialogName = "AskDeleteOrganizationDialog";
    // The dialog is registered under a fixed name only while it is shown and removed once
    // showDialog returns.
    BatteryManager.registerUnit(dialogName, dialog);
    int res = dialog.showDialog();
    BatteryManager.removeUnit(dialogName);

    // determine choice ...
    if( res!=0 )
      return;

    // Only a result of 0 passes the check above, and the Delete button is the first one added; the
    // connection state is checked only after the user has confirmed.
    if( !session.isConnected() )
      return;
    String dbName = session.getDatabaseName();
    Connection connection = null;
    try{
      connection = session.openConnection(dbName);
    }catch(Exception ex){
      // no connection
    }

    // One ResultSet variable is reused for all five queries and is closed before each
    // reassignment.
    ResultSet resultSet = null;
    boolean oldAutoCommit = false;
    int rowCount = 0;
    try{
      oldAutoCommit = DbUtil.beginTransaction(connection);
    }catch(Exception ex){
      ex.printStackTrace();
      try{
        session.releaseConnection(connection, dbName);
      }catch(Exception exe){
        // no connection
      }
      return;
    }

    DatabaseManager databaseManager = BatteryManager.getInstance().getDatabaseManager();
    DeleteLogWriter deleteLogWriter = databaseManager::checkDelete;
    // Clearing references is logged as updates through checkUpdate, and removing the organization
    // rows is logged as deletes through checkDelete.
    ChangeLogWriter changeLogWriter = databaseManager::checkUpdate;

    boolean success;
    try{
      ValueJoiner joiner = new ValueJoiner(",");
      Object[][] rows = super.tablePanel.getSelectedRows();
      rowCount = rows.length;
      // The ids are built as in changeRowState, with digits only, and the same joined list fills
      // %ogids% in all five queries.
      for( Object[] row : rows )
        joiner.add(String.valueOf(row[tablePanel.getColumnIndex("OGID")]).replaceAll("[^0-9]", ""));
      // 1.) unassign assigned battery datasets
      resultSet = DbUtil.executeQuery(connection, BatteryManager.getDatabaseText(BatteryQueries.class, "SELECT_FOR_UPDATE_BATTERY_BAOGID", session, true).replaceAll("(%ogids%)", joiner.toString()), ResultSet.CONCUR_UPDATABLE);
      // Each battery row that references a selected organization is snapshotted, has BAOGID set to
      // null in place through the updatable result set, is snapshotted again and is logged as an
      // update. The before snapshot must be read before updateNull, or both snapshots would show
      // the cleared value. The photo column is paired with describeBlob's result in ommit and
      // passed to both readRecord calls, so both snapshots treat that column the same way.
      while( resultSet.next() ){
        List ommit = new ArrayList<>();
        byte[] photo = session.readBlob(resultSet, "BAPHOTO");
        ommit.add(new ImmutablePair("BAPHOTO", RecordMapper.describeBlob(photo)));
        int key = resultSet.getInt("BAID");
        DbRecord before = RecordMapper.readRecord(resultSet, session, ommit); // before unassignment
        resultSet.updateNull("BAOGID");
        resultSet.updateRow();
        DbRecord after = RecordMapper.readRecord(resultSet, session, ommit); // after unassignment
        changeLogWriter.createUPDATEChangelog(session, "BATTERY", before, after, key);
      }
      // Closed before the variable is reused, so each query's cursor is freed before the next one
      // opens.
      DbUtil.close(resultSet);
      // MYBATTERY rows referencing the organization through MYOGID are cleared the same way as the
      // battery rows.
      resultSet = DbUtil.executeQuery(connection, BatteryManager.getDatabaseText(BatteryQueries.class, "SELECT_FOR_UPDATE_MYBATTERY_MYOGID", session, true).replaceAll("(%ogids%)", joiner.toString()), ResultSet.CONCUR_UPDATABLE);
      while( resultSet.next() ){
        List ommit = new ArrayList<>();
        byte[] photo = session.readBlob(resultSet, "MYPHOTO");
        ommit.add(new ImmutablePair("MYPHOTO", RecordMapper.describeBlob(photo)));
        int key = resultSet.getInt("MYID");
        DbRecord before = RecordMapper.readRecord(resultSet, session, ommit); // before unassignment
        resultSet.updateNull("MYOGID");
        resultSet.updateRow();
        DbRecord after = RecordMapper.readRecord(resultSet, session, ommit); // after unassignment
        changeLogWriter.createUPDATEChangelog(session, "MYBATTERY", before, after, key);
      }
      DbUtil.close(resultSet);
      // A second pass over MYBATTERY clears the separate MYDEALOGID reference, so a row that links
      // to the organization through both columns is updated and logged twice.
      resultSet = DbUtil.executeQuery(connection, BatteryManager.getDatabaseText(BatteryQueries.class, "SELECT_FOR_UPDATE_MYBATTERY_MYDEALOGID", session, true).replaceAll("(%ogids%)", joiner.toString()), ResultSet.CONCUR_UPDATABLE);
      while( resultSet.next() ){
        List ommit = new ArrayList<>();
        byte[] photo = session.readBlob(resultSet, "MYPHOTO");
        ommit.add(new ImmutablePair("MYPHOTO", RecordMapper.describeBlob(photo)));
        int key = resultSet.getInt("MYID");
        DbRecord before = RecordMapper.readRecord(resultSet, session, ommit); // before unassignment
        resultSet.updateNull("MYDEALOGID");
        resultSet.updateRow();
        DbRecord after = RecordMapper.readRecord(resultSet, session, ommit); // after unassignment
        changeLogWriter.createUPDATEChangelog(session, "MYBATTERY", before, after, key);
      }
      DbUtil.close(resultSet);
      // Device rows carry no photo, so readRecord gets null for ommit.
      resultSet = DbUtil.executeQuery(connection, BatteryManager.getDatabaseText(DeviceQueries.class, "SELECT_FOR_UPDATE_DEVICE_DVOGID", session, true).replaceAll("(%ogids%)", joiner.toString()), ResultSet.CONCUR_UPDATABLE);
      while( resultSet.next() ){
        int key = resultSet.getInt("DVID");
        DbRecord before = RecordMapper.readRecord(resultSet, session, null); // before unassignment
        resultSet.updateNull("DVOGID");
        resultSet.updateRow();
        DbRecord after = RecordMapper.readRecord(resultSet, session, null); // after unassignment
        changeLogWriter.createUPDATEChangelog(session, "DEVICE", before, after, key);
      }
      DbUtil.close(resultSet);
      // The organization rows themselves are removed only after all four reference columns have
      // been cleared, all within the same transaction.
      resultSet = DbUtil.executeQuery(connection, BatteryManager.getDatabaseText(OrganizationTab.class, "SELECT_FOR_DELETE", session, true).replaceAll("(%ogids%)", joiner.toString()), ResultSet.CONCUR_UPDATABLE);
      while( resultSet.next() ){
        int key = resultSet.getInt("OGID");
        DbRecord before = RecordMapper.readRecord(resultSet, session, null);
        // The snapshot is taken before deleteRow because the row's values can no longer be read
        // once it is gone.
        resultSet.deleteRow();
        deleteLogWriter.createDELETEChangelog(session, "ORGANIZATION", before, key);
      }
      DbUtil.close(resultSet);
      // success becomes true only when all five passes complete; an exception at any point sets it
      // to false, which endTransaction then receives.
      success = true;
    }catch(Exception ex){
      ex.printStackTrace();
      success = false;
    }

    try{
      DbUtil.endTransaction(connection, success, oldAutoCommit);
    }catch(Exception ex){
      success = false;
    }
    try{
      session.releaseConnection(connection, dbName);
    }catch(Exception ex){
      // no connection
    }

    // As in changeRowState, the count is the number of selected rows, and the table is refreshed
    // only on success.
    if( success ){
      BatteryManager.getInstance().getMainWindow().getDockingManager().getNotifier()
          .showTimedMessage(BatteryManager.getLocalizedText(this.getClass(), "SUCCESS_DELETED", new String[]{"(%count%)"}, new String[]{String.valueOf(rowCount)}), MessageType.INFO, 5000);
      // refresh list
      refreshConnectionState();
    }else
      BatteryManager.getInstance().getMainWindow().getDockingManager().getNotifier()
          .showMessage(BatteryManager.getLocalizedText(this.getClass(), "ERROR_DELETED"), MessageType.ERROR);
  }

  @Override
  public void configureUnit(String uuid, Config config){
    // The base configuration is applied first, then refreshConnectionState runs setupTable, so the
    // data models exist once the unit's settings are loaded.
    super.configureUnit(uuid, config);
    refreshConnectionState();

    // Navigator events are recognised in actionPerformed by their source and lead to a refresh.
    tablePanel.getNavigator().addActionListener(this);
    // The print button's state is loaded under BUTTON_PRINT, the same key that storeUnit writes,
    // so the chosen setting persists between sessions.
    ConfigBinder.loadButton(uuid, config, (PrintButton)super.tablePanel.getToolbar().getButton("Print"), "BUTTON_PRINT");
    String hint = BatteryManager.getLocalizedText(this.getClass(), "SEARCH_HINT");
    GuiUtil.setHint(super.tablePanel.getSearchField().getTextField(), hint);
  }

  @Override
  public void storeUnit(String uuid, Config config){
    super.storeUnit(uuid, config);
    // Stores under the same BUTTON_PRINT key that configureUnit reads back.
    ConfigBinder.storeButton(uuid, config, (PrintButton)super.tablePanel.getToolbar().getButton("Print"), "BUTTON_PRINT");
  }

  protected void setupTable(){
    // While the session is disconnected no models are built, and a later refresh tries again.
    if( !session.isConnected() )
      return;

    // The models are created only once; later refreshes reuse them, and because the builders are
    // lambdas each query picks up the current row states, search text and filter values when it
    // runs.
    if( super.tablePanel.getDataModel()==null ){
      // build models
      QueryBuilder plainDataBuilder = () -> {
        // The plain model puts nothing in place of %constraints%, so it lists every row whose
        // state is among the table's current row states.
        String rowStates = tablePanel.getRowStates();
        return BatteryManager.getDatabaseText(OrganizationTab.class, "DATA_QUERY", session, true)
                        .replaceAll("(%rowstates%)",rowStates)
                        .replaceAll("(%constraints%)", "");
        };
      QueryBuilder plainCountBuilder = () -> {
        String rowStates = tablePanel.getRowStates();
        return BatteryManager.getDatabaseText(OrganizationTab.class, "COUNT_QUERY", session, true)
                        .replaceAll("(%rowstates%)",rowStates)
                        .replaceAll("(%constraints%)","");
        };
      RowSource plainModel = new DataTableModel(session, plainCountBuilder, plainDataBuilder);
      // The search model differs from the plain one only in the %constraints% text, which comes
      // from buildSearchConstraints.
      QueryBuilder searchDataBuilder = () -> {
        String rowStates = tablePanel.getRowStates();
        return BatteryManager.getDatabaseText(OrganizationTab.class, "DATA_QUERY", session, true)
                        .replaceAll("(%rowstates%)",rowStates)
                        .replaceAll("(%constraints%)", buildSearchConstraints());
        };
      QueryBuilder searchCountBuilder = () -> {
        String rowStates = tablePanel.getRowStates();
        return BatteryManager.getDatabaseText(OrganizationTab.class, "COUNT_QUERY", session, true)
                        .replaceAll("(%rowstates%)",rowStates)
                        .replaceAll("(%constraints%)", buildSearchConstraints());
        };
      RowSource searchModel = new DataTableModel(session, searchCountBuilder, searchDataBuilder);
      // The filter model takes its %constraints% text from buildStateConstraints, built from the
      // four filter panels.
      QueryBuilder filterDataBuilder = () -> {
        String rowStates = tablePanel.getRowStates();
        return BatteryManager.getDatabaseText(OrganizationTab.class, "DATA_QUERY", session, true)
                        .replaceAll("(%rowstates%)",rowStates)
                        .replaceAll("(%constraints%)", buildStateConstraints());
        };
      QueryBuilder filterCountBuilder = () -> {
        String rowStates = tablePanel.getRowStates();
        return BatteryManager.getDatabaseText(OrganizationTab.class, "COUNT_QUERY", session, true)
                        .replaceAll("(%rowstates%)",rowStates)
                        .replaceAll("(%constraints%)", buildStateConstraints());
        };
      RowSource filterModel = new DataTableModel(session, filterCountBuilder, filterDataBuilder);
      // Maps the thirteen DATA_QUERY values by position onto the thirteen COLUMNS cells, so adding
      // or reordering a selected column requires the same change here and in COLUMNS.
      RowConverter rowConverter = (values) -> {
        TranslationBundle locale = BatteryManager.getInstance().getLocale();
        int valueIdx = 0;
        int convertIdx = 0;
        Object[] converted = new Object[COLUMNS.length];
        // replace database values by UI values
        Object value = values[valueIdx++];
        // The id is formatted with grouping for the current locale, with the plain integer text
        // passed as the last argument; the grouping is why changeRowState, deleteSelected and
        // openEditor strip non-digits before using an id.
        converted[convertIdx++] = NumberFormatter.format(value, TranslationBundle.toLocale(locale), "#,###,###,###", String.valueOf(Integer.parseInt(String.valueOf(value))));
        converted[convertIdx++] = values[valueIdx++];
        converted[convertIdx++] = values[valueIdx++];
        converted[convertIdx++] = values[valueIdx++];
        converted[convertIdx++] = values[valueIdx++];
        converted[convertIdx++] = values[valueIdx++];
        // A null email becomes an empty string; only a non-blank address gets a mailto: target, so
        // a blank cell carries no link.
        String email = java.util.Objects.toString(values[valueIdx++], "");
        converted[convertIdx++] = new LinkCell(email, !email.trim().isEmpty()?"mailto:"+email:null, email);
        // URLs are used as the link target without a prefix, and a blank value again yields a null
        // target.
        String url = java.util.Objects.toString(values[valueIdx++], "");
        converted[convertIdx++] = new LinkCell(url, !url.trim().isEmpty()?url:null, url);
        String comment = java.util.Objects.toString(values[valueIdx++], "");
        // Line breaks in the comment are turned into spaces so each cell stays on a single line.
        converted[convertIdx++] = comment.replaceAll("[\n\r]", " ");
        converted[convertIdx++] = values[valueIdx++]; // OGCREATED
        converted[convertIdx++] = values[valueIdx++]; // OGCRUSER
        converted[convertIdx++] = values[valueIdx++]; // OGCHANGED
        converted[convertIdx++] = values[valueIdx++]; // OGCHUSER
        return converted;
      };
      // All three models share one converter, so rows look the same whichever model is active.
      plainModel.setConverter(rowConverter);
      searchModel.setConverter(rowConverter);
      filterModel.setConverter(rowConverter);
      // set the data models
      super.tablePanel.setDataModel(plainModel, searchModel, filterModel, false);
    }
  }

  @Override
  public void refreshConnectionState(){
    // setupTable comes first so the models are in place before the base refresh runs; this is also
    // how models appear once a connection becomes available.
    setupTable();
    super.refreshConnectionState();
  }

  /**
   * Use the list of actions processed by the main window.
   * @param items the list of items
   */
  @Override
  public void setActionItems(ActionItem[] items){
    // Listening for "enabled" changes on these four toolbar buttons lets propertyChange keep the
    // main window's items in step; updateButtons runs once right away to copy their current state.
    super.tablePanel.getToolbar().getButton("Delete").addPropertyChangeListener(this);
    super.tablePanel.getToolbar().getButton("Trash").addPropertyChangeListener(this);
    super.tablePanel.getToolbar().getButton("Copy").addPropertyChangeListener(this);
    super.tablePanel.getToolbar().getButton("Print").addPropertyChangeListener(this);
    super.setActionItems(items);
    updateButtons();
  }

  /**
   * Don't use the list of actions processed by the main window anymore.
   */
  @Override
  public void clearActionItems(){
    // The base class drops the action items first, then the four listeners are removed, mirroring
    // setActionItems.
    super.clearActionItems();
    super.tablePanel.getToolbar().getButton("Delete").removePropertyChangeListener(this);
    super.tablePanel.getToolbar().getButton("Trash").removePropertyChangeListener(this);
    super.tablePanel.getToolbar().getButton("Copy").removePropertyChangeListener(this);
    super.tablePanel.getToolbar().getButton("Print").removePropertyChangeListener(this);
  }

  @Override
  public void handleAction(ActionItem action){
    // Menu actions are matched by name; Cut moves rows to the trash with state 'D', the same as
    // the Trash toolbar button, and Print uses the print button's current command so the chosen
    // orientation applies.
    if( action.getName().equals("Delete") ){
      deleteSelected();
    }else if( action.getName().equals("Cut") ){
      changeRowState('D');
    }else if( action.getName().equals("Copy") ){
      openEditor("Copy");
    }else if( action.getName().equals("Print") ){
      print(((PrintButton)super.tablePanel.getToolbar().getButton("Print")).getActionCommand());
    }else if( action.getName().equals("Find") ){
      // When the search field holds real text, not empty and not the hint, the search button is
      // clicked; otherwise a FinderPopup opens for the field.
      SearchField finder = super.tablePanel.getSearchField();
      if( !finder.getText().isEmpty() && !GuiUtil.isHintText(finder.getText()) ){
        super.tablePanel.getSearchButton().doClick();
      }else{
        new FinderPopup(finder);
      }
    }
    // The base handler runs after every branch, including names that none of the branches match.
    super.handleAction(action);
  }

  private void openEditor(String action){
    // Ids are taken from column 0, OGID, and stripped of non-digits, because the converter
    // formatted them.
    Object[][] vals = tablePanel.getSelectedRows();
    String[] keys = new String[vals.length];
    for( int idx=0; idx<vals.length; idx++ )
      keys[idx] = String.valueOf(vals[idx][0]).replaceAll("[^0-9]", "");
    // Edit modes: Edit stays at 2, Add uses 1 with the single key "-1", View uses 4 and Copy uses
    // 3.
    int editmode = 2;
    if( action.equals("Add") ){
      keys = new String[]{"-1"};
      editmode = 1;
    }else if( action.equals("View") ){
      editmode = 4;
    }else if( action.equals("Copy") ){
      editmode = 3;
    }
    // With nothing selected the method returns, except for Add, whose key array was replaced
    // above.
    if( keys.length==0 )
      return;
    String link = null;
    // While a search is active its text is passed to the editor; otherwise the editor gets null.
    if( super.tablePanel.isSearchActive() )
      link = super.tablePanel.getSearchText();

    // open editor
    Vector results = OrganizationDao.openEditor(keys, editmode, link);

    // refresh data
    if( results!=null && results.size()>0 ){
      // The list is reloaded only when the editor returns at least one result.
      refreshConnectionState();
    }
  }

  private String buildStateConstraints(){
    StringBuilder builder = new StringBuilder(0);
    try{
      // The panel's combination (set to XOR in initTask) is lower-cased and passed to DbUtil as
      // the joining word, so the string written there goes directly into the SQL text.
      String search = super.refreshState.getPanel().getCombination().toLowerCase();
      // Each filter appends its condition against the column given here: row-state choices against
      // OGSTATE, the country against OGISO3166, and the dates against OGCREATED and OGCHANGED.
      DbUtil.appendFilter(stateFilter, builder, search, true, new String[]{"OGSTATE"});
      DbUtil.appendFilter(countryFilter, builder, search, true, new String[]{"OGISO3166"});
      DbUtil.appendDateFilter(createdFilter, builder, search, new String[]{"OGCREATED"});
      DbUtil.appendDateFilter(changedFilter, builder, search, new String[]{"OGCHANGED"});
    }catch(Exception ex){
        ex.printStackTrace();
        builder = null;
    }
    // Example: with no filter set nothing is appended, so the result is "and 0=1" and the filter
    // model shows no rows; the same text is returned after an exception. Otherwise the conditions
    // are wrapped as "and (...)".
    return (builder!=null && builder.length()>=1) ? "and ("+builder+")" : "and 0=1";
  }

  private String buildSearchConstraints(){
    StringBuilder filterStatement = new StringBuilder(0);
    // Single quotes are removed because the text is placed in the statement as plain SQL text; a
    // search for "can't" becomes "cant".
    String search = super.tablePanel.getSearchField().getText().replaceAll("(['])", "");
    try{
      String operator = "or";
      int searchInt = -1;
      try{
        // A non-numeric text leaves searchInt at -1.
        searchInt = Integer.parseInt(search);
      }catch(Exception ex){
        // no integer search value
      }
      // -1 is the marker for "not numeric", so searching for "-1" itself is treated as text and
      // never matches an id.
      boolean isInt = searchInt!=-1 ? true : false;
      // The id condition is added only for numeric text, while every selected text option adds its
      // own condition joined with "or". Example: with only the Id box checked and the text "abc",
      // nothing is appended and the method returns "and 0=1".
      if( idCheck.isSelected() && isInt )
        DbUtil.appendIdCondition(filterStatement, operator, searchInt, new String[]{"OGID"});
      if( nameCheck.isSelected() )
        DbUtil.appendTextCondition(filterStatement, operator, search, new String[]{"OGNAME"});
      if( streetCheck.isSelected() )
        DbUtil.appendTextCondition(filterStatement, operator, search, new String[]{"OGSTREET"});
      if( postalCodeCheck.isSelected() )
        DbUtil.appendTextCondition(filterStatement, operator, search, new String[]{"OGPOSTALCODE"});
      if( townCheck.isSelected() )
        DbUtil.appendTextCondition(filterStatement, operator, search, new String[]{"OGTOWN"});
      if( stateCheck.isSelected() )
        DbUtil.appendTextCondition(filterStatement, operator, search, new String[]{"OGSTATE"});
      if( countryCheck.isSelected() )
        DbUtil.appendTextCondition(filterStatement, operator, search, new String[]{"OGCOUNTRY"});
      if( phoneCheck.isSelected() )
        DbUtil.appendTextCondition(filterStatement, operator, search, new String[]{"OGPHONE"});
      if( faxCheck.isSelected() )
        DbUtil.appendTextCondition(filterStatement, operator, search, new String[]{"OGFAX"});
      if( emailCheck.isSelected() )
        DbUtil.appendTextCondition(filterStatement, operator, search, new String[]{"OGEMAIL"});
      if( urlCheck.isSelected() )
        DbUtil.appendTextCondition(filterStatement, operator, search, new String[]{"OGURL"});
      if( commentCheck.isSelected() )
        DbUtil.appendTextCondition(filterStatement, operator, search, new String[]{"OGCOMMENT"});
      if( createdByCheck.isSelected() )
        DbUtil.appendTextCondition(filterStatement, operator, search, new String[]{"OGCRUSER"});
      if( modifiedByCheck.isSelected() )
        DbUtil.appendTextCondition(filterStatement, operator, search, new String[]{"OGCHUSER"});
    }catch(Exception ex){
      ex.printStackTrace();
      filterStatement = null;
    }
    // An empty statement, which also happens when every box is unchecked, or an exception, gives
    // "and 0=1", so the search model then returns no rows.
    return (filterStatement!=null&&filterStatement.length()>=1) ? "and ("+filterStatement+")" : "and 0=1";
  }

  @Override
  public void actionPerformed(ActionEvent event){
    // The dispatch runs on a later turn of the event dispatch thread, so the event that triggered
    // it has finished before editors, dialogs or queries start.
    SwingUtilities.invokeLater(() ->{
      String cmd = event.getActionCommand();
      Object source = event.getSource();
      if( cmd.equals("Add") ||
          cmd.equals("Edit") ||
          cmd.equals("View") ||
          cmd.equals("Copy") ){
        // The editor receives the command name directly, which is how the toolbar names Add, Edit,
        // View and Copy select an edit mode.
        openEditor(cmd);
      }else if( cmd.equals("Active") ){
        changeRowState('A');
      }else if( cmd.equals("Inactive") ){
        changeRowState('I');
      }else if( cmd.equals("Trash") ){
        changeRowState('D');
      }else if( cmd.equals("Delete") ){
        deleteSelected();
      }else if( cmd.equals("Refresh") ){
        refreshConnectionState();
      }else if( cmd.equals("printPortrait") || cmd.equals("printLandscape") ){
        print(cmd);
      }else if( source==tablePanel.getNavigator()){
        refreshConnectionState();
      }
    });
  }

  private void print(String action){
    BatteryManager mgr = BatteryManager.getInstance();
    AppPreferences prefs = mgr.getOptions();
    PrintJobRunner cache = mgr.getPrintJobRunner();
    ProductInfo product = mgr.getDeployProperties();
    DatabaseManager databaseManager = BatteryManager.getInstance().getDatabaseManager();
    DatabaseInfo dbInfo = session.getManager().getDatabaseInfo(session);

    // print settings
    int orientation = action.equals("printPortrait") ? 1 : 2;
    // Preview and page flags default to true, zoom to 100 percent converted to a scale, and the
    // limit to 6 when the OptionsPrinting settings hold no value.
    boolean doPreviewPrint = OptionStore.readPreviewFlag("OptionsPrinting", prefs.getSettings(), true);
    boolean setPrintedPage = OptionStore.readPageFlag("OptionsPrinting", prefs.getSettings(), true);
    float zoom = UnitConverter.percentToScale(OptionStore.readZoom("OptionsPrinting", prefs.getSettings(), 100));

    String prodName = product.getProductName();
    int limit = OptionStore.readLimit("OptionsPrinting", prefs.getSettings(), 6);
    String title = BatteryManager.getLocalizedText(OrganizationTab.class, "PRINT_TITLE", new String[]{"(%database%)"}, new String[]{dbInfo.getName("?")});
    String overCount = String.valueOf(tablePanel.getPager().getTotal());
    // Example: with 57 items total and rows 26 to 50 shown, the summary reads "Items 26...50 of
    // 57"; when the total is "0" the from value is forced to 0 rather than asking the pager for
    // its first index.
    String overFrom = String.valueOf(overCount.equals("0") ? 0 : tablePanel.getPager().getFirstIndex());
    String overTo = String.valueOf(tablePanel.getPager().getLastIndex());
    String summary = BatteryManager.getLocalizedText(OrganizationTab.class, "PRINT_ITEMS", new String[]{"(%from%)", "(%to%)", "(%total%)"}, new String[]{overFrom, overTo, overCount});
    // An active search takes precedence over an active filter in the summary, and at most one of
    // them is added, quoted.
    if( tablePanel.isSearchActive() ){
      summary += " ("+BatteryManager.getLocalizedText(OrganizationTab.class, "PRINT_SEARCH");
      summary += " \""+tablePanel.getSearchText()+"\")";
    }else if( tablePanel.isFilterActive() ){
      summary += " ("+BatteryManager.getLocalizedText(OrganizationTab.class, "PRINT_FILTER");
      summary += " \""+tablePanel.getFilterText()+"\")";
    }
    String userInfo = databaseManager.getUserName(session);
    String appInfo = product.getCopyright().replaceAll("(^Copyright[ ]*)", "");
    BufferedImage logo = GuiUtil.toBufferedImage(IconLoader.loadImage(MainWindow.LogoPath.toString()));
    String appUrl = product.getUrl();
    // These fixed values are passed unchanged to PrintUtil.createSettings together with the table
    // panel and the values gathered above.
    boolean skipLeadingColumns = true;
    boolean skipTrailingZeroColumns = false;
    ValueMap valueMap = null;
    String[] valueColumns = null;
    Double pageScale = null;

    // gather print settings
    PrintSettings settings = PrintUtil.createSettings(
        tablePanel,
        (byte)orientation,
        zoom,
        prodName,
        limit,
        title,
        summary,
        userInfo,
        logo,
        appInfo,
        appUrl,
        skipLeadingColumns,
        skipTrailingZeroColumns,
        valueMap,
        valueColumns,
        pageScale,
        3,
        null,
        null,
        true
    );

    // check if printer is set
    String printer = OptionStore.readPrinter("OptionsPrinting", prefs.getSettings(), "");
    // A configured printer is used only if its name is not blank and printerExists confirms it;
    // otherwise null is passed, which according to the comment below means the default printer.
    boolean existsPrinter = printer!=null&&!printer.trim().isEmpty()&&PrintJobRunner.printerExists(printer, true);

    // print data, the default printer is used if none is set
    cache.print(false, printer!=null&&existsPrinter ? PrintJobRunner.findPrinter(printer) : null, mgr.getMainWindow(), mgr.getMainWindow().getDockingManager(), settings, doPreviewPrint, setPrintedPage);
  }

  @Override
  public void propertyChange(PropertyChangeEvent event){
    // The check on action items ignores "enabled" changes that arrive while no items are attached.
    if( super.getActionItems() != null && event.getPropertyName().equals("enabled") ){
      updateButtons();
    }
  }

  // Copies the enabled state of toolbar buttons onto the main window's items with the same name,
  // except that the Trash button drives the "Cut" items; findButtons returning null skips that
  // group, and Find items are always enabled.
  protected void updateButtons(){

    Component delete = super.tablePanel.getToolbar().getButton("Delete");
    AbstractButton[] potentialDeletes = ActionItem.findButtons(super.getActionItems(), "Delete");
    if( potentialDeletes!=null )
      for( AbstractButton potentialDelete:potentialDeletes )
        potentialDelete.setEnabled(delete.isEnabled());

    Component cut = super.tablePanel.getToolbar().getButton("Trash");
    AbstractButton[] potentialCuts = ActionItem.findButtons(super.getActionItems(), "Cut");
    if( potentialCuts!=null )
      for( AbstractButton potentialCut:potentialCuts )
        potentialCut.setEnabled(cut.isEnabled());

    Component copy = super.tablePanel.getToolbar().getButton("Copy");
    AbstractButton[] potentialCopies = ActionItem.findButtons(super.getActionItems(), "Copy");
    if( potentialCopies!=null )
      for( AbstractButton potentialCopy:potentialCopies )
        potentialCopy.setEnabled(copy.isEnabled());

    Component print = super.tablePanel.getToolbar().getButton("Print");
    AbstractButton[] potentialPrints = ActionItem.findButtons(super.getActionItems(), "Print");
    if( potentialPrints!=null )
      for( AbstractButton potentialPrint:potentialPrints )
        potentialPrint.setEnabled(print.isEnabled());

    // enable find button always
    AbstractButton[] potentialFind = ActionItem.findButtons(super.getActionItems(), "Find");
    if( potentialFind!=null )
      for( AbstractButton potentialFind1 : potentialFind )
        potentialFind1.setEnabled(true);
  }

}
