package com.lf.battman.gui;

import com.lf.battman.core.AppPreferences;
import com.lf.battman.core.BatteryManager;
import com.lf.battman.core.DatabaseSetup;
import com.lf.battman.core.DialogManager;
import com.lf.battman.device.ChargerDriver;
import com.lf.battman.device.CustomDevice;
import com.lf.battman.device.SerialDevice;
import com.lf.commons.config.Config;
import com.lf.commons.db.DatabaseRef;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;
import com.lf.commons.io.FileMatcher;
import com.lf.commons.io.FileUtils;
import com.lf.commons.swing.status.MessageType;
import com.lf.commons.wizard.BackupCreateWizard;
import com.lf.commons.wizard.BackupRestoreWizard;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.logging.Level;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * The maintenance actions of the main window's menus: import and export of the preferences, the initial
 * datasets (a device row for each supported device model), the backup wizards and the device data files.
 */
public final class MaintenanceActions {

	@TranslationTexts(entries = {
			@TranslationEntry(key = "IMPORT_TITLE", text = "Import Preferences"),
			@TranslationEntry(key = "EXPORT_TITLE", text = "Export Preferences"),
			@TranslationEntry(key = "IMPORTED", text = "Preferences imported from %file%, restart the program to apply all of them"),
			@TranslationEntry(key = "EXPORTED", text = "Preferences exported to %file%"),
			@TranslationEntry(key = "FILE_ERROR", text = "Error: the file %file% could not be accessed"),
			@TranslationEntry(key = "NO_CONNECTION", text = "Please connect to a database first"),
			@TranslationEntry(key = "DATASETS_CREATED", text = "%count% devices added to the database"),
			@TranslationEntry(key = "DATASETS_ERROR", text = "Error: the initial datasets could not be created"),
			@TranslationEntry(key = "NO_FILE_LOGS", text = "There are no device data files in %dir%"),
	})
	private MaintenanceActions() {
	}

	private static String text(String key, String name, String value) {
		return BatteryManager.getLocalizedText(MaintenanceActions.class, key, new String[] {"(%" + name + "%)"}, new String[] {value});
	}

	private static void show(String message, MessageType type) {
		BatteryManager.getInstance().getMainWindow().statusBar.showMessage(message, type, 10000);
	}

	private static File chooseFile(String titleKey, boolean save) {
		JFileChooser chooser = new JFileChooser(BatteryManager.getInstance().getOptions().getDocumentDirectory());
		chooser.setDialogTitle(BatteryManager.getLocalizedText(MaintenanceActions.class, titleKey));
		chooser.setFileFilter(new FileNameExtensionFilter("*.conf", "conf"));
		MainWindow window = BatteryManager.getInstance().getMainWindow();
		int result = save ? chooser.showSaveDialog(window) : chooser.showOpenDialog(window);
		return result == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
	}

	/**
	 * Reads preferences from a file chosen by the user into the configuration and saves it.
	 */
	public static void importPreferences() {
		File file = chooseFile("IMPORT_TITLE", false);
		if (file == null) {
			return;
		}
		AppPreferences prefs = BatteryManager.getInstance().getOptions();
		try {
			Config imported = new Config();
			imported.load(file);
			for (String key : imported.getValues().keySet()) {
				prefs.getConfig().put(key, imported.getValues().get(key));
			}
			prefs.getConfig().save(prefs.getConfigFile());
			show(text("IMPORTED", "file", file.toString()), MessageType.INFO);
		} catch (Exception e) {
			BatteryManager.log2(Level.WARNING, "Could not import the preferences " + file + ": " + e);
			show(text("FILE_ERROR", "file", file.toString()), MessageType.ERROR);
		}
	}

	/**
	 * Saves the preferences and writes them into a file chosen by the user.
	 */
	public static void exportPreferences() {
		File file = chooseFile("EXPORT_TITLE", true);
		if (file == null) {
			return;
		}
		AppPreferences prefs = BatteryManager.getInstance().getOptions();
		try {
			prefs.save();
			prefs.getConfig().save(file);
			show(text("EXPORTED", "file", file.toString()), MessageType.INFO);
		} catch (Exception e) {
			BatteryManager.log2(Level.WARNING, "Could not export the preferences " + file + ": " + e);
			show(text("FILE_ERROR", "file", file.toString()), MessageType.ERROR);
		}
	}

	/**
	 * Adds a device row for each supported device model that the active database does not hold yet, so
	 * that the device wizard finds one for each device.
	 */
	public static void createInitialDatasets() {
		DatabaseRef ref = DatabaseSetup.getActiveConnector();
		if (ref == null) {
			show(BatteryManager.getLocalizedText(MaintenanceActions.class, "NO_CONNECTION"), MessageType.ERROR);
			return;
		}
		Set<String> models = new LinkedHashSet<String>();
		for (String[] names : new String[][] {SerialDevice.getModelNames(false), CustomDevice.getModelNames(false),
				ChargerDriver.listDeviceNames(false)}) {
			for (String name : names) {
				models.add(name);
			}
		}
		Connection conn = ref.getConnection();
		int count = 0;
		try (PreparedStatement exists = conn.prepareStatement(ref.prepare("select count(*) from %DEVICE% where DVTYPE=?"));
				PreparedStatement insert = conn.prepareStatement(ref.prepare(
						"insert into %DEVICE% (DVID,DVROWSTATE,DVNAME,DVTYPE,DVCREATED,DVCRUSER) values (?,'A',?,?,?,?)"))) {
			for (String model : models) {
				exists.setString(1, model);
				try (ResultSet rs = exists.executeQuery()) {
					if (rs.next() && rs.getInt(1) > 0) {
						continue;
					}
				}
				insert.setInt(1, ref.nextId(ref.getSequence("DEVICE"), "DEVICE"));
				insert.setString(2, model);
				insert.setString(3, model);
				insert.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
				insert.setString(5, ref.getUserName());
				insert.executeUpdate();
				count++;
			}
			show(text("DATASETS_CREATED", "count", String.valueOf(count)), MessageType.INFO);
		} catch (Exception e) {
			BatteryManager.log2(Level.WARNING, "Could not create the initial datasets: " + e);
			show(BatteryManager.getLocalizedText(MaintenanceActions.class, "DATASETS_ERROR"), MessageType.ERROR);
		} finally {
			ref.releaseConnection(conn, (String) null);
		}
	}

	/**
	 * Opens the wizard that creates a backup of a database.
	 */
	public static void createBackup() {
		((BackupCreateWizard) DialogManager.getInstance().openDialog(DialogManager.backupCreateWizardKey)).showDialog();
	}

	/**
	 * Opens the wizard that restores a database from a backup.
	 */
	public static void restoreBackup() {
		((BackupRestoreWizard) DialogManager.getInstance().openDialog(DialogManager.backupRestoreWizardKey)).showDialog();
	}

	/**
	 * Offers the device data files of a folder for import.<br><br>
	 * 
	 * @param directory the folder, null for the device data folder of the preferences
	 * @param filter the files to offer, null for the device data files
	 */
	public static void showFileLogs(File directory, FileMatcher filter) {
		AppPreferences prefs = BatteryManager.getInstance().getOptions();
		File dir = directory != null ? directory : prefs.getDevDataDir();
		File[] files = FileUtils.listFiles(dir, filter != null ? filter : prefs.getFilter("FILTER_FILE_LOGS"));
		if (files.length == 0) {
			show(text("NO_FILE_LOGS", "dir", dir.toString()), MessageType.INFO);
			return;
		}
		FileImporter.importFiles(files, null);
	}
}
