/*
 * Shows the application's user accounts in a paged, searchable table inside a modal dialog and
 * runs the toolbar commands on them. showDialog builds the panel, binds it to a database through
 * setDataset, which builds a lazy row source from the annotated COUNT_QUERY and DATA_QUERY, and
 * registers the dialog as a unit while it is shown. Toolbar and pager events reach
 * actionPerformed, which defers to the Swing event thread and dispatches to editing, row-state
 * changes, final deletion, refresh or printing. Row-state changes and deletions each run in one
 * transaction on a borrowed connection and then call refresh, which reloads the table and updates
 * the access-control hints once loading ends.
 */
package com.lf.battman.devices;

import com.lf.battman.core.AppPreferences;
import com.lf.battman.core.BatteryManager;
import com.lf.battman.core.BattmanConstants;
import com.lf.battman.core.DatabaseManager;
import com.lf.battman.battery2.UserPanel;
import com.lf.battman.gui.MainWindow;
import com.lf.battman.battery.SysUserDao;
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
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;
import com.lf.commons.print.PrintJobRunner;
import com.lf.commons.print.UnitConverter;
import com.lf.commons.report.PrintLayout;
import com.lf.commons.report.PrintLayoutFactory;
import com.lf.commons.table.ColumnDefinition;
import com.lf.commons.table.RowCheck;
import com.lf.commons.table.RowSource;
import com.lf.commons.table.TablePanel;
import com.lf.commons.table.TableUtil;
import com.lf.commons.table.ToolbarAction;
import com.lf.commons.table.model.DataTableModel;
import com.lf.commons.table.renderer.CustomCellRenderer;
import com.lf.commons.table.renderer.RowStateRenderer;
import com.lf.commons.ui.BackgroundLoader;
import com.lf.commons.swing.IconLoader;
import com.lf.commons.swing.ImageUtil;
import com.lf.commons.swing.status.MessageType;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitRef;
import com.lf.commons.util.ProductInfo;
import com.lf.commons.util.StringJoiner;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.beans.Beans;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.print.PrintService;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

/**
 * SQL templates read back by name through BatteryManager.getDatabaseText; loadData swaps
 * %rowstates% for the table panel's current row-state list and %constraints% for an empty string,
 * and deleteSelected swaps %usids% for a comma-separated id list, so any new placeholder must be
 * replaced in those methods too.
 */
@QueryDefinitions(queries = {@QueryDefinition(name = "COUNT_QUERY", sql = "select count(*) from %SYSUSER% where USROWSTATE in %rowstates% %constraints%")
, @QueryDefinition(name = "DATA_QUERY", sql = "select USID" + ",USROWSTATE" + ",USCREATED" + ",USLOGIN" + ",USNAME" + ",USPWDHASH" + ",USTYPE" + ",USACCESS" + ",USCOMMENT" + ",USCREATED" + ",USCRUSER" + ",USCHANGED" + ",USCHUSER" + " from %SYSUSER% where USROWSTATE in %rowstates% %constraints% order by USLOGIN asc")
, @QueryDefinition(name = "SELECT_FOR_DELETE", sql = "select %SYSUSER%.* from %SYSUSER% where USID in (%usids%)")})
public class UserManagerPanel extends JPanel implements ConfigurableUnit, ActionListener {
    // The thirteen entries match the thirteen columns of DATA_QUERY's select list in count and
    // order, so add or move a column in both places together; TableUtil.toRowMap and
    // getColumnIndex look values up through these names, and the last four entries are built with
    // an empty title and a false flag, unlike the first nine.
    public static final ColumnDefinition[] COLUMNS = new ColumnDefinition[]{
            new ColumnDefinition(BatteryManager.getLocalizedText(UserManagerPanel.class, "COLUMN_USID"), "USID", true)
            , new ColumnDefinition(BatteryManager.getLocalizedText(UserManagerPanel.class, "COLUMN_USROWSTATE"), "USROWSTATE", true)
            , new ColumnDefinition(BatteryManager.getLocalizedText(UserManagerPanel.class, "COLUMN_CREATED"), "CREATED", true)
            , new ColumnDefinition(BatteryManager.getLocalizedText(UserManagerPanel.class, "COLUMN_USLOGIN"), "USLOGIN", true)
            , new ColumnDefinition(BatteryManager.getLocalizedText(UserManagerPanel.class, "COLUMN_USNAME"), "USNAME", true)
            , new ColumnDefinition(BatteryManager.getLocalizedText(UserManagerPanel.class, "COLUMN_USPWDHASH"), "USPWDHASH", true)
            , new ColumnDefinition(BatteryManager.getLocalizedText(UserManagerPanel.class, "COLUMN_USTYPE"), "USTYPE", true)
            , new ColumnDefinition(BatteryManager.getLocalizedText(UserManagerPanel.class, "COLUMN_USACCESS"), "USACCESS", true)
            , new ColumnDefinition(BatteryManager.getLocalizedText(UserManagerPanel.class, "COLUMN_USCOMMENT"), "USCOMMENT", true)
            , new ColumnDefinition("", "USCREATED", false)
            , new ColumnDefinition("", "USCRUSER", false)
            , new ColumnDefinition("", "USCHANGED", false)
            , new ColumnDefinition("", "USCHUSER", false)};
    // Set by showDialog right after the dialog is created; refresh's deferred callback writes
    // hints to this dialog's message panel, so a panel shown without showDialog only gets printed
    // exceptions there.
    protected ModalDialog dialog = null;
    // Bound by setDataset; loadData, changeStatus, deleteSelected and printTable dereference it
    // without a null check, so setDataset has to run before any of them.
    protected DatabaseRef dataset = null;
    // True when the dataset's user role is "USER_RO"; chooses View over Edit as the default button
    // and, after each refresh, disables the table panel.
    protected boolean readOnly = false;
    // Created in initLayout before the constructor touches it, and the single table every command
    // reads its selection from.
    private TablePanel tablePanel;

    @TranslationTexts(entries = {@TranslationEntry(key = "DIALOG_TITLE", text = "Manage Application Users")
    , @TranslationEntry(key = "BUTTON_CLOSE", text = "Close")
    , @TranslationEntry(key = "BUTTON_KEEP", text = "Keep")
    , @TranslationEntry(key = "TABLE_TITLE", text = "Users")
    , @TranslationEntry(key = "COLUMN_USID", text = "ID")
    , @TranslationEntry(key = "COLUMN_USROWSTATE", text = "St")
    , @TranslationEntry(key = "COLUMN_CREATED", text = "Created")
    , @TranslationEntry(key = "COLUMN_USLOGIN", text = "Login")
    , @TranslationEntry(key = "COLUMN_USNAME", text = "Name")
    , @TranslationEntry(key = "COLUMN_USPWDHASH", text = "Pwd")
    , @TranslationEntry(key = "COLUMN_USTYPE", text = "Type")
    , @TranslationEntry(key = "COLUMN_USACCESS", text = "Access Level")
    , @TranslationEntry(key = "COLUMN_USCOMMENT", text = "Comment")
    , @TranslationEntry(key = "TOOLTIP_ADD", text = "Create a new user")
    , @TranslationEntry(key = "TOOLTIP_EDIT", text = "Edit the selected users")
    , @TranslationEntry(key = "TOOLTIP_VIEW", text = "View the selected users (read-only)")
    , @TranslationEntry(key = "TOOLTIP_COPY", text = "Copy the selected users")
    , @TranslationEntry(key = "TOOLTIP_ACTIVE", text = "Reactivate the selected users")
    , @TranslationEntry(key = "TOOLTIP_INACTIVE", text = "Deactivate the selected users")
    , @TranslationEntry(key = "TOOLTIP_TRASH", text = "Delete the selected users (moved to trash)")
    , @TranslationEntry(key = "TOOLTIP_DELETE", text = "Delete the selected users from trash (final delete)")
    , @TranslationEntry(key = "TOOLTIP_REFRESH", text = "Refresh the user list")
    , @TranslationEntry(key = "TOOLTIP_PRINT", text = "Print the user list, press arrow to choose orientation")
    , @TranslationEntry(key = "POPUP_ADD", text = "New User...")
    , @TranslationEntry(key = "POPUP_EDIT", text = "Edit...")
    , @TranslationEntry(key = "POPUP_VIEW", text = "View...")
    , @TranslationEntry(key = "POPUP_COPY", text = "Copy...")
    , @TranslationEntry(key = "POPUP_ACTIVE", text = "Reactivate")
    , @TranslationEntry(key = "POPUP_INACTIVE", text = "Deactivate")
    , @TranslationEntry(key = "POPUP_TRASH", text = "Move to Trash")
    , @TranslationEntry(key = "POPUP_DELETE", text = "Delete...")
    , @TranslationEntry(key = "POPUP_REFRESH", text = "Refresh List")
    , @TranslationEntry(key = "POPUP_PRINT", text = "Print...")
    , @TranslationEntry(key = "ERROR_CHANGE", text = "Error: The selected user(s) could not be changed")
    , @TranslationEntry(key = "SUCCESS_CHANGE", text = "Successfully changed %count% user(s)")
    , @TranslationEntry(key = "ERROR_DELETED", text = "Error: The selected datasets could not be deleted")
    , @TranslationEntry(key = "SUCCESS_DELETED", text = "Successfully deleted %count% user(s)")
    , @TranslationEntry(key = "ASK_DELETE", text = "<html>Shall the user dataset(s) be deleted?<br>You will not be able to restore it, the data will be lost!<br>&nbsp;<br></html>")
    , @TranslationEntry(key = "BUTTON_DELETE", text = "Delete")
    , @TranslationEntry(key = "BUTTON_DELETE_KEEP", text = "Keep")
    , @TranslationEntry(key = "HINT_NO_CONTROL", text = "Access control is currently disabled, at least one active user must exist")
    , @TranslationEntry(key = "HINT_NO_ADMIN", text = "No active administrator available! You will not be able to modify access control settings")
    , @TranslationEntry(key = "HINT_SAVED", text = "Users must reconnect to get new access control settings effective")
    , @TranslationEntry(key = "PRINT_PWD_SET", text = "Set")
    , @TranslationEntry(key = "PRINT_PWD_NOT_SET", text = "Not Set")
    , @TranslationEntry(key = "PRINT_TITLE", text = "Users [%database%]")
    , @TranslationEntry(key = "PRINT_SEARCH", text = "searching for")
    , @TranslationEntry(key = "PRINT_FILTER", text = "filtering")
    , @TranslationEntry(key = "PRINT_ITEMS", text = "Items %from%...%to% of %total%")})
    public UserManagerPanel() {
        // Must come first: every later statement in the constructor dereferences tablePanel, which
        // only initLayout creates.
        initLayout();
        // At design time only the bare layout is built, skipping the localized texts, icons and
        // renderers that need the running application.
        if (!Beans.isDesignTime()) {
            BatteryManager.countTexts(this, this.getClass());
            this.tablePanel.setTitle(BatteryManager.getLocalizedText(UserManagerPanel.class, "TABLE_TITLE"));
            ImageIcon myIcon = (ImageIcon) IconLoader.getInstance().getIcon((Object) BattmanConstants.usersIcon.toString());
            this.tablePanel.setTitleIcon(ImageUtil.scale(myIcon, 24));
            // The table's "cut" and "copy" keyboard actions are replaced with actions bound to
            // this panel, so clipboard keys run panel-specific code instead of the table's default
            // handling.
            this.tablePanel.getTable().getActionMap().put("cut", new DumpAction(this, "cut"));
            this.tablePanel.getTable().getActionMap().put("copy", new CopyAction(this, "copy"));
            // Enables final deletion only when every selected user is already in the trash
            RowCheck onlyDeleted = (table) -> {
                Object[][] rows = ((TablePanel) table).getSelectedRows();
                boolean hasRows = rows.length >= 1;

                for (Object[] value : rows) {
                    Map<String, Object> currentRow = TableUtil.toRowMap(value, COLUMNS);
                    if (!currentRow.get("USROWSTATE").equals("D")) {
                        return false;
                    }
                }

                return hasRows;
            };
            // Edit, View, Copy and Trash are gated with requireSelection, Delete is gated only by
            // onlyDeleted, and Add, Active, Inactive and Refresh have no gate; the command strings
            // given here are the ones actionPerformed compares, so renaming one means changing
            // both places, and the Print entry opens the menu built by TableUtil.createPrintMenu
            // with "printLandscape" as its command.
            this.tablePanel.getToolbar().setActions(new ToolbarAction[]{new ToolbarAction("Add", BatteryManager.getLocalizedText(this.getClass(), "TOOLTIP_ADD"), BatteryManager.getLocalizedText(this.getClass(), "POPUP_ADD")), new ToolbarAction("Separator"), (new ToolbarAction("Edit", BatteryManager.getLocalizedText(this.getClass(), "TOOLTIP_EDIT"), BatteryManager.getLocalizedText(this.getClass(), "POPUP_EDIT"))).requireSelection("+"), (new ToolbarAction("View", BatteryManager.getLocalizedText(this.getClass(), "TOOLTIP_VIEW"), BatteryManager.getLocalizedText(this.getClass(), "POPUP_VIEW"))).requireSelection("+"), (new ToolbarAction("Copy", BatteryManager.getLocalizedText(this.getClass(), "TOOLTIP_COPY"), BatteryManager.getLocalizedText(this.getClass(), "POPUP_COPY"))).requireSelection("+"), new ToolbarAction("Separator"), new ToolbarAction("Active", BatteryManager.getLocalizedText(this.getClass(), "TOOLTIP_ACTIVE"), BatteryManager.getLocalizedText(this.getClass(), "POPUP_ACTIVE")), new ToolbarAction("Inactive", BatteryManager.getLocalizedText(this.getClass(), "TOOLTIP_INACTIVE"), BatteryManager.getLocalizedText(this.getClass(), "POPUP_INACTIVE")), (new ToolbarAction("Trash", BatteryManager.getLocalizedText(this.getClass(), "TOOLTIP_TRASH"), BatteryManager.getLocalizedText(this.getClass(), "POPUP_TRASH"))).requireSelection("+"), (new ToolbarAction("Delete", BatteryManager.getLocalizedText(this.getClass(), "TOOLTIP_DELETE"), BatteryManager.getLocalizedText(this.getClass(), "POPUP_DELETE"))).setEnabledCheck(onlyDeleted), new ToolbarAction("Separator"), new ToolbarAction("Refresh", BatteryManager.getLocalizedText(this.getClass(), "TOOLTIP_REFRESH"), BatteryManager.getLocalizedText(this.getClass(), "POPUP_REFRESH")), new ToolbarAction("Print", BatteryManager.getLocalizedText(this.getClass(), "TOOLTIP_PRINT"), null, BatteryManager.getLocalizedText(this.getClass(), "POPUP_PRINT"), TableUtil.createPrintMenu(this.tablePanel), "printLandscape", "always")});
            this.tablePanel.setColumns(COLUMNS);
            this.tablePanel.setSearchEnabled(true);
            this.tablePanel.setFilterEnabled(true);
            // USROWSTATE cells are drawn by the shared row-state renderer rather than as raw state
            // codes.
            RowStateRenderer rowStateRenderer = new RowStateRenderer();
            this.tablePanel.setColumnRenderer("USROWSTATE", rowStateRenderer);
            CustomCellRenderer pwdRenderer = new CustomCellRenderer();
            pwdRenderer.setHorizontalAlignment(0);
            // The stored hash is never shown: the cell text is cleared and only an icon and
            // tooltip tell whether a value is present; returning false when reading the cell
            // throws leaves the customization undone for that cell.
            pwdRenderer.setCellCustomizer((task) -> {
                try {
                    String pwd = (String) tablePanel.getCellValue(task.row, "USPWDHASH");
                    pwdRenderer.setText((String) null);
                    if (pwd != null) {
                        pwdRenderer.setIcon(new ImageIcon(UserPanel.class.getResource("/com/lf/commons/resource/check_16.png")));
                        pwdRenderer.setToolTipText(BatteryManager.getLocalizedText(UserPanel.class, "TOOLTIP_PWD_SET"));
                    } else {
                        pwdRenderer.setIcon(new ImageIcon(UserPanel.class.getResource("/com/lf/commons/resource/sign_forbidden_16.png")));
                        pwdRenderer.setToolTipText(BatteryManager.getLocalizedText(UserPanel.class, "TOOLTIP_PWD_NOT_SET"));
                    }

                    return true;
                } catch (Exception e) {
                    return false;
                }
            });
            // Printed output gets a word instead of the icon; a null value, or one that is not a
            // String and so fails the cast inside the try, falls through to the "Not Set" text.
            pwdRenderer.setPrintTextProvider((value) -> {
                try {
                    if ((String) value != null) {
                        return BatteryManager.getLocalizedText(UserManagerPanel.class, "PRINT_PWD_SET");
                    }
                } catch (Exception e) {
                }

                return BatteryManager.getLocalizedText(UserManagerPanel.class, "PRINT_PWD_NOT_SET");
            });
            this.tablePanel.setColumnRenderer("USPWDHASH", pwdRenderer);
            // With auto-load off the table stays empty until refresh calls reload, and each reload
            // fetches pages of 15 rows.
            this.tablePanel.getPager().setPageSize(15);
            this.tablePanel.setAutoLoad(false);
        }
    }

    // Binds the panel to a database: derives readOnly from the provider's user role, makes View
    // the default button instead of Edit for read-only users, and builds the row source through
    // loadData; it casts the provider to DatabaseManager, so it expects that provider type.
    public void setDataset(DatabaseRef databaseRef) {
        this.dataset = databaseRef;
        JButton button = (JButton) this.tablePanel.getToolbar().getButton("Edit");
        DatabaseManager dbm = (DatabaseManager) databaseRef.getProvider();
        String userRole = dbm.getUserRole(databaseRef);
        this.readOnly = "USER_RO".equals(userRole);
        if (this.readOnly) {
            button = (JButton) this.tablePanel.getToolbar().getButton("View");
        }

        this.tablePanel.setDefaultButton(button);
        this.loadData();
    }

    public DatabaseRef getDataset() {
        return this.dataset;
    }

    // Builds the row source at most once: later calls, or calls while the dataset is disconnected,
    // do nothing, and refresh relies on that by calling it on every reload.
    protected void loadData() {
        if (this.dataset.isConnected() && this.tablePanel.getRowSource() == null) {
            // The queries are lambdas, so the current row-state list is read each time the model
            // runs a query and a changed state filter takes effect on the next reload without
            // rebuilding the source.
            QueryBuilder dataQuery = () -> {
                String rowStates = UserManagerPanel.this.tablePanel.getRowStates();
                return BatteryManager.getDatabaseText(UserManagerPanel.class, "DATA_QUERY", UserManagerPanel.this.dataset, true).replaceAll("(%rowstates%)", rowStates).replaceAll("(%constraints%)", "");
            };
            QueryBuilder countQuery = () -> {
                String rowStates = UserManagerPanel.this.tablePanel.getRowStates();
                return BatteryManager.getDatabaseText(UserManagerPanel.class, "COUNT_QUERY", UserManagerPanel.this.dataset, true).replaceAll("(%rowstates%)", rowStates).replaceAll("(%constraints%)", "");
            };
            // COUNT_QUERY feeds the pager's total and DATA_QUERY supplies the rows, both filtered
            // by the same row-state list so the counts match the rows shown.
            RowSource rowSource = new DataTableModel(this.dataset, countQuery, dataQuery);
            rowSource.setRowConverter(new HistoryRowConverter(this));
            this.tablePanel.setRowSource(rowSource, null, null, false);
        }
    }

    // Applies stored table settings before the first refresh, and only then listens to the toolbar
    // and pager, so no command can arrive before data has been requested; calling it again adds
    // this panel as a listener again.
    public void configureUnit(String name, Config config) {
        this.tablePanel.configureUnit(name, config);
        this.refresh();
        this.tablePanel.getToolbar().addActionListener(this);
        this.tablePanel.getPager().addPageListener(this);
    }

    // Only the table panel's own settings are persisted; this panel keeps no settings of its own.
    public void storeUnit(String name, Config config) {
        this.tablePanel.storeUnit(name, config);
    }

    public void unitRegistered(UnitRef unit, String name) {
    }

    public void unitUnregistered(UnitRef unit, String name) {
    }

    // Ensures a row source exists, remembers the scroll position, and starts a reload whose
    // restore behaviour follows the GUIUnitScrollRestore setting, default true; when reload
    // returns no worker nothing further happens.
    public void refresh() {
        this.loadData();
        this.tablePanel.saveScrollPosition();
        boolean force = (Boolean) CoreConfig.getValue("GUIUnitScrollRestore", true);
        BackgroundLoader worker = this.tablePanel.reload(force);
        if (worker != null) {
            (new Thread(() -> {
                worker.waitFor();
                SwingUtilities.invokeLater(() -> {
                    try {
                        this.tablePanel.setEnabled(!this.readOnly);
                        // Clears any earlier hint first, so only conditions true after this reload
                        // are shown; both hints can be raised by one refresh when there are no
                        // users at all.
                        this.dialog.getMessagePanel().setMessage((String) null);
                        if (!SysUserDao.hasUsers(this.dataset)) {
                            this.dialog.getMessagePanel().showMessage(BatteryManager.getLocalizedText(UserManagerPanel.class, "HINT_NO_CONTROL"), MessageType.INFO, 15000);
                        }

                        if (!SysUserDao.hasAdminUser(this.dataset)) {
                            this.dialog.getMessagePanel().showMessage(BatteryManager.getLocalizedText(UserManagerPanel.class, "HINT_NO_ADMIN"), MessageType.ERROR);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                });
            }, "[battman] User Refresher")).start();
        }

    }

    // Reads the role a second time to set the table panel's own read-only flag, separate from the
    // readOnly field setDataset computes from the same role.
    public static void showDialog(Component parent, DatabaseRef dataset) {
        String userRole = ((DatabaseManager) dataset.getProvider()).getUserRole(dataset);
        boolean readOnly = "USER_RO".equals(userRole);
        UserManagerPanel panel = new UserManagerPanel();
        // setDataset only builds the row source here; no reload starts, so the dialog field set a
        // few lines below is in place before any refresh callback can need it.
        panel.setDataset(dataset);
        panel.getTablePanel().setReadOnly(readOnly);
        ModalDialog dialog = ModalDialog.create(parent, BatteryManager.getLocalizedText(UserManagerPanel.class, "DIALOG_TITLE"), null, null, panel);
        panel.dialog = dialog;
        // A fixed 860 by 500 dialog, centered only when the parent is a Window, otherwise left at
        // the position ModalDialog.create gives it.
        Dimension dim = new Dimension(860, 500);
        dialog.setSize(dim);
        if (parent instanceof Window) {
            Point location = DialogLocator.centerOn((Window) parent, dim.width, dim.height);
            dialog.setLocation(location);
        }

        dialog.setCancelKey(27);
        BatteryManager.getInstance().attachMenu(dialog);
        dialog.setHelpId(BatteryManager.lookupLogValue("BATTMAN_HELP_ID_EDIT_USERS"));
        // The OK button is relabeled as the sole Close button and the cancel button is removed
        // from its container, so the dialog offers one way out besides the key set by
        // setCancelKey.
        dialog.getOkButton().setText(BatteryManager.getLocalizedText(UserManagerPanel.class, "BUTTON_CLOSE"));
        JButton secondaryButton = dialog.getCancelButton();
        secondaryButton.getParent().remove(secondaryButton);
        String unitName = "UserCustom";
        // The dialog is registered under "UserCustom" only while the modal call is open and
        // removed right after it returns.
        BatteryManager.registerUnit(unitName, dialog);

        int retVal = dialog.showModal();
        BatteryManager.removeUnit(unitName);

        // A return value of 1 is taken as a sign that users changed, which triggers the reconnect
        // hint on the main window's status bar.
        boolean usersChanged = retVal == 1;
        if (usersChanged) {
            BatteryManager.getInstance().getMainWindow().getStatusBar().getMessagePanel().showMessage(BatteryManager.getLocalizedText(UserManagerPanel.class, "HINT_SAVED"), MessageType.INFO, 15000);
        }

    }

    // Hands Add, Edit, View and Copy to SysUserDao.editUser as user id strings plus an action
    // code: 1 for Add, 4 for View, 3 for Copy, and 2 for anything else, which in practice is Edit.
    void performAction(String command) {
        Object[][] rows = this.tablePanel.getSelectedRows();
        String[] usids = new String[rows.length];

        for (int i = 0; i < rows.length; ++i) {
            // Example: selecting users with USID 7 and 12 gives {"7", "12"}; with command Copy
            // that pair is passed with action 3.
            usids[i] = String.valueOf(rows[i][this.tablePanel.getColumnIndex("USID")]);
        }

        int action = 2;
        if (command.equals("Add")) {
            action = 1;
            // Add ignores the selection and always sends the single id "-1", so it works with
            // nothing selected.
            usids = new String[]{"-1"};
        } else if (command.equals("View")) {
            action = 4;
        } else if (command.equals("Copy")) {
            action = 3;
        }

        // For Edit, View and Copy an empty selection leaves the array empty and nothing is opened.
        if (usids.length != 0) {
            String urlPrefix = null;
            // While a search is active its text is passed along to editUser; otherwise null is
            // passed.
            if (this.tablePanel.isSearchActive()) {
                urlPrefix = this.tablePanel.getSearchText();
            }

            Vector<?> changed = SysUserDao.editUser(usids, action, urlPrefix);
            // Only a non-empty result triggers a reload, so closing the editor without changes
            // keeps the current page and scroll position.
            if (changed != null && !changed.isEmpty()) {
                this.refresh();
            }

        }
    }

    // Sets USROWSTATE of every selected user to newStatus in one transaction, stamping USCHANGED
    // with the current time and USCHUSER with the current database user and writing changelog
    // entries through the database manager.
    protected void changeStatus(char newStatus) {
        if (this.dataset.isConnected()) {
            String connectionName = this.dataset.getConnectionName();
            Connection conn = null;

            // A failed getConnection is swallowed and leaves conn null, so the failure surfaces in
            // beginTransaction below.
            try {
                conn = this.dataset.getConnection(connectionName);
            } catch (Exception e) {
            }

            int rowCount = 0;
            boolean success = false;

            boolean initialAutoCommit;
            try {
                // beginTransaction returns the connection's previous auto-commit state, which
                // endTransaction needs to put it back.
                initialAutoCommit = DbUtil.beginTransaction(conn);
            } catch (Exception e) {
                e.printStackTrace();

                try {
                    this.dataset.releaseConnection(conn, connectionName);
                } catch (Exception e2) {
                }

                // When the transaction cannot be started the connection is released and the method
                // returns without any status message.
                return;
            }

            DatabaseManager dbmgr = BatteryManager.getInstance().getDatabaseManager();
            ChangeLogWriter changeLogWriter = dbmgr::writeChangelog;

            try {
                StringJoiner sj = new StringJoiner(",");
                // rowCount is the size of the selection, not a count reported by the database, and
                // that is the number shown in the success message.
                Object[][] rows = this.tablePanel.getSelectedRows();
                rowCount = rows.length;

                for (int index = 0; index < rows.length; ++index) {
                    Object[] row = rows[index];
                    sj.add(String.valueOf(row[this.tablePanel.getColumnIndex("USID")]));
                }

                // Example: selected ids 7 and 12 produce the condition "where USID in (7,12)"
                // against the table name resolved for SYSUSER in this dataset.
                String qcondition = "where USID in (" + sj + ")";
                String qualifiedTable = this.dataset.getTableName("SYSUSER");
                success = DbUtil.updateRowState(conn, this.dataset, qualifiedTable, "SYSUSER", "USROWSTATE", newStatus, qcondition, "USCHANGED", new Date(), "USCHUSER", dbmgr.getUserName(this.dataset), changeLogWriter);
            } catch (Exception e) {
            }

            try {
                // The success flag decides what endTransaction does with the open transaction; if
                // ending it throws, the change is reported as failed.
                DbUtil.endTransaction(conn, success, initialAutoCommit);
            } catch (Exception e) {
                success = false;
            }

            try {
                // Released on every path after the transaction was started, whatever the outcome.
                this.dataset.releaseConnection(conn, connectionName);
            } catch (Exception e) {
            }

            // Example: two selected rows changed without error show "Successfully changed 2
            // user(s)" for five seconds, then the list reloads to show the new states.
            if (success) {
                BatteryManager.getInstance().getMainWindow().getStatusBar().getMessagePanel().showMessage(
                        BatteryManager.getLocalizedText(this.getClass(), "SUCCESS_CHANGE",
                                new String[]{"(%count%)"},
                                new String[]{String.valueOf(rowCount)}), MessageType.INFO, 5000);
                this.refresh();
            } else {
                BatteryManager.getInstance().getMainWindow().getStatusBar().getMessagePanel().showMessage(
                        BatteryManager.getLocalizedText(this.getClass(), "ERROR_CHANGE"), MessageType.ERROR);
            }

        }
    }

    // Permanently removes the selected users after a confirmation dialog; only a return value of 0
    // from that dialog, with the dataset connected, goes ahead, and every other answer ends the
    // method silently.
    protected void deleteSelected() {
        QuestionDialog dialog = QuestionDialog.create(BatteryManager.getInstance().getMainWindow());
        dialog.setQuestion(BatteryManager.getLocalizedText(this.getClass(), "ASK_DELETE"));
        dialog.setCancelKey(27);
        BatteryManager.getInstance().attachMenu(dialog);
        dialog.setSize(new Dimension(440, 180));
        dialog.setHelpId(CoreConfig.getHelpId("COMMONS_HELP_ID_CHOICE_DIALOG_DELETE"));
        dialog.addButton(BatteryManager.getLocalizedText(this.getClass(), "BUTTON_DELETE")).setName("BUTTON_DELETE");
        dialog.addButton(BatteryManager.getLocalizedText(this.getClass(), "BUTTON_DELETE_KEEP")).setName("BUTTON_DELETE_KEEP");
        dialog.addOptionButton(2).setName("BUTTON_CANCEL");
        // The second button added, Keep, is set as the default option, so the destructive choice
        // is not preselected.
        dialog.setDefaultOption(1);
        String unitName = "DeleteUserDialog";
        BatteryManager.registerUnit(unitName, dialog);

        int retVal = dialog.showModal();
        BatteryManager.removeUnit(unitName);

        if (retVal != 0) {
        } else if (!this.dataset.isConnected()) {
        } else {
            String connectionName = this.dataset.getConnectionName();
            Connection conn = null;

            try {
                conn = this.dataset.getConnection(connectionName);
            } catch (Exception e) {
            }

            ResultSet users = null;
            int rowCount = 0;
            boolean success = false;

            boolean initialAutoCommit;
            try {
                initialAutoCommit = DbUtil.beginTransaction(conn);
            } catch (Exception e) {
                e.printStackTrace();

                try {
                    this.dataset.releaseConnection(conn, connectionName);
                } catch (Exception e2) {
                }

                return;
            }

            DatabaseManager dbmgr = BatteryManager.getInstance().getDatabaseManager();
            DeleteLogWriter deleteLogWriter = dbmgr::writeDeleteChangelog;

            try {
                StringJoiner sj = new StringJoiner(",");
                Object[][] rows = this.tablePanel.getSelectedRows();
                rowCount = rows.length;

                for (int index = 0; index < rows.length; ++index) {
                    Object[] row = rows[index];
                    sj.add(String.valueOf(row[this.tablePanel.getColumnIndex("USID")]));
                }

                // Reloads the full rows of the selected ids rather than using table values, so the
                // delete changelog records every stored column, including the photo that the table
                // does not show.
                String selectSQL = BatteryManager.getDatabaseText(UserManagerPanel.class, "SELECT_FOR_DELETE", this.dataset, true).replaceAll("(%usids%)", sj.toString());
                users = DbUtil.executeQuery(conn, selectSQL, 1008);

                // Deletes through the result set one row at a time; success becomes true only
                // after the cursor is exhausted, so an exception on any row leaves it false and
                // endTransaction receives the failed state for all of them.
                while (true) {
                    if (!users.next()) {
                        DbUtil.closeResultSet(users);
                        success = true;
                        break;
                    }

                    List<Pair<String, Object>> blobs = new ArrayList();
                    // The photo is read as bytes and passed to RecordMapper separately as a blob
                    // value so it becomes part of the recorded snapshot.
                    byte[] photo = this.dataset.getBytes(users, "USPHOTO");
                    blobs.add(new ImmutablePair("USPHOTO", RecordMapper.toBlobValue(photo)));
                    int usid = users.getInt("USID");
                    // The record and the id are captured before deleteRow, while the row is still
                    // the cursor's current row, and the changelog entry is written after the
                    // delete succeeds.
                    DbRecord row = RecordMapper.toRecord(users, this.dataset, blobs);
                    users.deleteRow();
                    deleteLogWriter.createDELETEChangelog(this.dataset, "SYSUSER", row, usid);
                }
            } catch (Exception e) {
            }

            // The same transaction ending and connection release as changeStatus, with any
            // exception here turning the result into an error message.
            try {
                DbUtil.endTransaction(conn, success, initialAutoCommit);
            } catch (Exception e) {
                success = false;
            }

            try {
                this.dataset.releaseConnection(conn, connectionName);
            } catch (Exception e) {
            }

            if (success) {
                BatteryManager.getInstance().getMainWindow().getStatusBar().getMessagePanel().showMessage(
                        BatteryManager.getLocalizedText(this.getClass(), "SUCCESS_DELETED",
                                new String[]{"(%count%)"},
                                new String[]{String.valueOf(rowCount)}), MessageType.INFO, 5000);
                this.refresh();
            } else {
                BatteryManager.getInstance().getMainWindow().getStatusBar().getMessagePanel().showMessage(
                        BatteryManager.getLocalizedText(this.getClass(), "ERROR_DELETED"), MessageType.ERROR);
            }

        }
    }

    // Prints the table panel's contents using the printing options stored under "OptionsPrinting",
    // with "printPortrait" giving orientation 1 and every other command 2.
    private void printTable(String command) {
        BatteryManager mgr = BatteryManager.getInstance();
        AppPreferences options = mgr.getOptions();
        PrintJobRunner printJobRunner = mgr.getPrintJobRunner();
        ProductInfo deployProperties = mgr.getDeployProperties();
        DatabaseManager dbmgr = BatteryManager.getInstance().getDatabaseManager();
        DatabaseInfo dbinfo = this.dataset.getProvider().getDatabaseInfo(this.dataset);
        int orientation = command.equals("printPortrait") ? 1 : 2;
        boolean bgColored = OptionStore.getPrintBackgroundColor("OptionsPrinting", options.getSettings(), true);
        boolean bgImage = OptionStore.getPrintBackgroundImage("OptionsPrinting", options.getSettings(), true);
        float bgAlpha = UnitConverter.percentToFraction(OptionStore.getPrintBackgroundAlpha("OptionsPrinting", options.getSettings(), 100));
        String bgPath = deployProperties.getBackgroundPath();
        int paperSize = OptionStore.getPrintPaperSize("OptionsPrinting", options.getSettings(), 6);
        String title = BatteryManager.getLocalizedText(this.getClass(), "PRINT_TITLE", new String[]{"(%database%)"}, new String[]{dbinfo.getName("?")});
        String countTotal = String.valueOf(this.tablePanel.getPager().getTotalCount());
        // With a total of 0 the first index is forced to 0 whatever the pager reports, so an empty
        // list prints as "Items 0...n of 0" with n taken from getLastIndex.
        String countFrom = String.valueOf(countTotal.equals("0") ? 0 : this.tablePanel.getPager().getFirstIndex());
        String countTo = String.valueOf(this.tablePanel.getPager().getLastIndex());
        String details = BatteryManager.getLocalizedText(this.getClass(), "PRINT_ITEMS", new String[]{"(%from%)", "(%to%)", "(%total%)"}, new String[]{countFrom, countTo, countTotal});
        // Search takes precedence over filter: when both are active only the search text is added.
        // Example: from 1, to 15, total 40 and search "adm" give Items 1...15 of 40 (searching for
        // "adm").
        if (this.tablePanel.isSearchActive()) {
            details = details + " (" + BatteryManager.getLocalizedText(this.getClass(), "PRINT_SEARCH");
            details = details + " \"" + this.tablePanel.getSearchText() + "\")";
        } else if (this.tablePanel.isFilterActive()) {
            details = details + " (" + BatteryManager.getLocalizedText(this.getClass(), "PRINT_FILTER");
            details = details + " \"" + this.tablePanel.getFilterText() + "\")";
        }

        String userName = dbmgr.getUserName(this.dataset);
        String copyright = deployProperties.getCopyright().replaceAll("(^Copyright[ ]*)", "");
        BufferedImage programImage = ImageUtil.toBufferedImage(IconLoader.loadImage(MainWindow.LogoPath.toString()));
        String programTitle = deployProperties.getProductTitle();
        PrintLayout layout = PrintLayoutFactory.create(this.tablePanel, (byte) orientation, bgAlpha, bgPath, paperSize, title, details, userName, programImage, copyright, programTitle, true, false, null, null, null, 3, null, null, true);
        String printerName = OptionStore.getPrinterName("OptionsPrinting", options.getSettings(), "");
        // The configured printer is used only when its name is non-blank and PrintJobRunner
        // reports it available; otherwise a null print service is passed to the runner.
        boolean usePrinter = printerName != null && !printerName.trim().isEmpty() && PrintJobRunner.isPrinterAvailable(printerName, true);
        PrintService printService = null;
        if (printerName != null && usePrinter) {
            printService = PrintJobRunner.findPrintService(printerName);
        }

        printJobRunner.print(false, printService, mgr.getMainWindow(), mgr.getMainWindow().getStatusBar(), layout, bgColored, bgImage);
    }

    public TablePanel getTablePanel() {
        return this.tablePanel;
    }

    // Places tablePanel as the only component in a one-cell TableLayout with no border, so the
    // table takes the whole panel.
    private void initLayout() {
        double[][] borders = (new double[][]{{-1.0D}, {-1.0D}});
        this.tablePanel = new TablePanel();
        this.setBorder(BorderFactory.createEmptyBorder());
        this.setName("this");
        this.setLayout(new TableLayout(borders));
        this.tablePanel.setName("tablePanel");
        this.add(this.tablePanel, new TableLayoutConstraints(0, 0, 0, 0, 2, 2));
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // Deferred onto the event thread so every command, including those fired from the pager
        // listener, runs with Swing state there and after the triggering event has finished.
        SwingUtilities.invokeLater(() -> {
            String actionCommand = e.getActionCommand();
            Object source = e.getSource();
            // Add, Edit, View and Copy all go through performAction; Active, Inactive and Trash
            // become changeStatus with 'A', 'I' and 'D', the same 'D' that onlyDeleted requires
            // before Delete is enabled.
            if (!actionCommand.equals("Add") && !actionCommand.equals("Edit") && !actionCommand.equals("View") && !actionCommand.equals("Copy")) {
                if (actionCommand.equals("Active")) {
                    UserManagerPanel.this.changeStatus('A');
                } else if (actionCommand.equals("Inactive")) {
                    UserManagerPanel.this.changeStatus('I');
                } else if (actionCommand.equals("Trash")) {
                    UserManagerPanel.this.changeStatus('D');
                } else if (actionCommand.equals("Delete")) {
                    UserManagerPanel.this.deleteSelected();
                } else if (actionCommand.equals("Refresh")) {
                    UserManagerPanel.this.refresh();
                } else if (actionCommand.equals("printPortrait") || actionCommand.equals("printLandscape")) {
                    UserManagerPanel.this.printTable(actionCommand);
                } else if (source == UserManagerPanel.this.tablePanel.getPager()) {
                    UserManagerPanel.this.refresh();
                }
            } else {
                UserManagerPanel.this.performAction(actionCommand);
            }

        });
    }
}
