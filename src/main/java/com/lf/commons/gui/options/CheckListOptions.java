package com.lf.commons.gui.options;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JCheckBox;

import com.lf.commons.config.Config;

/**
 * Base of options pages that hold a list of flags added by the application (one check box per
 * entry, stored as <code>unit:KEY</code>, selected unless stored otherwise).<br><br>
 */
public abstract class CheckListOptions extends OptionsPage {

	private static final long serialVersionUID = 1L;

	private final Map<String, JCheckBox> entries = new LinkedHashMap<>();

	/**
	 * @param title the title of the page
	 */
	protected CheckListOptions(String title) {
		super(title);
	}

	/**
	 * Adds a flag.<br><br>
	 *
	 * @param key the option key
	 * @param label the text of the check box
	 * @param description the tool tip of the check box
	 */
	protected void addFlag(String key, String label, String description) {
		JCheckBox box = entries.get(key);
		if (box == null) {
			box = new JCheckBox();
			entries.put(key, box);
			addControl(box);
		}
		box.setText(label);
		box.setToolTipText(description);
		reload();
	}

	@Override
	protected void load(String unit, Config config) {
		for (Map.Entry<String, JCheckBox> e : entries.entrySet()) {
			e.getValue().setSelected(config.getBoolean(key(unit, e.getKey()), true));
		}
	}

	@Override
	protected void store(String unit, Config config) {
		for (Map.Entry<String, JCheckBox> e : entries.entrySet()) {
			config.setBoolean(key(unit, e.getKey()), e.getValue().isSelected());
		}
	}
}
