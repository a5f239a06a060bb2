package com.lf.commons.gui.options;

import javax.swing.JCheckBox;

import com.lf.commons.config.Config;
import com.lf.commons.core.CoreConfig;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;

/**
 * Options page "Drag and Drop": drag and drop as a whole, and each drag source the application
 * adds (one check box per entry).<br><br>
 */
@TranslationTexts({
	@TranslationEntry(key = "TITLE", text = "Drag and Drop"),
	@TranslationEntry(key = "ENABLED", text = "Enable drag and drop")
})
public class DragAndDropOptions extends CheckListOptions {

	private static final long serialVersionUID = 1L;

	private static final String ENABLED = "enabled";

	private final JCheckBox enabledBox = new JCheckBox(CoreConfig.getLocalizedText(DragAndDropOptions.class, "ENABLED"));

	/**
	 * Creates the page.<br><br>
	 */
	public DragAndDropOptions() {
		super(CoreConfig.getLocalizedText(DragAndDropOptions.class, "TITLE"));
		addControl(enabledBox);
	}

	/**
	 * Adds a drag source.<br><br>
	 *
	 * @param key the option key, e.g. DND_FSWINDOW_DRAG
	 * @param type the name of the drag source
	 * @param description what is enabled
	 */
	public void addEntry(String key, String type, String description) {
		addFlag(key, type, description);
	}

	/**
	 * Whether drag and drop is enabled at all.<br><br>
	 *
	 * @param unit the options unit, e.g. OptionsDragAndDrop
	 * @param config the preferences config
	 * @return true if enabled (the default)
	 */
	public static boolean isEnabled(String unit, Config config) {
		return (config == null) || config.getBoolean(key(unit, ENABLED), true);
	}

	/**
	 * Whether dragging from a source is enabled (and drag and drop as a whole).<br><br>
	 *
	 * @param unit the options unit
	 * @param config the preferences config
	 * @param key the option key of the source
	 * @return true if enabled
	 */
	public static boolean isDragEnabled(String unit, Config config, String key) {
		return isEnabled(unit, config) && ((config == null) || config.getBoolean(key(unit, key), true));
	}

	@Override
	protected void load(String unit, Config config) {
		super.load(unit, config);
		enabledBox.setSelected(isEnabled(unit, config));
	}

	@Override
	protected void store(String unit, Config config) {
		super.store(unit, config);
		config.setBoolean(key(unit, ENABLED), enabledBox.isSelected());
	}
}
