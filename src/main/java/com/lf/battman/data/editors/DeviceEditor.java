/*
 * A record form for one row of the DEVICE table, driven by its dialog through the RecordEditor
 * steps. open checks the parameters and builds the components on its first call. load borrows a
 * connection and queries the row into a result set, and fillFields reads it into the bound fields
 * and the photo preview. commitRow then shows the settings of the stored model, validateInput
 * checks the name, and saveRecord writes the row back as an insert or an update, with the photo,
 * DVPARAMS, stamps and audit check. These steps share mode, connector, connection, resultSet,
 * dataBinder, the photo fields and connectorSettings, so open must run before load, and load
 * before the other steps.
 */
package com.lf.battman.data.editors;

import com.lf.battman.barcode.BarcodeScannerPanel;
import com.lf.battman.battery.DeviceQueries;
import com.lf.battman.battery.LocationQueries;
import com.lf.battman.battery.OrganizationDao;
import com.lf.battman.battery2.ButtonActionHandler;
import com.lf.battman.core.BattmanConstants;
import com.lf.battman.core.BatteryManager;
import com.lf.battman.core.DatabaseManager;
import com.lf.battman.device.Device;
import com.lf.battman.editor.DeviceParams;
import com.lf.battman.ui.settings.SerialSettingsPanel2;
import com.lf.commons.config.Config;
import com.lf.commons.db.DataBinder;
import com.lf.commons.db.DatabaseRef;
import com.lf.commons.db.DbRecord;
import com.lf.commons.db.DbUtil;
import com.lf.commons.db.changelog.RecordMapper;
import com.lf.commons.gui.FocusRequester;
import com.lf.commons.gui.form.RecordEditor;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;
import com.lf.commons.swing.IconLoader;
import com.lf.commons.swing.ImageUtil;
import com.lf.commons.swing.SearchHighlighter;
import com.lf.commons.swing.StatusBar;
import com.lf.commons.swing.combo.ComboUtil;
import com.lf.commons.swing.combo.DeviceSelection;
import com.lf.commons.swing.form.FormValidation;
import com.lf.commons.swing.status.MessageType;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitRef;
import com.lf.commons.util.ValueMap;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Beans;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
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

/**
 * The record form of a device (table DEVICE): name, model, manufacturer, location, bays, programs and
 * status codes, the connection and barcode settings of the model (DVPARAMS), photo and comment.
 * It runs inside a FormDialog (DialogManager.deviceFormKey); {@link DeviceParams#toParams} builds its
 * parameters. The button and model logic is in {@link ButtonActionHandler}.
 */
public class DeviceEditor extends JPanel implements RecordEditor, ConfigurableUnit, ActionListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Opens the device form dialog for the given devices (same as {@link DeviceQueries#editDeviceData}).
	 * @param conn the database
	 * @param dvids the device ids ("-1" for a new device)
	 * @param mode 1 new, 2 edit, 3 copy, 4 view
	 * @param title optional text shown above the form
	 * @return the keys of the saved records
	 */
	public static Vector editDeviceData(DatabaseRef conn, String[] dvids, int mode, String title) {
		return DeviceQueries.editDeviceData(conn, dvids, mode, title);
	}

	/**
	 * Standard constructor used by tools.
	 * Use {@link DeviceParams#toParams} to create parameters.
	 */
	@TranslationTexts(
			entries={@TranslationEntry(key="TITLE",text="Devices"),
					@TranslationEntry(key="LOADING",text="Loading device data..."),
					@TranslationEntry(key="SAVING",text="Saving device data..."),
					@TranslationEntry(key="ERROR_SAVE",text="Error: The dataset could not be stored!"),
					@TranslationEntry(key="AUTO_INCREMENT",text="<Automatic>"),
					@TranslationEntry(key="OPEN_DIALOG_TITLE",text="Please choose photo file to open"),
					@TranslationEntry(key="OPEN_FAILED",text="Error: photo file cannot be imported"),
					@TranslationEntry(key="TOOLTIP_PREVIEW",text="Photo %name% (%width% x %height% pixels)"),
					@TranslationEntry(key="NAME_EMPTY",text="The device name cannot be empty"),
					@TranslationEntry(key="NAME_NOT_UNIQUE",text="The device name already exists"),
					@TranslationEntry(key="TAB_DEVICE",text="Device"),
					@TranslationEntry(key="TAB_SETTINGS",text="Settings"),
					@TranslationEntry(key="TAB_PHOTO",text="Photo"),
					@TranslationEntry(key="TAB_COMMENT",text="Comment")})
	public DeviceEditor() {
		//Build the layout for GUI designers
		if (Beans.isDesignTime())
			initComponents();
	}

	//Editor mode (1 and 3 insert a new record, 4 opens it read-only)
	public int mode											= -1;
	/**
	 * Id of the edited row as text, taken from the parameters; open accepts null only in mode 1
	 * (new record).
	 */
	protected String dvid									= null;
	/**
	 * The database taken from the parameters; open rejects it unless it is available and
	 * connected.
	 */
	public DatabaseRef connector							= null;
	/**
	 * Borrowed in load and given back in onCancel.
	 */
	protected Connection connection							= null;
	/**
	 * Cursor on the queried row; it is read-only in mode 4 and updatable otherwise, and saveRecord
	 * writes through it.
	 */
	public ResultSet resultSet								= null;
	public StatusBar taskMonitor							= null;
	/**
	 * Kept by setButton; open binds it to the mandatory name field only if it was set before the
	 * first open.
	 */
	protected JButton okButton								= null;
	/**
	 * Set once the components exist; makes the one-time setup in open run only once.
	 */
	protected boolean initialized							= false;
	/**
	 * The components collected by findMatches, kept until finishSearch unhighlights them and drops
	 * the list.
	 */
	protected Vector matchingComponents						= null;
	protected DataBinder dataBinder							= null;
	/**
	 * Name and configuration passed to configureUnit, which only stores them; open passes them
	 * back once the components exist.
	 */
	protected String unitName								= null;
	protected Config unit									= null;
	/**
	 * Bytes of the photo in the preview; saveRecord writes them when photoChanged is set or the
	 * row is inserted.
	 */
	public byte[] photoData									= null;
	public String photoName									= null;
	/**
	 * Set by loadPhoto for a photo that replaces the stored one (true for a loaded file, false for
	 * the stored photo read by fillFields).
	 */
	public boolean photoChanged								= false;
	/** The device of the selected model (null for none), set by {@link ButtonActionHandler}. */
	public Device connectorSettings							= null;

	@Override
	public String getTitle() {
		String connectorName = null;
		if (connector != null) {
			try {
				// The driver's display name is appended in parentheses, e.g. "Devices (name)"; if
				// it fails or there is no connector, only the plain title is shown.
				connectorName = connector.getDriver().getDisplayName(connector);
			} catch (Exception e) {
			}
		}

		return BatteryManager.getLocalizedText(DeviceEditor.class, "TITLE")+(connectorName != null ? " ("+connectorName+")" : "");
	}

	@Override
	public ImageIcon getIcon() {
		return BattmanConstants.plugIcon != null ? (ImageIcon)IconLoader.getInstance().getIcon(BattmanConstants.plugIcon.toString()) : null;
	}

	@Override
	public void setTaskMonitor(StatusBar taskMonitor) {
		this.taskMonitor = taskMonitor;
	}

	@Override
	public void setButton(int id, JButton button) {
		// Only the OK button is kept; the other button ids are ignored.
		if (id == RecordEditor.BUTTON_OK)
			okButton = button;
	}

	@Override
	public void setEnabled(boolean enabled) {
		// The components are null until open builds them, so an exception here, for example on an
		// early call, is ignored.
		try {
			ImageUtil.setEnabledDeep(devicePanel, enabled);
			ImageUtil.setEnabledDeep(settingsTab, enabled);
			ImageUtil.setEnabledDeep(photoPanel, enabled);
			ImageUtil.setEnabledDeep(commentPanel, enabled);
			barcodePanel.setReadOnly(!enabled);

			//Bays, programs and states are given by the model, if one is chosen
			boolean generic = !isModelSelected();
			// These three fields stay editable only when the form is enabled and no model is
			// chosen; with model key "" and enabled true they are editable, and with any model
			// they are locked.
			textFieldDVBAYS_I18N.setEnabled(enabled && generic);
			textFieldDVPROGRAMS_I18N.setEnabled(enabled && generic);
			textFieldDVSTATUS_I18N.setEnabled(enabled && generic);
			// setEnabledDeep switched every button of the device tab, so the manufacturer and
			// location buttons get their selection and read-only rules back here.
			updateOrgButtons();
			updateLocButtons();
		} catch (Exception e) {
		}
	}

	@Override
	public int findMatches(String text) {
		// Every component of the form is collected and handed to the highlighter; the count
		// returned is the size of that list.
		matchingComponents = new Vector<Component>(0);
		ImageUtil.collectComponents(this, matchingComponents, null);
		SearchHighlighter.highlight(matchingComponents, text);

		return matchingComponents.size();
	}

	@Override
	public void finishSearch(String text) {
		// Needs a preceding findMatches, since it uses the list that findMatches built.
		SearchHighlighter.unhighlight(matchingComponents, text);
		matchingComponents.removeAllElements();
		matchingComponents = null;
	}

	@Override
	public ValueMap buildFormatters() {
		// Maps the titles of tabs 0 and 3 to the device and comment panels, the two containers
		// that load binds to the record.
		ValueMap tabs = new ValueMap(3);
		tabs.put(tabbedPane.getTitleAt(0), devicePanel);
		tabs.put(tabbedPane.getTitleAt(3), commentPanel);

		return FormValidation.build(tabs, new Hashtable(1), null);
	}

	@Override
	public Component open(Object params, int mode) {
		boolean isValid = true;
		if (params instanceof Hashtable) {
			try {
				//Set operator mode
				this.mode = mode;

				Hashtable<String, Object> map = (Hashtable<String, Object>)params;
				dvid = (String)map.get(DeviceParams.PARAM_DVID);
				// Only a new record (mode 1) may come without an id.
				if (dvid == null && this.mode != 1)
					isValid = false;

				connector = (DatabaseRef)map.get(DeviceParams.PARAM_CONNECTOR);
				if (connector == null || !connector.isAvailable() || !connector.isConnected())
					isValid = false;
			} catch (Exception e) {
				e.printStackTrace();
				isValid = false;
			}
		} else
			isValid = false;

		// Invalid parameters stop the dialog here, before any component is built or the database
		// is touched.
		if (!isValid)
			throw new IllegalArgumentException("Parameter params is invalid, call DeviceParams.toParams() properly first");

		if (!initialized) {
			initComponents();

			//Initialize i18n texts
			tabbedPane.setTitleAt(0, BatteryManager.getLocalizedText(getClass(), "TAB_DEVICE"));
			// The tab indexes 0 to 3 follow the order in which initComponents adds the tabs.
			tabbedPane.setTitleAt(1, BatteryManager.getLocalizedText(getClass(), "TAB_SETTINGS"));
			tabbedPane.setTitleAt(2, BatteryManager.getLocalizedText(getClass(), "TAB_PHOTO"));
			tabbedPane.setTitleAt(3, BatteryManager.getLocalizedText(getClass(), "TAB_COMMENT"));
			labelDVPHOTO_I18N.setLabelFor(labelPreview_I18N);
			dvidValue.setText(BatteryManager.getLocalizedText(DeviceEditor.class, "AUTO_INCREMENT"));
			BatteryManager.countTexts(this, DeviceEditor.class);

			//Initialize combo boxes
			DeviceQueries.fillDeviceCombo(typeCombo, null, false, true, true, true);
			ComboUtil.fillRowStates(rowStateCombo, null, 7);

			//Text field decoration
			Vector inputComps = new Vector(0);
			ImageUtil.collectComponents(devicePanel, inputComps, JTextField.class.getName());
			for (Object entry: inputComps)
				ImageUtil.decorateTextField((JTextField)entry);
			// The mandatory-field binding needs the OK button, so setButton must be called before
			// the first open for it to take effect.
			if (okButton != null)
				ImageUtil.bindMandatoryFields(okButton, new JTextField[] {nameField});

			//Enforce optional fields
			ImageUtil.markOptional(new Component[] {labelDVID_I18N, labelDVOGID_I18N, labelDVLOID_I18N, labelDVPHOTO_I18N, labelDVCOMMENT_I18N});

			//Register listeners
			buttonAddOrg_I18N.addActionListener(this);
			buttonEditOrg_I18N.addActionListener(this);
			buttonViewOrg_I18N.addActionListener(this);
			buttonCopyOrg_I18N.addActionListener(this);
			buttonAddLoc_I18N.addActionListener(this);
			buttonEditLoc_I18N.addActionListener(this);
			buttonViewLoc_I18N.addActionListener(this);
			buttonCopyLoc_I18N.addActionListener(this);
			buttonOpenFile_I18N.addActionListener(this);
			buttonClearPreview_I18N.addActionListener(this);
			// The edit, view and copy buttons follow the selection of each combo box at once,
			// without going through ButtonActionHandler.
			manufacturerCombo.addActionListener(e -> updateOrgButtons());
			locationCombo.addActionListener(e -> updateLocButtons());

			//Track changed pages and focus first field
			tabbedPane.addChangeListener(evt -> focusFirstField());

			// Set before configureUnit is replayed, so the stored configuration is applied to
			// built components.
			initialized = true;

			//Now apply delayed configurations
			if (unit != null)
				configureUnit(unitName, unit);
		}

		// The busy message and indeterminate bar stay on until commitRow clears them in its
		// finally block.
		if (taskMonitor != null) {
			taskMonitor.getProgressPanel().getProgressBar().setIndeterminate(true);
			taskMonitor.showMessage(BatteryManager.getLocalizedText(DeviceEditor.class, "LOADING"), MessageType.BUSY);
		}

		return this;
	}

	@Override
	public void load(Object params, Properties props) {
		try {
			//The model selection is applied once the record is read
			typeCombo.removeActionListener(this);

			loadManufacturers(-1);
			loadLocations(-1);

			// This connection stays open while the form is shown and is given back in onCancel.
			connection = connector.getConnection(connector.getConnectionKey());

			// A new record queries the id "-1", so the result set still exists with its columns
			// and can take the insert row that saveRecord moves to; view mode (4) asks for a
			// read-only cursor.
			resultSet = DeviceQueries.queryDevicesById(
				connector,
				connection,
				mode == 1 ? new String[]{"-1"} : new String[]{dvid},
				7,
				mode == 4 ? ResultSet.CONCUR_READ_ONLY : ResultSet.CONCUR_UPDATABLE);

			// The first row is read once to store its keys in props, then the cursor is put back
			// before the first row so that the next() in fillFields lands on it.
			resultSet.beforeFirst();
			if (resultSet.next()) {
				DbUtil.storeKeys(resultSet, props, connector);
				resultSet.beforeFirst();
			}

			// Only the device and comment panels are bound; the photo, the settings tab and the
			// stamps are read and written by hand.
			dataBinder = new DataBinder(getClass().getSimpleName());
			dataBinder.bind(connector, resultSet, new Container[] {devicePanel, commentPanel});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean fillFields(Object params) {
		boolean fillOk = true;
		try {
			// A new record has nothing to read. A copy (mode 3) reads the source row but keeps the
			// "<Automatic>" id text, since saveRecord gives it a new id.
			if (mode != 1 && resultSet.next()) {
				fillOk = dataBinder.readRecord(resultSet);

				//Explicit ID (not shown for copies)
				if (mode != 3)
					dvidValue.setText(resultSet.getString("DVID").trim());

				//Change and creation stamps
				if (resultSet.getObject("DVCHANGED") != null && resultSet.getString("DVCHUSER") != null)
					changedValue.setText(stampText(resultSet.getTimestamp("DVCHANGED"), resultSet.getString("DVCHUSER")));
				// The change stamp needs both its time and its user, while the creation stamp
				// shows whenever DVCREATED is set; stampText leaves out a missing user.
				if (resultSet.getObject("DVCREATED") != null)
					createdValue.setText(stampText(resultSet.getTimestamp("DVCREATED"), resultSet.getString("DVCRUSER")));

				//Try to fetch the photo
				try {
					// The stored photo is loaded with changed=false, so saving an unchanged record
					// leaves the photo columns alone; a photo that cannot be read does not fail
					// the fill.
					byte[] blob = connector.getBlob(resultSet, "DVPHOTO");
					if (blob != null && blob.length >= 1)
						loadPhoto(new ByteArrayInputStream(blob), resultSet.getString("DVPHOTONAME"), false);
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
	public boolean commitRow(Object params) {
		boolean changeOk = true;
		try {
			// A new record was never read, so only the other modes close the read of the binder.
			// With a model chosen, ButtonActionHandler runs at once with a typeCombo event to show
			// that model's settings; otherwise the "empty" card is shown.
			if (mode != 1) {
				changeOk = dataBinder.finishRead(resultSet);
				dataBinder.endRead();
			}

			//Show the settings of the stored model (generic devices keep their own bays, programs and states)
			if (isModelSelected())
				new ButtonActionHandler(this, new ActionEvent(typeCombo, ActionEvent.ACTION_PERFORMED, "")).run();
			else
				((CardLayout)settingsPanel.getLayout()).show(settingsPanel, "empty");
		} catch (Exception e) {
			e.printStackTrace();
			changeOk = false;
		} finally {
			// Added back in finally even after a failure, so later model changes by the user reach
			// actionPerformed; load removed it.
			typeCombo.addActionListener(this);
			if (taskMonitor != null) {
				taskMonitor.showMessage("", MessageType.INFO);
				taskMonitor.getProgressPanel().getProgressBar().setIndeterminate(false);
			}
		}

		return changeOk;
	}

	@Override
	public void onActivate(Object params) {
		// New records and copies start on the device tab; the focus then goes to the first field
		// of whichever tab is showing.
		if (mode == 1 || mode == 3)
			tabbedPane.setSelectedComponent(deviceScroll);

		focusFirstField();
	}

	@Override
	public boolean validateInput(Object params) {
		// View mode (4) skips both checks. A name of "  " trims to empty and shows NAME_EMPTY; a
		// name used by another device shows NAME_NOT_UNIQUE.
		if (mode == 1 || mode == 3 || mode == 2) {
			if (nameField.getText().trim().isEmpty()) {
				taskMonitor.showMessage(BatteryManager.getLocalizedText(getClass(), "NAME_EMPTY"), MessageType.ERROR);
				return false;
			}

			if (!isNameUnique(nameField.getText().trim())) {
				taskMonitor.showMessage(BatteryManager.getLocalizedText(getClass(), "NAME_NOT_UNIQUE"), MessageType.ERROR);
				return false;
			}
		}

		return true;
	}

	@Override
	public boolean saveRecord(Object params, Properties props) {
		if (taskMonitor != null) {
			taskMonitor.getProgressPanel().getProgressBar().setIndeterminate(true);
			taskMonitor.showMessage(BatteryManager.getLocalizedText(DeviceEditor.class, "SAVING"), MessageType.BUSY);
		}

		DbRecord oldRecord = null;
		Integer primaryKey = null;
		boolean built = false;
		try {
			int newId = -1;
			// New records and copies are inserted; edits (mode 2) update the current row.
			boolean isInsertRow = mode == 1 || mode == 3;
			byte[] oldParams = null;
			// The model stored in the row, read before any change, lets collectSettings decide
			// whether the stored DVPARAMS still fit the selected model.
			String storedType = mode != 1 ? resultSet.getString("DVTYPE") : null;
			// For an update, the old record is taken for the audit trail before the binder writes
			// into the row, with both blobs replaced by their hashes.
			if (!isInsertRow) {
				//Blobs are compared by their hash in the audit trail
				List ignoreFields = new ArrayList();
				byte[] blob = connector.getBlob(resultSet, "DVPHOTO");
				ignoreFields.add(new ImmutablePair("DVPHOTO", RecordMapper.hash(blob)));
				oldParams = connector.getBlob(resultSet, "DVPARAMS");
				ignoreFields.add(new ImmutablePair("DVPARAMS", RecordMapper.hash(oldParams)));

				oldRecord = RecordMapper.toRecord(resultSet, connector, ignoreFields);
				primaryKey = resultSet.getInt("DVID");
			} else {
				// A copy takes the source's DVPARAMS before moveToInsertRow leaves the current
				// row.
				if (mode == 3)
					oldParams = connector.getBlob(resultSet, "DVPARAMS");
				resultSet.moveToInsertRow();
			}

			//Write the edited fields into the row
			built = dataBinder.writeRecord(resultSet);
			dataBinder.endWrite();

			if (built) {
				List ignoreFields = new ArrayList();

				//Assign new ID (insert only)
				if (isInsertRow) {
					// A new id from the DEVICE generator; the form itself only ever showed
					// "<Automatic>".
					newId = connector.nextId(connector.getIdGenerator("DEVICE"), "DEVICE");
					resultSet.updateInt("DVID", newId);
				}

				//Photo
				byte[] photo = null;
				// The photo columns are written when the photo changed or the row is inserted, so
				// a copy carries over the photo that fillFields loaded. Without photo data or
				// name, the photo is set to NULL and the name to "".
				if (photoChanged || isInsertRow) {
					if (photoData != null && photoName != null) {
						photo = photoData;
						connector.setBlob(resultSet, "DVPHOTO", photoData);
						resultSet.updateString("DVPHOTONAME", photoName);
					} else {
						resultSet.updateObject("DVPHOTO", null);
						resultSet.updateString("DVPHOTONAME", "");
					}
				} else
					photo = connector.getBlob(resultSet, "DVPHOTO");
				// The hash of the photo that ends up in the row, matching how the old record was
				// hashed, so the audit compares the two by hash.
				ignoreFields.add(new ImmutablePair("DVPHOTO", RecordMapper.hash(photo)));

				//Connection and barcode settings of the model
				byte[] paramData = null;
				// null from collectSettings means the model has no connection settings, and
				// DVPARAMS is set to NULL.
				Properties settings = collectSettings(oldParams, storedType);
				if (settings != null) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					// The settings are stored in the Properties text format, the same format
					// collectSettings loads back.
					settings.store(out, null);
					paramData = out.toByteArray();
					connector.setBlob(resultSet, "DVPARAMS", paramData);
				} else
					resultSet.updateObject("DVPARAMS", null);
				ignoreFields.add(new ImmutablePair("DVPARAMS", RecordMapper.hash(paramData)));

				// An update sets the change stamp and an insert sets the creation stamp, each with
				// the current time and the database user.
				DatabaseManager dbManager = BatteryManager.getInstance().getDatabaseManager();
				if (!isInsertRow) {
					resultSet.updateTimestamp("DVCHANGED", new Timestamp(new Date().getTime()));
					resultSet.updateString("DVCHUSER", dbManager.getUserName(connector));
				} else {
					resultSet.updateTimestamp("DVCREATED", new Timestamp(new Date().getTime()));
					resultSet.updateString("DVCRUSER", dbManager.getUserName(connector));
				}

				// The keys are put into props before the row is written, so the caller gets the
				// new id of an insert.
				DbUtil.storeKeys(resultSet, props, connector);

				// An insert reports the new id to checkInsert, while an update gives checkUpdate
				// both records and the primary key taken before the change.
				if (isInsertRow) {
					DbRecord newRecord = RecordMapper.toRecord(resultSet, connector, ignoreFields);
					connector.insertRow(resultSet);
					dbManager.checkInsert(connector, "DEVICE", newRecord, newId);
				} else {
					connector.updateRow(resultSet);
					DbRecord newRecord = RecordMapper.toRecord(resultSet, connector, ignoreFields);
					dbManager.checkUpdate(connector, "DEVICE", oldRecord, newRecord, primaryKey);
				}
			}

			return built;
		} catch (Exception e) {
			e.printStackTrace();
			// On failure no keys are handed back to the caller.
			props.clear();
			built = false;
			return false;
		} finally {
			// Clears the busy state in every case; ERROR_SAVE shows both after an exception and
			// when the binder could not write the record.
			if (taskMonitor != null) {
				taskMonitor.getProgressPanel().getProgressBar().setIndeterminate(false);
				if (built)
					taskMonitor.showMessage("", MessageType.INFO);
				else
					taskMonitor.showMessage(BatteryManager.getLocalizedText(DeviceEditor.class, "ERROR_SAVE"), MessageType.ERROR);
			}
		}
	}

	@Override
	public void onCancel(Object params) {
		// Undoes the state that load and commitRow set up: the model listener, the row state
		// choice and the model device. It then closes the cursor and gives the borrowed connection
		// back.
		typeCombo.removeActionListener(this);
		rowStateCombo.setSelectedIndex(0);
		connectorSettings = null;

		DbUtil.close(resultSet);
		try {
			connector.releaseConnection(connection, connector.getConnectionKey());
		} catch (Exception e) {
		}
	}

	@Override
	public void clearFields(Object params) {
		// Empties every text field of the device tab and the comment. The model goes back to the
		// first entry and the id back to "<Automatic>", and the settings panels are loaded with
		// empty properties.
		Vector vec = new Vector(0);
		ImageUtil.collectComponents(devicePanel, vec, JTextField.class.getName());
		for (Object v: vec)
			((JTextField)v).setText("");
		commentArea.setText("");
		if (typeCombo.getItemCount() > 0)
			typeCombo.setSelectedIndex(0);
		dvidValue.setText(BatteryManager.getLocalizedText(DeviceEditor.class, "AUTO_INCREMENT"));
		changedValue.setText("");
		createdValue.setText("");
		serialPanel.loadProperties(new Properties());
		barcodePanel.loadProperties(new Properties());
		((CardLayout)settingsPanel.getLayout()).show(settingsPanel, "empty");
		labelPreview_I18N.setIcon(null);
		labelPreview_I18N.setToolTipText(null);

		photoData = null;
		photoName = null;
		photoChanged = false;
	}

	@Override
	public void configureUnit(String unitName, Config baseUnit) {
		//Store the unit for a delayed configuration
		this.unitName = unitName;
		// The configuration is only kept here; open passes it back once the components exist, and
		// storeUnit stores nothing.
		this.unit = baseUnit;
	}

	@Override
	public void storeUnit(String unitName, Config baseUnit) {
	}

	@Override
	public void unitRegistered(UnitRef unitRef, String name) {
	}

	@Override
	public void unitUnregistered(UnitRef unitRef, String name) {
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		// The work is queued with invokeLater, so ButtonActionHandler runs after the current event
		// has finished; the buttons and the model combo both come here.
		SwingUtilities.invokeLater(new ButtonActionHandler(this, event));
	}

	/**
	 * Fills the manufacturer combo box and selects a manufacturer.
	 * @param ogid the manufacturer to select or -1
	 */
	public void loadManufacturers(int ogid) {
		manufacturerCombo.removeAllItems();
		// The query text has its %rowstates% placeholder replaced with DbUtil.rowStates(3). An
		// ogid of -1 selects nothing, and the buttons are then updated to match the new selection.
		String sql = BatteryManager.getDatabaseText(OrganizationDao.class, "QUERY_ORGANIZATION_ALL", connector, true).replaceAll("(%rowstates%)", DbUtil.rowStates(3));
		ComboUtil.fillFromQuery(manufacturerCombo, connector, connector.getDriver(), sql, ogid != -1 ? String.valueOf(ogid) : null, true, false, false);
		updateOrgButtons();
	}

	/**
	 * Fills the location combo box and selects a location.
	 * @param loid the location to select or -1
	 */
	public void loadLocations(int loid) {
		locationCombo.removeAllItems();
		// The same as loadManufacturers, for the location query.
		String sql = BatteryManager.getDatabaseText(LocationQueries.class, "QUERY_LOCATION_ALL", connector, true).replaceAll("(%rowstates%)", DbUtil.rowStates(3));
		ComboUtil.fillFromQuery(locationCombo, connector, connector.getDriver(), sql, loid != -1 ? String.valueOf(loid) : null, true, false, false);
		updateLocButtons();
	}

	/**
	 * Loads a photo into the preview.
	 * @param photoFile the photo data (closed afterwards)
	 * @param filename the photo name
	 * @param changed true if the photo replaces the stored one
	 */
	public void loadPhoto(InputStream photoFile, String filename, boolean changed) {
		// The whole stream is read in 1024-byte chunks and closed by the try-with-resources.
		try (InputStream in = photoFile) {
			ByteArrayOutputStream buff = new ByteArrayOutputStream();
			int read;
			byte[] chunk = new byte[1024];
			while ((read = in.read(chunk)) != -1)
				buff.write(chunk, 0, read);

			photoData = buff.toByteArray();
			ImageIcon imgIcon = ImageUtil.createIcon(photoData);
			// Only an icon with a positive width and height counts as a loaded photo.
			if (imgIcon != null && imgIcon.getIconWidth() > 0 && imgIcon.getIconHeight() > 0) {
				Dimension size = labelPreview_I18N.getSize();
				// The scale target is the preview's size less 5 pixels, e.g. 320 x 240 gives 315 x
				// 235. A label not yet laid out (10 pixels or less) falls back to 200 x 150.
				int width = size.width > 10 ? size.width - 5 : 200;
				int height = size.height > 10 ? size.height - 5 : 150;
				Image img = ImageUtil.scaleImage(imgIcon.getImage(), this, width, height);
				labelPreview_I18N.setIcon(new ImageIcon(img));

				// The name and the change flag are set only for a photo that could be shown.
				photoName = filename;
				photoChanged = changed;

				// The replacement arrays follow the order width, height, name.
				String tooltip = BatteryManager.getLocalizedText(
					DeviceEditor.class, "TOOLTIP_PREVIEW",
					new String[] {"(%width%)","(%height%)","(%name%)"},
					new String[] {String.valueOf(imgIcon.getIconWidth()),String.valueOf(imgIcon.getIconHeight()),String.valueOf(photoName)});
				labelPreview_I18N.setToolTipText(tooltip);
				labelPreview_I18N.setText(null);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		//Here: the photo could not be loaded
		photoChanged = changed && photoData != null;
		photoData = null;
		photoName = null;
		labelPreview_I18N.setIcon(null);
		labelPreview_I18N.setToolTipText(null);
		if (taskMonitor != null)
			taskMonitor.showTimedMessage(BatteryManager.getLocalizedText(DeviceEditor.class, "OPEN_FAILED"), MessageType.ERROR, 15000);
	}

	/**
	 * Returns the settings to store in DVPARAMS: those of the record if the model is unchanged, else the
	 * defaults of the model; for a barcode scanner with the barcode fields of the form.
	 * @param storedParams the stored DVPARAMS of the record or null
	 * @param storedType the stored model (DVTYPE) of the record or null
	 * @return the settings or null if the model has no connection settings
	 */
	protected Properties collectSettings(byte[] storedParams, String storedType) throws Exception {
		// No model device, or one whose isConnected() is false, gives null, and saveRecord sets
		// DVPARAMS to NULL.
		if (connectorSettings == null || !connectorSettings.isConnected())
			return null;

		Properties settings = null;
		// The stored settings are kept only for the same model, e.g. a stored DVTYPE " X " and a
		// selected key "X". Another model, or empty or missing settings, falls back to the
		// defaults.
		if (storedParams != null && storedParams.length > 0 && storedType != null && storedType.trim().equals(selectedModel())) {
			settings = new Properties();
			settings.load(new ByteArrayInputStream(storedParams));
		}
		if (settings == null || settings.isEmpty())
			settings = (Properties)connectorSettings.getSettings().clone();

		// Only a model whose icon key is "BARCODE_SCANNER" adds the barcode fields of the form.
		if ("BARCODE_SCANNER".equals(connectorSettings.getIconKey()))
			barcodePanel.saveProperties(settings);

		return settings;
	}

	/**
	 * Key of the chosen model, or "" when the selected item is not a DeviceSelection.
	 */
	protected String selectedModel() {
		Object item = typeCombo.getSelectedItem();
		return item instanceof DeviceSelection ? ((DeviceSelection)item).getKey() : "";
	}

	/**
	 * True for any key that is not blank; bays, programs and states then come from the model.
	 */
	protected boolean isModelSelected() {
		String model = selectedModel();
		return model != null && !model.trim().isEmpty();
	}

	/**
	 * Add needs only an editable form. Edit and copy need a selection and an editable form. View
	 * needs only a selection, so in mode 4 with a manufacturer selected, only view is enabled.
	 */
	protected void updateOrgButtons() {
		boolean selected = selectedId(manufacturerCombo) != -1;
		boolean readOnly = mode == 4;
		buttonAddOrg_I18N.setEnabled(!readOnly);
		buttonEditOrg_I18N.setEnabled(selected && !readOnly);
		buttonViewOrg_I18N.setEnabled(selected);
		buttonCopyOrg_I18N.setEnabled(selected && !readOnly);
	}

	protected void updateLocButtons() {
		boolean selected = selectedId(locationCombo) != -1;
		boolean readOnly = mode == 4;
		buttonAddLoc_I18N.setEnabled(!readOnly);
		buttonEditLoc_I18N.setEnabled(selected && !readOnly);
		buttonViewLoc_I18N.setEnabled(selected);
		buttonCopyLoc_I18N.setEnabled(selected && !readOnly);
	}

	/**
	 * Gives -1 for no selection, an item that is not a DeviceSelection, or a key that is not a
	 * number.
	 */
	private static int selectedId(JComboBox combo) {
		try {
			return Integer.parseInt(String.valueOf(((DeviceSelection)combo.getSelectedItem()).getKey()));
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Gives e.g. "date (user)", just "(user)" without a time, or just the date for a blank user.
	 */
	private static String stampText(Timestamp time, String user) {
		StringBuilder text = new StringBuilder();
		if (time != null)
			text.append(java.text.DateFormat.getDateTimeInstance().format(time));
		if (user != null && !user.trim().isEmpty())
			text.append(text.length() > 0 ? " " : "").append('(').append(user.trim()).append(')');
		return text.toString();
	}

	/**
	 * New records and copies need a name that no device has; an edit may also keep its own name
	 * (the found id equals dvid). Errors, view mode and an edit without dvid count as unique.
	 */
	private boolean isNameUnique(String name) {
		Connection conn = null;
		try {
			conn = connector.getConnection(connector.getConnectionKey());
			Integer refId = DeviceQueries.findDeviceId(connector, conn, name);
			if (mode == 1 || mode == 3)
				return refId == null;
			if (mode == 2 && dvid != null)
				return refId == null || dvid.trim().equals(String.valueOf(refId));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// The connection is given back whether the lookup succeeded or failed.
				connector.releaseConnection(conn, connector.getConnectionKey());
			} catch (Exception e) {
			}
		}
		return true;
	}

	/**
	 * Only the device and comment tabs have a field to focus; the other tabs are left as they are.
	 */
	protected void focusFirstField() {
		if (tabbedPane.getSelectedComponent() == deviceScroll)
			new FocusRequester(nameField);
		else if (tabbedPane.getSelectedComponent() == commentScroll)
			new FocusRequester(commentArea);
	}

	private static ImageIcon icon(String path) {
		// A missing resource gives a button without an icon.
		URL url = DeviceEditor.class.getResource(path);
		return url != null ? new ImageIcon(url) : null;
	}

	private static JButton toolButton(String name, String iconPath, String tooltip) {
		JButton button = new JButton();
		button.setIcon(icon(iconPath));
		button.setToolTipText(tooltip);
		button.setName(name);
		return button;
	}

	private static JLabel label(String name, String text) {
		JLabel label = new JLabel(text);
		label.setName(name);
		return label;
	}

	/**
	 * Builds all the components. The fields bound to the record are named type_COLUMN, e.g.
	 * textField_DVNAME, and open sets the localized tab titles afterwards.
	 */
	private void initComponents() {
		tabbedPane = new JTabbedPane();
		devicePanel = new JPanel();
		labelDVID_I18N = label("labelDVID_I18N", "ID:");
		dvidValue = label("labelDVID", "");
		labelDVNAME_I18N = label("labelDVNAME_I18N", "Name:");
		nameField = new JTextField();
		labelDVTYPE_I18N = label("labelDVTYPE_I18N", "Model:");
		typeCombo = new JComboBox();
		labelDVOGID_I18N = label("labelDVOGID_I18N", "Manufacturer:");
		manufacturerCombo = new JComboBox();
		buttonAddOrg_I18N = toolButton("buttonAddOrg_I18N", "/com/lf/commons/resource/add2_16.png", "Add new manufacturer");
		buttonEditOrg_I18N = toolButton("buttonEditOrg_I18N", "/com/lf/commons/resource/pencil2_16.png", "Edit the selected manufacturer");
		buttonViewOrg_I18N = toolButton("buttonViewOrg_I18N", "/com/lf/commons/resource/eyeglasses_16.png", "View the selected manufacturer (read-only)");
		buttonCopyOrg_I18N = toolButton("buttonCopyOrg_I18N", "/com/lf/commons/resource/copy_16.png", "Copy the selected manufacturer");
		labelDVLOID_I18N = label("labelDVLOID_I18N", "Location:");
		locationCombo = new JComboBox();
		buttonAddLoc_I18N = toolButton("buttonAddLoc_I18N", "/com/lf/commons/resource/add2_16.png", "Add new location");
		buttonEditLoc_I18N = toolButton("buttonEditLoc_I18N", "/com/lf/commons/resource/pencil2_16.png", "Edit the selected location");
		buttonViewLoc_I18N = toolButton("buttonViewLoc_I18N", "/com/lf/commons/resource/eyeglasses_16.png", "View the selected location (read-only)");
		buttonCopyLoc_I18N = toolButton("buttonCopyLoc_I18N", "/com/lf/commons/resource/copy_16.png", "Copy the selected location");
		labelDVBAYS_I18N = label("labelDVBAYS_I18N", "Bays:");
		textFieldDVBAYS_I18N = new JTextField();
		labelDVPROGRAMS_I18N = label("labelDVPROGRAMS_I18N", "Programs:");
		textFieldDVPROGRAMS_I18N = new JTextField();
		labelDVSTATUS_I18N = label("labelDVSTATUS_I18N", "Status Codes:");
		textFieldDVSTATUS_I18N = new JTextField();
		labelDVROWSTATE_I18N = label("labelDVROWSTATE_I18N", "Row State:");
		rowStateCombo = new JComboBox();
		labelDVCHANGED_I18N = label("labelDVCHANGED_I18N", "Changed:");
		changedValue = label("labelDVCHANGED", "");
		labelDVCREATED_I18N = label("labelDVCREATED_I18N", "Created:");
		createdValue = label("labelDVCREATED", "");
		settingsTab = new JPanel();
		serialPanel = new SerialSettingsPanel2();
		settingsPanel = new JPanel();
		barcodePanel = new BarcodeScannerPanel();
		photoPanel = new JPanel();
		labelDVPHOTO_I18N = label("labelDVPHOTO_I18N", "Photo:");
		labelPreview_I18N = label("labelPreview_I18N", "");
		buttonOpenFile_I18N = toolButton("buttonOpenFile_I18N", "/com/lf/commons/resource/folder_16.png", "Open a photo file");
		buttonClearPreview_I18N = toolButton("buttonClearPreview_I18N", "/com/lf/battman/resource/delete2_16.png", "Remove the photo");
		commentPanel = new JPanel();
		labelDVCOMMENT_I18N = label("labelDVCOMMENT_I18N", "Comment:");
		commentArea = new JTextArea();

		setName("this");
		setLayout(new BorderLayout());

		//======== tabbedPane ========
		tabbedPane.setName("tabbedPane");

		//======== devicePanel ========
		devicePanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		devicePanel.setName("panelDevice");
		devicePanel.setLayout(new TableLayout(new double[][] {
			{TableLayout.PREFERRED, TableLayout.FILL},
			{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED,
			 TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED,
			 TableLayout.PREFERRED}}));
		((TableLayout)devicePanel.getLayout()).setHGap(10);
		((TableLayout)devicePanel.getLayout()).setVGap(5);

		nameField.setName("textField_DVNAME");
		nameField.setColumns(40);
		typeCombo.setName("comboBox_DVTYPE");
		manufacturerCombo.setName("comboBox_DVOGID");
		locationCombo.setName("comboBox_DVLOID");
		textFieldDVBAYS_I18N.setName("textField_DVBAYS");
		textFieldDVPROGRAMS_I18N.setName("textField_DVPROGRAMS");
		textFieldDVSTATUS_I18N.setName("textField_DVSTATUS");
		rowStateCombo.setName("comboBox_DVROWSTATE");
		labelDVNAME_I18N.setLabelFor(nameField);
		labelDVTYPE_I18N.setLabelFor(typeCombo);
		labelDVOGID_I18N.setLabelFor(manufacturerCombo);
		labelDVLOID_I18N.setLabelFor(locationCombo);
		labelDVBAYS_I18N.setLabelFor(textFieldDVBAYS_I18N);
		labelDVPROGRAMS_I18N.setLabelFor(textFieldDVPROGRAMS_I18N);
		labelDVSTATUS_I18N.setLabelFor(textFieldDVSTATUS_I18N);
		labelDVROWSTATE_I18N.setLabelFor(rowStateCombo);

		JToolBar orgToolBar = new JToolBar();
		orgToolBar.setFloatable(false);
		orgToolBar.setName("toolBarOrg");
		orgToolBar.add(buttonAddOrg_I18N);
		orgToolBar.add(buttonEditOrg_I18N);
		orgToolBar.add(buttonViewOrg_I18N);
		orgToolBar.add(buttonCopyOrg_I18N);
		JPanel manufacturerPanel = new JPanel(new BorderLayout(5, 0));
		manufacturerPanel.setName("panelManufacturer");
		manufacturerPanel.add(manufacturerCombo, BorderLayout.CENTER);
		manufacturerPanel.add(orgToolBar, BorderLayout.EAST);

		JToolBar locToolBar = new JToolBar();
		locToolBar.setFloatable(false);
		locToolBar.setName("toolBarLoc");
		locToolBar.add(buttonAddLoc_I18N);
		locToolBar.add(buttonEditLoc_I18N);
		locToolBar.add(buttonViewLoc_I18N);
		locToolBar.add(buttonCopyLoc_I18N);
		JPanel locationPanel = new JPanel(new BorderLayout(5, 0));
		locationPanel.setName("panelLocation");
		locationPanel.add(locationCombo, BorderLayout.CENTER);
		locationPanel.add(locToolBar, BorderLayout.EAST);

		// Entry i goes to layout row i. The layout above declares 11 rows for these 11 entries, so
		// adding an entry needs another PREFERRED row.
		Component[][] rows = {
			{labelDVID_I18N, dvidValue},
			{labelDVNAME_I18N, nameField},
			{labelDVTYPE_I18N, typeCombo},
			{labelDVOGID_I18N, manufacturerPanel},
			{labelDVLOID_I18N, locationPanel},
			{labelDVBAYS_I18N, textFieldDVBAYS_I18N},
			{labelDVPROGRAMS_I18N, textFieldDVPROGRAMS_I18N},
			{labelDVSTATUS_I18N, textFieldDVSTATUS_I18N},
			{labelDVROWSTATE_I18N, rowStateCombo},
			{labelDVCHANGED_I18N, changedValue},
			{labelDVCREATED_I18N, createdValue}};
		for (int i = 0; i < rows.length; i++) {
			devicePanel.add(rows[i][0], new TableLayoutConstraints(0, i, 0, i, TableLayout.FULL, TableLayout.CENTER));
			devicePanel.add(rows[i][1], new TableLayoutConstraints(1, i, 1, i, TableLayout.FULL, TableLayout.CENTER));
		}
		deviceScroll = new JScrollPane(devicePanel);
		deviceScroll.setName("scrollPaneDevice");
		tabbedPane.addTab("Device", deviceScroll);

		//======== settingsTab ========
		settingsTab.setBorder(new EmptyBorder(10, 10, 10, 10));
		settingsTab.setName("panelSettings");
		settingsTab.setLayout(new BorderLayout(0, 10));
		serialPanel.setName("serialPanel");
		settingsTab.add(serialPanel, BorderLayout.NORTH);
		settingsPanel.setName("settingsPanel");
		settingsPanel.setLayout(new CardLayout());
		// Three cards: "empty" and "charger" are blank panels, and "barcodescanner" holds the
		// barcode settings.
		settingsPanel.add(new JPanel(), "empty");
		settingsPanel.add(new JPanel(), "charger");
		barcodePanel.setName("barcodePanel");
		settingsPanel.add(barcodePanel, "barcodescanner");
		settingsTab.add(settingsPanel, BorderLayout.CENTER);
		tabbedPane.addTab("Settings", new JScrollPane(settingsTab));

		//======== photoPanel ========
		photoPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		photoPanel.setName("panelPhoto");
		photoPanel.setLayout(new BorderLayout(10, 5));
		labelDVPHOTO_I18N.setVerticalAlignment(SwingConstants.TOP);
		photoPanel.add(labelDVPHOTO_I18N, BorderLayout.WEST);
		labelPreview_I18N.setHorizontalAlignment(SwingConstants.CENTER);
		labelPreview_I18N.setBorder(new EtchedBorder());
		labelPreview_I18N.setPreferredSize(new Dimension(320, 240));
		photoPanel.add(labelPreview_I18N, BorderLayout.CENTER);
		JToolBar photoToolBar = new JToolBar();
		photoToolBar.setFloatable(false);
		photoToolBar.setName("toolBarPhoto");
		photoToolBar.add(buttonOpenFile_I18N);
		photoToolBar.add(buttonClearPreview_I18N);
		photoPanel.add(photoToolBar, BorderLayout.SOUTH);
		tabbedPane.addTab("Photo", new JScrollPane(photoPanel));

		//======== commentPanel ========
		commentPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		commentPanel.setName("panelComment");
		commentPanel.setLayout(new BorderLayout(10, 5));
		labelDVCOMMENT_I18N.setVerticalAlignment(SwingConstants.TOP);
		labelDVCOMMENT_I18N.setLabelFor(commentArea);
		commentPanel.add(labelDVCOMMENT_I18N, BorderLayout.WEST);
		commentArea.setName("textArea_DVCOMMENT");
		commentArea.setLineWrap(true);
		commentArea.setWrapStyleWord(true);
		JScrollPane commentInnerScroll = new JScrollPane(commentArea);
		commentInnerScroll.setName("scrollPane");
		commentPanel.add(commentInnerScroll, BorderLayout.CENTER);
		commentScroll = new JScrollPane(commentPanel);
		commentScroll.setName("scrollPaneComment");
		// The tabs are added in the order device, settings, photo, comment, which the indexes in
		// open and buildFormatters depend on.
		tabbedPane.addTab("Comment", commentScroll);

		add(tabbedPane, BorderLayout.CENTER);
	}

	protected JTabbedPane tabbedPane;
	protected JScrollPane deviceScroll;
	protected JScrollPane commentScroll;
	protected JPanel devicePanel;
	protected JLabel labelDVID_I18N;
	protected JLabel dvidValue;
	protected JLabel labelDVNAME_I18N;
	protected JTextField nameField;
	protected JLabel labelDVTYPE_I18N;
	public JComboBox typeCombo;
	protected JLabel labelDVOGID_I18N;
	public JComboBox manufacturerCombo;
	public JButton buttonAddOrg_I18N;
	public JButton buttonEditOrg_I18N;
	public JButton buttonViewOrg_I18N;
	public JButton buttonCopyOrg_I18N;
	protected JLabel labelDVLOID_I18N;
	public JComboBox locationCombo;
	public JButton buttonAddLoc_I18N;
	public JButton buttonEditLoc_I18N;
	public JButton buttonViewLoc_I18N;
	public JButton buttonCopyLoc_I18N;
	protected JLabel labelDVBAYS_I18N;
	public JTextField textFieldDVBAYS_I18N;
	protected JLabel labelDVPROGRAMS_I18N;
	public JTextField textFieldDVPROGRAMS_I18N;
	protected JLabel labelDVSTATUS_I18N;
	public JTextField textFieldDVSTATUS_I18N;
	protected JLabel labelDVROWSTATE_I18N;
	protected JComboBox rowStateCombo;
	protected JLabel labelDVCHANGED_I18N;
	protected JLabel changedValue;
	protected JLabel labelDVCREATED_I18N;
	protected JLabel createdValue;
	protected JPanel settingsTab;
	/** The connection settings of the model. */
	public SerialSettingsPanel2 serialPanel;
	/** The model's settings cards: "empty", "charger", "barcodescanner". */
	public JPanel settingsPanel;
	/** The barcode settings of a barcode scanner. */
	public BarcodeScannerPanel barcodePanel;
	protected JPanel photoPanel;
	protected JLabel labelDVPHOTO_I18N;
	public JLabel labelPreview_I18N;
	public JButton buttonOpenFile_I18N;
	public JButton buttonClearPreview_I18N;
	protected JPanel commentPanel;
	protected JLabel labelDVCOMMENT_I18N;
	protected JTextArea commentArea;
}
