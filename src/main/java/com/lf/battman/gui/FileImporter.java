package com.lf.battman.gui;

import com.lf.battman.core.BatteryManager;
import com.lf.battman.core.DatabaseSetup;
import com.lf.battman.devices.MeasurementImportDialog;
import com.lf.commons.config.Config;
import com.lf.commons.config.handler.ConfigDatabaseHandler;
import com.lf.commons.db.DbRecord;
import com.lf.commons.db.DbUtil;
import com.lf.commons.model.data.DbVariable;
import com.lf.commons.plugin.file.ImportFilter;
import com.lf.commons.util.ValueMap;

import java.io.BufferedReader;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.logging.Level;

import javax.swing.SwingUtilities;

/**
 * Imports device data files (the records a device logged into files, one {@link DbUtil#parseRecord} line
 * each): reads the first record of each file as its header and counts its records, then lets the user
 * confirm the import in the {@link MeasurementImportDialog}.
 */
public final class FileImporter {

	private FileImporter() {
	}

	/**
	 * Reads the device data files and opens the import dialog for them.<br><br>
	 * 
	 * @param files the files
	 * @param filter an import filter plugin, or null
	 */
	public static void importFiles(File[] files, ImportFilter filter) {
		BatteryManager manager = BatteryManager.getInstance();
		Config config = new Config();
		config.init();
		config.addHandler(new ConfigDatabaseHandler(manager.getDatabaseManager()));
		ValueMap<File, DbRecord> headers = new ValueMap<File, DbRecord>();
		Hashtable<File, Integer> datasets = new Hashtable<File, Integer>();
		for (File file : files) {
			int count = 0;
			try (BufferedReader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
				String line;
				while ((line = reader.readLine()) != null) {
					if (count == 0) {
						headers.put(file, DbUtil.parseRecord(line, config));
					}
					count++;
				}
				datasets.put(file, Integer.valueOf(count));
			} catch (Exception e) {
				BatteryManager.log2(Level.WARNING, "Device data file " + file + " cannot be imported: " + e.getMessage());
			}
		}
		DbVariable database = new DbVariable(DatabaseSetup.getActiveConnector());
		Runnable dialog = () -> MeasurementImportDialog.showImportDialog(manager.getMainWindow(), files, headers, datasets, database);
		if (SwingUtilities.isEventDispatchThread()) {
			dialog.run();
		} else {
			SwingUtilities.invokeLater(dialog);
		}
	}
}
