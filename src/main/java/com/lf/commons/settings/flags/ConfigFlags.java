package com.lf.commons.settings.flags;

import com.lf.commons.config.Config;

import java.util.logging.Level;

/**
 * The general program flags of an options unit, read from and written to the preferences config
 * under <code>unit:flag</code> (e.g. <code>OptionsGUI:hintsEnabled</code>).
 */
public class ConfigFlags {

	/** Flag: hints (balloons, first-start wizard) are shown. */
	public static final String HINTS_ENABLED="hintsEnabled";

	/** Value: the log level name. */
	public static final String LOG_LEVEL="logLevel";

	/** Value: the user interface (font) scale in percent. */
	public static final String UI_SCALE="uiScale";

	/** Flag: the event dispatch thread is watched for hangs. */
	public static final String EDT_CHECK="edtCheck";

	/** Value: seconds the event dispatch thread may block before it counts as hanging. */
	public static final String EDT_THRESHOLD="edtThreshold";

	/** Flag: the preferences are saved from time to time. */
	public static final String AUTO_SAVE="autoSave";

	/** Value: minutes between two automatic saves. */
	public static final String AUTO_SAVE_INTERVAL="autoSaveInterval";

	private ConfigFlags() {
	}

	private static String key(String unit,String flag) {
		return (unit!=null && !unit.isEmpty())? unit+':'+flag : flag;
	}

	/**
	 * Tells whether hints are enabled.<br><br>
	 * @param unit the options unit, e.g. OptionsGUI
	 * @param config the preferences config
	 * @param def the default
	 * @return the flag
	 */
	public static boolean isEnabled(String unit,Config config,boolean def) {
		return (config!=null)? config.getBoolean(key(unit,HINTS_ENABLED),def) : def;
	}

	/**
	 * Tells whether a flag already read is enabled.<br><br>
	 * @param unit the options unit (not used)
	 * @param enabled the flag
	 * @param def the default (not used)
	 * @return the flag
	 */
	public static boolean isEnabled(String unit,boolean enabled,boolean def) {
		return enabled;
	}

	/**
	 * Same as {@link #isEnabled(String, Config, boolean)}.<br><br>
	 * @param unit the options unit
	 * @param config the preferences config
	 * @param def the default
	 * @return the flag
	 */
	public static boolean getBoolean(String unit,Config config,boolean def) {
		return isEnabled(unit,config,def);
	}

	/**
	 * Stores the log level.<br><br>
	 * @param unit the options unit
	 * @param config the preferences config
	 * @param level the level
	 */
	public static void setLogLevel(String unit,Config config,Level level) {
		if (config!=null && level!=null) {
			config.setString(key(unit,LOG_LEVEL),level.getName());
		}
	}

	/**
	 * Returns the user interface scale.<br><br>
	 * @param unit the options unit
	 * @param config the preferences config
	 * @param def the default in percent
	 * @return the scale in percent
	 */
	public static int getUiScale(String unit,Config config,int def) {
		return (config!=null)? config.getInt(key(unit,UI_SCALE),def) : def;
	}

	/**
	 * Tells whether the event dispatch thread is watched.<br><br>
	 * @param unit the options unit
	 * @param config the preferences config
	 * @param def the default
	 * @return the flag
	 */
	public static boolean isEdtCheckEnabled(String unit,Config config,boolean def) {
		return (config!=null)? config.getBoolean(key(unit,EDT_CHECK),def) : def;
	}

	/**
	 * Returns the seconds the event dispatch thread may block.<br><br>
	 * @param unit the options unit
	 * @param config the preferences config
	 * @param def the default
	 * @return the seconds
	 */
	public static int getEdtThreshold(String unit,Config config,int def) {
		return (config!=null)? config.getInt(key(unit,EDT_THRESHOLD),def) : def;
	}

	/**
	 * Tells whether the preferences are saved from time to time.<br><br>
	 * @param unit the options unit
	 * @param config the preferences config
	 * @param def the default
	 * @return the flag
	 */
	public static boolean isAutoSaveEnabled(String unit,Config config,boolean def) {
		return (config!=null)? config.getBoolean(key(unit,AUTO_SAVE),def) : def;
	}

	/**
	 * Returns the minutes between two automatic saves.<br><br>
	 * @param unit the options unit
	 * @param config the preferences config
	 * @param def the default
	 * @return the minutes
	 */
	public static int getAutoSaveInterval(String unit,Config config,int def) {
		return (config!=null)? config.getInt(key(unit,AUTO_SAVE_INTERVAL),def) : def;
	}
}
