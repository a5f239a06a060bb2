package com.lf.commons.gui.options;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import com.lf.commons.config.Config;
import com.lf.commons.core.CoreConfig;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;
import com.lf.vfslib.net.VFSUtils;

/**
 * Options page "Virtual File System": whether VFS access on the event thread is reported, and how many
 * network connections are remembered.<br><br>
 */
@TranslationTexts({
	@TranslationEntry(key = "TITLE", text = "Virtual File System"),
	@TranslationEntry(key = "WARN_EDT", text = "Report file access on the event dispatch thread"),
	@TranslationEntry(key = "LIMIT", text = "Remembered connections:")
})
public class VfsOptions extends OptionsPage {

	private static final long serialVersionUID = 1L;

	private final JCheckBox warnBox = new JCheckBox(t("WARN_EDT"));

	private final SpinnerNumberModel limitModel = new SpinnerNumberModel(5, 1, 100, 1);

	/**
	 * Creates the page.<br><br>
	 */
	public VfsOptions() {
		super(t("TITLE"));
		addControl(warnBox);
		JPanel row = new JPanel();
		row.add(new JLabel(t("LIMIT")));
		row.add(new JSpinner(limitModel));
		addControl(row);
	}

	private static String t(String key) {
		return CoreConfig.getLocalizedText(VfsOptions.class, key);
	}

	/**
	 * Applies the "report event thread access" option to the VFS library.<br><br>
	 * @param unit the options unit, e.g. OptionsVFS
	 * @param config the preferences config
	 * @param def the default
	 */
	public static void applyFlag(String unit, Config config, boolean def) {
		VFSUtils.WARN_FOR_EVENT_DISPATCH_THREAD = (config == null) ? def : config.getBoolean(key(unit, "warnEdt"), def);
	}

	/**
	 * Makes sure the connection limit is set (to the default when missing).<br><br>
	 * @param unit the options unit, e.g. OptionsVFS
	 * @param config the preferences config
	 * @param def the default
	 * @return the limit
	 */
	public static int applyLimit(String unit, Config config, int def) {
		if (config == null) {
			return def;
		}
		int limit = config.getInt(key(unit, "connectionLimit"), def);
		config.setInt(key(unit, "connectionLimit"), limit);
		return limit;
	}

	@Override
	protected void load(String unit, Config config) {
		warnBox.setSelected(config != null && config.getBoolean(key(unit, "warnEdt"), true));
		limitModel.setValue(Integer.valueOf(config == null ? 5 : config.getInt(key(unit, "connectionLimit"), 5)));
	}

	@Override
	protected void store(String unit, Config config) {
		config.setBoolean(key(unit, "warnEdt"), warnBox.isSelected());
		config.setInt(key(unit, "connectionLimit"), ((Integer) limitModel.getValue()).intValue());
		applyFlag(unit, config, true);
	}
}
