/*
 * Implements a tabbed Swing form for viewing, editing, copying and creating one location record
 * (name and address, temperature range, contact data, photo and comment) held in a database
 * reached through a DatabaseRef. A caller builds one parameter map per id with createParams4 and
 * drives the RecordEditor lifecycle: open checks the map and builds the GUI once, load queries the
 * row and binds it to the panels, fillFields and commitRow show it, validateInput checks the name,
 * and saveRecord writes the row back and passes old and new records to the DatabaseManager. These
 * methods share the mode, connector, connection and result set that open and load set up, so open
 * must run before load, and load before fillFields or saveRecord. The photo is kept outside the
 * data binder in photoBytes, photoName and photoChanged, which loadPhoto, the clear button and
 * clearFields maintain and saveRecord reads.
 */
package com.lf.battman.battery2;

import com.lf.battman.core.BatteryManager;
import com.lf.battman.core.DatabaseManager;
import com.lf.battman.battery.LocationQueries;
import com.lf.commons.config.Config;
import com.lf.commons.core.CoreConfig;
import com.lf.commons.db.DataBinder;
import com.lf.commons.db.DatabaseRef;
import com.lf.commons.db.DbRecord;
import com.lf.commons.db.DbUtil;
import com.lf.commons.db.changelog.RecordMapper;
import com.lf.commons.dialog.FileChooser;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;
import com.lf.commons.io.FileTypeFilter;
import com.lf.commons.gui.FocusRequester;
import com.lf.commons.swing.IconLoader;
import com.lf.commons.swing.ImageUtil;
import com.lf.commons.swing.SearchHighlighter;
import com.lf.commons.swing.StatusBar;
import com.lf.commons.swing.combo.ComboModels;
import com.lf.commons.swing.combo.DeviceSelection;
import com.lf.commons.swing.form.FormValidation;
import com.lf.commons.gui.form.RecordEditor;
import com.lf.commons.swing.history.HistoryField;
import com.lf.commons.swing.input.NumberFilter;
import com.lf.commons.swing.status.MessageType;
import com.lf.commons.swing.input.TimestampPanel;
import com.lf.commons.text.MailAddresses;
import com.lf.commons.unit.ConfigBinder;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitRef;
import com.lf.commons.util.ArrayUtils;
import com.lf.commons.util.StringMatcher;
import com.lf.commons.util.ValueMap;
import com.lf.commons.value.ValueProvider;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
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
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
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
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

import org.apache.commons.lang3.tuple.ImmutablePair;

public class LocationEditor extends JPanel implements RecordEditor, ConfigurableUnit, ActionListener {
	/**
	 * Resource URL of the tab icon; getIcon passes its string form to the shared IconLoader as the
	 * lookup key.
	 */
	protected static final URL locationIcon						= LocationEditor.class.getResource("/com/lf/battman/resource/earth_location_24.png");
	
	/**
	 * Keys of the per-record Hashtable that createParams4 fills and open reads back.
	 */
	protected static final String paramLoid							= "PARAM_LOID";
	protected static final String paramConnector					= "PARAM_CONNECTOR";

	/**
	 * Creates {@link LocationEditor} input parameters.
	 * @param loids Location IDs, one parameter set is created for each
	 * @param connector A database connector
	 * @return Parameter list
	 */
	public static Object[] createParams4(String[] loids, DatabaseRef connector) {
		// Builds one Hashtable per id, and every map holds the same connector reference. For ids
		// {"5", "9"} the result is two maps, {PARAM_LOID=5, PARAM_CONNECTOR=c} and {PARAM_LOID=9,
		// PARAM_CONNECTOR=c}. An empty id array gives an empty result.
		Object[] params = new Object[loids.length];
		for (int i=0;i<loids.length;i++) {
			Hashtable<String, Object> map = new Hashtable<String, Object>(2);
			map.put(paramLoid, loids[i]);
			map.put(paramConnector, connector);
			params[i] = map;
		}
		
		return params;
	}
	
	/**
	 * Standard constructor used by tools.
	 * Use "createParams4()" to create parameters.
	 */
	@TranslationTexts(
			entries={@TranslationEntry(key="TITLE",text="Locations"),
					@TranslationEntry(key="LOADING",text="Loading location data..."),
					@TranslationEntry(key="SAVING",text="Saving location data..."),
					@TranslationEntry(key="ERROR_SAVE",text="Error: The dataset could not be stored!"),
					@TranslationEntry(key="AUTO_INCREMENT",text="<Automatic>"),
					@TranslationEntry(key="NO_RECOG_DATA",text="Clipboard contains no data to recognize"),
					@TranslationEntry(key="OPEN_DIALOG_TITLE",text="Please choose photo file to open"),
					@TranslationEntry(key="OPEN_FAILED",text="Error: photo file cannot be imported"),
					@TranslationEntry(key="TOOLTIP_PREVIEW",text="Photo %name% (%width% x %height% pixels)"),
					@TranslationEntry(key="NAME_EMPTY",text="The location name cannot be empty"),
					@TranslationEntry(key="NAME_NOT_UNIQUE",text="The location name already exists"),
					@TranslationEntry(key="TAB_LOCATION",text="Location"),
					@TranslationEntry(key="TAB_CONTACT",text="Contact"),
					@TranslationEntry(key="TAB_PHOTO",text="Photo"),
					@TranslationEntry(key="TAB_COMMENT",text="Comment")})
	public LocationEditor() {
		//Build the layout for GUI designers
		if (Beans.isDesignTime())
			initComponents();
	}
	
	/**
	 * Repeats the cleanup of onCancel when the editor is garbage collected, so a result set and
	 * connection left open by load are still closed and returned to the connector.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();

		// The vector is null unless a search is running, because finishSearch sets it back to
		// null.
		if (matchingComponents != null) {
			matchingComponents.removeAllElements();
		}

		//Cleanup
		DbUtil.close(resultSet);
		// If open never succeeded, connector is still null and the resulting exception is caught
		// and ignored here. Release failures are ignored the same way.
		try {
			connector.releaseConnection(
				connection,
				connector.getConnectionKey());
		} catch (Exception e) {
		}
	}
	
	//Editor mode (1 and 3 insert a new record, 4 opens it read-only)
	protected int mode 										= -1;
	/**
	 * Id string of the edited location, taken from the parameter map. It may be null only in mode
	 * 1.
	 */
	protected String loid								= null;
	protected DatabaseRef connector							= null;
	/**
	 * Pooled connection taken in load under the connector's key. onCancel or finalize gives it
	 * back. isNameUnique uses a separate connection of its own.
	 */
	protected Connection connection							= null;
	/**
	 * Cursor over the location row that load queries. It is updatable unless mode is 4, which
	 * saveRecord relies on for its update and insert calls.
	 */
	protected ResultSet resultSet							= null;
	/**
	 * Status bar of the host, set through setTaskMonitor. It shows busy, error and timed messages.
	 */
	protected StatusBar progressTracker							= null;
	/**
	 * Button registered for BUTTON_OK. If it is set before the first open, all text fields of the
	 * form are bound to it as mandatory fields.
	 */
	protected JButton optionalButton						= null;
	/**
	 * The remaining buttons are only stored by setButton under the id that matches.
	 */
	protected JButton secondaryButton						= null;
	protected JButton tertiaryButton						= null;
	protected JButton quaternaryButton						= null;
	protected JButton quinaryButton							= null;
	/**
	 * Set once the GUI has been built by open. It guards against building the components twice and
	 * tells configureUnit whether it must defer.
	 */
	protected boolean initialized							= false;
	/**
	 * Components marked by findMatches. They are unmarked and released again by finishSearch.
	 */
	protected Vector matchingComponents							= null;
	/**
	 * Binder created anew by each load. It moves values between the result set and the four
	 * content panels.
	 */
	protected DataBinder dataBinder							= null;
	/**
	 * Last configuration passed to configureUnit, kept so that open can replay it once the history
	 * fields exist.
	 */
	protected String unitName														= null;
	protected Config unit											= null;
	/**
	 * Raw bytes and file name of the photo currently in the preview. saveRecord writes them only
	 * when both are non-null.
	 */
	protected byte[] photoBytes								= null;
	protected String photoName								= null;
	/**
	 * True when the photo was replaced or cleared by the user. In edit mode only then does
	 * saveRecord rewrite LOPHOTO and LOPHOTONAME.
	 */
	protected boolean photoChanged							= false;
	
	/**
	 * Builds the localized title and appends the connector's display name in parentheses, for
	 * example "Locations (Sales DB)". If the connector is null or its driver throws, the plain
	 * title is returned.
	 */
	@Override
	public String getTitle() {
		String connectorName = null;
		if (connector != null) {
			try {
				connectorName = connector.getDriver().getDisplayName(connector);
			} catch (Exception e) {
			}
		}
		
		return BatteryManager.getLocalizedText(LocationEditor.class, "TITLE")+(connectorName != null ? " ("+connectorName+")" : "" );
	}
	
	public ImageIcon getIcon() {
		return (ImageIcon)IconLoader.getInstance().getIcon(locationIcon.toString());
	}
	
	@Override
	public void setTaskMonitor(StatusBar progressTracker) {
		this.progressTracker = progressTracker;
	}
	
	/**
	 * Ids other than the five listed are ignored. A second call with the same id replaces the
	 * earlier button.
	 */
	@Override
	public void setButton(int id, JButton button) {
		if (id == RecordEditor.BUTTON_OK)
			optionalButton = button;
		else if (id == RecordEditor.BUTTON_CANCEL)
			secondaryButton = button;
		else if (id == RecordEditor.BUTTON_APPLY)
			tertiaryButton = button;
		else if (id == 103)
			quaternaryButton = button;
		else if (id == 111)
			quinaryButton = button;
	}
	
	/**
	 * Overrides the JPanel method but only switches the four content panels and their children,
	 * not this panel itself. Before the GUI is built the panels are null, and the exception this
	 * causes is swallowed.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		try {
			ImageUtil.setEnabledDeep(addressPanel, enabled);
			ImageUtil.setEnabledDeep(contactPanel, enabled);
			ImageUtil.setEnabledDeep(photoPanel, enabled);
			ImageUtil.setEnabledDeep(commentPanel, enabled);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Replaces any earlier result with a fresh vector, collects every component below this panel
	 * with no type filter, lets SearchHighlighter mark them against the query, and returns the
	 * size of the vector after marking.
	 */
	@Override
	public int findMatches(String query) {
		matchingComponents = new Vector<Component>(0);
		ImageUtil.collectComponents(this, matchingComponents, null);
		SearchHighlighter.mark(matchingComponents, query);

		return matchingComponents.size();
	}
	
	/**
	 * Unmarks the same component set that findMatches built, then drops it, so a new search starts
	 * from an empty state.
	 */
	@Override
	public void finishSearch(String query) {
		SearchHighlighter.unmark(matchingComponents, query);
		matchingComponents.removeAllElements();
		matchingComponents = null;
	}
	
	/**
	 * Describes the form to FormValidation: the tab titles are mapped to their panels, and the
	 * photo tab at index 2 is left out. The titles are read back from the tabbed pane, so they are
	 * the localized ones once open has run. Two components get custom value providers in place of
	 * their own text, and the photo label is passed as optional.
	 */
	@Override
	public ValueMap buildFormatters() {
		ValueMap tabTitle2Validatables = new ValueMap(3);
		tabTitle2Validatables.put(tabbedPane.getTitleAt(0), addressPanel);
		tabTitle2Validatables.put(tabbedPane.getTitleAt(1), contactPanel);
		tabTitle2Validatables.put(tabbedPane.getTitleAt(3), commentPanel);
		
		Hashtable<Component, ValueProvider> comp2CustomValidator = new Hashtable<Component, ValueProvider>(1);
		// The country combo is represented by the value of its selected DeviceSelection. Any
		// failure, such as an empty selection, yields an empty string.
		comp2CustomValidator.put(countryCodeCombo, (rowObject, row, column, cell) -> {
				try {
					return String.valueOf(((DeviceSelection)countryCodeCombo.getSelectedItem()).getValue());
				} catch (Exception e) {
					return "";
				}
			});
		// The minimum field stands for the whole temperature range. For min "5", max "30" and unit
		// "C" it gives "5° ... 30° C". For an empty min and max "30" it gives "... 30° C". For min
		// "5" and an empty max it gives "5° ... ". With both empty it gives "".
		comp2CustomValidator.put(tempMinField, (rowObject, row, column, cell) -> {
				try {
					String minText = tempMinField.getText();
					String maxText = tempMaxField.getText();
					String unitText = tempUnitField.getValue();
					StringBuilder rangeBuff = new StringBuilder(0);
					
					if (!minText.trim().isEmpty() || !maxText.trim().isEmpty()) {
						if (!minText.trim().isEmpty())
							rangeBuff.append(minText+"° ... ");
						else
							rangeBuff.append(minText+"... ");
						
						if (!maxText.trim().isEmpty())
							rangeBuff.append(maxText+"° "+unitText);
					}
					
					return rangeBuff.toString();
				} catch (Exception e) {
					return "";
				}
			});
		
		Vector optionalComponents = new Vector(0);
		optionalComponents.addElement(labelLOPHOTO_I18N);
		
		return FormValidation.build(tabTitle2Validatables, comp2CustomValidator, optionalComponents);
	}
	
	@Override
	public Component open(Object params, int mode) {
		// All three checks must pass: the params must be a Hashtable, loid must be non-null unless
		// mode is 1, and the connector must be present, available and connected. A
		// ClassCastException from a wrongly typed entry also marks the params as invalid.
		boolean isValid = true;
		if (params instanceof Hashtable) {
			try {
				//Set operator mode
				this.mode = mode;
				
				//Destructure parameter list
				Hashtable<String, Object> map = (Hashtable<String, Object>)params;
				loid = (String)map.get(paramLoid);
				if (loid == null && this.mode != 1)
					isValid = false;
				
				connector = (DatabaseRef)map.get(paramConnector);
				if (connector == null || !connector.isAvailable() || !connector.isConnected())
					isValid = false;
			} catch (Exception e) {
				e.printStackTrace();
				isValid = false;
			}
		} else
			isValid = false;
		
		if (!isValid)
			throw new IllegalArgumentException("Parameter params is invalid, call createParams() properly first");
		
		// Builds and wires the GUI on the first call only. Later opens of the same instance reuse
		// the components and listeners registered here.
		if (!initialized) {
			initComponents();
			
			//Initialize i18n texts
			tabbedPane.setTitleAt(0, BatteryManager.getLocalizedText(getClass(), "TAB_LOCATION"));
			tabbedPane.setTitleAt(1, BatteryManager.getLocalizedText(getClass(), "TAB_CONTACT"));
			tabbedPane.setTitleAt(2, BatteryManager.getLocalizedText(getClass(), "TAB_PHOTO"));
			tabbedPane.setTitleAt(3, BatteryManager.getLocalizedText(getClass(), "TAB_COMMENT"));
			labelLOID_I18N.setLabelFor(loidValue);
			labelLOPHOTO_I18N.setLabelFor(labelPreview_I18N);
			// Placeholder shown in place of the id until fillFields writes a real one. It stays in
			// modes 1 and 3.
			loidValue.setText(BatteryManager.getLocalizedText(LocationEditor.class, "AUTO_INCREMENT"));
			BatteryManager.countTexts(this, LocationEditor.class);
			
			//Initialize combo boxes
			ComboModels.initCountryCombo(countryCodeCombo, null, true);
			ComboModels.initRowStateCombo(statusCombo, null, 7);
			
			//Adjust/add special input field listeners
			Vector inputComps = new Vector(0);
			ImageUtil.collectComponents(addressPanel, inputComps, JTextField.class.getName());
			ImageUtil.collectComponents(contactPanel, inputComps, JTextField.class.getName());
			ImageUtil.collectComponents(photoPanel, inputComps, JTextField.class.getName());
			ImageUtil.collectComponents(commentPanel, inputComps, JTextField.class.getName());
			for (Object entry: inputComps) {
				ImageUtil.decorateTextField((JTextField)entry);
			}
			// Both temperature fields accept only numbers within the bounds -100 and 1000.
			// saveRecord parses them with Integer.parseInt.
			ImageUtil.setInputFilter(tempMinField, NumberFilter.range(Integer.valueOf(-100), Integer.valueOf(1000)));
			ImageUtil.setInputFilter(tempMaxField, NumberFilter.range(Integer.valueOf(-100), Integer.valueOf(1000)));

			//Enforce mandatory fields if apply button is set
			if (optionalButton != null) {
				int size = inputComps.size();
				JTextField[] textFields = new JTextField[size];
				for (int i=0;i<size;i++)
					textFields[i] = (JTextField)inputComps.elementAt(i);
				ImageUtil.bindMandatoryFields(optionalButton, textFields);
			}
			
			//Enforce optional fields
			ImageUtil.markOptional(
				new Component[] {labelLOID_I18N, labelLOISO3166_I18N, labelLOURL_I18N, labelLOPHOTO_I18N, labelLOCOMMENT_I18N});

			//Register listeners	
			countryCodeCombo.addFocusListener(new LocationCountryFocusHandler(this));
			buttonRecognize_I18N.addActionListener(this);
			buttonOpenFile_I18N.addActionListener(this);
			buttonClearPreview_I18N.addActionListener(this);
			
			//Track changed pages and focus first field
			tabbedPane.addChangeListener(evt -> {
					focusFirstField();
				});
			
			initialized = true;
			
			//Now apply delayed configurations
			if (unit != null)
				configureUnit(unitName, unit);
		}
		
		// Puts the status bar into a busy state. commitRow resets it in its finally block.
		if (progressTracker != null) {
			progressTracker.getProgressPanel().getProgressBar().setIndeterminate(true);
			progressTracker.showMessage(BatteryManager.getLocalizedText(LocationEditor.class, "LOADING"), MessageType.BUSY);
		}

		return this;
	}
	
	@Override
	public void load(Object contextInfo, Properties props) {
		// The temperature unit choices are filled before binding, so that a stored unit value can
		// be shown among them.
		try {
			//Initialize temperature units first
			loadTempUnits();

			connection = connector.getConnection(connector.getConnectionKey());
			
			//Get the resultSet to show
			resultSet = LocationQueries.queryLocationsByIds(
				connector,
				connection, 
				mode == 1 ? new String[]{"-1"}: new String[]{loid},
				7, 
				mode == 4 ? ResultSet.CONCUR_READ_ONLY : ResultSet.CONCUR_UPDATABLE);
			
			//Extract properties
			resultSet.beforeFirst();
			boolean first = resultSet.next();
			if (first) {
				DbUtil.storeKeys(resultSet, props, connector);
				resultSet.beforeFirst();
			}
			
			//Now bind the data to the screen
			dataBinder = new DataBinder(getClass().getSimpleName());
			dataBinder.bind(connector, resultSet, new Container[] {addressPanel, contactPanel, photoPanel, commentPanel});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean fillFields(Object contextInfo) {
		boolean fillOk = true;
		try {
			// Mode 1 has no source row, so the form keeps its cleared state. If the query returned
			// no row, the method also returns true with an empty form.
			if (mode != 1 && resultSet.next()) {
				//Layout location fields
				fillOk = dataBinder.readRecord(resultSet);

				//Layout explicit ID (not shown for copies)
				if (mode != 3)
					loidValue.setText(resultSet.getString("LOID").trim());
				
				//Show change and creation stamps
				if (resultSet.getObject("LOCHANGED") != null && resultSet.getString("LOCHUSER") != null) {
					changedStamp.setTimestamp(resultSet.getTimestamp("LOCHANGED"));
					changedStamp.setUser(resultSet.getString("LOCHUSER").trim());
				}
				createdStamp.setTimestamp(resultSet.getTimestamp("LOCREATED"));
				createdStamp.setUser(resultSet.getString("LOCRUSER").trim());
				
				//Layout temperature fields
				Object tempMin = resultSet.getObject("LOTEMPMIN");
				// A NULL temperature column becomes an empty field. This mirrors saveRecord, which
				// stores an empty field as NULL.
				tempMinField.setText(tempMin != null ? String.valueOf(tempMin) : "");
				
				Object tempMax = resultSet.getObject("LOTEMPMAX");
				tempMaxField.setText(tempMax != null ? String.valueOf(tempMax) : "");
				
				//Try to fetch the photo
				try {
					// Only a non-empty blob is loaded. changed is false so that an untouched photo
					// is not rewritten on save. A failing photo is printed and does not make the
					// whole fill fail.
					byte[] photoData =  connector.getBlob(resultSet, "LOPHOTO");
					if (photoData != null && photoData.length >= 1) {
						String name = resultSet.getString("LOPHOTONAME");
						loadPhoto(new ByteArrayInputStream(photoData), name, false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			fillOk = false;
		}
		
		return fillOk;
	}
	
	@Override
	public boolean commitRow(Object contextInfo) {
		boolean changeOk = true;
		try {
			// The binder read is finished only where fillFields started one, that is, outside mode
			// 1.
			if (mode != 1) {
				changeOk = dataBinder.finishRead(resultSet);
				
				//Cleanup
				dataBinder.endRead();
			}
		} catch (Exception e) {
			e.printStackTrace();
			changeOk = false;
		} finally {
			// Always ends the busy state that open set, whether or not the read succeeded.
			if (progressTracker != null) {
				progressTracker.showMessage("", MessageType.INFO);
				progressTracker.getProgressPanel().getProgressBar().setIndeterminate(false);
			}
		}
		
		return changeOk;
	}

	@Override
	public void onActivate(Object contextInfo) {
		// Insert and copy modes always start on the Location tab, because the mandatory name is
		// there.
		if (mode == 1 || mode == 3)
			tabbedPane.setSelectedComponent(addressScroll);
		
		//Set the focus on first actively selected field
		focusFirstField();
	}
	
	@Override
	public boolean validateInput(Object contextInfo) {
		// Only modes 1, 2 and 3 are checked. Mode 4 and any other mode always pass.
		if (mode == 1 || mode == 3 || mode == 2) {
			//(1) Names must not be empty
			if (nameField.getText().trim().isEmpty()) {
				String message = BatteryManager.getLocalizedText(getClass(), "NAME_EMPTY");
				progressTracker.showMessage(message, MessageType.ERROR);
				return false;
			}
			
			//(2) Names have to be unique
			if (!isNameUnique(nameField.getText())) {
				String message = BatteryManager.getLocalizedText(getClass(), "NAME_NOT_UNIQUE");
				progressTracker.showMessage(message, MessageType.ERROR);
				return false;
			}
		}
		
		return true;
	}
	
	@Override
	public boolean saveRecord(Object contextInfo, Properties props) {
		if (progressTracker != null) {
			progressTracker.getProgressPanel().getProgressBar().setIndeterminate(true);
			progressTracker.showMessage(BatteryManager.getLocalizedText(LocationEditor.class, "SAVING"), MessageType.BUSY);
		}
		
		//Data rows to be built for audit trail
		DbRecord oldRecord = null;
		Integer primaryKey = null;
		boolean built = false;
		try {
			//Track automatic ID assignment (insert-mode case)
			int newId = -1;
			boolean isInsertRow = mode == 1 || mode == 3;
			// For an update, the row is first captured as oldRecord for the audit comparison. The
			// photo enters that capture as a pair of the column name and RecordMapper.hash of the
			// blob, which is passed to RecordMapper.toRecord in the ignore list.
			if (!isInsertRow) {
				//Save current record for update case
				List ignoreFields = new ArrayList();
				
				//Keep the original photo for the audit trail
				byte[] photoData = connector.getBlob(resultSet, "LOPHOTO");
				if (photoData != null) {
					ignoreFields.add(
						new ImmutablePair(
							"LOPHOTO",
							RecordMapper.hash(photoData)));
					
					//Set diff field to old-value (hack for audit trail diff only)
					connector.setBlob(resultSet, "LOPHOTO", photoData);
				} else {
					// If no photo is stored, the hash of null is recorded and the column is set
					// explicitly to null before the capture.
					ignoreFields.add(new ImmutablePair("LOPHOTO",RecordMapper.hash((byte[])null)));
					resultSet.updateObject("LOPHOTO", null);
				}
				
				oldRecord = RecordMapper.toRecord(resultSet, connector, ignoreFields);
				primaryKey = resultSet.getInt("LOID");
			} else {
				//Create a new (empty) row
				resultSet.moveToInsertRow();
			}
			
			//Write the edited fields into the row
			built = dataBinder.writeRecord(resultSet);
			
			//Cleanup
			dataBinder.endWrite();
			
			//Success?
			if (built) {
				//Fields left out of the audit comparison
				List ignoreFields = new ArrayList();
				
				//Assign new ID (insert only)
				if (mode == 1 || mode == 3) {
					// Draws the next value from the "LOCATION" id generator and writes it into
					// LOID. newId is later passed to checkInsert.
					newId = connector.nextId(connector.getIdGenerator("LOCATION"), "LOCATION");
					resultSet.updateInt("LOID", newId);
				}
				
				// On insert the photo is always written, because the insert row starts empty. On
				// update it is written only after a user change. Bytes and name must both be
				// present; otherwise the blob becomes null and the name "". For example, clearing
				// the preview in mode 2 sets photoChanged and leaves photoBytes null, so the
				// stored photo is removed.
				if (photoChanged || mode == 1 || mode == 3) {
					if (photoBytes != null && photoName != null) {
						connector.setBlob(resultSet, "LOPHOTO", photoBytes);
						ignoreFields.add(
							new ImmutablePair(
								"LOPHOTO",
								RecordMapper.hash(photoBytes)));
						
						//Set scalar photo name value
						resultSet.updateString("LOPHOTONAME", photoName);
					} else {
						//Set blob to null
						resultSet.updateObject("LOPHOTO", null);
						ignoreFields.add(new ImmutablePair("LOPHOTO",RecordMapper.hash((byte[])null)));
						
						//Clear the photo name
						resultSet.updateString("LOPHOTONAME", "");
					}
				}
				
				DatabaseManager dbManager = BatteryManager.getInstance().getDatabaseManager();
				// An update stamps LOCHANGED and LOCHUSER. An insert stamps LOCREATED and LOCRUSER
				// and leaves the change stamp untouched.
				if (mode != 1 && mode != 3) {
					resultSet.updateTimestamp("LOCHANGED", new Timestamp(new Date().getTime()));
					resultSet.updateString("LOCHUSER", dbManager.getUserName(connector));
				} else {
					resultSet.updateTimestamp("LOCREATED", new Timestamp(new Date().getTime()));
					resultSet.updateString("LOCRUSER", dbManager.getUserName(connector));
				}
				
				//Set temperature values, empty fields are stored as NULL
				int tempMin = -1;
				try {
					tempMin = Integer.parseInt(tempMinField.getText());
				} catch (Exception e) {
				}
				if (tempMinField.getText().trim().isEmpty())
					resultSet.updateObject("LOTEMPMIN", null);
				else
					resultSet.updateInt("LOTEMPMIN", tempMin);
				int tempMax = -1;
				try {
					tempMax = Integer.parseInt(tempMaxField.getText());
				} catch (Exception e) {
				}
				if (tempMaxField.getText().trim().isEmpty())
					resultSet.updateObject("LOTEMPMAX", null);
				else
					resultSet.updateInt("LOTEMPMAX", tempMax);
				
				// Copies the keys of the row as written into props for the caller. The catch block
				// clears them again if the save later fails.
				DbUtil.storeKeys(resultSet, props, connector);
				
				//Perform commit
				if (mode == 1 || mode == 3) {
					DbRecord newRecord = RecordMapper.toRecord(resultSet, connector, ignoreFields);
					connector.insertRow(resultSet);

					dbManager.checkInsert(connector, "LOCATION", newRecord, newId);
				} else {
					connector.updateRow(resultSet);

					DbRecord newRecord = RecordMapper.toRecord(resultSet, connector, ignoreFields);
					dbManager.checkUpdate(connector, "LOCATION", oldRecord, newRecord, primaryKey);
				}
			}
			
			return built;
		} catch (Exception e) {
			// A failed save leaves props empty, so the caller receives no keys of a row that was
			// not stored. The user message is shown in the finally block.
			e.printStackTrace();
			props.clear();
			built = false;
			return false;
		} finally {
			//Un-hook progress bar
			if (progressTracker != null) {
				progressTracker.getProgressPanel().getProgressBar().setIndeterminate(false);

				if (built)
					progressTracker.showMessage("", MessageType.INFO);
				else {
					String message = BatteryManager.getLocalizedText(LocationEditor.class, "ERROR_SAVE");//Set generic error message
					progressTracker.showMessage(message, MessageType.ERROR);
				}
			}
		}
	}
	
	/**
	 * Puts both combos back on their first entry, then closes the result set and returns the
	 * connection taken in load. Release failures are ignored.
	 */
	@Override
	public void onCancel(Object contextInfo) {
		//Reset combo-boxes
		countryCodeCombo.setSelectedIndex(0);
		statusCombo.setSelectedIndex(0);

		//Cleanup database resources
		DbUtil.close(resultSet);
		try {
			connector.releaseConnection(
				connection,
				connector.getConnectionKey());
		} catch (Exception e) {
		}
	}
	
	@Override
	public void clearFields(Object contextInfo) {
		//Clear container values
		Vector vec = new Vector(0);
		ImageUtil.collectComponents(addressPanel, vec, JTextField.class.getName());
		ImageUtil.collectComponents(contactPanel, vec, JTextField.class.getName());
		ImageUtil.collectComponents(photoPanel, vec, JTextField.class.getName());
		ImageUtil.collectComponents(commentPanel, vec, JTextField.class.getName());
		for (Object v: vec)
			((JTextField)v).setText("");
		commentArea.setText("");
		loidValue.setText(BatteryManager.getLocalizedText(LocationEditor.class, "AUTO_INCREMENT"));
		changedStamp.clear();
		createdStamp.clear();
		historyField_LOCOUNTRY_I18N.setValue("");
		historyField_LOSTATE_I18N.setValue("");
		labelPreview_I18N.setIcon(null);
		labelPreview_I18N.setToolTipText(null);//ToolTip
		
		//Clear photo file
		photoBytes = null;
		photoName = null;
		photoChanged = false;
	}

	@Override
	public void configureUnit(String unitName, Config baseUnit) {
		//Store delegate unit only for delayed configuration
		this.unitName = unitName;
		this.unit = baseUnit;

		//Wait for GUI initialization
		if (!initialized)
			return;

		//Configure history fields
		ConfigBinder.loadHistory(unitName, baseUnit, historyField_LOSTATE_I18N, "historyField_LOSTATE");
		ConfigBinder.loadHistory(unitName, baseUnit, historyField_LOCOUNTRY_I18N, "historyField_LOCOUNTRY");
	}
	
	@Override
	public void storeUnit(String unitName, Config baseUnit) {
		ConfigBinder.storeHistory(unitName, baseUnit, historyField_LOSTATE_I18N, "historyField_LOSTATE");
		ConfigBinder.storeHistory(unitName, baseUnit, historyField_LOCOUNTRY_I18N, "historyField_LOCOUNTRY");
	}
	
	@Override
	public void unitRegistered(UnitRef unitRef, String locator) {
	}
	
	@Override
	public void unitUnregistered(UnitRef baseUnitRef, String unitName) {
	}
	
	/**
	 * Fills address and contact fields from the text on the system clipboard. Each field is filled
	 * only while it is empty, and only from the first line that matches its pattern, so values
	 * already typed are never overwritten.
	 */
	protected void recognizeClipboard() {
		Clipboard clipBrd = Toolkit.getDefaultToolkit().getSystemClipboard();
		
		//Exit here if the clipboard holds no data to recognize
		if (!ImageUtil.hasClipboardData(clipBrd) && !clipBrd.isDataFlavorAvailable(DataFlavor.stringFlavor)) {
			progressTracker.showTimedMessage(BatteryManager.getLocalizedText(getClass(), "NO_RECOG_DATA"), MessageType.INFO, 5000);
			return;
		}
		
		//Recognize string data only
		try {
			// If the clipboard offers no string flavor, getData throws and the catch below ends
			// the method without changes.
			String clipboard = (String)clipBrd.getData(DataFlavor.stringFlavor);

			System.out.println("text=\n"+clipboard);
			String[] contents = StringMatcher.toLines(clipboard, "UTF-8");
			
			//(1) Name on the first line
			if (nameField.getText().trim().isEmpty() && contents.length >= 1) {
				// The name is taken from the first line only, and only when that whole line
				// consists of letters (including ä, ö, ü, ß), digits and spaces. "Main Depot 2"
				// qualifies; "Depot-North" does not.
				String address = StringMatcher.find(contents[0], "(^[a-zäöüßA-ZÄÖÜ0-9 ]+$)");
				nameField.setText(address);
			}
			
			//(2) Street address format #1: somestreet 4
			if (streetField.getText().trim().isEmpty()) {
				for (String s: contents) {
					// A street line is letters, spaces, dots or slashes, followed by a house
					// number at the end of the line with an optional lowercase letter. "Main St.
					// 12a" matches; "12 Main St" does not.
					String street = StringMatcher.find(s, "(^[a-zäöüßA-ZÄÖÜ \\./]+[0-9]+([a-z])?$)");
					if (street != null) {
						streetField.setText(street.trim());
						break;
					}
				}
			}
			
			//(3) Street address format #2: D-11222 city, 11222 city
			if (postalCodeField.getText().trim().isEmpty()) {
				for (String s: contents) {
					//Check postal code placed on start of any line
					String postalCode = StringMatcher.find(s, "(^([D][\\-])?[0-9]{5}[ ])");
					if (postalCode != null) {
						postalCodeField.setText(postalCode.trim());
						
						//The rest of the line is used as town
						String town = s.substring(postalCode.length());
						if (townField.getText().trim().isEmpty())
							townField.setText(town.trim());
						break;
					}
				}
			}
			
			//(4) Tel.: ...
			if (phoneField.getText().trim().isEmpty()) {
				for (String s: contents) {
					//Search for any line containing "TEL" or "FON" where the phone number is expected (somewhere) afterwards
					String containsKey = StringMatcher.find(s, "(^[T][Ee][Ll]|[Ff][Oo][Nn])");
					if (containsKey != null) {
						// The number is a run of digits, spaces, dashes, slashes and parentheses,
						// each optionally preceded by a plus sign, and it is trimmed before use.
						String tel = StringMatcher.find(s, "(([\\+]?[0-9 \\-/()])+)");
						phoneField.setText(tel != null ? tel.trim() : null);
						break;
					}
				}
			}
			
			//(5) Fax: ...
			if (faxField.getText().trim().isEmpty()) {
				for (String s: contents) {
					//Search for any line containing "FAX" where the fax number is expected (somewhere) afterwards
					String containsKey = StringMatcher.find(s, "([Ff][Aa][Xx])");
					if (containsKey != null) {
						String fax = StringMatcher.find(s, "(([\\+]?[0-9 \\-/()])+)");
						faxField.setText(fax != null ? fax.trim() : null);
						break;
					}
				}
			}
			
			//(6) E-Mail: ...
			if (emailField.getText().trim().isEmpty()) {
				for (String s: contents) {
					s = s.replaceAll("([(][Aa][Tt][)])", "@");
					String[] emails = MailAddresses.find(s, false);
					if (emails.length < 1)
						continue;
										
					emailField.setText(emails[0] != null ? emails[0].trim() : null);
					break;
				}
			}

			
			//(7) Internet: [http://]www...
			if (urlField.getText().trim().isEmpty()) {
				for (String s: contents) {
					String url = StringMatcher.find(s, "((http://|www).*$)");
					if (url != null) {
						if (url.trim().startsWith("www."))
							url = "http://"+url.trim();
						
						urlField.setText(url.trim());
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Puts the focus on the first input of the selected tab. FocusRequester is given the field to
	 * focus. The photo tab gets no focus target.
	 */
	protected void focusFirstField() {
		if (tabbedPane.getSelectedComponent() == addressScroll)
			new FocusRequester(nameField);
		else if (tabbedPane.getSelectedComponent() == contactScroll)
			new FocusRequester(phoneField);
		else if (tabbedPane.getSelectedComponent() == photoScroll)
			;//The photo page has no field to focus
		else if (tabbedPane.getSelectedComponent() == commentScroll)
			new FocusRequester(commentArea);
	}
	
	/**
	 * Reads the whole stream into photoBytes in 1024-byte chunks. It shows a scaled preview only
	 * if the bytes form an image with known width and height. The changed flag tells a user-picked
	 * file (true) apart from a photo loaded from the database (false).
	 */
	protected void loadPhoto(InputStream photoFile, String filename, boolean changed) {
		try {
			// The try-with-resources closes the caller's stream on every path, including the
			// FileInputStream opened in actionPerformed.
			try (InputStream inStream = photoFile) {
				ByteArrayOutputStream buff = new ByteArrayOutputStream();

				int read;
				byte[] chunk = new byte[1024];
				while ( (read = photoFile.read(chunk)) != -1) {
					buff.write(chunk, 0, read);
				}
				buff.flush();

				photoBytes = buff.toByteArray();
				ImageIcon imgIcon = ImageUtil.createIcon(photoBytes);
				// ImageIcon reports -1 for the width or height of an image that could not be
				// loaded, so such data falls through to the failure handling below.
				if (imgIcon != null && imgIcon.getIconWidth() != -1 && imgIcon.getIconHeight() != -1) {
					Dimension size = labelPreview_I18N.getSize();
					// Scales to the preview label's current size less 5 pixels each way. A 300 x
					// 200 label gives a 295 x 195 target.
					Image img = ImageUtil.scaleImage(imgIcon.getImage(), this, size.width-5, size.height-5);
					labelPreview_I18N.setIcon(new ImageIcon(img));
					
					//Set scaled images properties
					photoName = filename;
					photoChanged = changed;
					
					// Fills the %width%, %height% and %name% placeholders with the unscaled pixel
					// size and the file name.
					String tooltip = BatteryManager.getLocalizedText(
						LocationEditor.class, "TOOLTIP_PREVIEW",
						new String[] {"(%width%)","(%height%)","(%name%)"},
						new String[] {String.valueOf(imgIcon.getIconWidth()),String.valueOf(imgIcon.getIconHeight()),String.valueOf(photoName)});
					labelPreview_I18N.setToolTipText(tooltip);//ToolTip
					labelPreview_I18N.setText(null);
					
					//Done
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		//Here: file could not be loaded
		photoChanged = changed && photoBytes != null;
		photoBytes = null;
		photoName = null;
		labelPreview_I18N.setIcon(null);
		labelPreview_I18N.setToolTipText(null);
		String message = BatteryManager.getLocalizedText(LocationEditor.class, "OPEN_FAILED");
		progressTracker.showTimedMessage(message, MessageType.ERROR, 15000);
	}
	
	/**
	 * Empties the unit field and its choice list, then refills the choices from the database query
	 * QUERY_TEMPUNIT_ALL, in which the %rowstates% placeholder is replaced by the text from
	 * DbUtil.rowStates(3).
	 */
	protected void loadTempUnits() {
		//Reset model first
		tempUnitField.setValue((String)null);
		tempUnitField.setHistory(new String[0]);
		
		//Obtain the query from bundle
		String query = BatteryManager.getDatabaseText(LocationQueries.class, "QUERY_TEMPUNIT_ALL", connector, true).
				replaceAll("(%rowstates%)", DbUtil.rowStates(3));
		
		ComboModels.fillFromQuery(tempUnitField, connector, connector.getDriver(), query, true, false, false);
	}
	
	/**
	 * Uses and releases a connection of its own, so the connection held by load stays untouched.
	 * Every path that does not return inside the try, including lookup errors and modes other than
	 * 1, 2 and 3, counts the name as unique.
	 */
	private boolean isNameUnique(String name) {
		Connection cnn = null;
		try {
			cnn = connector.getConnection(connector.getConnectionKey());
			
			//(1) Only one name allowed!
			Integer targetLoid = LocationQueries.findLocationId(connector, cnn, name);

			//Insert mode: the name must not exist yet
			if (mode == 1 || mode == 3)
				return targetLoid == null;
			//Edit mode: the name must be new or belong to the edited location
			else if (mode == 2 && loid != null)
				return targetLoid == null || loid.equals(String.valueOf(targetLoid));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				connector.releaseConnection(
					cnn,
					connector.getConnectionKey());
			} catch (Exception e) {
			}
		}
		
		//Default/unknown
		return true;
	}

	/**
	 * Creates and lays out the form components.
	 */
	private void initComponents() {
		tabbedPane = new JTabbedPane();
		addressScroll = new JScrollPane();
		addressPanel = new JPanel();
		labelLOID_I18N = new JLabel();
		idPanel = new JPanel();
		loidValue = new JLabel();
		recognizeToolBar = new JToolBar();
		buttonRecognize_I18N = new JButton();
		labelLONAME_I18N = new JLabel();
		nameField = new JTextField();
		labelLOSTREET_I18N = new JLabel();
		streetField = new JTextField();
		labelLOPOSTALCODE_I18N = new JLabel();
		postalCodeField = new JTextField();
		labelLOTOWN_I18N = new JLabel();
		townField = new JTextField();
		labelLOSTATE_I18N = new JLabel();
		historyField_LOSTATE_I18N = new HistoryField();
		labelLOISO3166_I18N = new JLabel();
		countryCodeCombo = new JComboBox<>();
		labelLOCOUNTRY_I18N = new JLabel();
		historyField_LOCOUNTRY_I18N = new HistoryField();
		labelTemp_I18N = new JLabel();
		JPanel panel3 = new JPanel();
		tempMinField = new JTextField();
		labelTempDeg1_I18N = new JLabel();
		tempMaxField = new JTextField();
		labelTempDeg2_I18N = new JLabel();
		tempUnitField = new HistoryField();
		labelLOROWSTATE_I18N = new JLabel();
		statusCombo = new JComboBox<>();
		labelLOCHANGED_I18N = new JLabel();
		changedStamp = new TimestampPanel();
		labelLOCREATED_I18N = new JLabel();
		createdStamp = new TimestampPanel();
		contactScroll = new JScrollPane();
		contactPanel = new JPanel();
		labelLOPHONE_I18N = new JLabel();
		phoneField = new JTextField();
		labelLOFAX_I18N = new JLabel();
		faxField = new JTextField();
		labelLOEMAIL_I18N = new JLabel();
		emailField = new JTextField();
		labelLOURL_I18N = new JLabel();
		urlField = new JTextField();
		photoScroll = new JScrollPane();
		photoPanel = new JPanel();
		labelLOPHOTO_I18N = new JLabel();
		photoInnerPanel = new JPanel();
		labelPreview_I18N = new JLabel();
		photoToolBar = new JToolBar();
		buttonOpenFile_I18N = new JButton();
		buttonClearPreview_I18N = new JButton();
		commentScroll = new JScrollPane();
		commentPanel = new JPanel();
		labelLOCOMMENT_I18N = new JLabel();
		commentInnerScroll = new JScrollPane();
		commentArea = new JTextArea();

		//======== this ========
		setBorder(null);
		setName("this");
		setLayout(new BorderLayout());

		//======== tabbedPane ========
		{
			tabbedPane.setName("tabbedPane");

			//======== scrollPaneAddress ========
			{
				addressScroll.setViewportBorder(null);
				addressScroll.setBorder(null);
				addressScroll.setName("scrollPaneAddress");

				//======== panelAddress ========
				{
					addressPanel.setBorder(new EmptyBorder(10, 10, 10, 20));
					addressPanel.setAutoscrolls(true);
					addressPanel.setName("panelAddress");
					// Two columns, labels at preferred width and inputs filling the rest. Row 9 is
					// a 10-pixel spacer between the temperature row and the status row, and rows
					// 11 and 12 are fixed 20-pixel rows for the two stamps.
					addressPanel.setLayout(new TableLayout(new double[][] {
						{TableLayout.PREFERRED, TableLayout.FILL},
						{20, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 20, 20}}));
					((TableLayout)addressPanel.getLayout()).setHGap(5);
					((TableLayout)addressPanel.getLayout()).setVGap(5);

					//---- labelLOID_I18N ----
					labelLOID_I18N.setText("Location:");
					labelLOID_I18N.setName("labelLOID_I18N");
					addressPanel.add(labelLOID_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.BOTTOM));

					//======== panel1 ========
					{
						idPanel.setName("panel1");
						// Three columns: the id label on the left, a filling gap, and the
						// clipboard toolbar pushed to the right edge.
						idPanel.setLayout(new TableLayout(new double[][] {
							{TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED},
							{TableLayout.PREFERRED}}));
						((TableLayout)idPanel.getLayout()).setHGap(5);
						((TableLayout)idPanel.getLayout()).setVGap(5);

						//---- labelLOID ----
						loidValue.setFont(new Font("Tahoma", Font.BOLD, 13));
						loidValue.setName("labelLOID");
						idPanel.add(loidValue, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

						//======== toolBar ========
						{
							recognizeToolBar.setFloatable(false);
							recognizeToolBar.setName("toolBar");

							//---- buttonRecognize_I18N ----
							buttonRecognize_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/battman/resource/clipboard_next_16.png")));
							buttonRecognize_I18N.setToolTipText("Recognize fields from clipboard content");
							buttonRecognize_I18N.setName("buttonRecognize_I18N");
							recognizeToolBar.add(buttonRecognize_I18N);
						}
						idPanel.add(recognizeToolBar, new TableLayoutConstraints(2, 0, 2, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
					}
					addressPanel.add(idPanel, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

					//---- labelLONAME_I18N ----
					labelLONAME_I18N.setText("Name:");
					labelLONAME_I18N.setLabelFor(nameField);
					labelLONAME_I18N.setName("labelLONAME_I18N");
					addressPanel.add(labelLONAME_I18N, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

					//---- textField_LONAME ----
					nameField.setName("textField_LONAME");
					addressPanel.add(nameField, new TableLayoutConstraints(1, 1, 1, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

					//---- labelLOSTREET_I18N ----
					labelLOSTREET_I18N.setText("Street:");
					labelLOSTREET_I18N.setLabelFor(streetField);
					labelLOSTREET_I18N.setName("labelLOSTREET_I18N");
					addressPanel.add(labelLOSTREET_I18N, new TableLayoutConstraints(0, 2, 0, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

					//---- textField_LOSTREET ----
					streetField.setName("textField_LOSTREET");
					addressPanel.add(streetField, new TableLayoutConstraints(1, 2, 1, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

					//---- labelLOPOSTALCODE_I18N ----
					labelLOPOSTALCODE_I18N.setText("Postal Code:");
					labelLOPOSTALCODE_I18N.setLabelFor(postalCodeField);
					labelLOPOSTALCODE_I18N.setName("labelLOPOSTALCODE_I18N");
					addressPanel.add(labelLOPOSTALCODE_I18N, new TableLayoutConstraints(0, 3, 0, 3, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

					//---- textField_LOPOSTALCODE ----
					postalCodeField.setName("textField_LOPOSTALCODE");
					addressPanel.add(postalCodeField, new TableLayoutConstraints(1, 3, 1, 3, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

					//---- labelLOTOWN_I18N ----
					labelLOTOWN_I18N.setText("Town:");
					labelLOTOWN_I18N.setLabelFor(townField);
					labelLOTOWN_I18N.setName("labelLOTOWN_I18N");
					addressPanel.add(labelLOTOWN_I18N, new TableLayoutConstraints(0, 4, 0, 4, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

					//---- textField_LOTOWN ----
					townField.setName("textField_LOTOWN");
					addressPanel.add(townField, new TableLayoutConstraints(1, 4, 1, 4, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

					//---- labelLOSTATE_I18N ----
					labelLOSTATE_I18N.setText("State:");
					labelLOSTATE_I18N.setLabelFor(historyField_LOSTATE_I18N);
					labelLOSTATE_I18N.setName("labelLOSTATE_I18N");
					addressPanel.add(labelLOSTATE_I18N, new TableLayoutConstraints(0, 5, 0, 5, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

					//---- historyField_LOSTATE_I18N ----
					historyField_LOSTATE_I18N.setName("historyField_LOSTATE_I18N");
					addressPanel.add(historyField_LOSTATE_I18N, new TableLayoutConstraints(1, 5, 1, 5, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

					//---- labelLOISO3166_I18N ----
					labelLOISO3166_I18N.setText("Country Code:");
					labelLOISO3166_I18N.setLabelFor(countryCodeCombo);
					labelLOISO3166_I18N.setName("labelLOISO3166_I18N");
					addressPanel.add(labelLOISO3166_I18N, new TableLayoutConstraints(0, 6, 0, 6, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

					//---- comboBox_LOISO3166 ----
					countryCodeCombo.setName("comboBox_LOISO3166");
					addressPanel.add(countryCodeCombo, new TableLayoutConstraints(1, 6, 1, 6, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

					//---- labelLOCOUNTRY_I18N ----
					labelLOCOUNTRY_I18N.setText("Country:");
					labelLOCOUNTRY_I18N.setLabelFor(historyField_LOCOUNTRY_I18N);
					labelLOCOUNTRY_I18N.setName("labelLOCOUNTRY_I18N");
					addressPanel.add(labelLOCOUNTRY_I18N, new TableLayoutConstraints(0, 7, 0, 7, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

					//---- historyField_LOCOUNTRY_I18N ----
					historyField_LOCOUNTRY_I18N.setName("historyField_LOCOUNTRY_I18N");
					addressPanel.add(historyField_LOCOUNTRY_I18N, new TableLayoutConstraints(1, 7, 1, 7, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

					//---- labelTemp_I18N ----
					labelTemp_I18N.setText("Temperature:");
					labelTemp_I18N.setLabelFor(tempMinField);
					labelTemp_I18N.setName("labelTemp_I18N");
					addressPanel.add(labelTemp_I18N, new TableLayoutConstraints(0, 8, 0, 8, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

					//======== panel3 ========
					{
						panel3.setName("panel3");
						// Seven columns: min field, its label, an empty spacer column, max field,
						// its label, another empty spacer, then the unit field.
						panel3.setLayout(new TableLayout(new double[][] {
							{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED},
							{TableLayout.PREFERRED}}));
						((TableLayout)panel3.getLayout()).setHGap(5);
						((TableLayout)panel3.getLayout()).setVGap(5);

						//---- textFieldLOTEMPMIN ----
						tempMinField.setColumns(5);
						tempMinField.setName("textFieldLOTEMPMIN");
						panel3.add(tempMinField, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

						//---- labelTempDeg1_I18N ----
						labelTempDeg1_I18N.setText("\u00b0 (Min.)");
						labelTempDeg1_I18N.setName("labelTempDeg1_I18N");
						panel3.add(labelTempDeg1_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

						//---- textFieldLOTEMPMAX ----
						tempMaxField.setColumns(5);
						tempMaxField.setName("textFieldLOTEMPMAX");
						panel3.add(tempMaxField, new TableLayoutConstraints(3, 0, 3, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

						//---- labelTempDeg2_I18N ----
						labelTempDeg2_I18N.setText("\u00b0 (Max.)");
						labelTempDeg2_I18N.setName("labelTempDeg2_I18N");
						panel3.add(labelTempDeg2_I18N, new TableLayoutConstraints(4, 0, 4, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

						//---- historyField_LOTEMPUNIT ----
						tempUnitField.setName("historyField_LOTEMPUNIT");
						panel3.add(tempUnitField, new TableLayoutConstraints(6, 0, 6, 0, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));
					}
					addressPanel.add(panel3, new TableLayoutConstraints(1, 8, 1, 8, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

					//---- labelLOROWSTATE_I18N ----
					labelLOROWSTATE_I18N.setText("Status:");
					labelLOROWSTATE_I18N.setLabelFor(statusCombo);
					labelLOROWSTATE_I18N.setName("labelLOROWSTATE_I18N");
					addressPanel.add(labelLOROWSTATE_I18N, new TableLayoutConstraints(0, 10, 0, 10, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

					//---- comboBox_LOROWSTATE ----
					statusCombo.setEnabled(false);
					statusCombo.setName("comboBox_LOROWSTATE");
					addressPanel.add(statusCombo, new TableLayoutConstraints(1, 10, 1, 10, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

					//---- labelLOCHANGED_I18N ----
					labelLOCHANGED_I18N.setText("Changed:");
					labelLOCHANGED_I18N.setLabelFor(changedStamp);
					labelLOCHANGED_I18N.setName("labelLOCHANGED_I18N");
					addressPanel.add(labelLOCHANGED_I18N, new TableLayoutConstraints(0, 11, 0, 11, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

					//---- timestampPanelChanged ----
					changedStamp.setName("timestampPanelChanged");
					addressPanel.add(changedStamp, new TableLayoutConstraints(1, 11, 1, 11, TableLayoutConstraints.LEFT, TableLayoutConstraints.CENTER));

					//---- labelLOCREATED_I18N ----
					labelLOCREATED_I18N.setText("Created:");
					labelLOCREATED_I18N.setLabelFor(createdStamp);
					labelLOCREATED_I18N.setName("labelLOCREATED_I18N");
					addressPanel.add(labelLOCREATED_I18N, new TableLayoutConstraints(0, 12, 0, 12, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

					//---- timestampPanelCreated ----
					createdStamp.setName("timestampPanelCreated");
					addressPanel.add(createdStamp, new TableLayoutConstraints(1, 12, 1, 12, TableLayoutConstraints.LEFT, TableLayoutConstraints.CENTER));
				}
				addressScroll.setViewportView(addressPanel);
			}
			tabbedPane.addTab("Location", addressScroll);

			//======== scrollPaneContact ========
			{
				contactScroll.setViewportBorder(null);
				contactScroll.setBorder(null);
				contactScroll.setName("scrollPaneContact");

				//======== panelContact ========
				{
					contactPanel.setBorder(new EmptyBorder(10, 10, 10, 20));
					contactPanel.setAutoscrolls(true);
					contactPanel.setName("panelContact");
					contactPanel.setLayout(new TableLayout(new double[][] {
						{TableLayout.PREFERRED, TableLayout.FILL},
						{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}}));
					((TableLayout)contactPanel.getLayout()).setHGap(5);
					((TableLayout)contactPanel.getLayout()).setVGap(5);

					//---- labelLOPHONE_I18N ----
					labelLOPHONE_I18N.setText("Phone:");
					labelLOPHONE_I18N.setLabelFor(phoneField);
					labelLOPHONE_I18N.setName("labelLOPHONE_I18N");
					contactPanel.add(labelLOPHONE_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

					//---- textField_LOPHONE ----
					phoneField.setName("textField_LOPHONE");
					contactPanel.add(phoneField, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

					//---- labelLOFAX_I18N ----
					labelLOFAX_I18N.setText("Fax:");
					labelLOFAX_I18N.setLabelFor(faxField);
					labelLOFAX_I18N.setName("labelLOFAX_I18N");
					contactPanel.add(labelLOFAX_I18N, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

					//---- textField_LOFAX ----
					faxField.setName("textField_LOFAX");
					contactPanel.add(faxField, new TableLayoutConstraints(1, 1, 1, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

					//---- labelLOEMAIL_I18N ----
					labelLOEMAIL_I18N.setText("E-Mail:");
					labelLOEMAIL_I18N.setLabelFor(emailField);
					labelLOEMAIL_I18N.setName("labelLOEMAIL_I18N");
					contactPanel.add(labelLOEMAIL_I18N, new TableLayoutConstraints(0, 2, 0, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

					//---- textField_LOEMAIL ----
					emailField.setName("textField_LOEMAIL");
					contactPanel.add(emailField, new TableLayoutConstraints(1, 2, 1, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

					//---- labelLOURL_I18N ----
					labelLOURL_I18N.setText("Internet:");
					labelLOURL_I18N.setLabelFor(urlField);
					labelLOURL_I18N.setName("labelLOURL_I18N");
					contactPanel.add(labelLOURL_I18N, new TableLayoutConstraints(0, 3, 0, 3, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

					//---- textField_LOURL ----
					urlField.setName("textField_LOURL");
					contactPanel.add(urlField, new TableLayoutConstraints(1, 3, 1, 3, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
				}
				contactScroll.setViewportView(contactPanel);
			}
			tabbedPane.addTab("Contact", contactScroll);

			//======== scrollPanePhoto ========
			{
				photoScroll.setViewportBorder(null);
				photoScroll.setBorder(null);
				photoScroll.setName("scrollPanePhoto");

				//======== panelPhoto ========
				{
					photoPanel.setBorder(new EmptyBorder(10, 10, 10, 20));
					photoPanel.setAutoscrolls(true);
					photoPanel.setName("panelPhoto");
					photoPanel.setLayout(new TableLayout(new double[][] {
						{TableLayout.PREFERRED, TableLayout.FILL},
						{TableLayout.FILL}}));
					((TableLayout)photoPanel.getLayout()).setHGap(5);
					((TableLayout)photoPanel.getLayout()).setVGap(5);

					//---- labelLOPHOTO_I18N ----
					labelLOPHOTO_I18N.setText("Photo:");
					labelLOPHOTO_I18N.setName("labelLOPHOTO_I18N");
					photoPanel.add(labelLOPHOTO_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.TOP));

					//======== panelPhotoInner ========
					{
						photoInnerPanel.setName("panelPhotoInner");
						// The preview fills the available height, with the open and clear buttons
						// right-aligned in a row below it.
						photoInnerPanel.setLayout(new TableLayout(new double[][] {
							{TableLayout.FILL},
							{TableLayout.FILL, TableLayout.PREFERRED}}));
						((TableLayout)photoInnerPanel.getLayout()).setHGap(5);
						((TableLayout)photoInnerPanel.getLayout()).setVGap(5);

						//---- labelPreview_I18N ----
						labelPreview_I18N.setBorder(new EtchedBorder());
						labelPreview_I18N.setHorizontalAlignment(SwingConstants.CENTER);
						labelPreview_I18N.setName("labelPreview_I18N");
						photoInnerPanel.add(labelPreview_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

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
						photoInnerPanel.add(photoToolBar, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.RIGHT, TableLayoutConstraints.FULL));
					}
					photoPanel.add(photoInnerPanel, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
				}
				photoScroll.setViewportView(photoPanel);
			}
			tabbedPane.addTab("Photo", photoScroll);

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

					//---- labelLOCOMMENT_I18N ----
					labelLOCOMMENT_I18N.setText("Comment:");
					labelLOCOMMENT_I18N.setLabelFor(commentArea);
					labelLOCOMMENT_I18N.setName("labelLOCOMMENT_I18N");
					commentPanel.add(labelLOCOMMENT_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.TOP));

					//======== scrollPane ========
					{
						commentInnerScroll.setName("scrollPane");

						//---- textArea_LOCOMMENT ----
						commentArea.setRows(20);
						commentArea.setColumns(50);
						commentArea.setName("textArea_LOCOMMENT");
						commentInnerScroll.setViewportView(commentArea);
					}
					commentPanel.add(commentInnerScroll, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
				}
				commentScroll.setViewportView(commentPanel);
			}
			tabbedPane.addTab("Comment", commentScroll);
		}
		// In the north region the tabs keep their preferred height instead of stretching to fill
		// the panel.
		add(tabbedPane, BorderLayout.NORTH);
	}

	/**
	 * Form components, all created by initComponents, so they stay null until the first open or
	 * construction at design time.
	 */
	private JTabbedPane tabbedPane;
	private JScrollPane addressScroll;
	private JPanel addressPanel;
	private JLabel labelLOID_I18N;
	private JPanel idPanel;
	private JLabel loidValue;
	private JToolBar recognizeToolBar;
	private JButton buttonRecognize_I18N;
	private JLabel labelLONAME_I18N;
	private JTextField nameField;
	private JLabel labelLOSTREET_I18N;
	private JTextField streetField;
	private JLabel labelLOPOSTALCODE_I18N;
	private JTextField postalCodeField;
	private JLabel labelLOTOWN_I18N;
	private JTextField townField;
	private JLabel labelLOSTATE_I18N;
	private HistoryField historyField_LOSTATE_I18N;
	private JLabel labelLOISO3166_I18N;
	JComboBox countryCodeCombo;
	private JLabel labelLOCOUNTRY_I18N;
	HistoryField historyField_LOCOUNTRY_I18N;
	private JLabel labelTemp_I18N;
	private JTextField tempMinField;
	private JLabel labelTempDeg1_I18N;
	private JTextField tempMaxField;
	private JLabel labelTempDeg2_I18N;
	private HistoryField tempUnitField;
	private JLabel labelLOROWSTATE_I18N;
	private JComboBox statusCombo;
	private JLabel labelLOCHANGED_I18N;
	private TimestampPanel changedStamp;
	private JLabel labelLOCREATED_I18N;
	private TimestampPanel createdStamp;
	private JScrollPane contactScroll;
	private JPanel contactPanel;
	private JLabel labelLOPHONE_I18N;
	private JTextField phoneField;
	private JLabel labelLOFAX_I18N;
	private JTextField faxField;
	private JLabel labelLOEMAIL_I18N;
	private JTextField emailField;
	private JLabel labelLOURL_I18N;
	private JTextField urlField;
	private JScrollPane photoScroll;
	private JPanel photoPanel;
	private JLabel labelLOPHOTO_I18N;
	private JPanel photoInnerPanel;
	private JLabel labelPreview_I18N;
	private JToolBar photoToolBar;
	private JButton buttonOpenFile_I18N;
	private JButton buttonClearPreview_I18N;
	private JScrollPane commentScroll;
	private JPanel commentPanel;
	private JLabel labelLOCOMMENT_I18N;
	private JScrollPane commentInnerScroll;
	private JTextArea commentArea;

	@Override
	public void actionPerformed(ActionEvent event) {
		//Handle the action later on the event dispatch thread
		SwingUtilities.invokeLater(() -> {
				
				Object source = event.getSource();

				if (source == buttonRecognize_I18N) {
					recognizeClipboard();
				} else if (source == buttonOpenFile_I18N) {
					//Reset progress bar
					progressTracker.setStatusText(null);
					
					//Collect the image file filters
					Vector fileFilters = ImageUtil.getImageFileFilters();
					// Copies the image filters offered by ImageUtil into the array form that
					// FileChooser takes.
					FileTypeFilter[] filters = new FileTypeFilter[fileFilters.size()];
					ArrayUtils.copyInto(fileFilters, filters);
					
					//Open the preconfigured file dialog
					File[] files = FileChooser.showOpenDialog(
						this,
						BatteryManager.getLocalizedText(LocationEditor.class, "OPEN_DIALOG_TITLE"),
						CoreConfig.getHelpId("COMMONS_HELP_ID_FILE_SYSTEM_DIALOG_OPEN_FILE"),
						filters,
						true,
						null,
						0,
						false,
						null,
						BatteryManager.getInstance().getOptions(),
						"FileDialogLocationPhoto",
						FileChooser.MODE_OPEN,
						null,
						null,
						null,
						null);
					// Only the first chosen file is loaded, with changed set to true, so
					// saveRecord writes it. A cancelled dialog returns null and leaves the photo
					// as it is.
					if (files != null) {
						try {
							loadPhoto(new FileInputStream(files[0]), files[0].getName(), true);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else if (source == buttonClearPreview_I18N) {
					//Reset progress bar
					progressTracker.setStatusText(null);
					
					// Marks a change only if a photo was present, so clearing an already empty
					// preview does not make saveRecord touch the stored photo.
					photoChanged = photoBytes != null;
					photoBytes = null;
					photoName = null;
					labelPreview_I18N.setIcon(null);
					labelPreview_I18N.setToolTipText(null);//ToolTip
				}
				
			});
	}
}
