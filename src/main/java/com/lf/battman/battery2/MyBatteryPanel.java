/*
 * Edits one owned-battery record and its lifecycle phases in a five-tab Swing form that a host
 * drives through the RecordEditor callbacks. open validates the createParams7 map, sets mode and
 * builds the widgets once; load opens a connection and a cursor on the record; fillFields and
 * commitRow copy it into the widgets; validateInput checks the name; saveRecord writes the widgets
 * back and inserts or updates the row. A chosen battery type fills empty fields, and
 * clearOverlappingValues blanks fields that still equal it before saving. Lifecycle phases load
 * through a table model built from two query templates, and state changes and deletes each run in
 * their own transaction.
 */
package com.lf.battman.battery2;

import com.lf.commons.config.Config;
import com.lf.commons.core.CoreConfig;
import com.lf.commons.db.DatabaseRef;
import com.lf.commons.db.DbRecord;
import com.lf.commons.db.DbUtil;
import com.lf.commons.db.FieldBinder;
import com.lf.commons.db.QueryBuilder;
import com.lf.commons.db.QueryDefinition;
import com.lf.commons.db.QueryDefinitions;
import com.lf.commons.db.changelog.ChangeLogWriter;
import com.lf.commons.db.changelog.DeleteLogWriter;
import com.lf.commons.db.changelog.RecordMapper;
import com.lf.commons.dialog.FileDialogUtil;
import com.lf.commons.dialog.QuestionDialog;
import com.lf.commons.i18n.TranslationBundle;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;
import com.lf.commons.io.FileTypeFilter;
import com.lf.commons.swing.FieldLock;
import com.lf.commons.gui.FocusRequester;
import com.lf.commons.swing.IconLoader;
import com.lf.commons.swing.RefreshTask;
import com.lf.commons.swing.StatusBar;
import com.lf.commons.swing.SwingUtil;
import com.lf.commons.swing.combo.ComboUtil;
import com.lf.commons.swing.combo.DeviceSelection;
import com.lf.commons.swing.field.DateField;
import com.lf.commons.swing.history.HistoryField;
import com.lf.commons.swing.input.NumberFilter;
import com.lf.commons.gui.form.RecordEditor;
import com.lf.commons.swing.form.FormExport;
import com.lf.commons.swing.input.TimestampPanel;
import com.lf.commons.swing.status.MessageType;
import com.lf.commons.swing.cells.LinkCell;
import com.lf.commons.swing.cells.LinkHandler;
import com.lf.commons.swing.cells.RowHighlighter;
import com.lf.commons.table.ColumnDefinition;
import com.lf.commons.table.RowCheck;
import com.lf.commons.table.RowSource;
import com.lf.commons.table.TablePanel;
import com.lf.commons.table.TableToolBar;
import com.lf.commons.table.TableUtil;
import com.lf.commons.table.ToolbarAction;
import com.lf.commons.table.ValueFormatter;
import com.lf.commons.table.model.DataTableModel;
import com.lf.commons.table.renderer.DateRenderer;
import com.lf.commons.table.renderer.NumberRenderer;
import com.lf.commons.table.renderer.StateRenderer;
import com.lf.commons.unit.ConfigBinder;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitRef;
import com.lf.commons.util.ArrayUtils;
import com.lf.commons.util.NumberFormatter;
import com.lf.commons.util.StringJoiner;
import com.lf.commons.util.StringMatcher;
import com.lf.commons.util.ValueMap;

import com.lf.battman.core.BatteryManager;
import com.lf.battman.core.DatabaseManager;
import com.lf.battman.battery.BatteryLifecycle;
import com.lf.battman.battery.BatteryQueries;
import com.lf.battman.battery.LocationQueries;
import com.lf.battman.battery.OrganizationDao;
import com.lf.battman.ui.phase.PhaseCellRenderer;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Beans;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;

import org.apache.commons.lang3.tuple.ImmutablePair;

/**
 * SQL templates for the lifecycle table, read by key through BatteryManager.getDatabaseText. This
 * class replaces %rowstates%, %limyid% and %liids% itself; the %LIFECYCLE% and %LOCATION% markers
 * are not replaced here. The select list of DATA_QUERY must keep the order of tableColumns,
 * because the row mapper in loadLifecycleData copies values by position. Its left outer join keeps
 * phases whose location is absent or in another row state, giving them a null LONAME, and rows are
 * sorted by LIBEGIN, then LIID.
 */
@QueryDefinitions(
    value = {
        @QueryDefinition(
            key = "COUNT_QUERY",
            sql = "select count(*) from %LIFECYCLE% where LIMYID = %limyid% and LIROWSTATE in %rowstates%"
        ),
        @QueryDefinition(
            key = "DATA_QUERY",
            sql = "select LIID,LIROWSTATE,LIPHASE,LONAME,LIBEGIN,LICOMMENT, LICREATED,LICRUSER,LICHANGED,LICHUSER,LOID,LOROWSTATE from %LIFECYCLE%"+
            " left outer join %LOCATION% on LOID = LILOID and LOROWSTATE in ('A', 'I')"+
            " where LIMYID = %limyid% and LIROWSTATE in %rowstates% order by LIBEGIN, LIID asc"
        ),
        @QueryDefinition(
            key = "SELECT_FOR_DELETE",
            sql = "select %LIFECYCLE%.* from %LIFECYCLE% where LIID in (%liids%)"
        ) }
)
public class MyBatteryPanel extends JPanel implements RecordEditor, ConfigurableUnit, ActionListener {

    // Icon returned by getIcon; recycleIconUrl below becomes the lifecycle table icon in
    // initTable. IconLoader looks up both by the string form of the URL.
    protected static final URL batteryIconUrl = MyBatteryPanel.class.getResource("/com/lf/battman/resource/battery_24.png");
    public static final URL recycleIconUrl = MyBatteryPanel.class.getResource("/com/lf/battman/resource/recycle_24.png");

    // Supplies the default texts that BatteryManager.getLocalizedText returns for this class under
    // the keys below. Callers fill the %name%, %width%, %height% and %count% markers by passing
    // patterns such as (%count%). At run time the constructor leaves every widget null and open
    // builds them on first use, so methods that touch widgets need open to have run first.
    @TranslationTexts(
        value = {
            @TranslationEntry(
                key = "TITLE",
                text = "My Batteries"
            ),
            @TranslationEntry(
                key = "LOADING",
                text = "Loading my batteries data..."
            ),
            @TranslationEntry(
                key = "SAVING",
                text = "Saving my batteries data..."
            ),
            @TranslationEntry(
                key = "ERROR_SAVE",
                text = "Error: The dataset could not be stored!"
            ),
            @TranslationEntry(
                key = "AUTO_INCREMENT",
                text = "<Automatic>"
            ),
            @TranslationEntry(
                key = "OPEN_DIALOG_TITLE",
                text = "Please choose photo file to open"
            ),
            @TranslationEntry(
                key = "OPEN_FAILED",
                text = "Error: photo file cannot be imported"
            ),
            @TranslationEntry(
                key = "TOOLTIP_PREVIEW",
                text = "Photo %name% (%width% x %height% pixels)"
            ),
            @TranslationEntry(
                key = "TRANSFER_FROM_BATTERY",
                text = "Battery type data has been loaded"
            ),
            @TranslationEntry(
                key = "COLUMN_LIID",
                text = "Id"
            ),
            @TranslationEntry(
                key = "COLUMN_LIROWSTATE",
                text = "St"
            ),
            @TranslationEntry(
                key = "COLUMN_LIPHASE",
                text = "Phase"
            ),
            @TranslationEntry(
                key = "COLUMN_LONAME",
                text = "Location"
            ),
            @TranslationEntry(
                key = "COLUMN_LIBEGIN",
                text = "Since"
            ),
            @TranslationEntry(
                key = "COLUMN_LICOMMENT",
                text = "Comment"
            ),
            @TranslationEntry(
                key = "TABLE_TITLE",
                text = "Lifecycle Phases"
            ),
            @TranslationEntry(
                key = "TOOLTIP_ADD",
                text = "Create a new phase"
            ),
            @TranslationEntry(
                key = "TOOLTIP_EDIT",
                text = "Edit the selected phases"
            ),
            @TranslationEntry(
                key = "TOOLTIP_VIEW",
                text = "View the selected phases (read-only)"
            ),
            @TranslationEntry(
                key = "TOOLTIP_COPY",
                text = "Copy the selected phases"
            ),
            @TranslationEntry(
                key = "TOOLTIP_ACTIVE",
                text = "Reactivate the selected phases in list"
            ),
            @TranslationEntry(
                key = "TOOLTIP_INACTIVE",
                text = "Deactivate the selected phases in list"
            ),
            @TranslationEntry(
                key = "TOOLTIP_TRASH",
                text = "Delete the selected phases from list (moved to trash)"
            ),
            @TranslationEntry(
                key = "TOOLTIP_DELETE",
                text = "Delete the selected phases from list"
            ),
            @TranslationEntry(
                key = "POPUP_ADD",
                text = "New Phase..."
            ),
            @TranslationEntry(
                key = "POPUP_EDIT",
                text = "Edit..."
            ),
            @TranslationEntry(
                key = "POPUP_VIEW",
                text = "View..."
            ),
            @TranslationEntry(
                key = "POPUP_COPY",
                text = "Copy..."
            ),
            @TranslationEntry(
                key = "POPUP_ACTIVE",
                text = "Reactivate"
            ),
            @TranslationEntry(
                key = "POPUP_INACTIVE",
                text = "Deactivate"
            ),
            @TranslationEntry(
                key = "POPUP_TRASH",
                text = "Move to Trash"
            ),
            @TranslationEntry(
                key = "POPUP_DELETE",
                text = "Delete..."
            ),
            @TranslationEntry(
                key = "MSG_COPY_DISABLE",
                text = "Lifecycle list is disabled, you must store the new battery first"
            ),
            @TranslationEntry(
                key = "ERROR_CHANGE",
                text = "Error: The selected phase(s) could not be changed"
            ),
            @TranslationEntry(
                key = "SUCCESS_CHANGE",
                text = "Successfully changed %count% phase(s)"
            ),
            @TranslationEntry(
                key = "ERROR_DELETED",
                text = "Error: The selected datasets could not be deleted"
            ),
            @TranslationEntry(
                key = "SUCCESS_DELETED",
                text = "Successfully deleted %count% phase(s) from list"
            ),
            @TranslationEntry(
                key = "ASK_DELETE",
                text = "<html>Shall the phase dataset(s) be deleted from list?<br>You will not be able to restore it, the data will be lost!<br>&nbsp;<br></html>"
            ),
            @TranslationEntry(
                key = "BUTTON_DELETE",
                text = "Delete"
            ),
            @TranslationEntry(
                key = "BUTTON_DELETE_KEEP",
                text = "Keep"
            ),
            @TranslationEntry(
                key = "NAME_EMPTY",
                text = "The battery name cannot be empty"
            ),
            @TranslationEntry(
                key = "NAME_NOT_UNIQUE",
                text = "The battery name already exists"
            ),
            @TranslationEntry(
                key = "TAB_BATTERY",
                text = "My Battery"
            ),
            @TranslationEntry(
                key = "TAB_DATA",
                text = "Data Sheet"
            ),
            @TranslationEntry(
                key = "TAB_PURCHASE",
                text = "Purchase"
            ),
            @TranslationEntry(
                key = "TAB_COMMENT",
                text = "Comment"
            ),
            @TranslationEntry(
                key = "TAB_PHASES",
                text = "Lifecycle"
            )
        }
    )
    public MyBatteryPanel() {
        // A GUI builder at design time gets the full widget tree for preview and stops here,
        // without the filters, listeners or table setup that open installs.
        if (Beans.isDesignTime()) {
            initComponents();
            return;
        }
    }

    // Map keys written by createParams7 and read back by open; renaming one side makes open reject
    // every parameter map.
    protected static final String paramMyIdKey = "PARAM_MYID";
    protected static final String paramConnectorKey = "PARAM_CONNECTOR";
    // Column model of the lifecycle table, in the same order as the DATA_QUERY select list,
    // because the row mapper copies values by position and TableUtil.toRowMap turns a row into a
    // name-to-value map using these entries. The first six carry titles and true; the last six
    // have empty titles and false but are still read by name, for example LOROWSTATE by the
    // location highlighter. Titles are resolved once, when the class loads.
    protected static final ColumnDefinition tableColumns[] = {
        new ColumnDefinition(
            BatteryManager.getLocalizedText(MyBatteryPanel.class, "COLUMN_LIID"),
            "LIID",
            true
        ),
        new ColumnDefinition(
            BatteryManager.getLocalizedText(MyBatteryPanel.class, "COLUMN_LIROWSTATE"),
            "LIROWSTATE",
            true
        ),
        new ColumnDefinition(
            BatteryManager.getLocalizedText(MyBatteryPanel.class, "COLUMN_LIPHASE"),
            "LIPHASE",
            true
        ),
        new ColumnDefinition(
            BatteryManager.getLocalizedText(MyBatteryPanel.class, "COLUMN_LONAME"),
            "LONAME",
            true
        ),
        new ColumnDefinition(
            BatteryManager.getLocalizedText(MyBatteryPanel.class, "COLUMN_LIBEGIN"),
            "LIBEGIN",
            true
        ),
        new ColumnDefinition(
            BatteryManager.getLocalizedText(MyBatteryPanel.class, "COLUMN_LICOMMENT"),
            "LICOMMENT",
            true
        ),
        new ColumnDefinition(
            "",
            "LICREATED",
            false
        ),
        new ColumnDefinition(
            "",
            "LICRUSER",
            false
        ),
        new ColumnDefinition(
            "",
            "LICHANGED",
            false
        ),
        new ColumnDefinition(
            "",
            "LICHUSER",
            false
        ),
        new ColumnDefinition(
            "",
            "LOID",
            false
        ),
        new ColumnDefinition(
            "",
            "LOROWSTATE",
            false
        )
    };

    // 1 = insert, 2 = edit, 3 = copy, 4 = view
    protected int mode                                          = -1;
    // Key of the battery row as a string. open accepts null only in mode 1; elsewhere it fills
    // %limyid% in the lifecycle queries and is parsed as an int by handleAction.
    protected String myId                                       = null;
    // Database reference from the parameters; open rejects it unless it is configured and
    // connected. Every connection this class uses is opened and closed through it.
    protected DatabaseRef connector                             = null;
    // Connection opened by load and held across fillFields and saveRecord, including the first
    // lifecycle phase insert, because resultSet lives on it; onCancel and finalize close it.
    protected Connection connection                             = null;
    // One-row cursor on the battery record from load, read-only in mode 4 and updatable otherwise.
    // fillFields advances it onto the row; saveRecord moves it to the insert row or updates the
    // current row.
    protected ResultSet resultSet                               = null;
    // Read-only cursor on the selected battery type, opened on its own connection by
    // fillFromBatteryType and left open so clearOverlappingValues can compare the widgets with it
    // at save time. That connection is not kept in a field and is recovered through
    // getStatement().getConnection() when closing.
    protected ResultSet typeResultSet                           = null;
    // Status bar set by setTaskMonitor for progress, error and timed messages. initTable hands it
    // to the lifecycle table during the first open, so it has to be set before then for the table
    // to receive it.
    protected StatusBar progressHandler                          = null;
    // Host button for the confirm position. When it is set before the first open, it is bound to
    // change tracking over the form's text fields.
    protected JButton primaryButton                             = null;
    protected JButton secondaryButton                           = null;
    protected JButton thirdButton                               = null;
    protected JButton fourthButton                              = null;
    protected JButton fifthButton                               = null;
    // Set once open has built and wired the widgets; later opens skip that work, and configureUnit
    // defers applying settings until it is true.
    protected boolean initialized                               = false;
    // Components collected by findMatches and locked by pattern; finishSearch unlocks them and
    // sets this back to null, so the two calls go in pairs.
    protected Vector editableComponents                         = null;
    // Binds record columns to the widgets of the battery, data sheet, purchase and comment panels.
    // load creates a new one each time, so it refers to the resultSet of the latest load.
    protected FieldBinder dataBinding = null;

    // Settings passed to configureUnit are kept here so open can apply them once the widgets
    // exist.
    protected String unitId = null;
    protected Config unitConfig = null;

    // Raw bytes and file name of the photo in the preview, or null when there is none. loadPhoto
    // sets them, the clear button and the type checks reset them, and saveRecord writes them to
    // MYPHOTO and MYPHOTONAME.
    protected byte[] photoBytes = null;
    protected String photoName = null;
    // Tells saveRecord in edit mode to rewrite MYPHOTO. It turns true when a photo comes from a
    // file or an existing photo is dropped, and false when a photo is loaded from the record or a
    // battery type; insert and copy write the photo regardless.
    protected boolean photoFromFile = false;

    // Battery type id read from MYBAID by fillFields and updated by fillFromBatteryType; -1 means
    // none. commitRow reapplies the type's values to empty fields when it is not -1.
    protected int batteryTypeId = -1;

    // Builds one parameter map per battery id for open, each holding that id and the shared
    // connector, so a host can open several records at once. For ids {"5", "9"} it returns two
    // Hashtables. Hashtable rejects null values, so a null id or connector throws
    // NullPointerException here.
    public static Object[] createParams7(String myId[], DatabaseRef connector) {

        Object result[] = new Object[myId.length];
        for (int i = 0; i < myId.length; i ++) {
            java.util.Hashtable params = new Hashtable(2);
            params.put(paramMyIdKey, myId[i]);
            params.put(paramConnectorKey, connector);
            result[i] = params;
        }

        return result;

    }

    // Releases what load and fillFromBatteryType left open, in the same order as onCancel: the
    // record cursor and its connection, then the type cursor and the connection behind it. Each
    // close sits in its own guard, so a failure, such as a null typeResultSet, does not stop the
    // next step.
    @Override
    protected void finalize() throws Throwable {

        super.finalize();

        // Drops any components still held from a search that was not finished.
        if (editableComponents != null) editableComponents.removeAllElements();

        DbUtil.close(resultSet);
        try {
            connector.closeConnection(connection, connector.getConnectionName());
        } catch (Exception ignore) { }

        // This local shadows the connection field closed above; it holds the type cursor's own
        // connection, found through its statement because fillFromBatteryType does not store it.
        Connection connection = null;
        try {
            connection = typeResultSet.getStatement().getConnection();
        } catch (Exception ignore) { }

        if (connection != null) {
            DbUtil.close(typeResultSet);
            try {
                connector.closeConnection(connection, connector.getConnectionName());
            } catch (Exception ignore) { }
        }

    }

    // Builds the window title from the localized TITLE text plus the database display name in
    // parentheses, for example "My Batteries (Stock)". Without a connector, or when the lookup
    // fails, only the title text is returned.
    public String getTitle() {

        String result = null;
        if (connector != null) try {
            result = connector.getDatabase().getDisplayName(connector);
        } catch (Exception ignore) { }

        return BatteryManager.getLocalizedText(MyBatteryPanel.class, "TITLE") + (result != null ? " (" + result + ")" : "");
    }

    // Loads the panel icon through IconLoader, using the URL string as the lookup key.
    public ImageIcon getIcon() {
        return (ImageIcon) IconLoader.getInstance().getIcon((Object) batteryIconUrl.toString());
    }

    public void setTaskMonitor(StatusBar progressHandler) {
        this.progressHandler = progressHandler;
    }

    // Stores host buttons by position into the five button fields; any other position is ignored.
    // open reads primaryButton for change tracking.
    public void setButton(int buttonPosition, JButton button) {

        if (buttonPosition == RecordEditor.BUTTON_OK) {
            primaryButton = button;
        } else if (buttonPosition == RecordEditor.BUTTON_CANCEL) {
            secondaryButton = button;
        } else if (buttonPosition == RecordEditor.BUTTON_APPLY) {
            thirdButton = button;
        } else if (buttonPosition == 103) {
            fourthButton = button;
        } else if (buttonPosition == 111) {
            fifthButton = button;
        }

    }

    // Enables or disables every widget inside the six content panels recursively, then lets
    // updateButtonStates recompute the type, manufacturer and dealer buttons from mode and the
    // current selections. super.setEnabled is not called, so this panel's own enabled property
    // stays as it was. Any exception, such as the one raised while the widgets are still null, is
    // swallowed.
    @Override
    public void setEnabled(boolean enabled) {
        try {
            SwingUtil.setEnabledRecursive(batteryPanel, enabled);
            SwingUtil.setEnabledRecursive(dataSheetPanel, enabled);
            SwingUtil.setEnabledRecursive(photoPanel, enabled);
            SwingUtil.setEnabledRecursive(purchasePanel, enabled);
            SwingUtil.setEnabledRecursive(commentPanel, enabled);
            SwingUtil.setEnabledRecursive(lifecyclePanel, enabled);
            updateButtonStates();
        } catch (Exception ignore) { }
    }

    // Collects every component of the form, locks those whose names fit fieldNamePattern through
    // FieldLock, and returns how many components were collected, not only the matched ones. The
    // vector is kept for finishSearch.
    public int findMatches(String fieldNamePattern) {

        editableComponents = new Vector(0);
        SwingUtil.collectComponents(this, editableComponents, null);
        FieldLock.lock(editableComponents, fieldNamePattern);

        return editableComponents.size();
    }

    // Unlocks what findMatches locked with the same pattern and drops the vector; it reads
    // editableComponents, so findMatches has to come first.
    public void finishSearch(String fieldNamePattern) {
        FieldLock.unlock(editableComponents, fieldNamePattern);
        editableComponents.removeAllElements();
        editableComponents = null;
    }

    // Prepares the form for export: fieldMap ties each tab title to its panel, processorMap gives
    // compound widgets a formatter that joins value and unit into one string, and the photo label
    // is listed separately. The titles are read from tabbedPane, so open must have set the
    // localized titles first. The formatters ignore their arguments and read the widgets when they
    // are called, each returning an empty string on failure.
    public ValueMap buildFormatters() {

        ValueMap fieldMap = null;
        Hashtable processorMap = null;
        java.util.Vector photoNames = null;

        fieldMap = new ValueMap(3);
        fieldMap.put(tabbedPane.getTitleAt(0), batteryPanel);
        fieldMap.put(tabbedPane.getTitleAt(1), dataSheetPanel);
        fieldMap.put(tabbedPane.getTitleAt(2), purchasePanel);
        fieldMap.put(tabbedPane.getTitleAt(3), commentPanel);
        fieldMap.put(tabbedPane.getTitleAt(4), lifecyclePanel);

        processorMap = new Hashtable(1);
        // Appends a volt sign to non-blank text, so "1,5" becomes "1,5 V" and blank text stays
        // empty.
        processorMap.put(voltageField, (ValueFormatter) (Object origVal, int column, int order, Component comp) -> {
            try {
                String voltVal  = voltageField.getText();
                return !voltVal.trim().isEmpty() ? voltVal + " V" : "";
            } catch (Exception ignore) { }
            return "";
        });
        // Joins capacity and the selected unit key, so "2400" with key K gives "2400 K"; no unit
        // selection throws inside and yields an empty string.
        processorMap.put(capacityField, (ValueFormatter) (Object origVal, int column, int order, Component comp) -> {
            try {
                String capVal  = capacityField.getText();
                String capUnit = String.valueOf((Object) ((DeviceSelection) capacityUnitCombo.getSelectedItem()).getKey());
                return !capVal.trim().isEmpty() ? capVal + " " + capUnit : "";
            } catch (Exception ignore) { }
            return "";
        });
        // Describes normal charging as hours, time unit key, the localized "at" label, current and
        // current unit key. With hours "14", time key T, no current and current key C it returns
        // "14 T at ? C"; blank hours give an empty string even when a current is entered.
        processorMap.put(stdChargeHField, (ValueFormatter) (Object origVal, int column, int order, Component comp) -> {
            try {
                String chargeH  = stdChargeHField.getText();
                String chargeMa = stdChargeMaField.getText();
                String timePer  = ((DeviceSelection) stdTimeUnitCombo.getSelectedItem()).getKey();
                String chargeCu = ((DeviceSelection) stdChargeUnitCombo.getSelectedItem()).getKey();

                StringBuilder resultVal = new StringBuilder(0);
                if (!chargeH.trim().isEmpty()) {
                    resultVal.append(chargeH + " " + timePer + " " + labelStdChargeUnit_I18N.getText());
                    resultVal.append(" " + (!chargeMa.trim().isEmpty() ? chargeMa : "?") + " " + chargeCu);
                }
                return resultVal.toString();
            } catch (Exception ignore) { }
            return "";
        });
        // Same composition as the normal charging formatter, built from the fast charging widgets
        // and their own "at" label.
        processorMap.put(fstChargeHField, (ValueFormatter) (Object origVal, int column, int order, Component comp) -> {
            try {
                String chargeH  = fstChargeHField.getText();
                String chargeMa = fstChargeMaField.getText();
                String timePer  = ((DeviceSelection) fstTimeUnitCombo.getSelectedItem()).getKey();
                String chargeCu = ((DeviceSelection) fstChargeUnitCombo.getSelectedItem()).getKey();

                StringBuilder resultVal = new StringBuilder(0);
                if (!chargeH.trim().isEmpty()) {
                    resultVal.append(chargeH + " " + timePer + " " + labelFstChargeUnit_I18N.getText());
                    resultVal.append(" " + (!chargeMa.trim().isEmpty() ? chargeMa : "?") + " " + chargeCu);
                }
                return resultVal.toString();
            } catch (Exception ignore) { }
            return "";
        });
        // Joins price and currency key, so "19.90" with key X becomes "19.90 X"; a blank price
        // yields an empty string.
        processorMap.put(priceField, (ValueFormatter) (Object origVal, int column, int order, Component comp) -> {
            try {
                String priceVal = priceField.getText();
                String currency = String.valueOf((Object) ((DeviceSelection) currencyCombo.getSelectedItem()).getKey());
                return !priceVal.trim().isEmpty() ? priceVal + " " + currency : "";
            } catch (Exception ignore) { }
            return "";
        });
        // Shows the warranty date text followed by the selected period key in parentheses, so date
        // text D with key P gives "D (P)"; a blank date gives an empty string.
        processorMap.put(warrantyField, (ValueFormatter) (Object origVal, int column, int order, Component comp) -> {
            try {
                String warrVal  = warrantyField.getTextField().getText();
                String warrPer  = String.valueOf(((DeviceSelection) warrantyCombo.getSelectedItem()).getKey());
                return !warrVal.trim().isEmpty() ? warrVal + " (" + warrPer + ")" : "";
            } catch (Exception ignore) { }
            return "";
        });
        // Turns every row of the lifecycle table into one line, joined by newlines: phase label,
        // state label in parentheses, location, then the localized Since text with the begin value
        // in parentheses, then the comment. The row map comes from tableColumns, so these lookups
        // depend on its names. A failure prints a stack trace and returns an empty string.
        processorMap.put(lifecycleTable, (ValueFormatter) (Object origVal, int column, int order, Component comp) -> {
            try {
                Object dataRows[][] = lifecycleTable.getAllRows();

                StringBuilder resultVal = new StringBuilder(0);
                for (Object row[]: dataRows) {
                    Hashtable originals     = TableUtil.toRowMap(row, tableColumns);
                    String liPhase = PhaseCellRenderer.phaseLabel(String.valueOf(originals.get("LIPHASE")));
                    String liStatus = StateRenderer.getLabel(String.valueOf(originals.get("LIROWSTATE")));
                    String liLocation = String.valueOf(originals.get("LONAME"));
                    String liSince = BatteryManager.getLocalizedText(MyBatteryPanel.class, "COLUMN_LIBEGIN") + " " + originals.get("LIBEGIN");
                    String liComment = String.valueOf(originals.get("LICOMMENT"));
                    if (resultVal.length() >= 1) resultVal.append("\n");
                    resultVal.append(liPhase + " (" + liStatus + ") " + liLocation + " (" + liSince + ") " + liComment);
                }

                return resultVal.toString();
            } catch (Exception catchAll) {
                catchAll.printStackTrace();
            }

            return "";
        });

        photoNames = new java.util.Vector(0);
        photoNames.addElement(labelMYPHOTO_I18N);
        return FormExport.build(fieldMap, processorMap, photoNames);
    }

    // Checks the parameters, builds and wires the widgets on the first call, shows the loading
    // message and returns this panel as the editor component. It throws IllegalArgumentException
    // when params is not a Hashtable, the id is null outside mode 1, or the connector is absent,
    // unconfigured or disconnected. mode is stored before these checks, so it keeps the new value
    // even when the call throws. The loading message stays until commitRow clears it.
    public java.awt.Component open(Object params, int mode) {

        boolean paramError = false;

        if (params instanceof Hashtable) {
            try {
                // Stored first because the id check on the next lines depends on it: mode 1 may
                // arrive without an id.
                this.mode = mode;
                Hashtable parameters = (Hashtable) params;
                myId = (String) parameters.get(paramMyIdKey);
                if (myId == null && this.mode != 1) paramError = true;
                connector = (DatabaseRef) parameters.get(paramConnectorKey);
                if (connector == null || !connector.isConfigured() || !connector.isConnected()) {
                    paramError = true;
                }
            } catch (Exception catchAll) {
                catchAll.printStackTrace();
                paramError = true;
            }
        } else {
            paramError = true;
        }

        if (paramError) {
            throw new IllegalArgumentException("Parameter params is invalid, call createParams() properly first");
        }

        // One-time setup: build the widgets, localize the tab titles, install input filters, track
        // changes, attach listeners, then prepare and load the lifecycle table. Later calls reuse
        // all of it with the new parameters.
        if (!initialized) {

            initComponents();

            // Tab indexes 0 to 4 follow the order in initComponents; buildFormatters and
            // onActivate address tabs by the same indexes.
            tabbedPane.setTitleAt(0, BatteryManager.getLocalizedText(this.getClass(), "TAB_BATTERY"));
            tabbedPane.setTitleAt(1, BatteryManager.getLocalizedText(this.getClass(), "TAB_DATA"));
            tabbedPane.setTitleAt(2, BatteryManager.getLocalizedText(this.getClass(), "TAB_PURCHASE"));
            tabbedPane.setTitleAt(3, BatteryManager.getLocalizedText(this.getClass(), "TAB_COMMENT"));
            tabbedPane.setTitleAt(4, BatteryManager.getLocalizedText(this.getClass(), "TAB_PHASES"));

            labelMYID_I18N.setLabelFor(idValueLabel);
            labelMYPHOTO_I18N.setLabelFor(labelPreview_I18N);
            // The id label shows the AUTO_INCREMENT text until fillFields writes a stored id; in
            // copy mode it keeps this text because the copy gets a fresh id when saved.
            idValueLabel.setText(BatteryManager.getLocalizedText(MyBatteryPanel.class, "AUTO_INCREMENT"));

            // The filters limit year input to non-negative numbers from 1900 to 2050.
            SwingUtil.setNegativeAllowed(yearField, false);
            SwingUtil.installFilter(yearField, NumberFilter.of(Integer.valueOf(1900), Integer.valueOf(2050)));

            // Voltage and capacity accept decimals from 0 to 100000 in the number format of the
            // user's locale, with the same pattern fillFields and saveRecord use to format and
            // parse, so text typed here parses back on save.
            TranslationBundle translation = BatteryManager.getInstance().getLocale();
            SwingUtil.installFilter(
                voltageField,
                NumberFilter.of(
                    0D,
                    100000D,
                    TranslationBundle.localeOf(translation),
                    "##########.##########"
                )
            );
            SwingUtil.installFilter(
                capacityField,
                NumberFilter.of(
                    0D,
                    100000D,
                    TranslationBundle.localeOf(translation),
                    "##########.##########"
                )
            );
            // Charge times accept 0 to 1000 and charge currents 0 to 10000, with negative input
            // refused.
            SwingUtil.setNegativeAllowed(stdChargeHField, false);
            SwingUtil.installFilter(stdChargeHField, NumberFilter.of(0, 1000));
            SwingUtil.setNegativeAllowed(stdChargeMaField, false);
            SwingUtil.installFilter(stdChargeMaField, NumberFilter.of(0, 10000));
            SwingUtil.setNegativeAllowed(fstChargeHField, false);
            SwingUtil.installFilter(fstChargeHField, NumberFilter.of(0, 1000));
            SwingUtil.setNegativeAllowed(fstChargeMaField, false);
            SwingUtil.installFilter(fstChargeMaField, NumberFilter.of(0, 10000));

            BatteryManager.countTexts(this, MyBatteryPanel.class);

            ComboUtil.fillRowStates(statusCombo, null, 7);
            ComboUtil.fillWarrantyPeriods(warrantyCombo, null, true);
            ComboUtil.fillCurrencies(currencyCombo, null, true);

            // Gathers text fields from every panel and history fields from the battery and data
            // sheet panels only. Each plain text field is tracked directly and each history field
            // through its inner text field.
            Vector trackFields = new Vector(0);
            SwingUtil.collectComponents(batteryPanel, trackFields, JTextField.class.getName());
            SwingUtil.collectComponents(batteryPanel, trackFields, HistoryField.class.getName());
            SwingUtil.collectComponents(dataSheetPanel, trackFields, JTextField.class.getName());
            SwingUtil.collectComponents(dataSheetPanel, trackFields, HistoryField.class.getName());
            SwingUtil.collectComponents(purchasePanel, trackFields, JTextField.class.getName());
            SwingUtil.collectComponents(commentPanel, trackFields, JTextField.class.getName());
            SwingUtil.collectComponents(lifecyclePanel, trackFields, JTextField.class.getName());
            for (Component trackField: (Vector<Component>) trackFields) {
                if (trackField instanceof JTextField) {
                    SwingUtil.trackChanges((JTextField) trackField);
                } else {
                    HistoryField trackCombo = (HistoryField) trackField;
                    SwingUtil.trackChanges(trackCombo.getTextField());
                }
            }
            // Builds an array parallel to trackFields, swapping each history field for its inner
            // text field, and binds it to the confirm button; nothing is bound when the host did
            // not set primaryButton before this first open.
            if (primaryButton != null) {
                JTextField trackedFields[] = new JTextField[trackFields.size()];
                for (int i = 0; i < trackedFields.length; i ++) {
                    if (trackFields.elementAt(i) instanceof JTextField) {
                        trackedFields[i] = (JTextField) trackFields.elementAt(i);
                    } else {
                        trackedFields[i] = ((HistoryField) trackFields.elementAt(i)).getTextField();
                    }
                }
                SwingUtil.bindChangeButton(primaryButton, trackedFields);
            }

            // Gives the first-column labels of the battery, data sheet and comment tabs one shared
            // width.
            SwingUtil.equalizeWidths(new Component[] { labelMYBAID_I18N, labelFstCharging_I18N, labelMYCOMMENT_I18N });

            // attach action listeners
            buttonAddBatt_I18N.addActionListener(this);
            buttonEditBatt_I18N.addActionListener(this);
            buttonViewBatt_I18N.addActionListener(this);
            buttonCopyBatt_I18N.addActionListener(this);
            buttonAddOrg_I18N.addActionListener(this);
            buttonEditOrg_I18N.addActionListener(this);
            buttonViewOrg_I18N.addActionListener(this);
            buttonCopyOrg_I18N.addActionListener(this);
            buttonAddDeal_I18N.addActionListener(this);
            buttonEditDeal_I18N.addActionListener(this);
            buttonViewDeal_I18N.addActionListener(this);
            buttonCopyDeal_I18N.addActionListener(this);
            buttonOpenFile_I18N.addActionListener(this);
            buttonClearPreview_I18N.addActionListener(this);

            // Switching tabs moves focus to the new tab's first field through focusSelectedField.
            tabbedPane.addChangeListener((ChangeEvent evt) -> {
                focusSelectedField();
            });

            // A change in the type, manufacturer or dealer combo re-evaluates which neighbouring
            // buttons are enabled. The type combo gets this panel as a second listener only in
            // commitRow, so no type values are copied while fillFields selects the stored type.
            ActionListener actionListener = (ActionEvent evtAction) -> {
                updateButtonStates();
            };
            batteryTypeCombo.addActionListener(actionListener);
            organizationCombo.addActionListener(actionListener);
            dealerCombo.addActionListener(actionListener);

            orderDateField.addFocusListener(new ExpiryDateFocusListener(this));

            // initTable must run before loadLifecycleData, since the columns and renderers have to
            // exist before a row source is attached; loadLifecycleData does nothing while the
            // connector is disconnected.
            initTable();
            loadLifecycleData();

            // Set before configureUnit is replayed, because configureUnit returns early until this
            // flag is true; settings given before the first open are applied here.
            initialized = true;

            if (unitConfig != null) {
                configureUnit(unitId, unitConfig);
            }

        }

        // Shown on every open, also for an already built form; commitRow resets the message and
        // the indeterminate bar in its finally block.
        if (progressHandler != null) {
            progressHandler.getProgressPanel().getProgressBar().setIndeterminate(true);
            progressHandler.showMessage(BatteryManager.getLocalizedText(MyBatteryPanel.class, "LOADING"), MessageType.PROGRESS);
        }

        return this;
    }

    // Refills every lookup combo and history field from the database, opens the record cursor on a
    // new connection, publishes the record keys, refreshes the lifecycle table and binds the
    // panels to the cursor. The cursor is left before its first row so fillFields can call next.
    // Any exception is printed and swallowed, which leaves later state such as dataBinding as it
    // was.
    public void load(Object record, Properties parameters) {

        try {

            // Passing -1 preselects nothing.
            reloadBatteryTypes(-1);
            reloadOrganizations(-1, -1);
            reloadSizes();
            reloadIecs();
            reloadSizeOthers();
            reloadCellTypes();

            // Each unit combo is emptied before it is filled, so repeated loads on the same form
            // do not add the items twice.
            rechargeableCombo.removeAllItems();
            ComboUtil.fillYesNo(rechargeableCombo, null, true);
            capacityUnitCombo.removeAllItems();
            BatteryQueries.fillCapacityUnits(capacityUnitCombo, null, true);
            stdTimeUnitCombo.removeAllItems();
            BatteryQueries.fillTimeUnits(stdTimeUnitCombo, null, true);
            stdChargeUnitCombo.removeAllItems();
            BatteryQueries.fillCurrentUnits(stdChargeUnitCombo, null, true);
            fstTimeUnitCombo.removeAllItems();
            BatteryQueries.fillTimeUnits(fstTimeUnitCombo, null, true);
            fstChargeUnitCombo.removeAllItems();
            BatteryQueries.fillCurrentUnits(fstChargeUnitCombo, null, true);

            // Kept in a field because the cursor on it stays open until saveRecord or onCancel.
            connection = connector.openConnection(connector.getConnectionName());
            // Insert mode asks for id "-1" so that an updatable cursor exists for saveRecord's
            // moveToInsertRow; fillFields does not read it in that mode. View mode requests a
            // read-only cursor.
            resultSet = BatteryQueries.queryMyBatteriesByIds(
                connector,
                connection,
                new String[] { mode == 1 ? "-1" : myId },
                7,
                mode == 4 ? ResultSet.CONCUR_READ_ONLY : ResultSet.CONCUR_UPDATABLE
            );

            // When a row exists, its key columns are copied into parameters for the host, then the
            // cursor is rewound, since fillFields advances onto the row itself with next.
            resultSet.beforeFirst();
            if (resultSet.next()) {
                DbUtil.storeKeys(resultSet, parameters, connector);
                resultSet.beforeFirst();
            }

            // Refreshes the phase list for this battery before the panels are bound.
            refreshLifecycle();

            // A new binder per load, named after this class and covering four panels; the
            // lifecycle panel is not bound.
            dataBinding = new FieldBinder(this.getClass().getSimpleName());
            dataBinding.bind(connector, resultSet, new Container[]{ batteryPanel, dataSheetPanel, purchasePanel, commentPanel });

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    // Moves the cursor onto the record and copies it into the widgets, returning the binder's
    // result. In mode 1, or when the cursor has no row, it returns true and leaves the widgets as
    // they are; an exception returns false. The type combo's listener is removed first so
    // selecting the stored type does not copy type values over the record; commitRow adds it back.
    public boolean fillFields(Object record) {

        boolean returnValue = false;

        batteryTypeCombo.removeActionListener(this);
        try {

            // next is only reached outside insert mode, because the condition short-circuits.
            if (mode != 1 && resultSet.next()) {

                returnValue = dataBinding.fillFields(resultSet);

                // Copy mode keeps the automatic id text, since the copy is saved under a new id.
                if (mode != 3) {
                    idValueLabel.setText(resultSet.getString("MYID").trim());
                }
                // The change stamp is shown only when both time and user are set; the creation
                // stamp is read unconditionally and its user trimmed.
                if (resultSet.getObject("MYCHANGED") != null && resultSet.getString("MYCHUSER") != null) {
                    changedPanel.setTimestamp(resultSet.getTimestamp("MYCHANGED"));
                    changedPanel.setUser(resultSet.getString("MYCHUSER").trim());
                }
                createdPanel.setTimestamp(resultSet.getTimestamp("MYCREATED"));
                createdPanel.setUser(resultSet.getString("MYCRUSER").trim());

                // Decimal columns are formatted in the user's locale with the shared pattern, and
                // values of zero or less show as empty text; getDouble reads SQL NULL as 0, so an
                // unset voltage also appears blank. For example 1.5 becomes "1,5" under a locale
                // with a decimal comma.
                double tempValue = resultSet.getDouble("MYVOLTAGE");
                TranslationBundle translation = BatteryManager.getInstance().getLocale();
                String convertedValue = NumberFormatter.format(
                    tempValue,
                    TranslationBundle.localeOf(translation),
                    "##########.##########",
                    String.valueOf(tempValue)
                );
                voltageField.setText(tempValue > 0 ? convertedValue : "");

                tempValue = resultSet.getDouble("MYCAPACITY");
                convertedValue = NumberFormatter.format(
                    tempValue,
                    TranslationBundle.localeOf(translation),
                    "##########.##########",
                    String.valueOf(tempValue)
                );
                capacityField.setText(tempValue > 0 ? convertedValue : "");

                // A photo that cannot be read or decoded is reported and does not stop the fill.
                // fromFile is false, so in edit mode saveRecord leaves the stored photo alone
                // unless it is replaced or cleared later.
                try {
                    byte photoBytes[] = connector.readBlob(resultSet, "MYPHOTO");
                    if (photoBytes != null && photoBytes.length >= 1) {
                        String photoName = resultSet.getString("MYPHOTONAME");
                        loadPhoto(new ByteArrayInputStream(photoBytes), photoName, false);
                    }
                } catch (Exception ignore) {
                    ignore.printStackTrace();
                }

                // Null dates leave the date fields as they are.
                java.sql.Date refDate = resultSet.getDate("MYORDERDATE");
                if (refDate != null) {
                    orderDateField.setDate(refDate);
                }
                refDate = resultSet.getDate("MYWARRANTY");
                if (refDate != null) {
                    warrantyField.setDate(refDate);
                }
                tempValue = resultSet.getDouble("MYPRICE");
                convertedValue = NumberFormatter.format(
                    tempValue,
                    TranslationBundle.localeOf(translation),
                    "##########.##########",
                    String.valueOf(tempValue)
                );
                priceField.setText(tempValue > 0 ? convertedValue : "");

                // Remembered so commitRow can apply the type's values to empty fields.
                batteryTypeId = resultSet.getInt("MYBAID");

            } else {
                returnValue = true;
            }


        } catch (Exception e) {
            returnValue = false;
            e.printStackTrace();
        }

        return returnValue;
    }

    // Completes the fill outside insert mode: the binder finishes, change tracking is reset so
    // loaded values count as unchanged, and a remembered battery type fills still-empty fields
    // without overwriting. That type fill also opens typeResultSet, which clearOverlappingValues
    // compares against when saving. The finally block clears the loading message and re-attaches
    // the type combo listener, so later user selections copy type data even when the fill failed.
    public boolean commitRow(Object record) {

        boolean returnValue = true;

        try {
            if (mode != 1) {
                returnValue = dataBinding.finishFill(resultSet);
                dataBinding.resetChanges();
                if (batteryTypeId != -1) {
                    fillFromBatteryType(false);
                }
            }
        } catch (Exception catchAll) {
            catchAll.printStackTrace();
            returnValue = false;
        } finally {
            if (progressHandler != null) {
                progressHandler.showMessage("", MessageType.INFO);
                progressHandler.getProgressPanel().getProgressBar().setIndeterminate(false);
            }
            batteryTypeCombo.addActionListener(this);
        }

        return returnValue;
    }

    // Insert and copy modes start on the battery tab and disable the lifecycle tab at index 4,
    // since phases need a stored battery id; other modes enable it. Focus then goes to the current
    // tab's first field.
    public void onActivate(Object record) {
        boolean idLocked = mode == 1 || mode == 3;
        if (idLocked) tabbedPane.setSelectedComponent(batteryScroll);
        tabbedPane.setEnabledAt(4, !idLocked);
        focusSelectedField();
    }

    // Returns false, with an error on the status bar, when the name is blank or isNameUnique
    // rejects it in insert, copy or edit mode; view mode passes without checks. For example, a
    // name of three spaces trims to empty and shows NAME_EMPTY.
    public boolean validateInput(Object record) {

        boolean validateOk = true;
        if (mode == 1 || mode == 3 || mode == 2) {
            // The assignment stores the blank test in validateOk, and the inner one replaces it
            // with the uniqueness result.
            if (validateOk = !nameField.getText().trim().isEmpty()) {
                if (!(validateOk = isNameUnique(nameField.getText()))) {
                    String message = BatteryManager.getLocalizedText(this.getClass(), "NAME_NOT_UNIQUE");
                    progressHandler.showMessage(message, MessageType.ERROR);
                }
            } else {
                String message = BatteryManager.getLocalizedText(this.getClass(), "NAME_EMPTY");
                progressHandler.showMessage(message, MessageType.ERROR);
            }
        }

        return validateOk;
    }

    // Writes the form into the record and persists it, returning whether storing succeeded. Insert
    // and copy move the cursor to its insert row and get a new MYID; edit captures a before-image
    // first. Type-equal values are blanked, bound fields stored, then photo, audit columns,
    // numbers and dates are set by hand before insertRow or updateRow. The change log gets before
    // and after images, and a new battery gets a first NEW phase. On an exception parameters are
    // cleared and false returned; the finally block shows the outcome.
    public boolean saveRecord(Object issue, Properties parameters) {

        if (progressHandler != null) {
            progressHandler.getProgressPanel().getProgressBar().setIndeterminate(true);
            progressHandler.showMessage(BatteryManager.getLocalizedText(MyBatteryPanel.class, "SAVING"), MessageType.PROGRESS);
        }

        boolean storeOk = false;
        DbRecord oldRecord = null;
        DbRecord newRecord = null;
        Integer myBatteryId = null;
        Integer liBatteryId = null;
        try {

            // Pairs of column name and blob value handed to RecordMapper.capture, so the captured
            // images include the photo.
            List newBlobs = null;
            if (mode == 1 || mode == 3) {
                resultSet.moveToInsertRow();
            } else {
                newBlobs = new ArrayList();
                // Edit mode re-reads the stored photo and writes the same value back, or null when
                // there is none, and records it in newBlobs so the before-image captured next
                // includes it.
                byte oldBlob[] = connector.readBlob(resultSet, "MYPHOTO");
                if (oldBlob != null) {
                    newBlobs.add(new ImmutablePair("MYPHOTO", RecordMapper.toBlobValue(oldBlob)));
                    connector.writeBlob(resultSet, "MYPHOTO", oldBlob);
                } else {
                    newBlobs.add(new ImmutablePair("MYPHOTO", RecordMapper.toBlobValue((byte[]) null)));
                    resultSet.updateObject("MYPHOTO", null);
                }
                oldRecord = RecordMapper.capture(resultSet, connector, newBlobs);
                // The id is read before anything is overwritten, for the update log entry.
                myBatteryId = resultSet.getInt("MYID");
            }

            // Must precede storeFields: values equal to the selected type are blanked in the
            // widgets, so only the differences reach the record, and commitRow's type fill shows
            // the type values again on the next load. Example: ID 1 reads "LR6" and the type's
            // BAID1 is "LR6", so an empty string is stored.
            clearOverlappingValues();
            storeOk = dataBinding.storeFields(resultSet);
            dataBinding.commitChanges();

            // A false result from storeFields skips every later write, so nothing is inserted or
            // updated and the error message appears.
            if (storeOk) {
                // A fresh list for the after-image.
                newBlobs = new ArrayList();
                if (mode == 1 || mode == 3) {
                    // New and copied batteries take the next MYBATTERY id from the connector; the
                    // value also keys the insert log entry and the first phase.
                    liBatteryId = connector.nextId(connector.getTableName("MYBATTERY"), "MYBATTERY");
                    resultSet.updateInt("MYID", liBatteryId);
                }
                // Insert and copy write the photo in every case; edit writes it only when
                // photoFromFile is set. Example: in edit mode the user clears an existing photo,
                // so photoFromFile is true and photoBytes null, and MYPHOTO becomes NULL with an
                // empty MYPHOTONAME; an untouched photo keeps the value written back above.
                if (photoFromFile || mode == 1 || mode == 3) {
                    if (photoBytes != null && photoName != null) {
                        connector.writeBlob(resultSet, "MYPHOTO", photoBytes);
                        newBlobs.add(new ImmutablePair("MYPHOTO", RecordMapper.toBlobValue(photoBytes)));
                        resultSet.updateString("MYPHOTONAME", photoName);
                    } else {
                        resultSet.updateObject("MYPHOTO", null);
                        newBlobs.add(new ImmutablePair("MYPHOTO", RecordMapper.toBlobValue((byte[]) null)));
                        resultSet.updateString("MYPHOTONAME", "");
                    }
                }
                // New rows get a creation stamp and existing rows a change stamp, each with the
                // current time and the connector's user name.
                DatabaseManager helper = BatteryManager.getInstance().getDatabaseManager();
                if (mode == 1 || mode == 3) {
                    resultSet.updateTimestamp("MYCREATED", new Timestamp(new java.util.Date().getTime()));
                    resultSet.updateString("MYCRUSER", helper.getUserName(connector));
                } else {
                    resultSet.updateTimestamp("MYCHANGED", new Timestamp(new java.util.Date().getTime()));
                    resultSet.updateString("MYCHUSER", helper.getUserName(connector));
                }
                TranslationBundle translation = BatteryManager.getInstance().getLocale();

                // Parsing uses the locale pattern and falls back to Double.parseDouble of the raw
                // text, or to -1 when that fails as well; results of zero or less store NULL.
                // Example: "3,7" under a decimal-comma locale gives 3.7, while empty text fails
                // both ways, ends at -1 and stores NULL.
                double val = -1;
                try {
                    double fallback = -1;
                    try {
                        // Double.parseDouble accepts only a dot as decimal separator, so this
                        // fallback covers plain text such as "3.7" and throws for comma text.
                        fallback = Double.parseDouble(voltageField.getText());
                    } catch (Exception ignore) {
                    }
                    val = NumberFormatter.parse(
                        voltageField.getText(),
                        TranslationBundle.localeOf(translation),
                        "##########.##########",
                        fallback
                    );
                } catch (Exception ignore) {
                }
                if (val <= 0.0D) {
                    resultSet.updateObject("MYVOLTAGE", null);
                } else {
                    resultSet.updateDouble("MYVOLTAGE", val);
                }

                // Capacity follows the same parse and NULL rule as voltage.
                val = -1D;
                try {
                    double fallback = -1;
                    try {
                        fallback = Double.parseDouble(capacityField.getText());
                    } catch (Exception ignore) {
                    }
                    val = NumberFormatter.parse(
                        capacityField.getText(),
                        TranslationBundle.localeOf(translation),
                        "##########.##########",
                        fallback
                    );
                } catch (Exception ignore) { }
                if (val <= 0.0D) {
                    resultSet.updateObject("MYCAPACITY", null);
                } else {
                    resultSet.updateDouble("MYCAPACITY", val);
                }

                // Each date is stored as a java.sql.Date of the same instant; an empty field or a
                // getDate failure stores NULL.
                java.util.Date dateVal = null;
                try {
                    dateVal = orderDateField.getDate();
                } catch (Exception ignore) { }
                if (dateVal == null) {
                    resultSet.updateObject("MYORDERDATE", null);
                } else {
                    resultSet.updateDate("MYORDERDATE", new Date(dateVal.getTime()));
                }
                dateVal = null;
                try {
                    dateVal = warrantyField.getDate();
                } catch (Exception ignore) { }
                if (dateVal == null) {
                    resultSet.updateObject("MYWARRANTY", null);
                } else {
                    resultSet.updateDate("MYWARRANTY", new Date(dateVal.getTime()));
                }

                // Price uses the same parse rule, so a zero price is stored as NULL rather than 0.
                val = -1D;
                try {
                    double fallback = -1;
                    try {
                        fallback = Double.parseDouble(priceField.getText());
                    } catch (Exception ignore) {
                    }
                    val = NumberFormatter.parse(
                        priceField.getText(),
                        TranslationBundle.localeOf(translation),
                        "##########.##########",
                        fallback
                    );
                } catch (Exception ignore) { }
                if (val <= 0.0D) {
                    resultSet.updateObject("MYPRICE", null);
                } else {
                    resultSet.updateDouble("MYPRICE", val);
                }

                // persist record
                DbUtil.storeKeys(resultSet, parameters, connector);
                // For a new row the after-image is captured from the insert row before insertRow,
                // and the insert is logged under the new id. For an existing row updateRow runs
                // first, then the image is captured and logged with the before-image and the id
                // read earlier.
                if (mode == 1 || mode == 3) {
                    newRecord = RecordMapper.capture(resultSet, connector, newBlobs);
                    connector.insertRow(resultSet);
                    helper.checkInsert(connector, "MYBATTERY", newRecord, liBatteryId);
                } else {
                    connector.updateRow(resultSet);
                    newRecord = RecordMapper.capture(resultSet, connector, newBlobs);
                    helper.checkUpdate(connector, "MYBATTERY", oldRecord, newRecord, myBatteryId);
                }

                // A new or copied battery receives an initial NEW lifecycle phase dated now,
                // written on the record's connection.
                if (liBatteryId != null && (mode == 1 || mode == 3)) {
                    BatteryLifecycle.insertLifecyclePhase(connector, connection, liBatteryId, "NEW", new java.util.Date());
                }

            }

        } catch (Exception ignore) {
            // Clearing parameters leaves the host without keys for a failed save.
            ignore.printStackTrace();
            parameters.clear();
            storeOk = false;
        } finally {

            // The bar stops and shows an empty info message on success or ERROR_SAVE on failure.
            if (progressHandler != null) {

                progressHandler.getProgressPanel().getProgressBar().setIndeterminate(false);
                if (storeOk) {
                    progressHandler.showMessage("", MessageType.INFO);
                } else {
                    String message = BatteryManager.getLocalizedText(MyBatteryPanel.class, "ERROR_SAVE");
                    progressHandler.showMessage(message, MessageType.ERROR);
                }

            }

        }

        return storeOk;
    }

    // Resets the status combo to its first item and closes the record cursor, its connection, and
    // the type cursor with the connection found through its statement, in the same order as
    // finalize. Failures are ignored at each step; a later load opens a new connection.
    public void onCancel(Object record) {

        statusCombo.setSelectedIndex(0);
        DbUtil.close(resultSet);
        try {
            connector.closeConnection(connection, connector.getConnectionName());
        } catch (Exception ignore) { }

        Connection connection = null;
        try {
            connection = typeResultSet.getStatement().getConnection();
        } catch (Exception ignore) { }
        if (connection != null) {
            DbUtil.close(typeResultSet);
            try {
                connector.closeConnection(connection, connector.getConnectionName());
            } catch (Exception ignore) { }
        }

    }

    // Empties the form for the next record: text and history fields on all panels, the comment
    // area, id label, time stamps, preview and photo state, the remembered type and the lifecycle
    // table. Combo selections are left alone; load refills those lists.
    public void clearFields(Object issue) {
        Vector clearComponents = new Vector(0);
        SwingUtil.collectComponents(batteryPanel, clearComponents, JTextField.class.getName());
        SwingUtil.collectComponents(batteryPanel, clearComponents, HistoryField.class.getName());
        SwingUtil.collectComponents(dataSheetPanel, clearComponents, JTextField.class.getName());
        SwingUtil.collectComponents(dataSheetPanel, clearComponents, HistoryField.class.getName());
        SwingUtil.collectComponents(purchasePanel, clearComponents, JTextField.class.getName());
        SwingUtil.collectComponents(commentPanel, clearComponents, JTextField.class.getName());
        SwingUtil.collectComponents(lifecyclePanel, clearComponents, JTextField.class.getName());
        // Items that are not plain text fields are history fields, which have their own setText.
        for (Component clearComponent: (Vector<Component>) clearComponents) {
            if (clearComponent instanceof JTextField) {
                ((JTextField) clearComponent).setText("");
            } else {
                ((HistoryField) clearComponent).setText("");
            }
        }
        commentArea.setText("");
        idValueLabel.setText(BatteryManager.getLocalizedText(MyBatteryPanel.class, "AUTO_INCREMENT"));
        changedPanel.clear();
        createdPanel.clear();
        labelPreview_I18N.setIcon(null);
        labelPreview_I18N.setToolTipText(null);
        photoBytes = null;
        photoName = null;
        photoFromFile = false;
        batteryTypeId = -1;

        lifecycleTable.reset();
    }

    // Remembers the unit id and settings, then applies them only once the form is built; open
    // replays this call after the first build. Applying attaches this panel to the table's state
    // filter, so a filter change reaches actionPerformed and reloads the phases, and restores the
    // table layout, the category history and the warranty and currency selections.
    public void configureUnit(String id, Config settings) {

        this.unitId = id;
        this.unitConfig = settings;

        if (!initialized) return;

        // adjust settings
        lifecycleTable.getStateFilter().addActionListener(this);

        // Keys combine the unit id with component names, and storeUnit writes the same keys, so a
        // name changed on only one side loses the stored settings.
        lifecycleTable.configureUnit(unitId + ".tablePanelLifecycle", settings);
        ConfigBinder.restoreHistory(unitId, settings, categoryField, "historyField_MYCATEGORY");
        ConfigBinder.restoreSelection(unitId, settings, warrantyCombo, "comboBoxWarranty");
        ConfigBinder.restoreSelection(unitId, settings, currencyCombo, "comboBox_MYCURRENCY");
    }

    // Saves the same settings configureUnit restores, under the id passed in rather than the
    // stored unitId.
    public void storeUnit(String id, Config settings) {
        lifecycleTable.storeUnit(id + ".tablePanelLifecycle", settings);
        ConfigBinder.storeHistory(id, settings, categoryField, "historyField_MYCATEGORY");
        ConfigBinder.storeSelection(id, settings, warrantyCombo, "comboBoxWarranty");
        ConfigBinder.storeSelection(id, settings, currencyCombo, "comboBox_MYCURRENCY");
    }

    public void unitRegistered(UnitRef unitRef, String id) {
    }

    public void unitUnregistered(UnitRef unitRef, String id) {
    }

    // Requests focus for the first field of the battery, data sheet or comment tab; the purchase
    // and lifecycle tabs get no request.
    protected void focusSelectedField() {
        if (tabbedPane.getSelectedComponent() == batteryScroll) {
            new FocusRequester(nameField);
        } else if (tabbedPane.getSelectedComponent() == dataSheetScroll) {
            new FocusRequester(sizeField);
        } else if (tabbedPane.getSelectedComponent() == commentScroll) {
            new FocusRequester(commentArea);
        } else if (tabbedPane.getSelectedComponent() == lifecyclePanel) {

        }
    }

    // Refills the type combo from QUERY_BATTERY_ALL and selects selectedId, or nothing for -1. The
    // pattern "(%rowstates%)" is a regular expression whose parentheses only group, so it matches
    // the bare marker, which is replaced by the DbUtil row-state list.
    protected void reloadBatteryTypes(int selectedId) {
        batteryTypeCombo.removeAllItems();
        String qry = BatteryManager.getDatabaseText(BatteryQueries.class, "QUERY_BATTERY_ALL", connector, true).replaceAll("(%rowstates%)", DbUtil.rowStates(3));
        ComboUtil.fillFromQuery(batteryTypeCombo, connector, connector.getDatabase(), qry, selectedId != -1 ? String.valueOf(selectedId) : null, true, false, false);
    }

    // One query fills both the manufacturer and the dealer combo, each with its own preselection,
    // so both lists hold the same organizations.
    protected void reloadOrganizations(int selectedOrgId, int selectedDealId) {
        organizationCombo.removeAllItems();
        dealerCombo.removeAllItems();
        String qry = BatteryManager.getDatabaseText(OrganizationDao.class, "QUERY_ORGANIZATION_ALL", connector, true).replaceAll("(%rowstates%)", DbUtil.rowStates(3));
        ComboUtil.fillFromQuery(organizationCombo, connector, connector.getDatabase(), qry, selectedOrgId != -1 ? String.valueOf(selectedOrgId) : null, true, false, false);
        ComboUtil.fillFromQuery(dealerCombo, connector, connector.getDatabase(), qry, selectedDealId != -1 ? String.valueOf(selectedDealId) : null, true, false, false);
    }

    // Clears the history field's text and entries, then fills its history from QUERY_SIZE_ALL with
    // the same row-state substitution as the combos.
    protected void reloadSizes() {
        sizeField.setText((String) null);
        sizeField.setHistory(new String[0]);
        String qry = BatteryManager.getDatabaseText(BatteryQueries.class, "QUERY_SIZE_ALL", connector, true).replaceAll("(%rowstates%)", DbUtil.rowStates(3));
        ComboUtil.fillHistory(sizeField, connector, connector.getDatabase(), qry, true, false, false);
    }

    // Same refill for the IEC name history from QUERY_IEC_ALL.
    protected void reloadIecs() {
        iecField.setText((String) null);
        iecField.setHistory(new String[0]);
        String qry = BatteryManager.getDatabaseText(BatteryQueries.class, "QUERY_IEC_ALL", connector, true).replaceAll("(%rowstates%)", DbUtil.rowStates(3));
        ComboUtil.fillHistory(iecField, connector, connector.getDatabase(), qry, true, false, false);
    }

    // Same refill for the other-sizes history from QUERY_SIZE_OTHER_ALL.
    protected void reloadSizeOthers() {
        sizeOtherField.setText((String) null);
        sizeOtherField.setHistory(new String[0]);
        String qry = BatteryManager.getDatabaseText(BatteryQueries.class, "QUERY_SIZE_OTHER_ALL", connector, true).replaceAll("(%rowstates%)", DbUtil.rowStates(3));
        ComboUtil.fillHistory(sizeOtherField, connector, connector.getDatabase(), qry, true, false, false);
    }

    // Same refill for the cell type history from QUERY_CELLTYPE_ALL.
    protected void reloadCellTypes() {
        cellTypeField.setText((String) null);
        cellTypeField.setHistory(new String[0]);
        String qry = BatteryManager.getDatabaseText(BatteryQueries.class, "QUERY_CELLTYPE_ALL", connector, true).replaceAll("(%rowstates%)", DbUtil.rowStates(3));
        ComboUtil.fillHistory(cellTypeField, connector, connector.getDatabase(), qry, true, false, false);
    }

    // Reads the stream fully in 1024-byte chunks into photoBytes, closing it through
    // try-with-resources, and decodes the bytes as an icon. A decodable image is scaled into the
    // preview label less 5 pixels each way, and name, origin flag and tooltip are set. Otherwise,
    // read errors included, the photo is dropped, the preview cleared and OPEN_FAILED shown for
    // 15000 ms. Example tooltip: a 640 by 480 file named front.png reads "Photo front.png (640 x
    // 480 pixels)".
    protected void loadPhoto(InputStream photoStream, String photoName, boolean fromFile) {

        try (InputStream inputStream = photoStream) {

            // read photo bytes
            byte buf[] = null;
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            int len = 0;
            buf = new byte[1024];
            while ((len = inputStream.read(buf)) != -1) os.write(buf, 0, len);
            os.flush();
            photoBytes = os.toByteArray();
            ImageIcon photoIcon = SwingUtil.createIcon(photoBytes);
            // ImageIcon reports -1 for width or height when the image could not be loaded, which
            // sends the bytes to the failure path below.
            if (photoIcon != null && photoIcon.getIconWidth() != -1 && photoIcon.getIconHeight() != -1) {

                // Scaling uses the label's current size, so the preview fits the space the layout
                // gave it.
                Dimension previewSize = labelPreview_I18N.getSize();
                Image photoImage = SwingUtil.scaleImage(photoIcon.getImage(), this, previewSize.width - 5, previewSize.height - 5);
                labelPreview_I18N.setIcon(new ImageIcon(photoImage));

                this.photoName = photoName;
                this.photoFromFile = fromFile;

                // Markers are passed as regular expressions with grouping parentheses, matching
                // the bare %width%, %height% and %name% in the text.
                String message = BatteryManager.getLocalizedText(
                    MyBatteryPanel.class,
                    "TOOLTIP_PREVIEW",
                    new String[] { "(%width%)", "(%height%)", "(%name%)" },
                    new String[] { String.valueOf(photoIcon.getIconWidth()), String.valueOf(photoIcon.getIconHeight()), String.valueOf(this.photoName) }
                );
                labelPreview_I18N.setToolTipText(message);
                // Clearing the text removes the designer's tip so only the image shows.
                labelPreview_I18N.setText(null);
                return;

            }

        } catch (Exception catched) {
            catched.printStackTrace();
        }

        // Here photoBytes is either the undecodable bytes just read or, when reading threw before
        // the assignment, the previous photo. For a file source with bytes present the flag
        // becomes true, so a following edit save writes MYPHOTO as NULL.
        this.photoFromFile = fromFile && photoBytes != null;
        photoBytes = null;
        this.photoName = null;

        labelPreview_I18N.setIcon(null);
        labelPreview_I18N.setToolTipText(null);

        String message = BatteryManager.getLocalizedText(MyBatteryPanel.class, "OPEN_FAILED");
        progressHandler.showTimedMessage(message, MessageType.ERROR, 15000);

    }

    // Enables the four buttons beside each lookup combo. A selected key that does not parse as an
    // int, or no selection, counts as -1. Add needs an editable mode, edit and copy need a
    // selection and an editable mode, view needs a selection. Example: with type key "12" in mode
    // 2 all four type buttons are on; in mode 4 only view is.
    protected void updateButtonStates() {

        int selectedId = -1;
        try {
            selectedId = Integer.parseInt(String.valueOf((Object) ((DeviceSelection) batteryTypeCombo.getSelectedItem()).getKey()));
        } catch (Exception ignore) { }
        boolean readMode = mode == 4;
        buttonAddBatt_I18N.setEnabled(!readMode);
        buttonEditBatt_I18N.setEnabled(selectedId != -1 && !readMode);
        buttonViewBatt_I18N.setEnabled(selectedId != -1);
        buttonCopyBatt_I18N.setEnabled(selectedId != -1 && !readMode);

        selectedId = -1;
        try {
            selectedId = Integer.parseInt(String.valueOf((Object) ((DeviceSelection) organizationCombo.getSelectedItem()).getKey()));
        } catch (Exception ignore) { }
        // Manufacturer buttons also follow the combo's own enabled state, which setEnabled changes
        // recursively.
        boolean comboEnabled = organizationCombo.isEnabled();
        buttonAddOrg_I18N.setEnabled(comboEnabled && !readMode);
        buttonEditOrg_I18N.setEnabled(selectedId != -1 && comboEnabled && !readMode);
        buttonViewOrg_I18N.setEnabled(selectedId != -1 && comboEnabled);
        buttonCopyOrg_I18N.setEnabled(selectedId != -1 && comboEnabled && !readMode);

        selectedId = -1;
        try {
            selectedId = Integer.parseInt(String.valueOf((Object) ((DeviceSelection) dealerCombo.getSelectedItem()).getKey()));
        } catch (Exception ignore) { }
        // Dealer buttons depend on mode and selection only, not on the dealer combo's enabled
        // state.
        buttonAddDeal_I18N.setEnabled(!readMode);
        buttonEditDeal_I18N.setEnabled(selectedId != -1 && !readMode);
        buttonViewDeal_I18N.setEnabled(selectedId != -1);
        buttonCopyDeal_I18N.setEnabled(selectedId != -1 && !readMode);

    }

    // Copies a battery type's data into the form. With overwrite every listed field takes the
    // type's value; without it only empty text fields and combos at index 0 are filled. View mode
    // returns at once. The previous type cursor and its connection are closed, a new read-only
    // cursor is opened and kept, and batteryTypeId ends as the selected id, or -1 when none
    // parses, before the buttons are updated.
    protected void fillFromBatteryType(boolean overwrite) {

        if (mode == 4) return;

        int selectedId = -1;
        try {
            selectedId = Integer.parseInt(String.valueOf((Object) ((DeviceSelection) batteryTypeCombo.getSelectedItem()).getKey()));
        } catch (Exception ignore) { }

        if (selectedId != -1) {

            Connection oldConnection = null;
            try {
                // The old connection is fetched before the cursor closes, since it is reached only
                // through the cursor's statement.
                oldConnection = typeResultSet.getStatement().getConnection();
            } catch (Exception ignore) { }
            DbUtil.close(typeResultSet);
            typeResultSet = null;
            if (oldConnection != null) {
                try {
                    connector.closeConnection(oldConnection, connector.getConnectionName());
                } catch (Exception ignore) { }
            }
            try {

                // Afterwards this connection is reachable only through typeResultSet; onCancel,
                // finalize and the next call here close it that way.
                Connection connection = connector.openConnection(connector.getConnectionName());
                typeResultSet = BatteryQueries.queryBatteriesByIds(
                    connector,
                    connection,
                    new String[] { String.valueOf(selectedId) },
                    7,
                    ResultSet.CONCUR_READ_ONLY
                );
                // When no type row matches, nothing is copied and no message appears.
                if (typeResultSet.next()) {

                    // The manufacturer is set from BAOGID when overwriting or when the combo still
                    // sits on its first item.
                    if (overwrite || organizationCombo.getSelectedIndex() == 0) {
                        organizationCombo.setSelectedItem(ComboUtil.findItem(organizationCombo, (Object) String.valueOf(typeResultSet.getInt("BAOGID"))));
                    }
                    if (overwrite || id1Field.getText().trim().isEmpty()) {
                        id1Field.setText(typeResultSet.getString("BAID1"));
                    }
                    if (overwrite || id2Field.getText().trim().isEmpty()) {
                        id2Field.setText(typeResultSet.getString("BAID2"));
                    }
                    if (overwrite || urlField.getText().trim().isEmpty()) {
                        urlField.setText(typeResultSet.getString("BAURL"));
                    }
                    // The int named year is reused for every whole-number column below; values
                    // below 1, including NULL read as 0, show as empty text. Example: BAYEAR 0
                    // leaves the year blank, BASTDCHARGEH 14 shows "14".
                    int year = typeResultSet.getInt("BAYEAR");
                    if (overwrite || yearField.getText().trim().isEmpty()) {
                        yearField.setText(year >= 1 ? String.valueOf(year) : "");
                    }
                    if (overwrite || sizeField.getText().trim().isEmpty()) {
                        sizeField.setText(typeResultSet.getString("BASIZE"));
                    }
                    if (overwrite || iecField.getText().trim().isEmpty()) {
                        iecField.setText(typeResultSet.getString("BAIEC"));
                    }
                    if (overwrite || sizeOtherField.getText().trim().isEmpty()) {
                        sizeOtherField.setText(typeResultSet.getString("BASIZEOTHER"));
                    }
                    if (overwrite || cellTypeField.getText().trim().isEmpty()) {
                        cellTypeField.setText(typeResultSet.getString("BACELLTYPE"));
                    }
                    if (overwrite || rechargeableCombo.getSelectedIndex() == 0) {
                        rechargeableCombo.setSelectedItem(ComboUtil.findItem(rechargeableCombo, (Object) typeResultSet.getString("BARECHARGEABLE")));
                    }
                    // Voltage and capacity use the same locale formatting and
                    // non-positive-to-empty rule as fillFields.
                    double val = typeResultSet.getDouble("BAVOLTAGE");
                    if (overwrite || voltageField.getText().trim().isEmpty()) {
                        TranslationBundle translation = BatteryManager.getInstance().getLocale();
                        String convertedValue = NumberFormatter.format(
                            val,
                            TranslationBundle.localeOf(translation),
                            "##########.##########",
                            String.valueOf(val)
                        );
                        voltageField.setText(val > 0 ? convertedValue : "");
                    }
                    val = typeResultSet.getDouble("BACAPACITY");
                    if (overwrite || capacityField.getText().trim().isEmpty()) {
                        TranslationBundle translation = BatteryManager.getInstance().getLocale();
                        String convertedValue = NumberFormatter.format(
                            val,
                            TranslationBundle.localeOf(translation),
                            "##########.##########",
                            String.valueOf(val)
                        );
                        capacityField.setText(val > 0 ? convertedValue : "");
                    }
                    if (overwrite || capacityUnitCombo.getSelectedIndex() == 0) {
                        // The stored capacity unit is trimmed before it is matched against the
                        // combo keys.
                        capacityUnitCombo.setSelectedItem(ComboUtil.findItem(capacityUnitCombo, (Object) typeResultSet.getString("BACAPAUNIT").trim()));
                    }
                    year = typeResultSet.getInt("BASTDCHARGEH");
                    if (overwrite || stdChargeHField.getText().trim().isEmpty()) {
                        stdChargeHField.setText(year >= 1 ? String.valueOf(year) : "");
                    }
                    year = typeResultSet.getInt("BASTDCHARGEMA");
                    if (overwrite || stdChargeMaField.getText().trim().isEmpty()) {
                        stdChargeMaField.setText(year >= 1 ? String.valueOf(year) : "");
                    }
                    if (overwrite || stdTimeUnitCombo.getSelectedIndex() == 0) {
                        stdTimeUnitCombo.setSelectedItem(ComboUtil.findItem(stdTimeUnitCombo, (Object) typeResultSet.getString("BASTDTIMEUNIT")));
                    }
                    if (overwrite || stdChargeUnitCombo.getSelectedIndex() == 0) {
                        stdChargeUnitCombo.setSelectedItem(ComboUtil.findItem(stdChargeUnitCombo, (Object) typeResultSet.getString("BASTDCHRGUNIT")));
                    }
                    year = typeResultSet.getInt("BAFSTCHARGEH");
                    if (overwrite || fstChargeHField.getText().trim().isEmpty()) {
                        fstChargeHField.setText(year >= 1 ? String.valueOf(year) : "");
                    }
                    year = typeResultSet.getInt("BAFSTCHARGEMA");
                    if (overwrite || fstChargeMaField.getText().trim().isEmpty()) {
                        fstChargeMaField.setText(year >= 1 ? String.valueOf(year) : "");
                    }
                    if (overwrite || fstTimeUnitCombo.getSelectedIndex() == 0) {
                        fstTimeUnitCombo.setSelectedItem(ComboUtil.findItem(fstTimeUnitCombo, (Object) typeResultSet.getString("BAFSTTIMEUNIT")));
                    }
                    if (overwrite || fstChargeUnitCombo.getSelectedIndex() == 0) {
                        fstChargeUnitCombo.setSelectedItem(ComboUtil.findItem(fstChargeUnitCombo, (Object) typeResultSet.getString("BAFSTCHRGUNIT")));
                    }
                    // The photo comes from the type when overwriting or when the form has none. A
                    // type without a photo clears the current one and sets photoFromFile when a
                    // photo was present; a type photo goes through loadPhoto as not coming from a
                    // file.
                    if (overwrite || photoBytes == null) {
                        byte[] photoBytes = connector.readBlob(typeResultSet, "BAPHOTO");
                        if (photoBytes == null || photoBytes.length < 1) {
                            this.photoFromFile = this.photoBytes != null;
                            this.photoBytes = null;
                            photoName = null;
                            labelPreview_I18N.setIcon(null);
                            labelPreview_I18N.setToolTipText(null);
                        } else {
                            loadPhoto(
                                new ByteArrayInputStream(photoBytes),
                                typeResultSet.getString("BAPHOTONAME"),
                                false
                            );
                        }
                    }

                    // Confirms the transfer on the status bar for 15000 ms.
                    String message = BatteryManager.getLocalizedText(MyBatteryPanel.class, "TRANSFER_FROM_BATTERY");
                    progressHandler.showTimedMessage(message, MessageType.INFO, 15000);

                }

            } catch (Exception catched) {
                catched.printStackTrace();
            }

        }

        // Set even when nothing was selected, so batteryTypeId can become -1 here.
        batteryTypeId = selectedId;

        updateButtonStates();
    }

    // Runs before storing: for the selected type, every widget whose value still equals the type's
    // value is emptied, or its combo reset to index 0, so the record keeps only values that differ
    // from the type. It needs typeResultSet on the type row from fillFromBatteryType and does
    // nothing without a selected type or a cursor. Each field has its own try block, so one
    // failing column does not stop the rest. Comparisons are exact: "LR6" against BAID1 "LR6"
    // clears the field, "LR6 " does not.
    protected void clearOverlappingValues() {

        int typeId = -1;
        try {
            typeId = Integer.parseInt(String.valueOf((Object) ((DeviceSelection) batteryTypeCombo.getSelectedItem()).getKey()));
        } catch (Exception ignore) { }

        if (typeId != -1 && typeResultSet != null) {

            try {
                // The selected manufacturer key is compared as an int; a null selection counts as
                // 0 and an unparsable key as -1. Example: BAOGID 5 with key "5" selected resets
                // the combo to its first item.
                int original = typeResultSet.getInt("BAOGID");
                DeviceSelection dev = (DeviceSelection) organizationCombo.getSelectedItem();
                int updated = -1;
                try {
                    updated = dev != null ? Integer.parseInt(String.valueOf((Object) dev.getKey())) : 0;
                } catch (Exception ignore) { }

                if (original == updated) {
                    organizationCombo.setSelectedIndex(0);
                }

            } catch (Exception catched) {
                catched.printStackTrace();
            }

            try {
                if (!id1Field.getText().equals(typeResultSet.getString("BAID1"))) {
                } else {
                    id1Field.setText("");
                }

            } catch (Exception catched) {
                catched.printStackTrace();
            }

            try {
                if (!id2Field.getText().equals(typeResultSet.getString("BAID2"))) {
                } else {
                    id2Field.setText("");
                }

            } catch (Exception catched) {
                catched.printStackTrace();
            }

            try {
                if (!urlField.getText().equals(typeResultSet.getString("BAURL"))) {
                } else {
                    urlField.setText("");
                }

            } catch (Exception catched) {
                catched.printStackTrace();
            }

            try {
                int original = typeResultSet.getInt("BAYEAR");
                // The year text is compared with BAYEAR as text, or with empty text when BAYEAR is
                // -1.
                if (!yearField.getText().equals(original != -1 ? String.valueOf(original) : "")) {
                } else {
                    yearField.setText("");
                }

            } catch (Exception catched) {
                catched.printStackTrace();
            }

            try {
                if (!sizeField.getText().equals(typeResultSet.getString("BASIZE"))) {
                } else {
                    sizeField.setText("");
                }

            } catch (Exception catched) {
                catched.printStackTrace();
            }

            try {
                if (!iecField.getText().equals(typeResultSet.getString("BAIEC"))) {
                } else {
                    iecField.setText("");
                }

            } catch (Exception catched) {
                catched.printStackTrace();
            }

            try {
                if (!sizeOtherField.getText().equals(typeResultSet.getString("BASIZEOTHER"))) {
                } else {
                    sizeOtherField.setText("");
                }

            } catch (Exception catched) {
                catched.printStackTrace();
            }

            try {
                if (!cellTypeField.getText().equals(typeResultSet.getString("BACELLTYPE"))) {
                } else {
                    cellTypeField.setText("");
                }

            } catch (Exception catched) {
                catched.printStackTrace();
            }

            // Combo items may be DeviceSelection objects, compared by key, or plain strings; a
            // match with the type's value resets the combo to its first item. A NULL column makes
            // equals throw, which only skips this field.
            try {
                String original = typeResultSet.getString("BARECHARGEABLE");
                Object item = rechargeableCombo.getSelectedItem();
                String selected = "";
                if (item instanceof DeviceSelection) {
                    selected = String.valueOf((Object) ((DeviceSelection) item).getKey());
                } else if (item instanceof String) {
                    selected = (String) item;
                }
                if (original.equals(selected)) {
                    rechargeableCombo.setSelectedIndex(0);
                }

            } catch (Exception catched) {
                catched.printStackTrace();
            }

            // The type's voltage is formatted as in fillFromBatteryType and compared with the
            // field text, so "1,5" matches BAVOLTAGE 1.5 under a decimal-comma locale.
            try {
                double original = typeResultSet.getDouble("BAVOLTAGE");
                TranslationBundle translation = BatteryManager.getInstance().getLocale();
                String convertedValue = NumberFormatter.format(
                    original,
                    TranslationBundle.localeOf(translation),
                    "##########.##########",
                    String.valueOf(original)
                );
                if (!voltageField.getText().equals(original != -1.0D ? convertedValue : "")) {
                } else {
                    voltageField.setText("");
                }

            } catch (Exception catched) {
                catched.printStackTrace();
            }

            try {
                double original = typeResultSet.getDouble("BACAPACITY");
                TranslationBundle translation = BatteryManager.getInstance().getLocale();
                String convertedValue = NumberFormatter.format(
                    original,
                    TranslationBundle.localeOf(translation),
                    "##########.##########",
                    String.valueOf(original)
                );
                if (!capacityField.getText().equals(original != -1.0D ? convertedValue : "")) {
                } else {
                    capacityField.setText("");
                }

            } catch (Exception catched) {
                catched.printStackTrace();
            }

            try {
                // Both unit strings are trimmed before comparing, in line with the trimmed lookup
                // in fillFromBatteryType.
                String original = typeResultSet.getString("BACAPAUNIT").trim();
                Object item = capacityUnitCombo.getSelectedItem();
                String selected = "";
                if (item instanceof DeviceSelection) {
                    selected = String.valueOf((Object) ((DeviceSelection) item).getKey()).trim();
                } else if (item instanceof String) {
                    selected = (String) item;
                }
                if (original.equals(selected)) {
                    capacityUnitCombo.setSelectedIndex(0);
                }

            } catch (Exception catched) {
                catched.printStackTrace();
            }

            // Whole-number charge values are compared as plain integer text, for example "14"
            // against BASTDCHARGEH 14.
            try {
                int original = typeResultSet.getInt("BASTDCHARGEH");
                if (stdChargeHField.getText().equals(original != -1 ? String.valueOf(original) : "")) {
                    stdChargeHField.setText("");
                }

            } catch (Exception catched) {
                catched.printStackTrace();
            }

            try {
                int original = typeResultSet.getInt("BASTDCHARGEMA");
                if (stdChargeMaField.getText().equals(original != -1 ? String.valueOf(original) : "")) {
                    stdChargeMaField.setText("");
                }

            } catch (Exception catched) {
                catched.printStackTrace();
            }

            try {
                String original = typeResultSet.getString("BASTDTIMEUNIT");
                Object item = stdTimeUnitCombo.getSelectedItem();
                String selected = "";
                if (item instanceof DeviceSelection) {
                    selected = String.valueOf((Object) ((DeviceSelection) item).getKey());
                } else if (item instanceof String) {
                    selected = (String) item;
                }
                if (original.equals(selected)) {
                    stdTimeUnitCombo.setSelectedIndex(0);
                }

            } catch (Exception catched) {
                catched.printStackTrace();
            }

            try {
                String original = typeResultSet.getString("BASTDCHRGUNIT");
                Object item = stdChargeUnitCombo.getSelectedItem();
                String selected = "";
                if (item instanceof DeviceSelection) {
                    selected = String.valueOf((Object) ((DeviceSelection) item).getKey());
                } else if (item instanceof String) {
                    selected = (String) item;
                }
                if (original.equals(selected)) {
                    stdChargeUnitCombo.setSelectedIndex(0);
                }

            } catch (Exception catched) {
                catched.printStackTrace();
            }

            try {
                int original = typeResultSet.getInt("BAFSTCHARGEH");
                if (fstChargeHField.getText().equals(original != -1 ? String.valueOf(original) : "")) {
                    fstChargeHField.setText("");
                }

            } catch (Exception catched) {
                catched.printStackTrace();
            }

            try {
                int original = typeResultSet.getInt("BAFSTCHARGEMA");
                if (fstChargeMaField.getText().equals(original != -1 ? String.valueOf(original) : "")) {
                    fstChargeMaField.setText("");
                }

            } catch (Exception catched) {
                catched.printStackTrace();
            }

            try {
                String original = typeResultSet.getString("BAFSTTIMEUNIT");
                Object item = fstTimeUnitCombo.getSelectedItem();
                String selected = "";
                if (item instanceof DeviceSelection) {
                    selected = String.valueOf((Object) ((DeviceSelection) item).getKey());
                } else if (item instanceof String) {
                    selected = (String) item;
                }
                if (original.equals(selected)) {
                    fstTimeUnitCombo.setSelectedIndex(0);
                }

            } catch (Exception catched) {
                catched.printStackTrace();
            }

            try {
                String original = typeResultSet.getString("BAFSTCHRGUNIT");
                Object item = fstChargeUnitCombo.getSelectedItem();
                String selected = "";
                if (item instanceof DeviceSelection) {
                    selected = String.valueOf((Object) ((DeviceSelection) item).getKey());
                } else if (item instanceof String) {
                    selected = (String) item;
                }
                if (original.equals(selected)) {
                    fstChargeUnitCombo.setSelectedIndex(0);
                }

            } catch (Exception catched) {
                catched.printStackTrace();
            }

            // A photo whose name equals the type's BAPHOTONAME is dropped, and photoFromFile is
            // set when bytes were present, so an edit save writes MYPHOTO as NULL rather than a
            // copy of the type's photo.
            try {
                if (photoName != null && photoName.equals(typeResultSet.getString("BAPHOTONAME"))) {
                    this.photoFromFile = this.photoBytes != null;
                    this.photoBytes = null;
                    photoName = null;
                    labelPreview_I18N.setIcon(null);
                    labelPreview_I18N.setToolTipText(null);
                }

            } catch (Exception catched) {
                catched.printStackTrace();
            }

        }

    }

    // Sets up the lifecycle table once: title, icon, toolbar and popup, action definitions, the
    // Delete key binding, columns and renderers per column. Toolbar events and the key reach
    // actionPerformed, which dispatches on the action names defined here.
    protected void initTable() {

        lifecycleTable.setTitle(BatteryManager.getLocalizedText(MyBatteryPanel.class, "TABLE_TITLE"));
        ImageIcon actionIcon = (ImageIcon) IconLoader.getInstance().getIcon((Object) recycleIconUrl.toString());
        lifecycleTable.setIcon(actionIcon);
        lifecycleTable.setShowToolBar(true);
        lifecycleTable.getTable().setSelectionPolicy(-1);
        lifecycleTable.setPopupEnabled(true);

        lifecycleTable.getTable().getActionMap().put("cut", new ShortcutAction(this, "cut"));
        // enabled only when every selected phase is already in the trash
        RowCheck rowCheck = (Component comp) -> {
            Object tableData[][] = ((TablePanel) comp).getSelectedRows();
            // An empty selection yields false. Example: rows in states D and D enable the button,
            // rows in D and A do not.
            boolean validSelect = tableData.length >= 1;
            for (Object rowValues[]: tableData) {

                Hashtable originalData = TableUtil.toRowMap(rowValues, tableColumns);
                if (!originalData.get("LIROWSTATE").equals("D")) {
                    return false;
                }

            }

            return validSelect;
        };
        TableToolBar toolBar = lifecycleTable.getToolBar();
        // The first argument of each action is the command actionPerformed compares, so "Add",
        // "Edit", "View", "Copy", "Active", "Inactive", "Trash" and "Delete" must stay in step
        // with it. Only Delete carries the trash check.
        ToolbarAction actionDefs[] = {
            new ToolbarAction(
                "Add",
                BatteryManager.getLocalizedText(this.getClass(), "TOOLTIP_ADD"),
                BatteryManager.getLocalizedText(this.getClass(), "POPUP_ADD")
            ),
            new ToolbarAction("Separator"),
            new ToolbarAction(
                "Edit",
                BatteryManager.getLocalizedText(this.getClass(), "TOOLTIP_EDIT"),
                BatteryManager.getLocalizedText(this.getClass(), "POPUP_EDIT")
            ).setCardinality("+"),
            new ToolbarAction(
                "View",
                BatteryManager.getLocalizedText(this.getClass(), "TOOLTIP_VIEW"),
                BatteryManager.getLocalizedText(this.getClass(), "POPUP_VIEW")
            ).setCardinality("+"),
            new ToolbarAction(
                "Copy",
                BatteryManager.getLocalizedText(this.getClass(), "TOOLTIP_COPY"),
                BatteryManager.getLocalizedText(this.getClass(), "POPUP_COPY")
            ).setCardinality("+"),
            new ToolbarAction("Separator"),
            new ToolbarAction(
                "Active",
                BatteryManager.getLocalizedText(this.getClass(), "TOOLTIP_ACTIVE"),
                BatteryManager.getLocalizedText(this.getClass(), "POPUP_ACTIVE")
            ),
            new ToolbarAction(
                "Inactive",
                BatteryManager.getLocalizedText(this.getClass(), "TOOLTIP_INACTIVE"),
                BatteryManager.getLocalizedText(this.getClass(), "POPUP_INACTIVE")
            ),
            new ToolbarAction(
                "Trash",
                BatteryManager.getLocalizedText(this.getClass(), "TOOLTIP_TRASH"),
                BatteryManager.getLocalizedText(this.getClass(), "POPUP_TRASH")
            ).setCardinality("+"),
            new ToolbarAction(
                "Delete", BatteryManager.getLocalizedText(this.getClass(), "TOOLTIP_DELETE"), null, "+",
                BatteryManager.getLocalizedText(this.getClass(), "POPUP_DELETE")
            ).setEnabledCheck(rowCheck)
        };
        toolBar.setActions(actionDefs);
        // Toolbar actions are delivered to actionPerformed on this panel.
        toolBar.addListener(this);

        // Pressing Delete while the table has focus sends the Delete button's action command to
        // this panel; deleteLifecycles checks that the button is enabled, so the key does nothing
        // unless every selected phase is in the trash.
        KeyStroke deleteKey = KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_DELETE, 0);
        lifecycleTable.getTable().registerKeyboardAction(
            this,
            ((AbstractButton) toolBar.getButton("Delete")).getActionCommand(),
            deleteKey,
            JComponent.WHEN_FOCUSED
        );

        // Columns come from tableColumns; the renderers below are attached by column name.
        lifecycleTable.setColumns(tableColumns);

        // install table renderers
        StateRenderer liStatus = new StateRenderer();
        lifecycleTable.setRenderer("LIROWSTATE", liStatus);

        // Begin dates arrive as yyyy-MM-dd text and are displayed in the full date style of the
        // locale named by the DATE_TIME_LOCALE text.
        Locale defaultLocale = new Locale(CoreConfig.getText(StatusBar.class, "DATE_TIME_LOCALE"));
        DateFormat storeDateFormat        = new SimpleDateFormat("yyyy-MM-dd");
        DateFormat displayDateFormat      = DateFormat.getDateInstance(DateFormat.FULL, defaultLocale);
        DateRenderer phaseBegin = new DateRenderer(
            storeDateFormat,
            displayDateFormat
        );
        lifecycleTable.setRenderer("LIBEGIN", phaseBegin);

        // A double click acts like the Edit toolbar button.
        lifecycleTable.setDoubleClickButton((JButton) lifecycleTable.getToolBar().getButton("Edit"));

        // The location cell is rendered as inactive when the row's hidden LOROWSTATE is "I"; a
        // read error prints and renders it normally.
        RowHighlighter liLocation = new RowHighlighter();
        liLocation.setInactiveCheck((comp, row, column) -> {
            try {
                String status = String.valueOf((Object) lifecycleTable.getCellValue(row, "LOROWSTATE"));
                if (status.equals("I")) return true;
            } catch (Exception catched) {
                catched.printStackTrace();
            }

            return false;
        }
        );
        lifecycleTable.setRenderer("LONAME", liLocation);

        PhaseCellRenderer phaseRenderer = new PhaseCellRenderer(lifecycleTable);
        lifecycleTable.setRenderer("LIPHASE", phaseRenderer);

        // Ids are right-aligned like numbers.
        NumberRenderer liId = new NumberRenderer();
        liId.setHorizontalAlignment(SwingConstants.RIGHT);
        lifecycleTable.setRenderer("LIID", liId);

        // Uses progressHandler as set at this moment, so a status bar given after the first open
        // does not reach the table.
        lifecycleTable.setStatusBar(progressHandler);
        lifecycleTable.getTable().getSelectionModel().addListSelectionListener(
            new SelectionRefreshListener(this)
        );

    }

    // Creates the table's row source once, and does nothing while the connector is disconnected.
    // The two query builders run at each load, so they pick up the current row-state filter and
    // myId. The row mapper turns the twelve selected values into the twelve table columns,
    // formatting the id and wrapping the location in a link cell.
    protected void loadLifecycleData() {

        if (!connector.isConnected()) return;

        // This check makes repeated calls harmless; refreshLifecycle reloads the existing source
        // instead.
        if (lifecycleTable.getModel() == null) {

            QueryBuilder queryBuilder = () -> {
                String queryStatement = BatteryManager.getDatabaseText(MyBatteryPanel.class, "DATA_QUERY", connector, true);
                // %rowstates% is replaced through a regular expression and %limyid% through
                // StringMatcher.replace, both inside the stored template.
                queryStatement = queryStatement.replaceAll("(%rowstates%)", lifecycleTable.getRowStateFilter());
                queryStatement = StringMatcher.replace(queryStatement, "(%limyid%)", myId);
                return queryStatement;
            };
            QueryBuilder countBuilder = () -> {
                String queryStatement = BatteryManager.getDatabaseText(MyBatteryPanel.class, "COUNT_QUERY", connector, true);
                queryStatement = queryStatement.replaceAll("(%rowstates%)", lifecycleTable.getRowStateFilter());
                queryStatement = StringMatcher.replace(queryStatement, "(%limyid%)", myId);
                return queryStatement;
            };
            // The model combines the connector with the count and data query builders.
            RowSource phaseModel = new DataTableModel(
                connector,
                countBuilder,
                queryBuilder
            );
            // Clicking a location link parses LOID from the cell's user object, opens that
            // location through LocationQueries.saveLocations and then deactivates the link.
            LinkHandler liNavigator = (LinkCell cell) -> {
                int locationId = Integer.parseInt(String.valueOf((Object) cell.getUserObject()));
                LocationQueries.saveLocations(
                    new String[] { String.valueOf(locationId) },
                    2,
                    null
                );
                cell.setActive(false);
            };
            // Maps a source row by position. Example: 12345, "A", phase, "Garage", begin, comment,
            // four audit values, 4 and "A" become the id "12,345" under a locale with comma
            // grouping, the same state and phase, a link labelled Garage, the next seven values
            // unchanged with LOID 4 also set as the link's user object, and the final LOROWSTATE.
            phaseModel.setRowMapper((final Object baseRow[]) -> {
                TranslationBundle translation = BatteryManager.getInstance().getLocale();
                int rowIdx = 0;
                int sourceIdx = 0;
                Object transformedRow[] = new Object[tableColumns.length];

                Object rowValue = baseRow[sourceIdx ++];
                // The formatting fallback reparses the id as an int, so a non-numeric id throws
                // here.
                transformedRow[rowIdx ++] = NumberFormatter.format(
                    rowValue,
                    TranslationBundle.localeOf(translation),
                    "#,###,###,###",
                    String.valueOf(Integer.parseInt(String.valueOf(rowValue)))
                );
                transformedRow[rowIdx ++] = baseRow[sourceIdx ++];
                transformedRow[rowIdx ++] = baseRow[sourceIdx ++];

                // A NULL LONAME, from a phase without a joined location, gets an empty link with
                // no handler.
                String linkLabel = (String) baseRow[sourceIdx ++];
                LinkCell phaseLink;
                if (linkLabel != null) {
                    phaseLink = new LinkCell(linkLabel, liNavigator, linkLabel);
                } else {
                    phaseLink = new LinkCell("", (String) null, "");
                }
                transformedRow[rowIdx ++] = phaseLink;

                // The next seven values, LIBEGIN through LOID, are copied unchanged.
                transformedRow[rowIdx ++] = baseRow[sourceIdx ++];
                transformedRow[rowIdx ++] = baseRow[sourceIdx ++];
                transformedRow[rowIdx ++] = baseRow[sourceIdx ++];
                transformedRow[rowIdx ++] = baseRow[sourceIdx ++];
                transformedRow[rowIdx ++] = baseRow[sourceIdx ++];
                transformedRow[rowIdx ++] = baseRow[sourceIdx ++];
                transformedRow[rowIdx ++] = baseRow[sourceIdx ++];

                // the location id (LOID) is attached to the link
                phaseLink.setUserObject(baseRow[sourceIdx - 1]);
                transformedRow[rowIdx ++] = baseRow[sourceIdx ++];

                return transformedRow;
            }
            );
            lifecycleTable.setRowSource(phaseModel, null, null, false);

        }

    }

    // Sets the row state of every selected phase to rowStatus, 'A', 'I' or 'D' from
    // actionPerformed, in one transaction, stamping LICHANGED and LICHUSER and logging through the
    // database manager's checkUpdate. storeOk decides commit or rollback, the connection is closed
    // and the result shown. Example: selecting phases 3 and 8 builds "where LIID in (3,8)" and
    // reports "Successfully changed 2 phase(s)".
    protected void changeLifecycleStatus(char rowStatus) {

        String dbConnector = connector.getConnectionName();
        Connection connection = null;
        try {
            connection = connector.openConnection(dbConnector);
        } catch (Exception closeAndIgnore) { }
        boolean storeOk = false;

        int changeCount = 0;
        boolean closeOk = false;
        try {
            // If the transaction cannot be started, the connection is closed and the method
            // returns without a status message.
            closeOk = DbUtil.beginTransaction(connection);
        } catch (Exception catchAll) {
            catchAll.printStackTrace();
            try {
                connector.closeConnection(connection, dbConnector);
            } catch (Exception ignore) { }
            return;
        }

        DatabaseManager helper = BatteryManager.getInstance().getDatabaseManager();
        // checkUpdate is handed to updateRowState as its change log writer.
        ChangeLogWriter changeLogWriter = helper::checkUpdate;
        try {

            StringJoiner liIds = new StringJoiner(",");
            Object dataRows[][] = lifecycleTable.getSelectedRows();
            // The reported count is the number of selected rows, not the number of rows the update
            // touched.
            changeCount = dataRows.length;
            for (int liId: getSelectedLiids()) {
                liIds.add(String.valueOf(liId));
            }

            // The ids come from getSelectedLiids as ints, so the clause holds only digits and
            // commas.
            String whereClause = "where LIID in (" + liIds.toString() + ")";
            String qualifiedPhases = connector.getTableName("LIFECYCLE");
            storeOk = DbUtil.updateRowState(
                connection,
                connector,
                qualifiedPhases,
                "LIFECYCLE",
                "LIROWSTATE",
                rowStatus,
                whereClause,
                "LICHANGED",
                new java.util.Date(),
                "LICHUSER",
                helper.getUserName(connector),
                changeLogWriter
            );
        } catch (Exception ignore) { }

        try {
            // A failure while ending the transaction turns the result into an error.
            DbUtil.endTransaction(connection, storeOk, closeOk);
        } catch (Exception catched) {
            storeOk = false;
        }
        try {
            connector.closeConnection(connection, dbConnector);
        } catch (Exception ignore) { }

        if (storeOk) {
            String message = BatteryManager.getLocalizedText(this.getClass(), "SUCCESS_CHANGE", new String[] { "(%count%)" }, new String[] { String.valueOf(changeCount) });
            progressHandler.showTimedMessage(message, MessageType.INFO, 5000);
            refreshLifecycle();
        } else {
            String message = BatteryManager.getLocalizedText(this.getClass(), "ERROR_CHANGE");
            progressHandler.showMessage(message, MessageType.ERROR);
        }

    }

    // While connected, reloads the phase table, attaching it first if needed and restoring the
    // scroll position when GUIUnitScrollRestore is unset or true; when disconnected it detaches
    // and empties the table. In view and copy modes the refresh task returned by load runs on a
    // new thread, after which the event thread disables the table and, for a copy, explains why.
    // In other modes the task is not run here.
    protected void refreshLifecycle() {

        if (connector.isConnected()) {

            if (!lifecycleTable.isAttached()) {
                lifecycleTable.attach();
            }
            lifecycleTable.reset();
            boolean restoreScroll = (Boolean) CoreConfig.getSetting("GUIUnitScrollRestore", Boolean.valueOf(true));
            RefreshTask refreshStatement = lifecycleTable.load(restoreScroll);
            if (refreshStatement != null && (mode == 4 || mode == 3)) {

                // create a worker thread to refresh view
                Thread lifeRefresher = new Thread(
                    () -> {
                        // execute runs on the worker thread; the table is disabled afterwards
                        // through invokeLater, since Swing components are changed on the event
                        // thread.
                        refreshStatement.execute();
                        SwingUtilities.invokeLater(() -> {
                            lifecycleTable.setEnabled(false);
                            if (mode == 3) {
                                String message = BatteryManager.getLocalizedText(MyBatteryPanel.class, "MSG_COPY_DISABLE");
                                progressHandler.showMessage(message, MessageType.INFO);
                            }
                        }
                        );
                    }
                    ,
                    "[battman] Lifecycle Refresher"
                );
                lifeRefresher.start();

            }

        } else {

            if (lifecycleTable.isAttached()) {
                lifecycleTable.detach();
            }
            lifecycleTable.reset();

        }

    }

    // Returns the LIID of every selected row as ints. The id column holds the formatted text from
    // the row mapper, so every non-digit is stripped before parsing: "12,345" becomes 12345.
    protected int[] getSelectedLiids() {
        Object dataRows[][] = lifecycleTable.getSelectedRows();
        int liIds[] = new int[0];
        for (Object[] rowValues: dataRows) {
            Hashtable originalData = TableUtil.toRowMap(rowValues, tableColumns);
            liIds = (int[]) ArrayUtils.append(liIds, Integer.valueOf(Integer.parseInt(String.valueOf((Object) originalData.get("LIID")).replaceAll("[^0-9]", ""))));
        }
        return liIds;
    }

    // Opens the lifecycle editor for the selected phases and refreshes the table when it reports
    // changes. The command picks the mode: View 4, Add 1 with the id list {"-1"}, Copy 3, anything
    // else 2. The table's filter date is passed when set, and myId is parsed as the battery id.
    // The local mode shadows the field.
    private void handleAction(String action) {
        int liIds[] = getSelectedLiids();
        String liIdsStr[] = new String[liIds.length];
        for (int i = 0; i < liIds.length; i ++) liIdsStr[i] = String.valueOf(liIds[i]);
        System.out.println("liids=" + StringMatcher.join(liIdsStr, ","));

        int mode = 2;
        if (action.equals("View")) {
            mode = 4;
        } else if (action.equals("Add")) {
            mode = 1;
            liIdsStr = new String[] { "-1" };
        } else if (action.equals("Copy")) {
            mode = 3;
        }

        String afterDate = null;
        if (lifecycleTable.hasFilterDate()) afterDate = lifecycleTable.getFilterDate();

        Vector changed = BatteryLifecycle.editLifecycle(
            liIdsStr, Integer.parseInt(myId), mode, afterDate
        );
        if (changed != null && !changed.isEmpty()) refreshLifecycle();
    }

    // Deletes the selected phases for good after a confirmation, in one transaction. It returns at
    // once unless the Delete button is enabled, which requires every selected phase to be in the
    // trash. Each matching row is captured, deleted through the updatable cursor and logged as a
    // delete with its LIID; the transaction then commits or rolls back and the result is shown.
    protected void deleteLifecycles() {

        if (!lifecycleTable.getToolBar().getButton("Delete").isEnabled()) return;

        // open query dialog
        QuestionDialog dialog = QuestionDialog.create(this);
        dialog.setMessage(BatteryManager.getLocalizedText(this.getClass(), "ASK_DELETE"));
        dialog.addOption(27);
        BatteryManager.getInstance().attachMenu((JDialog) dialog);
        dialog.setSize(new java.awt.Dimension(440, 220));
        dialog.setHelpId(CoreConfig.getHelpId("COMMONS_HELP_ID_CHOICE_DIALOG_DELETE"));
        dialog.addButton(BatteryManager.getLocalizedText(this.getClass(), "BUTTON_DELETE")).setName("BUTTON_DELETE");
        dialog.addButton(BatteryManager.getLocalizedText(this.getClass(), "BUTTON_DELETE_KEEP")).setName("BUTTON_DELETE_KEEP");
        dialog.addOption(2).setName("BUTTON_CANCEL");
        dialog.setDefaultButton(1);

        String deleteDialogId = "DeleteLifecycleDialog";
        BatteryManager.registerUnit(deleteDialogId, dialog);
        // The dialog is registered as a unit only while showDialog blocks; any choice other than 0
        // then ends the method without a change.
        int choice = dialog.showDialog();
        BatteryManager.removeUnit(deleteDialogId);

        // verify alert dialog choice
        if (choice != 0) return;

        // begin update process
        String dbConnector = connector.getConnectionName();
        Connection connection = null;
        try {
            connection = connector.openConnection(dbConnector);
        } catch (Exception ex) {
        }

        boolean storeOk = false;

        int changeCount = 0;
        boolean closeOk = false;
        try {
            closeOk = DbUtil.beginTransaction(connection);
        } catch (Exception catchAll) {
            catchAll.printStackTrace();
            try {
                connector.closeConnection(connection, dbConnector);
            } catch (Exception ignore) { }
            return;
        }

        // Deletes are logged through the database manager's checkDelete, used as a
        // DeleteLogWriter.
        DeleteLogWriter deleteLogWriter = BatteryManager.getInstance().getDatabaseManager()::checkDelete;
        try {

            // collect ids of the selected phases
            StringJoiner liIds = new StringJoiner(",");
            Object dataRows[][] = lifecycleTable.getSelectedRows();
            changeCount = dataRows.length;
            for (int liId : getSelectedLiids()) {
               liIds.add(String.valueOf(liId));
            }

            // %liids% is replaced by the comma list of selected ids inside the template's IN
            // clause, for example "3,8".
            ResultSet finalResult = DbUtil.query(
                connection,
                BatteryManager.getDatabaseText(this.getClass(), "SELECT_FOR_DELETE", connector, true).replaceAll("(%liids%)", liIds.toString()),
                ResultSet.CONCUR_UPDATABLE
            );
            // The cursor from DbUtil.query is updatable, so rows are deleted through it one by
            // one.
            while (finalResult.next()) {
                int liId = finalResult.getInt("LIID");
                // The before-image is captured before deleteRow, because the row's values cannot
                // be read afterwards.
                DbRecord oldRecord = RecordMapper.capture(finalResult, connector, null);
                finalResult.deleteRow();
                deleteLogWriter.createDELETEChangelog(connector, "LIFECYCLE", oldRecord, liId);
            }
            DbUtil.close(finalResult);

            storeOk = true;

        } catch (Exception ignore) {
            storeOk = false;
        }

        try {
            DbUtil.endTransaction(connection, storeOk, closeOk);
        } catch (Exception catched) {
            storeOk = false;
        }
        try {
            connector.closeConnection(connection, dbConnector);
        } catch (Exception ignore) { }

        if (storeOk) {
            String message = BatteryManager.getLocalizedText(this.getClass(), "SUCCESS_DELETED", new String[] { "(%count%)" }, new String[] { String.valueOf(changeCount) });
            progressHandler.showTimedMessage(message, MessageType.INFO, 5000);
            refreshLifecycle();
        } else {
            String message = BatteryManager.getLocalizedText(this.getClass(), "ERROR_DELETED");
            progressHandler.showMessage(message, MessageType.ERROR);
        }

    }

    // Looks up a battery with the same name on a separate connection and decides whether the name
    // may be used. Insert and copy accept it only when no battery has it; edit also accepts the
    // record's own id; other modes accept it. A lookup error returns true, so a failing query does
    // not block saving. The connection is closed in the finally block.
    private boolean isNameUnique(String name) {
        boolean returnValue = false;
        Integer foundId = null;
        Connection connection = null;

        try {
            connection = connector.openConnection(connector.getConnectionName());
            foundId = BatteryQueries.findMyBatteryId(
                connector,
                connection,
                name
            );
            // Example: editing myId "7" with the name found under id 9 gives false, found under 7
            // gives true, not found gives true.
            returnValue = mode == 1 || mode == 3 ? foundId == null : foundId == null || mode != 2 || myId == null || myId.equals(String.valueOf(foundId));
        } catch (Exception e) {
            e.printStackTrace();
            returnValue = true;
        } finally {
            try {
                connector.closeConnection(connection, connector.getConnectionName());
            } catch (Exception ignore) {
            }
        }

        return returnValue;
    }

    // Builds the widget tree: five tabs for battery, data sheet, purchase, comment and lifecycle,
    // each a TableLayout grid of labels and fields. The tab order fixes the indexes 0 to 4 used
    // elsewhere, and the component names embed column names such as MYNAME; configureUnit and
    // storeUnit reuse three of these names as keys. Designer texts set here stay unless open
    // replaces them with localized ones.
    private void initComponents() {
        tabbedPane = new JTabbedPane();
        batteryScroll = new JScrollPane();
        batteryPanel = new JPanel();
        labelMYID_I18N = new JLabel();
        idValueLabel = new JLabel();
        labelMYBAID_I18N = new JLabel();
        batteryTypePanel = new JPanel();
        batteryTypeCombo = new JComboBox<>();
        batteryToolBar = new JToolBar();
        buttonAddBatt_I18N = new JButton();
        buttonEditBatt_I18N = new JButton();
        buttonViewBatt_I18N = new JButton();
        buttonCopyBatt_I18N = new JButton();
        labelBAOGID_I18N = new JLabel();
        organizationPanel = new JPanel();
        organizationCombo = new JComboBox<>();
        organizationToolBar = new JToolBar();
        buttonAddOrg_I18N = new JButton();
        buttonEditOrg_I18N = new JButton();
        buttonViewOrg_I18N = new JButton();
        buttonCopyOrg_I18N = new JButton();
        labelMYNAME_I18N = new JLabel();
        nameField = new JTextField();
        labelMYID1_I18N = new JLabel();
        id1Field = new JTextField();
        labelMYID2_I18N = new JLabel();
        id2Field = new JTextField();
        labelMYURL_I18N = new JLabel();
        urlField = new JTextField();
        labelMYYEAR_I18N = new JLabel();
        yearField = new JTextField();
        labelMYCATEGORY_I18N = new JLabel();
        categoryField = new HistoryField();
        labelMYROWSTATE_I18N = new JLabel();
        statusCombo = new JComboBox<>();
        labelMYCHANGED_I18N = new JLabel();
        changedPanel = new TimestampPanel();
        labelMYCREATED_I18N = new JLabel();
        createdPanel = new TimestampPanel();
        dataSheetScroll = new JScrollPane();
        dataSheetPanel = new JPanel();
        dataPanel = new JPanel();
        labelSize_I18N = new JLabel();
        sizeField = new HistoryField();
        labelIEC_I18N = new JLabel();
        iecField = new HistoryField();
        labelSizeOther_I18N = new JLabel();
        sizeOtherField = new HistoryField();
        labelMYCELLTYPE_I18N = new JLabel();
        cellTypeField = new HistoryField();
        labelMYRECHARGEABLE_I18N = new JLabel();
        rechargeableCombo = new JComboBox<>();
        labelMYVOLTAGE_I18N = new JLabel();
        JPanel panel1 = new JPanel();
        voltageField = new JTextField();
        labelVoltageUnit_I18N = new JLabel();
        labelMYCAPACITY_I18N = new JLabel();
        JPanel panel3 = new JPanel();
        capacityField = new JTextField();
        capacityUnitCombo = new JComboBox<>();
        labelStdCharging_I18N = new JLabel();
        JPanel panel4 = new JPanel();
        stdChargeHField = new JTextField();
        stdTimeUnitCombo = new JComboBox<>();
        labelStdChargeUnit_I18N = new JLabel();
        stdChargeMaField = new JTextField();
        stdChargeUnitCombo = new JComboBox<>();
        labelFstCharging_I18N = new JLabel();
        JPanel panel5 = new JPanel();
        fstChargeHField = new JTextField();
        fstTimeUnitCombo = new JComboBox<>();
        labelFstChargeUnit_I18N = new JLabel();
        fstChargeMaField = new JTextField();
        fstChargeUnitCombo = new JComboBox<>();
        photoPanel = new JPanel();
        labelMYPHOTO_I18N = new JLabel();
        labelPreview_I18N = new JLabel();
        photoToolBar = new JToolBar();
        buttonOpenFile_I18N = new JButton();
        buttonClearPreview_I18N = new JButton();
        purchaseScroll = new JScrollPane();
        purchasePanel = new JPanel();
        labelMYDEALOGID_I18N = new JLabel();
        dealerPanel = new JPanel();
        dealerCombo = new JComboBox<>();
        dealerToolBar = new JToolBar();
        buttonAddDeal_I18N = new JButton();
        buttonEditDeal_I18N = new JButton();
        buttonViewDeal_I18N = new JButton();
        buttonCopyDeal_I18N = new JButton();
        labelMYORDERID_I18N = new JLabel();
        orderIdField = new JTextField();
        labelMYORDERDATE_I18N = new JLabel();
        JPanel panel10 = new JPanel();
        orderDateField = new DateField();
        labelOrderDateRight_I18N = new JLabel();
        labelMYPRICE_I18N = new JLabel();
        JPanel panel7 = new JPanel();
        priceField = new JTextField();
        currencyCombo = new JComboBox<>();
        labelMYWARRANTY_I18N = new JLabel();
        JPanel panel9 = new JPanel();
        warrantyField = new DateField();
        warrantyCombo = new JComboBox<>();
        commentScroll = new JScrollPane();
        commentPanel = new JPanel();
        labelMYCOMMENT_I18N = new JLabel();
        commentAreaScroll = new JScrollPane();
        commentArea = new JTextArea();
        lifecyclePanel = new JPanel();
        lifecycleLabel = new JLabel();
        lifecycleTable = new TablePanel();

        //======== this ========
        setBorder(null);
        setName("this");
        setLayout(new BorderLayout());

        //======== tabbedPane ========
        {
            tabbedPane.setName("tabbedPane");

            //======== scrollPaneMyBattery ========
            {
                batteryScroll.setViewportBorder(null);
                batteryScroll.setBorder(null);
                batteryScroll.setName("scrollPaneMyBattery");

                //======== panelMyBattery ========
                {
                    batteryPanel.setBorder(new EmptyBorder(10, 10, 10, 20));
                    batteryPanel.setAutoscrolls(true);
                    batteryPanel.setName("panelMyBattery");
                    // Two columns for labels and fields; the eleventh and twelfth rows are fixed
                    // at 20 pixels for the change and creation stamps.
                    batteryPanel.setLayout(new TableLayout(new double[][] {
                        {TableLayout.PREFERRED, TableLayout.FILL},
                        {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, 20.0, 20.0, TableLayout.PREFERRED}}));
                    ((TableLayout)batteryPanel.getLayout()).setHGap(5);
                    ((TableLayout)batteryPanel.getLayout()).setVGap(5);

                    //---- labelMYID_I18N ----
                    labelMYID_I18N.setText("My Battery:");
                    labelMYID_I18N.setName("labelMYID_I18N");
                    batteryPanel.add(labelMYID_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                    //---- idValueLabel ----
                    idValueLabel.setFont(new Font("Tahoma", Font.BOLD, 13));
                    idValueLabel.setName("labelMYID");
                    batteryPanel.add(idValueLabel, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

                    //---- labelMYBAID_I18N ----
                    labelMYBAID_I18N.setText("Battery Type:");
                    labelMYBAID_I18N.setLabelFor(batteryTypeCombo);
                    labelMYBAID_I18N.setName("labelMYBAID_I18N");
                    batteryPanel.add(labelMYBAID_I18N, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                    //======== panel2 ========
                    {
                        batteryTypePanel.setName("panel2");
                        batteryTypePanel.setLayout(new TableLayout(new double[][] {
                            {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL},
                            {TableLayout.PREFERRED}}));
                        ((TableLayout)batteryTypePanel.getLayout()).setHGap(5);
                        ((TableLayout)batteryTypePanel.getLayout()).setVGap(5);

                        //---- comboBox_MYBAID ----
                        batteryTypeCombo.setName("comboBox_MYBAID");
                        batteryTypePanel.add(batteryTypeCombo, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.LEFT, TableLayoutConstraints.CENTER));

                        //======== toolBar2 ========
                        {
                            batteryToolBar.setFloatable(false);
                            batteryToolBar.setName("toolBar2");

                            //---- buttonAddBatt_I18N ----
                            buttonAddBatt_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/add2_16.png")));
                            buttonAddBatt_I18N.setToolTipText("Add new battery type");
                            buttonAddBatt_I18N.setName("buttonAddBatt_I18N");
                            batteryToolBar.add(buttonAddBatt_I18N);

                            //---- buttonEditBatt_I18N ----
                            buttonEditBatt_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/pencil2_16.png")));
                            buttonEditBatt_I18N.setToolTipText("Edit the selected battery type");
                            buttonEditBatt_I18N.setName("buttonEditBatt_I18N");
                            batteryToolBar.add(buttonEditBatt_I18N);

                            //---- buttonViewBatt_I18N ----
                            buttonViewBatt_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/eyeglasses_16.png")));
                            buttonViewBatt_I18N.setToolTipText("View the selected battery type (read-only)");
                            buttonViewBatt_I18N.setName("buttonViewBatt_I18N");
                            batteryToolBar.add(buttonViewBatt_I18N);

                            //---- buttonCopyBatt_I18N ----
                            buttonCopyBatt_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/copy_16.png")));
                            buttonCopyBatt_I18N.setToolTipText("Copy the selected battery type");
                            buttonCopyBatt_I18N.setName("buttonCopyBatt_I18N");
                            batteryToolBar.add(buttonCopyBatt_I18N);
                        }
                        batteryTypePanel.add(batteryToolBar, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
                    }
                    batteryPanel.add(batteryTypePanel, new TableLayoutConstraints(1, 1, 1, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                    //---- labelBAOGID_I18N ----
                    labelBAOGID_I18N.setText("Manufacturer:");
                    labelBAOGID_I18N.setLabelFor(organizationCombo);
                    labelBAOGID_I18N.setName("labelBAOGID_I18N");
                    batteryPanel.add(labelBAOGID_I18N, new TableLayoutConstraints(0, 2, 0, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                    //======== panel6 ========
                    {
                        organizationPanel.setName("panel6");
                        organizationPanel.setLayout(new TableLayout(new double[][] {
                            {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL},
                            {TableLayout.PREFERRED}}));
                        ((TableLayout)organizationPanel.getLayout()).setHGap(5);
                        ((TableLayout)organizationPanel.getLayout()).setVGap(5);

                        //---- comboBox_MYOGID ----
                        organizationCombo.setName("comboBox_MYOGID");
                        organizationPanel.add(organizationCombo, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.LEFT, TableLayoutConstraints.CENTER));

                        //======== toolBar4 ========
                        {
                            organizationToolBar.setFloatable(false);
                            organizationToolBar.setName("toolBar4");

                            //---- buttonAddOrg_I18N ----
                            buttonAddOrg_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/add2_16.png")));
                            buttonAddOrg_I18N.setToolTipText("Add new manufacturer");
                            buttonAddOrg_I18N.setName("buttonAddOrg_I18N");
                            organizationToolBar.add(buttonAddOrg_I18N);

                            //---- buttonEditOrg_I18N ----
                            buttonEditOrg_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/pencil2_16.png")));
                            buttonEditOrg_I18N.setToolTipText("Edit the selected manufacturer");
                            buttonEditOrg_I18N.setName("buttonEditOrg_I18N");
                            organizationToolBar.add(buttonEditOrg_I18N);

                            //---- buttonViewOrg_I18N ----
                            buttonViewOrg_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/eyeglasses_16.png")));
                            buttonViewOrg_I18N.setToolTipText("View the selected manufacturer (read-only)");
                            buttonViewOrg_I18N.setName("buttonViewOrg_I18N");
                            organizationToolBar.add(buttonViewOrg_I18N);

                            //---- buttonCopyOrg_I18N ----
                            buttonCopyOrg_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/copy_16.png")));
                            buttonCopyOrg_I18N.setToolTipText("Copy the selected manufacturer");
                            buttonCopyOrg_I18N.setName("buttonCopyOrg_I18N");
                            organizationToolBar.add(buttonCopyOrg_I18N);
                        }
                        organizationPanel.add(organizationToolBar, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
                    }
                    batteryPanel.add(organizationPanel, new TableLayoutConstraints(1, 2, 1, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                    //---- labelMYNAME_I18N ----
                    labelMYNAME_I18N.setText("Name:");
                    labelMYNAME_I18N.setLabelFor(nameField);
                    labelMYNAME_I18N.setName("labelMYNAME_I18N");
                    batteryPanel.add(labelMYNAME_I18N, new TableLayoutConstraints(0, 3, 0, 3, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                    //---- textField_MYNAME ----
                    nameField.setColumns(50);
                    nameField.setName("textField_MYNAME");
                    batteryPanel.add(nameField, new TableLayoutConstraints(1, 3, 1, 3, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                    //---- labelMYID1_I18N ----
                    labelMYID1_I18N.setText("ID 1");
                    labelMYID1_I18N.setLabelFor(id1Field);
                    labelMYID1_I18N.setName("labelMYID1_I18N");
                    batteryPanel.add(labelMYID1_I18N, new TableLayoutConstraints(0, 4, 0, 4, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                    //---- textField_MYID1 ----
                    id1Field.setColumns(50);
                    id1Field.setName("textField_MYID1");
                    batteryPanel.add(id1Field, new TableLayoutConstraints(1, 4, 1, 4, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                    //---- labelMYID2_I18N ----
                    labelMYID2_I18N.setText("ID 2");
                    labelMYID2_I18N.setLabelFor(id2Field);
                    labelMYID2_I18N.setName("labelMYID2_I18N");
                    batteryPanel.add(labelMYID2_I18N, new TableLayoutConstraints(0, 5, 0, 5, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                    //---- textField_MYID2 ----
                    id2Field.setColumns(50);
                    id2Field.setName("textField_MYID2");
                    batteryPanel.add(id2Field, new TableLayoutConstraints(1, 5, 1, 5, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                    //---- labelMYURL_I18N ----
                    labelMYURL_I18N.setText("Internet:");
                    labelMYURL_I18N.setLabelFor(urlField);
                    labelMYURL_I18N.setName("labelMYURL_I18N");
                    batteryPanel.add(labelMYURL_I18N, new TableLayoutConstraints(0, 6, 0, 6, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                    //---- textField_MYURL ----
                    urlField.setColumns(50);
                    urlField.setName("textField_MYURL");
                    batteryPanel.add(urlField, new TableLayoutConstraints(1, 6, 1, 6, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                    //---- labelMYYEAR_I18N ----
                    labelMYYEAR_I18N.setText("Year:");
                    labelMYYEAR_I18N.setLabelFor(yearField);
                    labelMYYEAR_I18N.setName("labelMYYEAR_I18N");
                    batteryPanel.add(labelMYYEAR_I18N, new TableLayoutConstraints(0, 7, 0, 7, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                    //---- textField_MYYEAR ----
                    yearField.setColumns(4);
                    yearField.setName("textField_MYYEAR");
                    batteryPanel.add(yearField, new TableLayoutConstraints(1, 7, 1, 7, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

                    //---- labelMYCATEGORY_I18N ----
                    labelMYCATEGORY_I18N.setText("Category:");
                    labelMYCATEGORY_I18N.setLabelFor(categoryField);
                    labelMYCATEGORY_I18N.setName("labelMYCATEGORY_I18N");
                    batteryPanel.add(labelMYCATEGORY_I18N, new TableLayoutConstraints(0, 8, 0, 8, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                    //---- historyField_MYCATEGORY ----
                    categoryField.setName("historyField_MYCATEGORY");
                    batteryPanel.add(categoryField, new TableLayoutConstraints(1, 8, 1, 8, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                    //---- labelMYROWSTATE_I18N ----
                    labelMYROWSTATE_I18N.setText("Status:");
                    labelMYROWSTATE_I18N.setLabelFor(statusCombo);
                    labelMYROWSTATE_I18N.setName("labelMYROWSTATE_I18N");
                    batteryPanel.add(labelMYROWSTATE_I18N, new TableLayoutConstraints(0, 9, 0, 9, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                    //---- comboBox_MYROWSTATE ----
                    statusCombo.setEnabled(false);
                    statusCombo.setName("comboBox_MYROWSTATE");
                    batteryPanel.add(statusCombo, new TableLayoutConstraints(1, 9, 1, 9, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

                    //---- labelMYCHANGED_I18N ----
                    labelMYCHANGED_I18N.setText("Changed:");
                    labelMYCHANGED_I18N.setLabelFor(changedPanel);
                    labelMYCHANGED_I18N.setName("labelMYCHANGED_I18N");
                    batteryPanel.add(labelMYCHANGED_I18N, new TableLayoutConstraints(0, 10, 0, 10, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                    //---- timestampPanelChanged ----
                    changedPanel.setName("timestampPanelChanged");
                    batteryPanel.add(changedPanel, new TableLayoutConstraints(1, 10, 1, 10, TableLayoutConstraints.LEFT, TableLayoutConstraints.CENTER));

                    //---- labelMYCREATED_I18N ----
                    labelMYCREATED_I18N.setText("Created:");
                    labelMYCREATED_I18N.setLabelFor(createdPanel);
                    labelMYCREATED_I18N.setName("labelMYCREATED_I18N");
                    batteryPanel.add(labelMYCREATED_I18N, new TableLayoutConstraints(0, 11, 0, 11, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                    //---- timestampPanelCreated ----
                    createdPanel.setName("timestampPanelCreated");
                    batteryPanel.add(createdPanel, new TableLayoutConstraints(1, 11, 1, 11, TableLayoutConstraints.LEFT, TableLayoutConstraints.CENTER));
                }
                batteryScroll.setViewportView(batteryPanel);
            }
            tabbedPane.addTab("My Battery", batteryScroll);

            //======== scrollPaneDataSheet ========
            {
                dataSheetScroll.setViewportBorder(null);
                dataSheetScroll.setBorder(null);
                dataSheetScroll.setName("scrollPaneDataSheet");

                //======== panelDataSheet ========
                {
                    dataSheetPanel.setName("panelDataSheet");
                    // A 350-pixel column holds the data fields and the rest of the width goes to
                    // the photo panel.
                    dataSheetPanel.setLayout(new TableLayout(new double[][] {
                        {350.0, TableLayout.FILL},
                        {TableLayout.FILL}}));

                    //======== panelData ========
                    {
                        dataPanel.setBorder(new EmptyBorder(10, 10, 10, 0));
                        dataPanel.setAutoscrolls(true);
                        dataPanel.setName("panelData");
                        dataPanel.setLayout(new TableLayout(new double[][] {
                            {TableLayout.PREFERRED, TableLayout.FILL},
                            {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}}));
                        ((TableLayout)dataPanel.getLayout()).setHGap(5);
                        ((TableLayout)dataPanel.getLayout()).setVGap(5);

                        //---- labelSize_I18N ----
                        labelSize_I18N.setText("Size:");
                        labelSize_I18N.setLabelFor(sizeField);
                        labelSize_I18N.setName("labelSize_I18N");
                        dataPanel.add(labelSize_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                        //---- historyField_MYSIZE ----
                        sizeField.setName("historyField_MYSIZE");
                        dataPanel.add(sizeField, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

                        //---- labelIEC_I18N ----
                        labelIEC_I18N.setText("IEC Name:");
                        labelIEC_I18N.setLabelFor(iecField);
                        labelIEC_I18N.setName("labelIEC_I18N");
                        dataPanel.add(labelIEC_I18N, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                        //---- historyField_MYIEC ----
                        iecField.setName("historyField_MYIEC");
                        dataPanel.add(iecField, new TableLayoutConstraints(1, 1, 1, 1, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

                        //---- labelSizeOther_I18N ----
                        labelSizeOther_I18N.setText("Other Sizes:");
                        labelSizeOther_I18N.setLabelFor(sizeOtherField);
                        labelSizeOther_I18N.setName("labelSizeOther_I18N");
                        dataPanel.add(labelSizeOther_I18N, new TableLayoutConstraints(0, 2, 0, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                        //---- historyField_MYSIZEOTHER ----
                        sizeOtherField.setName("historyField_MYSIZEOTHER");
                        dataPanel.add(sizeOtherField, new TableLayoutConstraints(1, 2, 1, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                        //---- labelMYCELLTYPE_I18N ----
                        labelMYCELLTYPE_I18N.setText("Cell Type:");
                        labelMYCELLTYPE_I18N.setLabelFor(cellTypeField);
                        labelMYCELLTYPE_I18N.setName("labelMYCELLTYPE_I18N");
                        dataPanel.add(labelMYCELLTYPE_I18N, new TableLayoutConstraints(0, 3, 0, 3, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                        //---- historyField_MYCELLTYPE ----
                        cellTypeField.setName("historyField_MYCELLTYPE");
                        dataPanel.add(cellTypeField, new TableLayoutConstraints(1, 3, 1, 3, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

                        //---- labelMYRECHARGEABLE_I18N ----
                        labelMYRECHARGEABLE_I18N.setText("Rechargeable:");
                        labelMYRECHARGEABLE_I18N.setLabelFor(rechargeableCombo);
                        labelMYRECHARGEABLE_I18N.setName("labelMYRECHARGEABLE_I18N");
                        dataPanel.add(labelMYRECHARGEABLE_I18N, new TableLayoutConstraints(0, 4, 0, 4, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                        //---- comboBox_MYRECHARGEABLE ----
                        rechargeableCombo.setName("comboBox_MYRECHARGEABLE");
                        dataPanel.add(rechargeableCombo, new TableLayoutConstraints(1, 4, 1, 4, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

                        //---- labelMYVOLTAGE_I18N ----
                        labelMYVOLTAGE_I18N.setText("Voltage:");
                        labelMYVOLTAGE_I18N.setLabelFor(voltageField);
                        labelMYVOLTAGE_I18N.setName("labelMYVOLTAGE_I18N");
                        dataPanel.add(labelMYVOLTAGE_I18N, new TableLayoutConstraints(0, 5, 0, 5, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                        //======== panel1 ========
                        {
                            panel1.setName("panel1");
                            panel1.setLayout(new TableLayout(new double[][] {
                                {TableLayout.PREFERRED, 5.0, TableLayout.PREFERRED},
                                {TableLayout.PREFERRED}}));
                            ((TableLayout)panel1.getLayout()).setVGap(5);

                            //---- textFieldMYVOLTAGE ----
                            voltageField.setColumns(5);
                            voltageField.setName("textFieldMYVOLTAGE");
                            panel1.add(voltageField, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                            //---- labelVoltageUnit_I18N ----
                            labelVoltageUnit_I18N.setText("V");
                            labelVoltageUnit_I18N.setName("labelVoltageUnit_I18N");
                            panel1.add(labelVoltageUnit_I18N, new TableLayoutConstraints(2, 0, 2, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
                        }
                        dataPanel.add(panel1, new TableLayoutConstraints(1, 5, 1, 5, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                        //---- labelMYCAPACITY_I18N ----
                        labelMYCAPACITY_I18N.setText("Capacity:");
                        labelMYCAPACITY_I18N.setLabelFor(capacityField);
                        labelMYCAPACITY_I18N.setName("labelMYCAPACITY_I18N");
                        dataPanel.add(labelMYCAPACITY_I18N, new TableLayoutConstraints(0, 6, 0, 6, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                        //======== panel3 ========
                        {
                            panel3.setName("panel3");
                            panel3.setLayout(new TableLayout(new double[][] {
                                {TableLayout.PREFERRED, 5.0, TableLayout.PREFERRED},
                                {TableLayout.PREFERRED}}));
                            ((TableLayout)panel3.getLayout()).setVGap(5);

                            //---- textFieldMYCAPACITY ----
                            capacityField.setColumns(5);
                            capacityField.setName("textFieldMYCAPACITY");
                            panel3.add(capacityField, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                            //---- comboBox_MYCAPAUNIT ----
                            capacityUnitCombo.setName("comboBox_MYCAPAUNIT");
                            panel3.add(capacityUnitCombo, new TableLayoutConstraints(2, 0, 2, 0, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));
                        }
                        dataPanel.add(panel3, new TableLayoutConstraints(1, 6, 1, 6, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                        //---- labelStdCharging_I18N ----
                        labelStdCharging_I18N.setText("Charging (Normal):");
                        labelStdCharging_I18N.setLabelFor(stdChargeHField);
                        labelStdCharging_I18N.setName("labelStdCharging_I18N");
                        dataPanel.add(labelStdCharging_I18N, new TableLayoutConstraints(0, 7, 0, 7, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                        //======== panel4 ========
                        {
                            panel4.setName("panel4");
                            // Five cells separated by 5-pixel gaps: hours, time unit, the "at"
                            // label, current and current unit, the order the charging formatters
                            // also use.
                            panel4.setLayout(new TableLayout(new double[][] {
                                {TableLayout.PREFERRED, 5.0, TableLayout.PREFERRED, 5.0, TableLayout.PREFERRED, 5.0, TableLayout.PREFERRED, 5.0, TableLayout.PREFERRED},
                                {TableLayout.PREFERRED}}));
                            ((TableLayout)panel4.getLayout()).setVGap(5);

                            //---- textField_MYSTDCHARGEH ----
                            stdChargeHField.setColumns(5);
                            stdChargeHField.setName("textField_MYSTDCHARGEH");
                            panel4.add(stdChargeHField, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                            //---- comboBox_MYSTDTIMEUNIT ----
                            stdTimeUnitCombo.setName("comboBox_MYSTDTIMEUNIT");
                            panel4.add(stdTimeUnitCombo, new TableLayoutConstraints(2, 0, 2, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                            //---- labelStdChargeUnit_I18N ----
                            labelStdChargeUnit_I18N.setText("at");
                            labelStdChargeUnit_I18N.setName("labelStdChargeUnit_I18N");
                            panel4.add(labelStdChargeUnit_I18N, new TableLayoutConstraints(4, 0, 4, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                            //---- textField_MYSTDCHARGEMA ----
                            stdChargeMaField.setColumns(5);
                            stdChargeMaField.setName("textField_MYSTDCHARGEMA");
                            panel4.add(stdChargeMaField, new TableLayoutConstraints(6, 0, 6, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                            //---- comboBox_MYSTDCHRGUNIT ----
                            stdChargeUnitCombo.setName("comboBox_MYSTDCHRGUNIT");
                            panel4.add(stdChargeUnitCombo, new TableLayoutConstraints(8, 0, 8, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
                        }
                        dataPanel.add(panel4, new TableLayoutConstraints(1, 7, 1, 7, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                        //---- labelFstCharging_I18N ----
                        labelFstCharging_I18N.setText("Charging (Fast):");
                        labelFstCharging_I18N.setLabelFor(fstChargeHField);
                        labelFstCharging_I18N.setName("labelFstCharging_I18N");
                        dataPanel.add(labelFstCharging_I18N, new TableLayoutConstraints(0, 8, 0, 8, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                        //======== panel5 ========
                        {
                            panel5.setName("panel5");
                            panel5.setLayout(new TableLayout(new double[][] {
                                {TableLayout.PREFERRED, 5.0, TableLayout.PREFERRED, 5.0, TableLayout.PREFERRED, 5.0, TableLayout.PREFERRED, 5.0, TableLayout.PREFERRED},
                                {TableLayout.PREFERRED}}));
                            ((TableLayout)panel5.getLayout()).setVGap(5);

                            //---- textField_MYFSTCHARGEH ----
                            fstChargeHField.setColumns(5);
                            fstChargeHField.setName("textField_MYFSTCHARGEH");
                            panel5.add(fstChargeHField, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                            //---- comboBox_MYFSTTIMEUNIT ----
                            fstTimeUnitCombo.setName("comboBox_MYFSTTIMEUNIT");
                            panel5.add(fstTimeUnitCombo, new TableLayoutConstraints(2, 0, 2, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                            //---- labelFstChargeUnit_I18N ----
                            labelFstChargeUnit_I18N.setText("at");
                            labelFstChargeUnit_I18N.setName("labelFstChargeUnit_I18N");
                            panel5.add(labelFstChargeUnit_I18N, new TableLayoutConstraints(4, 0, 4, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                            //---- textField_MYFSTCHARGEMA ----
                            fstChargeMaField.setColumns(5);
                            fstChargeMaField.setName("textField_MYFSTCHARGEMA");
                            panel5.add(fstChargeMaField, new TableLayoutConstraints(6, 0, 6, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                            //---- comboBox_MYFSTCHRGUNIT ----
                            fstChargeUnitCombo.setName("comboBox_MYFSTCHRGUNIT");
                            panel5.add(fstChargeUnitCombo, new TableLayoutConstraints(8, 0, 8, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
                        }
                        dataPanel.add(panel5, new TableLayoutConstraints(1, 8, 1, 8, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
                    }
                    dataSheetPanel.add(dataPanel, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                    //======== panelPhoto ========
                    {
                        photoPanel.setBorder(new EmptyBorder(10, 0, 10, 20));
                        photoPanel.setName("panelPhoto");
                        photoPanel.setLayout(new TableLayout(new double[][] {
                            {TableLayout.PREFERRED, TableLayout.FILL},
                            {TableLayout.FILL, TableLayout.PREFERRED}}));
                        ((TableLayout)photoPanel.getLayout()).setHGap(5);
                        ((TableLayout)photoPanel.getLayout()).setVGap(5);

                        //---- labelMYPHOTO_I18N ----
                        labelMYPHOTO_I18N.setText("Photo:");
                        labelMYPHOTO_I18N.setName("labelMYPHOTO_I18N");
                        photoPanel.add(labelMYPHOTO_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.TOP));

                        //---- labelPreview_I18N ----
                        labelPreview_I18N.setBorder(new EtchedBorder());
                        // Tip text shown until a photo loads; loadPhoto removes it on success.
                        labelPreview_I18N.setText("<html>\n<b>Tip:</b><br>\nShould have at least 100x100 pixels (no borders).<br>\nPlease use a transparent background to display<br>\nrechargeables nicely on device figure.<br>\n</html>");
                        labelPreview_I18N.setHorizontalAlignment(SwingConstants.CENTER);
                        labelPreview_I18N.setName("labelPreview_I18N");
                        photoPanel.add(labelPreview_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                        //======== toolBar3 ========
                        {
                            photoToolBar.setFloatable(false);
                            photoToolBar.setName("toolBar3");

                            //---- buttonOpenFile_I18N ----
                            buttonOpenFile_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/folder_16.png")));
                            buttonOpenFile_I18N.setToolTipText("Open photo file...");
                            buttonOpenFile_I18N.setName("buttonOpenFile_I18N");
                            photoToolBar.add(buttonOpenFile_I18N);

                            //---- buttonClearPreview_I18N ----
                            buttonClearPreview_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/battman/resource/delete2_16.png")));
                            buttonClearPreview_I18N.setToolTipText("Clear preview");
                            buttonClearPreview_I18N.setName("buttonClearPreview_I18N");
                            photoToolBar.add(buttonClearPreview_I18N);
                        }
                        photoPanel.add(photoToolBar, new TableLayoutConstraints(1, 1, 1, 1, TableLayoutConstraints.RIGHT, TableLayoutConstraints.FULL));
                    }
                    dataSheetPanel.add(photoPanel, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
                }
                dataSheetScroll.setViewportView(dataSheetPanel);
            }
            tabbedPane.addTab("Data Sheet", dataSheetScroll);

            //======== scrollPanePurchase ========
            {
                purchaseScroll.setViewportBorder(null);
                purchaseScroll.setBorder(null);
                purchaseScroll.setName("scrollPanePurchase");

                //======== panelPurchase ========
                {
                    purchasePanel.setBorder(new EmptyBorder(10, 10, 10, 20));
                    purchasePanel.setAutoscrolls(true);
                    purchasePanel.setName("panelPurchase");
                    purchasePanel.setLayout(new TableLayout(new double[][] {
                        {TableLayout.PREFERRED, TableLayout.FILL},
                        {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}}));
                    ((TableLayout)purchasePanel.getLayout()).setHGap(5);
                    ((TableLayout)purchasePanel.getLayout()).setVGap(5);

                    //---- labelMYDEALOGID_I18N ----
                    labelMYDEALOGID_I18N.setText("Dealer:");
                    labelMYDEALOGID_I18N.setLabelFor(dealerCombo);
                    labelMYDEALOGID_I18N.setName("labelMYDEALOGID_I18N");
                    purchasePanel.add(labelMYDEALOGID_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                    //======== panel8 ========
                    {
                        dealerPanel.setName("panel8");
                        dealerPanel.setLayout(new TableLayout(new double[][] {
                            {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL},
                            {TableLayout.PREFERRED}}));
                        ((TableLayout)dealerPanel.getLayout()).setHGap(5);
                        ((TableLayout)dealerPanel.getLayout()).setVGap(5);

                        //---- comboBox_MYDEALOGID ----
                        dealerCombo.setName("comboBox_MYDEALOGID");
                        dealerPanel.add(dealerCombo, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.LEFT, TableLayoutConstraints.CENTER));

                        //======== toolBar6 ========
                        {
                            dealerToolBar.setFloatable(false);
                            dealerToolBar.setName("toolBar6");

                            //---- buttonAddDeal_I18N ----
                            buttonAddDeal_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/add2_16.png")));
                            buttonAddDeal_I18N.setToolTipText("Add new manufacturer");
                            buttonAddDeal_I18N.setName("buttonAddDeal_I18N");
                            dealerToolBar.add(buttonAddDeal_I18N);

                            //---- buttonEditDeal_I18N ----
                            buttonEditDeal_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/pencil2_16.png")));
                            buttonEditDeal_I18N.setToolTipText("Edit the selected manufacturer");
                            buttonEditDeal_I18N.setName("buttonEditDeal_I18N");
                            dealerToolBar.add(buttonEditDeal_I18N);

                            //---- buttonViewDeal_I18N ----
                            buttonViewDeal_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/eyeglasses_16.png")));
                            buttonViewDeal_I18N.setToolTipText("View the selected manufacturer (read-only)");
                            buttonViewDeal_I18N.setName("buttonViewDeal_I18N");
                            dealerToolBar.add(buttonViewDeal_I18N);

                            //---- buttonCopyDeal_I18N ----
                            buttonCopyDeal_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/copy_16.png")));
                            buttonCopyDeal_I18N.setToolTipText("Copy the selected manufacturer");
                            buttonCopyDeal_I18N.setName("buttonCopyDeal_I18N");
                            dealerToolBar.add(buttonCopyDeal_I18N);
                        }
                        dealerPanel.add(dealerToolBar, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
                    }
                    purchasePanel.add(dealerPanel, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                    //---- labelMYORDERID_I18N ----
                    labelMYORDERID_I18N.setText("Order ID:");
                    labelMYORDERID_I18N.setLabelFor(orderIdField);
                    labelMYORDERID_I18N.setName("labelMYORDERID_I18N");
                    purchasePanel.add(labelMYORDERID_I18N, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                    //---- textField_MYORDERID ----
                    orderIdField.setColumns(50);
                    orderIdField.setName("textField_MYORDERID");
                    purchasePanel.add(orderIdField, new TableLayoutConstraints(1, 1, 1, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                    //---- labelMYORDERDATE_I18N ----
                    labelMYORDERDATE_I18N.setText("Order Date:");
                    labelMYORDERDATE_I18N.setLabelFor(orderDateField);
                    labelMYORDERDATE_I18N.setName("labelMYORDERDATE_I18N");
                    purchasePanel.add(labelMYORDERDATE_I18N, new TableLayoutConstraints(0, 2, 0, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                    //======== panel10 ========
                    {
                        panel10.setName("panel10");
                        // A 100-pixel date field followed by a format hint.
                        panel10.setLayout(new TableLayout(new double[][] {
                            {100.0, 5.0, TableLayout.PREFERRED},
                            {TableLayout.PREFERRED}}));
                        ((TableLayout)panel10.getLayout()).setVGap(5);

                        //---- dateFieldMYORDERDATE ----
                        orderDateField.setToolTipText("Set the key expiration date, leave empty to let the key never expire");
                        orderDateField.setOpaque(false);
                        orderDateField.setName("dateFieldMYORDERDATE");
                        panel10.add(orderDateField, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                        //---- labelOrderDateRight_I18N ----
                        labelOrderDateRight_I18N.setText("Format: yyyy-MM-dd");
                        labelOrderDateRight_I18N.setName("labelOrderDateRight_I18N");
                        panel10.add(labelOrderDateRight_I18N, new TableLayoutConstraints(2, 0, 2, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
                    }
                    purchasePanel.add(panel10, new TableLayoutConstraints(1, 2, 1, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                    //---- labelMYPRICE_I18N ----
                    labelMYPRICE_I18N.setText("Price:");
                    labelMYPRICE_I18N.setLabelFor(priceField);
                    labelMYPRICE_I18N.setName("labelMYPRICE_I18N");
                    purchasePanel.add(labelMYPRICE_I18N, new TableLayoutConstraints(0, 3, 0, 3, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                    //======== panel7 ========
                    {
                        panel7.setName("panel7");
                        panel7.setLayout(new TableLayout(new double[][] {
                            {100.0, 5.0, TableLayout.PREFERRED},
                            {TableLayout.PREFERRED}}));
                        ((TableLayout)panel7.getLayout()).setVGap(5);

                        //---- textFieldMYPRICE ----
                        priceField.setColumns(5);
                        priceField.setName("textFieldMYPRICE");
                        panel7.add(priceField, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                        //---- comboBox_MYCURRENCY ----
                        currencyCombo.setName("comboBox_MYCURRENCY");
                        panel7.add(currencyCombo, new TableLayoutConstraints(2, 0, 2, 0, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));
                    }
                    purchasePanel.add(panel7, new TableLayoutConstraints(1, 3, 1, 3, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                    //---- labelMYWARRANTY_I18N ----
                    labelMYWARRANTY_I18N.setText("Warranty:");
                    labelMYWARRANTY_I18N.setLabelFor(warrantyField);
                    labelMYWARRANTY_I18N.setName("labelMYWARRANTY_I18N");
                    purchasePanel.add(labelMYWARRANTY_I18N, new TableLayoutConstraints(0, 4, 0, 4, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                    //======== panel9 ========
                    {
                        panel9.setName("panel9");
                        panel9.setLayout(new TableLayout(new double[][] {
                            {100.0, 5.0, TableLayout.PREFERRED},
                            {TableLayout.PREFERRED}}));
                        ((TableLayout)panel9.getLayout()).setVGap(5);

                        //---- dateFieldMYWARRANTY ----
                        warrantyField.setToolTipText("Set the key expiration date, leave empty to let the key never expire");
                        warrantyField.setOpaque(false);
                        warrantyField.setName("dateFieldMYWARRANTY");
                        panel9.add(warrantyField, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                        //---- comboBoxWarranty ----
                        warrantyCombo.setName("comboBoxWarranty");
                        panel9.add(warrantyCombo, new TableLayoutConstraints(2, 0, 2, 0, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));
                    }
                    purchasePanel.add(panel9, new TableLayoutConstraints(1, 4, 1, 4, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
                }
                purchaseScroll.setViewportView(purchasePanel);
            }
            tabbedPane.addTab("Purchase", purchaseScroll);

            //======== scrollPaneComment ========
            {
                commentScroll.setViewportBorder(null);
                commentScroll.setBorder(null);
                commentScroll.setName("scrollPaneComment");

                //======== panelComment ========
                {
                    commentPanel.setBorder(new EmptyBorder(10, 10, 10, 20));
                    commentPanel.setAutoscrolls(true);
                    commentPanel.setName("panelComment");
                    commentPanel.setLayout(new TableLayout(new double[][] {
                        {TableLayout.PREFERRED, TableLayout.FILL},
                        {TableLayout.PREFERRED}}));
                    ((TableLayout)commentPanel.getLayout()).setHGap(5);
                    ((TableLayout)commentPanel.getLayout()).setVGap(5);

                    //---- labelMYCOMMENT_I18N ----
                    labelMYCOMMENT_I18N.setText("Comment:");
                    labelMYCOMMENT_I18N.setLabelFor(commentArea);
                    labelMYCOMMENT_I18N.setName("labelMYCOMMENT_I18N");
                    commentPanel.add(labelMYCOMMENT_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.TOP));

                    //======== scrollPane ========
                    {
                        commentAreaScroll.setName("scrollPane");

                        //---- textArea_MYCOMMENT ----
                        commentArea.setRows(20);
                        commentArea.setColumns(50);
                        commentArea.setName("textArea_MYCOMMENT");
                        commentAreaScroll.setViewportView(commentArea);
                    }
                    commentPanel.add(commentAreaScroll, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
                }
                commentScroll.setViewportView(commentPanel);
            }
            tabbedPane.addTab("Comment", commentScroll);

            //======== panelLifecycle ========
            {
                lifecyclePanel.setBorder(new EmptyBorder(10, 10, 10, 20));
                lifecyclePanel.setAutoscrolls(true);
                lifecyclePanel.setName("panelLifecycle");
                // A zero-width column for the hidden label and a table fixed at 350 pixels high.
                lifecyclePanel.setLayout(new TableLayout(new double[][] {
                    {0.0, TableLayout.FILL},
                    {350.0}}));

                //---- labelTablePanelLifecycle ----
                lifecycleLabel.setLabelFor(lifecycleTable);
                lifecycleLabel.setName("labelTablePanelLifecycle");
                lifecyclePanel.add(lifecycleLabel, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                //---- tablePanelLifecycle ----
                lifecycleTable.setName("tablePanelLifecycle");
                lifecyclePanel.add(lifecycleTable, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
            }
            tabbedPane.addTab("Lifecycle", lifecyclePanel);

        }
        // Placed at the north edge, so the tabs keep their preferred height.
        add(tabbedPane, BorderLayout.NORTH);
    }

    // Handles the form's button, toolbar and combo events later on the event thread through
    // invokeLater. It first reads the selected type, manufacturer and dealer ids, -1 when none
    // parse, then dispatches by event source and finally by action command. Editors opened here
    // return a vector of Properties, and the last entry's BAID or OGID is used to reload the list
    // and select the saved item. Example: after adding a dealer that returns OGID "42" with
    // manufacturer 5 selected, reloadOrganizations(5, 42) keeps both selections.
    @Override
    public void actionPerformed(ActionEvent e) {

        SwingUtilities.invokeLater(
            () -> {
                Object source = e.getSource();
                String actionCommand = e.getActionCommand();

                int batTypeId = -1;
                try {
                    batTypeId = Integer.parseInt(String.valueOf((Object) ((DeviceSelection) batteryTypeCombo.getSelectedItem()).getKey()));
                } catch (Exception ignore) {
                }

                int orgId = -1;
                try {
                    orgId = Integer.parseInt(String.valueOf((Object) ((DeviceSelection) organizationCombo.getSelectedItem()).getKey()));
                } catch (Exception ignore) {
                }

                int dealId = -1;
                try {
                    dealId = Integer.parseInt(String.valueOf((Object) ((DeviceSelection) dealerCombo.getSelectedItem()).getKey()));
                } catch (Exception ignore) {
                }

                if (source == buttonAddBatt_I18N) {

                    // Mode 1 with id "-1" opens a new battery type.
                    Vector updateVector = BatteryQueries.editBatteries(
                        new String[] { "-1" },
                        1,
                        null
                    );
                    if (updateVector != null && !updateVector.isEmpty()) {
                        try {
                            // A missing or unparsable BAID in the returned properties skips the
                            // reload.
                            reloadBatteryTypes(Integer.parseInt(((Properties) updateVector.elementAt(updateVector.size() - 1)).getProperty("BAID")));
                        } catch (Exception catchAll) { }
                    }

                } else if (source == buttonEditBatt_I18N) {

                    Vector updateVector = BatteryQueries.editBatteries(
                        new String[] { String.valueOf(batTypeId) },
                        2,
                        null
                    );
                    if (updateVector != null && !updateVector.isEmpty()) {
                        try {
                            reloadBatteryTypes(Integer.parseInt(((Properties) updateVector.elementAt(updateVector.size() - 1)).getProperty("BAID")));
                        } catch (Exception catchAll) { }
                    }

                } else if (source == buttonViewBatt_I18N) {

                    // View mode opens read-only and nothing is reloaded.
                    BatteryQueries.editBatteries(
                        new String[] { String.valueOf(batTypeId) },
                        4,
                        null
                    );

                } else if (source == buttonCopyBatt_I18N) {

                    Vector updateVector = BatteryQueries.editBatteries(
                        new String[] { String.valueOf(batTypeId) },
                        3,
                        null
                    );
                    if (updateVector != null && !updateVector.isEmpty()) {
                        try {
                            reloadBatteryTypes(Integer.parseInt(((Properties) updateVector.elementAt(updateVector.size() - 1)).getProperty("BAID")));
                        } catch (Exception catchAll) { }
                    }

                } else if (source == buttonAddOrg_I18N || source == buttonAddDeal_I18N) {

                    // Manufacturer and dealer share one organization editor; only the combo that
                    // started the action takes the returned id, while the other keeps its current
                    // selection through reloadOrganizations.
                    Vector updateVector = OrganizationDao.openEditor(
                        new String[] { "-1" },
                        1,
                        null
                    );
                    if (updateVector != null && !updateVector.isEmpty()) {
                        try {
                            if (source == buttonAddOrg_I18N) {
                                orgId = Integer.parseInt(((Properties) updateVector.elementAt(updateVector.size() - 1)).getProperty("OGID"));
                            } else {
                                dealId = Integer.parseInt(((Properties) updateVector.elementAt(updateVector.size() - 1)).getProperty("OGID"));
                            }
                            reloadOrganizations(orgId, dealId);
                        } catch (Exception catchAll) { }
                    }

                } else if (source == buttonEditOrg_I18N || source == buttonEditDeal_I18N) {

                    // The edit, view and copy branches pick the id of the combo whose button was
                    // pressed.
                    String orgIdStr = source == buttonEditOrg_I18N ? String.valueOf(orgId) : String.valueOf(dealId);
                    Vector updateVector = OrganizationDao.openEditor(
                        new String[] { orgIdStr },
                        2,
                        null
                    );
                    if (updateVector != null && !updateVector.isEmpty()) {
                        try {
                            if (source == buttonEditOrg_I18N) {
                                orgId = Integer.parseInt(((Properties) updateVector.elementAt(updateVector.size() - 1)).getProperty("OGID"));
                            } else {
                                dealId = Integer.parseInt(((Properties) updateVector.elementAt(updateVector.size() - 1)).getProperty("OGID"));
                            }
                            reloadOrganizations(orgId, dealId);
                        } catch (Exception catchAll) { }
                    }

                } else if (source == buttonViewOrg_I18N || source == buttonViewDeal_I18N) {

                    String orgIdStr = source == buttonViewOrg_I18N ? String.valueOf(orgId) : String.valueOf(dealId);
                    OrganizationDao.openEditor(
                        new String[] { orgIdStr },
                        4,
                        null
                    );

                } else if (source == buttonCopyOrg_I18N || source == buttonCopyDeal_I18N) {

                    String orgIdStr = source == buttonCopyOrg_I18N ? String.valueOf(orgId) : String.valueOf(dealId);
                    Vector updateVector = OrganizationDao.openEditor(
                        new String[] { orgIdStr },
                        3,
                        null
                    );
                    if (updateVector != null && !updateVector.isEmpty()) {
                        try {
                            if (source == buttonCopyOrg_I18N) {
                                orgId = Integer.parseInt(((Properties) updateVector.elementAt(updateVector.size() - 1)).getProperty("OGID"));
                            } else {
                                dealId = Integer.parseInt(((Properties) updateVector.elementAt(updateVector.size() - 1)).getProperty("OGID"));
                            }
                            reloadOrganizations(orgId, dealId);
                        } catch (Exception catchAll) { }
                    }

                } else if (source == buttonOpenFile_I18N) {

                    // Clears the status text, offers the image file filters and loads a chosen
                    // file as a photo from a file, which marks it for writing on save.
                    progressHandler.setStatusText((String) null);

                    Vector imageFilters = SwingUtil.getImageFilters();
                    FileTypeFilter photoFilters[] = new FileTypeFilter[imageFilters.size()];
                    // The filter vector is copied into an array of the same size for the dialog.
                    ArrayUtils.copyInto(imageFilters, photoFilters);
                    File photoFiles[] = FileDialogUtil.openFiles(
                        this,
                        BatteryManager.getLocalizedText(MyBatteryPanel.class, "OPEN_DIALOG_TITLE"),
                        CoreConfig.getHelpId("COMMONS_HELP_ID_FILE_SYSTEM_DIALOG_OPEN_FILE"),
                        photoFilters,
                        true,
                        null,
                        0,
                        false,
                        null,
                        BatteryManager.getInstance().getOptions(),
                        "FileDialogBatteryPhoto",
                        FileDialogUtil.FILES_ONLY,
                        null,
                        null,
                        null,
                        null
                    );
                    if (photoFiles != null) {
                        try {
                            // Only the first chosen file is used; loadPhoto closes the
                            // FileInputStream through its try-with-resources.
                            loadPhoto(new FileInputStream(photoFiles[0]), photoFiles[0].getName(), true);
                        } catch (Exception ignore) {
                            ignore.printStackTrace();
                        }
                    }

                } else if (source == buttonClearPreview_I18N) {

                    progressHandler.setStatusText((String) null);

                    // Clearing sets photoFromFile to whether a photo was present; an edit save
                    // with the flag set writes MYPHOTO as NULL.
                    this.photoFromFile = photoBytes != null;
                    photoBytes = null;
                    photoName = null;
                    labelPreview_I18N.setIcon(null);
                    labelPreview_I18N.setToolTipText(null);

                } else if (source == batteryTypeCombo) {

                    // Reached only after commitRow has added this listener; a user's type choice
                    // overwrites the type-related fields.
                    fillFromBatteryType(true);

                } else if (actionCommand.equals("Add") || actionCommand.equals("Edit") || actionCommand.equals("View") || actionCommand.equals("Copy")) {

                    // Toolbar commands, including the Delete key binding, are matched by the
                    // action names from initTable.
                    handleAction(actionCommand);

                } else if (actionCommand.equals("Active")) {

                    changeLifecycleStatus('A');

                } else if (actionCommand.equals("Inactive")) {

                    changeLifecycleStatus('I');

                } else if (actionCommand.equals("Trash")) {

                    changeLifecycleStatus('D');

                } else if (actionCommand.equals("Delete")) {

                    deleteLifecycles();

                } else if (source == lifecycleTable.getStateFilter()) {

                    // A change of the table's state filter reloads the phases with the new filter.
                    refreshLifecycle();

                }
            }
        );
    }

    private JTabbedPane tabbedPane;
    private JScrollPane batteryScroll;
    private JPanel batteryPanel;
    private JLabel labelMYID_I18N;
    private JLabel idValueLabel;
    private JLabel labelMYBAID_I18N;
    private JPanel batteryTypePanel;
    private JComboBox batteryTypeCombo;
    private JToolBar batteryToolBar;
    private JButton buttonAddBatt_I18N;
    private JButton buttonEditBatt_I18N;
    private JButton buttonViewBatt_I18N;
    private JButton buttonCopyBatt_I18N;
    private JLabel labelBAOGID_I18N;
    private JPanel organizationPanel;
    private JComboBox organizationCombo;
    private JToolBar organizationToolBar;
    private JButton buttonAddOrg_I18N;
    private JButton buttonEditOrg_I18N;
    private JButton buttonViewOrg_I18N;
    private JButton buttonCopyOrg_I18N;
    private JLabel labelMYNAME_I18N;
    private JTextField nameField;
    private JLabel labelMYID1_I18N;
    private JTextField id1Field;
    private JLabel labelMYID2_I18N;
    private JTextField id2Field;
    private JLabel labelMYURL_I18N;
    private JTextField urlField;
    private JLabel labelMYYEAR_I18N;
    private JTextField yearField;
    private JLabel labelMYCATEGORY_I18N;
    private HistoryField categoryField;
    private JLabel labelMYROWSTATE_I18N;
    private JComboBox statusCombo;
    private JLabel labelMYCHANGED_I18N;
    private TimestampPanel changedPanel;
    private JLabel labelMYCREATED_I18N;
    private TimestampPanel createdPanel;
    private JScrollPane dataSheetScroll;
    private JPanel dataSheetPanel;
    private JPanel dataPanel;
    private JLabel labelSize_I18N;
    private HistoryField sizeField;
    private JLabel labelIEC_I18N;
    private HistoryField iecField;
    private JLabel labelSizeOther_I18N;
    private HistoryField sizeOtherField;
    private JLabel labelMYCELLTYPE_I18N;
    private HistoryField cellTypeField;
    private JLabel labelMYRECHARGEABLE_I18N;
    private JComboBox rechargeableCombo;
    private JLabel labelMYVOLTAGE_I18N;
    private JTextField voltageField;
    private JLabel labelVoltageUnit_I18N;
    private JLabel labelMYCAPACITY_I18N;
    private JTextField capacityField;
    private JComboBox capacityUnitCombo;
    private JLabel labelStdCharging_I18N;
    private JTextField stdChargeHField;
    private JComboBox stdTimeUnitCombo;
    private JLabel labelStdChargeUnit_I18N;
    private JTextField stdChargeMaField;
    private JComboBox stdChargeUnitCombo;
    private JLabel labelFstCharging_I18N;
    private JTextField fstChargeHField;
    private JComboBox fstTimeUnitCombo;
    private JLabel labelFstChargeUnit_I18N;
    private JTextField fstChargeMaField;
    private JComboBox fstChargeUnitCombo;
    private JPanel photoPanel;
    private JLabel labelMYPHOTO_I18N;
    private JLabel labelPreview_I18N;
    private JToolBar photoToolBar;
    private JButton buttonOpenFile_I18N;
    private JButton buttonClearPreview_I18N;
    private JScrollPane purchaseScroll;
    private JPanel purchasePanel;
    private JLabel labelMYDEALOGID_I18N;
    private JPanel dealerPanel;
    private JComboBox dealerCombo;
    private JToolBar dealerToolBar;
    private JButton buttonAddDeal_I18N;
    private JButton buttonEditDeal_I18N;
    private JButton buttonViewDeal_I18N;
    private JButton buttonCopyDeal_I18N;
    private JLabel labelMYORDERID_I18N;
    private JTextField orderIdField;
    private JLabel labelMYORDERDATE_I18N;
    // orderDateField, warrantyField and warrantyCombo have no private modifier, so other classes
    // in this package can reach them.
    DateField orderDateField;
    private JLabel labelOrderDateRight_I18N;
    private JLabel labelMYPRICE_I18N;
    private JTextField priceField;
    private JComboBox currencyCombo;
    private JLabel labelMYWARRANTY_I18N;
    DateField warrantyField;
    JComboBox warrantyCombo;
    private JScrollPane commentScroll;
    private JPanel commentPanel;
    private JLabel labelMYCOMMENT_I18N;
    private JScrollPane commentAreaScroll;
    private JTextArea commentArea;
    private JPanel lifecyclePanel;
    private JLabel lifecycleLabel;
    private TablePanel lifecycleTable;

}
