/*
 * Shows the location rows of one database session as a paged table tab with filter and search
 * panels, and runs the add, edit, view, copy, state-change, final-delete and print actions on the
 * selected rows. The constructor builds the columns, toolbar and renderers, then initTask builds
 * the filter view and initSearch the search options. setupQueries later creates three row sources
 * (plain, search, filter), which fill the annotated COUNT_QUERY and DATA_QUERY templates with the
 * table's row states and with the constraints from buildSearchConstraints or
 * buildFilterConstraints. Toolbar commands arrive at actionPerformed and menu commands at
 * handleAction, and both lead to openLocations, updateRowState, deleteSelected or printList. The
 * two data-changing methods share one sequence: take a session connection, begin a transaction,
 * act on the LOID list gathered from the selected rows, write changelog entries, end the
 * transaction, release the connection, then report in the status bar and refresh.
 */
package com.lf.battman.dbactions;

import com.lf.battman.core.AppPreferences;
import com.lf.battman.core.BattmanConstants;
import com.lf.battman.core.BatteryManager;
import com.lf.battman.core.DatabaseManager;
import com.lf.battman.battery.BatteryLifecycle;
import com.lf.battman.battery.DeviceQueries;
import com.lf.battman.battery.LocationQueries;
import com.lf.battman.gui.MainWindow;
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
import com.lf.commons.dialog.QuestionDialog;
import com.lf.commons.dialog.options.OptionStore;
import com.lf.commons.i18n.TranslationBundle;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;
import com.lf.commons.print.PrintJobRunner;
import com.lf.commons.print.UnitConverter;
import com.lf.commons.print.PrintSettings;
import com.lf.commons.report.PrintUtil;
import com.lf.commons.unit.ConfigBinder;
import com.lf.commons.swing.ActionItem;
import com.lf.commons.swing.IconLoader;
import com.lf.commons.swing.ImageUtil;
import com.lf.commons.swing.SearchDialog;
import com.lf.commons.swing.buttons.DropDownButton;
import com.lf.commons.swing.cells.LinkCell;
import com.lf.commons.swing.cells.RowHighlighter;
import com.lf.commons.swing.combo.ComboUtil;
import com.lf.commons.swing.combo.DeviceSelection;
import com.lf.commons.swing.search.SearchField;
import com.lf.commons.swing.status.MessageType;
import com.lf.commons.table.ColumnDefinition;
import com.lf.commons.table.RowCheck;
import com.lf.commons.table.RowMapper;
import com.lf.commons.table.TablePanel;
import com.lf.commons.table.TableUtil;
import com.lf.commons.table.ToolbarAction;
import com.lf.commons.table.model.DataTableModel;
import com.lf.commons.table.renderer.NumberRenderer;
import com.lf.commons.table.renderer.StateRenderer;
import com.lf.commons.units.filter.FilterView;
import com.lf.commons.views.filter.fields.ComboFilter;
import com.lf.commons.units.filter.fields.DateFilterField;
import com.lf.commons.units.filter.fields.DateRangeFilter;
import com.lf.commons.units.filter.fields.FilterChoice;
import com.lf.commons.units.search.SearchUnit;
import com.lf.commons.units.search.SearchView;
import com.lf.commons.units.table.TableUnit;
import com.lf.commons.util.ArrayUtils;
import com.lf.commons.util.NumberFormatter;
import com.lf.commons.util.ProductInfo;
import com.lf.commons.util.StringJoiner;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.beans.Beans;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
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
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.tuple.ImmutablePair;

/**
 * Location list table for a database session
 */
@QueryDefinitions (
    queries = {
        @QueryDefinition (name = "COUNT_QUERY", sql =
                "select count(*)" +
                " from %LOCATION%" +
                " where LOROWSTATE in %rowstates% %constraints%"
        ),
        @QueryDefinition (name = "DATA_QUERY", sql =
                "select LOID,LOROWSTATE,LONAME,LOISO3166,LOPHONE,LOFAX,LOEMAIL,LOURL,LOCOMMENT,LOCREATED,LOCRUSER,LOCHANGED,LOCHUSER,LOTEMPMIN,LOTEMPMAX,LOTEMPUNIT" +
                " from %LOCATION%" +
                " where LOROWSTATE in %rowstates% %constraints%" +
                " order by LONAME asc"
        ),
        @QueryDefinition (name = "SELECT_FOR_DELETE", sql =
                "select %LOCATION%.*" +
                " from %LOCATION%" +
                " where LOID in (%loids%)"
        )
    }
)
public class LocationSessionTab extends DatabaseSessionUnit implements PropertyChangeListener {

    // Column order is positional. The row mapper in setupQueries fills each row by incrementing an
    // index, so inserting or moving a visible entry needs the same change there. TEMPERATURE is
    // not a database column; its cell is composed from LOTEMPMIN, LOTEMPMAX and LOTEMPUNIT. The
    // same array is handed to TableUtil.toRowMap in the final-delete check, which looks up
    // LOROWSTATE by name.
    protected static final ColumnDefinition [] columns = new ColumnDefinition [] {
        new ColumnDefinition (
            BatteryManager.getLocalizedText (LocationSessionTab.class, "COLUMN_LOID"), "LOID", true
        ),
        new ColumnDefinition (
            BatteryManager.getLocalizedText (LocationSessionTab.class, "COLUMN_LOROWSTATE"), "LOROWSTATE", true
        ),
        new ColumnDefinition (
            BatteryManager.getLocalizedText (LocationSessionTab.class, "COLUMN_LONAME"), "LONAME", true
        ),
        new ColumnDefinition (
            BatteryManager.getLocalizedText (LocationSessionTab.class, "COLUMN_LOISO3166"), "LOISO3166", true
        ),
        new ColumnDefinition (
            BatteryManager.getLocalizedText (LocationSessionTab.class, "COLUMN_LOPHONE"), "LOPHONE", true
        ),
        new ColumnDefinition (
            BatteryManager.getLocalizedText (LocationSessionTab.class, "COLUMN_LOFAX"), "LOFAX", true
        ),
        new ColumnDefinition (
            BatteryManager.getLocalizedText (LocationSessionTab.class, "COLUMN_LOEMAIL"), "LOEMAIL", true
        ),
        new ColumnDefinition (
            BatteryManager.getLocalizedText (LocationSessionTab.class, "COLUMN_LOURL"), "LOURL", true
        ),
        new ColumnDefinition (
            BatteryManager.getLocalizedText (LocationSessionTab.class, "COLUMN_TEMPERATURE"), "TEMPERATURE", true
        ),
        new ColumnDefinition (
            BatteryManager.getLocalizedText (LocationSessionTab.class, "COLUMN_LOCOMMENT"), "LOCOMMENT", true
        ),
        /* invisible table columns to provide additional information */
        new ColumnDefinition ("", "LOCREATED", false),
        new ColumnDefinition ("", "LOCRUSER", false),
        new ColumnDefinition ("", "LOCHANGED", false),
        new ColumnDefinition ("", "LOCHUSER", false),
        new ColumnDefinition ("", "LOTEMPMIN", false),
        new ColumnDefinition ("", "LOTEMPMAX", false),
        new ColumnDefinition ("", "LOTEMPUNIT", false)
    };

    /* DATASOURCE */
    protected DatabaseRef session = null;

    /* panel header states */
    protected ComboFilter stateFilter = null;
    // These filter fields are built by initTask and read by buildFilterConstraints. They stay null
    // when initTask returned early because the session was not connected at construction.
    protected ComboFilter countryFilter = null;
    protected DateRangeFilter createdFilter = null;
    protected DateRangeFilter changedFilter = null;

    // Search option boxes are created unconditionally by initSearch. Each selected box adds one
    // condition on the column named in its addOption call, and buildSearchConstraints joins these
    // conditions with or.
    protected JCheckBox idCheck = null;
    protected JCheckBox nameCheck = null;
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
     * Constructor for bean container only
     */
    @TranslationTexts (
        entries = {
            // column headers
            @TranslationEntry(key = "COLUMN_LOID", text = "Id"),
            @TranslationEntry(key = "COLUMN_LOROWSTATE", text = "St"),
            @TranslationEntry(key = "COLUMN_LONAME", text = "Name"),
            @TranslationEntry(key = "COLUMN_LOISO3166", text = "Ctry"),
            @TranslationEntry(key = "COLUMN_LOPHONE", text = "Phone"),
            @TranslationEntry(key = "COLUMN_LOFAX", text = "Fax"),
            @TranslationEntry(key = "COLUMN_LOEMAIL", text = "eMail"),
            @TranslationEntry(key = "COLUMN_LOURL", text = "Internet"),
            @TranslationEntry(key = "COLUMN_TEMPERATURE", text = "Temperature"),
            @TranslationEntry(key = "COLUMN_LOCOMMENT", text = "Comment"),

            @TranslationEntry(key = "TAB_TITLE", text = "Locations"),
            @TranslationEntry(key = "TAB_TOOLTIP", text = "The locations where batteries are being deployed"),
            @TranslationEntry(key = "TABLE_TITLE", text = "Locations"),

            @TranslationEntry(key = "SEARCH_HINT", text = "Enter name/address"),
            
            @TranslationEntry(key = "TOOLTIP_ADD", text = "Create a new location"),
            @TranslationEntry(key = "TOOLTIP_EDIT", text = "Edit the selected locations"),
            @TranslationEntry(key = "TOOLTIP_VIEW", text = "View the selected locations (read-only)"),
            @TranslationEntry(key = "TOOLTIP_COPY", text = "Copy the selected locations"),
            @TranslationEntry(key = "TOOLTIP_ACTIVE", text = "Reactivate the selected locations"),
            @TranslationEntry(key = "TOOLTIP_INACTIVE", text = "Deactivate the selected locations"),
            @TranslationEntry(key = "TOOLTIP_TRASH", text = "Delete the selected locations (moved to trash)"),
            @TranslationEntry(key = "TOOLTIP_DELETE", text = "Delete the selected locations from trash (final delete)"),
            @TranslationEntry(key = "TOOLTIP_REFRESH", text = "Refresh the location list"),
            @TranslationEntry(key = "TOOLTIP_PRINT", text = "Print the location list, press arrow to choose orientation"),

            @TranslationEntry(key = "POPUP_ADD", text = "New Location..."),
            @TranslationEntry(key = "POPUP_EDIT", text = "Edit..."),
            @TranslationEntry(key = "POPUP_VIEW", text = "View..."),
            @TranslationEntry(key = "POPUP_COPY", text = "Copy..."),
            @TranslationEntry(key = "POPUP_ACTIVE", text = "Reactivate"),
            @TranslationEntry(key = "POPUP_INACTIVE", text = "Deactivate"),
            @TranslationEntry(key = "POPUP_TRASH", text = "Move to Trash"),
            @TranslationEntry(key = "POPUP_DELETE", text = "Delete..."),
            @TranslationEntry(key = "POPUP_REFRESH", text = "Refresh List"),
            @TranslationEntry(key = "POPUP_PRINT", text = "Print..."),

            @TranslationEntry(key = "ERROR_CHANGE", text = "Error: The selected location(s) could not be changed"),
            @TranslationEntry(key = "SUCCESS_CHANGE", text = "Successfully changed %count% location(s)"),
            @TranslationEntry(key = "ERROR_DELETED", text = "Error: The selected datasets could not be deleted"),
            @TranslationEntry(key = "SUCCESS_DELETED", text = "Successfully deleted %count% location(s)"),
            @TranslationEntry(key = "ASK_DELETE", text = 
                "<html>" +
                "Shall the location dataset(s) be deleted?<br>" +
                "You will not be able to restore it, the data will be lost!<br>" +
                "&nbsp;<br>" +
                "Dataset references will be also unlinked:<br>" +
                "&nbsp;<br>" +
                "Lifecycle<br>" +
                "Device" +
                "</html>"
            ),
            @TranslationEntry(key = "BUTTON_DELETE", text = "Delete"),
            @TranslationEntry(key = "BUTTON_DELETE_KEEP", text = "Keep"),

            @TranslationEntry(key = "FILTER_VIEW", text = "Location Filters"),
            @TranslationEntry(key = "FILTER_STATE", text = "By State"),
            @TranslationEntry(key = "FILTER_COUNTRY", text = "By Country"),
            @TranslationEntry(key = "FILTER_CREATED", text = "By Creation Date"),
            @TranslationEntry(key = "FILTER_CHANGED", text = "By Change Date"),
            @TranslationEntry(key = "SEARCH_VIEW", text = "Location Search"),
            @TranslationEntry(key = "SEARCH_ID", text = "Id"),
            @TranslationEntry(key = "SEARCH_NAME", text = "Name"),
            @TranslationEntry(key = "SEARCH_STREET", text = "Street"),
            @TranslationEntry(key = "SEARCH_POSTALCODE", text = "Postal code"),
            @TranslationEntry(key = "SEARCH_TOWN", text = "Town"),
            @TranslationEntry(key = "SEARCH_STATE", text = "State"),
            @TranslationEntry(key = "SEARCH_COUNTRY", text = "Country"),
            @TranslationEntry(key = "SEARCH_PHONE", text = "Phone"),
            @TranslationEntry(key = "SEARCH_FAX", text = "Fax"),
            @TranslationEntry(key = "SEARCH_EMAIL", text = "E-Mail"),
            @TranslationEntry(key = "SEARCH_URL", text = "Internet"),
            @TranslationEntry(key = "SEARCH_COMMENT", text = "Comment"),
            @TranslationEntry(key = "SEARCH_CRUSER", text = "Created by"),
            @TranslationEntry(key = "SEARCH_CHUSER", text = "Modified by"),

            @TranslationEntry(key = "PRINT_TITLE", text = "Locations [%database%]"),
            @TranslationEntry(key = "PRINT_SEARCH", text = "searching for"),
            @TranslationEntry(key = "PRINT_FILTER", text = "filtering"),
            @TranslationEntry(key = "PRINT_ITEMS", text = "Items %from%...%to% of %total%")
        }
    )
    public LocationSessionTab () throws InstantiationException {
        // Only a design-time bean container may create this tab without a session. At runtime this
        // constructor always throws, so every working instance comes from the session constructor.
        if (Beans.isDesignTime() == false) {
            throw new InstantiationException ("Do not use this constructor!");
        }
    }

    /**
     * Constructor for use
     * @param session Database session
     */
    public LocationSessionTab (DatabaseRef session) {
        // The superclass receives the localized title and tooltip, the earth icon, the main
        // window's table menu and a help id. BatteryManager must therefore already hold a main
        // window when a tab is constructed.
        super (
            BatteryManager.getLocalizedText (LocationSessionTab.class, "TAB_TITLE"),
            BatteryManager.getLocalizedText (LocationSessionTab.class, "TAB_TOOLTIP"),
            false,
            (ImageIcon) IconLoader.getInstance ().getIcon ((Object) BattmanConstants.earthIcon.toString ()),
            BatteryManager.getInstance ().getMainWindow ().getTableMenu (),
            BatteryManager.lookupLogValue ("COMMONS_HELP_ID_DATABASE_SESSION_WINDOW")
        );

        // apply row limit
        super.tableView.getPager ().setRowLimit ((Integer) CoreConfig.getSetting ("DatabaseSessionUnitListEntries", Integer.valueOf (25)));

        // The session is stored here, before initTask and initSearch run at the end of this
        // constructor and before any refresh, because all of them read it.
        this.session = session;

        // set table title
        super.tableView.setTitle (BatteryManager.getLocalizedText (LocationSessionTab.class, "TABLE_TITLE"));
        ImageIcon icon = (ImageIcon) IconLoader.getInstance ().getIcon ((Object) BattmanConstants.earthIcon.toString ());
        // The earth icon shown on the tab is reused for the table header, scaled to 24.
        super.tableView.setIcon (ImageUtil.scaleIcon (icon, 24));

        // add special menu entries
        super.menuLabels = ArrayUtils.append (super.menuLabels, "Delete");
        // Together with the Delete entry appended just above, these labels are the five commands
        // handleAction dispatches. Cut there moves rows to trash like the Trash toolbar button,
        // and updateButtonStates copies the Trash button's enabled state onto it.
        super.menuLabels = ArrayUtils.append (super.menuLabels, "Cut");
        super.menuLabels = ArrayUtils.append (super.menuLabels, "Copy");
        super.menuLabels = ArrayUtils.append (super.menuLabels, "Print");
        super.menuLabels = ArrayUtils.append (super.menuLabels, "Find");
        // register some special keys for convenience
        super.tableView.getTable ().getActionMap ().put ("cut", new FieldShortcutAction (this, "cut"));
        // cut and copy are the action names used by the standard Swing table key bindings, so the
        // keyboard cut and copy shortcuts on the table now reach these two action objects.
        super.tableView.getTable ().getActionMap ().put ("copy", new CopyAction2 (this, "copy"));

        // final delete is only offered when all selected rows are in trash
        RowCheck rowCheckDelete = (table) -> {
            Object[][] rows = ((TablePanel) table).getSelectedRows ();
            // The check starts as false with an empty selection, so final delete is disabled when
            // nothing is selected.
            boolean rowsChecked = rows.length >= 1;
            for (Object[] row : rows) {
                // Each row is checked by column name through toRowMap, and the first row whose
                // state is not D disables the action. Example: states D, D give true; states D, A
                // stop at the second row with false.
                if (TableUtil.toRowMap (row, columns).get ("LOROWSTATE").equals ("D") == false) {
                    rowsChecked = false;
                    break;
                }
            }
            return rowsChecked;
        };
        // The command strings given here are the ones actionPerformed compares against. Delete,
        // Trash, Copy and Print are also used to fetch buttons in setActionItems, clearActionItems
        // and updateButtonStates, so renaming one means changing every place. Only Delete gets an
        // enabled check (rowCheckDelete). The Print entry carries the options from
        // createPrintOptions; its printPortrait and printLandscape commands are handled in
        // actionPerformed, and handleAction reads the button's current action command.
        super.tableView.getToolbar ().setActions (new ToolbarAction[] {
            new ToolbarAction (
                "Add",
                BatteryManager.getLocalizedText (this.getClass (), "TOOLTIP_ADD"),
                BatteryManager.getLocalizedText (this.getClass (), "POPUP_ADD")
                ),
            new ToolbarAction (
                "Separator"
                ),
            new ToolbarAction (
                "Edit",
                BatteryManager.getLocalizedText (this.getClass (), "TOOLTIP_EDIT"),
                BatteryManager.getLocalizedText (this.getClass (), "POPUP_EDIT")
                ).setSelectionMode ("+"),
            new ToolbarAction (
                "View",
                BatteryManager.getLocalizedText (this.getClass (), "TOOLTIP_VIEW"),
                BatteryManager.getLocalizedText (this.getClass (), "POPUP_VIEW")
                ).setSelectionMode ("+"),
            new ToolbarAction (
                "Copy",
                BatteryManager.getLocalizedText (this.getClass (), "TOOLTIP_COPY"),
                BatteryManager.getLocalizedText (this.getClass (), "POPUP_COPY")
                ).setSelectionMode ("+"),
            new ToolbarAction (
                "Separator"
                ),
            new ToolbarAction (
                "Active",
                BatteryManager.getLocalizedText (this.getClass (), "TOOLTIP_ACTIVE"),
                BatteryManager.getLocalizedText (this.getClass (), "POPUP_ACTIVE")
                ),
            new ToolbarAction (
                "Inactive",
                BatteryManager.getLocalizedText (this.getClass (), "TOOLTIP_INACTIVE"),
                BatteryManager.getLocalizedText (this.getClass (), "POPUP_INACTIVE")
                ),
            new ToolbarAction (
                "Trash",
                BatteryManager.getLocalizedText (this.getClass (), "TOOLTIP_TRASH"),
                BatteryManager.getLocalizedText (this.getClass (), "POPUP_TRASH")
                ).setSelectionMode ("+"),
            new ToolbarAction (
                "Delete",
                BatteryManager.getLocalizedText (this.getClass (), "TOOLTIP_DELETE"),
                BatteryManager.getLocalizedText (this.getClass (), "POPUP_DELETE")
                ).setEnabledCheck (rowCheckDelete),
            new ToolbarAction (
                "Separator"
                ),
            new ToolbarAction (
                "Refresh",
                BatteryManager.getLocalizedText (this.getClass (), "TOOLTIP_REFRESH"),
                BatteryManager.getLocalizedText (this.getClass (), "POPUP_REFRESH")
                ),
            new ToolbarAction (
                "Print",
                BatteryManager.getLocalizedText (this.getClass (), "TOOLTIP_PRINT"),
                null,
                BatteryManager.getLocalizedText (this.getClass (), "POPUP_PRINT"),
                TableUtil.createPrintOptions (super.tableView),
                "printLandscape", "always"
                )
        });

        // Columns are set before the renderers below, which address the columns by these names.
        super.tableView.setColumns (columns);

        // style
        StateRenderer stateRenderer = new StateRenderer ();
        // The row state column gets its own StateRenderer.
        super.tableView.setRenderer ("LOROWSTATE", stateRenderer);
        RowHighlighter linkHighlighter = new RowHighlighter ();
        // One highlighter instance serves both link columns, whose cells the row mapper fills with
        // LinkCell objects.
        super.tableView.setRenderer ("LOEMAIL", linkHighlighter);
        super.tableView.setRenderer ("LOURL", linkHighlighter);
        NumberRenderer rightAlignedRenderer = new NumberRenderer ();
        // Ids are right-aligned; their cell text is the grouped number produced by the row mapper.
        rightAlignedRenderer.setHorizontalAlignment (SwingConstants.RIGHT);
        tableView.setRenderer ("LOID", rightAlignedRenderer);

        JButton editButton = (JButton) super.tableView.getToolbar ().getButton ("Edit");
        // For a user whose role is USER_RO, the default button becomes View instead of Edit.
        // openLocations maps View to mode 4 rather than mode 2.
        if ("USER_RO".equals (((DatabaseManager) session.getManager ()).getUserRole (session))) {
            editButton = (JButton) super.tableView.getToolbar ().getButton ("View");
        }
        super.tableView.setDefaultButton (editButton);

        // init filters before search
        this.initTask ();

        // Unlike initTask, initSearch has no connection check. The search boxes therefore exist
        // even when the filters were skipped, and buildSearchConstraints can always read them.
        this.initSearch ();
    }

    // Builds the filter view only when the session is connected; otherwise it returns before
    // touching refreshState and leaves the four filter fields null. Filters are registered under
    // filterState, filterCountry, filterCreated and filterChanged. The panel is registered with
    // BatteryManager under a name that contains the database identifier.
    @Override
    protected void initTask () {
        if (session.isConnected () == false) {
            return;
        }

        super.refreshState = new FilterView (BatteryManager.getLocalizedText (getClass (), "FILTER_VIEW"));
        // XOR is the initial combination. buildFilterConstraints lowercases whatever combination
        // is chosen and passes it as the connective between the individual filter conditions.
        super.refreshState.getFilterPanel ().setCombination ("XOR");
        // This tab listens to the combination box, so changing the combination produces an action
        // event at actionPerformed.
        super.refreshState.getFilterPanel ().getCombinationBox ().addActionListener (this);

        this.stateFilter = new ComboFilter (BatteryManager.getLocalizedText (getClass (), "FILTER_STATE"));

        // Refills the state combo from the database while keeping the user's choice. It remembers
        // the selected item, clears the box, adds ALL, loads the query rows, selects ALL, and
        // finally reselects the remembered item by its value. When the session is disconnected,
        // only ALL remains. Any exception is printed and swallowed, leaving the combo with
        // whatever was added before the failure.
        Runnable refreshStates = () -> {
            try {
                DeviceSelection selState = (DeviceSelection) stateFilter.getField ().getComboBox ().getSelectedItem ();
                stateFilter.getField ().getComboBox ().removeAllItems ();
                stateFilter.getField ().addItem (FilterChoice.ALL);
                if (session.isConnected () == false) {
                    return;
                }
                // The state query comes from LocationQueries, with its row state placeholder
                // replaced by DbUtil.getRowStateList (3). The regex group around %rowstates%
                // matches only that literal placeholder.
                String sql = BatteryManager.getDatabaseText (LocationQueries.class, "QUERY_LOC_STATE_ALL", session, true).replaceAll (
                    "(%rowstates%)", DbUtil.getRowStateList (3)
                );
                Connection conn = session.getConnection (session.getDatabaseId ());
                // Fills the combo with the result rows of sql on this connection; the boolean
                // flags are passed as they stand.
                ComboUtil.fillFromQuery (
                    stateFilter.getField ().getComboBox (), session, conn, sql, null, false, false, true
                );
                stateFilter.getField ().selectItem (FilterChoice.ALL);
                stateFilter.getField ().update ();
                // The old item object is gone after removeAllItems, so the previous choice is
                // looked up again by its value in the refilled box.
                if (selState != null) {
                    stateFilter.getField ().setSelectedIndex (
                        ComboUtil.indexOfValue (
                            (JComboBox) stateFilter.getField ().getComboBox (), (Object) selState.getValue ()
                        )
                    );
                }
            } catch (Exception e) {
                e.printStackTrace ();
            }
        };

        // The runnable runs once now so the combo is filled before the filter is shown. It is then
        // handed to the filter as its refresh action so it can run again later.
        refreshStates.run (); // initial state
        this.stateFilter.setRefreshAction (refreshStates);
        super.refreshState.addFilter ("filterState", this.stateFilter);

        // The country list does not come from the session's database and is filled only once, with
        // ALL selected. Unlike the state filter, it gets no refresh action.
        this.countryFilter = new ComboFilter (BatteryManager.getLocalizedText (getClass (), "FILTER_COUNTRY"));
        this.countryFilter.getField ().addItem (FilterChoice.ALL);
        ComboUtil.fillCountries (this.countryFilter.getField ().getComboBox (), null, false);
        this.countryFilter.getField ().selectItem (FilterChoice.ALL);
        this.countryFilter.getField ().update ();
        super.refreshState.addFilter ("filterCountry", this.countryFilter);

        // Both date range filters share the day format, quick format and regex texts configured
        // for DateFilterField.
        String dayFormat = CoreConfig.getText (DateFilterField.class, "DAY_FORMAT");
        String dayQuickFormat = CoreConfig.getText (DateFilterField.class, "DAY_QUICK_FORMAT");
        String dayRegex = CoreConfig.getText (DateFilterField.class, "DAY_REGEX");
        this.createdFilter = new DateRangeFilter (BatteryManager.getLocalizedText (getClass (), "FILTER_CREATED"), dayFormat, dayRegex);
        this.createdFilter.getField ().setQuickFormat (dayQuickFormat);
        super.refreshState.addFilter ("filterCreated", this.createdFilter);
        this.changedFilter = new DateRangeFilter (BatteryManager.getLocalizedText (getClass (), "FILTER_CHANGED"), dayFormat, dayRegex);
        this.changedFilter.getField ().setQuickFormat (dayQuickFormat);
        super.refreshState.addFilter ("filterChanged", this.changedFilter);

        // The table receives the complete filter view; buildFilterConstraints reads its
        // combination and the filters added above.
        super.tableView.setFilterView (super.refreshState);

        // Both this key and the one in initSearch contain the database identifier, so tabs of
        // different databases register distinct names: one ending in .filter, one ending in
        // .search.
        BatteryManager.registerUnit (
            "SessionTabLocation." + session.getManager ().getDatabaseInfo (session).getIdentifier ("?") + ".filter",
            super.refreshState.getFilterPanel ());
    }

    /**
     * Initializes the search panel
     */
    protected void initSearch () {
        // dataState holds the search view. This tab listens to its search unit, so search unit
        // events arrive at actionPerformed.
        this.dataState = new SearchView (BatteryManager.getLocalizedText (this.getClass (), "SEARCH_VIEW"));
        this.dataState.getSearchUnit ().addActionListener (this);

        SearchUnit searchUnit = this.dataState.getSearchUnit ();

        // Each addOption call returns the check box for one column, and the last argument is the
        // column name that buildSearchConstraints puts into its condition. LOSTREET, LOPOSTALCODE,
        // LOTOWN, LOSTATE and LOCOUNTRY are searched in the table even though DATA_QUERY does not
        // select them.
        this.idCheck = searchUnit.addOption (BatteryManager.getLocalizedText (this.getClass (), "SEARCH_ID"), true, "LOID");
        this.nameCheck = searchUnit.addOption (BatteryManager.getLocalizedText (this.getClass (), "SEARCH_NAME"), true, "LONAME");
        this.streetCheck = searchUnit.addOption (BatteryManager.getLocalizedText (this.getClass (), "SEARCH_STREET"), true, "LOSTREET");
        this.postalCodeCheck = searchUnit.addOption (BatteryManager.getLocalizedText (this.getClass (), "SEARCH_POSTALCODE"), true, "LOPOSTALCODE");
        this.townCheck = searchUnit.addOption (BatteryManager.getLocalizedText (this.getClass (), "SEARCH_TOWN"), true, "LOTOWN");
        this.stateCheck = searchUnit.addOption (BatteryManager.getLocalizedText (this.getClass (), "SEARCH_STATE"), true, "LOSTATE");
        this.countryCheck = searchUnit.addOption (BatteryManager.getLocalizedText (this.getClass (), "SEARCH_COUNTRY"), true, "LOCOUNTRY");
        this.phoneCheck = searchUnit.addOption (BatteryManager.getLocalizedText (this.getClass (), "SEARCH_PHONE"), true, "LOPHONE");
        this.faxCheck = searchUnit.addOption (BatteryManager.getLocalizedText (this.getClass (), "SEARCH_FAX"), true, "LOFAX");
        this.emailCheck = searchUnit.addOption (BatteryManager.getLocalizedText (this.getClass (), "SEARCH_EMAIL"), true, "LOEMAIL");
        this.urlCheck = searchUnit.addOption (BatteryManager.getLocalizedText (this.getClass (), "SEARCH_URL"), true, "LOURL");
        this.commentCheck = searchUnit.addOption (BatteryManager.getLocalizedText (this.getClass (), "SEARCH_COMMENT"), true, "LOCOMMENT");
        this.createdByCheck = searchUnit.addOption (BatteryManager.getLocalizedText (this.getClass (), "SEARCH_CRUSER"), true, "LOCRUSER");
        this.modifiedByCheck = searchUnit.addOption (BatteryManager.getLocalizedText (this.getClass (), "SEARCH_CHUSER"), true, "LOCHUSER");

        // Aligns the fourteen option boxes inside the option panel.
        ImageUtil.alignOptions (searchUnit.getOptionPanel ());

        // The search view is attached only after all of its options exist.
        super.tableView.setSearchView (this.dataState);

        BatteryManager.registerUnit (
            "SessionTabLocation." + this.session.getManager ().getDatabaseInfo (this.session).getIdentifier ("?") + ".search",
            searchUnit
        );
    }

    /**
     * Changes the rowstate of the selected rows
     * @param newState The new rowstate
     */
    protected void updateRowState (char newState) {
        // Sets LOROWSTATE of every selected row to newState ('A', 'I' or 'D' from the callers)
        // inside one transaction. It stamps LOCHANGED with the current time and LOCHUSER with the
        // session's user name, and logs through the update changelog. A disconnected session
        // returns here without any status message.
        if (session.isConnected () == false) {
            // lost database, do not modify
            return;
        }

        String dbId = session.getDatabaseId ();

        Connection conn = null;
        // A failing getConnection is ignored; conn then stays null and is handed to
        // beginTransaction as is.
        try {
            conn = session.getConnection (dbId);
        } catch (Exception e) {
        }

        boolean success = false;
        int rows = 0;
        boolean autocommit;
        try {
            // beginTransaction returns the autocommit value that must be handed back to
            // endTransaction below. If it throws, the connection is released and the method
            // returns without touching any rows or showing a message.
            autocommit = DbUtil.beginTransaction (conn);
        } catch (Exception e) {
            e.printStackTrace ();
            try {
                session.releaseConnection (conn, dbId);
            } catch (Exception e2) {
            }
            return;
        }

        DatabaseManager dbManager = BatteryManager.getInstance ().getDatabaseManager ();
        // The method reference adapts the database manager's update changelog writer to the
        // ChangeLogWriter interface expected by changeRowState.
        ChangeLogWriter changeLogWriter = dbManager::writeUpdateChangelog;
        try {
            StringJoiner locationNumbers = new StringJoiner (",");
            Object data[][] = ((TableUnit) this).getTablePanel ().getSelectedRows ();
            // rows is the number of selected rows, taken before the update. The success message
            // reports this count, not a count returned by the database.
            rows = data.length;
            for (Object[] row : data) {
                // The LOID cell holds the grouped text made by the row mapper, so every non-digit
                // is stripped. Example: 1,234 (or 1.234 under a locale that groups with dots)
                // becomes 1234.
                locationNumbers.add (String.valueOf (row[tableView.getColumnIndex ("LOID")]).replaceAll("[^0-9]", ""));
            }

            // Example: selected ids 7 and 1234 give where LOID in (7,1234).
            String where = "where LOID in (" + locationNumbers.toString () + ")";

            String qualifiedTable = session.getTableName ("LOCATION");

            // Any exception from building the list or changing the state is swallowed. success
            // then stays false, and endTransaction receives false.
            success = DbUtil.changeRowState (
                conn, session, qualifiedTable, "LOCATION",
                "LOROWSTATE", newState,
                where,
                "LOCHANGED", new Date (),
                "LOCHUSER", dbManager.getUserName (session),
                changeLogWriter
            );
        } catch (Exception e) {
        }

        try {
            // endTransaction gets the outcome and the saved autocommit value. If ending the
            // transaction fails, the whole action counts as failed.
            DbUtil.endTransaction (conn, success, autocommit);
        } catch (Exception e) {
            success = false;
        }

        try {
            // The connection is released on every path that got past beginTransaction, whether or
            // not the change succeeded.
            session.releaseConnection (conn, dbId);
        } catch (Exception e) {
        }

        if (success) {
            // On success, a timed message (5000) shows with %count% replaced by rows, then refresh
            // reloads the list so the changed states appear. A failure shows an error message with
            // no timeout and leaves the list as it was.
            BatteryManager.getInstance ().getMainWindow ().getDockingManager ().getStatusBar ().showTimedMessage (
                BatteryManager.getLocalizedText (this.getClass (), "SUCCESS_CHANGE", new String[] { "(%count%)" }, new String[] { String.valueOf (rows) }),
                MessageType.SUCCESS, 5000
            );
            refresh ();
        } else {
            BatteryManager.getInstance ().getMainWindow ().getDockingManager ().getStatusBar ().showMessage (
                BatteryManager.getLocalizedText (this.getClass (), "ERROR_CHANGE"),
                MessageType.ERROR
            );
        }
    }

    /**
     * Deletes the selected locations
     */
    protected void deleteSelected () {
        // Final delete works in three steps inside one transaction. First, lifecycle rows (LILOID)
        // and device rows (DVLOID) that reference the selected locations are unlinked; then the
        // location rows are deleted. Each unlink is logged as an update and each delete as a
        // delete carrying the full old record. Nothing happens unless the dialog returns 0 and the
        // session is still connected.
        QuestionDialog choice = QuestionDialog.create (
            BatteryManager.getInstance ().getMainWindow ()
        );
        choice.setMessage (BatteryManager.getLocalizedText (this.getClass (), "ASK_DELETE"));
        choice.setFlags (27);

        BatteryManager.getInstance ().attachMenu ((JDialog) choice);

        choice.setSize (new Dimension (440, 350));
        choice.setHelpId (CoreConfig.getHelpId ("COMMONS_HELP_ID_CHOICE_DIALOG_DELETE"));
        // Buttons are added in the order Delete, Keep, Cancel. The name set on each identifies it
        // independently of its localized text.
        choice.addButton (BatteryManager.getLocalizedText (this.getClass (), "BUTTON_DELETE")).setName ("BUTTON_DELETE");
        choice.addButton (BatteryManager.getLocalizedText (this.getClass (), "BUTTON_DELETE_KEEP")).setName ("BUTTON_DELETE_KEEP");
        choice.addOptionButton (JOptionPane.CANCEL_OPTION).setName ("BUTTON_CANCEL");
        choice.setDefaultOption (1);

        String cancelDialogId = "AskDeleteLocationDialog";
        // The dialog is registered under a fixed id only around the showChoice call and is removed
        // right after, whatever was chosen.
        BatteryManager.registerUnit (cancelDialogId, choice);

        int r = choice.showChoice ();

        BatteryManager.removeUnit (cancelDialogId);

        // only the delete button confirms
        if (r != 0) {
            // Any result other than 0 leaves the data untouched.
            return;
        }

        // This is checked after the dialog, so a connection lost while the question was open still
        // stops the delete.
        if (session.isConnected () == false) {
            // lost database, do not modify
            return;
        }

        String dbId = session.getDatabaseId ();

        Connection conn = null;
        try {
            conn = session.getConnection (dbId);
        } catch (Exception e) {
        }

        boolean success = false;
        int rows = 0;
        boolean autocommit;
        try {
            autocommit = DbUtil.beginTransaction (conn);
        } catch (Exception e) {
            e.printStackTrace ();
            try {
                session.releaseConnection (conn, dbId);
            } catch (Exception e2) {
            }
            return;
        }

        DatabaseManager dbManager = BatteryManager.getInstance ().getDatabaseManager ();
        // Deletes of location rows go to the delete changelog, and nulled references go to the
        // update changelog.
        DeleteLogWriter deleteLogWriter = dbManager::writeDeleteChangelog;
        ChangeLogWriter changeLogWriter = dbManager::writeUpdateChangelog;
        try {
            StringJoiner locationNumbers = new StringJoiner (",");
            Object data[][] = ((TableUnit) this).getTablePanel ().getSelectedRows ();
            rows = data.length;
            for (Object[] row : data) {
                // Ids are stripped to digits as in updateRowState. The same comma list fills the
                // %loids% placeholder of all three queries below.
                locationNumbers.add (String.valueOf (row[tableView.getColumnIndex ("LOID")]).replaceAll("[^0-9]", ""));
            }

            // reference update
            // clear references in table 'lifecycle'
            ResultSet lifecycles = DbUtil.executeQuery (
                conn,
                BatteryManager.getDatabaseText (
                    BatteryLifecycle.class,
                    "SELECT_FOR_UPDATE_LIFECYCLE_LILOID",
                    session,
                    true
                ).replaceAll (
                    "(%loids%)",
                    locationNumbers.toString ()
                ),
                ResultSet.CONCUR_UPDATABLE
            );
            // Each referencing lifecycle row is read into oldCopy before LILOID is set to null,
            // and into newCopy after updateRow. The logged update of LIFECYCLE, keyed by LIID,
            // carries both versions, so oldCopy has to be read before updateNull changes the row.
            while (lifecycles.next ()) {
                int primaryKey = lifecycles.getInt ("LIID");
                DbRecord oldCopy = RecordMapper.readRecord (lifecycles, session, null);
                lifecycles.updateNull ("LILOID");
                lifecycles.updateRow ();
                DbRecord newCopy = RecordMapper.readRecord (lifecycles, session, null);
                // update stack for undo
                changeLogWriter.createUPDATEChangelog (session, "LIFECYCLE", oldCopy, newCopy, primaryKey);
            }
            // Each result set is closed before the next query opens on the same connection.
            DbUtil.closeResultSet (lifecycles);

            // clear references in table 'device'
            ResultSet devices = DbUtil.executeQuery (
                conn,
                BatteryManager.getDatabaseText (
                    DeviceQueries.class,
                    "SELECT_FOR_UPDATE_DEVICE_DVLOID",
                    session,
                    true
                ).replaceAll (
                    "(%loids%)",
                    locationNumbers.toString ()
                ),
                ResultSet.CONCUR_UPDATABLE
            );
            // Devices follow the same pattern: DVLOID is nulled row by row and logged as an update
            // of DEVICE keyed by DVID.
            while (devices.next ()) {
                int primaryKey = devices.getInt ("DVID");
                DbRecord oldCopy = RecordMapper.readRecord (devices, session, null);
                devices.updateNull ("DVLOID");
                devices.updateRow ();
                DbRecord newCopy = RecordMapper.readRecord (devices, session, null);
                // update stack for undo
                changeLogWriter.createUPDATEChangelog (session, "DEVICE", oldCopy, newCopy, primaryKey);
            }
            DbUtil.closeResultSet (devices);

            // actual delete
            // delete location record from table 'location'
            ResultSet locations = DbUtil.executeQuery (
                    conn,
                    BatteryManager.getDatabaseText (
                            LocationSessionTab.class,
                            "SELECT_FOR_DELETE",
                            session,
                            true
                    ).replaceAll (
                            "(%loids%)",
                            locationNumbers.toString ()
                    ),
                    ResultSet.CONCUR_UPDATABLE
            );
            // References are cleared before the location rows go, so no lifecycle or device row
            // keeps the LOID of a removed location. SELECT_FOR_DELETE selects all columns, which
            // is why LOPHOTO can be read here.
            while (locations.next ()) {
                // fetch long binary
                List<ImmutablePair<String, Object>> csvFetchData = new ArrayList<ImmutablePair<String, Object>> ();
                // The photo blob is read separately, encoded, and given to readRecord as extra
                // data, so the delete changelog record includes the picture.
                byte[] imageData = session.readBlob (locations, "LOPHOTO");
                csvFetchData.add (new ImmutablePair<String, Object> ("LOPHOTO", RecordMapper.encodeBinary (imageData)));
                int primaryKey = locations.getInt ("LOID");
                // oldCopy and primaryKey must be read before deleteRow, after which the row is
                // gone from the result set.
                DbRecord oldCopy = RecordMapper.readRecord (locations, session, csvFetchData);
                locations.deleteRow ();
                deleteLogWriter.createDELETEChangelog (session, "LOCATION", oldCopy, primaryKey);
            }
            DbUtil.closeResultSet (locations);

            // success becomes true only after all three loops finish without an exception. Any
            // exception in any step leaves it false for endTransaction, so the unlinks and the
            // deletes share one outcome.
            success = true;
        } catch (Exception e) {
            e.printStackTrace ();
            success = false;
        }

        try {
            DbUtil.endTransaction (conn, success, autocommit);
        } catch (Exception e) {
            success = false;
        }

        try {
            session.releaseConnection (conn, dbId);
        } catch (Exception e) {
        }

        if (success) {
            BatteryManager.getInstance ().getMainWindow ().getDockingManager ().getStatusBar ().showTimedMessage (
                BatteryManager.getLocalizedText (this.getClass (), "SUCCESS_DELETED", new String[] { "(%count%)" }, new String[] { String.valueOf (rows) }),
                MessageType.SUCCESS, 5000
            );

            refresh ();
        } else {
            BatteryManager.getInstance ().getMainWindow ().getDockingManager ().getStatusBar ().showMessage (
                BatteryManager.getLocalizedText (this.getClass (), "ERROR_DELETED"),
                MessageType.ERROR
            );
        }
    }

    // Restores saved state, starting with the superclass, then refresh, which builds the three
    // table models through setupQueries on its first successful call. The search field is then
    // hooked to actionPerformed, where an event from it triggers refresh. The print drop-down's
    // choice is restored from BUTTON_PRINT, written by storeUnit. The empty search field gets its
    // localized hint, which handleAction later tells apart from real text.
    @Override
    public void configureUnit (String prefix, Config config) {
        super.configureUnit (prefix, config);
        // update all column data and labels
        this.refresh ();

        tableView.getSearchField ().addActionListener (this);

        ConfigBinder.restoreButton (prefix, config, (DropDownButton)
                super.tableView.getToolbar ().getButton ("Print"), "BUTTON_PRINT");

        /* hint text of the search field */
        String hint = BatteryManager.getLocalizedText (this.getClass (), "SEARCH_HINT");
        ImageUtil.setHint (super.tableView.getSearchField ().getTextField (), hint);
    }

    // Counterpart of configureUnit: the print drop-down is saved under BUTTON_PRINT so
    // configureUnit can restore it.
    @Override
    public void storeUnit (String prefix, Config config) {
        super.storeUnit (prefix, config);

        ConfigBinder.storeButton (prefix, config, (DropDownButton)
                super.tableView.getToolbar ().getButton ("Print"), "BUTTON_PRINT");
    }
    
    /**
     * Creates the table data sources once: plain, search and filter
     */
    protected void setupQueries () {
        // Creates the three row sources only when the table has no model yet, so later calls
        // change nothing; a disconnected session skips creation, and a later call can still build
        // them. Each source pairs a count query and a data query built by lambdas. The text they
        // return therefore reflects row states, search text and filter values at the moment the
        // model calls them, not when the model was made.
        if (session.isConnected () == false) {
            // lost database, do not modify
            return;
        }

        if (super.tableView.getTableModel () == null) {
            DataTableModel tableModelData = null;
            DataTableModel tableModelSearch = null;
            DataTableModel tableModelFilter = null;

            // create new table model and set it
            QueryBuilder buildDataQueryNoFilter = () -> {
                // The %rowstates% value is read from the table on each call and must form the
                // parenthesised list expected after LOROWSTATE in. For the plain source,
                // %constraints% is replaced with nothing.
                String values = tableView.getRowStates ();
                return BatteryManager.getDatabaseText (
                    LocationSessionTab.class, "DATA_QUERY", session, true
                ).replaceAll (
                    "(%rowstates%)", values
                ).replaceAll (
                    "(%constraints%)", ""
                );
            };
            // The count and data builders of each source use the same constraints, so the pager's
            // total matches the rows it pages through.
            QueryBuilder buildCountQueryNoFilter = () -> {
                String values = tableView.getRowStates ();
                return BatteryManager.getDatabaseText (
                    LocationSessionTab.class, "COUNT_QUERY", session, true
                ).replaceAll (
                    "(%rowstates%)", values
                ).replaceAll (
                    "(%constraints%)", ""
                );
            };
            tableModelData = new DataTableModel (
                session, buildCountQueryNoFilter, buildDataQueryNoFilter
            );

            // The search builders call buildSearchConstraints on every build, so the current
            // search text and option boxes apply.
            QueryBuilder buildDataQuerySearch = () -> {
                String values = tableView.getRowStates ();
                return BatteryManager.getDatabaseText (
                    LocationSessionTab.class, "DATA_QUERY", session, true
                ).replaceAll (
                    "(%rowstates%)", values
                ).replaceAll (
                    "(%constraints%)", buildSearchConstraints ()
                );
            };
            QueryBuilder buildCountQuerySearch = () -> {
                String values = tableView.getRowStates ();
                return BatteryManager.getDatabaseText (
                    LocationSessionTab.class, "COUNT_QUERY", session, true
                ).replaceAll (
                    "(%rowstates%)", values
                ).replaceAll (
                    "(%constraints%)", buildSearchConstraints ()
                );
            };
            tableModelSearch = new DataTableModel (
                session, buildCountQuerySearch, buildDataQuerySearch
            );

            // The filter builders call buildFilterConstraints on every build. When no filter
            // contributes a condition, that gives and 0=1, and both queries return no rows.
            QueryBuilder buildDataQueryFilter = () -> {
                String values = tableView.getRowStates ();
                return BatteryManager.getDatabaseText (
                    LocationSessionTab.class, "DATA_QUERY", session, true
                ).replaceAll (
                    "(%rowstates%)", values
                ).replaceAll (
                    "(%constraints%)", buildFilterConstraints ()
                );
            };
            QueryBuilder buildCountQueryFilter = () -> {
                String values = tableView.getRowStates ();
                return BatteryManager.getDatabaseText (
                    LocationSessionTab.class, "COUNT_QUERY", session, true
                ).replaceAll (
                    "(%rowstates%)", values
                ).replaceAll (
                    "(%constraints%)", buildFilterConstraints ()
                );
            };
            tableModelFilter = new DataTableModel (
                session, buildCountQueryFilter, buildDataQueryFilter
            );

            // rowData arrives in DATA_QUERY's select order, while row follows the columns array:
            // idx walks the query and col walks the table. They agree up to LOURL. col then
            // reserves the TEMPERATURE slot, so LOCOMMENT (query index 8) lands in column 9, and
            // the three temperature values read last are combined back into the reserved slot.
            RowMapper rowMapper = (rowData) -> {
                TranslationBundle locale = BatteryManager.getInstance ().getLocale ();
                int col = 0;
                int idx = 0;
                Object row[] = new Object[columns.length];
                Object data = rowData[idx++];
                // The id is formatted with digit grouping under the application locale, which is
                // why every place that reads LOID back strips non-digits. Integer.parseInt throws
                // if the id's text is not a plain integer.
                row[col++] = NumberFormatter.format (
                    data, TranslationBundle.toLocale (locale),
                    "#,###,###,###", // number format
                    String.valueOf (Integer.parseInt (String.valueOf (data)))
                );
                row[col++] = rowData[idx++];
                row[col++] = rowData[idx++];
                row[col++] = rowData[idx++];
                row[col++] = rowData[idx++];
                row[col++] = rowData[idx++];
                // A null email becomes empty text. A blank address gets a null link target; any
                // other address gets mailto: prefixed as its target.
                String text = java.util.Objects.toString (rowData[idx++], "");
                row[col++] = new LinkCell (
                    text,
                    (text.trim ().isEmpty () == false) ? "mailto:" + text : null,
                    text
                );
                text = java.util.Objects.toString (rowData[idx++], "");
                // The URL cell links to its own text, or to nothing when the text is blank.
                row[col++] = new LinkCell (
                    text,
                    (text.trim ().isEmpty () == false) ? text : null,
                    text
                );
                /* temperature range */
                int i = col;
                row[col++] = ""; // will be assigned later
                text = java.util.Objects.toString (rowData[idx++], "");
                // Each \n or \r is replaced on its own, so a \r\n pair turns into two spaces and
                // the comment stays on one line in the cell.
                row[col++] = text.replaceAll (
                    "[\n\r]",
                    " " // filter breaks from comment
                );
                row[col++] = rowData[idx++];
                row[col++] = rowData[idx++];
                row[col++] = rowData[idx++];
                row[col++] = rowData[idx++];
                Object minimum = rowData[idx++];
                // BigDecimal bounds are cut to their integer part with intValue; for example, 12.7
                // gives 12. A null bound becomes the text null through String.valueOf, which the
                // checks below test for.
                String min = (minimum instanceof BigDecimal) ? String.valueOf (((BigDecimal) minimum).intValue ()) : String.valueOf (minimum);
                Object maximum = rowData[idx++];
                String max = (maximum instanceof BigDecimal) ? String.valueOf (((BigDecimal) maximum).intValue ()) : String.valueOf (maximum);
                String degreeUnit = String.valueOf (rowData[idx++]);
                // Parts are appended only when present. Examples: min -10, max 40 and unit U give
                // -10°...40° U; only max 40 gives ...40°; with nothing set the builder stays
                // empty.
                StringBuilder temperature = new StringBuilder (0);
                if (min.equals ("null") == false) {
                    temperature.append (min + "\u00B0");
                }
                if (max.equals ("null") == false) {
                    temperature.append ("..." + max + "\u00B0");
                }
                if (degreeUnit.equals ("null") == false) {
                    temperature.append (" " + degreeUnit);
                }
                // transfer to cell
                row[i] = (temperature.length () == 0) ? "" : temperature;
                return row;
            };
            // One mapper serves all three sources, so every source must run a query with the same
            // select list, as the shared DATA_QUERY template ensures.
            tableModelData.setRowMapper (rowMapper);
            tableModelSearch.setRowMapper (rowMapper);
            tableModelFilter.setRowMapper (rowMapper);

            // The sources are passed in the order plain, search, filter.
            super.tableView.setRowSources (tableModelData, tableModelSearch, tableModelFilter, false);
        }
    }

    // setupQueries runs first so the models exist before the superclass reloads. When disconnected
    // it builds nothing, and the superclass refresh still runs.
    @Override
    public void refresh () {
        setupQueries ();

        super.refresh ();
    }

    // Listens to enabled changes of the Delete, Trash, Copy and Print toolbar buttons, hands the
    // items to the superclass, then syncs the menu states once. Events that arrive before the
    // items are set are dropped by propertyChange, which checks getActionItems for null.
    @Override
    public void setActionItems (ActionItem[] actionItems) {
        super.tableView.getToolbar ().getButton ("Delete").addPropertyChangeListener (this);
        super.tableView.getToolbar ().getButton ("Trash").addPropertyChangeListener (this);
        super.tableView.getToolbar ().getButton ("Copy").addPropertyChangeListener (this);
        super.tableView.getToolbar ().getButton ("Print").addPropertyChangeListener (this);
        super.setActionItems (actionItems);
        updateButtonStates ();
    }

    // The items are cleared first, then the four button listeners are removed, so later toolbar
    // changes no longer reach updateButtonStates.
    @Override
    public void clearActionItems () {
        super.clearActionItems ();
        super.tableView.getToolbar ().getButton ("Delete").removePropertyChangeListener (this);
        super.tableView.getToolbar ().getButton ("Trash").removePropertyChangeListener (this);
        super.tableView.getToolbar ().getButton ("Copy").removePropertyChangeListener (this);
        super.tableView.getToolbar ().getButton ("Print").removePropertyChangeListener (this);
    }

    // Menu commands map onto the same methods as toolbar commands. Delete runs final delete, Cut
    // moves rows to trash (state D), Copy opens the copy editor, and Print calls printList with
    // the drop-down's current command. Every command is passed to the superclass afterwards,
    // whether handled here or not.
    @Override
    public void handleAction (ActionItem action) {
        if (action.getCommand ().equals ("Delete")) {
            deleteSelected ();
        } else if (action.getCommand ().equals ("Cut")) {
            updateRowState ('D');
        } else if (action.getCommand ().equals ("Copy")) {
            openLocations ("Copy");
        } else if (action.getCommand ().equals ("Print")) {
            printList (((DropDownButton) super.tableView.getToolbar ().getButton ("Print")).getActionCommand ());
        } else if (action.getCommand ().equals ("Find")) {
            SearchField searchField = super.tableView.getSearchField ();
            // The field shows a hint when empty, so text that isHint recognizes counts as no
            // search text. With real text, Find clicks the search button; otherwise a SearchDialog
            // is created on the field.
            boolean hasSearchText = (searchField.getText ().isEmpty () == false) && (ImageUtil.isHint (searchField.getText ()) == false);
            if (hasSearchText) {
                super.tableView.getSearchButton ().doClick ();
            } else {
                new SearchDialog (searchField);
            }
        }
        super.handleAction (action);
    }

    /**
     * Opens a new location editor or viewer with the selected or added location
     * @param command One of "Add", "Edit", "View", "Copy"
     */
    private void openLocations (String command) {
        // Collects the selected ids as digit strings and picks a mode from the command: Add 1,
        // Copy 3, View 4, and Edit or anything else 2. It then hands the ids, the mode and the
        // active search text to LocationQueries.saveLocations.
        Object[][] data = tableView.getSelectedRows ();
        String[] locations = new String[data.length];
        for (int i = 0; i < data.length; i++) {
            locations[i] = String.valueOf (data[i][tableView.getColumnIndex ("LOID")]).replaceAll("[^0-9]", "");
        }
        
        int mode = 2;
        
        if (command.equals ("Add")) {
            // Add ignores the selection and sends the single id -1.
            locations = new String[] { "-1" };
            mode = 1;
        } else if (command.equals ("View")) {
            mode = 4;
        } else if (command.equals ("Copy")) {
            mode = 3;
        }
        
        // Only Edit, View and Copy can reach this with an empty selection, and then they do
        // nothing.
        if (locations.length == 0) {
            return;
        }
        
        String searchString = null;
        // The search text is passed only while search is active; otherwise null is passed.
        if (super.tableView.isSearchActive ()) {
            searchString = super.tableView.getSearchText ();
        }
        
        Vector savedItems = LocationQueries.saveLocations (locations, mode, searchString);
        // The list is reloaded only when saveLocations returns a non-empty vector; null or empty
        // leaves the table as it is.
        if ((savedItems != null) && (savedItems.isEmpty () == false)) {
            refresh ();
        }
    }

    /**
     * Combines the active filter states
     * @return The SQL filter constraint
     */
    private String buildFilterConstraints () {
        // Appends one condition for each of the four filters onto one builder, joined by the
        // lowercased combination from the filter panel (xor by default). State filters on LOSTATE,
        // country on LOISO3166, creation date on LOCREATED and change date on LOCHANGED. The
        // result replaces %constraints% after the row state test, which is why it always starts
        // with and.
        StringBuilder filter = new StringBuilder (0);

        try {
            String filterText = super.refreshState.getFilterPanel ().getCombination ().toLowerCase ();
            // add state filter
            DbUtil.appendComboFilter (this.stateFilter, filter, filterText, true, new String [] {
                "LOSTATE"
            });
            // add country filter
            DbUtil.appendComboFilter (this.countryFilter, filter, filterText, true, new String [] {
                "LOISO3166"
            });
            // add creation date filter
            DbUtil.appendDateFilter (this.createdFilter, filter, filterText, new String [] {
                "LOCREATED"
            });
            // add change date filter
            DbUtil.appendDateFilter (this.changedFilter, filter, filterText, new String [] {
                "LOCHANGED"
            });
        } catch (Exception e) {
            e.printStackTrace ();
            // An exception nulls the builder, and the return below turns that into and 0=1. The
            // filtered list then comes out empty rather than unfiltered.
            filter = null; // no result
        }

        // Example: a builder holding C yields and (C). An empty builder, as when no filter added
        // anything, yields and 0=1, a condition no row meets.
        return ((filter == null) || (filter.length () < 1)) ? "and 0=1" : "and (" + filter + ")";
    }

    /**
     * Combines the active search states
     * and current search text value
     * @return The SQL filter constraint
     */
    private String buildSearchConstraints () {
        // Builds the constraint for the search row source from the search field text, with one
        // condition for each selected option box.
        StringBuilder filter = new StringBuilder (0);

        // Single quotes are removed before the text reaches any condition; for example, it's
        // becomes its.
        String value = super.tableView.getSearchField ().getText ().replaceAll ("([\'])", ""); // strip quotes
        try {
            // With or, a row matches when any selected column matches.
            String operation = "or";

            int locationNumber = -1;
            try {
                locationNumber = Integer.parseInt (value);
            } catch (Exception e) {
                // ignore
            }
            // The id condition needs text that parses as an integer other than -1. Example: 42
            // adds a LOID condition next to the text conditions; abc or an empty field adds none,
            // and neither does -1 itself.
            boolean hasNumber = locationNumber != -1;
            if (this.idCheck.isSelected () && hasNumber) {
                DbUtil.appendNumberCondition (filter, operation, locationNumber, new String [] { "LOID" });
            }
            if (this.nameCheck.isSelected ()) {
                DbUtil.appendTextCondition (filter, operation, value, new String [] { "LONAME" });
            }
            if (this.streetCheck.isSelected ()) {
                DbUtil.appendTextCondition (filter, operation, value, new String [] { "LOSTREET" });
            }
            if (this.postalCodeCheck.isSelected ()) {
                DbUtil.appendTextCondition (filter, operation, value, new String [] { "LOPOSTALCODE" });
            }
            if (this.townCheck.isSelected ()) {
                DbUtil.appendTextCondition (filter, operation, value, new String [] { "LOTOWN" });
            }
            if (this.stateCheck.isSelected ()) {
                DbUtil.appendTextCondition (filter, operation, value, new String [] { "LOSTATE" });
            }
            if (this.countryCheck.isSelected ()) {
                DbUtil.appendTextCondition (filter, operation, value, new String [] { "LOCOUNTRY" });
            }
            if (this.phoneCheck.isSelected ()) {
                DbUtil.appendTextCondition (filter, operation, value, new String [] { "LOPHONE" });
            }
            if (this.faxCheck.isSelected ()) {
                DbUtil.appendTextCondition (filter, operation, value, new String [] { "LOFAX" });
            }
            if (this.emailCheck.isSelected ()) {
                DbUtil.appendTextCondition (filter, operation, value, new String [] { "LOEMAIL" });
            }
            if (this.urlCheck.isSelected ()) {
                DbUtil.appendTextCondition (filter, operation, value, new String [] { "LOURL" });
            }
            if (this.commentCheck.isSelected ()) {
                DbUtil.appendTextCondition (filter, operation, value, new String [] { "LOCOMMENT" });
            }
            if (this.createdByCheck.isSelected ()) {
                DbUtil.appendTextCondition (filter, operation, value, new String [] { "LOCRUSER" });
            }
            if (this.modifiedByCheck.isSelected ()) {
                DbUtil.appendTextCondition (filter, operation, value, new String [] { "LOCHUSER" });
            }
        } catch (Exception e) {
            e.printStackTrace ();
            filter = null; // no result
        }

        // With no box selected nothing is appended, which gives and 0=1 and an empty result; an
        // exception has the same effect.
        return ((filter == null) || (filter.length () < 1)) ? "and 0=1" : "and (" + filter + ")";
    }

    // The event is handled through invokeLater on the Swing event thread, after the current event
    // has been processed. Commands are compared in order and the source test comes last, so an
    // event from the search field refreshes only when its command matches none of the names above.
    // Any other unmatched event is ignored.
    @Override
    public void actionPerformed (final ActionEvent event) {
        SwingUtilities.invokeLater (() -> {
            String command = event.getActionCommand ();
            Object source = event.getSource ();
        
            if (command.equals ("Add") || command.equals ("Edit") || command.equals ("View") || command.equals ("Copy")) {
                openLocations (command);
            } else if (command.equals ("Active")) {
                updateRowState ('A');
            } else if (command.equals ("Inactive")) {
                updateRowState ('I');
            } else if (command.equals ("Trash")) {
                updateRowState ('D');
            } else if (command.equals ("Delete")) {
                deleteSelected ();
            } else if (command.equals ("Refresh")) {
                refresh ();
            } else if (command.equals ("printPortrait") || command.equals ("printLandscape")) {
                printList (command);
            } else if (source == tableView.getSearchField ()) {
                refresh ();
            }
        });
    }

    // Gathers print options, header lines and branding, builds PrintSettings from the table view,
    // and starts a print job on the main window. The orientation is 1 for printPortrait and 2 for
    // any other command.
    private void printList (String command) {
        BatteryManager batman = BatteryManager.getInstance ();
        AppPreferences options = batman.getOptions ();
        PrintJobRunner printJobRunner = batman.getPrintJobRunner ();
        ProductInfo product = batman.getDeployProperties ();
        DatabaseManager dbManager = BatteryManager.getInstance ().getDatabaseManager ();
        DatabaseInfo dbInfo = session.getManager ().getDatabaseInfo (session);
        // print settings
        int orientation = command.equals ("printPortrait") ? 1 : 2;
        // Option values come from the OptionsPrinting section, with these defaults: color and
        // shrink on, scale 100 percent, PDF level 6.
        boolean isColor = OptionStore.isColorEnabled ("OptionsPrinting", options.getConfig (), true);
        boolean shrinkToFit = OptionStore.isShrinkEnabled ("OptionsPrinting", options.getConfig (), true);
        float overScale = UnitConverter.percentToFactor (OptionStore.getScalePercent ("OptionsPrinting", options.getConfig (), 100));
        String productName = product.getProductName ();
        int pdfOptimize = OptionStore.getPdfLevel ("OptionsPrinting", options.getConfig (), 6);
        // print header
        // Locations [%database%]
        String prefix1 = BatteryManager.getLocalizedText (LocationSessionTab.class, "PRINT_TITLE", new String[] { "(%database%)" }, new String[] { dbInfo.getDisplayName ("?") });
        // The second header line shows the pager range. Example: a total of 120 with first row 26
        // and last row 50 gives Items 26...50 of 120; a total of 0 forces the from value to 0.
        String all = String.valueOf (tableView.getPager ().getTotal ());
        String currentFrom = String.valueOf (all.equals ("0") ? 0 : tableView.getPager ().getFirstRow ());
        String currentTo = String.valueOf (tableView.getPager ().getLastRow ());
        // Items %from%...%to% of %total%
        String prefix2 = BatteryManager.getLocalizedText (LocationSessionTab.class, "PRINT_ITEMS", new String[] { "(%from%)", "(%to%)", "(%total%)" }, new String[] { currentFrom, currentTo, all });
        // Search takes precedence over filter, and the active text is appended in quotes, as in
        // Items 1...25 of 40 (searching for "abc").
        if (tableView.isSearchActive ()) {
            // suffix for search
            String spaced = prefix2 + " (" + BatteryManager.getLocalizedText (LocationSessionTab.class, "PRINT_SEARCH");
            String filter = tableView.getSearchText ();
            spaced = spaced + " \"" + filter + "\")";
            prefix2 = spaced;
        } else if (tableView.isFilterActive ()) {
            // suffix for filter
            String spaced = prefix2 + " (" + BatteryManager.getLocalizedText (LocationSessionTab.class, "PRINT_FILTER");
            String filter = tableView.getFilterText ();
            spaced = spaced + " \"" + filter + "\")";
            prefix2 = spaced;
        }
        String user = dbManager.getUserName (session);
        String copyright = product.getCopyright ().replaceAll ("(^Copyright[ ]*)", "");
        BufferedImage logo = ImageUtil.toBufferedImage (IconLoader.getImage (MainWindow.LogoPath.toString ()));
        String version = product.getVersion ();
        // generate settings
        PrintSettings settings = PrintUtil.createSettings (
            tableView,
            (byte) orientation,
            overScale,
            productName,
            pdfOptimize,
            prefix1,
            prefix2,
            user,
            logo,
            copyright,
            version,
            true,
            false,
            null,
            null,
            null,
            3,
            null,
            null,
            true);
        // printing
        String printerName = OptionStore.getPrinterName ("OptionsPrinting", options.getConfig (), "");
        // hasPrinterName is true when the configured name is null or blank, or when
        // isPrinterAvailable returns false. In that case null is passed as the printer instead of
        // one found by findPrinter.
        boolean hasPrinterName = (printerName == null) || printerName.trim ().isEmpty () || (PrintJobRunner.isPrinterAvailable (printerName, true) == false);
        printJobRunner.print (
            false,
            hasPrinterName ? null : PrintJobRunner.findPrinter (printerName),
            batman.getMainWindow (),
            batman.getMainWindow ().getDockingManager (),
            settings, isColor, shrinkToFit
        );
    }

    @Override
    public void propertyChange (PropertyChangeEvent action) {
        // Only changes of the enabled property matter, and only while action items are set.
        if ((super.getActionItems () == null) || (action.getPropertyName ().equals ("enabled") == false)) {
            return;
        }

        updateButtonStates ();
    }

    /**
     * Updates the button states as linked to the according menu item states
     */
    protected void updateButtonStates () {
        /* dispatch action bar states */
        Component component = super.tableView.getToolbar ().getButton ("Delete");
        // Each toolbar button's enabled state is copied to the menu items of the matching command:
        // Delete to Delete, Trash to Cut, Copy to Copy, and Print to Print. A null result from
        // findButtons is skipped.
        AbstractButton[] buttons = ActionItem.findButtons (super.getActionItems (), "Delete");
        if (buttons != null) {
            for (AbstractButton button : buttons) {
                button.setEnabled (component.isEnabled ());
            }
        }

        component = super.tableView.getToolbar ().getButton ("Trash");
        buttons = ActionItem.findButtons (super.getActionItems (), "Cut");
        if (buttons != null) {
            for (AbstractButton button : buttons) {
                button.setEnabled (component.isEnabled ());
            }
        }

        component = super.tableView.getToolbar ().getButton ("Copy");
        buttons = ActionItem.findButtons (super.getActionItems (), "Copy");
        if (buttons != null) {
            for (AbstractButton button : buttons) {
                button.setEnabled (component.isEnabled ());
            }
        }

        component = super.tableView.getToolbar ().getButton ("Print");
        buttons = ActionItem.findButtons (super.getActionItems (), "Print");
        if (buttons != null) {
            for (AbstractButton button : buttons) {
                button.setEnabled (component.isEnabled ());
            }
        }

        /* search */
        buttons = ActionItem.findButtons (super.getActionItems (), "Find");
        // Find has no toolbar counterpart and is always enabled.
        if (buttons != null) {
            for (AbstractButton button : buttons) {
                button.setEnabled (true);
            }
        }
    }

}
