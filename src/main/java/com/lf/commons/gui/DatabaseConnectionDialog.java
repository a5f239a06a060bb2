package com.lf.commons.gui;

import com.lf.commons.api.ConnectionSettings;
import com.lf.commons.db.AbstractDatabaseManager;
import com.lf.commons.db.DatabaseInfo;
import com.lf.commons.db.DatabaseRegistry;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.Vector;

/**
 * The {@link ConnectionDialog} of the application's database manager: it lists the stored
 * connection descriptions of the registry and, when saved, hands the edited list to the
 * connection settings.
 */
public class DatabaseConnectionDialog extends ConnectionDialog {

	private static final long serialVersionUID = 1L;

	private DatabaseRegistry registry;
	private ConnectionSettings settings;
	private String helpId;

	/**
	 * creates the dialog
	 *
	 * @param owner the owner frame, may be null
	 */
	public DatabaseConnectionDialog(Frame owner) {
		super(owner);
	}

	/**
	 * creates the dialog
	 *
	 * @param owner the owner dialog, may be null
	 */
	public DatabaseConnectionDialog(Dialog owner) {
		super(owner);
	}

	/**
	 * sets the registry whose connections are listed (and whose drivers and schemas are offered)
	 */
	public void setDatabaseRegistry(DatabaseRegistry registry) {
		this.registry = registry;
		if (registry instanceof AbstractDatabaseManager) {
			setManager((AbstractDatabaseManager) registry);
		}
		setConnections(null);
	}

	/**
	 * sets the connections to edit: the stored connections of the registry (with their ids), followed by those
	 * of the given ones (e.g. the application's presets) whose name is not stored
	 */
	@Override
	public void setConnections(Vector<DatabaseInfo> connections) {
		final Vector<DatabaseInfo> v = new Vector<>();
		final java.util.Set<String> names = new java.util.HashSet<>();
		for (DatabaseInfo info : registry != null ? registry.getDatabaseInfos() : new DatabaseInfo[0]) {
			v.add(info);
			names.add(info.getName(""));
		}
		for (DatabaseInfo info : connections != null ? connections : new Vector<DatabaseInfo>()) {
			if (names.add(info.getName(""))) {
				v.add(info);
			}
		}
		super.setConnections(v);
	}

	/** returns the registry */
	public DatabaseRegistry getDatabaseRegistry() {
		return registry;
	}

	/**
	 * sets where the edited connections are stored when the dialog is saved
	 */
	public void setConnectionSettings(ConnectionSettings settings) {
		this.settings = settings;
	}

	/** sets the help id of the dialog */
	public void setHelpId(String helpId) {
		this.helpId = helpId;
		getRootPane().putClientProperty("helpId", helpId);
	}

	/** returns the help id of the dialog */
	public String getHelpId() {
		return helpId;
	}

	/**
	 * shows the dialog; when saved, the edited connections are stored in the connection settings
	 */
	@Override
	public int showDialog() {
		final int r = super.showDialog();
		if (r != CANCEL && settings != null) {
			settings.updateDatabaseInfos(getConnections());
		}
		return r;
	}
}
