/*
 * Edits a single SYSUSER row in mode 1 (add), 2 (edit), 3 (copy) or 4 (view). open picks the USID
 * (the selectedId entry first, otherwise the first of the ids, or "-1" when adding) and fills both
 * combo boxes. load queries that row into resultSet, updatable unless in view mode, and fillFields
 * copies its columns into the fields. validateInput checks the login, role, password rules and
 * login uniqueness, then saveRecord either inserts a new row with a fresh id (add and copy) or
 * updates the loaded one, reporting the change through the DatabaseManager. The connection and
 * result set opened in load stay in fields until onCancel releases them.
 */
package com.lf.battman.battery2;

import com.lf.battman.battery.SysUserDao;
import com.lf.battman.core.BatteryManager;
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
import com.lf.commons.swing.combo.DeviceSelection;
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
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * The record form of an application user (a SYSUSER row): login, name, access role (ADMIN,
 * USER_RW, USER_RO), user type, password and comment. The password is stored as its hash
 * ({@link SysUserDao#hashPassword(char[])}); it has at least {@value #MIN_PASSWORD_LENGTH}
 * characters. When editing, an empty password field keeps the stored password.
 */
public class UserPanel extends JPanel implements RecordEditor {

	private static final long serialVersionUID = 1L;

	/** The least number of characters of a password. */
	public static final int MIN_PASSWORD_LENGTH = 6;

	/** The icon of the form. */
	protected static final URL usersIconUrl = UserPanel.class.getResource("/com/lf/commons/resource/users_16.png");

	/** The ids entry of the parameter Hashtable (String[] of USID). */
	protected static final String IDS_KEY = "PARAM_USIDS";
	/** The access role names entry of the parameter Hashtable (ValueMap role to text). */
	protected static final String ACCESS_KEY = "PARAM_ACCESS_NAMES";
	/** The user type names entry of the parameter Hashtable (ValueMap type to text). */
	protected static final String TYPES_KEY = "PARAM_TYPE_NAMES";
	/** The connector entry of the parameter Hashtable. */
	protected static final String CONNECTOR_KEY = "PARAM_CONNECTOR";
	/** The entry FormDialog.setSelectedId puts into the parameters. */
	protected static final String SELECTED_KEY = "selectedId";

	/** The mode: 1 add, 2 edit, 3 copy, 4 view. */
	protected int mode = -1;
	/** The USID of the record shown ("-1" when adding). */
	protected String usid = null;
	/** The connector the form works on. */
	protected DatabaseRef connector = null;
	/** The connection of the current showing. */
	protected Connection connection = null;
	/** The record of the current showing. */
	protected ResultSet resultSet = null;
	/** The status bar of the dialog. */
	protected StatusBar progressHandler = null;

	/**
	 * Shows the numeric USID, or the AUTO_INCREMENT text when adding or copying, because the id is
	 * only drawn from the sequence in saveRecord.
	 */
	private final JLabel idLabel = new JLabel();
	private final JTextField loginField = new JTextField(20);
	private final JTextField nameField = new JTextField(30);
	private final JComboBox<DeviceSelection> accessCombo = new JComboBox<>();
	private final JComboBox<DeviceSelection> typeCombo = new JComboBox<>();
	/**
	 * Both password fields are read with getPassword, and the returned arrays are overwritten with
	 * '\0' after each check or save.
	 */
	private final JPasswordField passwordField = new JPasswordField(20);
	private final JPasswordField confirmField = new JPasswordField(20);
	private final JLabel passwordHint = new JLabel();
	private final JTextArea commentArea = new JTextArea(4, 30);
	private final JLabel createdLabel = new JLabel();
	private final JLabel changedLabel = new JLabel();
	private final JPanel fieldsPanel = new JPanel(new GridBagLayout());

	/**
	 * Creates the form.
	 */
	@TranslationTexts({
		@TranslationEntry(key = "TITLE", text = "User"),
		@TranslationEntry(key = "LOADING", text = "Loading user data..."),
		@TranslationEntry(key = "SAVING", text = "Saving user data..."),
		@TranslationEntry(key = "ERROR_SAVE", text = "Error: The user could not be stored!"),
		@TranslationEntry(key = "TOOLTIP_PWD_SET", text = "A password is set"),
		@TranslationEntry(key = "TOOLTIP_PWD_NOT_SET", text = "No password is set"),
		@TranslationEntry(key = "ERROR_LOGIN", text = "Please enter a login name"),
		@TranslationEntry(key = "ERROR_UNIQUE", text = "The login name %login% is already used"),
		@TranslationEntry(key = "ERROR_ACCESS", text = "Please choose an access role"),
		@TranslationEntry(key = "ERROR_PASSWORD_LENGTH", text = "The password needs at least %count% characters"),
		@TranslationEntry(key = "ERROR_PASSWORD_CONFIRM", text = "The password and its confirmation differ"),
		@TranslationEntry(key = "AUTO_INCREMENT", text = "<Automatic>"),
		@TranslationEntry(key = "LABEL_USID", text = "Id"),
		@TranslationEntry(key = "LABEL_USLOGIN", text = "Login"),
		@TranslationEntry(key = "LABEL_USNAME", text = "Name"),
		@TranslationEntry(key = "LABEL_USACCESS", text = "Access"),
		@TranslationEntry(key = "LABEL_USTYPE", text = "Type"),
		@TranslationEntry(key = "LABEL_PASSWORD", text = "Password"),
		@TranslationEntry(key = "LABEL_CONFIRM", text = "Confirm Password"),
		@TranslationEntry(key = "LABEL_USCOMMENT", text = "Comment"),
		@TranslationEntry(key = "LABEL_USCREATED", text = "Created"),
		@TranslationEntry(key = "LABEL_USCHANGED", text = "Modified"),
		@TranslationEntry(key = "HINT_PASSWORD_KEEP", text = "Leave empty to keep the password"),
		@TranslationEntry(key = "HINT_PASSWORD_NEW", text = "At least %count% characters")
	})
	public UserPanel() {
		super(new BorderLayout());
		fieldsPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		commentArea.setLineWrap(true);
		commentArea.setWrapStyleWord(true);
		// row++ gives each call the next grid row, so the order of these calls is the order on
		// screen. The hint line passes a null key and therefore gets an empty label.
		int row = 0;
		addLine(row++, "LABEL_USID", idLabel);
		addLine(row++, "LABEL_USLOGIN", loginField);
		addLine(row++, "LABEL_USNAME", nameField);
		addLine(row++, "LABEL_USACCESS", accessCombo);
		addLine(row++, "LABEL_USTYPE", typeCombo);
		addLine(row++, "LABEL_PASSWORD", passwordField);
		addLine(row++, "LABEL_CONFIRM", confirmField);
		addLine(row++, null, passwordHint);
		addLine(row++, "LABEL_USCOMMENT", new JScrollPane(commentArea));
		addLine(row++, "LABEL_USCREATED", createdLabel);
		addLine(row++, "LABEL_USCHANGED", changedLabel);
		JPanel top = new JPanel(new BorderLayout());
		top.add(fieldsPanel, BorderLayout.NORTH);
		add(new JScrollPane(top), BorderLayout.CENTER);
	}

	/** Adds a labelled line to the fields panel. */
	private void addLine(int row, String labelKey, JComponent field) {
		// Fresh constraints are made on every call. The label keeps its natural width in column 0,
		// while the field in column 1 takes the extra width and stretches horizontally.
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = row;
		c.insets = new Insets(2, 2, 2, 8);
		c.anchor = GridBagConstraints.WEST;
		c.gridx = 0;
		JLabel label = new JLabel(labelKey == null ? "" : BatteryManager.getLocalizedText(UserPanel.class, labelKey));
		// Links the label to its field, which is the standard Swing way to tie mnemonics and
		// accessibility to that field.
		label.setLabelFor(field);
		fieldsPanel.add(label, c);
		c.gridx = 1;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		fieldsPanel.add(field, c);
	}

	/**
	 * Creates the parameters of the form.
	 *
	 * @param ids the USIDs of the users to edit (ignored when adding)
	 * @param accessNames the access roles (ADMIN, USER_RW, USER_RO) and their texts
	 * @param typeNames the user types and their texts
	 * @param connector the database
	 * @return the parameters
	 */
	public static Hashtable<String, Object> createParams(String[] ids, ValueMap accessNames, ValueMap typeNames, DatabaseRef connector) {
		// Null arguments become an empty array or an empty ValueMap, so open never reads a null
		// ids array or role map from these parameters. Empty ids only work in add mode or when a
		// selectedId entry is present; otherwise open finds no USID and throws.
		Hashtable<String, Object> params = new Hashtable<>(4);
		params.put(IDS_KEY, ids != null ? ids : new String[0]);
		params.put(ACCESS_KEY, accessNames != null ? accessNames : new ValueMap());
		params.put(TYPES_KEY, typeNames != null ? typeNames : new ValueMap());
		params.put(CONNECTOR_KEY, connector);
		return params;
	}

	@Override
	public String getTitle() {
		String name = null;
		if (connector != null) {
			try {
				name = connector.getDatabase().getDisplayName(connector);
			} catch (Exception ignored) {
				// no name
			}
		}
		return BatteryManager.getLocalizedText(UserPanel.class, "TITLE") + (name != null ? " (" + name + ")" : "");
	}

	@Override
	public ImageIcon getIcon() {
		return usersIconUrl == null ? null : (ImageIcon) IconLoader.getInstance().getIcon(usersIconUrl.toString());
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
		for (JComponent c : new JComponent[] { loginField, nameField, accessCombo, typeCombo, passwordField, confirmField, commentArea }) {
			c.setEnabled(enabled);
		}
	}

	@Override
	public int findMatches(String text) {
		if (text == null || text.isEmpty()) return 0;
		int count = 0;
		String t = text.toLowerCase();
		for (String s : new String[] { loginField.getText(), nameField.getText(), commentArea.getText() }) {
			if (s != null && s.toLowerCase().contains(t)) count++;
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
		map.put(getTitle(), fieldsPanel);
		return map;
	}

	@Override
	public Component open(Object params, int mode) {
		if (!(params instanceof Map)) {
			throw new IllegalArgumentException("Parameter params is invalid, call createParams() properly first");
		}
		Map<?, ?> map = (Map<?, ?>) params;
		this.mode = mode;
		connector = (DatabaseRef) map.get(CONNECTOR_KEY);
		String[] ids = (String[]) map.get(IDS_KEY);
		Object selected = map.get(SELECTED_KEY);
		// A selectedId entry wins over ids, and add mode overrides both. For example, selectedId
		// 12 gives "12", no selectedId with ids {"5","7"} gives "5", and mode 1 always gives "-1".
		usid = selected != null ? String.valueOf(selected) : (ids != null && ids.length > 0 ? ids[0] : null);
		if (mode == 1) usid = "-1";
		if (connector == null || !connector.isConnected() || usid == null) {
			throw new IllegalArgumentException("Parameter params is invalid, call createParams() properly first");
		}
		// The combo boxes are refilled on every open, with their entries in the key order of each
		// ValueMap.
		fillCombo(accessCombo, (ValueMap) map.get(ACCESS_KEY));
		fillCombo(typeCombo, (ValueMap) map.get(TYPES_KEY));
		// Only edit mode says that an empty field keeps the password. The other modes show the
		// minimum, with %count% replaced by 6.
		String hintKey = (mode == 2) ? "HINT_PASSWORD_KEEP" : "HINT_PASSWORD_NEW";
		passwordHint.setText(BatteryManager.getLocalizedText(UserPanel.class, hintKey,
				new String[] { "(%count%)" }, new String[] { String.valueOf(MIN_PASSWORD_LENGTH) }));
		if (progressHandler != null) {
			progressHandler.setStatus(BatteryManager.getLocalizedText(UserPanel.class, "LOADING"), MessageType.BUSY);
		}
		return this;
	}

	/** Fills a combo box with the entries of a value map. */
	private static void fillCombo(JComboBox<DeviceSelection> combo, ValueMap names) {
		combo.removeAllItems();
		if (names == null) return;
		for (Object key : names.keySet()) {
			// Keys and texts are stringified, so selectKey and selectedKey compare and return
			// plain strings.
			combo.addItem(new DeviceSelection(String.valueOf(key), String.valueOf(names.get(key))));
		}
	}

	/** Selects the combo box entry with the given key. */
	private static void selectKey(JComboBox<DeviceSelection> combo, String key) {
		// When no entry has the key, the current selection stays as it was, for example the first
		// entry that clearFields selected.
		for (int i = 0; i < combo.getItemCount(); i++) {
			if (String.valueOf(combo.getItemAt(i).getKey()).equals(key)) {
				combo.setSelectedIndex(i);
				return;
			}
		}
	}

	/** Returns the key of the selected combo box entry, or null. */
	private static String selectedKey(JComboBox<DeviceSelection> combo) {
		DeviceSelection item = (DeviceSelection) combo.getSelectedItem();
		return item == null ? null : String.valueOf(item.getKey());
	}

	@Override
	public void load(Object params, Properties keys) {
		try {
			connection = connector.getConnection(connector.getConnectionKey());
			// Add mode reads no row here, but the result set is still needed, because saveRecord
			// inserts through it with moveToInsertRow.
			resultSet = SysUserDao.queryUsersByIds(connector, connection, new String[] { usid }, 7,
					mode == 4 ? ResultSet.CONCUR_READ_ONLY : ResultSet.CONCUR_UPDATABLE);
			if (resultSet != null && mode != 1 && resultSet.next()) {
				keys.setProperty("USID", String.valueOf(resultSet.getInt("USID")));
				// The id is read from the first row, then the rows are rewound so that fillFields'
				// next() reaches the same row again.
				resultSet.beforeFirst();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean fillFields(Object params) {
		try {
			if (mode != 1 && resultSet != null && resultSet.next()) {
				// Copy mode shows the automatic id and an empty login, so the copy must get a
				// login of its own. Every other column is copied.
				idLabel.setText(mode == 3 ? BatteryManager.getLocalizedText(UserPanel.class, "AUTO_INCREMENT") : String.valueOf(resultSet.getInt("USID")));
				loginField.setText(mode == 3 ? "" : text(resultSet.getString("USLOGIN")));
				nameField.setText(text(resultSet.getString("USNAME")));
				selectKey(accessCombo, resultSet.getString("USACCESS"));
				selectKey(typeCombo, resultSet.getString("USTYPE"));
				commentArea.setText(text(resultSet.getString("USCOMMENT")));
				createdLabel.setText(stamp(resultSet.getTimestamp("USCREATED"), resultSet.getString("USCRUSER")));
				changedLabel.setText(stamp(resultSet.getTimestamp("USCHANGED"), resultSet.getString("USCHUSER")));
				return true;
			}
			// No row was read. This is correct only when adding, so edit, copy and view report
			// failure when the user row is missing.
			idLabel.setText(BatteryManager.getLocalizedText(UserPanel.class, "AUTO_INCREMENT"));
			return mode == 1;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private static String text(String s) {
		return s == null ? "" : s.trim();
	}

	private static String stamp(Timestamp ts, String user) {
		// Gives the timestamp followed by the trimmed user in parentheses, the timestamp alone
		// when the user is null, and "" when there is no timestamp.
		return ts == null ? "" : ts + (user != null ? " (" + user.trim() + ")" : "");
	}

	@Override
	public boolean commitRow(Object params) {
		if (progressHandler != null) {
			progressHandler.setStatus("", MessageType.NONE);
		}
		return true;
	}

	@Override
	public void onActivate(Object params) {
		loginField.requestFocusInWindow();
	}

	@Override
	public boolean validateInput(Object params) {
		// Checks run in this order: login, access role, password, uniqueness. The first failure
		// shows its message in the status bar and returns false.
		if (mode == 4 || resultSet == null) return false;
		String login = loginField.getText().trim();
		if (login.isEmpty()) {
			return error(BatteryManager.getLocalizedText(UserPanel.class, "ERROR_LOGIN"));
		}
		if (selectedKey(accessCombo) == null) {
			return error(BatteryManager.getLocalizedText(UserPanel.class, "ERROR_ACCESS"));
		}
		char[] pwd = passwordField.getPassword();
		char[] confirm = confirmField.getPassword();
		try {
			// Only edit mode with both fields empty keeps the stored password, so adding and
			// copying always require one. For example, in edit mode "abc" with an empty
			// confirmation fails the length check (3 < 6), and "abcdef" with "abcdeg" fails the
			// confirmation.
			boolean keep = (mode == 2 && pwd.length == 0 && confirm.length == 0);
			if (!keep && pwd.length < MIN_PASSWORD_LENGTH) {
				return error(BatteryManager.getLocalizedText(UserPanel.class, "ERROR_PASSWORD_LENGTH",
						new String[] { "(%count%)" }, new String[] { String.valueOf(MIN_PASSWORD_LENGTH) }));
			}
			if (!keep && !Arrays.equals(pwd, confirm)) {
				return error(BatteryManager.getLocalizedText(UserPanel.class, "ERROR_PASSWORD_CONFIRM"));
			}
		} finally {
			// The finally block wipes both arrays even when one of the checks above returns early.
			Arrays.fill(pwd, '\0');
			Arrays.fill(confirm, '\0');
		}
		// the login is unique
		try {
			// In edit mode a match whose id equals usid is the user being edited. When adding or
			// copying, any existing user with this login fails, and a query exception also blocks
			// saving.
			Integer other = SysUserDao.queryUserId(connector, connection, login);
			boolean own = (mode == 2 && other != null && String.valueOf(other).equals(usid));
			if (other != null && !own) {
				return error(BatteryManager.getLocalizedText(UserPanel.class, "ERROR_UNIQUE",
						new String[] { "(%login%)" }, new String[] { login }));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/** Shows an error in the status bar. */
	private boolean error(String message) {
		if (progressHandler != null) progressHandler.setStatus(message, MessageType.ERROR);
		return false;
	}

	@Override
	public boolean saveRecord(Object params, Properties keys) {
		if (progressHandler != null) {
			progressHandler.setStatus(BatteryManager.getLocalizedText(UserPanel.class, "SAVING"), MessageType.BUSY);
		}
		boolean result = false;
		DatabaseManager dbManager = BatteryManager.getInstance().getDatabaseManager();
		// The password is read once here and wiped in the finally block, whether or not the save
		// succeeds.
		char[] pwd = passwordField.getPassword();
		try {
			// Copy mode also inserts, so the copied values become a new row with its own id and
			// creation stamp.
			boolean insert = (mode == 1 || mode == 3);
			DbRecord oldRecord = null;
			int id;
			// the values written, in column order
			Map<String, Object> values = new java.util.LinkedHashMap<>();
			Timestamp now = new Timestamp(new Date().getTime());
			if (insert) {
				// The new id comes from the connector's sequence for SYSUSER. The row starts with
				// USROWSTATE "A" and the creation time and user.
				id = connector.nextId(connector.getSequence("SYSUSER"), "SYSUSER");
				values.put("USID", id);
				values.put("USROWSTATE", "A");
				values.put("USCREATED", now);
				values.put("USCRUSER", dbManager.getUserName(connector));
			} else {
				// first() moves back to the row load read, which requires a scrollable result set.
				// The old record is taken before any column is changed.
				resultSet.first();
				oldRecord = RecordMapper.toRecord(resultSet, connector, null);
				id = resultSet.getInt("USID");
				values.put("USCHANGED", now);
				values.put("USCHUSER", dbManager.getUserName(connector));
			}
			values.put("USLOGIN", loginField.getText().trim());
			values.put("USNAME", nameField.getText().trim());
			values.put("USACCESS", selectedKey(accessCombo));
			values.put("USTYPE", selectedKey(typeCombo));
			values.put("USCOMMENT", commentArea.getText());
			// The hash is written only when a password was entered. In edit mode with an empty
			// field, USPWDHASH is left out of values, so the stored hash stays as it is.
			if (pwd.length > 0) {
				values.put("USPWDHASH", SysUserDao.hashPassword(pwd));
			}
			if (insert) {
				// The cursor must be on the insert row before the update calls, or they would
				// change the current row instead of the new one.
				resultSet.moveToInsertRow();
			}
			for (Map.Entry<String, Object> v : values.entrySet()) {
				// Null values, such as an empty type combo box, are written as SQL NULL.
				if (v.getValue() == null) resultSet.updateNull(v.getKey());
				else resultSet.updateObject(v.getKey(), v.getValue());
			}
			if (insert) {
				connector.insertRow(resultSet);
				// The inserted record is built from the values map rather than read back, then
				// passed with its id to checkInsert.
				DbRecord newRecord = new DbRecord();
				newRecord.setConnector(connector);
				newRecord.setTableName("SYSUSER");
				for (Map.Entry<String, Object> v : values.entrySet()) {
					newRecord.setValue(v.getKey(), v.getValue());
				}
				dbManager.checkInsert(connector, "SYSUSER", newRecord, id);
			} else {
				connector.updateRow(resultSet);
				DbRecord newRecord = RecordMapper.toRecord(resultSet, connector, null);
				dbManager.checkUpdate(connector, "SYSUSER", oldRecord, newRecord, id);
			}
			// The id and the trimmed login are returned to the caller through keys.
			keys.setProperty("USID", String.valueOf(id));
			keys.setProperty("USLOGIN", loginField.getText().trim());
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Arrays.fill(pwd, '\0');
		}
		if (progressHandler != null) {
			if (result) progressHandler.setStatus("", MessageType.NONE);
			else progressHandler.setStatus(BatteryManager.getLocalizedText(UserPanel.class, "ERROR_SAVE"), MessageType.ERROR);
		}
		return result;
	}

	@Override
	public void onCancel(Object params) {
		// Closes the result set and releases the connection taken in load, ignoring any failure
		// while releasing. After this, validateInput refuses to save until load runs again.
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
		idLabel.setText("");
		loginField.setText("");
		nameField.setText("");
		passwordField.setText("");
		confirmField.setText("");
		commentArea.setText("");
		createdLabel.setText("");
		changedLabel.setText("");
		// The combo boxes go back to their first entry when they have any. The password hint is
		// left as open set it.
		if (accessCombo.getItemCount() > 0) accessCombo.setSelectedIndex(0);
		if (typeCombo.getItemCount() > 0) typeCombo.setSelectedIndex(0);
	}
}
