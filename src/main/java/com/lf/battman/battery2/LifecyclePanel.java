/*
 * Swing editor panel for one lifecycle-phase record of the LIFECYCLE table, spread over two tabs:
 * a phase, a location, a begin date, row state, change and creation stamps, and a comment. A host
 * drives it through RecordEditor calls: createParams3 builds the parameter Hashtables and open
 * checks them and builds the UI once. Then load opens a connection and a result set bound by a
 * RecordBinder, fillFields and commitRow copy the row into the widgets, and saveRecord writes it
 * back. The int mode picks the path: 1 and 3 insert a new row with a fresh LIID, 4 opens the
 * result set read-only, and any other value updates the current row. load, saveRecord, onCancel
 * and finalize share the connection and result set fields, and the location toolbar edits
 * locations through LocationQueries and then reloads the location combo.
 */
package com.lf.battman.battery2;

import com.lf.battman.core.DatabaseManager;
import com.lf.battman.battery.BatteryLifecycle;
import com.lf.battman.battery.LocationQueries;
import com.lf.commons.config.Config;
import com.lf.commons.db.DbUtil;
import com.lf.commons.db.DatabaseRef;
import com.lf.commons.db.DbRecord;
import com.lf.commons.db.QueryDefinition;
import com.lf.commons.db.QueryDefinitions;
import com.lf.commons.db.RecordBinder;
import com.lf.commons.db.audit.RecordSnapshot;
import com.lf.commons.gui.ComponentUtil;
import com.lf.commons.gui.FocusRequester;
import com.lf.commons.swing.IconLoader;
import com.lf.commons.swing.StatusBar;
import com.lf.commons.gui.TextFieldRegistry;
import com.lf.commons.gui.combo.ComboFiller;
import com.lf.commons.swing.combo.DeviceSelection;
import com.lf.commons.swing.field.DateField;
import com.lf.commons.gui.form.RecordEditor;
import com.lf.commons.gui.form.TabContentBuilder;
import com.lf.commons.swing.status.MessageType;
import com.lf.commons.swing.input.TimestampPanel;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitRef;
import com.lf.commons.util.ValueMap;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Beans;
import java.net.URL;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * Declares the duplicate-check query run by checkBeginDate, which fetches it by the id CHECK_QUERY
 * and replaces %limyid% with myId, so it returns every LIFECYCLE row of the same LIMYID, including
 * rows of any row state.
 */
@QueryDefinitions(
    {
        // Only one query is declared; checkBeginDate looks it up through
        // BatteryManager.getDatabaseText with this class as the key.
        @QueryDefinition(
            id = "CHECK_QUERY",
            query = "select * from %LIFECYCLE% where LIMYID = %limyid%"
        )
    }
)
public class LifecyclePanel extends JPanel
    implements RecordEditor, ConfigurableUnit, ActionListener{

// ----------------------------------------------------------------------
//          Constants
// ----------------------------------------------------------------------

    /** The icon to use */
    protected static final URL recycleIconUrl = LifecyclePanel.class.getResource("/com/lf/battman/resource/recycle_24.png");

    /** The LIID key of the parameter Hashtable */
    protected static final String LIID_KEY = "PARAM_LIID";
    /** The MYID key of the parameter Hashtable */
    protected static final String MYID_KEY = "PARAM_MYID";
    /** The connector key of the parameter Hashtable */
    protected static final String CONNECTOR_KEY = "PARAM_CONNECTOR";


// ----------------------------------------------------------------------
//          Fields
// ----------------------------------------------------------------------

    /** The mode the instance is initialized in */
    protected int mode = -1;

    /** The LIID the instance is initialized with */
    protected String liid = null;

    // The LIMYID value taken from the MYID_KEY entry in open; it is written into LIMYID on insert
    // and substituted into CHECK_QUERY, so all phases sharing it are checked against each other.
    protected int myId = -1;

    /** The connector the instance is initialized with */
    protected DatabaseRef connector;

    /** The JDBC connection to use */
    protected Connection connection = null;
    /** The current record set */
    protected ResultSet resultSet = null;

    /** The handler for the progress bar and the status text */
    protected StatusBar progressHandler = null;

    /** The button registered for index 17 */
    protected JButton button17 = null;
    /** The button registered for index 23 */
    protected JButton button23 = null;
    /** The button registered for index 47 */
    protected JButton button47 = null;
    /** The button registered for index 103 */
    protected JButton button103 = null;
    /** The button registered for index 111 */
    protected JButton button111 = null;

    /** The flag to indicate wether the ui has been built yet */
    protected boolean uiBuilt;

    /** The vector of text input fields */
    protected Vector textFields = null;

    /** The record binder */
    protected RecordBinder recordBinder = null;

    /** The config unit name for this instance */
    protected String unitName = null;
    /** The config unit for this instance */
    protected Config unit = null;


    // UI widgets created by buildUi; they stay null until buildUi runs, so methods that touch them
    // need open (or design time) to have run first.
    private JTabbedPane tabbedPane;
    private JScrollPane lifecycleScrollPane;
    private JPanel lifecyclePanel;
    private JLabel labelLIID_I18N;
    private JPanel idPanel;
    private JLabel idLabel;
    private JLabel labelLIPHASE_I18N;
    private JPanel phasePanel;
    private JComboBox phaseCombo;
    private JLabel labelLILOID_I18N;
    private JPanel locationPanel;
    private JComboBox locationCombo;
    private JToolBar locationToolBar;
    private JButton buttonAddLoc_I18N;
    private JButton buttonEditLoc_I18N;
    private JButton buttonViewLoc_I18N;
    private JButton buttonCopyLoc_I18N;
    private JLabel labelLIBEGIN_I18N;
    private DateField beginDateField;
    private JLabel labelBeginRight_I18N;
    private JLabel labelLIROWSTATE_I18N;
    private JComboBox rowStateCombo;
    private JLabel labelLICHANGED_I18N;
    private TimestampPanel changedStamp;
    private JLabel labelLICREATED_I18N;
    private TimestampPanel createdStamp;
    private JScrollPane commentScrollPane;
    private JPanel commentPanel;
    private JLabel labelLICOMMENT_I18N;
    private JScrollPane commentTextScroll;
    private JTextArea commentArea;


// ----------------------------------------------------------------------
//          Constructors
// ----------------------------------------------------------------------

    @TranslationTexts(
        {
            // Texts are looked up by id through BatteryManager.getLocalizedText; ERROR_UNIQUE
            // carries a %phase% placeholder that checkBeginDate fills with the LIPHASE of the
            // clashing row, and AUTO_INCREMENT is shown in idLabel until a real LIID is known.
            @TranslationEntry(id = "TITLE", text = "Lifecycle Phases"),
            @TranslationEntry(id = "LOADING", text = "Loading lifecycle phase data..."),
            @TranslationEntry(id = "SAVING", text = "Saving lifecycle phase data..."),
            @TranslationEntry(id = "ERROR_SAVE", text = "Error: The dataset could not be stored!"),
            @TranslationEntry(id = "ERROR_BEGIN", text = "Please specify a valid begin date"),
            @TranslationEntry(id = "ERROR_UNIQUE", text = "Begin date already used for phase %phase%"),
            @TranslationEntry(id = "ERROR_CHECK", text = "Please correct the invalid values"),
            @TranslationEntry(id = "AUTO_INCREMENT", text = "<Automatic>"),
            @TranslationEntry(id = "TAB_LIFECYCLE", text = "Lifecycle"),
            @TranslationEntry(id = "TAB_COMMENT", text = "Comment")
        }
    )
    public LifecyclePanel() {
        // Outside a GUI builder the widgets are not created here; open builds them lazily on its
        // first call, guarded by uiBuilt.
        super();
        // At design time the UI is built at once so the builder can render the form without any
        // database parameters.
        if(Beans.isDesignTime()) buildUi();
    }


// ----------------------------------------------------------------------
//          Finalizers
// ----------------------------------------------------------------------

    @Override
    protected void finalize() throws Throwable {
        // Releases what load acquired if onCancel never did; the textFields vector from
        // findMatches is emptied as well.
        super.finalize();
        if(textFields != null) textFields.removeAllElements();
        // Closes the record set from load; it may still be null if load was never called.
        DbUtil.close(resultSet);
        try {
            // connector is null when open never succeeded, so the call throws; the empty catch
            // absorbs that and any release failure during finalization.
            connector.releaseConnection(connection, connector.getConnectionName());
        } catch(Exception exception) {}
    }


// ----------------------------------------------------------------------
//          Factories
// ----------------------------------------------------------------------

    public static Object[] createParams3(String[] liids, int myId, DatabaseRef connector) {
        // Builds one parameter Hashtable per LIID, each sharing the same myId and connector, in
        // the shape open expects; e.g. liids {"5","9"} with myId 3 gives two maps that differ only
        // in their PARAM_LIID value.
        Object[] params = new Object[liids.length];
        for(int i = 0; i < liids.length; i++) {
            // Hashtable rejects null keys and values with a NullPointerException, so a null liid
            // or a null connector makes this factory throw; open still tolerates a null LIID only
            // because a missing entry reads back as null.
            Hashtable hash = new Hashtable(2);
            hash.put(LIID_KEY, liids[i]);
            hash.put(MYID_KEY, myId);
            hash.put(CONNECTOR_KEY, connector);
            params[i] = hash;
        }

        // The array is sized to liids, so an empty input gives an empty array and no records are
        // opened.
        return params;
    }


// ----------------------------------------------------------------------
//          Implementation of FormUnit
// ----------------------------------------------------------------------

    public String getTitle() {
        // Builds the window title from the localized TITLE text, adding the connector's display
        // name in parentheses when it can be read, e.g. "Lifecycle Phases (Main)"; with no
        // connector or a failing lookup the title is the bare text.
        String cnnName = null;
        if(connector != null) {
            try {
                cnnName = connector.getDatabase().getDisplayName(connector);
            } catch(Exception exception) {}
        }
        return com.lf.battman.core.BatteryManager.getLocalizedText(LifecyclePanel.class, "TITLE") + (cnnName != null ? " (" + cnnName + ")" : "");
    }

    // The icon URL is resolved once from the class path in recycleIconUrl; the loader is handed
    // its string form.
    public ImageIcon getIcon() {
        return ((ImageIcon) IconLoader.getInstance().getIcon(recycleIconUrl.toString()));
    }

    // The status bar is optional: open, commitRow and saveRecord check it for null, checkBeginDate
    // does not.
    public void setTaskMonitor(StatusBar progressHandler) {
        this.progressHandler = progressHandler;
    }

    // Stores the host's dialog buttons by index; the OK button stored in button17 is later bound
    // to the text fields in open, and an unknown index is silently ignored.
    public void setButton(int index, JButton button) {
        if(index == RecordEditor.BUTTON_OK) button17 = button;
        else if(index == RecordEditor.BUTTON_CANCEL) button23 = button;
        else if(index == RecordEditor.BUTTON_APPLY) button47 = button;
        else if(index == 103) button103 = button;
        else if(index == 111) button111 = button;
    }

    // Enables or disables every widget in both tabs, then reapplies the toolbar rules of
    // updateButtons so that edit, view and copy still depend on a selected location and on the
    // read-only mode.
    @Override
    public void setEnabled(boolean enabled) {
        // Called before buildUi, the widget fields are null and updateButtons throws on the
        // toolbar buttons; the catch swallows that, so the call then has no effect.
        try {
            ComponentUtil.setEnabledDeep(lifecyclePanel, enabled);
            ComponentUtil.setEnabledDeep(commentPanel, enabled);
            updateButtons();
        } catch(Exception exception) {}
    }

    // Collects the components of the whole panel into textFields and registers them under the
    // prefix, returning how many were found; finishSearch must be called with the same prefix
    // afterwards, as it relies on textFields being non-null.
    public int findMatches(String prefix) {
        textFields = new Vector(0);
        ComponentUtil.collectComponents(this, textFields, null);
        TextFieldRegistry.register(textFields, prefix);
        return textFields.size();
    }

    // Undoes findMatches: unregisters the same vector and drops it, so a second finishSearch
    // without a new findMatches would throw on the null vector.
    public void finishSearch(String prefix) {
        TextFieldRegistry.unregister(textFields, prefix);
        textFields.removeAllElements();
        textFields = null;
    }


    // Maps each tab title to its content panel and hands the map to TabContentBuilder; the indices
    // 0 and 1 assume the tab order from buildUi, and the UI must already be built.
    public ValueMap buildFormatters() {
        ValueMap map = new ValueMap(3);
        map.put(tabbedPane.getTitleAt(0), lifecyclePanel);
        map.put(tabbedPane.getTitleAt(1), commentPanel);

        return TabContentBuilder.build(map, new Hashtable(1), null);
    }

    // Checks the parameter map from createParams3, stores mode, liid, myId and connector, builds
    // the UI on the first call and sets the status bar busy; the busy state is cleared again in
    // commitRow's finally block, so load, fillFields and commitRow are expected to follow.
    public Component open(Object identifier, int mode) {
        boolean isOK = true;
        if(identifier instanceof Hashtable) {
            try {
                this.mode = mode;
                Hashtable hash = (Hashtable) identifier;
                liid = (String) hash.get(LIID_KEY);
                // A missing LIID is only accepted in mode 1, where load queries "-1" and
                // saveRecord inserts a new row.
                if(liid == null && this.mode != 1) isOK = false;

                // Unboxing a missing MYID entry throws a NullPointerException, which the catch
                // below turns into the invalid-parameter exception.
                myId = (Integer) hash.get(MYID_KEY);

                connector = (DatabaseRef) hash.get(CONNECTOR_KEY);
                // The connector must be present, valid and open; otherwise load could not get a
                // connection later.
                if(connector == null || !connector.isValid() || !connector.isOpen()) isOK = false;
            } catch(Exception exception) {
                exception.printStackTrace();
                isOK = false;
            }
        } else isOK = false;
        // Every rejected case ends here, so callers see one IllegalArgumentException whether the
        // map was of the wrong type, incomplete or carried a closed connector.
        if(!isOK) throw new IllegalArgumentException("Parameter params is invalid, call createParams() properly first");

        // The one-time setup below runs only on the first open; later opens reuse the widgets and
        // their listeners, so listeners are not added twice.
        if(!uiBuilt) {
            buildUi();

            // Replaces the builder's fixed tab titles with localized ones; buildFormatters later
            // reads these titles back as map keys.
            tabbedPane.setTitleAt(0, com.lf.battman.core.BatteryManager.getLocalizedText(this.getClass(), "TAB_LIFECYCLE"));
            tabbedPane.setTitleAt(1, com.lf.battman.core.BatteryManager.getLocalizedText(this.getClass(), "TAB_COMMENT"));

            labelLIID_I18N.setLabelFor(idLabel);
            idLabel.setText(com.lf.battman.core.BatteryManager.getLocalizedText(LifecyclePanel.class, "AUTO_INCREMENT"));

            com.lf.battman.core.BatteryManager.countTexts(this, LifecyclePanel.class);

            // Fills the row-state combo and the phase list once; the location combo is instead
            // refilled on every load through reloadLocations.
            ComboFiller.fillStates(rowStateCombo, null, 7);
            BatteryLifecycle.fillPhaseComboBox(phaseCombo, (String) null);

            // Gathers the JTextFields of both tabs, prepares each, and binds them to the OK button
            // when the host has supplied one through setButton before this first open.
            Vector fields = new Vector(0);
            ComponentUtil.collectComponents(lifecyclePanel, fields, JTextField.class.getName());
            ComponentUtil.collectComponents(commentPanel, fields, JTextField.class.getName());
            for(Object comp : fields) {
                ComponentUtil.prepareTextField((JTextField) comp);
            }
            if(button17 != null) {
                int fieldCount = fields.size();
                JTextField[] jTextFields = new JTextField[fieldCount];
                for(int i = 0; i < fieldCount; i++) {
                    jTextFields[i] = (JTextField) fields.elementAt(i);
                }

                ComponentUtil.bindButton(button17, jTextFields);
            }

            // Only the begin-date and comment labels are marked as required; the begin date is
            // also enforced by checkBeginDate before saving.
            Component labels[] = new Component[] {
                labelLIBEGIN_I18N,
                labelLICOMMENT_I18N
            };
            ComponentUtil.markRequired(labels);

            // Each tab switch moves focus to that tab's main input through onTabChanged.
            tabbedPane.addChangeListener(e -> onTabChanged());

            buttonAddLoc_I18N.addActionListener(this);
            buttonEditLoc_I18N.addActionListener(this);
            buttonViewLoc_I18N.addActionListener(this);
            buttonCopyLoc_I18N.addActionListener(this);

            // One listener serves both combos, so changing the location or the phase reapplies the
            // toolbar enable rules.
            ActionListener actionListener = e -> updateButtons();
            locationCombo.addActionListener(actionListener);

            phaseCombo.addActionListener(actionListener);

            // Set before replaying the configuration, because configureUnit returns early while
            // uiBuilt is false.
            uiBuilt = true;

            // A configuration handed in before the UI existed was only stored by configureUnit; it
            // is applied now that the widgets exist.
            if(unit != null) configureUnit(unitName, unit);
        }

        if(progressHandler != null) {
            progressHandler.getProgressPanel().getProgressBar().setIndeterminate(true);
            progressHandler.setStatus(com.lf.battman.core.BatteryManager.getLocalizedText(LifecyclePanel.class, "LOADING"), MessageType.BUSY);
        }

        return this;
    }

    // Refills the locations, takes a connection from the connector and queries the record, keeping
    // both in fields for fillFields, commitRow, saveRecord and onCancel; failures are only
    // printed, leaving resultSet null so that fillFields then returns false.
    public void load(Object identifier, Properties context) {
        try {
            // -1 means no location is passed on to preselect.
            reloadLocations(-1);
            connection = connector.getConnection(connector.getConnectionName());

            // Mode 1 queries the id "-1" in place of liid; mode 4 asks for a read-only result set,
            // every other mode for an updatable one, which saveRecord needs for moveToInsertRow,
            // insertRow and updateRow.
            resultSet = BatteryLifecycle.queryLifecycleByLiids(connector, connection, mode == 1 ? new String[] {"-1"} : new String[] {liid}, 7, mode == 4 ? ResultSet.CONCUR_READ_ONLY : ResultSet.CONCUR_UPDATABLE);
            resultSet.beforeFirst();
            // When a row exists its keys are stored into the caller's context, then the cursor is
            // put back before the first row so fillFields' next() lands on that same row.
            if(resultSet.next()) {
                DbUtil.storeKeys(resultSet, context, connector);
                resultSet.beforeFirst();
            }
            // A new binder is made on every load and bound to both tab panels, so the widgets
            // follow the columns of this result set only.
            recordBinder = new RecordBinder(LifecyclePanel.this.getClass().getSimpleName());
            recordBinder.bind(connector, resultSet, new Container[] {lifecyclePanel, commentPanel});
        } catch(Exception exception) {
            exception.printStackTrace();
        }
    }

    // Copies the current row into the widgets and reports success; in mode 1, or when the query
    // found no row, the form starts empty with today's begin date and the result is true.
    public boolean fillFields(Object identifier) {
        boolean result;

        try {
            // Advances onto the row that load rewound to; the short circuit keeps mode 1 from
            // reading anything.
            if(mode != 1 && resultSet.next()) {
                result = recordBinder.readFields(resultSet);

                // In mode 3 the row is saved as a new record with a new LIID, so idLabel keeps the
                // AUTO_INCREMENT text instead of the source row's id.
                if(mode != 3) idLabel.setText(resultSet.getString("LIID").trim());

                // The change stamp is filled only when both the time and the user are set, as a
                // record that was never edited has neither.
                if(resultSet.getObject("LICHANGED") != null && resultSet.getString("LICHUSER") != null) {
                    changedStamp.setTimestamp(resultSet.getTimestamp("LICHANGED"));
                    changedStamp.setUser(resultSet.getString("LICHUSER").trim());
                }
                // The creation stamp is read unconditionally; a null LICRUSER makes trim() throw,
                // which turns the result into false.
                createdStamp.setTimestamp(resultSet.getTimestamp("LICREATED"));
                createdStamp.setUser(resultSet.getString("LICRUSER").trim());

                // The begin date is set separately from the binder; a null LIBEGIN leaves the date
                // field as it was.
                Date beginDate = resultSet.getDate("LIBEGIN");
                if(beginDate != null) beginDateField.setDate(beginDate);
            } else {
                beginDateField.setDate(new java.util.Date());
                result = true;
            }
        } catch(Exception exception) {
            result = false;
            exception.printStackTrace();
        }

        return result;
    }

    // Lets the binder accept the loaded field values and resets its change tracking; in mode 1
    // there is no loaded row, so nothing is accepted and the result is true.
    public boolean commitRow(Object identifier) {
        boolean result;

        try {
            if(mode != 1) {
                result = recordBinder.acceptFields(resultSet);
                recordBinder.resetChanges();
            } else result = true;
        } catch(Exception exception) {
            exception.printStackTrace();
            // Returning from the catch still runs the finally block, so the status bar always
            // leaves the busy state set by open.
            return false;
        } finally {
            if(progressHandler != null) {
                progressHandler.setStatus("", MessageType.NONE);
                progressHandler.getProgressPanel().getProgressBar().setIndeterminate(false);
            }
        }

        return result;
    }

    // Modes 1 and 3 start on the Lifecycle tab; other modes keep the selected tab, and focus goes
    // to that tab's main field.
    public void onActivate(Object identifier) {
        if(mode == 1 || mode == 3) tabbedPane.setSelectedComponent(lifecycleScrollPane);
        onTabChanged();
    }

    // Always accepts; the real check, on the begin date, happens at the start of saveRecord.
    public boolean validateInput(Object identifier) {
        return true;
    }

    // Validates the begin date, then writes the widgets into the result set and inserts or updates
    // the row, stamping creator or changer and the begin date and storing the keys into context.
    // For modes 1 and 3 a new LIID comes from connector.nextId; other modes snapshot the row
    // before and after for dbManager.checkUpdate.
    public boolean saveRecord(Object identifier, Properties context) {
        // A failed date check returns before any status-bar or database work; checkBeginDate has
        // already put its error text in the status bar.
        if(!checkBeginDate()) return false;

        if(progressHandler != null) {
            progressHandler.getProgressPanel().getProgressBar().setIndeterminate(true);
            progressHandler.setStatus(com.lf.battman.core.BatteryManager.getLocalizedText(LifecyclePanel.class, "SAVING"), MessageType.BUSY);
        }

        boolean result = false;
        DbRecord oldRecord = null;
        Integer dbKey = null;
        try {
            // Insert modes write into the result set's insert row; other modes snapshot the
            // current row and its LIID first, because after writing the fields the old values can
            // no longer be read from it.
            if(mode == 1 || mode == 3) resultSet.moveToInsertRow();
            else {
                oldRecord = RecordSnapshot.capture(resultSet, connector, null);
                dbKey = resultSet.getInt("LIID");
            }

            // The binder copies widget values into the row; when it reports false nothing else is
            // written and the result stays false.
            result = recordBinder.writeFields(resultSet);
            recordBinder.resetWrite();

            if(result) {
                int nextId = -1;
                // New rows get the next LIFECYCLE id and this panel's myId, the two values that
                // are not entered in the form.
                if(mode == 1 || mode == 3) {
                    nextId = connector.nextId("BATTMANDATA", "LIFECYCLE");

                    resultSet.updateInt("LIID", nextId);
                    resultSet.updateInt("LIMYID", myId);
                }

                DatabaseManager dbManager = com.lf.battman.core.BatteryManager.getInstance().getDatabaseManager();

                // Inserts fill LICREATED and LICRUSER, updates fill LICHANGED and LICHUSER, both
                // with the current time and the connector's user name, matching what fillFields
                // shows in the two stamp panels.
                if(mode == 1 || mode == 3) {
                    resultSet.updateTimestamp("LICREATED", new Timestamp(new java.util.Date().getTime()));
                    resultSet.updateString("LICRUSER", dbManager.getUserName(connector));
                } else {
                    resultSet.updateTimestamp("LICHANGED", new Timestamp(new java.util.Date().getTime()));
                    resultSet.updateString("LICHUSER", dbManager.getUserName(connector));
                }
                // An unreadable date field counts as empty, so LIBEGIN is written as null rather
                // than aborting the save; checkBeginDate has already required a date by this
                // point.
                java.util.Date beginDate = null;
                try {
                    beginDate = beginDateField.getDate();
                } catch(Exception xcp) {}
                if(beginDate == null) resultSet.updateObject("LIBEGIN", null);
                else resultSet.updateDate("LIBEGIN", new Date(beginDate.getTime()));
                

                // Keys are stored before the row is sent, so they reflect the values just written,
                // including a new LIID.
                DbUtil.storeKeys(resultSet, context, connector);

                // For inserts the new snapshot is taken before insertRow, while the insert row
                // still holds the written values; for updates it is taken after updateRow.
                if(mode == 1 || mode == 3) {
                    DbRecord newRecord = RecordSnapshot.capture(resultSet, connector, null);
                    connector.insertRow(resultSet);
                    dbManager.checkInsert(connector, "LIFECYCLE", newRecord, nextId);
                } else {
                    connector.updateRow(resultSet);
                    DbRecord newRecord = RecordSnapshot.capture(resultSet, connector, null);
                    dbManager.checkUpdate(connector, "LIFECYCLE", oldRecord, newRecord, dbKey);
                }
            }
        } catch(Exception exception) {
            // Any database failure clears the context, so a caller never keeps keys from a save
            // that did not complete.
            exception.printStackTrace();
            context.clear();
            result = false;
        } finally {
            // The busy state ends in every case; a failed save, including a false result from the
            // binder, leaves the localized ERROR_SAVE text in the status bar.
            if(progressHandler != null) {
                progressHandler.getProgressPanel().getProgressBar().setIndeterminate(false);
                if(result) progressHandler.setStatus("", MessageType.NONE);
                else {
                    String errorMessage = com.lf.battman.core.BatteryManager.getLocalizedText(LifecyclePanel.class, "ERROR_SAVE");
                    progressHandler.setStatus(errorMessage, MessageType.ERROR);
                }
            }
        }

        return result;
    }

    // Rejects an empty begin date and any begin date already used by another non-deleted row with
    // the same LIMYID; it uses its own connection, released in the finally block even on the early
    // returns.
    private boolean checkBeginDate() {
        boolean canSave = false;

        String connectorName = connector.getConnectionName();
        Connection localConnection = null;
        try {
            // A failing connection attempt leaves localConnection null; the query then fails,
            // which ends in the ERROR_CHECK message below.
            localConnection = connector.getConnection(connectorName);
        } catch(Exception exception) {}
        ResultSet localResultSet = null;

        try {
            if(beginDateField.getDate() != null) {
                // the begin date must not be used by another phase of the battery
                String sql = com.lf.battman.core.BatteryManager.getDatabaseText(LifecyclePanel.class, "CHECK_QUERY", connector, true).replaceAll("(%limyid%)", String.valueOf(myId));
                localResultSet = DbUtil.query(localConnection, sql, ResultSet.CONCUR_READ_ONLY);
                // Both dates are compared as java.sql.Date strings (yyyy-mm-dd), so only the
                // calendar day matters and any time of day in the field is ignored.
                String begin = new java.sql.Date(beginDateField.getDate().getTime()).toString();
                while(localResultSet.next()) {
                    // Only in mode 2 is the record's own row excluded, by comparing LIID with the
                    // trimmed liid; e.g. editing LIID 7, a row 7 with the same date is skipped
                    // while row 8 counts. Insert modes compare against every row.
                    boolean other = mode != 2 || liid == null || localResultSet.getInt("LIID") != Integer.parseInt(liid.trim());
                    // Rows with row state "D" never clash; the first clashing row stops the scan
                    // and names its LIPHASE in the ERROR_UNIQUE message.
                    if(other && !"D".equals(localResultSet.getString("LIROWSTATE")) && begin.equals(String.valueOf(localResultSet.getDate("LIBEGIN")))) {
                        String errorMessage = com.lf.battman.core.BatteryManager.getLocalizedText(this.getClass(), "ERROR_UNIQUE", new String[] {"(%phase%)"}, new String[] {String.valueOf(localResultSet.getString("LIPHASE")).trim()});
                        progressHandler.setStatus(errorMessage, MessageType.ERROR);
                        return false;
                    }
                }
                // Reached only when no row clashed; an exception anywhere above leaves canSave
                // false.
                canSave = true;
            }
            else {
                String errorMessage = com.lf.battman.core.BatteryManager.getLocalizedText(this.getClass(), "ERROR_BEGIN");
                progressHandler.setStatus(errorMessage, MessageType.ERROR);
                return false;
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        } finally {
            DbUtil.close(localResultSet);
            try {
                connector.releaseConnection(localConnection, connectorName);
            } catch(Exception exception) {}
        }

        // Errors from the query or from parsing liid end here with the general ERROR_CHECK text,
        // as they set no message of their own.
        if(!canSave) {
            String errorMessage = com.lf.battman.core.BatteryManager.getLocalizedText(this.getClass(), "ERROR_CHECK");
            progressHandler.setStatus(errorMessage, MessageType.ERROR);
        }

        return canSave;
    }

    // Resets the three combos to their first entries and gives back the result set and connection
    // taken in load; a release failure is ignored.
    public void onCancel(Object identifier) {
        locationCombo.setSelectedIndex(0);
        phaseCombo.setSelectedIndex(0);
        rowStateCombo.setSelectedIndex(0);

        DbUtil.close(resultSet);
        try {
            connector.releaseConnection(connection, connector.getConnectionName());
        } catch(Exception exception) {}
    }

    // Empties every text field and the comment area, restores the AUTO_INCREMENT label and clears
    // both stamps; combo boxes keep their selection.
    public void clearFields(Object identifier) {
        Vector components = new Vector(0);
        ComponentUtil.collectComponents(lifecyclePanel, components, JTextField.class.getName());
        ComponentUtil.collectComponents(commentPanel, components, JTextField.class.getName());
        for(Object comp : components) {
            ((JTextField) comp).setText("");
        }
        commentArea.setText("");

        idLabel.setText(com.lf.battman.core.BatteryManager.getLocalizedText(LifecyclePanel.class, "AUTO_INCREMENT"));

        changedStamp.clear();
        createdStamp.clear();
    }

// ----------------------------------------------------------------------
//          Implementation of ConfigurableUnit
// ----------------------------------------------------------------------

    public void configureUnit(String unitName, Config unit) {
        // The unit is only stored; open calls this again once the UI is built, and at that point
        // the method does nothing further either.
        this.unitName = unitName;
        this.unit = unit;
        if(!uiBuilt) return;
    }

    // No unit settings are written back.
    public void storeUnit(String unitName, Config unit) {}

    public void unitRegistered(UnitRef unitRef, String id) {}

    public void unitUnregistered(UnitRef unitRef, String id) {}


// ----------------------------------------------------------------------
//          Action handlers
// ----------------------------------------------------------------------

    protected void onTabChanged() {
        // Chooses the focus target by the selected tab: the begin-date field on the Lifecycle tab,
        // the comment area on the Comment tab; the FocusRequester instances are not kept.
        if(tabbedPane.getSelectedComponent() == lifecycleScrollPane) {
            FocusRequester localFocusListener = new FocusRequester(beginDateField);
        } else if(tabbedPane.getSelectedComponent() == commentScrollPane) {
            FocusRequester localFocusListener = new FocusRequester(commentArea);
        }
    }
    
// ----------------------------------------------------------------------
//          Own Functionality
// ----------------------------------------------------------------------

    protected void reloadLocations(int i) {
        // Empties and refills the location combo from QUERY_LOCATION_ALL, with %rowstates%
        // replaced by DbUtil.getRowStates(3).
        locationCombo.removeAllItems();

        String sql = com.lf.battman.core.BatteryManager.getDatabaseText(LocationQueries.class, "QUERY_LOCATION_ALL", connector, true).replaceAll("(%rowstates%)", DbUtil.getRowStates(3));
        // -1 is passed on as null and any other id as its decimal string, e.g. 12 becomes "12";
        // the toolbar handlers pass the LOID returned after saving a location.
        ComboFiller.fillFromQuery(locationCombo, connector, connector.getDatabase(), sql, i != -1 ? String.valueOf(i) : null, true, false, false);
    }

    // Enables the location toolbar from the selected location and the mode: with no selection, or
    // a value that is not a number, liloId stays -1, so only Add can be on. In mode 4 Add, Edit
    // and Copy are off while View follows the selection alone.
    protected void updateButtons() {
        int liloId = -1;
        try {
            liloId = Integer.parseInt(String.valueOf(((DeviceSelection) locationCombo.getSelectedItem()).getValue()));
        } catch(Exception exception) {}

        boolean readOnly = mode == 4;

        buttonAddLoc_I18N.setEnabled(!readOnly);
        buttonEditLoc_I18N.setEnabled(liloId != -1 && !readOnly);
        buttonViewLoc_I18N.setEnabled(liloId != -1);
        buttonCopyLoc_I18N.setEnabled(liloId != -1 && !readOnly);
    }


// ----------------------------------------------------------------------
//          UI construction
// ----------------------------------------------------------------------

    private void buildUi() {
        // Creates every widget before laying them out; the tab order set below (0 Lifecycle, 1
        // Comment) is relied on by open and buildFormatters.
        tabbedPane = new JTabbedPane();
        lifecycleScrollPane = new JScrollPane();
        lifecyclePanel = new JPanel();
        labelLIID_I18N = new JLabel();
        idPanel = new JPanel();
        idLabel = new JLabel();
        labelLIPHASE_I18N = new JLabel();
        phasePanel = new JPanel();
        phaseCombo = new JComboBox();
        labelLILOID_I18N = new JLabel();
        locationPanel = new JPanel();
        locationCombo = new JComboBox();
        locationToolBar = new JToolBar();
        buttonAddLoc_I18N = new JButton();
        buttonEditLoc_I18N = new JButton();
        buttonViewLoc_I18N = new JButton();
        buttonCopyLoc_I18N = new JButton();
        labelLIBEGIN_I18N = new JLabel();
        JPanel panel10 = new JPanel();
        beginDateField = new DateField();
        labelBeginRight_I18N = new JLabel();
        labelLIROWSTATE_I18N = new JLabel();
        rowStateCombo = new JComboBox();
        labelLICHANGED_I18N = new JLabel();
        changedStamp = new TimestampPanel();
        labelLICREATED_I18N = new JLabel();
        createdStamp = new TimestampPanel();
        commentScrollPane = new JScrollPane();
        commentPanel = new JPanel();
        labelLICOMMENT_I18N = new JLabel();
        commentTextScroll = new JScrollPane();
        commentArea = new JTextArea();

        //======== this ========
        setBorder(null);
        setName("this");
        // The tabbed pane is added in the north region, so the form keeps its preferred height
        // instead of stretching.
        setLayout(new BorderLayout());

        //======== tabbedPane ========
        {
            tabbedPane.setName("tabbedPane");

            //======== scrollPaneLifecycle ========
            {
                lifecycleScrollPane.setViewportBorder(null);
                lifecycleScrollPane.setBorder(null);
                lifecycleScrollPane.setName("scrollPaneLifecycle");

                //======== panelLifecycle ========
                {
                    lifecyclePanel.setBorder(new EmptyBorder(10, 10, 10, 20));
                    lifecyclePanel.setAutoscrolls(true);
                    lifecyclePanel.setName("panelLifecycle");
                    // In TableLayout -2.0 means preferred size and -1.0 fills the remaining space:
                    // a label column plus a filling field column, over eight rows of which row 4
                    // is a 10-pixel spacer with no component.
                    lifecyclePanel.setLayout(new TableLayout(new double[][] {
                        {-2.0, -1.0},
                        {20.0, -2.0, -2.0, -2.0, 10.0, -2.0, 20.0, 20.0}}));
                    ((TableLayout)lifecyclePanel.getLayout()).setHGap(5);
                    ((TableLayout)lifecyclePanel.getLayout()).setVGap(5);

                    //---- labelLIID_I18N ----
                    labelLIID_I18N.setText("Lifecycle:");
                    labelLIID_I18N.setName("labelLIID_I18N");
                    // Each label sits in column 0 and its widget in column 1 of the same row; the
                    // rows skip 4, the spacer row.
                    lifecyclePanel.add(labelLIID_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.BOTTOM));

                    //======== panel1 ========
                    {
                        idPanel.setName("panel1");
                        // The id label sits in a nested panel whose first column takes its
                        // preferred width.
                        idPanel.setLayout(new TableLayout(new double[][] {
                            {-2.0, -1.0, -2.0},
                            {-2.0}}));
                        ((TableLayout)idPanel.getLayout()).setHGap(5);
                        ((TableLayout)idPanel.getLayout()).setVGap(5);

                        //---- labelLIID ----
                        idLabel.setFont(new Font("Tahoma", Font.BOLD, 13));
                        idLabel.setName("labelLIID");
                        idPanel.add(idLabel, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));
                    }
                    lifecyclePanel.add(idPanel, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));

                    //---- labelLIPHASE_I18N ----
                    labelLIPHASE_I18N.setText("Phase:");
                    labelLIPHASE_I18N.setName("labelLIPHASE_I18N");
                    lifecyclePanel.add(labelLIPHASE_I18N, new TableLayoutConstraints(0, 1, 0, 1, TableLayout.FULL, TableLayout.FULL));

                    //======== panel3 ========
                    {
                        phasePanel.setName("panel3");
                        phasePanel.setLayout(new TableLayout(new double[][] {
                            {-2.0, -2.0, -1.0},
                            {-2.0}}));
                        ((TableLayout)phasePanel.getLayout()).setHGap(5);
                        ((TableLayout)phasePanel.getLayout()).setVGap(5);

                        //---- comboBox_LIPHASE ----
                        phaseCombo.setName("comboBox_LIPHASE");
                        // The combo is placed left in a preferred-width cell, so it does not
                        // stretch to the panel's width.
                        phasePanel.add(phaseCombo, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.LEFT, TableLayout.CENTER));
                    }
                    lifecyclePanel.add(phasePanel, new TableLayoutConstraints(1, 1, 1, 1, TableLayout.FULL, TableLayout.FULL));

                    //---- labelLILOID_I18N ----
                    labelLILOID_I18N.setText("Location:");
                    labelLILOID_I18N.setLabelFor(locationCombo);
                    labelLILOID_I18N.setName("labelLILOID_I18N");
                    lifecyclePanel.add(labelLILOID_I18N, new TableLayoutConstraints(0, 2, 0, 2, TableLayout.FULL, TableLayout.FULL));

                    //======== panel2 ========
                    {
                        locationPanel.setName("panel2");
                        locationPanel.setLayout(new TableLayout(new double[][] {
                            {-2.0, -2.0, -1.0},
                            {-2.0}}));
                        ((TableLayout)locationPanel.getLayout()).setHGap(5);
                        ((TableLayout)locationPanel.getLayout()).setVGap(5);

                        //---- comboBox_LILOID ----
                        locationCombo.setName("comboBox_LILOID");
                        // The location combo and its toolbar share one row: the combo in the first
                        // column, the buttons in the second.
                        locationPanel.add(locationCombo, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.LEFT, TableLayout.CENTER));

                        //======== toolBar2 ========
                        {
                            // The toolbar cannot be dragged out of the form.
                            locationToolBar.setFloatable(false);
                            locationToolBar.setName("toolBar2");

                            //---- buttonAddLoc_I18N ----
                            buttonAddLoc_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/add2_16.png")));
                            buttonAddLoc_I18N.setToolTipText("Add new battery type");
                            buttonAddLoc_I18N.setName("buttonAddLoc_I18N");
                            locationToolBar.add(buttonAddLoc_I18N);

                            //---- buttonEditLoc_I18N ----
                            buttonEditLoc_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/pencil2_16.png")));
                            buttonEditLoc_I18N.setToolTipText("Edit the selected battery type");
                            buttonEditLoc_I18N.setName("buttonEditLoc_I18N");
                            locationToolBar.add(buttonEditLoc_I18N);

                            //---- buttonViewLoc_I18N ----
                            buttonViewLoc_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/eyeglasses_16.png")));
                            buttonViewLoc_I18N.setToolTipText("View the selected battery type (read-only)");
                            buttonViewLoc_I18N.setName("buttonViewLoc_I18N");
                            locationToolBar.add(buttonViewLoc_I18N);

                            //---- buttonCopyLoc_I18N ----
                            buttonCopyLoc_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/copy_16.png")));
                            buttonCopyLoc_I18N.setToolTipText("Copy the selected battery type");
                            buttonCopyLoc_I18N.setName("buttonCopyLoc_I18N");
                            locationToolBar.add(buttonCopyLoc_I18N);
                        }
                        locationPanel.add(locationToolBar, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));
                    }
                    lifecyclePanel.add(locationPanel, new TableLayoutConstraints(1, 2, 1, 2, TableLayout.FULL, TableLayout.FULL));

                    //---- labelLIBEGIN_I18N ----
                    labelLIBEGIN_I18N.setText("Begin Date:");
                    labelLIBEGIN_I18N.setName("labelLIBEGIN_I18N");
                    lifecyclePanel.add(labelLIBEGIN_I18N, new TableLayoutConstraints(0, 3, 0, 3, TableLayout.FULL, TableLayout.FULL));

                    //======== panel10 ========
                    {
                        panel10.setName("panel10");
                        // The date field gets a fixed 100-pixel column, then a 5-pixel gap, then
                        // the format hint.
                        panel10.setLayout(new TableLayout(new double[][] {
                            {100.0, 5.0, -2.0},
                            {-2.0}}));
                        ((TableLayout)panel10.getLayout()).setVGap(5);

                        //---- dateFieldLIBEGIN ----
                        beginDateField.setToolTipText("Set the key expiration date, leave empty to let the key never expire");
                        beginDateField.setOpaque(false);
                        beginDateField.setName("dateFieldLIBEGIN");
                        panel10.add(beginDateField, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

                        //---- labelBeginRight_I18N ----
                        labelBeginRight_I18N.setText("Format: yyyy-MM-dd");
                        labelBeginRight_I18N.setName("labelBeginRight_I18N");
                        panel10.add(labelBeginRight_I18N, new TableLayoutConstraints(2, 0, 2, 0, TableLayout.FULL, TableLayout.FULL));
                    }
                    lifecyclePanel.add(panel10, new TableLayoutConstraints(1, 3, 1, 3, TableLayout.FULL, TableLayout.FULL));

                    //---- labelLIROWSTATE_I18N ----
                    labelLIROWSTATE_I18N.setText("Status:");
                    labelLIROWSTATE_I18N.setLabelFor(rowStateCombo);
                    labelLIROWSTATE_I18N.setName("labelLIROWSTATE_I18N");
                    lifecyclePanel.add(labelLIROWSTATE_I18N, new TableLayoutConstraints(0, 5, 0, 5, TableLayout.FULL, TableLayout.FULL));

                    //---- comboBox_LIROWSTATE ----
                    rowStateCombo.setEnabled(false);
                    rowStateCombo.setName("comboBox_LIROWSTATE");
                    lifecyclePanel.add(rowStateCombo, new TableLayoutConstraints(1, 5, 1, 5, TableLayout.LEFT, TableLayout.FULL));

                    //---- labelLICHANGED_I18N ----
                    labelLICHANGED_I18N.setText("Changed:");
                    labelLICHANGED_I18N.setLabelFor(changedStamp);
                    labelLICHANGED_I18N.setName("labelLICHANGED_I18N");
                    lifecyclePanel.add(labelLICHANGED_I18N, new TableLayoutConstraints(0, 6, 0, 6, TableLayout.FULL, TableLayout.FULL));

                    //---- timestampPanelChanged ----
                    changedStamp.setName("timestampPanelChanged");
                    lifecyclePanel.add(changedStamp, new TableLayoutConstraints(1, 6, 1, 6, TableLayout.LEFT, TableLayout.CENTER));

                    //---- labelLICREATED_I18N ----
                    labelLICREATED_I18N.setText("Created:");
                    labelLICREATED_I18N.setLabelFor(createdStamp);
                    labelLICREATED_I18N.setName("labelLICREATED_I18N");
                    lifecyclePanel.add(labelLICREATED_I18N, new TableLayoutConstraints(0, 7, 0, 7, TableLayout.FULL, TableLayout.FULL));

                    //---- timestampPanelCreated ----
                    createdStamp.setName("timestampPanelCreated");
                    lifecyclePanel.add(createdStamp, new TableLayoutConstraints(1, 7, 1, 7, TableLayout.LEFT, TableLayout.CENTER));
                }
                lifecycleScrollPane.setViewportView(lifecyclePanel);
            }
            tabbedPane.addTab("Lifecycle", lifecycleScrollPane);

            //======== scrollPaneComment ========
            {
                commentScrollPane.setViewportBorder(null);
                commentScrollPane.setBorder(null);
                commentScrollPane.setName("scrollPaneComment");

                //======== panelComment ========
                {
                    commentPanel.setBorder(new EmptyBorder(10, 10, 10, 20));
                    commentPanel.setAutoscrolls(true);
                    commentPanel.setName("panelComment");
                    // One row: the label column on the left and the 20-row, 50-column comment area
                    // on the right.
                    commentPanel.setLayout(new TableLayout(new double[][] {
                        {-2.0, -1.0},
                        {-2.0}}));
                    ((TableLayout)commentPanel.getLayout()).setHGap(5);
                    ((TableLayout)commentPanel.getLayout()).setVGap(5);

                    //---- labelLICOMMENT_I18N ----
                    labelLICOMMENT_I18N.setText("Comment:");
                    labelLICOMMENT_I18N.setLabelFor(commentArea);
                    labelLICOMMENT_I18N.setName("labelLICOMMENT_I18N");
                    // The label is aligned to the top so it stays beside the first line of the
                    // tall text area.
                    commentPanel.add(labelLICOMMENT_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.TOP));

                    //======== scrollPane ========
                    {
                        commentTextScroll.setName("scrollPane");

                        //---- textArea_LICOMMENT ----
                        commentArea.setRows(20);
                        commentArea.setColumns(50);
                        commentArea.setName("textArea_LICOMMENT");
                        commentTextScroll.setViewportView(commentArea);
                    }
                    commentPanel.add(commentTextScroll, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));
                }
                commentScrollPane.setViewportView(commentPanel);
            }
            tabbedPane.addTab("Comment", commentScrollPane);
        }
        // Builds the panel's own BorderLayout content last, after both tabs are complete.
        add(tabbedPane, BorderLayout.NORTH);
    }

    // Handles the four location toolbar buttons, finding the source by identity comparison; the
    // work runs in a later event-dispatch task.
    @Override
    public void actionPerformed(ActionEvent e) {
        // Handled later on the event dispatch thread
        SwingUtilities.invokeLater( () -> {

            // The selected location's id is parsed from its DeviceSelection value and stays -1
            // when nothing usable is selected.
            Object o = e.getSource();
            int liloId = -1;
            try {
                liloId = Integer.parseInt(String.valueOf(((DeviceSelection) locationCombo.getSelectedItem()).getValue()));
            } catch(Exception xcp) {}

            // Add Locations
            if (o == buttonAddLoc_I18N) {
                // Add opens location saving for the id "-1" in mode 1; when the returned vector
                // holds entries, the combo is reloaded with the LOID of the last entry, so the new
                // location is passed to reloadLocations.
                Vector locations = LocationQueries.saveLocations(new String[] {"-1"}, 1, null);
                if (locations != null && !locations.isEmpty()) {
                    try {
                        // A missing or non-numeric LOID throws before reloadLocations runs, so the
                        // combo then keeps its current entries.
                        reloadLocations(Integer.parseInt(((Properties) locations.elementAt(locations.size() - 1)).getProperty("LOID")));
                    } catch (Exception xcp) {
                    }
                }
            }
            // Edit Locations
            else if (o == buttonEditLoc_I18N) {
                // Edit passes the selected id in mode 2 and reloads with the returned LOID, so the
                // edited entry shows its new text.
                Vector locations = LocationQueries.saveLocations(new String[] {String.valueOf(liloId)}, 2, null);
                if (locations != null && !locations.isEmpty()) {
                    try {
                        reloadLocations(Integer.parseInt(((Properties) locations.elementAt(locations.size() - 1)).getProperty("LOID")));
                    } catch (Exception xcp) {
                    }
                }
            }
            // ViewLocations
            else if (o == buttonViewLoc_I18N) {
                // View passes mode 4 and ignores the result, so the combo is never reloaded after
                // viewing.
                Vector locations = LocationQueries.saveLocations(new String[] {String.valueOf(liloId)}, 4, null);
            }
            // Copy Locations
            else if (o == buttonCopyLoc_I18N) {
                // Copy passes the selected id in mode 3 and reloads with the LOID of the last
                // returned entry, i.e. the saved copy.
                Vector locations = LocationQueries.saveLocations(new String[] {String.valueOf(liloId)}, 3, null);
                if (locations != null && !locations.isEmpty()) {
                    try {
                        reloadLocations(Integer.parseInt(((Properties) locations.elementAt(locations.size() - 1)).getProperty("LOID")));
                    } catch (Exception xcp) {
                    }
                }
            }
        });
    }

}
