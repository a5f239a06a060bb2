package com.lf.commons.gui.options;

import java.util.logging.Level;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import com.lf.commons.config.Config;
import com.lf.commons.core.CoreConfig;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;
import com.lf.commons.settings.flags.ConfigFlags;

/**
 * Options page "User Interface": font scale, hints, the watch of the event dispatch thread (on/off
 * and the seconds after which it counts as hanging), automatic saving and the log level. The
 * values share their keys with {@link ConfigFlags}.<br><br>
 */
@TranslationTexts({
	@TranslationEntry(key = "TITLE", text = "User Interface"),
	@TranslationEntry(key = "FONT_SCALE", text = "Font size (%):"),
	@TranslationEntry(key = "HINTS", text = "Show hints and balloon tips"),
	@TranslationEntry(key = "EDT_CHECK", text = "Detect a frozen user interface"),
	@TranslationEntry(key = "HANG_TIMEOUT", text = "Frozen after (seconds):"),
	@TranslationEntry(key = "AUTO_SAVE", text = "Save the preferences automatically"),
	@TranslationEntry(key = "AUTO_SAVE_INTERVAL", text = "Every (minutes):"),
	@TranslationEntry(key = "LOG_LEVEL", text = "Log level:")
})
public class GuiOptions extends OptionsPage {

	private static final long serialVersionUID = 1L;

	private static final String[] LEVELS = {"SEVERE", "WARNING", "INFO", "CONFIG", "FINE", "FINER", "FINEST", "ALL", "OFF"};

	private final JSpinner fontScale = new JSpinner(new SpinnerNumberModel(100, 50, 300, 10));

	private final JCheckBox hints = new JCheckBox(t("HINTS"));

	private final JCheckBox edtCheck = new JCheckBox(t("EDT_CHECK"));

	private final JSpinner hangTimeout = new JSpinner(new SpinnerNumberModel(15, 1, 600, 1));

	private final JCheckBox autoSave = new JCheckBox(t("AUTO_SAVE"));

	private final JSpinner autoSaveInterval = new JSpinner(new SpinnerNumberModel(10, 1, 1440, 1));

	private final JComboBox<String> logLevel = new JComboBox<>(LEVELS);

	/**
	 * Creates the page.<br><br>
	 */
	public GuiOptions() {
		super(t("TITLE"));
		addControl(row(t("FONT_SCALE"), fontScale));
		addControl(hints);
		addControl(edtCheck);
		addControl(row(t("HANG_TIMEOUT"), hangTimeout));
		addControl(autoSave);
		addControl(row(t("AUTO_SAVE_INTERVAL"), autoSaveInterval));
		addControl(row(t("LOG_LEVEL"), logLevel));
	}

	private static String t(String key) {
		return CoreConfig.getLocalizedText(GuiOptions.class, key);
	}

	private static JPanel row(String label, java.awt.Component control) {
		JPanel row = new JPanel();
		row.add(new JLabel(label));
		row.add(control);
		return row;
	}

	/**
	 * @param unit the options unit, e.g. OptionsGUI
	 * @param config the preferences config
	 * @param def the default in percent
	 * @return the font scale in percent
	 */
	public static int getFontScale(String unit, Config config, int def) {
		return ConfigFlags.getUiScale(unit, config, def);
	}

	/**
	 * @param unit the options unit
	 * @param config the preferences config
	 * @param percent the font scale in percent
	 */
	public static void setFontScale(String unit, Config config, int percent) {
		config.setInt(key(unit, ConfigFlags.UI_SCALE), percent);
	}

	/**
	 * @param unit the options unit
	 * @param config the preferences config
	 * @param def the default in seconds
	 * @return the seconds after which the user interface counts as frozen
	 */
	public static int getHangTimeout(String unit, Config config, int def) {
		return ConfigFlags.getEdtThreshold(unit, config, def);
	}

	/**
	 * @param unit the options unit
	 * @param config the preferences config
	 * @param def the default
	 * @return the log level, the default if none or an unknown one is stored
	 */
	public static Level getLogLevel(String unit, Config config, Level def) {
		String name = (config == null) ? null : (String) config.get(key(unit, ConfigFlags.LOG_LEVEL), String.class, null);
		try {
			return (name == null) ? def : Level.parse(name);
		}
		catch (IllegalArgumentException ex) {
			return def;
		}
	}

	@Override
	protected void load(String unit, Config config) {
		fontScale.setValue(getFontScale(unit, config, 100));
		hints.setSelected(ConfigFlags.isEnabled(unit, config, true));
		edtCheck.setSelected(ConfigFlags.isEdtCheckEnabled(unit, config, true));
		hangTimeout.setValue(getHangTimeout(unit, config, 15));
		autoSave.setSelected(ConfigFlags.isAutoSaveEnabled(unit, config, true));
		autoSaveInterval.setValue(ConfigFlags.getAutoSaveInterval(unit, config, 10));
		logLevel.setSelectedItem(getLogLevel(unit, config, Level.INFO).getName());
	}

	@Override
	protected void store(String unit, Config config) {
		setFontScale(unit, config, (Integer) fontScale.getValue());
		config.setBoolean(key(unit, ConfigFlags.HINTS_ENABLED), hints.isSelected());
		config.setBoolean(key(unit, ConfigFlags.EDT_CHECK), edtCheck.isSelected());
		config.setInt(key(unit, ConfigFlags.EDT_THRESHOLD), (Integer) hangTimeout.getValue());
		config.setBoolean(key(unit, ConfigFlags.AUTO_SAVE), autoSave.isSelected());
		config.setInt(key(unit, ConfigFlags.AUTO_SAVE_INTERVAL), (Integer) autoSaveInterval.getValue());
		ConfigFlags.setLogLevel(unit, config, Level.parse((String) logLevel.getSelectedItem()));
	}
}
