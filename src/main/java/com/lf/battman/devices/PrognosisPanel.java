/*
 * Shows the batteries that already have a stored predicted state of charge, and holds the
 * per-database settings that decide when the charge analysis runs. The constructor builds the
 * widgets and cell renderers. setControls attaches the outside status bar and buttons, and
 * setConnection fills the connection labels and then calls loadData, which creates the paged table
 * model once. configureUnit and storeUnit load and save the settings under a group key made of the
 * unit name and the connection id, so setConnection must come first. The static
 * analyzeFirstSession and analyzeNewMeasurements read those same config entries to decide whether
 * to start a background analysis in the main window's task dialog. Every button and toolbar event
 * is posted through actionPerformed to PrognosisActionHandler on the event thread.
 */
package com.lf.battman.devices;

import com.lf.battman.analyzer.ChargeAnalyzer;
import com.lf.battman.analyzer.ChargeAnalyzer2;
import com.lf.battman.core.BatteryManager;
import com.lf.battman.battery.BatteryLifecycle;
import com.lf.battman.battery.BatteryQueries;
import com.lf.battman.battery.PrognosisDb;
import com.lf.battman.dbactions.MyBatteryTab;
import com.lf.battman.ui.phase.PhaseCellRenderer;
import com.lf.commons.config.Config;
import com.lf.commons.core.CoreConfig;
import com.lf.commons.db.DbUtil;
import com.lf.commons.db.DatabaseRef;
import com.lf.commons.db.QueryBuilder;
import com.lf.commons.db.QueryDefinition;
import com.lf.commons.db.QueryDefinitions;
import com.lf.commons.dialog.QuestionDialog;
import com.lf.commons.dialogs.WindowUtil;
import com.lf.commons.dialogs.calendar.DateTexts;
import com.lf.commons.dialog.options.OptionStore;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;
import com.lf.commons.print.PrintSettings;
import com.lf.commons.report.PrintUtil;
import com.lf.commons.ui.TableRefresher;
import com.lf.commons.ui.cells.ActionCell;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.util.DateUtil;
import com.lf.commons.util.NumberFormatter;
import com.lf.commons.util.StringUtil;
import com.lf.commons.util.Tools;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.beans.Beans;
import java.sql.Connection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Main panel showing the predicted states of charge ("prognosis").
 */
@QueryDefinitions({
  // Both queries share the same join over the battery, battery-type, current-phase and prognosis
  // tables. loadData fetches each by its id through getDatabaseText and replaces %constraints%
  // with "PRPERCENT is not NULL". DATA_QUERY returns 18 columns whose order the row mapper in
  // loadData reads by position, with MYBAID last. Its coalesce calls prefer the battery type's
  // size, voltage and capacity over the battery's own values.
  @QueryDefinition(id="COUNT_QUERY",
    sql="select count(*) from "
      + "%MYBATTERY% "
      + "left outer join %BATTERY% on BAID=MYBAID "
      + "left outer join %VWLICURRENTPHASE% on LIMYID=MYID "
      + "left outer join %PROGNOSIS% on PRMYID=MYID "
      + "where %constraints% "
  ),
  @QueryDefinition(id="DATA_QUERY", sql="select "
    + "MYID,MYROWSTATE,MYNAME,PRPERCENT,LIPHASE,BANAME,"
    + "coalesce(BASIZE,MYSIZE) as MYSIZE,coalesce(BAVOLTAGE,MYVOLTAGE) as MYVOLTAGE,coalesce(BACAPACITY,MYCAPACITY) as MYCAPACITY,"
    + "MYCREATED,MYCRUSER,MYCHANGED,MYCHUSER,MYCAPAUNIT,BACAPAUNIT,BAROWSTATE,PRCREATED,MYBAID "
    + "from "
    + "%MYBATTERY% "
    + "left outer join %BATTERY% on BAID=MYBAID and BAROWSTATE in ('A', 'I') "
    + "left outer join %VWLICURRENTPHASE% on LIMYID=MYID "
    + "left outer join %PROGNOSIS% on PRMYID=MYID "
    + "where %constraints% "
    + "order by MYNAME asc"
  ) 
})
public class PrognosisPanel extends javax.swing.JPanel implements ConfigurableUnit, ActionListener {
  /** 
   * All connections which had already been analyzed for the first session.
   */
  public static Vector analyzedSessions = null;
  
  /** 
   * The structure of the main list table.
   */
  protected static final com.lf.commons.table.ColumnDefinition[] columns = {
    new com.lf.commons.table.ColumnDefinition(com.lf.battman.core.BatteryManager.getLocalizedText(MyBatteryTab.class, "COLUMN_MYID" ), "MYID", true),
    new com.lf.commons.table.ColumnDefinition(com.lf.battman.core.BatteryManager.getLocalizedText(MyBatteryTab.class, "COLUMN_MYROWSTATE" ), "MYROWSTATE", true),
    new com.lf.commons.table.ColumnDefinition(com.lf.battman.core.BatteryManager.getLocalizedText(MyBatteryTab.class, "COLUMN_MYNAME" ), "MYNAME", true),
    new com.lf.commons.table.ColumnDefinition(com.lf.battman.core.BatteryManager.getLocalizedText(MyBatteryTab.class, "COLUMN_PRPERCENT" ), "PRPERCENT", true),
    new com.lf.commons.table.ColumnDefinition(com.lf.battman.core.BatteryManager.getLocalizedText(MyBatteryTab.class, "COLUMN_LIPHASE" ), "LIPHASE", true),
    new com.lf.commons.table.ColumnDefinition(com.lf.battman.core.BatteryManager.getLocalizedText(MyBatteryTab.class, "COLUMN_BANAME" ), "BANAME", true),
    new com.lf.commons.table.ColumnDefinition(com.lf.battman.core.BatteryManager.getLocalizedText(MyBatteryTab.class, "COLUMN_MYSIZE" ), "MYSIZE", true),
    new com.lf.commons.table.ColumnDefinition(com.lf.battman.core.BatteryManager.getLocalizedText(MyBatteryTab.class, "COLUMN_MYVOLTAGE" ), "MYVOLTAGE", true),
    new com.lf.commons.table.ColumnDefinition(com.lf.battman.core.BatteryManager.getLocalizedText(MyBatteryTab.class, "COLUMN_MYCAPACITY" ), "MYCAPACITY", true),
    new com.lf.commons.table.ColumnDefinition("", "MYCREATED", false),
    new com.lf.commons.table.ColumnDefinition("", "MYCRUSER", false),
    new com.lf.commons.table.ColumnDefinition("", "MYCHANGED", false),
    new com.lf.commons.table.ColumnDefinition("", "MYCHUSER", false),
    new com.lf.commons.table.ColumnDefinition("", "MYCAPAUNIT", false),
    new com.lf.commons.table.ColumnDefinition("", "BACAPAUNIT", false),
    new com.lf.commons.table.ColumnDefinition("", "BAROWSTATE", false),
    new com.lf.commons.table.ColumnDefinition("", "PRCREATED", false)
  };
  
  /** message information bar */
  protected com.lf.commons.swing.StatusBar messageBar = null;
  /** button "run" */
  protected javax.swing.AbstractButton analysisButton = null;
  /** button "reset" */
  protected javax.swing.AbstractButton resetButton = null;
  /** the database connection */
  protected com.lf.commons.db.DatabaseRef connection = null;
  protected Vector resultList = null;
  /** if true, the current user is in read-only mode */
  protected boolean readOnly = false;
  /** current lifecycle phase list */
  protected String[] currentPhases = {"NEW", "DEPLOYED", "IDLE"};
  protected com.lf.commons.print.PrintSettings printJob = null;
  
  /** Creates the prognosis panel. */
  @TranslationTexts({
    // These ids are looked up with getLocalizedText; PRINT_TITLE gets %database% replaced in
    // print, and PRINT_ITEMS gets %from%, %to% and %total% replaced there too.
    @TranslationEntry(id="DIALOG_TITLE", value="Update States of Charge (Prediction)"),
    @TranslationEntry(id="BUTTON_CLOSE", value="Close"),
    @TranslationEntry(id="BUTTON_START", value="Run Analysis"),
    @TranslationEntry(id="TOOLTIP_START", value="Click here to start analyzing the database"),
    @TranslationEntry(id="BUTTON_RESET", value="Reset"),
    @TranslationEntry(id="TOOLTIP_RESET", value="Reset the current analysis results"),
    @TranslationEntry(id="TABLE_TITLE", value="My Batteries (States of Charge)"),
    @TranslationEntry(id="INITIAL_EMPTY", value="Please start analysis for this database first"),
    @TranslationEntry(id="LIFECYCLE_TITLE", value="Lifecycle Phase Selection Dialog"),
    @TranslationEntry(id="LIFECYCLE_HINT", value="Please select the lifecycle phase(s) to use for analysis"),
    @TranslationEntry(id="MESSAGE_ANALYSIS_OK", value="Analysis successfully completed"),
    @TranslationEntry(id="MESSAGE_ANALYSIS_CANCELLED", value="Analysis has been cancelled"),
    @TranslationEntry(id="MESSAGE_ANALYSIS_FAILED", value="Sorry, the analysis could not be completed"),
    @TranslationEntry(id="MESSAGE_RESET_OK", value="Analysis results have been reset"),
    @TranslationEntry(id="MESSAGE_RESET_FAILED", value="Sorry, the reset could not be completed"),
    @TranslationEntry(id="RESET_DATA", value="Reset Now"),
    @TranslationEntry(id="RESET_DATA_MESSAGE", value="<html>All existing analysis results shall to be deleted.<br>Do you want to delete them now?</html>"),
    @TranslationEntry(id="TOOLTIP_REFRESH", value="Refresh the battery types"),
    @TranslationEntry(id="TOOLTIP_PRINT", value="Print the device list, press arrow to choose orientation"),
    @TranslationEntry(id="POPUP_REFRESH", value="Refresh List"),
    @TranslationEntry(id="POPUP_PRINT", value="Print..."),
    @TranslationEntry(id="PRINT_TITLE", value="My Batteries (States of Charge) [%database%]"),
    @TranslationEntry(id="PRINT_SEARCH", value="searching for"),
    @TranslationEntry(id="PRINT_FILTER", value="filtering"),
    @TranslationEntry(id="PRINT_ITEMS", value="Items %from%...%to% of %total%"),
    @TranslationEntry(id="BORDER_TITLE", value="Settings for this database")
  })
  public PrognosisPanel() {
    // Must run first, because every statement below uses widgets that initComponents creates.
    initComponents();
    // In a design-time environment, stop before touching the application singletons and the
    // database-dependent setup below.
    if (Beans.isDesignTime()) return;
    com.lf.battman.core.BatteryManager.countTexts(this, PrognosisPanel.this.getClass());
    // Replaces the border title given in initComponents with the localized BORDER_TITLE text.
    com.lf.commons.i18n.I18nUtil.setBorderTitle(rightPanel, com.lf.battman.core.BatteryManager.getLocalizedText(this.getClass(), "BORDER_TITLE"));
    
    // table header
    table.setTitle(com.lf.battman.core.BatteryManager.getLocalizedText(PrognosisPanel.class, "TABLE_TITLE"));
    // The table header icon is looked up by the percent icon key and scaled to 24 pixels.
    ImageIcon prognosisIcon = (ImageIcon)com.lf.commons.swing.IconLoader.getInstance().getIcon((Object)com.lf.battman.core.BattmanConstants.percentIcon.toString());
    table.setIcon(com.lf.commons.swing.ImageUtil.scale(prognosisIcon, 24));
    
    // toolbar options
    table.getToolbar().addActions(new com.lf.commons.table.ToolbarAction[]{
        new com.lf.commons.table.ToolbarAction("Refresh", com.lf.battman.core.BatteryManager.getLocalizedText(this.getClass(), "TOOLTIP_REFRESH"), com.lf.battman.core.BatteryManager.getLocalizedText(this.getClass(), "POPUP_REFRESH")),
        new com.lf.commons.table.ToolbarAction("Print", com.lf.battman.core.BatteryManager.getLocalizedText(this.getClass(), "TOOLTIP_PRINT"), (String)null, com.lf.battman.core.BatteryManager.getLocalizedText(this.getClass(), "POPUP_PRINT"), com.lf.commons.table.TableUtil.createPrintMenu(table), "printLandscape", "always")
    });
    
    // define table columns and geometry
    table.setColumns(columns);
    // Column widths follow the panel width, and no row-number column is shown.
    table.setAutoResizeColumns(true);
    table.setRowNumbersVisible(false);

    // table renderers
    com.lf.commons.table.renderers.StateRenderer stateCellRenderer = new com.lf.commons.table.renderers.StateRenderer();
    // MYROWSTATE holds the raw row state, which StateRenderer draws.
    table.setRenderer("MYROWSTATE", stateCellRenderer);
    
    // progress bar
    com.lf.commons.ui.cells.ProgressCellRenderer progressCellRenderer = new com.lf.commons.ui.cells.ProgressCellRenderer();
    // A 2-pixel right gap keeps the progress bar off the next cell's edge.
    progressCellRenderer.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 2));
    progressCellRenderer.setProgressToolTip(com.lf.battman.core.BatteryManager.getLocalizedText(MyBatteryTab.class, "PROGRESS_TOOLTIP"));
    // PRPERCENT is the stored prediction, drawn as a progress bar; loadData lists only rows where
    // it is not null.
    table.setRenderer("PRPERCENT", progressCellRenderer);
    
    // strikethrough battery types
    com.lf.commons.ui.cells.RowHighlighter phasedOutHighlighter = new com.lf.commons.ui.cells.RowHighlighter();
    // The battery-type column gets a row highlighter whose drawing is done by a StrikeRenderer
    // that holds this panel.
    phasedOutHighlighter.setHighlighter(new StrikeRenderer(PrognosisPanel.this));
    table.setRenderer("BANAME", phasedOutHighlighter);
    
    // lifecycle phase details buttons
    table.setRenderer("LIPHASE", new PhaseCellRenderer(table));
    
    // table cell renderers    
    com.lf.commons.table.renderers.NumberRenderer numberRenderer = new com.lf.commons.table.renderers.NumberRenderer();
    // A single right-aligned renderer instance is shared by three columns. The row mapper has
    // already turned MYID, MYVOLTAGE and MYCAPACITY into display strings.
    numberRenderer.setHorizontalAlignment(javax.swing.JLabel.RIGHT);
    table.setRenderer("MYCAPACITY", numberRenderer);
    table.setRenderer("MYVOLTAGE", numberRenderer);
    table.setRenderer("MYID", numberRenderer);
    // Smaller toolbar icons, and no status line under the table.
    table.getToolbar().setIconSize(15);
    table.setStatusVisible(false);
    
    // listen to lifecycle setting change button
    buttonLifecycles_I18N.addActionListener(this);
    // listen to lifecycle setting change radio button
    com.lf.commons.swing.ImageUtil.bindEnabled(this.radioButtonLifecycles_I18N, new Component[]{this.buttonLifecycles_I18N});
  }
  
  /**
   * Sets the information bar and buttons (usually located somewhere else).
   */
  public void setControls(com.lf.commons.swing.StatusBar messageBar, javax.swing.AbstractButton analysisButton, javax.swing.AbstractButton resetButton) {
    // refreshTable checks these fields for null because it can run before setControls. Here the
    // two buttons are dereferenced without a check, so both must be non-null.
    this.messageBar = messageBar;
    this.analysisButton = analysisButton;
    // Each call registers this panel as a listener again, and actionPerformed then dispatches to
    // PrognosisActionHandler.
    this.analysisButton.addActionListener(this);
    this.resetButton = resetButton;
    this.resetButton.addActionListener(this);
  }
  
  /**
   * Sets a new connection and displays within this list.
   */
  public void setConnection(com.lf.commons.db.DatabaseRef connection) {
    // Later steps read this.connection: loadData's query builders, the config group key and print.
    this.connection = connection;
    com.lf.commons.db.DatabaseInfo info = connection.getManager().getInfo(connection);
    // edit button, or view button for read-only users
    JButton connectButton = (JButton)table.getToolbar().getButton("Edit");
    // Only the role string "USER_RO" makes the panel read-only. Putting the constant first keeps a
    // null role from throwing and simply means not read-only.
    readOnly = "USER_RO".equals(((com.lf.battman.core.DatabaseManager)connection.getManager()).getUserRole(connection));
    if (readOnly) {
      // Read-only users get the toolbar's "View" button as the table default instead of "Edit".
      connectButton = (JButton)table.getToolbar().getButton("View");
    }
    this.table.setDefaultButton(connectButton);
    // connection information
    lastRunLabel.setText("");
    connectionLabel.setText(info.getDisplayName(""));
    hostLabel.setText(connection.getHost());
    // Missing product name or version become empty strings, so the comparison below cannot hit
    // null.
    String host = (connection.getProductName() == null) ? "" : connection.getProductName();
    String db = (connection.getProductVersion() == null) ? "" : connection.getProductVersion();
    // Avoids repeating the product name. With product "Acme" and version "Acme DB 2", the label is
    // "Acme DB 2". With version "2.1", it is "Acme 2.1". An empty product name matches every
    // version, so the version is shown alone.
    String displayName = db.toLowerCase().startsWith(host.toLowerCase()) ? db : host + " " + db;
    dbLabel.setText(displayName);
    dbLabel.setToolTipText(displayName);
    // now show the data
    loadData();
  }
  
  /**
   * Returns the connection of this unit.
   */
  public DatabaseRef getConnection() {
    return this.connection;
  }
  
  /**
   * Loads the content.
   */
  protected void loadData() {
    // Without a live connection the table keeps whatever model it had, possibly none.
    if (!connection.isConnected()) return; // no data without connection
    
    // The model is built only once. Later calls from refreshTable reuse it and leave the reloading
    // to the refresher.
    if (table.getModel() == null) {
      // create DataTableModel
      QueryBuilder selectBuilder = () -> com.lf.battman.core.BatteryManager.getDatabaseText(PrognosisPanel.class, "DATA_QUERY", connection, true).replaceAll("(%constraints%)", "PRPERCENT is not NULL");
      QueryBuilder countBuilder = () -> com.lf.battman.core.BatteryManager.getDatabaseText(PrognosisPanel.class, "COUNT_QUERY", connection, true).replaceAll("(%constraints%)", "PRPERCENT is not NULL");
      com.lf.commons.table.RowSource model = new com.lf.commons.table.model.DataTableModel(connection, countBuilder, selectBuilder);
      // Handler for the battery-type link cells. It parses the cell value as an integer, so a
      // non-numeric value throws NumberFormatException. It then opens the editor for that single
      // id, with a different mode argument when the table is view-only, and marks the event as not
      // handled.
      final com.lf.commons.ui.cells.CellActionHandler batteryCellHandler = (c) -> {
        int myId = Integer.parseInt(String.valueOf(c.getValue()));
        BatteryQueries.editBatteries(new String[] {String.valueOf(myId)}, (table.isViewOnly()) ? 4 : 2, null);
        c.setHandled(false);
      };

      // Maps one DATA_QUERY result row (values, 18 entries) onto the 17 table columns. i walks the
      // SQL columns and j walks the table columns. Both advance together except around MYBAID,
      // which has no table column and is read by fixed index. After PRCREATED, i is 17 and j is
      // 17.
      model.setRowMapper((values) -> {
        // define table row from SQL call parameter
        // column 0: MYID
        com.lf.commons.i18n.TranslationBundle table = com.lf.battman.core.BatteryManager.getInstance().getLocale();
        int j = 0, i = 0;
        Object[] row = new Object[PrognosisPanel.columns.length];
        Object myId = values[i++];
        // MYID gets locale digit grouping, e.g. 1234567 as "1,234,567" in an English locale. The
        // fourth argument is its plain integer text, and Integer.parseInt throws here if the id is
        // not numeric.
        row[j++] = NumberFormatter.format(myId, com.lf.commons.i18n.LanguageSettings.getLocale(table), "#,###,###,###", String.valueOf(Integer.parseInt(String.valueOf(myId))));
        row[j++] = values[i++]; // MYROWSTATE
        row[j++] = values[i++]; // MYNAME
        row[j++] = values[i++]; // PRPERCENT
        row[j++] = values[i++]; // LIPHASE
        String batteryName = (String)values[i++]; // BANAME
        // A battery without a type gets an empty cell with no handler, so there is no link to
        // follow.
        ActionCell batteryNameCell = (batteryName != null) ? new ActionCell(batteryName, batteryCellHandler, batteryName) : new ActionCell("", (String)null, "");
        // Reads MYBAID, the last query column, directly by index; i is never advanced to it.
        batteryNameCell.setLinkId(values[17]); // MYBAID
        row[j++] = batteryNameCell;
        row[j++] = values[i++]; // MYSIZE
        Object baVoltage = values[i++]; // MYVOLTAGE
        // For a null voltage the fallback is String.valueOf(null), which is the text "null".
        String voltageText = NumberFormatter.format(baVoltage, com.lf.commons.i18n.LanguageSettings.getLocale(table), "##########.##########", String.valueOf(baVoltage));
        // That "null" text becomes an empty cell; any other value gets " V" appended, e.g. 12 as
        // "12 V".
        row[j++] = voltageText.equals("null") ? "" : voltageText + " V";
        Object baCapacity = values[i++]; // MYCAPACITY
        String capacityText = NumberFormatter.format(baCapacity, com.lf.commons.i18n.LanguageSettings.getLocale(table), "##########.##########", String.valueOf(baCapacity));
        // the capacity column is filled in once the units are known
        int capacityColumn = j;
        row[j++] = "";
        row[j++] = values[i++]; // MYCREATED
        row[j++] = values[i++]; // MYCRUSER
        row[j++] = values[i++]; // MYCHANGED
        row[j++] = values[i++]; // MYCHUSER
        row[j++] = values[i++]; // MYCAPAUNIT
        // values[i-1] is MYCAPAUNIT, because i was already advanced past it on the previous line.
        String myCapaUt = String.valueOf(values[i-1]);
        row[j++] = values[i++]; // BACAPAUNIT
        String unit = String.valueOf(values[i-1]);
        // A missing or blank own unit makes the battery type's unit apply. For example, capacity
        // 2.5 with MYCAPAUNIT null and BACAPAUNIT "Ah" gives "2.5 Ah".
        if (myCapaUt.equals("null") || myCapaUt.trim().isEmpty()) {
          myCapaUt = null;
        }
        row[capacityColumn] = capacityText.equals("null") ? "" : capacityText + " " + (myCapaUt != null ? myCapaUt : unit);
        row[j++] = values[i++]; // BAROWSTATE
        row[j++] = values[i++]; // PRCREATED
        
        // refresh last run label
        if (lastRunLabel.getText().isEmpty()) {
          updateLastRunLabel((Date)values[i-1]);
        }
        return row;
      });
      // prepare for table and show the data
      table.setRowSource(model, null, null, false);
    }
  }
  
  /**
   * {@inheritDoc}
   */
  public void configureUnit(String unitName, com.lf.commons.config.Config config) {
    // Table settings use the bare unit name; the checkbox, radio and phase settings below use the
    // per-connection group.
    this.table.configureUnit(unitName, config); // table settings
    // unit settings
    String unitGroup = unitName + "_" + connection.getManager().getInfo(connection).getId("?");
    com.lf.commons.unit.ConfigBinder.load(unitGroup, config, checkBoxFirstSession_I18N, "checkBoxFirstSession");
    com.lf.commons.unit.ConfigBinder.load(unitGroup, config, checkBoxNewMXDATA_I18N, "checkBoxNewMXDATA");
    com.lf.commons.unit.ConfigBinder.load(unitGroup, config, radioButtonAllLifecycles_I18N, "radioButtonAllLifecycles");
    com.lf.commons.unit.ConfigBinder.load(unitGroup, config, radioButtonLifecycles_I18N, "radioButtonLifecycles");
    
    // If the key is absent or cannot be read as a String array, the current phases (by default
    // NEW, DEPLOYED, IDLE) stay unchanged.
    if (config.contains(unitGroup + ":currentPhases")) {
      try {
        currentPhases = (String[])config.get(unitGroup + ":currentPhases", String[].class, null);
      } catch (Exception ignored) {
        // ignored
      }
    }
    // The label and table are refreshed only after the settings are loaded.
    updatePhasesLabel();
    refreshTable();
    // Toolbar actions such as Refresh and Print reach actionPerformed only after this
    // registration.
    this.table.getToolbar().addActionListener(this);
    this.table.getToolbar().setOwner(this);
  }

  /**
   * {@inheritDoc}
   */
  public void storeUnit(String unitName, com.lf.commons.config.Config config) {
    // Mirrors configureUnit key for key, so settings saved here are found again on the next load.
    this.table.storeUnit(unitName, config); // table settings
    // unit settings
    String unitGroup = unitName + "_" + connection.getManager().getInfo(connection).getId("?");
    com.lf.commons.unit.ConfigBinder.store(unitGroup, config, checkBoxFirstSession_I18N, "checkBoxFirstSession");
    com.lf.commons.unit.ConfigBinder.store(unitGroup, config, checkBoxNewMXDATA_I18N, "checkBoxNewMXDATA");
    com.lf.commons.unit.ConfigBinder.store(unitGroup, config, radioButtonAllLifecycles_I18N, "radioButtonAllLifecycles");
    com.lf.commons.unit.ConfigBinder.store(unitGroup, config, radioButtonLifecycles_I18N, "radioButtonLifecycles");
    // Stored under the same group + ":currentPhases" key that configureUnit and
    // analyzeFirstSession read.
    config.put(unitGroup + ":currentPhases", currentPhases);
  }

  /** {@inheritDoc} */
  public void unitRegistered(com.lf.commons.unit.UnitRef unit, String id) { }
  /** {@inheritDoc} */
  public void unitUnregistered(com.lf.commons.unit.UnitRef unit, String id) { }
  
  /**
   * Reloads the table and updates the state of the controls.
   */
  public void refreshTable() {
    // there is no last run information at first
    lastRunLabel.setText("");
     // read the data
    loadData();
    // Resets the table view after the model exists; loadData has returned early if there was no
    // connection.
    table.resetView();
    // restore the scroll position if configured
    boolean GUIUnitScrollRestore = (Boolean)CoreConfig.getValue("GUIUnitScrollRestore", Boolean.TRUE);
    // When no refresher is returned, no reload runs and the buttons keep their current enabled
    // state.
    final TableRefresher refresher = table.createRefresher(GUIUnitScrollRestore);
    if (refresher != null) {
      // The reload runs on its own named thread so the event thread is not blocked. Only the
      // widget updates after it are posted back with invokeLater, since Swing components must be
      // changed on the event thread.
      new Thread(() -> {
        refresher.execute();
        SwingUtilities.invokeLater(() -> {
          try {
            // Read-only users get a disabled table and disabled analysis and reset buttons.
            table.setEnabled(!readOnly);
            if (analysisButton != null)
              analysisButton.setEnabled(!readOnly);
            if (resetButton != null)
              resetButton.setEnabled(!readOnly);
            // An empty result means no analysis has stored predictions for this database yet, so
            // the user gets an info hint with a 15000 duration argument.
            if (messageBar != null && table.getRowData().length == 0) {
              String info = com.lf.battman.core.BatteryManager.getLocalizedText(PrognosisPanel.class, "INITIAL_EMPTY");
              messageBar.showMessage(info, com.lf.commons.swing.status.MessageType.INFO, 15000);
            }
          } catch (Exception abort) {
            // Errors are printed rather than thrown, so they do not escape into the event queue.
            abort.printStackTrace();
          }
        });
      }, "[battman] Prognosis Refresher").start();
    }  
  }
  
  /**
   * Prints the table.
   * @param command printPortrait or printLandscape
   */
  void print(String command) {
    com.lf.battman.core.BatteryManager manager = com.lf.battman.core.BatteryManager.getInstance();
    com.lf.battman.core.AppPreferences prefs = manager.getOptions();
    com.lf.commons.print.PrintJobRunner printJobRunner = manager.getPrintJobRunner();
    com.lf.commons.util.ProductInfo pi = manager.getDeployProperties();
    com.lf.commons.db.DatabaseInfo dbInfo = connection.getManager().getInfo(connection);
    com.lf.battman.core.DatabaseManager dbManager = com.lf.battman.core.BatteryManager.getInstance().getDatabaseManager();
    
    // properties
    int outputFormat = command.equals("printPortrait") ? 1 : 2;
    // Each print option comes from the "OptionsPrinting" group. The defaults when unset are header
    // on, footer on, 100 percent scale and page selection 6.
    boolean withHeader                 = OptionStore.isPrintHeader("OptionsPrinting", prefs.getOptions(), true);
    boolean withFooter                 = OptionStore.isPrintFooter("OptionsPrinting", prefs.getOptions(), true);
    float   columnWidthScale = com.lf.commons.print.UnitConverter.percentToFactor(OptionStore.getPrintScale("OptionsPrinting", prefs.getOptions(), 100));
    String  appName           = pi.getName();
    int     printPageSelection = OptionStore.getPageSelection("OptionsPrinting", prefs.getOptions(), 6);
    
    // texts (e.g. top left is the document title)
    String headerTopLeft       = com.lf.battman.core.BatteryManager.getLocalizedText(this.getClass(), "PRINT_TITLE", new String[]{"(%database%)"}, new String[]{dbInfo.getDisplayName("?")});
    
    // header top right texts
    String pageSelectionTotalString = String.valueOf(table.getModel().getTotalCount());
    String firstRecord = String.valueOf((pageSelectionTotalString.equals("0")) ? 0 : table.getModel().getFirstRow());
    String lastRecord  = String.valueOf(table.getModel().getLastRow());
    String headerTopRight = BatteryManager.getLocalizedText(this.getClass(), "PRINT_ITEMS", new String[]{"(%from%)", "(%to%)", "(%total%)"}, new String[]{firstRecord, lastRecord, pageSelectionTotalString});
    // Searching takes precedence over filtering. Only one of the two is appended, e.g. '
    // (searching for "abc")'.
    if (table.isSearching()) {
      headerTopRight += " (" + BatteryManager.getLocalizedText(this.getClass(), "PRINT_SEARCH");
      headerTopRight += " \"" + table.getSearchText() + "\")";
    } else if (table.isFiltering()) {
      headerTopRight += " (" + BatteryManager.getLocalizedText(this.getClass(), "PRINT_FILTER");
      headerTopRight += " \"" + table.getFilterText() + "\")";
    }
      
    // document user
    String userName = dbManager.getUserName(connection);
    String footerLeft          = pi.getCopyright().replaceAll("(^Copyright[ ]*)", "");
    BufferedImage footerLeftLogo = com.lf.commons.swing.ImageUtil.toBufferedImage(com.lf.commons.swing.IconLoader.loadIcon(com.lf.battman.gui.MainWindow.LogoPath.toString()));
    String footerRight         = pi.getFooterText();

    // print job
    PrintSettings printSettings = PrintUtil.createPrintJob(
      table,
      (byte)outputFormat,
      columnWidthScale,
      appName,
      printPageSelection,
      headerTopLeft,
      headerTopRight,
      userName,
      footerLeftLogo,
      footerLeft,
      footerRight,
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
    // A print file is used only when the option is non-blank and isValidFile accepts it; otherwise
    // null is passed as the output file.
    String printFileName = OptionStore.getPrintFile("OptionsPrinting", prefs.getOptions(), "");
    boolean hasOutputFileName = printFileName != null && !printFileName.trim().isEmpty() && com.lf.commons.print.PrintJobRunner.isValidFile(printFileName, true);
    printJobRunner.print(false, (printFileName != null && hasOutputFileName) ? com.lf.commons.print.PrintJobRunner.resolveFile(printFileName) : null, manager.getMainWindow(), manager.getMainWindow().getTaskDialog(), printSettings, withHeader, withFooter);
  }
  
  /**
   * Returns the table panel.
   */
  public com.lf.commons.table.TablePanel getTable( ) {return this.table;}
  
  /**
   * Lets the user choose lifecycle phases for analysis.
   */
  public static String[] chooseLifecycles(String[] preselectedPhases) {
    // create the phase selection dialog
    com.lf.commons.dialogs.OptionDialog dialog;
    // The dialog is created and centered over the main window.
    com.lf.battman.gui.MainWindow frame = com.lf.battman.core.BatteryManager.getInstance().getMainWindow();
    String dialogTitle = BatteryManager.getLocalizedText(PrognosisPanel.class, "LIFECYCLE_HINT");
    // The hint serves as both message and initial title; the title is replaced with
    // LIFECYCLE_TITLE before showing.
    String dialogMessage = dialogTitle;
    String dialogConfirmButton = null;
    dialog = com.lf.commons.dialogs.OptionDialog.createDialog(frame, dialogTitle, dialogMessage, dialogConfirmButton);
    // set up interface
    com.lf.commons.widgets.panels.CheckBoxPanel panel = (com.lf.commons.widgets.panels.CheckBoxPanel)dialog.getContentPanel();
    panel.setColumnCount(3);
    panel.setGridLayout(new java.awt.GridLayout(5, 3, 0, 10));
    JCheckBox[] phaseCheckBoxes = new JCheckBox[0];
    com.lf.commons.util.ValueMap phases = BatteryLifecycle.getPhases();
    // Adds one checkbox per known phase: the key is the phase id and the value its label. The
    // selection step reads each box's action command as the phase id, so addCheckBox is relied on
    // to set it from the first argument.
    for (Enumeration e = phases.keys(); e.hasMoreElements();) {
      String phase = (String)e.nextElement();
      String phaseText = (String)phases.get(phase);
      JCheckBox phaseCheckBox = panel.addCheckBox(phase, phaseText);
      // Boxes start checked for phases in the preselection.
      phaseCheckBox.setSelected(Tools.contains(phase, preselectedPhases));
      phaseCheckBoxes = (JCheckBox[])Tools.append(phaseCheckBoxes, phaseCheckBox);
    }
    // show it
    dialog.setSize(500, 320);
    java.awt.Dimension dialogSize = dialog.getSize();
    java.awt.Window parentFrame = WindowUtil.getWindow(frame);
    if (parentFrame != null) {
      dialog.setLocation(WindowUtil.getCenteredLocation(parentFrame, dialogSize.width, dialogSize.height));
    }
    dialog.setTitle(BatteryManager.getLocalizedText(PrognosisPanel.class, "LIFECYCLE_TITLE"));
    // The standard button bar is taken out of its parent container, and Escape is bound as the
    // close key.
    java.awt.Container parent = dialog.getButtonBar().getParent(); // remove button bar
    parent.remove(dialog.getButtonBar());
    dialog.setCloseKey(KeyEvent.VK_ESCAPE);
    com.lf.battman.core.BatteryManager.getInstance().attachMenu((JDialog)dialog);
    String id = "PrognosisLifecycleChooser";
    // Only a result of 1 counts as accepted; anything else returns null.
    final int result = dialog.showDialog();
    CoreConfig.release(id);
    if (result == 1) {
      // collect selection
      String[] selectedPhases = new String[0];
      for (JCheckBox checkBox : phaseCheckBoxes) {
        if (checkBox.isSelected()) {
          selectedPhases = (String[])Tools.append(selectedPhases, checkBox.getActionCommand());
        }
      }
      return selectedPhases;
    }
    // cancelled
    return null;
  }
  
  /**
   * Updates the lifecycle labels according to current analysis lifecycle setting.
   */
  protected void updatePhasesLabel() {
    // Without phases the label is emptied; the tooltip is left as it was.
    if (currentPhases == null) {
      lifecyclesLabel.setText("");
    } else {
      String[] phaseLabels = BatteryLifecycle.toPhaseLabels(currentPhases);
      // The tooltip always gets the full list, while the label may be shortened below.
      lifecyclesLabel.setToolTipText(StringUtil.join(phaseLabels, ", "));
      // trim long lists
      String phaseList = StringUtil.join(phaseLabels, ", ");
      // Lists longer than 6 are cut to their first 6 labels plus ", ...". With 8 phases the label
      // shows six names followed by ", ...". Exactly 6 are shown in full. This assumes
      // toPhaseLabels returns at least as many labels as there are phases.
      int phaseTrim = 6;
      if (currentPhases.length > phaseTrim) {
        String[] trimmed = new String[0];
        for (int i=0; i<phaseTrim; i++) {
          trimmed = (String[])Tools.append(trimmed, phaseLabels[i]);
        }
        phaseList = StringUtil.join(trimmed, ", ") + ", ...";
      }
      lifecyclesLabel.setText(phaseList);
    }
  }
  
  /**
   * Updates the last run label.
   * @param date the analysis execution date
   */
  protected void updateLastRunLabel(Date date) {
    if (date == null) {
      lastRunLabel.setText("");
    } else {
      // Day count from the analysis date to now selects the wording: 0 is TODAY, 1 is YESTERDAY,
      // and anything else, including a negative count for a future date, fills %days% in DAYS_AGO.
      int days = DateUtil.daysBetween(date, new Date());
      String daysAgo;
      if (days == 0) {
        daysAgo = CoreConfig.getText(DateTexts.class, "TODAY");
      } else if (days == 1) {
        daysAgo = CoreConfig.getText(DateTexts.class, "YESTERDAY");
      } else {
        // Only this branch gets a leading space, on top of the three spaces added below.
        daysAgo = " " + CoreConfig.getText(DateTexts.class, "DAYS_AGO").replaceAll("(%days%)", String.valueOf(days));
      }
      // Final text is the formatted date, three spaces and the relative wording.
      lastRunLabel.setText(DateTexts.DATE_FORMAT.format(date) + "   " + daysAgo);
    }
  }
  
  /**
   * Triggers the prognosis analysis for first sessions.
   * @param connection the current connection
   * @param prefix the parameter group prefix
   * @param config the configuration
   * @return true if the analysis was started, false otherwise
   */
  public static synchronized boolean analyzeFirstSession(DatabaseRef connection, String prefix, Config config) {
    // synchronized on the class, so this method and analyzeNewMeasurements never run at the same
    // time and updates to analyzedSessions are serialized.
    if (!connection.isConnected()) {
      com.lf.battman.core.BatteryManager.log2(java.util.logging.Level.WARNING, Tools.getCallerName(false) + ": Connect to database first!");
      return false;
    }
    
    // Sessions are keyed by the connection's id, requested with a null default. configureUnit uses
    // "?" as its default instead.
    String connectionId = connection.getManager().getInfo(connection).getId(null);
    
    // At most one first-session analysis per connection id per run of the application.
    if (analyzedSessions != null && analyzedSessions.contains(connectionId)) {
      return false;
    }
    
    // The stored first-session checkbox value is the only way to enable this; it defaults to false
    // when missing or unreadable, and a missing key is also logged.
    boolean analyzeFirstSession = false;
    String group = prefix + "_" + connectionId;
    String idFirstRun = group + ":checkBoxFirstSession.selected";
    if (config.contains(idFirstRun)) {
      try {
        analyzeFirstSession = config.getBoolean(idFirstRun);
      } catch (Exception ignored) {
        // ignored
      }
    } else {
      com.lf.battman.core.BatteryManager.log2(java.util.logging.Level.WARNING, "Missing config variable " + idFirstRun);
    }
    if (!analyzeFirstSession) {
      return false; // unit parameter not selected
    }
    
    // create session management vector if not existing yet
    if (PrognosisPanel.analyzedSessions == null) {
      PrognosisPanel.analyzedSessions = new java.util.Vector(0);
    }
    
    // ANALYZE FIRST RUN!
    com.lf.battman.core.BatteryManager.log2(java.util.logging.Level.CONFIG, "Analyzing measurements for first session [connid=" + connectionId + "]");
    
    // lifecycle setting for analysis
    boolean analyzeAllLifecycles = false;
    String allLifecyclesKey = group + ":radioButtonAllLifecycles.selected";
    if (config.contains(allLifecyclesKey)) {
      try {
        analyzeAllLifecycles = config.getBoolean(allLifecyclesKey);
      } catch (Exception ignored) {
        // ignored
      }
    } else {
      com.lf.battman.core.BatteryManager.log2(java.util.logging.Level.WARNING, "Missing config variable " + allLifecyclesKey);
    }
    String currentPhasesKey = group + ":currentPhases";
    String[] currentPhases = new String[]{};
    if (config.contains(currentPhasesKey)) {
      try {
        currentPhases = (String[])config.get(currentPhasesKey, String[].class, null);
      } catch (Exception ignored) {
        // ignored
      }
    } else {
      com.lf.battman.core.BatteryManager.log2(java.util.logging.Level.WARNING, "Missing config variable " + currentPhasesKey);
    }

    // initialize workers
    PrintSettings printSettings = ChargeAnalyzer.create(null, null, connection, analyzeAllLifecycles, currentPhases, true, 0, true);
    
    // initialize dialog with workers
    com.lf.commons.tasks.TaskDialog taskDialog = com.lf.battman.core.BatteryManager.getInstance().getMainWindow().getTaskDialog();
    // A notifier listener is attached to the shared task dialog before the task starts.
    taskDialog.getNotifier().addListener(new AnalysisNotifier(printSettings, taskDialog));
    taskDialog.start(printSettings, printSettings.getTitle(), "PrognosisTaskDialog", null);
    // The id is recorded as soon as the task is started, whatever the task's outcome. A cancelled
    // or failed run is therefore not retried for this connection.
    analyzedSessions.addElement(connectionId);
    return true;
  }
  
  /**
   * Triggers the prognosis analysis on new recorded charges.
   * @param myIds the battery IDs of previously unprocessed measurements
   * @param connection the current connection
   * @param prefix the parameter group prefix
   * @param config the configuration
   * @return true if the analysis was started, false otherwise
   */
  public static synchronized boolean analyzeNewMeasurements(String[] myIds, DatabaseRef connection, String prefix, Config config, int requeryLimit, boolean removeFromRequeryTable) {
    if (!connection.isConnected()) {
      com.lf.battman.core.BatteryManager.log2(java.util.logging.Level.WARNING, Tools.getCallerName(false) + ": Connect to database first!");
      return false;
    }
    
    // Uses the same group naming as configureUnit and analyzeFirstSession.
    String connectionId = connection.getManager().getInfo(connection).getId(null);
    // Unlike the first-session case this defaults to true, so a missing or unreadable key still
    // lets the analysis run, and nothing is logged.
    boolean analyzeNewMeasurements = true;
    String group = prefix + "_" + connectionId;
    String idOnCharge = group + ":checkBoxNewMXDATA.selected";
    if (config.contains(idOnCharge)) {
      try {
        analyzeNewMeasurements = config.getBoolean(idOnCharge);
      } catch (Exception ignored) {
        // ignored
      }
    }
    if (!analyzeNewMeasurements) {
      return false; // unit parameter not selected
    }
    
    // ANALYZE ON-CHARGE MEASUREMENTS
    String myIdString = StringUtil.join(myIds, ",");
    com.lf.battman.core.BatteryManager.log2(java.util.logging.Level.CONFIG, "Analyzing new measurements [myids=" + myIdString + "]");
    
    // initialize workers
    PrintSettings printSettings = ChargeAnalyzer2.open(null, null, connection, myIds, true, requeryLimit, true, removeFromRequeryTable);
    
    // initialize dialog with workers
    com.lf.commons.tasks.TaskDialog taskDialog = com.lf.battman.core.BatteryManager.getInstance().getMainWindow().getTaskDialog();
    taskDialog.getNotifier().addListener(new AnalysisNotifier(printSettings, taskDialog));
    taskDialog.start(printSettings, printSettings.getTitle(), "PrognosisTaskDialog", null);
    return true;
  }

  /**
   * Resets all predictions from the database.
   * @return null if cancelled, true on success, false on failure
   */
  final Boolean resetAnalysis() {
    // ask for confirmation
    com.lf.commons.dialog.QuestionDialog questionDialog = com.lf.commons.dialog.QuestionDialog.create(this);
    // Button index 3 is relabelled as the confirm button and index 2 named as cancel. Their names
    // let tests or lookups find them.
    JButton confirmButton = questionDialog.getButton(3);
    confirmButton.setText(BatteryManager.getLocalizedText(this.getClass(), "RESET_DATA"));
    confirmButton.setName("BUTTON_YES");
    JButton cancelButton = questionDialog.getButton(2);
    cancelButton.setName("BUTTON_CANCEL");
    String resetMessage = BatteryManager.getLocalizedText(this.getClass(), "RESET_DATA_MESSAGE");
    questionDialog.setMessageType(1);
    questionDialog.setMessage(resetMessage);
    String id = "ResetPrognosis";
    // The dialog is registered as a unit under "ResetPrognosis" only while it is shown.
    BatteryManager.registerUnit(id, questionDialog);
    int result = questionDialog.showDialog();
    BatteryManager.removeUnit(id);
    // Only a result of 0 goes on to delete; any other result returns null, which the caller treats
    // as cancelled.
    if (result != 0) {
      return null; // cancelled
    }
    
    // delete database entries
    Connection con = null;
    // Stays false unless the first delete succeeds.
    boolean reset = false;
    try {
      con = connection.getConnection(connection.getConnectionKey());
      // first-level tables
      reset = DbUtil.execute(con, BatteryManager.getDatabaseText(PrognosisDb.class, "DELETE_QUERY_POSTCHARGE", connection, true).replaceAll("(%constraints%)", ""));
      if (reset) reset = DbUtil.execute(con, BatteryManager.getDatabaseText(PrognosisDb.class, "DELETE_QUERY_PROGNOSIS", connection, true).replaceAll("(%constraints%)", ""));
      // reset sequences
      if (reset) {
        // Sequences are reset to 0 only after both deletes succeed. A failed reset is logged but
        // leaves the result true.
        String[] sequencesToReset = new String[] {"POSTCHARGE", "PROGNOSIS"};
        for (String tableName : sequencesToReset) {
          if (connection.resetSequence(connection.getSequenceName(tableName), tableName, 0) == false) {
            com.lf.battman.core.BatteryManager.log2(java.util.logging.Level.WARNING, "Sequence for " + tableName + " could not be reset to 0");
          }
        }
      }
    } catch (Exception abort) {
      // An exception during the first delete leaves reset false. One thrown during the sequence
      // loop happens after both deletes succeeded, so true is returned.
      abort.printStackTrace();
    } finally {
      // The connection is released on every path; errors on release are swallowed.
      try {connection.releaseConnection(con, connection.getConnectionKey());} catch (Exception ignored) {}
    }
    
    // Autoboxed to Boolean: true or false here, null only for the cancel path above.
    return reset;
  }
      
  /** 
   * This method is called from within the constructor to
   * initialize the form.
   */
  // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
  private void initComponents() {
    leftPanel = new javax.swing.JPanel();
    labelLastRun_I18N = new javax.swing.JLabel();
    lastRunLabel = new javax.swing.JLabel();
    labelConnection_I18N = new javax.swing.JLabel();
    connectionLabel = new javax.swing.JLabel();
    labelDBHost_I18N = new javax.swing.JLabel();
    hostLabel = new javax.swing.JLabel();
    labelDB_I18N = new javax.swing.JLabel();
    dbLabel = new javax.swing.JLabel();
    rightPanel = new javax.swing.JPanel();
    checkBoxFirstSession_I18N = new javax.swing.JCheckBox();
    checkBoxNewMXDATA_I18N = new javax.swing.JCheckBox();
    radioButtonAllLifecycles_I18N = new javax.swing.JRadioButton();
    radioButtonLifecycles_I18N = new javax.swing.JRadioButton();
    buttonLifecycles_I18N = new javax.swing.JButton();
    lifecyclesLabel = new javax.swing.JLabel();
    table = new com.lf.commons.table.TablePanel();

    setBorder(BorderFactory.createEmptyBorder());
    setName("this"); // NOI18N
    // Outer grid: a filling column and a preferred column; rows are a 5-pixel gap, a preferred row
    // and a filling row.
    setLayout(new info.clearthought.layout.TableLayout(new double[][] {{TableLayout.FILL, TableLayout.PREFERRED}, {5, TableLayout.PREFERRED, TableLayout.FILL}}));

    leftPanel.setBorder(new javax.swing.border.EmptyBorder(5, 10, 20, 10));
    leftPanel.setName("panelLeft"); // NOI18N
    leftPanel.setLayout(new info.clearthought.layout.TableLayout(new double[][] {{TableLayout.PREFERRED, TableLayout.FILL}, {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}}));
    ((info.clearthought.layout.TableLayout)leftPanel.getLayout()).setHGap(15);
    ((info.clearthought.layout.TableLayout)leftPanel.getLayout()).setVGap(5);

    // Style 1 is Font.BOLD; every caption label in the left panel uses the same bold 13-point
    // font.
    labelLastRun_I18N.setText("Last Run"); // NOI18N
    labelLastRun_I18N.setFont(new java.awt.Font("Tahoma", 1, 13)); // NOI18N
    labelLastRun_I18N.setName("labelLastRun_I18N"); // NOI18N
    leftPanel.add(labelLastRun_I18N, new info.clearthought.layout.TableLayoutConstraints(0, 0, 0, 0, info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.FULL));

    // Sample text for the form view only; setConnection and loadData overwrite it at runtime.
    lastRunLabel.setText("2014-12-03 8:45  (2 days ago)"); // NOI18N
    lastRunLabel.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
    lastRunLabel.setIconTextGap(10);
    lastRunLabel.setName("labelLastRun"); // NOI18N
    leftPanel.add(lastRunLabel, new info.clearthought.layout.TableLayoutConstraints(1, 0, 1, 0, info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.FULL));

    labelConnection_I18N.setText("Connection"); // NOI18N
    labelConnection_I18N.setFont(new java.awt.Font("Tahoma", 1, 13)); // NOI18N
    labelConnection_I18N.setName("labelConnection_I18N"); // NOI18N
    leftPanel.add(labelConnection_I18N, new info.clearthought.layout.TableLayoutConstraints(0, 1, 0, 1, info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.FULL));

    connectionLabel.setText("Oracle"); // NOI18N
    connectionLabel.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
    connectionLabel.setIconTextGap(10);
    connectionLabel.setName("labelConnection"); // NOI18N
    leftPanel.add(connectionLabel, new info.clearthought.layout.TableLayoutConstraints(1, 1, 1, 1, info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.FULL));

    labelDBHost_I18N.setText("Server"); // NOI18N
    labelDBHost_I18N.setFont(new java.awt.Font("Tahoma", 1, 13)); // NOI18N
    labelDBHost_I18N.setName("labelDBHost_I18N"); // NOI18N
    leftPanel.add(labelDBHost_I18N, new info.clearthought.layout.TableLayoutConstraints(0, 2, 0, 2, info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.FULL));

    hostLabel.setText("dbserver.example"); // NOI18N
    hostLabel.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
    hostLabel.setIconTextGap(10);
    hostLabel.setName("labelDBHost"); // NOI18N
    leftPanel.add(hostLabel, new info.clearthought.layout.TableLayoutConstraints(1, 2, 1, 2, info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.FULL));

    labelDB_I18N.setText("Database"); // NOI18N
    labelDB_I18N.setFont(new java.awt.Font("Tahoma", 1, 13)); // NOI18N
    labelDB_I18N.setName("labelDB_I18N"); // NOI18N
    leftPanel.add(labelDB_I18N, new info.clearthought.layout.TableLayoutConstraints(0, 3, 0, 3, info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.FULL));

    dbLabel.setText("Oracle Database 11g"); // NOI18N
    dbLabel.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
    dbLabel.setIconTextGap(10);
    dbLabel.setName("labelDB"); // NOI18N
    leftPanel.add(dbLabel, new info.clearthought.layout.TableLayoutConstraints(1, 3, 1, 3, info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.FULL));

    // The info panel spans rows 0 and 1 of the left column. The settings panel sits in row 1 of
    // the right column, and the table fills row 2 across both columns.
    add(leftPanel, new info.clearthought.layout.TableLayoutConstraints(0, 0, 0, 1, info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.FULL));

    rightPanel.setBorder(new javax.swing.border.TitledBorder("Settings for this database"));
    rightPanel.setName("panelRight"); // NOI18N
    // Settings grid: a 10-pixel indent column, a filling column and a preferred button column,
    // with spacer rows of 5 and 10 pixels between the groups.
    rightPanel.setLayout(new info.clearthought.layout.TableLayout(new double[][] {{10, TableLayout.FILL, TableLayout.PREFERRED}, {5, TableLayout.PREFERRED, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, TableLayout.PREFERRED, 10, TableLayout.PREFERRED}}));
    ((info.clearthought.layout.TableLayout)rightPanel.getLayout()).setHGap(15);

    checkBoxFirstSession_I18N.setText("Run analysis automatically for first session"); // NOI18N
    checkBoxFirstSession_I18N.setToolTipText("Shall the battery analysis be started automatically if the first session is connected with this database?"); // NOI18N
    checkBoxFirstSession_I18N.setName("checkBoxFirstSession_I18N"); // NOI18N
    rightPanel.add(checkBoxFirstSession_I18N, new info.clearthought.layout.TableLayoutConstraints(0, 1, 2, 1, info.clearthought.layout.TableLayout.LEFT, info.clearthought.layout.TableLayout.FULL));

    checkBoxNewMXDATA_I18N.setText("Run analysis automatically on measurement changes"); // NOI18N
    checkBoxNewMXDATA_I18N.setToolTipText("<html>\nShall the battery analysis be started automatically if measurements are changed in the database?<br>\nOnly such batteries are processed here which apply to the lifecycle phases specified below.\n<html>"); // NOI18N
    // Starts checked, matching the true default that analyzeNewMeasurements uses when the setting
    // is missing.
    checkBoxNewMXDATA_I18N.setSelected(true);
    checkBoxNewMXDATA_I18N.setName("checkBoxNewMXDATA_I18N"); // NOI18N
    rightPanel.add(checkBoxNewMXDATA_I18N, new info.clearthought.layout.TableLayoutConstraints(0, 2, 2, 2, info.clearthought.layout.TableLayout.LEFT, info.clearthought.layout.TableLayout.FULL));

    radioButtonAllLifecycles_I18N.setText("Include batteries in all lifecycle phases"); // NOI18N
    radioButtonAllLifecycles_I18N.setToolTipText("Select this option to analyze the batteries with any lifecycle (ignore lifecycle, analyze all battery datasets)"); // NOI18N
    radioButtonAllLifecycles_I18N.setName("radioButtonAllLifecycles_I18N"); // NOI18N
    rightPanel.add(radioButtonAllLifecycles_I18N, new info.clearthought.layout.TableLayoutConstraints(0, 4, 1, 4, info.clearthought.layout.TableLayout.LEFT, info.clearthought.layout.TableLayout.FULL));

    radioButtonLifecycles_I18N.setText("Only use batteries in the following phases:"); // NOI18N
    // The phase-list option starts selected, matching the false default for "all lifecycles" in
    // analyzeFirstSession.
    radioButtonLifecycles_I18N.setSelected(true);
    radioButtonLifecycles_I18N.setToolTipText("Analyze only the batteries with the lifecycles defined by the list"); // NOI18N
    radioButtonLifecycles_I18N.setName("radioButtonLifecycles_I18N"); // NOI18N
    rightPanel.add(radioButtonLifecycles_I18N, new info.clearthought.layout.TableLayoutConstraints(0, 5, 1, 5, info.clearthought.layout.TableLayout.LEFT, info.clearthought.layout.TableLayout.FULL));

    buttonLifecycles_I18N.setText("Choose..."); // NOI18N
    buttonLifecycles_I18N.setName("buttonLifecycles_I18N"); // NOI18N
    // The Choose button spans both radio rows and sits at the bottom, next to the phase-list
    // option.
    rightPanel.add(buttonLifecycles_I18N, new info.clearthought.layout.TableLayoutConstraints(2, 4, 2, 5, info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.BOTTOM));

    lifecyclesLabel.setText("Deployed"); // NOI18N
    lifecyclesLabel.setName("labelLifecycles"); // NOI18N
    // The phase label sits under the radio buttons, indented by the 10-pixel first column.
    rightPanel.add(lifecyclesLabel, new info.clearthought.layout.TableLayoutConstraints(1, 7, 2, 7, info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.FULL));

    add(rightPanel, new info.clearthought.layout.TableLayoutConstraints(1, 1, 1, 1, info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.FULL));

    table.setName("tablePanel"); // NOI18N
    add(table, new info.clearthought.layout.TableLayoutConstraints(0, 2, 1, 2, info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.FULL));

    // bind radio states
    ButtonGroup group = new ButtonGroup();
    group.add(radioButtonAllLifecycles_I18N);
    group.add(radioButtonLifecycles_I18N);
  }// </editor-fold>//GEN-END:initComponents
  
  
  // <editor-fold defaultstate="collapsed" desc="ActionListener">
  
  /**
   * {@inheritDoc}
   */
  @Override
  public void actionPerformed(final java.awt.event.ActionEvent e) {
    // Every button and toolbar event goes through here and is deferred to the event thread, so the
    // originating event finishes before the handler runs.
    SwingUtilities.invokeLater(new PrognosisActionHandler(this, e));
  }
    
  // </editor-fold>
  
  
  // <editor-fold defaultstate="collapsed" desc="Variable declaration">
  // Variables declaration - do not modify
  javax.swing.JButton buttonLifecycles_I18N;
  private javax.swing.JCheckBox checkBoxFirstSession_I18N;
  private javax.swing.JCheckBox checkBoxNewMXDATA_I18N;
  private javax.swing.JLabel connectionLabel;
  private javax.swing.JLabel dbLabel;
  private javax.swing.JLabel hostLabel;
  private javax.swing.JLabel labelConnection_I18N;
  private javax.swing.JLabel labelDBHost_I18N;
  private javax.swing.JLabel labelDB_I18N;
  private javax.swing.JLabel labelLastRun_I18N;
  private javax.swing.JLabel lastRunLabel;
  private javax.swing.JPanel leftPanel;
  private javax.swing.JLabel lifecyclesLabel;
  // Package-visible, unlike most widgets here, so classes in this package can read the lifecycle
  // scope and reach the table directly.
  javax.swing.JRadioButton radioButtonAllLifecycles_I18N;
  private javax.swing.JRadioButton radioButtonLifecycles_I18N;
  private javax.swing.JPanel rightPanel;
  com.lf.commons.table.TablePanel table;
  // End of variables declaration//GEN-END:variables
  // </editor-fold>
}
