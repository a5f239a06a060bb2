/*
 * A Swing form for viewing and manually editing one measurement series, which is stored as up to
 * four MXDATA rows that share one MXSERIES value, one row per quantity (charge and discharge
 * capacity, voltage, current). open checks the parameters and builds the UI once. load then fills
 * the battery, device and type combos, opens a connection and a scrollable result set over the
 * series and binds it to the form. fillFields and commitRow copy the rows into the fields, and
 * saveRecord writes them back through the same result set, so load must run before any of them.
 * Device and type selections cascade through actionPerformed, which runs deferred on the event
 * queue, and updateButtons decides after each change whether the save button is enabled.
 */
package com.lf.battman.battery2;

import com.lf.battman.battery.BatteryQueries;
import com.lf.battman.battery.DeviceQueries;
import com.lf.battman.battery.MxDataQueries;
import com.lf.battman.core.BatteryManager;
import com.lf.battman.core.DatabaseManager;
import com.lf.battman.device.SerialDevice;
import com.lf.commons.config.Config;
import com.lf.commons.db.DatabaseRef;
import com.lf.commons.db.DbRecord;
import com.lf.commons.db.DbUtil;
import com.lf.commons.db.RecordBinder;
import com.lf.commons.db.changelog.RecordMapper;
import com.lf.commons.gui.ComponentSearch;
import com.lf.commons.swing.IconLoader;
import com.lf.commons.swing.ImageUtil;
import com.lf.commons.swing.StatusBar;
import com.lf.commons.gui.TextFieldFormatter;
import com.lf.commons.swing.combo.ComboUtil;
import com.lf.commons.swing.combo.DeviceSelection;
import com.lf.commons.gui.editor.FieldEditor;
import com.lf.commons.gui.form.FormPrinter;
import com.lf.commons.gui.form.RecordEditor;
import com.lf.commons.swing.button.LinkButton;
import com.lf.commons.swing.status.MessageType;
import com.lf.commons.swing.input.TimestampPanel;
import com.lf.commons.gui.validation.NumberValidator;
import com.lf.commons.gui.validation.PatternValidator;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;
import com.lf.commons.print.FieldRenderer;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitRef;
import com.lf.commons.util.ArrayUtils;
import com.lf.commons.util.ValueMap;
import com.lf.vfslib.net.VFSURI;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Beans;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.UUID;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Acts as the record editor, as a configurable unit and as its own action listener for the battery
 * buttons, the device link and the device and type combos. Its state lives in instance fields that
 * several lifecycle methods share, so each method relies on the cursor position and the fields its
 * predecessors left behind.
 */
public class MeasurementEditor extends JPanel implements RecordEditor, ConfigurableUnit, ActionListener
{
	/**
	 * Resolved once when the class loads; getIcon looks the icon up by the string form of this URL
	 * rather than by the URL itself.
	 */
	protected static final URL iconUrl = MeasurementEditor.class.getResource("/com/lf/battman/resource/oszillograph_24.png");
	/**
	 * Key under which createParams stores a row's series id and open reads it back; the two must
	 * stay identical.
	 */
	protected static final String SERIES_PARAM = "PARAM_MXSERIES";
	/**
	 * Key for the DatabaseRef in the same parameter Hashtable.
	 */
	protected static final String CONNECTOR_PARAM = "PARAM_CONNECTOR";
	/**
	 * Set by open and -1 before it. The code tests the values literally: 4 makes the form
	 * read-only, 2 makes saveRecord replace the existing rows, 1 lets open accept a missing
	 * series, and 1, 2 and 3 make the created date editable.
	 */
	protected int mode = -1;
	/**
	 * Series of the rows being edited, taken from SERIES_PARAM; open allows it to be null only in
	 * mode 1.
	 */
	protected String series = null;
	/**
	 * Database reference shared by every query, by the id allocation and by commit; open requires
	 * it to be valid and connected.
	 */
	protected DatabaseRef connector = null;
	/**
	 * Obtained in load and handed back to the connector in onCancel and finalize.
	 */
	protected Connection connection = null;
	/**
	 * Holds every row of the series. fillFields, commitRow and saveRecord each move the cursor, so
	 * each relies on where the previous one left it.
	 */
	protected ResultSet resultSet = null;
	/**
	 * Optional; every use checks it for null first.
	 */
	protected StatusBar progressDialog = null;
	/**
	 * Registered through setButton. updateButtons dereferences it without a null check, so it must
	 * be set before updateButtons first runs; open only binds it to field changes if it is already
	 * set at that point.
	 */
	protected JButton saveButton = null;
	protected JButton cancelButton = null;
	protected JButton applyButton = null;
	protected JButton refreshButton = null;
	protected JButton closeButton = null;
	/**
	 * Guards the one-time UI construction and listener wiring in open, so reopening the editor
	 * does not add a second set of listeners.
	 */
	protected boolean initialized = false;
	/**
	 * Components collected by findMatches; finishSearch unmarks and drops them, and finalize
	 * empties the vector if it is still set.
	 */
	protected Vector rowVector = null;
	/**
	 * Created in load. It binds the result set to the components inside measurementPanel and
	 * handles the columns this class does not write itself.
	 */
	protected RecordBinder rowSet = null;
	
	/**
	 * Last name and Config given to configureUnit; open replays them once the UI exists.
	 */
	protected String unitName = null;
	protected Config unit = null;
	/**
	 * The four number validators and three pattern validators are created once in open;
	 * updateButtons asks them whether the save button may be enabled.
	 */
	protected NumberValidator chargeValidator = null;
	protected NumberValidator dischargeValidator = null;
	protected NumberValidator voltageValidator = null;
	protected NumberValidator currentValidator = null;
	protected PatternValidator timeValidator = null;
	protected PatternValidator createdDateValidator = null;
	protected PatternValidator createdTimeValidator = null;
	private JScrollPane scrollPane;
	private JPanel measurementPanel;
	private JLabel labelMXSERIES_I18N;
	private JTextField seriesField;
	private JLabel labelMXMYID_I18N;
	private JPanel batteryPanel;
	private JComboBox batteryCombo;
	private JToolBar toolBar;
	private JButton buttonAddBatt_I18N;
	private JButton buttonEditBatt_I18N;
	private JButton buttonViewBatt_I18N;
	private JButton buttonCopyBatt_I18N;
	private JLabel labelDevice_I18N;
	private JComboBox deviceCombo;
	private LinkButton hyperlinkDevice_I18N;
	private JLabel labelMXDVTYPE_I18N;
	private JPanel typePanel;
	private JComboBox typeCombo;
	private JLabel labeldata_I18N;
	private JLabel labelTime_I18N;
	private JTextField fieldTime_I18N;
	private JLabel labelSlot_I18N;
	protected JComboBox slotCombo;
	private JLabel labelCharge_I18N;
	private JTextField chargeField;
	private JLabel chargeUnitLabel;
	private JLabel labelVoltage_I18N;
	private JTextField voltageField;
	private JLabel voltsLabel;
	private JLabel labelProgram_I18N;
	JComboBox programCombo;
	private JLabel labelDischarge_I18N;
	private JTextField dischargeField;
	private JLabel dischargeUnitLabel;
	private JLabel labelCurrent_I18N;
	private JTextField currentField;
	private JLabel ampereLabel;
	private JLabel labelStatus_I18N;
	JComboBox statusCombo;
	private JLabel labelMXROWSTATE_I18N;
	private JComboBox rowStateCombo;
	private JLabel labelMXCHANGED_I18N;
	/**
	 * Shows the last change stamp read-only; fillFields sets it only when both MXCHANGED and
	 * MXCHUSER are present.
	 */
	private TimestampPanel changedStamp;
	private JLabel labelMXCREATED_I18N;
	/**
	 * Card panel that switches between the read-only createdStamp ("noneditable") and the editable
	 * date, time and user fields ("editable").
	 */
	private JPanel createdCards;
	private TimestampPanel createdStamp;
	private JPanel createdEditPanel;
	private JTextField fieldCreatedDate_I18N;
	private JTextField fieldCreatedTime_I18N;
	private JLabel usernameLabel;
	private JLabel labelNotice_I18N;

	/**
	 * Every getLocalizedText call in this class passes MeasurementEditor.class with one of these
	 * keys, so a key renamed here must be renamed at each of those calls.
	 */
	@TranslationTexts(entries={@TranslationEntry(key="TITLE", text="Measurement (manual edit)")
		, @TranslationEntry(key="PRINT_TITLE", text="Measurement")
		, @TranslationEntry(key="AUTO_INCREMENT", text="<Automatic>")
		, @TranslationEntry(key="LOADING", text="Loading measurement data...")
		, @TranslationEntry(key="SAVING", text="Saving measurement data...")
		, @TranslationEntry(key="ERROR_SAVE", text="Error: The dataset could not be stored!")
		, @TranslationEntry(key="BAY", text="<Slot>")
		, @TranslationEntry(key="PROGRAM", text="<Program>")
		, @TranslationEntry(key="STATUS", text="<Status>")
		})
	public MeasurementEditor()
	{
		// Builds nothing at runtime; the fields stay null until the first open.
		super();
		// Beans.isDesignTime is true inside a visual GUI builder, which needs the components to
		// exist at once in order to render the panel.
		if (Beans.isDesignTime())
			buildUi();
	}
	
	/**
	 * Runs when the editor is garbage-collected and releases the same resources as onCancel. Any
	 * exception from the release is swallowed, including the one raised when connector is still
	 * null because open never succeeded.
	 */
	@Override protected void finalize() throws Throwable
	{
		super.finalize();
		// Empties a search result that finishSearch never cleared.
		if (rowVector != null)
			rowVector.removeAllElements();
		DbUtil.close(resultSet);
		try
		{
			connector.releaseConnection(connection, connector.getConnectionSettings());
		}
		catch (Exception e)
		{} // ignore
	}
	
	/**
	 * Appends the driver's display name to the localized TITLE when it can be resolved. For
	 * example, TITLE "Measurement (manual edit)" with a driver name X gives "Measurement (manual
	 * edit) (X)". With no connector, or when the lookup throws, only TITLE is returned.
	 */
	public String getTitle()
	{
		String title = null;
		if (connector != null)
		{
			try
			{
				title = connector.getDriver().getDisplayName(connector);					
			}
			catch (Exception e)
			{
				// ignore
			}
		}
		return BatteryManager.getLocalizedText(MeasurementEditor.class, "TITLE") + (title != null ? " (" + title + ")" : "");
	}
	
	public ImageIcon getIcon()
	{
		return (ImageIcon) IconLoader.getInstance().get((Object) iconUrl.toString());
	}
	
	public void setTaskMonitor(StatusBar progress)
	{
		progressDialog = progress;
	}
	
	/**
	 * Stores the button for each role code: BUTTON_OK, BUTTON_CANCEL and BUTTON_APPLY by constant,
	 * and the literal codes 103 and 111 for the refresh and close buttons. Any other code is
	 * ignored.
	 */
	public void setButton(int dialogSave, JButton button)
	{
		switch (dialogSave)
		{
			case RecordEditor.BUTTON_OK:
				saveButton = button;
				break;
				
			case RecordEditor.BUTTON_CANCEL:
				cancelButton = button;
				break;

			case RecordEditor.BUTTON_APPLY:
				applyButton = button;
				break;
				
			case 103:
				refreshButton = button;
				break;

			case 111:
				closeButton = button;
				break;
		}
	}
	
	/**
	 * Builds one parameter Hashtable per row id, each holding that id and the shared connector, so
	 * the result has exactly rowIds.length entries and an empty array gives an empty result.
	 * Hashtable rejects null values, so a null id or a null connector makes put throw
	 * NullPointerException.
	 */
	public static Object[] createParams(String[] rowIds, DatabaseRef connector)
	{
		Object[] params = new Object[rowIds.length];
		for (int i = 0; i < params.length; i++)
		{
			Hashtable h = new Hashtable(2);
			h.put(SERIES_PARAM, rowIds[i]);
			h.put(CONNECTOR_PARAM, connector);
			params[i] = h;
		}
		return(params);
	}
	
	/**
	 * Enables or disables every component in measurementPanel, then recomputes the per-widget
	 * rules unless mode is 4. Any exception, such as a null field before the UI exists, is
	 * swallowed, so this call can never fail.
	 */
	@Override
	public void setEnabled(boolean enabled)
	{
		try
		{
			ImageUtil.setEnabled(this.measurementPanel, enabled);
			if (mode != 4)
			{
				updateButtons();
				// Each of these combos holds the placeholder from open as its first item, so one
				// item means no real choice and the combo stays disabled; two or more enable it.
				slotCombo.setEnabled(slotCombo.getItemCount() >= 2); // there is always a blank item
				programCombo.setEnabled(programCombo.getItemCount() >= 2); // there is always a blank item
				statusCombo.setEnabled(statusCombo.getItemCount() >= 2); // there is always a blank item
				Object sel = deviceCombo.getSelectedItem();
				// Assumes every device item is a DeviceSelection whose value is a DbRecord.
				DbRecord deviceRecord =	sel != null ? (DbRecord) ((DeviceSelection) sel).getValue() : null;
				int devId = -1;
				if (deviceRecord != null)
				{
					if (!deviceRecord.isEmpty())
					{
						try
						{
							// DVID is read as a string. If parsing fails, the stack trace is
							// printed and devId stays -1, which leaves the type combo editable.
							devId =  Integer.parseInt((String) deviceRecord.getValue("DVID", String.class, ""));
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
				// A device with a parseable DVID fixes the type, so the type combo is enabled only
				// when devId is still -1.
				typeCombo.setEnabled(devId == -1); // read-only when an existing device is set
			}
		}
		catch (Exception e)
		{}
	}
	
	/**
	 * Collects every component of this panel into rowVector and lets ComponentSearch mark those
	 * that match the search text. It returns the size of the collected vector, and the vector is
	 * kept for finishSearch.
	 */
	public int findMatches(String serial)
	{
		rowVector = new Vector(0);
		ImageUtil.collectComponents(this, rowVector, null);
		ComponentSearch.mark(rowVector, serial);
		return(rowVector.size());
	}
	
	/**
	 * Must follow findMatches with the same text; without a preceding findMatches, rowVector is
	 * null and this throws NullPointerException.
	 */
	public void finishSearch(String serial)
	{
		ComponentSearch.unmark(rowVector, serial);
		rowVector.removeAllElements();
		rowVector = null;
	}
	
	/**
	 * Builds the print map: measurementPanel under the localized PRINT_TITLE, plus per-field
	 * renderers that print the four value fields with their units. Each renderer ignores its value
	 * argument and reads the live field text. A blank field prints as an empty string, and
	 * "1200.0" in the charge field prints as "1200.0 mAh".
	 */
	public ValueMap buildFormatters()
	{
		ValueMap map = new ValueMap(1);
		map.put(BatteryManager.getLocalizedText(MeasurementEditor.class, "PRINT_TITLE"), measurementPanel);
		Hashtable replacement = new Hashtable(1);
		// Charge and discharge (below) both print in mAh, matching the units that saveRecord
		// stores in MXUNIT.
		replacement.put(this.chargeField, (FieldRenderer) (Object value, int valign, int halign, Component c) -> {
            try
            {
                String text = MeasurementEditor.this.chargeField.getText();
                if (text.trim().isEmpty())
                    return ("");
                return (text + " mAh");
            }
            catch (Exception e)
            {
            }
            return ("");
        });
		replacement.put(this.dischargeField, (FieldRenderer) (Object value, int valign, int halign, Component c) -> {
            try
            {
                String text = MeasurementEditor.this.dischargeField.getText();
                if (text.trim().isEmpty())
                    return ("");
                return (text + " mAh");
            }
            catch (Exception e)
            {
            }
            return ("");
        });
		// Current prints with "mA" and voltage with "V", again matching the MXUNIT values written
		// by saveRecord.
		replacement.put(this.currentField, (FieldRenderer) (Object value, int valign, int halign, Component c) -> {
            try
            {
                String text = MeasurementEditor.this.currentField.getText();
                if (text.trim().isEmpty())
                    return ("");
                return (text + " mA");
            }
            catch (Exception e)
            {
            }
            return ("");
        });
		replacement.put(this.voltageField, (FieldRenderer) (Object value, int valign, int halign, Component c) -> {
            try
            {
                String text = MeasurementEditor.this.voltageField.getText();
                if (text.trim().isEmpty())
                    return ("");
                return (text + " V");
            }
            catch (Exception e)
            {
            }
            return ("");
        });
		return(FormPrinter.createPrintMap(map, replacement, null));		
	}
	
    /**
     * Checks the parameters and records mode, series and connector, builds and wires the UI on the
     * first call, shows the created-date card that fits the mode and starts an indeterminate
     * progress display. It throws IllegalArgumentException if params is not a Hashtable, if the
     * series is missing outside mode 1, or if the connector is null, invalid or not connected.
     * mode and series are assigned before the check, so a rejected call still overwrites them.
     */
    public Component open(Object params, int mode)
    {
    	boolean valid = true;
		if (params instanceof Hashtable)
		{
			try
			{
				this.mode = mode;
				Hashtable p = (Hashtable) params;
				this.series = (String) p.get(SERIES_PARAM);
				// Mode 1 alone may open without a series; load then queries with "-1" instead.
				if (this.series == null && this.mode != 1)
					valid = false;
				this.connector = (DatabaseRef) p.get(CONNECTOR_PARAM);
				if (this.connector == null || !this.connector.isValid() || !this.connector.isConnected())
					valid = false;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				valid = false;
			}
		}
		else
			valid = false;
		if (!valid)
			throw new IllegalArgumentException("Parameter params is invalid, call createParams() properly first");
		// One-time setup; everything up to initialized = true runs only on the first open.
		if (!this.initialized)
		{
			buildUi();
			this.labelMXSERIES_I18N.setLabelFor(this.seriesField);
			
			// Platzhalter-Einträge der Combos setzen
			this.seriesField.setText(BatteryManager.getLocalizedText(MeasurementEditor.class, "AUTO_INCREMENT"));
			// Each placeholder has an empty value and sits at index 0. The item-count checks (two
			// or more) and clearFields' setSelectedIndex(0) depend on it.
			this.slotCombo.addItem(new DeviceSelection("", BatteryManager.getLocalizedText(MeasurementEditor.class, "BAY")));
			this.programCombo.addItem(new DeviceSelection("", BatteryManager.getLocalizedText(MeasurementEditor.class, "PROGRAM")));
			this.statusCombo.addItem(new DeviceSelection("", BatteryManager.getLocalizedText(MeasurementEditor.class, "STATUS")));
			
			// Validatoren setzen
			this.chargeValidator = NumberValidator.createRange(0.0, 100000.0);
			ImageUtil.setValidator(this.chargeField, this.chargeValidator);
			this.dischargeValidator = NumberValidator.createRange(0.0, 100000.0);
			ImageUtil.setValidator(this.dischargeField, this.dischargeValidator);
			this.voltageValidator = NumberValidator.createRange(0.0, 100000.0);
			ImageUtil.setValidator(this.voltageField, this.voltageValidator);
			this.currentValidator = NumberValidator.createRange(0.0, 100000.0);
			ImageUtil.setValidator(this.currentField, this.currentValidator);
			// Matches digits, a colon, then at least two digits: "12:30" and "100:05" match, "1:5"
			// does not.
			this.timeValidator = new PatternValidator("([0-9]+[:][0-9]{2,})", true);
					
			ImageUtil.setValidator(this.fieldTime_I18N, this.timeValidator);
			// Checks only the shape (four digits, dash, two, dash, two), not whether the date
			// exists; calendar checks happen only when saveRecord parses the text.
			this.createdDateValidator = new PatternValidator("([0-9]{4}[\\-][0-9]{2}[\\-][0-9]{2})", true);
			ImageUtil.setValidator(this.fieldCreatedDate_I18N, this.createdDateValidator);
			// Shape of HH:mm:ss only; for example, "25:61:99" passes this pattern.
			this.createdTimeValidator = new PatternValidator("([0-9]{2}[:][0-9]{2}[:][0-9]{2})", true);
			ImageUtil.setValidator(this.fieldCreatedTime_I18N, this.createdTimeValidator);
			BatteryManager.countTexts(this, MeasurementEditor.class);
			// Uses the same literal 7 that load passes to queryMxDataBySeries.
			ComboUtil.fillRowStates(this.rowStateCombo, null, 7);	
			// Finds every plain text field and every FieldEditor in measurementPanel; a
			// FieldEditor is prepared through its inner text field.
			Vector components = new Vector(0); // finde und setze alle Eingabefelder
			ImageUtil.collectComponents(this.measurementPanel, components, JTextField.class.getName());
			ImageUtil.collectComponents(this.measurementPanel, components, FieldEditor.class.getName());
			for (Component editor : (Vector<Component>) components)
			{
				if (editor instanceof JTextField)
					ImageUtil.prepareField((JTextField) editor);
				else
					ImageUtil.prepareField(((FieldEditor) editor).getTextField());
			}
			// Binds the save button to edits in those fields only if setButton(BUTTON_OK) ran
			// before this first open; otherwise this binding is never made, because the block does
			// not run again.
			if (this.saveButton != null)
			{
				// The index in changeEditors matches the order of components, so each slot holds
				// either the field itself or the FieldEditor's inner field.
				JTextField[] changeEditors = new JTextField[components.size()];
				for (int i = 0; i < changeEditors.length; i++)
					if (components.elementAt(i) instanceof JTextField)
						changeEditors[i] = (JTextField) components.elementAt(i);
					else
						changeEditors[i] = ((FieldEditor) components.elementAt(i)).getTextField();
				ImageUtil.enableOnChange(this.saveButton, changeEditors);
			}
			// The battery toolbar buttons and the device link are handled by actionPerformed.
			// Device and type combos are wired in load instead, so that filling them does not
			// trigger the handler.
			this.buttonAddBatt_I18N.addActionListener(this);
			this.buttonEditBatt_I18N.addActionListener(this);
			this.buttonViewBatt_I18N.addActionListener(this);
			this.buttonCopyBatt_I18N.addActionListener(this);
			this.hyperlinkDevice_I18N.addActionListener(this);
			try
			{
				try
				{
					this.hyperlinkDevice_I18N.setUri(new VFSURI("dummy://test"));
				}
				catch (Exception e2)
				{}
			}
			catch (Exception e)
			{}
			// A battery change only recomputes the button states; it does not go through
			// actionPerformed, so it takes effect at once.
			this.batteryCombo.addActionListener((ActionEvent event) -> {
                MeasurementEditor.this.updateButtons();
            });
			// One listener, given this editor, watches the documents of the four value fields and
			// of the time, created-date and created-time fields.
			FieldChangeListener changeListener = new FieldChangeListener(this);
			this.chargeField.getDocument().addDocumentListener(changeListener);
			this.dischargeField.getDocument().addDocumentListener(changeListener);
			this.voltageField.getDocument().addDocumentListener(changeListener);
			this.currentField.getDocument().addDocumentListener(changeListener);
			this.fieldTime_I18N.getDocument().addDocumentListener(changeListener);
			this.fieldCreatedDate_I18N.getDocument().addDocumentListener(changeListener);
			this.fieldCreatedTime_I18N.getDocument().addDocumentListener(changeListener);
			// Set before the replay so that configureUnit passes its initialized check.
			this.initialized = true;
			if (this.unit != null)
				configureUnit(this.unitName, this.unit);
		}
		
		// Erstelldatum ist nur in den Bearbeitungsmodi editierbar
		if (this.mode == 1 || this.mode == 2  || this.mode == 3)
		{
			((CardLayout) this.createdCards.getLayout()).show(this.createdCards, "editable");
			this.fieldCreatedDate_I18N.setText(null);
			this.fieldCreatedTime_I18N.setText(null);
			DatabaseManager dbManager = BatteryManager.getInstance().getDatabaseManager();
			this.usernameLabel.setText(dbManager.getUserName(this.connector));
		}
		else
			((CardLayout) this.createdCards.getLayout()).show(this.createdCards, "noneditable");
		// The indeterminate progress started here is stopped in commitRow's finally block.
		if (this.progressDialog != null)
		{
			this.progressDialog.getProgressPanel().getProgressBar().setIndeterminate(true);
			this.progressDialog.setMessage(BatteryManager.getLocalizedText(MeasurementEditor.class, "LOADING"), MessageType.INFO);
		}
		return(this);
    }
    
    /**
     * Fills the lookup combos, then opens a connection and queries all rows of the series. The
     * listeners on the device and type combos are removed while filling, so populating them does
     * not fire actionPerformed, and are added back afterwards. Exceptions are only printed, which
     * leaves connection, resultSet or rowSet null; the later methods then fail inside their own
     * catch blocks.
     */
    public void load(Object params, Properties fieldMap)
    {
    	try
    	{
    		this.deviceCombo.removeActionListener(this);
    		this.typeCombo.removeActionListener(this);
    		BatteryQueries.fillAllMyBatteries(this.connector, this.batteryCombo, null, true);
    		DeviceQueries.fillDbDeviceNameCombo(this.connector, this.deviceCombo, (String) null);
    		DeviceQueries.fillDeviceCombo(this.typeCombo, null, true, true, true, true);
    		this.deviceCombo.addActionListener(this);
    		this.typeCombo.addActionListener(this);
    		
    		// Messdaten abfragen
        	this.connection = this.connector.getConnection(this.connector.getConnectionSettings());
        	// Mode 1 queries with "-1" in place of a series. Mode 4 asks for a read-only result
        	// set; every other mode needs an updatable one, because saveRecord deletes and inserts
        	// rows through it.
        	this.resultSet = MxDataQueries.queryMxDataBySeries(this.connector, this.connection
        					, this.mode == 1 ? new String[]{"-1"} : new String[]{this.series}
        					, 7
        					, this.mode == 4 ? ResultSet.CONCUR_READ_ONLY : ResultSet.CONCUR_UPDATABLE);

    		// Peeks at the first row only to copy the key metadata into fieldMap, then rewinds, so
    		// that fillFields starts its loop before the first row.
    		this.resultSet.beforeFirst();
    		if (this.resultSet.next())
    		{
    			// Zeilenmetadaten auslesen
    			DbUtil.storeKeys(this.resultSet, fieldMap, this.connector);
    			this.resultSet.beforeFirst();
    		}
    		// The binder is named after the class's simple name and covers only the components
    		// inside measurementPanel.
    		this.rowSet = new RecordBinder(this.getClass().getSimpleName());
    		this.rowSet.bind(this.connector, this.resultSet
    								, new Container[]{this.measurementPanel});
    	}
	    catch (Exception e)
	    {
	    	e.printStackTrace();
	    }
    }

    /**
     * Outside mode 1, walks every row of the series. Each row carries one quantity, identified by
     * MXTYPE, and its value goes to the matching field; for example, rows CCAP 1200 and VOLTAGE
     * 1.2 give chargeField "1200.0" and voltageField "1.2". The header comes from the first row
     * only, while the time and the stamps are overwritten row by row, so the last row wins. It
     * returns readHeader's result: false with no rows or on any exception, and true at once in
     * mode 1.
     */
    public boolean fillFields(Object rowId)
    {
		boolean success = false;
		try
		{
			if (this.mode != 1)
			{
				boolean timeSet = false;
				while (this.resultSet.next())
				{
					// A null MXSERIES throws here, and fillFields returns false.
					String id = this.resultSet.getString("MXSERIES").trim();
					if (!timeSet)
					{
						// beim ersten Datensatz Metadaten übernehmen und Seriennummer anzeigen
						success = this.rowSet.readHeader(this.resultSet); // Metadaten setzen
						
						// In mode 3 the series field keeps the automatic placeholder; because only
						// mode 2 reuses the stored series, the save creates a new one.
						if (this.mode != 3) // beim Kopieren bleibt die Seriennummer automatisch
							this.seriesField.setText(id);
						timeSet = true;
					}
					
					double value = this.resultSet.getDouble("MXDATA");
					String dataType = this.resultSet.getString("MXTYPE");
					// An MXTYPE other than the four known codes sets no value field.
					if (dataType.equals("CCAP"))
						this.chargeField.setText(String.valueOf(value));
					else if (dataType.equals("DCAP"))
						this.dischargeField.setText(String.valueOf(value));
					else if (dataType.equals("VOLTAGE"))
						this.voltageField.setText(String.valueOf(value));
					else if (dataType.equals("CURRENT"))
						this.currentField.setText(String.valueOf(value));
					this.fieldTime_I18N.setText(this.resultSet.getString("MXVALUE1"));
					// The change stamp is shown only when both the time and the user are present.
					if (this.resultSet.getObject("MXCHANGED") != null && this.resultSet.getString("MXCHUSER") != null)
					{
						this.changedStamp.setTimestamp(this.resultSet.getTimestamp("MXCHANGED"));
						this.changedStamp.setUser(this.resultSet.getString("MXCHUSER").trim());
					}
					// A null MXCREATED or MXCRUSER throws, which makes fillFields return false.
					Timestamp created = this.resultSet.getTimestamp("MXCREATED");
					this.createdStamp.setTimestamp(created);
					this.createdStamp.setUser(this.resultSet.getString("MXCRUSER").trim());
					this.fieldCreatedDate_I18N.setText(new SimpleDateFormat("yyyy-MM-dd").format(created.getTime()));
					this.fieldCreatedTime_I18N.setText(new SimpleDateFormat("HH:mm:ss").format(created.getTime()));
				}
				// Leaves the cursor on the first row, because commitRow reads MXDVID from the
				// current row.
				this.resultSet.beforeFirst();
				this.resultSet.next();
			}
			else
				success = true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			success = false;
		}
		return(success);
	}
    
    /**
     * Outside mode 1, selects the device whose DVID equals the current row's MXDVID, lets the
     * binder load the bound fields and queues the SettingsLoader. Devices whose DVID cannot be
     * parsed are skipped, and no match leaves the selection unchanged. The finally block always
     * stops the progress display and refreshes the buttons, even in mode 1 or after a failure.
     */
    public boolean commitRow(Object rowId)
    {
    	boolean success = false;
		try
		{
			if (this.mode != 1)
			{
				// Passende Auswahl im Gerätefeld setzen
				int dbDevId = this.resultSet.getInt("MXDVID");
				int itemCount = this.deviceCombo.getItemCount();
				for (int i = 0; i < itemCount; i++)
				{
					if (this.deviceCombo.getItemAt(i) instanceof DeviceSelection)
					{
						DeviceSelection dv = (DeviceSelection) this.deviceCombo.getItemAt(i);
						if (dv.getValue() != null && dv.getValue() instanceof DbRecord)
						{
							DbRecord deviceRecord = (DbRecord) dv.getValue();
							try
							{
								int devId =  Integer.parseInt((String) deviceRecord.getValue("DVID", String.class, ""));
								if (dbDevId == devId)
								{
									// The device combo's listener is attached by now, so this
									// selection fires actionPerformed, which queues the device
									// branch that sets the type.
									this.deviceCombo.setSelectedIndex(i);
									break;
								}
							}
							catch (Exception e)
							{}								
						}
					}
				}
				success = this.rowSet.loadFields(this.resultSet);
				this.rowSet.finishLoad();
				// Deferred twice. The device branch queued above runs first and selects a type,
				// which queues the type branch. The outer runnable then queues the SettingsLoader
				// behind that type branch, so it runs after the slot, program and status combos
				// have been refilled.
				SwingUtilities.invokeLater(() -> {
                    SwingUtilities.invokeLater(new SettingsLoader(MeasurementEditor.this));
                });
			}
			else
				success = true;
		}
		catch (Exception e)
		{
			// simply continue without passing any data to input fields
			e.printStackTrace();
			success = false;
		}
		finally
		{
			if (this.progressDialog != null)
			{
				this.progressDialog.setMessage("", MessageType.NONE);
				this.progressDialog.getProgressPanel().getProgressBar().setIndeterminate(false);				
			}
			updateButtons();
		}
		return(success);
	}
	
    /**
     * Called on each activation, so attachFormatter constructs a new formatter every time.
     */
    public void onActivate(Object rowId)
    {
    	attachFormatter();
    }
	
    /**
     * Accepts everything; the actual checks are in updateButtons, which keeps the save button
     * disabled while input is invalid.
     */
    public boolean validateInput(Object rowId)
    {
    	return(true);
	}
	
    /**
     * Writes the form back as one inserted row per non-empty value field, each committed on its
     * own. In mode 2 the existing rows of the series are deleted first, and their ids and series
     * are reused. The return value is the last storeFields result, so earlier rows may already be
     * committed when it is false; with all four fields blank, nothing is inserted and it returns
     * false.
     */
    public boolean saveRecord(Object rowId, Properties changedData)
    {
    	if (this.progressDialog != null)
    	{
    		this.progressDialog.getProgressPanel().getProgressBar().setIndeterminate(true);
    		this.progressDialog.setMessage(BatteryManager.getLocalizedText(MeasurementEditor.class, "SAVING"), MessageType.INFO);
    	}
    	boolean success = false;
    	DatabaseManager dbManager = BatteryManager.getInstance().getDatabaseManager();
		try
		{
			// Seriennummer zur Gruppierung; beim Bearbeiten wird die bestehende übernommen
			String mxSerial = UUID.randomUUID().toString();
			int ids[] = new int[0];
			if (this.mode == 2)
			{
				// Each existing row is captured as a DbRecord before deleteRow, and the database
				// manager is told about the deletion with that record and its id. All rows come
				// from one series query, so mxSerial ends up as that series.
				this.resultSet.beforeFirst();
				while (this.resultSet.next())
				{
					mxSerial = this.resultSet.getString("MXSERIES");
					int mxId = this.resultSet.getInt("MXID");
					ids = (int[]) ArrayUtils.append(ids, mxId);
					DbRecord oldRecord = RecordMapper.fromResultSet(this.resultSet, this.connector, null);
					this.resultSet.deleteRow();
					dbManager.recordDeleted(this.connector, "MXDATA", oldRecord, mxId);
				}
			}
			
			// Daten hinterlegen, je Messwert eine Zeile
			String[] values = new String[]{this.chargeField.getText().trim(), this.dischargeField.getText().trim()
										, this.voltageField.getText().trim(), this.currentField.getText().trim()};
			String[] dataTypes = new String[]{"CCAP", "DCAP"
										    , "VOLTAGE", "CURRENT"};
			String[] units = new String[]{"mAh", "mAh"
					                    , "V", "mA"};
			Object sel = this.deviceCombo.getSelectedItem();
			// With no device selected, deviceRecord is null, the parse below throws, and MXDVID is
			// stored as -1.
			DbRecord deviceRecord =	sel != null ? (DbRecord) ((DeviceSelection) sel).getValue() : null;

			int devId = -1;
			try
			{
				devId = Integer.parseInt((String) deviceRecord.getValue("DVID", String.class, ""));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			Date now = new Date();
			for (int i = 0; i < values.length; i++)
			{
				if (!values[i].isEmpty())
				{
					// The binder writes the bound components into the insert row first, and the
					// explicit updates below then override the columns this class owns.
					this.resultSet.moveToInsertRow();
					success = this.rowSet.storeFields(this.resultSet);
					this.rowSet.finishStore();
					if (success)
					{
						int newId = -1;
						// Reuses the deleted ids in their original order. For example, old ids
						// [10, 11, 12] with only charge and voltage filled give the new rows 10
						// and 11, and 12 is not reused. The array is rebuilt without its first
						// element each time.
						if (ids.length >= 1)
						{
							newId = ids[0];
							this.resultSet.updateInt("MXID", newId);
							int tempIds[] = ids;
							ids = new int[0];
							for (int j = 1; j < tempIds.length; j++)
							{
								ids = (int[]) ArrayUtils.append(ids, tempIds[j]);
							}
						}
						else
						{
							// With no ids left to reuse, a new id comes from the connector.
							newId = this.connector.nextId(this.connector.getTable("MXDATA"), "MXDATA");
							this.resultSet.updateInt("MXID", newId);								
						}
						this.resultSet.updateString("MXSERIES", mxSerial);
						this.resultSet.updateInt("MXDVID", devId);
						this.resultSet.updateString("MXTYPE", dataTypes[i]);
						// An unparsable value is stored as -1.
						double value = -1;
						try
						{
							value = Double.parseDouble(values[i]);
						}
						catch (Exception e)
						{}
						this.resultSet.updateDouble("MXDATA", value);
						this.resultSet.updateString("MXUNIT", units[i]);
						// The time text is stored as typed, without conversion.
						this.resultSet.updateString("MXVALUE1", this.fieldTime_I18N.getText());
						this.resultSet.updateString("MXSOURCE", "MAN");
						// Only modes 1, 2 and 3 write the creation stamp; in other modes the
						// binder's value is left in place. A blank date or time is taken from now.
						// For example, a blank date with time "08:15:00" gives today at 08:15:00,
						// and anything unparsable falls back to now.
						if (this.mode == 1 || this.mode == 2 || this.mode == 3)
						{
							Timestamp created = null;
							try
							{
								String dateStr = this.fieldCreatedDate_I18N.getText().trim();
								if (dateStr.isEmpty())
									dateStr = new SimpleDateFormat("yyyy-MM-dd").format(now);
								String timeStr = this.fieldCreatedTime_I18N.getText().trim();
								if (timeStr.isEmpty())
									timeStr = new SimpleDateFormat("HH:mm:ss").format(now);
								// SimpleDateFormat is lenient by default, so an out-of-range part
								// such as month 13 rolls over into the next year instead of
								// failing.
								Date createdDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateStr + " " + timeStr);
								created = new Timestamp(createdDate.getTime());
							}
							catch (Exception e)
							{
								// ignore, as the time will be set to current timestamp
							}
							if (created == null)
								created = new Timestamp(now.getTime());
							this.resultSet.updateTimestamp("MXCREATED", created);
							this.resultSet.updateString("MXCRUSER", dbManager.getUserName(this.connector));							
						}
						// The change stamp is always the moment of this save, by the current
						// database user.
						this.resultSet.updateTimestamp("MXCHANGED", new Timestamp(now.getTime()));
						this.resultSet.updateString("MXCHUSER", dbManager.getUserName(this.connector));
						// Only the first inserted row fills changedData with its keys, because
						// after that the map is no longer empty.
						if (changedData.isEmpty())
						{
							DbUtil.storeKeys(this.resultSet, changedData, this.connector);
						}
						
						// Zeile einfügen und dem Datenbankmanager melden
						DbRecord insertedDummy = RecordMapper.fromResultSet(this.resultSet, this.connector, null);
						this.connector.commit(this.resultSet); // commit
						dbManager.recordInserted(this.connector, "MXDATA", insertedDummy, newId);
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			success = false;
			// On failure the reported keys are cleared, but rows committed before the exception
			// remain in the database.
			changedData.clear();
		}
		finally
		{
			// The progress bar stops either way; on failure the localized ERROR_SAVE is shown as
			// an error.
			if (this.progressDialog != null)
			{
				this.progressDialog.getProgressPanel().getProgressBar().setIndeterminate(false);
				if (success)
					this.progressDialog.setMessage("", MessageType.NONE);
				else
				{
					String errorMessage = BatteryManager.getLocalizedText(MeasurementEditor.class, "ERROR_SAVE");
					this.progressDialog.setMessage(errorMessage, MessageType.ERROR);
				}
			}
		}
		return(success);
	}
    
    /**
     * Resets the row-state combo to its first entry, closes the result set and hands the
     * connection back to the connector. Release errors are swallowed.
     */
    public void onCancel(Object params)
    {
    	this.rowStateCombo.setSelectedIndex(0);
		DbUtil.close(this.resultSet);
		try
		{
			this.connector.releaseConnection(this.connection, this.connector.getConnectionSettings());
		}
		catch (Exception e)
		{} // ignore
   }

    /**
     * Blanks every text field and FieldEditor and restores the series placeholder. The battery,
     * device and type combos are emptied, since load refills them; slot, program and status go
     * back to index 0, which the placeholder items added in open keep valid.
     */
    public void clearFields(Object params)
    {
		Vector components = new Vector(0); // alle Eingabefelder leeren
		ImageUtil.collectComponents(this.measurementPanel, components, JTextField.class.getName());
		ImageUtil.collectComponents(this.measurementPanel, components, FieldEditor.class.getName());
		for (Component editor : (Vector<Component>) components)
		{
			if (editor instanceof JTextField)
				((JTextField) editor).setText("");
			else
				((FieldEditor) editor).setText("");
		}
		this.seriesField.setText(BatteryManager.getLocalizedText(MeasurementEditor.class, "AUTO_INCREMENT"));
		this.batteryCombo.removeAllItems();
		this.deviceCombo.removeAllItems();
		this.typeCombo.removeAllItems();
		this.slotCombo.setSelectedIndex(0);
		this.programCombo.setSelectedIndex(0);
		this.statusCombo.setSelectedIndex(0);
		this.changedStamp.clear();
		this.createdStamp.clear();
		this.fieldCreatedDate_I18N.setText(null);
		this.fieldCreatedTime_I18N.setText(null);
		this.usernameLabel.setText(null);
    }

    /**
     * Stores the configuration. Before the UI exists it returns early, and open replays the stored
     * values after building.
     */
    public void configureUnit(String name, Config unit)
	{
    	this.unitName = name;
    	this.unit = unit;
    	if (!this.initialized)
    		return;
	}
	
    public void storeUnit(String name, Config unit)
	{}
	
	public void unitRegistered(UnitRef ref, String name)
	{}

	public void unitUnregistered(UnitRef ref, String name)
	{}

	/**
	 * Weist dem Ladungsfeld einen Formatierer zu.
	 */
	protected void attachFormatter()
	{
		// The formatter is constructed on the charge field and not stored.
		new TextFieldFormatter(this.chargeField);
	}

	/**
	 * Derives every button state from the selected battery, the mode and the field contents. The
	 * battery id is the selected item's value parsed as an int, or -1 when nothing parseable is
	 * selected. Add needs only a writable mode, Edit and Copy also need a battery, and View needs
	 * only a battery.
	 */
	protected void updateButtons()
	{
		int id = -1;
		try
		{
			id =  Integer.parseInt(String.valueOf(((DeviceSelection) this.batteryCombo.getSelectedItem()).getValue()));
		}
		catch (Exception e)
		{}
		
		boolean isReadOnly = this.mode == 4;
		this.buttonAddBatt_I18N.setEnabled(!isReadOnly);
		this.buttonEditBatt_I18N.setEnabled(id != -1 && !isReadOnly);
		this.buttonViewBatt_I18N.setEnabled(id != -1);
		this.buttonCopyBatt_I18N.setEnabled(id != -1 && !isReadOnly);
		
		// At least one value field must be non-blank, and each non-blank one must pass its
		// validator. For example, charge "1200" with the others blank passes, while charge "abc"
		// fails.
		boolean dataValid = (!this.chargeField.getText().trim().isEmpty() || !this.dischargeField.getText().trim().isEmpty()
						  || !this.voltageField.getText().trim().isEmpty() || !this.currentField.getText().trim().isEmpty())
						  && (this.chargeField.getText().trim().isEmpty() || this.chargeValidator.validate(this.chargeField))
						  && (this.dischargeField.getText().trim().isEmpty() || this.dischargeValidator.validate(this.dischargeField))
						  && (this.voltageField.getText().trim().isEmpty() || this.voltageValidator.validate(this.voltageField))
						  && (this.currentField.getText().trim().isEmpty() || this.currentValidator.validate(this.currentField));
		boolean timeValid = this.timeValidator.validate(this.fieldTime_I18N);
		boolean dateValid = this.createdDateValidator.validate(this.fieldCreatedDate_I18N);
		boolean createdTimeValid = this.createdTimeValidator.validate(this.fieldCreatedTime_I18N);
		// Save also needs a battery and valid time, created-date and created-time fields.
		this.saveButton.setEnabled(!isReadOnly && id != -1 && dataValid && timeValid && dateValid && createdTimeValid);
	}
	
	/**
	 * Creates every component and lays them out: measurementPanel goes into a scroll pane that
	 * fills this panel's center. It runs once, from the constructor at design time or from the
	 * first open.
	 */
	private void buildUi()
	{
		this.scrollPane = new JScrollPane();
		this.measurementPanel = new JPanel();
		this.labelMXSERIES_I18N = new JLabel();
		this.seriesField = new JTextField();
		this.labelMXMYID_I18N = new JLabel();
		this.batteryPanel = new JPanel();
		this.batteryCombo = new JComboBox();
		this.toolBar = new JToolBar();
		this.buttonAddBatt_I18N = new JButton();
		this.buttonEditBatt_I18N = new JButton();
		this.buttonViewBatt_I18N = new JButton();
		this.buttonCopyBatt_I18N = new JButton();
		this.labelDevice_I18N = new JLabel();
		JPanel panel1 = new JPanel();
		this.deviceCombo = new JComboBox();
		this.hyperlinkDevice_I18N = new LinkButton();
		this.labelMXDVTYPE_I18N = new JLabel();
		this.typePanel = new JPanel();
		this.typeCombo = new JComboBox();
		this.labeldata_I18N = new JLabel();
		JPanel panel = new JPanel();
		this.labelTime_I18N = new JLabel();
		this.fieldTime_I18N = new JTextField();
		this.labelSlot_I18N = new JLabel();
		this.slotCombo = new JComboBox();
		this.labelCharge_I18N = new JLabel();
		this.chargeField = new JTextField();
		this.chargeUnitLabel = new JLabel();
		this.labelVoltage_I18N = new JLabel();
		this.voltageField = new JTextField();
		this.voltsLabel = new JLabel();
		this.labelProgram_I18N = new JLabel();
		this.programCombo = new JComboBox();
		this.labelDischarge_I18N = new JLabel();
		this.dischargeField = new JTextField();
		this.dischargeUnitLabel = new JLabel();
		this.labelCurrent_I18N = new JLabel();
		this.currentField = new JTextField();
		this.ampereLabel = new JLabel();
		this.labelStatus_I18N = new JLabel();
		this.statusCombo = new JComboBox();
		this.labelMXROWSTATE_I18N = new JLabel();
		this.rowStateCombo = new JComboBox();
		this.labelMXCHANGED_I18N = new JLabel();
		this.changedStamp = new TimestampPanel();
		this.labelMXCREATED_I18N = new JLabel();
		this.createdCards = new JPanel();
		this.createdStamp = new TimestampPanel();
		this.createdEditPanel = new JPanel();
		this.fieldCreatedDate_I18N = new JTextField();
		this.fieldCreatedTime_I18N = new JTextField();
		this.usernameLabel = new JLabel();
		this.labelNotice_I18N = new JLabel();
		
		//---- this ----
		this.setBorder(null);
		this.setName("this");
		this.setLayout(new BorderLayout());
		
		//======== scrollPane ========
		{
			this.scrollPane.setViewportBorder(null);
			this.scrollPane.setBorder(null);
			this.scrollPane.setName("scrollPaneMeasurement");
			
			//======== measurementPanel ========
			{
				this.measurementPanel.setBorder(new EmptyBorder(10, 10, 10, 20));
				this.measurementPanel.setAutoscrolls(true);
				this.measurementPanel.setName("panelMeasurement");
				// Two columns, labels and editors. Series sits in row 0, battery in 2, device in
				// 3, type in 4, the data panel in 6, row state in 8, changed in 9 and created in
				// 10; rows 1, 5 and 7 are spacing.
				this.measurementPanel.setLayout(new TableLayout(new double[][] {
					//Columns
					{TableLayout.PREFERRED, TableLayout.FILL},
					//Rows
					{20, 5, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 20, TableLayout.PREFERRED}}));
				((TableLayout) this.measurementPanel.getLayout()).setHGap(5);
				((TableLayout) this.measurementPanel.getLayout()).setVGap(5);
				
				//---- labelMXSERIES_I18N ----
				this.labelMXSERIES_I18N.setText("Series:");
				this.labelMXSERIES_I18N.setName("labelMXSERIES_I18N");
				this.measurementPanel.add(this.labelMXSERIES_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.BOTTOM));
				
				//---- seriesField ----
				this.seriesField.setFont(new Font("Tahoma", Font.BOLD, 13));
				this.seriesField.setColumns(28);
				this.seriesField.setEditable(false);
				this.seriesField.setEnabled(false);
				this.seriesField.setName("fieldMXSERIES");
				this.measurementPanel.add(this.seriesField, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.LEFT, TableLayout.FULL));
				
				//---- labelMXMYID_I18N ----
				this.labelMXMYID_I18N.setText("My Battery:");
				this.labelMXMYID_I18N.setLabelFor(this.batteryCombo);
				this.labelMXMYID_I18N.setName("labelMXMYID_I18N");
				this.measurementPanel.add(this.labelMXMYID_I18N, new TableLayoutConstraints(0, 2, 0, 2, TableLayout.FULL, TableLayout.FULL));
				
				//======== batteryPanel ========
				{
					this.batteryPanel.setName("panel2");
					this.batteryPanel.setLayout(new TableLayout(new double[][] {
						//Columns
						{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL},
						//Rows
						{TableLayout.PREFERRED}}));
					((TableLayout) this.batteryPanel.getLayout()).setHGap(5);
					((TableLayout) this.batteryPanel.getLayout()).setVGap(5);
					
					//---- batteryCombo ----
					this.batteryCombo.setName("comboBox_MXMYID");
					this.batteryPanel.add(this.batteryCombo, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.LEFT, TableLayout.CENTER));
					
					//======== toolBar ========
					{
						this.toolBar.setFloatable(false);
						this.toolBar.setName("toolBar");
						
						//---- buttonAddBatt_I18N ----
						this.buttonAddBatt_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/add2_16.png")));
						this.buttonAddBatt_I18N.setToolTipText("Add new battery");
						this.buttonAddBatt_I18N.setName("buttonAddBatt_I18N");
						this.toolBar.add(this.buttonAddBatt_I18N);
						
						//---- buttonEditBatt_I18N ----
						this.buttonEditBatt_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/pencil2_16.png")));
						this.buttonEditBatt_I18N.setToolTipText("Edit the selected battery");
						this.buttonEditBatt_I18N.setName("buttonEditBatt_I18N");
						this.toolBar.add(this.buttonEditBatt_I18N);
						
						//---- buttonViewBatt_I18N ----
						this.buttonViewBatt_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/eyeglasses_16.png")));
						this.buttonViewBatt_I18N.setToolTipText("View the selected battery (read-only)");
						this.buttonViewBatt_I18N.setName("buttonViewBatt_I18N");
						this.toolBar.add(this.buttonViewBatt_I18N);
						
						//---- buttonCopyBatt_I18N ----
						this.buttonCopyBatt_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/copy_16.png")));
						this.buttonCopyBatt_I18N.setToolTipText("Copy the selected battery");
						this.buttonCopyBatt_I18N.setName("buttonCopyBatt_I18N");
						this.toolBar.add(this.buttonCopyBatt_I18N);
					}
					this.batteryPanel.add(this.toolBar, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));
				}
				this.measurementPanel.add(this.batteryPanel, new TableLayoutConstraints(1, 2, 1, 2, TableLayout.FULL, TableLayout.FULL));
				
				//---- labelDevice_I18N ----
				this.labelDevice_I18N.setText("Device:");
				this.labelDevice_I18N.setLabelFor(this.deviceCombo);
				this.labelDevice_I18N.setName("labelDevice_I18N");
				this.measurementPanel.add(this.labelDevice_I18N, new TableLayoutConstraints(0, 3, 0, 3, TableLayout.FULL, TableLayout.FULL));
				
				//======== panel1 ========
				{
					panel1.setName("panel1");
					panel1.setLayout(new TableLayout(new double[][] {
						//Columns
						{TableLayout.PREFERRED, TableLayout.PREFERRED},
						//Rows
						{TableLayout.PREFERRED}}));
					((TableLayout) panel1.getLayout()).setHGap(10);
					((TableLayout) panel1.getLayout()).setVGap(5);
					
					//---- deviceCombo ----
					this.deviceCombo.setName("comboBoxMXDVID");
					panel1.add(this.deviceCombo, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.LEFT, TableLayout.FULL));
					
					//---- hyperlinkDevice_I18N ----
					this.hyperlinkDevice_I18N.setText("Edit...");
					this.hyperlinkDevice_I18N.setUnderlined(true);
					this.hyperlinkDevice_I18N.setVisitedMarking(false);
					this.hyperlinkDevice_I18N.setVerticalAlignment(SwingConstants.BOTTOM);
					this.hyperlinkDevice_I18N.setToolTipText("Click here to manage your devices for this database");
					this.hyperlinkDevice_I18N.setName("hyperlinkDevice_I18N");
					panel1.add(this.hyperlinkDevice_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.BOTTOM));
				}
				this.measurementPanel.add(panel1, new TableLayoutConstraints(1, 3, 1, 3, TableLayout.FULL, TableLayout.FULL));
				
				//---- labelMXDVTYPE_I18N ----
				this.labelMXDVTYPE_I18N.setText("Type:");
				this.labelMXDVTYPE_I18N.setLabelFor(this.typeCombo);
				this.labelMXDVTYPE_I18N.setName("labelMXDVTYPE_I18N");
				this.measurementPanel.add(this.labelMXDVTYPE_I18N, new TableLayoutConstraints(0, 4, 0, 4, TableLayout.FULL, TableLayout.FULL));
				
				//======== typePanel ========
				{
					this.typePanel.setName("panel6");
					this.typePanel.setLayout(new TableLayout(new double[][] {
						//Columns
						{TableLayout.PREFERRED, TableLayout.FILL},
						//Rows
						{TableLayout.PREFERRED}}));
					((TableLayout) this.typePanel.getLayout()).setHGap(5);
					((TableLayout) this.typePanel.getLayout()).setVGap(5);
					
					//---- typeCombo ----
					this.typeCombo.setNextFocusableComponent(this.slotCombo);
					this.typeCombo.setName("comboBox_MXDVTYPE");
					this.typePanel.add(this.typeCombo, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.LEFT, TableLayout.FULL));
				}
				this.measurementPanel.add(this.typePanel, new TableLayoutConstraints(1, 4, 1, 4, TableLayout.FULL, TableLayout.FULL));
				
				//---- labeldata_I18N ----
				this.labeldata_I18N.setText("Data:");
				this.labeldata_I18N.setName("labeldata_I18N");
				this.measurementPanel.add(this.labeldata_I18N, new TableLayoutConstraints(0, 6, 0, 6, TableLayout.LEFT, TableLayout.TOP));
				
				//======== panel ========
				{
					panel.setOpaque(false);
					panel.setBorder(new TitledBorder(""));
					panel.setName("panel3");
					// Columns 0 and 1 hold the slot; 3 to 5 hold time, charge and discharge with
					// their units; 7 to 9 hold voltage and current with units; 11 and 12 hold
					// program and status. Columns 2, 6 and 10 are spacers.
					panel.setLayout(new TableLayout(new double[][] {
						//Columns
						{TableLayout.PREFERRED, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 55, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 55, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, TableLayout.PREFERRED},
						//Rows
						{TableLayout.PREFERRED, 25, 25}}));
					((TableLayout) panel.getLayout()).setHGap(5);
					((TableLayout) panel.getLayout()).setVGap(5);
					
					//---- labelTime_I18N ----
					this.labelTime_I18N.setText("t=");
					this.labelTime_I18N.setLabelFor(this.fieldTime_I18N);
					this.labelTime_I18N.setName("labelTime_I18N");
					panel.add(this.labelTime_I18N, new TableLayoutConstraints(3, 0, 3, 0, TableLayout.FULL, TableLayout.FULL));
					
					//---- fieldTime_I18N ----
					this.fieldTime_I18N.setHorizontalAlignment(SwingConstants.RIGHT);
					this.fieldTime_I18N.setNextFocusableComponent(this.chargeField);
					this.fieldTime_I18N.setToolTipText("Set hours and minutes here, format is HH:mm");
					this.fieldTime_I18N.setName("fieldTime_I18N");
					panel.add(this.fieldTime_I18N, new TableLayoutConstraints(4, 0, 4, 0, TableLayout.FULL, TableLayout.FULL));
					
					//---- labelSlot_I18N ----
					this.labelSlot_I18N.setText("Slot:");
					this.labelSlot_I18N.setLabelFor(this.slotCombo);
					this.labelSlot_I18N.setName("labelSlot_I18N");
					panel.add(this.labelSlot_I18N, new TableLayoutConstraints(0, 1, 0, 1, TableLayout.FULL, TableLayout.FULL));
					
					//---- slotCombo ----
					this.slotCombo.setNextFocusableComponent(this.fieldTime_I18N);
					this.slotCombo.setName("comboBox_MXDVBAY");
					panel.add(this.slotCombo, new TableLayoutConstraints(1, 1, 1, 1, TableLayout.FULL, TableLayout.CENTER));
					
					//---- labelCharge_I18N ----
					this.labelCharge_I18N.setText("C=");
					this.labelCharge_I18N.setLabelFor(this.chargeField);
					this.labelCharge_I18N.setName("labelCharge_I18N");
					panel.add(this.labelCharge_I18N, new TableLayoutConstraints(3, 1, 3, 1, TableLayout.FULL, TableLayout.FULL));
					
					//---- chargeField ----
					this.chargeField.setHorizontalAlignment(SwingConstants.RIGHT);
					this.chargeField.setNextFocusableComponent(this.dischargeField);
					this.chargeField.setName("fieldCharge");
					panel.add(this.chargeField, new TableLayoutConstraints(4, 1, 4, 1, TableLayout.FULL, TableLayout.CENTER));
					
					//---- chargeUnitLabel ----
					this.chargeUnitLabel.setText("mAh");
					this.chargeUnitLabel.setName("labelCCap");
					panel.add(this.chargeUnitLabel, new TableLayoutConstraints(5, 1, 5, 1, TableLayout.FULL, TableLayout.FULL));
					
					//---- labelVoltage_I18N ----
					this.labelVoltage_I18N.setText("U=");
					this.labelVoltage_I18N.setLabelFor(this.voltageField);
					this.labelVoltage_I18N.setName("labelVoltage_I18N");
					panel.add(this.labelVoltage_I18N, new TableLayoutConstraints(7, 1, 7, 1, TableLayout.FULL, TableLayout.FULL));
					
					//---- voltageField ----
					this.voltageField.setHorizontalAlignment(SwingConstants.RIGHT);
					this.voltageField.setNextFocusableComponent(this.currentField);
					this.voltageField.setName("fieldVoltage");
					panel.add(this.voltageField, new TableLayoutConstraints(8, 1, 8, 1, TableLayout.FULL, TableLayout.CENTER));
					
					//---- voltsLabel ----
					this.voltsLabel.setText("V");
					this.voltsLabel.setName("labelVolts");
					panel.add(this.voltsLabel, new TableLayoutConstraints(9, 1, 9, 1, TableLayout.FULL, TableLayout.FULL));
					
					//---- labelProgram_I18N ----
					this.labelProgram_I18N.setText("Program:");
					this.labelProgram_I18N.setLabelFor(this.programCombo);
					this.labelProgram_I18N.setName("labelProgram_I18N");
					panel.add(this.labelProgram_I18N, new TableLayoutConstraints(11, 1, 11, 1, TableLayout.FULL, TableLayout.FULL));
					
					//---- programCombo ----
					this.programCombo.setNextFocusableComponent(this.statusCombo);
					this.programCombo.setName("comboBox_MXPROGRAM");
					panel.add(this.programCombo, new TableLayoutConstraints(12, 1, 12, 1, TableLayout.FULL, TableLayout.CENTER));
					
					//---- labelDischarge_I18N ----
					this.labelDischarge_I18N.setText("D=");
					this.labelDischarge_I18N.setLabelFor(this.dischargeField);
					this.labelDischarge_I18N.setName("labelDischarge_I18N");
					panel.add(this.labelDischarge_I18N, new TableLayoutConstraints(3, 2, 3, 2, TableLayout.FULL, TableLayout.FULL));
					
					//---- dischargeField ----
					this.dischargeField.setHorizontalAlignment(SwingConstants.RIGHT);
					this.dischargeField.setNextFocusableComponent(this.voltageField);
					this.dischargeField.setName("fieldDischarge");
					panel.add(this.dischargeField, new TableLayoutConstraints(4, 2, 4, 2, TableLayout.FULL, TableLayout.CENTER));
					
					//---- dischargeUnitLabel ----
					this.dischargeUnitLabel.setText("mAh");
					this.dischargeUnitLabel.setName("labelDCap");
					panel.add(this.dischargeUnitLabel, new TableLayoutConstraints(5, 2, 5, 2, TableLayout.FULL, TableLayout.FULL));
					
					//---- labelCurrent_I18N ----
					this.labelCurrent_I18N.setText("I=");
					this.labelCurrent_I18N.setLabelFor(this.currentField);
					this.labelCurrent_I18N.setName("labelCurrent_I18N");
					panel.add(this.labelCurrent_I18N, new TableLayoutConstraints(7, 2, 7, 2, TableLayout.FULL, TableLayout.FULL));
					
					//---- currentField ----
					this.currentField.setHorizontalAlignment(SwingConstants.RIGHT);
					this.currentField.setNextFocusableComponent(this.programCombo);
					this.currentField.setName("fieldCurrent");
					panel.add(this.currentField, new TableLayoutConstraints(8, 2, 8, 2, TableLayout.FULL, TableLayout.CENTER));
					
					//---- ampereLabel ----
					this.ampereLabel.setText("mA");
					this.ampereLabel.setName("labelAmpere");
					panel.add(this.ampereLabel, new TableLayoutConstraints(9, 2, 9, 2, TableLayout.FULL, TableLayout.FULL));
					
					//---- labelStatus_I18N ----
					this.labelStatus_I18N.setText("Program Status:");
					this.labelStatus_I18N.setLabelFor(this.statusCombo);
					this.labelStatus_I18N.setName("labelStatus_I18N");
					panel.add(this.labelStatus_I18N, new TableLayoutConstraints(11, 2, 11, 2, TableLayout.FULL, TableLayout.FULL));
					
					//---- statusCombo ----
					this.statusCombo.setNextFocusableComponent(this.rowStateCombo);
					this.statusCombo.setName("comboBox_MXSTATUS");
					panel.add(this.statusCombo, new TableLayoutConstraints(12, 2, 12, 2, TableLayout.FULL, TableLayout.CENTER));
				}
				this.measurementPanel.add(panel, new TableLayoutConstraints(1, 6, 1, 6, TableLayout.FULL, TableLayout.FULL));
				
				//---- labelMXROWSTATE_I18N ----
				this.labelMXROWSTATE_I18N.setText("Status:");
				this.labelMXROWSTATE_I18N.setLabelFor(this.rowStateCombo);
				this.labelMXROWSTATE_I18N.setName("labelMXROWSTATE_I18N");
				this.measurementPanel.add(this.labelMXROWSTATE_I18N, new TableLayoutConstraints(0, 8, 0, 8, TableLayout.FULL, TableLayout.FULL));
				
				//---- rowStateCombo ----
				this.rowStateCombo.setEnabled(false);
				this.rowStateCombo.setName("comboBox_MXROWSTATE");
				this.measurementPanel.add(this.rowStateCombo, new TableLayoutConstraints(1, 8, 1, 8, TableLayout.LEFT, TableLayout.FULL));
				
				//---- labelMXCHANGED_I18N ----
				this.labelMXCHANGED_I18N.setText("Changed:");
				this.labelMXCHANGED_I18N.setLabelFor(this.changedStamp);
				this.labelMXCHANGED_I18N.setName("labelMXCHANGED_I18N");
				this.measurementPanel.add(this.labelMXCHANGED_I18N, new TableLayoutConstraints(0, 9, 0, 9, TableLayout.FULL, TableLayout.FULL));
				
				//---- changedStamp ----
				this.changedStamp.setName("timestampPanelChanged");
				this.measurementPanel.add(this.changedStamp, new TableLayoutConstraints(1, 9, 1, 9, TableLayout.LEFT, TableLayout.CENTER));
				
				//---- labelMXCREATED_I18N ----
				this.labelMXCREATED_I18N.setText("Created:");
				this.labelMXCREATED_I18N.setLabelFor(this.createdStamp);
				this.labelMXCREATED_I18N.setVerticalAlignment(SwingConstants.TOP);
				this.labelMXCREATED_I18N.setName("labelMXCREATED_I18N");
				this.measurementPanel.add(this.labelMXCREATED_I18N, new TableLayoutConstraints(0, 10, 0, 10, TableLayout.FULL, TableLayout.FULL));
				
				//======== createdCards ========
				{
					this.createdCards.setName("panelCreated");
					// The card names "noneditable" and "editable" must match the strings open
					// passes to CardLayout.show.
					this.createdCards.setLayout(new CardLayout());
					
					//---- createdStamp ----
					this.createdStamp.setName("timestampPanelCreated");
					this.createdCards.add(this.createdStamp, "noneditable");
					
					//======== createdEditPanel ========
					{
						this.createdEditPanel.setName("panelCreatedEditable");
						this.createdEditPanel.setLayout(new TableLayout(new double[][] {
							//Columns
							{100, 100, TableLayout.PREFERRED},
							//Rows
							{TableLayout.PREFERRED, TableLayout.PREFERRED}}));
						((TableLayout) this.createdEditPanel.getLayout()).setHGap(10);
						((TableLayout) this.createdEditPanel.getLayout()).setVGap(5);
						
						//---- fieldCreatedDate_I18N ----
						this.fieldCreatedDate_I18N.setText("2013-04-27");
						this.fieldCreatedDate_I18N.setToolTipText("Set date here, format is yyyy-MM-dd");
						this.fieldCreatedDate_I18N.setName("fieldCreatedDate_I18N");
						this.createdEditPanel.add(this.fieldCreatedDate_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));
						
						//---- fieldCreatedTime_I18N ----
						this.fieldCreatedTime_I18N.setText("18:17:00");
						this.fieldCreatedTime_I18N.setToolTipText("Set time here, format is HH:mm:ss");
						this.fieldCreatedTime_I18N.setName("fieldCreatedTime_I18N");
						this.createdEditPanel.add(this.fieldCreatedTime_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));
						
						//---- usernameLabel ----
						this.usernameLabel.setText("PHANTOMAS");
						this.usernameLabel.setName("labelUsername");
						this.createdEditPanel.add(this.usernameLabel, new TableLayoutConstraints(2, 0, 2, 0, TableLayout.FULL, TableLayout.FULL));
						
						//---- labelNotice_I18N ----
						this.labelNotice_I18N.setText(
                            "<html><b>Notice:</b> " +
                            "Leave date/time empty to create dataset with current date and time</html>"
                        );
						this.labelNotice_I18N.setName("labelNotice_I18N");
						this.createdEditPanel.add(this.labelNotice_I18N, new TableLayoutConstraints(0, 1, 2, 1, TableLayout.FULL, TableLayout.FULL));
					}
					this.createdCards.add(this.createdEditPanel, "editable");
				}
				this.measurementPanel.add(this.createdCards, new TableLayoutConstraints(1, 10, 1, 10, TableLayout.FULL, TableLayout.FULL));
			}
			this.scrollPane.setViewportView(this.measurementPanel);
		}
		this.add(this.scrollPane, BorderLayout.CENTER);
	}

	/**
	 * All handling is deferred with invokeLater, so it runs after the triggering event, such as a
	 * combo selection, has finished. The battery id is read at that later time, and it is -1 when
	 * nothing parseable is selected.
	 */
	@Override
	public void actionPerformed(ActionEvent event)
	{
		SwingUtilities.invokeLater(() -> {
            Object src = event.getSource();
            int id = -1;
            try
            {
                id =  Integer.parseInt(String.valueOf(((DeviceSelection) MeasurementEditor.this.batteryCombo.getSelectedItem()).getValue()));
            }
            catch (Exception e)
            {}
            if (src == MeasurementEditor.this.hyperlinkDevice_I18N)
            {
            	// After the device editor returns, the device list is reloaded without any
            	// preselection.
            	DeviceQueries.openDeviceEditor(MeasurementEditor.this.connector, MeasurementEditor.this, null);
        		MeasurementEditor.this.deviceCombo.removeAllItems();
            	DeviceQueries.fillDbDeviceNameCombo(MeasurementEditor.this.connector, MeasurementEditor.this.deviceCombo, (String) null);
            }
            else if (src == MeasurementEditor.this.buttonAddBatt_I18N)
            {
            	// Opens the battery editor in mode 1 with id "-1". If it returns results, the MYID
            	// of the last Properties entry is reloaded into the combo and preselected; a
            	// missing or unparsable MYID leaves the combo unchanged.
            	Vector propertiesVector = BatteryQueries.editMyBatteries(new String[]{"-1"}, 1, null);
            	if (propertiesVector != null && !propertiesVector.isEmpty())
            	{
					try
					{
						int newId = Integer.parseInt(((Properties) propertiesVector.elementAt(propertiesVector.size() - 1)).getProperty("MYID"));
						BatteryQueries.fillAllMyBatteries(MeasurementEditor.this.connector, MeasurementEditor.this.batteryCombo, String.valueOf(newId), true);
					}
					catch (Exception e)
					{}
            	}
            }
            else if (src == MeasurementEditor.this.buttonEditBatt_I18N)
            {
            	// Edit uses mode 2 on the selected battery and reselects the returned MYID, just
            	// as Add does.
            	Vector propertiesVector = BatteryQueries.editMyBatteries(new String[]{String.valueOf(id)}, 2, null);
            	if (propertiesVector != null && !propertiesVector.isEmpty())
            	{
					try
					{
						int newId = Integer.parseInt(((Properties) propertiesVector.elementAt(propertiesVector.size() - 1)).getProperty("MYID"));
						BatteryQueries.fillAllMyBatteries(MeasurementEditor.this.connector, MeasurementEditor.this.batteryCombo, String.valueOf(newId), true);
					}
					catch (Exception e)
					{}
            	}
            }
            else if (src == MeasurementEditor.this.buttonViewBatt_I18N)
            {
            	// View uses mode 4, and its result is ignored.
            	BatteryQueries.editMyBatteries(new String[]{String.valueOf(id)}, 4, null);
            }
            else if (src == MeasurementEditor.this.buttonCopyBatt_I18N)
            {
            	// Copy uses mode 3 and preselects the MYID of the copy.
            	Vector propertiesVector = BatteryQueries.editMyBatteries(new String[]{String.valueOf(id)}, 3, null);
            	if (propertiesVector != null && !propertiesVector.isEmpty())
            	{
					try
					{
						int newId = Integer.parseInt(((Properties) propertiesVector.elementAt(propertiesVector.size() - 1)).getProperty("MYID"));
						BatteryQueries.fillAllMyBatteries(MeasurementEditor.this.connector, MeasurementEditor.this.batteryCombo, String.valueOf(newId), true);
					}
					catch (Exception e)
					{}
            	}
            }
            else if (src == MeasurementEditor.this.deviceCombo)
            {
                // A device with a DVTYPE selects the matching type, or the first item if there is
                // none, and locks the combo. A non-empty device without a type locks it on the
                // first item. An empty record or no selection leaves the combo enabled on the
                // first item. Each selection fires the type combo's action event, which queues the
                // type branch below.
                Object sel = MeasurementEditor.this.deviceCombo.getSelectedItem();
                DbRecord deviceRecord =	sel != null ? (DbRecord) ((DeviceSelection) sel).getValue() : null;
				MeasurementEditor.this.typeCombo.setEnabled(true);
				if (deviceRecord != null)
				{
					if (!deviceRecord.isEmpty())
					{
						String type = (String) deviceRecord.getValue("DVTYPE", String.class, "");
						if (!type.isEmpty())
						{
							DeviceSelection ds = ComboUtil.findItem(MeasurementEditor.this.typeCombo, (Object) type);
							if (ds != null)
								MeasurementEditor.this.typeCombo.setSelectedItem(ds);
							else if (MeasurementEditor.this.typeCombo.getItemCount() >= 1)
								MeasurementEditor.this.typeCombo.setSelectedIndex(0);
							MeasurementEditor.this.typeCombo.setEnabled(false);
						}
						else
						{
							MeasurementEditor.this.typeCombo.setEnabled(false);
							if (MeasurementEditor.this.typeCombo.getItemCount() >= 1)
								MeasurementEditor.this.typeCombo.setSelectedIndex(0);
						}
					}
					else
					{
						if (MeasurementEditor.this.typeCombo.getItemCount() >= 1)
							MeasurementEditor.this.typeCombo.setSelectedIndex(0);
					}
				}
				else
				{
					if (MeasurementEditor.this.typeCombo.getItemCount() >= 1)
						MeasurementEditor.this.typeCombo.setSelectedIndex(0);
				}
            }
            else if (src == MeasurementEditor.this.typeCombo)
            {
				// Every type change resets slot, program and status to their placeholders before
				// they are refilled.
				MeasurementEditor.this.slotCombo.removeAllItems();
				MeasurementEditor.this.slotCombo.addItem(new DeviceSelection("", BatteryManager.getLocalizedText(MeasurementEditor.class, "BAY")));
				MeasurementEditor.this.programCombo.removeAllItems();
				MeasurementEditor.this.programCombo.addItem(new DeviceSelection("", BatteryManager.getLocalizedText(MeasurementEditor.class, "PROGRAM")));
				MeasurementEditor.this.statusCombo.removeAllItems();
				MeasurementEditor.this.statusCombo.addItem(new DeviceSelection("", BatteryManager.getLocalizedText(MeasurementEditor.class, "STATUS")));
                Object sel = MeasurementEditor.this.typeCombo.getSelectedItem();
                // Assumes the value of each type item is a String.
                String type = sel != null ? (String) ((DeviceSelection) sel).getValue() : null;
                if (type != null && !type.isEmpty())
                {
					// For a known type, slots come from SerialDevice.getCommands, programs from
					// getStatusCodes and statuses from getStatusLabels; each array is assumed to
					// be non-null.
					String[] devBays = SerialDevice.getCommands(type);
					if (devBays.length >= 1)
					{
						for (String bay : devBays)
							MeasurementEditor.this.slotCombo.addItem(new DeviceSelection(bay, bay));
					}
					String[] devPrograms = SerialDevice.getStatusCodes(type);
					if (devPrograms.length >= 1)
					{
						for (String pro : devPrograms)
							MeasurementEditor.this.programCombo.addItem(new DeviceSelection(pro, pro));
					}
					String[] devStatus = SerialDevice.getStatusLabels(type);
					if (devStatus.length >= 1)
					{
						for (String stat : devStatus)
							MeasurementEditor.this.statusCombo.addItem(new DeviceSelection(stat, stat));
					}
                }				
                else
                {
                    // Without a type, the lists come from the selected device record as
                    // space-separated strings.
                    Object sel2 = MeasurementEditor.this.deviceCombo.getSelectedItem();
                    DbRecord deviceRecord =	sel2 != null ? (DbRecord) ((DeviceSelection) sel2).getValue() : null;
                    if (deviceRecord != null)
                    {
                    	if (!deviceRecord.isEmpty())
                    	{
							String bays = (String) deviceRecord.getValue("DVBAYS", String.class, "");
							// Splitting on single spaces yields empty parts for repeated spaces.
							// For example, "A B  C" gives "A", "B", "", "C", and the blank check
							// keeps three entries.
							String[] bayArr = bays.split(" ");
							for (String bay : bayArr)
							{
								if (!bay.trim().isEmpty())
									MeasurementEditor.this.slotCombo.addItem(new DeviceSelection(bay, bay));
							}
							String programs = (String) deviceRecord.getValue("DVPROGRAMS", String.class, "");
							String[] programArr = programs.split(" ");
							for (String program : programArr)
							{
								if (!program.trim().isEmpty())
									MeasurementEditor.this.programCombo.addItem(new DeviceSelection(program, program));
							}
							String status = (String) deviceRecord.getValue("DVSTATUS", String.class, "");
							String[] statusArr = status.split(" ");
							for (String stat : statusArr)
							{
								if (!stat.trim().isEmpty())
									MeasurementEditor.this.statusCombo.addItem(new DeviceSelection(stat, stat));
							}
                    	}
                    }
                }
				// Each combo is enabled only if it holds at least one real entry beyond the
				// placeholder and the form is not read-only.
				MeasurementEditor.this.slotCombo.setEnabled(MeasurementEditor.this.slotCombo.getItemCount() >= 2 && MeasurementEditor.this.mode != 4);
				MeasurementEditor.this.programCombo.setEnabled(MeasurementEditor.this.programCombo.getItemCount() >= 2 && MeasurementEditor.this.mode != 4);
				MeasurementEditor.this.statusCombo.setEnabled(MeasurementEditor.this.statusCombo.getItemCount() >= 2 && MeasurementEditor.this.mode != 4);
            }
        });
	}
}
