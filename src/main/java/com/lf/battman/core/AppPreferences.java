package com.lf.battman.core;

import java.awt.Rectangle;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.lf.commons.config.Config;
import com.lf.commons.config.Settings;
import com.lf.commons.io.FileMatcher;
import com.lf.commons.io.FileTypeFilter;
import com.lf.commons.search.files.FindResult;
import com.lf.commons.search.vfs.VfsFindResult;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitRef;

/**
 * The preference store of the configuration folder.<br><br>
 * 
 * It holds the configuration file (a {@link Config}), the registered units, nodes and windows whose
 * state is restored from it when they are registered and written back to it when the preferences
 * are saved, the folders below the configuration folder and the file filters of the program.
 */
public class AppPreferences {

	/** Extensions of the device data files (the files a device logs into the device data folder). */
	public static final String[] DEVICE_DATA_EXTENSIONS = {"csv"};

	private static final Logger LOGGER = Logger.getLogger(AppPreferences.class.getName());

	private final File directory;
	private final File configFile;
	private final Settings config = new Settings();
	private final boolean newConfiguration;
	private boolean locked = true;

	/** registered units, nodes, dialogs and windows by name */
	private final Map<String,Object> units = new LinkedHashMap<String,Object>();

	/** named lists of search results */
	private final Map<String,List<Object>> entries = new LinkedHashMap<String,List<Object>>();

	/**
	 * Creates the preferences of a configuration folder and loads its configuration file, if there is one.<br><br>
	 * 
	 * @param directory the configuration folder
	 * @param fileName the name of the configuration file in it
	 */
	public AppPreferences(File directory, String fileName) {
		this.directory = directory;
		this.configFile = new File(directory, fileName);
		this.newConfiguration = !configFile.isFile();
		if (!newConfiguration) {
			try {
				config.load(configFile);
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "Could not read the configuration " + configFile, e);
			}
		}
	}

	/**
	 * Returns the configuration.<br><br>
	 * 
	 * @return the configuration
	 */
	public Config getConfig() {
		return config;
	}

	/** @return the configuration (see {@link #getConfig()}) */
	public Config getStore() {
		return config;
	}

	/** @return the configuration (see {@link #getConfig()}) */
	public Settings getSettings() {
		return config;
	}

	/** @return the configuration (see {@link #getConfig()}) */
	public Config getOptions() {
		return config;
	}

	/** @return the configuration (see {@link #getConfig()}) */
	public Config getOptionsKey() {
		return config;
	}

	/**
	 * Tells whether the configuration file did not exist when the program started.<br><br>
	 * 
	 * @return true for a new configuration
	 */
	public boolean isNewConfiguration() {
		return newConfiguration;
	}

	/**
	 * Locks or unlocks the preferences: while locked, they are not saved.<br><br>
	 * 
	 * @param locked the lock state
	 */
	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	/**
	 * Tells whether balloon hints are shown (GUI options).<br><br>
	 * 
	 * @return true if balloon hints are enabled
	 */
	public boolean isShowBalloons() {
		return config.getBoolean("OptionsGUI:balloons", true);
	}

	/** @return see {@link #isShowBalloons()} */
	public boolean isShowHints() {
		return isShowBalloons();
	}

	/** @return see {@link #isShowBalloons()} */
	public boolean isBalloonsEnabled() {
		return isShowBalloons();
	}

	/** @return see {@link #isShowBalloons()} */
	public boolean isBalloonTipsEnabled() {
		return isShowBalloons();
	}

	// REGISTRY

	/**
	 * Registers a unit, dialog or window under a name and restores its state from the configuration.<br><br>
	 * 
	 * @param name the name
	 * @param unit the unit
	 */
	public synchronized void register(String name, Object unit) {
		units.put(name, unit);
		restore(name, unit);
		if (unit instanceof ConfigurableUnit) {
			((ConfigurableUnit) unit).unitRegistered(UnitRef.register(name, unit), name);
		}
	}

	/**
	 * Stores the state of a registered unit and removes it from the registry.<br><br>
	 * 
	 * @param name the name
	 */
	public synchronized void unregister(String name) {
		Object unit = units.remove(name);
		if (unit != null) {
			store(name, unit);
			UnitRef ref = UnitRef.unregister(name);
			if (unit instanceof ConfigurableUnit) {
				((ConfigurableUnit) unit).unitUnregistered(ref, name);
			}
		}
	}

	/** Registers a unit, see {@link #register(String, Object)}. */
	public void registerUnit(String name, Object unit) {
		register(name, unit);
	}

	/** Registers a configuration node, see {@link #register(String, Object)}. */
	public void registerNode(String name, Object node) {
		register(name, node);
	}

	/** Registers a window, see {@link #register(String, Object)}. */
	public void registerWindow(String name, Object window) {
		register(name, window);
	}

	/** Registers a log file tab, see {@link #register(String, Object)}. */
	public void registerLogFileTab(String name, Object tab) {
		register(name, tab);
	}

	/**
	 * Returns a registered unit.<br><br>
	 * 
	 * @param name the name
	 * @return the unit, or null if none or not configurable
	 */
	public synchronized ConfigurableUnit getUnit(String name) {
		Object unit = units.get(name);
		return unit instanceof ConfigurableUnit ? (ConfigurableUnit) unit : null;
	}

	/**
	 * Removes a unit from the registry without storing its state.<br><br>
	 * 
	 * @param name the name
	 */
	public synchronized void removeUnit(String name) {
		if (units.remove(name) != null) {
			UnitRef.unregister(name);
		}
	}

	/**
	 * Unregisters a unit given by itself, see {@link #unregister(String)}.<br><br>
	 * 
	 * @param unit the unit
	 */
	public synchronized void unregisterUnit(Object unit) {
		String name = nameOf(unit);
		if (name != null) {
			unregister(name);
		}
	}

	/**
	 * Registers a dialog, restores its state, shows it and stores its state when it is closed.<br><br>
	 * 
	 * @param name the name
	 * @param dialog the (modal) dialog
	 */
	public void openDialog(String name, Window dialog) {
		register(name, dialog);
		dialog.setVisible(true);
		unregister(name);
	}

	/**
	 * Restores the state of a unit or window from the configuration and remembers it under the name.<br><br>
	 * 
	 * @param name the name
	 * @param unit the unit or window
	 */
	public synchronized void restoreState(String name, Object unit) {
		units.put(name, unit);
		restore(name, unit);
	}

	/**
	 * Stores the state of a registered unit or window, given by its name or by itself.<br><br>
	 * 
	 * @param unit the name or the unit
	 */
	public synchronized void storeState(Object unit) {
		String name = unit instanceof String ? (String) unit : nameOf(unit);
		if (name != null && units.containsKey(name)) {
			store(name, units.get(name));
		}
	}

	/**
	 * Stores the state of all registered units and writes the configuration file.<br><br>
	 * 
	 * @return true on success, false if the preferences are locked or could not be written
	 */
	public synchronized boolean save() {
		if (locked) {
			return false;
		}
		for (Map.Entry<String,Object> entry: new ArrayList<Map.Entry<String,Object>>(units.entrySet())) {
			store(entry.getKey(), entry.getValue());
		}
		try {
			directory.mkdirs();
			config.save(configFile);
			return true;
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Could not save the configuration " + configFile, e);
			return false;
		}
	}

	private String nameOf(Object unit) {
		for (Map.Entry<String,Object> entry: units.entrySet()) {
			if (entry.getValue() == unit) {
				return entry.getKey();
			}
		}
		return null;
	}

	private void restore(String name, Object unit) {
		if (unit instanceof ConfigurableUnit) {
			((ConfigurableUnit) unit).configureUnit(name, config);
		}
		if (unit instanceof Window) {
			String bounds = config.getString(name + ":bounds");
			if (bounds != null) {
				String[] parts = bounds.split(",");
				try {
					((Window) unit).setBounds(new Rectangle(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]),
							Integer.parseInt(parts[2]), Integer.parseInt(parts[3])));
				} catch (RuntimeException e) {
					LOGGER.fine("Bad bounds of " + name + ": " + bounds);
				}
			}
		}
	}

	private void store(String name, Object unit) {
		if (unit instanceof ConfigurableUnit) {
			((ConfigurableUnit) unit).storeUnit(name, config);
		}
		if (unit instanceof Window && ((Window) unit).isDisplayable()) {
			Rectangle r = ((Window) unit).getBounds();
			config.setString(name + ":bounds", r.x + "," + r.y + "," + r.width + "," + r.height);
		}
	}

	// SEARCH RESULTS

	/**
	 * Adds an empty list of search results under a name.<br><br>
	 * 
	 * @param name the name of the list
	 */
	public synchronized void addEntry(String name) {
		entries.put(name, new ArrayList<Object>());
	}

	/**
	 * Removes a list of search results, or a registered unit, of this name.<br><br>
	 * 
	 * @param name the name
	 */
	public synchronized void removeEntry(String name) {
		entries.remove(name);
		units.remove(name);
	}

	/**
	 * Returns a list of search results.<br><br>
	 * 
	 * @param name the name of the list
	 * @return the results (empty if there is no such list)
	 */
	public synchronized List<Object> getEntry(String name) {
		List<Object> list = entries.get(name);
		return list == null ? new ArrayList<Object>() : new ArrayList<Object>(list);
	}

	/** Adds a file search result to a list of results. */
	public void addFindResult(String name, FindResult result) {
		addResult(name, result);
	}

	/** Replaces a file search result in the lists that hold it. */
	public void updateFindResult(FindResult result) {
		updateResult(result);
	}

	/** Adds a VFS search result to a list of results. */
	public void addVfsFindResult(String name, VfsFindResult result) {
		addResult(name, result);
	}

	/** Replaces a VFS search result in the lists that hold it. */
	public void updateVfsFindResult(VfsFindResult result) {
		updateResult(result);
	}

	private synchronized void addResult(String name, Object result) {
		entries.computeIfAbsent(name, k -> new ArrayList<Object>()).add(result);
	}

	private synchronized void updateResult(Object result) {
		for (List<Object> list: entries.values()) {
			int index = list.indexOf(result);
			if (index >= 0) {
				list.set(index, result);
			}
		}
	}

	// FOLDERS AND FILES

	private File folder(String name) {
		File dir = new File(directory, name);
		dir.mkdirs();
		return dir;
	}

	/** @return the configuration folder */
	public File getStoreDir() {
		return directory;
	}

	/** @return the configuration folder */
	public File getSettingsDirectory() {
		return directory;
	}

	/** @return the configuration file */
	public File getConfigFile() {
		return configFile;
	}

	/** @return the folder of the licence file */
	public File getLicenseDir() {
		return folder("license");
	}

	/** @return the folder of the embedded database */
	public File getDatabaseDir() {
		return folder("database");
	}

	/** @return the folder the devices log their data files into */
	public File getDevDataDir() {
		return folder("devdata");
	}

	/** @return the folder of the log files */
	public File getLogDirectory() {
		return folder("logs");
	}

	/** @return the folder of temporary files */
	public File getTempDirectory() {
		return folder("temp");
	}

	/** @return the user's home folder */
	public File getUserHome() {
		return new File(System.getProperty("user.home"));
	}

	/** @return the user's documents folder, or the home folder if there is none */
	public File getDocumentDirectory() {
		File documents = new File(getUserHome(), "Documents");
		return documents.isDirectory() ? documents : getUserHome();
	}

	/**
	 * Returns a file filter of the program by its key.<br><br>
	 * 
	 * @param key the key, FILTER_FILE_LOGS for the device data files
	 * @return the filter
	 */
	public FileTypeFilter getFileFilter(String key) {
		return new FileTypeFilter(DEVICE_DATA_EXTENSIONS);
	}

	/** @return the file filter of the key as a file matcher, see {@link #getFileFilter(String)} */
	public FileMatcher getFilter(String key) {
		return getFileFilter(key);
	}
}
