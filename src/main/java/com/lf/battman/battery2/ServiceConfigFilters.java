/*
 * Edits a fixed set of SYSCONFIG entries as one form and writes back only the values that changed.
 * open checks the parameters and builds one label and editor per key, so that the index of a key
 * in keys is also the index of its editor in editors. load opens a connection and queries the rows
 * of those keys into resultSet, updatable unless in view mode, and reports each row's value in
 * keyProps. fillFields and saveRecord both rewind that result set and map each row to its key
 * through indexOf. A successful save closes the result set and reloads the session's
 * configuration, and onCancel releases the result set and the connection.
 */
package com.lf.battman.battery2;

import com.lf.battman.battery.ServiceConfigDao;
import com.lf.battman.core.BatteryManager;
import com.lf.battman.core.ConnectionInfo;
import com.lf.battman.core.DatabaseManager;
import com.lf.commons.db.DatabaseRef;
import com.lf.commons.db.DbRecord;
import com.lf.commons.db.DbUtil;
import com.lf.commons.db.changelog.RecordMapper;
import com.lf.commons.gui.form.RecordEditor;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;
import com.lf.commons.swing.IconLoader;
import com.lf.commons.swing.StatusBar;
import com.lf.commons.swing.status.MessageType;
import com.lf.commons.util.ValueMap;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * The record form of the service configuration editor: shows the SYSCONFIG entries named by the
 * parameters (see {@link #createParams(ServiceConfigKey[], DatabaseRef)}), one line per entry, and
 * saves the changed values with the changelog. Boolean entries are edited with a check box, the
 * others as text.
 */
public class ServiceConfigFilters extends JPanel implements RecordEditor {

	private static final long serialVersionUID = 1L;

	/** The icon of the form. */
	protected static final URL configIconUrl = ServiceConfigFilters.class.getResource("/com/lf/commons/resource/window_gear_16.png");

	/** The keys entry of the parameter Hashtable. */
	protected static final String KEYS_KEY = "PARAM_KEYS";
	/** The connector entry of the parameter Hashtable. */
	protected static final String CONNECTOR_KEY = "PARAM_CONNECTOR";

	/** The mode: 2 edit, 4 view. */
	protected int mode = -1;
	/** The keys edited. */
	protected ServiceConfigKey[] keys = new ServiceConfigKey[0];
	/** The connector the form works on. */
	protected DatabaseRef connector = null;
	/** The connection of the current showing. */
	protected Connection connection = null;
	/** The rows of the current showing. */
	protected ResultSet resultSet = null;
	/** The status bar of the dialog. */
	protected StatusBar progressHandler = null;

	/** The editor of each key, in the order of the keys. */
	protected final List<JComponent> editors = new ArrayList<>();
	/** The panel holding the lines. */
	protected final JPanel linesPanel = new JPanel(new GridBagLayout());

	/**
	 * Creates the form.
	 */
	@TranslationTexts({
		@TranslationEntry(key = "TITLE", text = "Service Configuration"),
		@TranslationEntry(key = "LOADING", text = "Loading service configuration..."),
		@TranslationEntry(key = "SAVING", text = "Saving service configuration..."),
		@TranslationEntry(key = "ERROR_SAVE", text = "Error: The configuration could not be stored!"),
		@TranslationEntry(key = "NOT_FOUND", text = "(entry not found)")
	})
	public ServiceConfigFilters() {
		// The lines panel sits in the NORTH of a BorderLayout panel, so the lines keep their
		// preferred height and stack at the top of the scroll pane instead of stretching to fill
		// it.
		super(new BorderLayout());
		linesPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		JPanel top = new JPanel(new BorderLayout());
		top.add(linesPanel, BorderLayout.NORTH);
		add(new JScrollPane(top), BorderLayout.CENTER);
	}

	/**
	 * Creates the parameters of the form.
	 *
	 * @param keys the keys of the entries to edit
	 * @param connector the database
	 * @return the parameters
	 */
	public static Hashtable<String, Object> createParams(ServiceConfigKey[] keys, DatabaseRef connector) {
		// A null keys array becomes an empty one, so a form opened with it shows no lines. The
		// connector is stored as given, and open rejects it when it is null or not connected.
		Hashtable<String, Object> params = new Hashtable<>(2);
		params.put(KEYS_KEY, keys != null ? keys : new ServiceConfigKey[0]);
		params.put(CONNECTOR_KEY, connector);
		return params;
	}

	@Override
	public String getTitle() {
		String name = null;
		// Any exception while looking up the display name leaves name null, and the title is then
		// the bare translated text without the parenthesised suffix.
		if (connector != null) {
			try {
				name = connector.getDatabase().getDisplayName(connector);
			} catch (Exception ignored) {
				// no name
			}
		}
		return BatteryManager.getLocalizedText(ServiceConfigFilters.class, "TITLE") + (name != null ? " (" + name + ")" : "");
	}

	@Override
	public ImageIcon getIcon() {
		// Returns null when the icon resource was not found on the class path.
		return configIconUrl == null ? null : (ImageIcon) IconLoader.getInstance().getIcon(configIconUrl.toString());
	}

	@Override
	public void setTaskMonitor(StatusBar status) {
		progressHandler = status;
	}

	@Override
	public void setButton(int id, JButton button) {
		// the dialog's buttons are used as they are
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Disabling the panel does not disable its children in Swing, so each editor is switched
		// explicitly.
		for (JComponent c : editors) {
			c.setEnabled(enabled);
		}
	}

	@Override
	public int findMatches(String text) {
		// Counts the keys whose "service / qualifier / key" text contains the search text,
		// ignoring case. For example, "qual" matches "S / QUAL1 / K". A null or empty text gives
		// 0.
		int count = 0;
		if (text == null || text.isEmpty()) return 0;
		for (int i = 0; i < keys.length; i++) {
			if (keys[i].toString().toLowerCase().contains(text.toLowerCase())) count++;
		}
		return count;
	}

	@Override
	public void finishSearch(String text) {
		// nothing marked
	}

	@Override
	public ValueMap buildFormatters() {
		ValueMap map = new ValueMap(1);
		map.put(getTitle(), linesPanel);
		return map;
	}

	@Override
	public Component open(Object params, int mode) {
		if (!(params instanceof Map)) {
			throw new IllegalArgumentException("Parameter params is invalid, call createParams() properly first");
		}
		Map<?, ?> map = (Map<?, ?>) params;
		this.mode = mode;
		keys = (ServiceConfigKey[]) map.get(KEYS_KEY);
		connector = (DatabaseRef) map.get(CONNECTOR_KEY);
		// The mode, keys and connector fields are assigned before this check, so a rejected call
		// still leaves them overwritten.
		if (keys == null || connector == null || !connector.isConnected()) {
			throw new IllegalArgumentException("Parameter params is invalid, call createParams() properly first");
		}

		// one line per key: its name and its editor
		linesPanel.removeAll();
		editors.clear();
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 8);
		c.anchor = GridBagConstraints.WEST;
		for (int i = 0; i < keys.length; i++) {
			// Column 0 holds the label at its natural width, while column 1 takes all extra width
			// (weightx 1) and stretches its editor horizontally.
			c.gridy = i;
			c.gridx = 0;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			JLabel label = new JLabel(keys[i].toString());
			linesPanel.add(label, c);
			// The editor is a check box for keys whose value type is java.lang.Boolean and a
			// 24-column text field for every other type. Its component name is only the CFKEY part
			// of the key.
			JComponent editor = keys[i].isBoolean() ? new JCheckBox() : new JTextField(24);
			editor.setName(keys[i].key);
			label.setLabelFor(editor);
			c.gridx = 1;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			linesPanel.add(editor, c);
			editors.add(editor);
		}
		// Lines were added to a panel that may already be showing, so layout and painting are
		// redone.
		linesPanel.revalidate();
		linesPanel.repaint();

		// The busy status stays until commitRow or saveRecord resets it.
		if (progressHandler != null) {
			progressHandler.setStatus(BatteryManager.getLocalizedText(ServiceConfigFilters.class, "LOADING"), MessageType.BUSY);
		}
		return this;
	}

	@Override
	public void load(Object params, Properties keyProps) {
		try {
			// The connection is kept in a field until onCancel releases it. View mode (4) queries
			// read-only, while every other mode needs CONCUR_UPDATABLE because saveRecord calls
			// updateString and updateRow on the same rows.
			connection = connector.getConnection(connector.getConnectionKey());
			resultSet = ServiceConfigDao.queryByKeys(connector, connection, keys, mode == 4 ? ResultSet.CONCUR_READ_ONLY : ResultSet.CONCUR_UPDATABLE);
			while (resultSet != null && resultSet.next()) {
				// Each row becomes a "service/qualifier/key" property holding its value. For
				// example, a row S1, Q1, K1 with CFVALUE "true" gives "S1/Q1/K1" = "true".
				// Exceptions are only printed, so resultSet may stay null, and fillFields and
				// validateInput then return false.
				keyProps.setProperty(resultSet.getString("CFSERVICEID") + "/" + resultSet.getString("CFQUALIFIER") + "/" + resultSet.getString("CFKEY"),
						readValue(resultSet));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean fillFields(Object params) {
		if (resultSet == null) return false;
		boolean[] found = new boolean[keys.length];
		try {
			// load has already read to the end of the rows, so they are rewound. beforeFirst
			// requires a result set that is not forward-only.
			resultSet.beforeFirst();
			while (resultSet.next()) {
				int i = indexOf(resultSet);
				// Rows that match none of the keys are skipped, and found records which keys did
				// get a row.
				if (i < 0) continue;
				found[i] = true;
				String value = readValue(resultSet);
				JComponent editor = editors.get(i);
				if (editor instanceof JCheckBox) {
					((JCheckBox) editor).setSelected(Boolean.parseBoolean(value.trim()));
				} else {
					((JTextField) editor).setText(value);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// Keys without a row keep an empty editor and get the NOT_FOUND tooltip. saveRecord
		// iterates rows only, so nothing entered for such a key is ever written.
		for (int i = 0; i < found.length; i++) {
			if (!found[i]) {
				JComponent editor = editors.get(i);
				editor.setToolTipText(BatteryManager.getLocalizedText(ServiceConfigFilters.class, "NOT_FOUND"));
			}
		}
		return true;
	}

	@Override
	public boolean commitRow(Object params) {
		// Clears the busy status that open set.
		if (progressHandler != null) {
			progressHandler.setStatus("", MessageType.NONE);
		}
		return true;
	}

	@Override
	public void onActivate(Object params) {
		if (!editors.isEmpty()) editors.get(0).requestFocusInWindow();
	}

	@Override
	public boolean validateInput(Object params) {
		// Field contents are not checked here. Only view mode and a failed load block saving.
		return mode != 4 && resultSet != null;
	}

	@Override
	public boolean saveRecord(Object params, Properties keyProps) {
		if (progressHandler != null) {
			progressHandler.setStatus(BatteryManager.getLocalizedText(ServiceConfigFilters.class, "SAVING"), MessageType.BUSY);
		}
		boolean result = false;
		DatabaseManager dbManager = BatteryManager.getInstance().getDatabaseManager();
		try {
			// Check boxes are written as "true" or "false", and a row whose text equals its stored
			// value is skipped, so it gets no new timestamp and no changelog entry. For example, a
			// stored " TRUE" shows as selected but compares unequal to "true", so it is rewritten
			// as "true".
			resultSet.beforeFirst();
			while (resultSet.next()) {
				int i = indexOf(resultSet);
				if (i < 0) continue;
				JComponent editor = editors.get(i);
				String value = editor instanceof JCheckBox ? String.valueOf(((JCheckBox) editor).isSelected()) : ((JTextField) editor).getText();
				if (value.equals(readValue(resultSet))) continue;

				// The old record is taken before the update calls change the current row, so
				// checkUpdate receives a before and after pair of the same row.
				DbRecord oldRecord = RecordMapper.toRecord(resultSet, connector, null);
				resultSet.updateString("CFVALUE", value);
				// Every changed row gets the current time and the database user name as its change
				// stamp.
				resultSet.updateTimestamp("CFCHANGED", new Timestamp(new Date().getTime()));
				resultSet.updateString("CFCHUSER", dbManager.getUserName(connector));
				connector.updateRow(resultSet);
				DbRecord newRecord = RecordMapper.toRecord(resultSet, connector, null);
				dbManager.checkUpdate(connector, "SYSCONFIG", oldRecord, newRecord, null);
				// The key is built in the same "service/qualifier/key" form as in load.
				keyProps.setProperty(keys[i].serviceId + "/" + keys[i].qualifier + "/" + keys[i].key, value);
			}
			// Set only when all rows went through. An exception partway leaves the rows already
			// passed to updateRow as written, and save still reports failure.
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (result) {
			DbUtil.close(resultSet); // the statement ends: its updates are committed and their row locks released
			// the changelog policy of the session follows the stored configuration
			try {
				// A failure while reloading is only printed and does not change the result of the
				// save.
				Object handle = connector.getSessionHandle();
				if (handle instanceof ConnectionInfo) {
					((ConnectionInfo) handle).setUnit(ServiceConfigDao.loadConfig(connector));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (progressHandler != null) {
			if (result) progressHandler.setStatus("", MessageType.NONE);
			else progressHandler.setStatus(BatteryManager.getLocalizedText(ServiceConfigFilters.class, "ERROR_SAVE"), MessageType.ERROR);
		}
		return result;
	}

	@Override
	public void onCancel(Object params) {
		// Both fields are set to null, so a later fillFields returns false and validateInput
		// refuses to save until load runs again. An exception while releasing the connection is
		// ignored.
		DbUtil.close(resultSet);
		resultSet = null;
		try {
			connector.releaseConnection(connection, connector.getConnectionKey());
		} catch (Exception ignored) {
			// ignored
		}
		connection = null;
	}

	@Override
	public void clearFields(Object params) {
		// Also removes the NOT_FOUND tooltips, so a later fillFields marks only the keys still
		// missing.
		for (JComponent editor : editors) {
			if (editor instanceof JCheckBox) ((JCheckBox) editor).setSelected(false);
			else ((JTextField) editor).setText("");
			editor.setToolTipText(null);
		}
	}

	/** Returns the index of the key of the current row, -1 if none. */
	private int indexOf(ResultSet rs) throws java.sql.SQLException {
		// A linear scan returns the first key that matches all three columns. If keys holds the
		// same key twice, only the first of them is ever filled or saved.
		String service = rs.getString("CFSERVICEID");
		String qualifier = rs.getString("CFQUALIFIER");
		String key = rs.getString("CFKEY");
		for (int i = 0; i < keys.length; i++) {
			if (keys[i].matches(service, qualifier, key)) return i;
		}
		return -1;
	}

	/** Returns the CFVALUE of the current row ("" for null). */
	private String readValue(ResultSet rs) throws java.sql.SQLException {
		// The value is read through the connector's getChars instead of getString, and null
		// becomes "", so callers can call trim and equals without a null check.
		char[] value = connector.getChars(rs, "CFVALUE");
		return value == null ? "" : new String(value);
	}
}
