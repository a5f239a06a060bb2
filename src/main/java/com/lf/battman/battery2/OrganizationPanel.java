/*
 * Edits one organization record in a three-tab Swing form (address, contact, comment), driven by a
 * host editor through a fixed call sequence. open() checks the parameter map, builds and wires the
 * widgets on first use and starts the progress display. load() queries the row into a result set
 * and binds it to the panels, fillFields() and commitRow() show the values and stop the progress
 * display, and validateInput() and saveRecord() check the name and write the row with audit stamps
 * and a change-log entry. The mode number given to open() steers every later step: 1 inserts, 2
 * edits, 3 clones, and 4 opens the result set read-only. The connection and result set stay open
 * across these calls until onCancel() or finalization releases them, while a toolbar button fills
 * still-empty fields from clipboard text and the two history fields keep their state through
 * configureUnit() and storeUnit().
 */
package com.lf.battman.battery2;

import com.lf.battman.core.BatteryManager;
import com.lf.battman.core.DatabaseManager;
import com.lf.battman.battery.OrganizationDao;
import com.lf.commons.db.DatabaseRef;
import com.lf.commons.db.DbRecord;
import com.lf.commons.db.DbUtil;
import com.lf.commons.db.RecordBinder;
import com.lf.commons.db.changelog.RecordMapper;
import com.lf.commons.gui.FieldSearch;
import com.lf.commons.gui.FocusRequester;
import com.lf.commons.swing.IconLoader;
import com.lf.commons.swing.ImageUtil;
import com.lf.commons.swing.StatusBar;
import com.lf.commons.gui.combo.ComboLoader;
import com.lf.commons.swing.combo.DeviceSelection;
import com.lf.commons.gui.form.RecordEditor;
import com.lf.commons.gui.form.FormValues;
import com.lf.commons.swing.history.HistoryField;
import com.lf.commons.swing.status.MessageType;
import com.lf.commons.swing.input.TimestampPanel;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;
import com.lf.commons.parse.EmailExtractor;
import com.lf.commons.config.Config;
import com.lf.commons.unit.ConfigBinder;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitRef;
import com.lf.commons.util.StringMatcher;
import com.lf.commons.util.ValueMap;
import com.lf.commons.table.ValueFormatter;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import lombok.SneakyThrows;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Beans;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Date;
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
 * Panel for entry of manufacturer data.
 */
public class OrganizationPanel extends JPanel
							   implements RecordEditor, ConfigurableUnit, ActionListener {
	
	/**
	 * Icon resource shared by all instances; getIcon() looks it up through the icon loader by its
	 * URL text.
	 */
	protected static final URL iconUrl =
		OrganizationPanel.class.getResource("/com/lf/battman/resource/office-building_24.png");
	/**
	 * Keys of the per-record parameter map that createParams() builds and open() reads back; both
	 * sides must use these same constants.
	 */
	protected static final String ogidParamKey = "PARAM_OGID";
	protected static final String connectorParamKey = "PARAM_CONNECTOR";

	// 1 = insert, 2 = edit, 3 = clone
	protected int mode = -1;
	/**
	 * Primary key of the record being edited, as a string; null is accepted only in insert mode,
	 * and isNameUnique() compares it with the id found for a name.
	 */
	protected String ogid = null;
	/**
	 * Repository handle used for connections, id generation, row writes and the display name in
	 * the title.
	 */
	protected DatabaseRef connector = null;
	
	/**
	 * Opened in load() and held until onCancel() or finalization, so the result set stays usable
	 * between the host's calls.
	 */
	protected java.sql.Connection connection = null;
	/**
	 * Positioned by load(), advanced once by fillFields() and written by saveRecord(); every step
	 * after load() depends on its cursor position.
	 */
	protected ResultSet resultSet = null;	
	
	/**
	 * Most methods check this for null, but validateInput() and recognizeClipboard() call it
	 * without a check.
	 */
	protected StatusBar taskMonitor = null;
	/**
	 * Host buttons stored by setButton(); of these, only the first is read in this class, when
	 * open() binds the text fields to it.
	 */
	protected JButton extraButton1 = null;
	protected JButton extraButton2 = null;
	protected JButton extraButton3 = null;
	protected JButton extraButton4 = null;
    protected JButton extraButton5 = null;

    /**
     * Set once open() has built and wired the UI; until then configureUnit() only stores its
     * arguments.
     */
    protected boolean initialized = false;
	/**
	 * Components collected by findMatches() for a field search and released by finishSearch();
	 * null outside a search.
	 */
	protected Vector fieldList = null;
    /**
     * Created anew by each successful load() and ties the result set to the widgets of the three
     * panels for loading and storing.
     */
    protected RecordBinder dataBinder = null;
    
    /**
     * Configuration remembered by configureUnit() so open() can apply it once the widgets exist,
     * since a call arriving earlier finds none.
     */
    protected String unitName = null;
    protected Config unit = null;
	private JTabbedPane tabbedPane;
	private JScrollPane addressScrollPane;
	private JPanel addressPanel;
	private JLabel labelOGID_I18N;
	private JPanel idPanel;
	private JLabel ogidValueLabel;
	private JToolBar toolBar;
	private JButton buttonRecognize_I18N;
	private JLabel labelOGNAME_I18N;
	private JTextField nameField;
	private JLabel labelOGSTREET_I18N;
	private JTextField streetField;
	private JLabel labelOGPOSTALCODE_I18N;
	private JTextField postalCodeField;
	private JLabel labelOGTOWN_I18N;
	private JTextField townField;
	private JLabel labelOGSTATE_I18N;
	private HistoryField historyField_OGSTATE_I18N;
	private JLabel labelOGISO3166_I18N;
	JComboBox countryCodeCombo;
	private JLabel labelOGCOUNTRY_I18N;
	HistoryField historyField_OGCOUNTRY_I18N;
	private JLabel labelOGROWSTATE_I18N;
	private JComboBox statusCombo;
	private JLabel labelOGCHANGED_I18N;
	private TimestampPanel changedPanel;
	private JLabel labelOGCREATED_I18N;
	private TimestampPanel createdPanel;
	private JScrollPane contactScrollPane;
	private JPanel contactPanel;
	private JLabel labelOGPHONE_I18N;
	private JTextField phoneField;
	private JLabel labelOGFAX_I18N;
	private JTextField faxField;
	private JLabel labelOGEMAIL_I18N;
	private JTextField emailField;
	private JLabel labelOGURL_I18N;
	private JTextField urlField;
	private JScrollPane commentScrollPane;
	private JPanel commentPanel;
	private JLabel labelOGCOMMENT_I18N;
	private JScrollPane commentTextScrollPane;
	private JTextArea commentArea;
    
    @TranslationTexts(entries = {
    	@TranslationEntry(key = "TITLE", text = "Manufacturers"),
    	@TranslationEntry(key = "LOADING", text = "Loading manufacturer data..."),
    	@TranslationEntry(key = "SAVING", text = "Saving manufacturer data..."),
    	@TranslationEntry(key = "ERROR_SAVE", text = "Error: The dataset could not be stored!"),
    	@TranslationEntry(key = "AUTO_INCREMENT", text = "<Automatic>"),
    	@TranslationEntry(key = "NO_RECOG_DATA", text = "Clipboard contains no data to recognize"),
    	@TranslationEntry(key = "NAME_EMPTY", text = "The organization name cannot be empty"),
    	@TranslationEntry(key = "NAME_NOT_UNIQUE", text = "The organization name already exists"),
    	@TranslationEntry(key = "TAB_ADDRESS", text = "Address"),
    	@TranslationEntry(key = "TAB_CONTACT", text = "Contact"),
    	@TranslationEntry(key = "TAB_COMMENT", text = "Comment"),
    })
    public OrganizationPanel() {
        // Outside a GUI builder the widgets are built lazily by the first open(), so a freshly
        // constructed panel has null widget fields.
        if (Beans.isDesignTime()) this.buildUi();
    }
    
    @Override
    @SneakyThrows
    protected void finalize() {    	
    	// Releases what a host left open without calling onCancel(); a null connector makes the
    	// release throw inside the try, where it is swallowed.
    	super.finalize();
    	
    	if (this.fieldList != null) this.fieldList.removeAllElements();
    	
    	// the resultset might still be open
    	DbUtil.close(this.resultSet);
    	// the resultset might have left a transaction on the connection
    	try { this.connector.releaseConnection(this.connection, this.connector.getDatabaseName()); } catch (Exception ignored) { }
    }
	
	/**
	 * Sets up a content for parameter parms of method open()
	 * based on the given strings of source.
	 * 
	 * @param ogids Array of organization ids.
	 * @param connector The database connector of the repository. 
	 */
	public static Object[] createParams(String[] ogids, DatabaseRef connector) {
		// Produces one parameter map per id, all sharing the same connector; an empty id array
		// yields an empty result. Hashtable rejects null values, so a null id or connector makes
		// put() throw, and an insert-mode map without an id has to be built without this helper.
		Object[] result = new Object[ogids.length];
		
		for (int i = 0; i < ogids.length; i++) {
			Hashtable params = new Hashtable(2);
			params.put(ogidParamKey, ogids[i]);
			params.put(connectorParamKey, connector);
			result[i] = params;
		}
		return result;
	}

    public String getTitle() {
    	String prefix = null;
    	
		try {
			if (this.connector != null) prefix = this.connector.getProvider().getDisplayName(this.connector);
		} catch (Exception ignored) { }
    	
        // With a display name "Main" this yields "Manufacturers (Main)" in the default text; any
        // failure while asking the provider leaves the bare title.
        return
        	BatteryManager.getLocalizedText(OrganizationPanel.class, "TITLE") +
        	(prefix != null ? " (" + prefix + ")" : "");
    }

    public ImageIcon getIcon() {
        // The loader's result is cast, so it has to be an ImageIcon for this resource.
        return (ImageIcon)IconLoader.getInstance().getIcon(iconUrl.toString());
    }

    public void setTaskMonitor(StatusBar status) {
        this.taskMonitor = status;
    }

    public void setButton(int buttonConstant, JButton button) {
        // Buttons with any other constant are ignored; the OK button lands in extraButton1, which
        // open() binds to the text fields.
        if (buttonConstant == RecordEditor.BUTTON_OK)
        	this.extraButton1 = button;
        else if (buttonConstant == RecordEditor.BUTTON_CANCEL)
        	this.extraButton2 = button;
        else if (buttonConstant == RecordEditor.BUTTON_APPLY)
        	this.extraButton3 = button;
        else if (buttonConstant == 103)
        	this.extraButton4 = button;
        else if (buttonConstant == 111)
            this.extraButton5 = button;
    }
    
    @Override
    public void setEnabled(boolean enable) {
    	// Only the descendants of the three form panels are toggled; the panel's own enabled flag
    	// stays as it was because super.setEnabled() is not called. Before buildUi() the panels
    	// are null, and whatever that throws is ignored.
    	try {
    		ImageUtil.setEnabledDeep(this.addressPanel, enable);
    		ImageUtil.setEnabledDeep(this.contactPanel, enable);
    		ImageUtil.setEnabledDeep(this.commentPanel, enable);
    	} catch (Exception ignored) {
    		
		// ignore
    	}
    }
    
    public int findMatches(String type) {
    	// Replaces any earlier list and collects every component of this panel with no type
    	// filter, then hands them to the search; the returned count is the number collected.
    	// finishSearch() must follow with the same type, because it ends the search on this list
    	// and then drops it.
    	this.fieldList = new Vector(0); 
    	ImageUtil.collectComponents(this, this.fieldList, null);
    	FieldSearch.begin(this.fieldList, type);
    	return this.fieldList.size();
    }
    
    public void finishSearch(String type) {
    	// Throws if no findMatches() came first, since fieldList is null outside a search.
    	FieldSearch.end(this.fieldList, type);
    	this.fieldList.removeAllElements();
    	this.fieldList = null;
    }

	public ValueMap buildFormatters() {
		// Keys are the current tab titles in index order, so they follow the localized titles set
		// in open() and the addTab() order in buildUi().
		ValueMap valueMap = new ValueMap(3);

		valueMap.put(
			this.tabbedPane.getTitleAt(0),
			this.addressPanel);
		valueMap.put(
			this.tabbedPane.getTitleAt(1),
			this.contactPanel);
		valueMap.put(
				this.tabbedPane.getTitleAt(2),
				this.commentPanel);

		// Only the country code combo gets a formatter; it ignores its arguments and reports the
		// key of the selected entry, or an empty string when nothing is selected or the item is
		// not a DeviceSelection, because both cases throw into the catch.
		Hashtable formatters = new Hashtable(1);
		formatters.put(
			this.countryCodeCombo,
			(ValueFormatter)(value, row, column, component) -> {
			    String result = null;

                try {
                	DeviceSelection selection =
                		(DeviceSelection)this.countryCodeCombo.getSelectedItem();
                    result = String.valueOf(selection.getKey());
                } catch (Exception ignored) {
                    result = "";
                }
                return result;
			});

		return FormValues.collect(valueMap, formatters, null);
	}

    public Component open(Object params, int mode) {
    	// Every failed check leads to the single IllegalArgumentException below; mode is stored
    	// before the checks, so it changes even when the call is rejected.
    	boolean parmsOk = true;
    	
    	// check parameters
		if (params instanceof Hashtable) {
			try {
				this.mode = mode;
				
				// get primary key, may be null in insert mode
				Hashtable parms = (Hashtable)params;
				// The id may be absent only in insert mode (1); edit, clone and any other mode
				// need it. A value that is not a String throws ClassCastException, which the catch
				// turns into a rejection.
				this.ogid = (String)parms.get(ogidParamKey);	
				if (this.ogid == null && this.mode != 1)
					parmsOk = false;
				
				// get connector, must not be null in any case
				this.connector = (DatabaseRef)parms.get(connectorParamKey);
				// The connector must exist, be configured and currently connected, whatever the
				// mode.
				if (this.connector == null || !this.connector.isConfigured() || !this.connector.isConnected())
					parmsOk = false;
			} catch (Exception e) {
				e.printStackTrace();
				parmsOk = false;					
			}
		} else
			parmsOk = false;
		
		if (!parmsOk)			
			throw
				new IllegalArgumentException(
					"Parameter params is invalid, call createParams() properly first");
    	    	
        // One-time setup: widgets are built, localized, filled and wired on the first open() only,
        // so later opens reuse the same components and do not register listeners twice.
        if (!this.initialized) {
        	this.buildUi();
        
            // Tab titles from buildUi() are English defaults; they are replaced here, and
            // buildFormatters() later uses these localized titles as keys.
            this.tabbedPane.setTitleAt(0, BatteryManager.getLocalizedText(this.getClass(), "TAB_ADDRESS"));
            this.tabbedPane.setTitleAt(1, BatteryManager.getLocalizedText(this.getClass(), "TAB_CONTACT"));
            this.tabbedPane.setTitleAt(2, BatteryManager.getLocalizedText(this.getClass(), "TAB_COMMENT"));

        	// label setup
        	this.labelOGID_I18N.setLabelFor(this.ogidValueLabel);
        	// Shown until fillFields() replaces it with the stored id, which it does not do in
        	// insert or clone mode.
        	this.ogidValueLabel.setText(
        		BatteryManager.getLocalizedText(OrganizationPanel.class, "AUTO_INCREMENT"));
        	BatteryManager.countTexts(this, OrganizationPanel.class);

        	// Combo contents are loaded once; onCancel() later selects index 0 of each, so both
        	// need at least one entry by then.
        	ComboLoader
        		.fillCountryCodes(this.countryCodeCombo,  null, true);
    		ComboLoader
    			.fillRowStates(this.statusCombo, null, 7);

        	// decorate all text fields
    		Vector fieldsToStyle = new Vector(0);
    		// Only JTextField instances are collected, so the comment area and the combos are not
    		// decorated here.
    		ImageUtil.collectComponents(
    			this.addressPanel, fieldsToStyle, JTextField.class.getName());
    		ImageUtil.collectComponents(
    			this.contactPanel, fieldsToStyle, JTextField.class.getName());
    		ImageUtil.collectComponents(
    			this.commentPanel, fieldsToStyle, JTextField.class.getName());
    		
    		for (Component field_ : (Vector<Component>) fieldsToStyle) {
    			ImageUtil.decorateField((JTextField)field_);
    		}
    		
    		// the search button is optional
    		if (this.extraButton1 != null) {
    			// Every collected text field of all three tabs, contact fields included, goes to
    			// the button binding in the order address, contact, comment.
    			int fieldCount = fieldsToStyle.size();
    			JTextField[] mandatoryFields = new JTextField[fieldCount];
    			
    			for (int k = 0; k < fieldCount; k++) {
    				mandatoryFields[k] = (JTextField)fieldsToStyle.elementAt(k);
    			}
    			ImageUtil.bindSearchButton(this.extraButton1, mandatoryFields);
    		}
    		
    		// These four labels are marked optional; the others, such as the name label, are not.
    		Component[] optionalFields = new Component[] {
    			this.labelOGID_I18N,
    			this.labelOGISO3166_I18N,
    			this.labelOGURL_I18N,
    			this.labelOGCOMMENT_I18N
    		};
    		ImageUtil.markOptional(optionalFields);
    		
    		this.countryCodeCombo.addFocusListener(
    			new OrgCountryFocusHandler(this));
    		
    		this.buttonRecognize_I18N.addActionListener(this);
    		// Each tab switch moves the focus to the first field of the newly selected tab.
    		this.tabbedPane.addChangeListener(
    			(e) -> this.installTabFocus());

        	// Set before the replay below, because configureUnit() returns early while this flag
        	// is false.
        	this.initialized = true;
        	
			// Applies configuration that arrived before the widgets existed.
			if (this.unit != null)
				this.configureUnit(this.unitName, this.unit);
        }

        // The progress display started here stays on until commitRow() stops it, so the host is
        // expected to call load(), fillFields() and commitRow() after open().
        if (this.taskMonitor != null) {
	        // show load message and animation
			this.taskMonitor.getStatusPanel().getProgressBar().setIndeterminate(true);
			this.taskMonitor.showMessage(
				BatteryManager.getLocalizedText(OrganizationPanel.class, "LOADING"),
				MessageType.PROGRESS);
        }

        // return self as result
        return this;
	}

	public void load(Object params, Properties states) {

		// Failures are only printed; the result set or binder then keeps its earlier value or
		// null, and the following calls fail inside their own catch blocks.
		try {
			// create a connection
			this.connection = this.connector.getConnection(this.connector.getDatabaseName());

			// Insert mode queries the id "-1" instead of a real key, and saveRecord() later writes
			// through this result set's insert row. Mode 4 asks for a read-only result set; all
			// other modes get an updatable one because saveRecord() writes through it.
			this.resultSet =
				OrganizationDao.findByOgids(
					this.connector,
					this.connection,
					this.mode == 1 ? new String[] { "-1" } : new String[] { this.ogid },
					7,
					this.mode == 4 ? ResultSet.CONCUR_READ_ONLY : ResultSet.CONCUR_UPDATABLE);
			
			// When a row exists its keys go into states, then the cursor is put back before the
			// first row so that the single next() in fillFields() lands on that same row.
			this.resultSet.beforeFirst();

			if (this.resultSet.next()) {
				DbUtil.storeKeys(this.resultSet, states, this.connector);
				this.resultSet.beforeFirst();
			}

            // The binder is named after the runtime class and bound to all three panels, so fields
            // on any tab take part in loading and storing.
            this.dataBinder = new RecordBinder(this.getClass().getSimpleName());
            this.dataBinder.bind(
				this.connector,
				this.resultSet,
				new Container[] {
					this.addressPanel,
					this.contactPanel,
					this.commentPanel });
                
        } catch (Exception e) {
        	e.printStackTrace();
        }
	}

	public boolean fillFields(Object params) {
		boolean ok = true;

		try {
			// Insert mode skips this block, and the short-circuit keeps next() from being called,
			// so the form keeps its empty and automatic values.
			if (this.mode != 1 && this.resultSet.next()) {
				ok = this.dataBinder.loadFields(this.resultSet);
				
				// A clone keeps the automatic-id text because saveRecord() gives it a new id.
				if (this.mode != 3)
					this.ogidValueLabel.setText(this.resultSet.getString("OGID").trim());
				
				// The change stamp is shown only when both time and user are present; the creation
				// stamp has no such check, so a null creator throws here and makes the method
				// return false.
				if (this.resultSet.getObject("OGCHANGED") != null &&
					this.resultSet.getString("OGCHUSER") != null) {	
					this.changedPanel.setTimestamp(this.resultSet.getTimestamp("OGCHANGED"));
					this.changedPanel.setUser(this.resultSet.getString("OGCHUSER").trim());
				}
				this.createdPanel.setTimestamp(this.resultSet.getTimestamp("OGCREATED"));
				this.createdPanel.setUser(this.resultSet.getString("OGCRUSER").trim());
			}
		} catch (Exception e) {
			e.printStackTrace();
            ok = false;
	    }

		return ok;
	}
	
	public boolean commitRow(Object params) {
		boolean ok = true;

		try {
			// Insert mode bound no row, so only other modes finish the binder's loading phase.
			if (this.mode != 1) {
				ok = this.dataBinder.completeFields(this.resultSet);
				this.dataBinder.endLoading();
			}
		} catch (Exception e) {
			e.printStackTrace();
			ok = false;
		} finally {
			// Runs whether or not completion succeeded, ending the progress display started in
			// open().
			if (this.taskMonitor != null) {
		        // hide load message and animation
				this.taskMonitor.showMessage("", MessageType.INFO);
				this.taskMonitor.getStatusPanel().getProgressBar().setIndeterminate(false);
			}
		}

		return ok;
	}

	public void onActivate(Object params) {
		// New and cloned records start on the address tab, where the name field sits.
		if (this.mode == 1 || this.mode == 3) {
			// jump to address panel
			this.tabbedPane.setSelectedComponent(this.addressScrollPane);
		}
		
		this.installTabFocus();
	}

	public boolean validateInput(Object params) {

		// Only insert, edit and clone are checked; any other mode passes. The messages go straight
		// to taskMonitor, so setTaskMonitor() must have been called.
		if (this.mode == 1 || this.mode == 3 || this.mode == 2) {
			// The emptiness test trims the text, while the uniqueness test below receives it
			// untrimmed.
			if (this.nameField.getText().trim().isEmpty()) {
				String errorMessage =
					BatteryManager.getLocalizedText(this.getClass(), "NAME_EMPTY");
				this.taskMonitor.showMessage(errorMessage, MessageType.ERROR);
				return false;
			}
			
			// A name already held by another record fails; a lookup error counts as unique.
			if (!this.isNameUnique(this.nameField.getText())) {
				String errorMessage =
					BatteryManager.getLocalizedText(this.getClass(), "NAME_NOT_UNIQUE");
				this.taskMonitor.showMessage(errorMessage, MessageType.ERROR);
				return false;				
			}
		}
		return true;
	}

	public boolean saveRecord(Object params, Properties states) {
        // The progress display started here is stopped in the finally block below in every
        // outcome.
        if (this.taskMonitor != null) {
	        // show save message and animation
			this.taskMonitor.getStatusPanel().getProgressBar().setIndeterminate(true);
			this.taskMonitor.showMessage(
				BatteryManager.getLocalizedText(OrganizationPanel.class, "SAVING"),
				MessageType.PROGRESS);
        }
		
		boolean success = false;
		DbRecord originalData = null;
		Integer rowId = null;
		
		try {
			// Insert and clone both write a new row through the insert row; edit and any other
			// mode update the current row.
			if (this.mode == 1 || this.mode == 3) {
				// prepare for creating an empty row
				this.resultSet.moveToInsertRow();
			} else {
				// remember content of DB before editing
				originalData = RecordMapper.capture(this.resultSet, this.connector, null);
				// The pre-edit state and the row id are captured before storeFields() changes the
				// row, so the change log can hold both sides.
				rowId = this.resultSet.getInt("OGID");
			}
			
			// assign changed field values to record fields
			success = this.dataBinder.storeFields(this.resultSet);
			// When storeFields() reports failure nothing is written and the finally block shows
			// the save error.
			this.dataBinder.endStoring();
			
			if (success) {
			    int userId = -1;
			    
				// assign a new record identifier in insert or clone mode
				if (this.mode == 1 || this.mode == 3) {
					// userId holds the new record's OGID from the connector's id source for the
					// ORGANIZATION table, not a user; it is also the id logged for the insert.
					userId =
						this.connector.nextId(
							this.connector.getTableKey("ORGANIZATION"), "ORGANIZATION");
					this.resultSet.updateInt("OGID", userId);
				}
				
				// update timestamps and user record		
				DatabaseManager dbmgr =
					BatteryManager.getInstance().getDatabaseManager();
				
				// Edits stamp the change time and user, inserts and clones the creation time and
				// user; both take the current clock time and the user name from the database
				// manager.
				if (this.mode != 1 && this.mode != 3) {				    
				    // update change reference field
	                this.resultSet.updateTimestamp(
	                    "OGCHANGED", new Timestamp((new Date()).getTime()));
	                this.resultSet.updateString(
	                	"OGCHUSER", dbmgr.getUserName(this.connector));
				} else {				    
	                // update creation reference fields
	                this.resultSet.updateTimestamp(
	                    "OGCREATED", new Timestamp((new Date()).getTime()));
	                this.resultSet.updateString(
	                	"OGCRUSER", dbmgr.getUserName(this.connector));
				}
                
				// Keys are stored into states after the id and stamps are set, so a new record's
				// states hold its new id.
				DbUtil.storeKeys(this.resultSet, states, this.connector);
                
				// The edit path writes first and captures afterwards, so the log compares the
				// stored row with the state captured before editing.
				if (this.mode != 1 && this.mode != 3) {
					// write the changed row
					this.connector.updateRow(this.resultSet);
					
					// see what we actually have in the DB now
					DbRecord modifiedData =
						RecordMapper.capture(this.resultSet, this.connector, null);

					dbmgr.logUpdate(
						this.connector, // where happened it
                        "ORGANIZATION", // which table
						originalData,   // original data state
						modifiedData,   // modified data state
						rowId);         // what modified
				} else {
					// insert the new row
					DbRecord insertedData =
						RecordMapper.capture(this.resultSet, this.connector, null);
					
					// The insert path captures the values before insertRow(), so the log records
					// what was sent to the table.
					this.connector.insertRow(this.resultSet);
					
					dbmgr.logInsert(
						this.connector, // where happened it
                        "ORGANIZATION", // which table
						insertedData,   // inserted data
						Integer.valueOf(userId)); // what inserted
                }
			}
        } catch (Exception e) {
        	e.printStackTrace();
            // A failure empties states, so a caller does not see keys from a write that did not
            // complete.
            states.clear();
            success = false;
	    } finally {
	        // hide save message and animation
	        if (this.taskMonitor != null) {
				this.taskMonitor.getStatusPanel().getProgressBar().setIndeterminate(false);
		        // success is false both when storeFields() failed and when an exception occurred;
		        // either way the localized save error is shown.
		        if (success) {
					this.taskMonitor.showMessage("", MessageType.INFO);
		        } else {
					String errorMessage =
						BatteryManager.getLocalizedText(OrganizationPanel.class, "ERROR_SAVE");
					this.taskMonitor.showMessage(errorMessage, MessageType.ERROR);
		        }
	        }
	    }

	    return success;
	}

    public void onCancel(Object params) {
        // combo boxes
        this.countryCodeCombo.setSelectedIndex(0);
        // Both combos go back to their first entry before the database resources from load() are
        // freed.
        this.statusCombo.setSelectedIndex(0);

        // free database resources
        DbUtil.close(this.resultSet);
		// A release failure is ignored, and the connection field keeps its reference.
		try { this.connector.releaseConnection(this.connection, this.connector.getDatabaseName()); } catch (Exception ignored) { }
    }

	public void clearFields(Object params) {
		// Only JTextField instances of the three panels are found, so the comment area and history
		// fields are cleared separately below and the combos are left as they are.
		Vector fields = new Vector(0);

		// find widgets supporting text to clear
		ImageUtil.collectComponents(this.addressPanel, fields, JTextField.class.getName());
		ImageUtil.collectComponents(this.contactPanel, fields, JTextField.class.getName());
		ImageUtil.collectComponents(this.commentPanel, fields, JTextField.class.getName());
		
		for (Component field : (Vector<Component>) fields) {
			((JTextField)field).setText("");
		}

		this.commentArea.setText("");
				
		// special treatment
        this.ogidValueLabel.setText(
    		BatteryManager.getLocalizedText(OrganizationPanel.class, "AUTO_INCREMENT"));
		// The id label returns to the automatic-id text and both audit stamps are emptied,
		// matching a fresh insert.
		this.changedPanel.clear();
		this.createdPanel.clear();
		// History fields are reset through their own setValue(), since they are not collected as
		// text fields above.
		this.historyField_OGCOUNTRY_I18N.setValue("");
		this.historyField_OGSTATE_I18N.setValue("");
	}
	
	/**
	 * Registration events need no action here.
	 */
	public void unitRegistered(UnitRef unit, String name) { }
	
	public void unitUnregistered(UnitRef unit, String name) { }

	public void configureUnit(String rootConfig, Config source) {
		this.unitName = rootConfig;
		this.unit = source;
		
		// Before the first open() the widgets do not exist, so only the arguments are kept; open()
		// replays this call once initialized is true.
		if (!this.initialized) return;
		
		// states
		ConfigBinder.restore(
			rootConfig, source, this.historyField_OGSTATE_I18N, "historyField_OGSTATE");
		// The config keys drop the _I18N suffix of the component names; storeUnit() uses the same
		// keys, so saved states come back here.
		ConfigBinder.restore(
			rootConfig, source, this.historyField_OGCOUNTRY_I18N, "historyField_OGCOUNTRY");
	}

	public void storeUnit(String rootConfig, Config target) {

		// states
		ConfigBinder.store(
			rootConfig, target, this.historyField_OGSTATE_I18N, "historyField_OGSTATE");
		// Uses the widgets directly, so it expects open() to have built the UI.
		ConfigBinder.store(
			rootConfig, target, this.historyField_OGCOUNTRY_I18N, "historyField_OGCOUNTRY");
	}
	
	/**
	 * Tries to recognize fields from the clipboard content.
	 */ 
	protected void recognizeClipboard() {
		// Reads the system clipboard and fills only fields that are still empty, so typed values
		// are not overwritten; each rule takes the first line that matches.
		Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
		
		// The message appears only when both checks fail; otherwise the text is read below and any
		// failure there ends in the catch.
		if (!ImageUtil.hasContent(cb) &&
			!cb.isDataFlavorAvailable(DataFlavor.stringFlavor)) {
			// failure
			this.taskMonitor.showTimedMessage(
				BatteryManager.getLocalizedText(this.getClass(), "NO_RECOG_DATA"),
				MessageType.INFO, 5000);
			return;
		}
		
		try {
			// get the text as lines
			String text = (String)cb.getData(DataFlavor.stringFlavor);
			System.out.println("text=\n" + text);
			// The line splitter receives "UTF-8" as its encoding argument.
			String[] lines = StringMatcher.splitLines(text, "UTF-8");

			// obvious organization name
			if (this.nameField.getText().trim().isEmpty()) {
				// The name comes only from the first line, and only when that whole line consists
				// of letters (including ä, ö, ü and ß), digits and spaces; for "Example Cells 2"
				// the whole line becomes the name.
				if (lines.length >= 1) {
					String value =
						StringMatcher.find(lines[0], "(^[a-z\u00e4\u00f6\u00fc\u00dfA-Z\u00c4\u00d6\u00dc0-9 ]+$)");
					this.nameField.setText(value);
				}
			}

			// street
			if (this.streetField.getText().trim().isEmpty()) {
				// A street line is letters, spaces, dots and slashes followed by a house number
				// with an optional lowercase letter at the end, e.g. "Hauptstr. 12a".
				for (String line : lines) {
					String newValue =
						StringMatcher.find(
							line, "(^[a-z\u00e4\u00f6\u00fc\u00dfA-Z\u00c4\u00d6\u00dc \\./]+[0-9]+([a-z])?$)");
					if (newValue != null) {
						this.streetField.setText(newValue.trim());
						break;
					}
				}
			}

			// postal code with optional D- prefix
			if (this.postalCodeField.getText().trim().isEmpty()) {
				for (String line : lines) {
					// Matches five digits at the line start, optionally preceded by "D-", and
					// needs a space right after them.
					String newValue =
						StringMatcher.find(line, "(^([D][\\-])?[0-9]{5}[ ])");
					if (newValue != null) {
						this.postalCodeField.setText(newValue.trim());
						
						// assume town after postal code
						String townValue =
							line.substring(newValue.length());
						// The pattern is anchored at the line start, so the matched prefix length
						// marks where the town begins: "D-12345 Berlin" gives the postal code
						// "D-12345" and the town "Berlin". The town is set only when its field is
						// empty.
						if (this.townField.getText().trim().isEmpty()) {
							this.townField.setText(townValue.trim());
						}
						break;
					}
				}
			}

			// phone number
			if (this.phoneField.getText().trim().isEmpty()) {
				for (String line : lines) {
					// A phone line either starts with "Tel" (capital T) or contains "Fon" in any
					// case. The number is the first run of digits, spaces, plus signs, dashes,
					// slashes and parentheses; trimming drops the space that can start the run, so
					// "Tel. +49 30 1234" gives "+49 30 1234".
					if (StringMatcher.find(line,
						"(^[T][Ee][Ll]|[Ff][Oo][Nn])") != null) {
						String newValue =
							StringMatcher.find(line, "(([\\+]?[0-9 \\-/()])+)");
						this.phoneField.setText(
							newValue != null ? newValue.trim() : null);
						break;
					}
				}
			}

			// fax number
			if (this.faxField.getText().trim().isEmpty()) {
				for (String line : lines) {
					// Any line containing "fax" in any letter case counts, and the number is taken
					// the same way as for the phone.
					if (StringMatcher.find(line, "([Ff][Aa][Xx])") != null) {
						String newValue =
							StringMatcher.find(line, "(([\\+]?[0-9 \\-/()])+)");
						this.faxField.setText(
							newValue != null ? newValue.trim() : null);
						break;
					}
				}
			}

			// email
			if (this.emailField.getText().trim().isEmpty()) {
				for (String line : lines) {
					// "(at)" in any letter case becomes "@" first, so written-out addresses such
					// as "info(at)example.org" are found; the first line yielding an address wins.
					String[] newValue =
						EmailExtractor
						.extract(line.replaceAll("([(][Aa][Tt][)])", "@"), false);
					if (newValue.length >= 1) {
						this.emailField.setText(
							newValue[0] != null ? newValue[0].trim() : null);
						break;
					}
				}
			}

			// url
			if (this.urlField.getText().trim().isEmpty()) {
				for (String line : lines) {
					String newValue =
						StringMatcher.find(line, "((http://|www).*$)");
					if (newValue != null) {
						if (newValue.trim().startsWith("www.")) {
							newValue = "http://" + newValue.trim();
						}
						this.urlField.setText(newValue.trim());
						break;
					}
				}
			}
		} catch (Exception e) {
			// Exceptions are only printed, so fields filled before the failure keep their new
			// values.
			e.printStackTrace();
		}
	}
	
	/**
	 * Moves the input focus to the first field of the selected tab.
	 */
	protected void installTabFocus() {
		// Called on activation and on every tab change; each of the three tabs focuses its first
		// input field.
		if (this.tabbedPane.getSelectedComponent() == this.addressScrollPane) {
			new FocusRequester(this.nameField);
		} else if(this.tabbedPane.getSelectedComponent() == this.contactScrollPane) {
			new FocusRequester(this.phoneField);		
		} else if(this.tabbedPane.getSelectedComponent() == this.commentScrollPane) {
			new FocusRequester(this.commentArea);	
		}
    }
	
	/**
	 * Checks if the supposed organization name is not in use.
	 * 
	 * @return <code>true</code> if the supposed organization name is not in use,
	 * <code>false</code> otherwise. On errors <code>true</code> is returned.
	 */
	private boolean isNameUnique(String supposedName) {
		// Asks the connector for a connection apart from the one held for the result set, and
		// releases it in finally even when the lookup fails.
		Connection connection = null;
		
		try {
            boolean unique = false;
            Integer rowId;
            
            connection = this.connector.getConnection(this.connector.getDatabaseName());
            rowId = OrganizationDao.findIdByUniqueName(this.connector, connection, supposedName);
            
            // New and cloned records are unique only when no row has the name. An edit fails only
            // when the name belongs to a row whose id differs from ogid: with ogid "12", a hit on
            // 12 is the record itself and passes, a hit on 15 fails. Every other case passes.
            if (this.mode == 1 || this.mode == 3) {
            	unique = rowId == null;
            } else if (this.mode == 2 &&
            		 this.ogid != null &&
            		 rowId != null &&
            		 !this.ogid.equals(String.valueOf(rowId))) {
            	unique = false;
            } else {
            	unique = true;
            }
            return unique;
        } catch (Exception e) {
        	e.printStackTrace();
        	return true;
        } finally {
        	// Release errors are ignored; after a failed getConnection() the null connection is
        	// passed here as well.
        	try { this.connector.releaseConnection(connection, this.connector.getDatabaseName()); } catch (Exception ignored) { }
        }
	}
	
	/**
	 * Builds the user interface.
	 */
	private void buildUi() {
		// All widgets are created before any is configured, so the setup below can refer to any of
		// them, e.g. setLabelFor() on fields added later.
		this.tabbedPane = new JTabbedPane();

		this.addressScrollPane = new JScrollPane();
		this.addressPanel = new JPanel();
		this.labelOGID_I18N = new JLabel();
		this.idPanel = new JPanel();
		this.ogidValueLabel = new JLabel();
		this.toolBar = new JToolBar();
		this.buttonRecognize_I18N = new JButton();
		this.labelOGNAME_I18N = new JLabel();
		this.nameField = new JTextField();
		this.labelOGSTREET_I18N = new JLabel();
		this.streetField = new JTextField();
		this.labelOGPOSTALCODE_I18N = new JLabel();
		this.postalCodeField = new JTextField();
		this.labelOGTOWN_I18N = new JLabel();
		this.townField = new JTextField();
		this.labelOGSTATE_I18N = new JLabel();
		this.historyField_OGSTATE_I18N = new HistoryField();
		this.labelOGISO3166_I18N = new JLabel();
		this.countryCodeCombo = new JComboBox();
		this.labelOGCOUNTRY_I18N = new JLabel();
		this.historyField_OGCOUNTRY_I18N = new HistoryField();
		this.labelOGROWSTATE_I18N = new JLabel();
		this.statusCombo = new JComboBox();
		this.labelOGCHANGED_I18N = new JLabel();
		this.changedPanel = new TimestampPanel();
		this.labelOGCREATED_I18N = new JLabel();
		this.createdPanel = new TimestampPanel();
		this.contactScrollPane = new JScrollPane();
		this.contactPanel = new JPanel();
		this.labelOGPHONE_I18N = new JLabel();
		this.phoneField = new JTextField();
		this.labelOGFAX_I18N = new JLabel();
		this.faxField = new JTextField();
		this.labelOGEMAIL_I18N = new JLabel();
		this.emailField = new JTextField();
		this.labelOGURL_I18N = new JLabel();
		this.urlField = new JTextField();
		this.commentScrollPane = new JScrollPane();
		this.commentPanel = new JPanel();
		this.labelOGCOMMENT_I18N = new JLabel();
		this.commentTextScrollPane = new JScrollPane();
		this.commentArea = new JTextArea();
		// Texts set below are English defaults; open() replaces the tab titles and the id label
		// text with localized ones.
		this.setBorder(null);
		this.setName("this"); // NOI18N
		this.setLayout(new BorderLayout());
		
		this.tabbedPane.setName("tabbedPane"); // NOI18N
		this.addressScrollPane.setViewportBorder(null);
		this.addressScrollPane.setBorder(null);
		this.addressScrollPane.setName("scrollPaneAddress"); // NOI18N
		this.addressPanel.setBorder(new EmptyBorder(10, 10, 10, 20));
		this.addressPanel.setAutoscrolls(true);
		this.addressPanel.setName("panelAddress"); // NOI18N
		
		// Two columns (labels, fields) and eleven rows: a 20-pixel id row, eight preferred rows
		// from name to status, and two 20-pixel rows for the change and creation stamps; the row
		// indices in the constraints below refer to these.
		this.addressPanel.setLayout(new TableLayout(new double[][] {{TableLayout.PREFERRED, TableLayout.FILL}, {20, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, 20, 20}}));
		((TableLayout)this.addressPanel.getLayout()).setHGap(5);
		((TableLayout)this.addressPanel.getLayout()).setVGap(5);
		this.labelOGID_I18N.setText("Manufacturer:"); // NOI18N
		this.labelOGID_I18N.setName("labelOGID_I18N"); // NOI18N
		this.addressPanel.add(
			this.labelOGID_I18N,
			new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.BOTTOM)); // NOI18N
		this.idPanel.setName("panel1"); // NOI18N
		// The id line holds the id label in the first column and the recognize toolbar in the
		// third, with a filling middle column pushing the toolbar to the right.
		this.idPanel.setLayout(new TableLayout(new double[][] {{TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED}, {TableLayout.PREFERRED}}));
		((TableLayout)this.idPanel.getLayout()).setHGap(5);
		((TableLayout)this.idPanel.getLayout()).setVGap(5);
		// Style 1 of java.awt.Font is bold.
		this.ogidValueLabel.setFont(new Font("Tahoma", 1, 13));
		this.ogidValueLabel.setName("labelOGID"); // NOI18N
		this.idPanel.add(
			this.ogidValueLabel,
			new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL)); // NOI18N
		// A non-floatable toolbar cannot be dragged out of the id line.
		this.toolBar.setFloatable(false);
		this.toolBar.setName("toolBar"); // NOI18N
		this.buttonRecognize_I18N.setIcon(
			new ImageIcon(
				this.getClass().getResource("/com/lf/battman/resource/clipboard_next_16.png"))); // NOI18N
		this.buttonRecognize_I18N.setToolTipText("Recognize fields from clipboard content");
		this.buttonRecognize_I18N.setName("buttonRecognize_I18N"); // NOI18N
		this.toolBar.add(this.buttonRecognize_I18N);

		this.idPanel.add(
			this.toolBar,
			new TableLayoutConstraints(2, 0, 2, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL)); // NOI18N
		this.addressPanel.add(
			this.idPanel,
			new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL)); // NOI18N
		this.labelOGNAME_I18N.setText("Name:"); // NOI18N
		this.labelOGNAME_I18N.setLabelFor(this.nameField);
		this.labelOGNAME_I18N.setName("labelOGNAME_I18N"); // NOI18N
		this.addressPanel.add(
			this.labelOGNAME_I18N,
			new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL)); // NOI18N
		this.nameField.setName("textField_OGNAME"); // NOI18N
		this.addressPanel.add(
			this.nameField,
			new TableLayoutConstraints(1, 1, 1, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL)); // NOI18N
		this.labelOGSTREET_I18N.setText("Street:"); // NOI18N
		this.labelOGSTREET_I18N.setLabelFor(this.streetField);
		this.labelOGSTREET_I18N.setName("labelOGSTREET_I18N"); // NOI18N
		this.addressPanel.add(
			this.labelOGSTREET_I18N,
			new TableLayoutConstraints(0, 2, 0, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL)); // NOI18N
		this.streetField.setName("textField_OGSTREET"); // NOI18N
		this.addressPanel.add(
			this.streetField,
			new TableLayoutConstraints(1, 2, 1, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL)); // NOI18N
		this.labelOGPOSTALCODE_I18N.setText("Postal Code:"); // NOI18N
		this.labelOGPOSTALCODE_I18N.setLabelFor(this.postalCodeField);
		this.labelOGPOSTALCODE_I18N.setName("labelOGPOSTALCODE_I18N"); // NOI18N
		this.addressPanel.add(
			this.labelOGPOSTALCODE_I18N,
			new TableLayoutConstraints(0, 3, 0, 3, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL)); // NOI18N
		this.postalCodeField.setName("textField_OGPOSTALCODE"); // NOI18N
		this.addressPanel.add(
			this.postalCodeField,
			new TableLayoutConstraints(1, 3, 1, 3, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL)); // NOI18N
		this.labelOGTOWN_I18N.setText("Town:"); // NOI18N
		this.labelOGTOWN_I18N.setLabelFor(this.townField);
		this.labelOGTOWN_I18N.setName("labelOGTOWN_I18N"); // NOI18N
		this.addressPanel.add(
			this.labelOGTOWN_I18N,
			new TableLayoutConstraints(0, 4, 0, 4, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL)); // NOI18N
		this.townField.setName("textField_OGTOWN"); // NOI18N
		this.addressPanel.add(
			this.townField,
			new TableLayoutConstraints(1, 4, 1, 4, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL)); // NOI18N
		this.labelOGSTATE_I18N.setText("State:"); // NOI18N
		this.labelOGSTATE_I18N.setLabelFor(this.historyField_OGSTATE_I18N);
		this.labelOGSTATE_I18N.setName("labelOGSTATE_I18N"); // NOI18N
		this.addressPanel.add(
			this.labelOGSTATE_I18N,
			new TableLayoutConstraints(0, 5, 0, 5, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL)); // NOI18N
		this.historyField_OGSTATE_I18N.setName("historyField_OGSTATE_I18N"); // NOI18N
		this.addressPanel.add(
			this.historyField_OGSTATE_I18N,
			new TableLayoutConstraints(1, 5, 1, 5, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL)); // NOI18N
		this.labelOGISO3166_I18N.setText("Country Code:"); // NOI18N
		this.labelOGISO3166_I18N.setLabelFor(this.countryCodeCombo);
		this.labelOGISO3166_I18N.setName("labelOGISO3166_I18N"); // NOI18N
		this.addressPanel.add(
			this.labelOGISO3166_I18N,
			new TableLayoutConstraints(0, 6, 0, 6, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL)); // NOI18N
		this.countryCodeCombo.setName("comboBox_OGISO3166"); // NOI18N
		this.addressPanel.add(
			this.countryCodeCombo,
			new TableLayoutConstraints(1, 6, 1, 6, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL)); // NOI18N
		this.labelOGCOUNTRY_I18N.setText("Country:"); // NOI18N
		this.labelOGCOUNTRY_I18N.setLabelFor(this.historyField_OGCOUNTRY_I18N);
		this.labelOGCOUNTRY_I18N.setName("labelOGCOUNTRY_I18N"); // NOI18N
		this.addressPanel.add(
			this.labelOGCOUNTRY_I18N,
			new TableLayoutConstraints(0, 7, 0, 7, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL)); // NOI18N
		this.historyField_OGCOUNTRY_I18N.setName("historyField_OGCOUNTRY_I18N"); // NOI18N
		this.addressPanel.add(
			this.historyField_OGCOUNTRY_I18N,
			new TableLayoutConstraints(1, 7, 1, 7, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL)); // NOI18N
		this.labelOGROWSTATE_I18N.setText("Status:"); // NOI18N
		this.labelOGROWSTATE_I18N.setLabelFor(this.statusCombo);
		this.labelOGROWSTATE_I18N.setName("labelOGROWSTATE_I18N"); // NOI18N
		this.addressPanel.add(
			this.labelOGROWSTATE_I18N,
			new TableLayoutConstraints(0, 8, 0, 8, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL)); // NOI18N
		// The status combo is shown but cannot be changed by the user.
		this.statusCombo.setEnabled(false);
		this.statusCombo.setName("comboBox_OGROWSTATE"); // NOI18N
		this.addressPanel.add(
			this.statusCombo,
			new TableLayoutConstraints(1, 8, 1, 8, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL)); // NOI18N
		this.labelOGCHANGED_I18N.setText("Changed:"); // NOI18N
		this.labelOGCHANGED_I18N.setLabelFor(this.changedPanel);
		this.labelOGCHANGED_I18N.setName("labelOGCHANGED_I18N"); // NOI18N
		this.addressPanel.add(
			this.labelOGCHANGED_I18N,
			new TableLayoutConstraints(0, 9, 0, 9, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL)); // NOI18N
		this.changedPanel.setName("timestampPanelChanged"); // NOI18N
		this.addressPanel.add(
			this.changedPanel,
			new TableLayoutConstraints(1, 9, 1, 9, TableLayoutConstraints.LEFT, TableLayoutConstraints.CENTER)); // NOI18N
		this.labelOGCREATED_I18N.setText("Created:"); // NOI18N
		this.labelOGCREATED_I18N.setLabelFor(this.createdPanel);
		this.labelOGCREATED_I18N.setName("labelOGCREATED_I18N"); // NOI18N
		this.addressPanel.add(
			this.labelOGCREATED_I18N,
			new TableLayoutConstraints(0, 10, 0, 10, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL)); // NOI18N
		this.createdPanel.setName("timestampPanelCreated"); // NOI18N
		this.addressPanel.add(
			this.createdPanel,
			new TableLayoutConstraints(1, 10, 1, 10, TableLayoutConstraints.LEFT, TableLayoutConstraints.CENTER)); // NOI18N
		this.addressScrollPane.setViewportView(this.addressPanel);
		// The tab order set here (address, contact, comment) is what open() and buildFormatters()
		// rely on when they address tabs by index 0 to 2.
		this.tabbedPane.addTab("Address", this.addressScrollPane);
		
		this.contactScrollPane.setViewportBorder(null);
		this.contactScrollPane.setBorder(null);
		this.contactScrollPane.setName("scrollPaneContact"); // NOI18N
		this.contactPanel.setBorder(
			new EmptyBorder(10, 10, 10, 20));
		this.contactPanel.setAutoscrolls(true);
		this.contactPanel.setName("panelContact"); // NOI18N
		// Two columns and one preferred row for each of the four contact fields.
		this.contactPanel.setLayout(new TableLayout(new double[][] {{TableLayout.PREFERRED, TableLayout.FILL}, {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}}));
		((TableLayout)this.contactPanel.getLayout()).setHGap(5);
		((TableLayout)this.contactPanel.getLayout()).setVGap(5);
		this.labelOGPHONE_I18N.setText("Phone:"); // NOI18N
		this.labelOGPHONE_I18N.setLabelFor(this.phoneField);
		this.labelOGPHONE_I18N.setName("labelOGPHONE_I18N"); // NOI18N
		this.contactPanel.add(
			this.labelOGPHONE_I18N,
			new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL)); // NOI18N
		this.phoneField.setName("textField_OGPHONE"); // NOI18N
		this.contactPanel.add(
			this.phoneField,
			new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL)); // NOI18N
		this.labelOGFAX_I18N.setText("Fax:"); // NOI18N
		this.labelOGFAX_I18N.setLabelFor(this.faxField);
		this.labelOGFAX_I18N.setName("labelOGFAX_I18N"); // NOI18N
		this.contactPanel.add(
			this.labelOGFAX_I18N,
			new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL)); // NOI18N
		this.faxField.setName("textField_OGFAX"); // NOI18N
		this.contactPanel.add(
			this.faxField,
			new TableLayoutConstraints(1, 1, 1, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL)); // NOI18N
		this.labelOGEMAIL_I18N.setText("E-Mail:"); // NOI18N
		this.labelOGEMAIL_I18N.setLabelFor(this.emailField);
		this.labelOGEMAIL_I18N.setName("labelOGEMAIL_I18N"); // NOI18N
		this.contactPanel.add(
			this.labelOGEMAIL_I18N,
			new TableLayoutConstraints(0, 2, 0, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL)); // NOI18N
		this.emailField.setName("textField_OGEMAIL"); // NOI18N
		this.contactPanel.add(
			this.emailField,
			new TableLayoutConstraints(1, 2, 1, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL)); // NOI18N
		this.labelOGURL_I18N.setText("Internet:"); // NOI18N
		this.labelOGURL_I18N.setLabelFor(this.urlField);
		this.labelOGURL_I18N.setName("labelOGURL_I18N"); // NOI18N
		this.contactPanel.add(
			this.labelOGURL_I18N,
			new TableLayoutConstraints(0, 3, 0, 3, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL)); // NOI18N
		this.urlField.setName("textField_OGURL"); // NOI18N
		this.contactPanel.add(
			this.urlField,
			new TableLayoutConstraints(1, 3, 1, 3, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL)); // NOI18N
		this.contactScrollPane.setViewportView(this.contactPanel);
		this.tabbedPane.addTab("Contact", this.contactScrollPane); // NOI18N
		
		this.commentScrollPane.setViewportBorder(null);
		this.commentScrollPane.setBorder(null);
		this.commentScrollPane.setName("scrollPaneComment"); // NOI18N
		this.commentPanel.setBorder(
			new EmptyBorder(10, 10, 10, 20));
		this.commentPanel.setAutoscrolls(true);
		this.commentPanel.setName("panelComment"); // NOI18N
		this.commentPanel.setLayout(new TableLayout(new double[][] {{TableLayout.PREFERRED, TableLayout.FILL}, {TableLayout.PREFERRED}}));
		((TableLayout)this.commentPanel.getLayout()).setHGap(5);
		((TableLayout)this.commentPanel.getLayout()).setVGap(5);
		this.labelOGCOMMENT_I18N.setText("Comment:"); // NOI18N
		this.labelOGCOMMENT_I18N.setLabelFor(this.commentArea);
		this.labelOGCOMMENT_I18N.setName("labelOGCOMMENT_I18N"); // NOI18N
		this.commentPanel.add(
			this.labelOGCOMMENT_I18N,
			new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.TOP)); // NOI18N
		this.commentTextScrollPane.setName("scrollPane"); // NOI18N
		// Twenty rows by fifty columns give the comment area its preferred size inside its own
		// scroll pane.
		this.commentArea.setRows(20);
		this.commentArea.setColumns(50);
		this.commentArea.setName("textArea_OGCOMMENT"); // NOI18N
		this.commentTextScrollPane.setViewportView(this.commentArea);
		this.commentPanel.add(
			this.commentTextScrollPane,
			new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL)); // NOI18N
		this.commentScrollPane.setViewportView(this.commentPanel);
		this.tabbedPane.addTab("Comment", this.commentScrollPane); // NOI18N
		// Placed at NORTH, the tabbed pane keeps its preferred height instead of stretching with
		// the panel.
		this.add(this.tabbedPane, BorderLayout.NORTH); // NOI18N
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Recognition runs on a later turn of the event queue, after the button's event has been
		// handled; events from other sources do nothing.
		SwingUtilities.invokeLater(
			() -> {
				if (e.getSource() == this.buttonRecognize_I18N) {
					this.recognizeClipboard();
				}
			});
	}
}
