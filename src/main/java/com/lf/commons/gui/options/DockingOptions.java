package com.lf.commons.gui.options;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import com.lf.commons.config.Config;
import com.lf.commons.core.CoreConfig;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;

/**
 * Options page "Windows": where the tabs of the docking windows sit, which title buttons the
 * windows have (close, minimize, maximize) and whether Escape hides a window.<br><br>
 */
@TranslationTexts({
	@TranslationEntry(key = "TITLE", text = "Windows"),
	@TranslationEntry(key = "TAB_PLACEMENT", text = "Tab placement:"),
	@TranslationEntry(key = "TOP", text = "Top"),
	@TranslationEntry(key = "BOTTOM", text = "Bottom"),
	@TranslationEntry(key = "LEFT", text = "Left"),
	@TranslationEntry(key = "RIGHT", text = "Right"),
	@TranslationEntry(key = "CLOSEABLE", text = "Windows can be closed"),
	@TranslationEntry(key = "MINIMIZABLE", text = "Windows can be minimized"),
	@TranslationEntry(key = "MAXIMIZABLE", text = "Windows can be maximized"),
	@TranslationEntry(key = "HIDE_ON_ESCAPE", text = "Escape hides the active window")
})
public class DockingOptions extends OptionsPage {

	private static final long serialVersionUID = 1L;

	/** The default tab placement (a {@link SwingConstants} side) */
	public static final int DEFAULT_TAB_PLACEMENT = SwingConstants.TOP;

	private static final int[] PLACEMENTS = {SwingConstants.TOP, SwingConstants.BOTTOM, SwingConstants.LEFT, SwingConstants.RIGHT};

	private final JComboBox<String> placementBox = new JComboBox<>(new String[] {t("TOP"), t("BOTTOM"), t("LEFT"), t("RIGHT")});

	private final JCheckBox closeableBox = new JCheckBox(t("CLOSEABLE"));

	private final JCheckBox minimizableBox = new JCheckBox(t("MINIMIZABLE"));

	private final JCheckBox maximizableBox = new JCheckBox(t("MAXIMIZABLE"));

	private final JCheckBox escapeBox = new JCheckBox(t("HIDE_ON_ESCAPE"));

	/**
	 * Creates the page.<br><br>
	 */
	public DockingOptions() {
		super(t("TITLE"));
		JPanel row = new JPanel();
		row.add(new JLabel(t("TAB_PLACEMENT")));
		row.add(placementBox);
		addControl(row);
		addControl(closeableBox);
		addControl(minimizableBox);
		addControl(maximizableBox);
		addControl(escapeBox);
	}

	private static String t(String key) {
		return CoreConfig.getLocalizedText(DockingOptions.class, key);
	}

	private static boolean flag(String unit, Config config, String option, boolean def) {
		return (config == null) ? def : config.getBoolean(key(unit, option), def);
	}

	/**
	 * @param unit the options unit, e.g. OptionsDocking
	 * @param config the preferences config
	 * @param def the default
	 * @return the tab placement, a {@link SwingConstants} side
	 */
	public static int getTabPlacement(String unit, Config config, int def) {
		return (config == null) ? def : config.getInt(key(unit, "tabPlacement"), def);
	}

	/**
	 * @param unit the options unit
	 * @param config the preferences config
	 * @param def the default
	 * @return whether windows have a close button
	 */
	public static boolean isCloseable(String unit, Config config, boolean def) {
		return flag(unit, config, "closeable", def);
	}

	/**
	 * @param unit the options unit
	 * @param config the preferences config
	 * @param def the default
	 * @return whether windows have a minimize button
	 */
	public static boolean isMinimizable(String unit, Config config, boolean def) {
		return flag(unit, config, "minimizable", def);
	}

	/**
	 * @param unit the options unit
	 * @param config the preferences config
	 * @param def the default
	 * @return whether windows have a maximize button
	 */
	public static boolean isMaximizable(String unit, Config config, boolean def) {
		return flag(unit, config, "maximizable", def);
	}

	/**
	 * @param unit the options unit
	 * @param config the preferences config
	 * @param def the default
	 * @return whether Escape hides the active window
	 */
	public static boolean isHideOnEscape(String unit, Config config, boolean def) {
		return flag(unit, config, "hideOnEscape", def);
	}

	@Override
	protected void load(String unit, Config config) {
		int placement = getTabPlacement(unit, config, DEFAULT_TAB_PLACEMENT);
		for (int i = 0; i < PLACEMENTS.length; i++) {
			if (PLACEMENTS[i] == placement) {
				placementBox.setSelectedIndex(i);
			}
		}
		closeableBox.setSelected(isCloseable(unit, config, true));
		minimizableBox.setSelected(isMinimizable(unit, config, true));
		maximizableBox.setSelected(isMaximizable(unit, config, true));
		escapeBox.setSelected(isHideOnEscape(unit, config, false));
	}

	@Override
	protected void store(String unit, Config config) {
		config.setInt(key(unit, "tabPlacement"), PLACEMENTS[Math.max(0, placementBox.getSelectedIndex())]);
		config.setBoolean(key(unit, "closeable"), closeableBox.isSelected());
		config.setBoolean(key(unit, "minimizable"), minimizableBox.isSelected());
		config.setBoolean(key(unit, "maximizable"), maximizableBox.isSelected());
		config.setBoolean(key(unit, "hideOnEscape"), escapeBox.isSelected());
	}
}
