/*
 * Edits a list of database connection settings in a modal dialog, with a list on the left and a
 * form on the right. The list holds copies of the given DatabaseInfo objects. current is the entry
 * bound to the form: apply() writes the form into its Config, and show() refills the form from an
 * entry. Most actions that change the selection, copy, add, save, test or read the list call
 * apply() first so typed values are not lost. Closing with Save or Save and Connect first checks
 * that every entry has a name, then records the result code and the selected entries for getResult
 * and getSelection.
 */
package com.lf.commons.gui;

import com.lf.commons.config.Config;
import com.lf.commons.db.AbstractDatabaseManager;
import com.lf.commons.db.DatabaseInfo;
import com.lf.commons.db.DatabaseRef;
import com.lf.commons.db.DriverDescriptor;
import com.lf.commons.dialog.SelectionDialog;
import com.lf.commons.docking.DockingManager;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;

/**
 * The dialog editing the list of database connections: name, driver, host, port, database, user,
 * password and the physical names of the application's schemas of each connection. The dialog works
 * on copies; {@link #getConnections()} returns the edited list after {@link #showDialog()} returned
 * 1 (save) or 2 (save and connect the selected connection).
 */
public class ConnectionDialog extends SelectionDialog {

	private static final long serialVersionUID = 1L;

	/** result: cancelled */
	public static final int CANCEL = 0;
	/** result: saved */
	public static final int SAVE = 1;
	/** result: saved, connect the selected connection */
	public static final int CONNECT = 2;

	/**
	 * Holds the edited copies, not the objects passed to setConnections.
	 */
	private final DefaultListModel<DatabaseInfo> model = new DefaultListModel<>();
	private final JList<DatabaseInfo> list = new JList<>(model);
	private final JTextField nameField = new JTextField(24);
	private final JComboBox<DriverDescriptor> driverCombo = new JComboBox<>();
	private final JTextField hostField = new JTextField(24);
	private final JTextField portField = new JTextField(6);
	private final JTextField databaseField = new JTextField(24);
	private final JTextField userField = new JTextField(16);
	private final JPasswordField passwordField = new JPasswordField(16);
	private final JCheckBox savePasswordCheck = new JCheckBox("Save password");
	private final JCheckBox readOnlyCheck = new JCheckBox("Read only");
	private final JPanel schemaPanel = new JPanel(new GridBagLayout());
	/**
	 * Maps each schema name to its input field, in the manager's order. setManager rebuilds it,
	 * and show, apply and newInfo read it.
	 */
	private final Map<String, JTextField> schemaFields = new LinkedHashMap<>();
	private final JPanel form = new JPanel(new GridBagLayout());

	/** the manager giving drivers and schemas, may be null */
	protected AbstractDatabaseManager manager;
	/** the docking manager of the main window, may be null */
	protected DockingManager dockingManager;
	/**
	 * The entry whose values the form shows. null means the form is cleared and disabled, and
	 * apply() then does nothing.
	 */
	private DatabaseInfo current;
	private int result = CANCEL;
	/**
	 * The entries selected at the last close; empty until the dialog has been closed once or after
	 * reset().
	 */
	private DatabaseInfo[] selection = new DatabaseInfo[0];

	/**
	 * creates the dialog
	 *
	 * @param owner the owner frame, may be null
	 */
	public ConnectionDialog(Frame owner) {
		super(owner, "Database Connections", true);
		build();
	}

	/**
	 * creates the dialog
	 *
	 * @param owner the owner dialog, may be null (the dialog is placed over it)
	 */
	public ConnectionDialog(Dialog owner) {
		// The owner is not passed to the superclass and only positions the dialog. Positioning
		// happens after build() has set the size, so the placement uses the final 700 by 520.
		super((Frame) null, "Database Connections", true);
		build();
		setLocationRelativeTo(owner);
	}

	private void build() {
		setName("ConnectionDialog");
		setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setName("listConnections");
		// On a settled change, the old entry takes the form's values before the form switches to
		// the new one. Reversing the two calls would drop the old entry's edits.
		list.addListSelectionListener(e -> {
			if (!e.getValueIsAdjusting()) {
				apply();
				show(list.getSelectedValue());
			}
		});
		final JPanel left = new JPanel(new BorderLayout(4, 4));
		left.add(new JScrollPane(list), BorderLayout.CENTER);
		final JPanel listButtons = new JPanel(new java.awt.GridLayout(1, 3, 4, 0));
		listButtons.add(button("New", "buttonNew", e -> addConnection(newInfo())));
		listButtons.add(button("Copy", "buttonCopy", e -> {
			apply();
			if (current != null) {
				// The copy includes unsaved edits because apply() ran first. It loses its
				// connection id and gets a new name, so "Prod" becomes "Prod (copy)".
				final DatabaseInfo c = copy(current, true);
				c.getConfig().put(DatabaseInfo.VAR_CONNECTION_NAME, current.getName("") + " (copy)");
				addConnection(c);
			}
		}));
		listButtons.add(button("Delete", "buttonDelete", e -> {
			final int i = list.getSelectedIndex();
			if (i >= 0) {
				// Clearing current first stops any selection change caused by the removal from
				// writing the form into the deleted entry. The entry now at the same index is then
				// selected, or the new last one when the last entry was removed.
				current = null;
				model.remove(i);
				if (!model.isEmpty()) {
					list.setSelectedIndex(Math.min(i, model.size() - 1));
				} else {
					show(null);
				}
			}
		}));
		left.add(listButtons, BorderLayout.SOUTH);

		nameField.setName("textField_VAR_CONNECTION_NAME");
		driverCombo.setName("comboBox_VAR_CONNECTOR_TYPE");
		hostField.setName("textField_PARAM_DB_HOST");
		portField.setName("textField_PARAM_DB_PORT");
		databaseField.setName("textField_PARAM_DB_NAME");
		userField.setName("textField_PARAM_DB_USER");
		passwordField.setName("passwordField_PARAM_DB_USER_PWD");
		// addRow returns the next free row, so row is 9 after the nine rows. The schema panel
		// takes row 9 across both columns, and an empty filler with vertical weight takes row 10.
		int row = 0;
		row = addRow(form, row, "Name:", nameField);
		row = addRow(form, row, "Driver:", driverCombo);
		row = addRow(form, row, "Host:", hostField);
		row = addRow(form, row, "Port:", portField);
		row = addRow(form, row, "Database:", databaseField);
		row = addRow(form, row, "User:", userField);
		row = addRow(form, row, "Password:", passwordField);
		row = addRow(form, row, "", savePasswordCheck);
		row = addRow(form, row, "", readOnlyCheck);
		schemaPanel.setBorder(BorderFactory.createTitledBorder("Schemas"));
		final GridBagConstraints sc = new GridBagConstraints();
		sc.gridx = 0;
		sc.gridy = row;
		sc.gridwidth = 2;
		sc.fill = GridBagConstraints.HORIZONTAL;
		sc.insets = new Insets(8, 4, 4, 4);
		form.add(schemaPanel, sc);
		final GridBagConstraints filler = new GridBagConstraints();
		filler.gridy = row + 1;
		filler.weighty = 1;
		form.add(new JLabel(), filler);
		final JPanel right = new JPanel(new BorderLayout());
		right.add(form, BorderLayout.NORTH);
		right.add(buttonRow(button("Test", "buttonTest", e -> test())), BorderLayout.SOUTH);

		final JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, new JScrollPane(right));
		split.setDividerLocation(250);
		final JPanel buttons = buttonRow(button("Save", "BUTTON_OK", e -> close(SAVE)), button("Save and Connect", "BUTTON_CONNECT", e -> close(CONNECT)),
				button("Cancel", "BUTTON_CANCEL", e -> close(CANCEL)));
		getContentPane().setLayout(new BorderLayout(4, 4));
		getContentPane().add(split, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setSize(700, 520);
		// Starts with no entry bound, so the form is disabled until connections are set.
		show(null);
	}

	private static JButton button(String text, String name, java.awt.event.ActionListener l) {
		final JButton b = new JButton(text);
		b.setName(name);
		b.addActionListener(l);
		return b;
	}

	private static JPanel buttonRow(JButton... buttons) {
		final JPanel p = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		for (JButton b : buttons) {
			p.add(b);
		}
		return p;
	}

	/**
	 * Puts the label in column 0 and the field in column 1, which alone takes extra width, and
	 * returns row + 1.
	 */
	private static int addRow(JPanel panel, int row, String label, JComponent field) {
		final GridBagConstraints l = new GridBagConstraints();
		l.gridx = 0;
		l.gridy = row;
		l.anchor = GridBagConstraints.WEST;
		l.insets = new Insets(2, 4, 2, 4);
		panel.add(new JLabel(label), l);
		final GridBagConstraints f = new GridBagConstraints();
		f.gridx = 1;
		f.gridy = row;
		f.weightx = 1;
		f.fill = GridBagConstraints.HORIZONTAL;
		f.insets = new Insets(2, 4, 2, 4);
		panel.add(field, f);
		return row + 1;
	}

	/**
	 * closes the dialog with the given key (e.g. 27 for escape)
	 */
	public void setCloseKey(int keyCode) {
		// The key works without modifiers anywhere in the window and closes as Cancel, though the
		// form is still applied to the copies.
		getRootPane().registerKeyboardAction(e -> close(CANCEL), KeyStroke.getKeyStroke(keyCode, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
	}

	/**
	 * sets the manager that gives the drivers and schemas
	 */
	public void setManager(AbstractDatabaseManager manager) {
		this.manager = manager;
		// The driver list and the schema fields are rebuilt from the manager; with a null manager
		// both stay empty.
		driverCombo.removeAllItems();
		if (manager != null) {
			for (DriverDescriptor d : manager.getDrivers()) {
				driverCombo.addItem(d);
			}
		}
		schemaPanel.removeAll();
		schemaFields.clear();
		int row = 0;
		if (manager != null) {
			for (String s : manager.getSchemaNames()) {
				final JTextField f = new JTextField(16);
				f.setName("textField_SCHEMA_" + s);
				schemaFields.put(s, f);
				row = addRow(schemaPanel, row, s + ":", f);
			}
		}
		// Refills the form from the current entry, including the newly built schema fields.
		show(current);
	}

	/** sets the docking manager of the main window */
	public void setDockingManager(DockingManager dockingManager) {
		this.dockingManager = dockingManager;
	}

	/**
	 * sets the connections to edit (copies are edited)
	 */
	public void setConnections(Vector<DatabaseInfo> connections) {
		model.clear();
		current = null;
		if (connections != null) {
			for (DatabaseInfo info : connections) {
				// Copies keep their id. copy(Config) copies nested Config values deeply, while
				// other values are shared.
				model.addElement(copy(info, false));
			}
		}
		if (!model.isEmpty()) {
			// Selecting the first entry fires the list listener, which binds it to the form; with
			// no entries the form is cleared instead.
			list.setSelectedIndex(0);
		} else {
			show(null);
		}
	}

	/**
	 * returns the edited connections
	 */
	public DatabaseInfo[] getConnections() {
		// Applies pending form edits so the returned array matches what is on screen.
		apply();
		final DatabaseInfo[] a = new DatabaseInfo[model.size()];
		model.copyInto(a);
		return a;
	}

	/**
	 * returns the connections selected when the dialog was closed
	 */
	@Override
	public DatabaseInfo[] getSelection() {
		// Returns a copy, so callers cannot change the stored array; with single selection it
		// holds at most one entry.
		return selection.clone();
	}

	/** returns how the dialog was closed: {@link #CANCEL}, {@link #SAVE} or {@link #CONNECT} */
	@Override
	public int getResult() {
		return result;
	}

	/**
	 * selects the connection with the given name
	 */
	public void selectConnection(String name) {
		for (int i = 0; i < model.size(); i++) {
			// Matches on the stored name with no default. The first match wins, and a null name
			// selects nothing.
			if (name != null && name.equals(model.get(i).getName(null))) {
				list.setSelectedIndex(i);
				list.ensureIndexIsVisible(i);
				return;
			}
		}
	}

	/**
	 * adds a new connection with default values if there is none
	 */
	public void createDefaults() {
		if (model.isEmpty()) {
			addConnection(newInfo());
		}
	}

	/**
	 * clears the dialog for a new use
	 */
	public void reset() {
		model.clear();
		current = null;
		result = CANCEL;
		selection = new DatabaseInfo[0];
		show(null);
	}

	/**
	 * shows the dialog modally
	 *
	 * @return {@link #CANCEL}, {@link #SAVE} or {@link #CONNECT}
	 */
	public int showDialog() {
		// setVisible blocks because the dialog is modal. Closing through the window frame only
		// hides the dialog, so result stays CANCEL.
		result = CANCEL;
		setVisible(true);
		return result;
	}

	private void close(int r) {
		apply();
		// Cancel skips validation. A failed check shows the message, keeps the dialog open and
		// leaves result unchanged.
		if (r != CANCEL) {
			final String error = validateCurrent();
			if (error != null) {
				JOptionPane.showMessageDialog(this, error, getTitle(), JOptionPane.WARNING_MESSAGE);
				return;
			}
		}
		result = r;
		final List<DatabaseInfo> sel = new ArrayList<>(list.getSelectedValuesList());
		selection = sel.toArray(new DatabaseInfo[0]);
		setVisible(false);
	}

	private String validateCurrent() {
		// Checks every entry, not just the shown one; a name of only spaces counts as missing.
		for (int i = 0; i < model.size(); i++) {
			final DatabaseInfo info = model.get(i);
			if (info.getName("").trim().isEmpty()) {
				return "Every connection needs a name";
			}
		}
		return null;
	}

	private void addConnection(DatabaseInfo info) {
		// Saves the shown entry before the new one is selected and shown.
		apply();
		model.addElement(info);
		list.setSelectedIndex(model.size() - 1);
	}

	private DatabaseInfo newInfo() {
		final Config c = new Config();
		// A new entry starts as "New Connection" on localhost, with the driver currently chosen in
		// the combo if there is one. Each schema is mapped to its own name, so schema main maps to
		// main.
		c.put(DatabaseInfo.VAR_CONNECTION_NAME, "New Connection");
		final DriverDescriptor d = (DriverDescriptor) driverCombo.getSelectedItem();
		if (d != null) {
			c.put(DatabaseInfo.VAR_CONNECTOR_TYPE, d.getName());
		}
		c.put("PARAM_DB_HOST", "localhost");
		final Config schemas = new Config();
		for (String s : schemaFields.keySet()) {
			schemas.put(s, s);
		}
		c.put(DatabaseInfo.PARAM_DB_SCHEMAS, schemas);
		return new DatabaseInfo(manager != null ? manager.getSchemaNames() : new String[0], c, manager);
	}

	private DatabaseInfo copy(DatabaseInfo info, boolean newId) {
		final Config c = copy(info.getConfig());
		if (newId) {
			// Without the connection id, the constructor taking the schema names is used. Either
			// way the entry's own manager is kept, falling back to the dialog's manager.
			c.remove(DatabaseInfo.VAR_CONNECTION_ID);
			return new DatabaseInfo(info.getSchemas(), c, info.getManager() != null ? info.getManager() : manager);
		}
		return new DatabaseInfo(info.getId(null), c, info.getManager() != null ? info.getManager() : manager);
	}

	private static Config copy(Config src) {
		final Config c = new Config();
		for (Map.Entry<String, Object> e : src.getValues().entrySet()) {
			// Only nested Config values are copied again; strings and other objects are shared
			// between source and copy.
			c.put(e.getKey(), e.getValue() instanceof Config ? copy((Config) e.getValue()) : e.getValue());
		}
		return c;
	}

	private static String text(Config c, String key) {
		// Missing values read as an empty string for the text fields.
		final Object o = c.get(key, String.class, null);
		return o == null ? "" : o.toString();
	}

	private void show(DatabaseInfo info) {
		current = info;
		final boolean on = info != null;
		// Labels and fields of the form are toggled here. The schema fields are toggled separately
		// because disabling their panel does not reach its children.
		for (java.awt.Component comp : form.getComponents()) {
			comp.setEnabled(on);
		}
		for (JTextField f : schemaFields.values()) {
			f.setEnabled(on);
		}
		// With no entry, only the text fields are cleared; the combo and the checkboxes keep their
		// last state while disabled.
		if (!on) {
			nameField.setText("");
			hostField.setText("");
			portField.setText("");
			databaseField.setText("");
			userField.setText("");
			passwordField.setText("");
			for (JTextField f : schemaFields.values()) {
				f.setText("");
			}
			return;
		}
		final Config c = info.getConfig();
		nameField.setText(info.getName(""));
		final DriverDescriptor d = manager != null ? manager.findDriver(text(c, DatabaseInfo.VAR_CONNECTOR_TYPE)) : null;
		driverCombo.setSelectedItem(d);
		hostField.setText(text(c, "PARAM_DB_HOST"));
		portField.setText(text(c, "PARAM_DB_PORT"));
		databaseField.setText(text(c, "PARAM_DB_NAME"));
		userField.setText(text(c, "PARAM_DB_USER"));
		passwordField.setText(text(c, "PARAM_DB_USER_PWD"));
		savePasswordCheck.setSelected(c.getBoolean("PARAM_DB_SAVE_USER_PWD", false));
		readOnlyCheck.setSelected(c.getBoolean("VAR_READONLY", false));
		for (Map.Entry<String, JTextField> e : schemaFields.entrySet()) {
			e.getValue().setText(info.getSchema(e.getKey()));
		}
	}

	private void apply() {
		final DatabaseInfo info = current;
		if (info == null) {
			return;
		}
		final Config c = info.getConfig();
		c.put(DatabaseInfo.VAR_CONNECTION_NAME, nameField.getText().trim());
		final DriverDescriptor d = (DriverDescriptor) driverCombo.getSelectedItem();
		// The stored connector type is replaced only when the chosen driver does not match it, so
		// a stored value that the driver matches stays as written.
		if (d != null && !d.matches(text(c, DatabaseInfo.VAR_CONNECTOR_TYPE))) {
			c.put(DatabaseInfo.VAR_CONNECTOR_TYPE, d.getName());
		}
		put(c, "PARAM_DB_HOST", hostField.getText());
		put(c, "PARAM_DB_PORT", portField.getText());
		put(c, "PARAM_DB_NAME", databaseField.getText());
		put(c, "PARAM_DB_USER", userField.getText());
		// The password is stored untrimmed, even when empty. Save-password is stored as the text
		// "true" or "false", and read-only as a Boolean.
		c.put("PARAM_DB_USER_PWD", new String(passwordField.getPassword()));
		c.put("PARAM_DB_SAVE_USER_PWD", String.valueOf(savePasswordCheck.isSelected()));
		c.put("VAR_READONLY", Boolean.valueOf(readOnlyCheck.isSelected()));
		if (!schemaFields.isEmpty()) {
			final Config schemas = new Config();
			for (Map.Entry<String, JTextField> e : schemaFields.entrySet()) {
				final String v = e.getValue().getText().trim();
				// A blank schema field falls back to the schema's own name: leaving the field for
				// main empty stores main for main.
				schemas.put(e.getKey(), v.isEmpty() ? e.getKey() : v);
			}
			c.put(DatabaseInfo.PARAM_DB_SCHEMAS, schemas);
		}
		// Repaints so that a changed name shows in the list at once.
		list.repaint();
	}

	private static void put(Config c, String key, String value) {
		// Null or blank input is stored as null, and " db1 " is stored as "db1".
		final String v = value == null ? "" : value.trim();
		c.put(key, v.isEmpty() ? null : v);
	}

	private void test() {
		apply();
		// Needs both a bound entry and a manager; otherwise the button does nothing.
		if (current == null || manager == null) {
			return;
		}
		final DatabaseRef ref = manager.createDatabaseRef(current, false);
		String msg;
		int type = JOptionPane.INFORMATION_MESSAGE;
		// A null reference from the manager is reported as a missing driver.
		if (ref == null) {
			msg = "The driver of this connection is not available.";
			type = JOptionPane.ERROR_MESSAGE;
		} else {
			// Opens with the reference's own URL. Only a successful open is disconnected again,
			// after its product and version are read.
			final int status = ref.open(ref.getConnectionUrl());
			if (status == DatabaseRef.OPEN_OK) {
				msg = "Connected to " + ref.getDatabaseProduct() + " " + ref.getDatabaseVersion() + ".";
				ref.disconnect();
			} else if (status == DatabaseRef.OPEN_AUTH_REQUIRED) {
				msg = "The database refused the user name or password.";
				type = JOptionPane.WARNING_MESSAGE;
			} else {
				msg = "The database could not be reached:\n" + ref.getDisplayUrl(ref.getConnectionUrl());
				type = JOptionPane.ERROR_MESSAGE;
			}
		}
		JOptionPane.showMessageDialog(this, msg, "Test Connection", type);
	}
}
