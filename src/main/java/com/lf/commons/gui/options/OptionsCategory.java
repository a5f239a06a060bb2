package com.lf.commons.gui.options;

import javax.swing.JLabel;

import com.lf.commons.config.Config;

/**
 * An options page that only groups other pages: it shows its name and a description.<br><br>
 */
public class OptionsCategory extends OptionsPage {

	private static final long serialVersionUID = 1L;

	/**
	 * @param text the name of the category
	 * @param title the description shown on the page
	 */
	public OptionsCategory(String text, String title) {
		super(text);
		addControl(new JLabel(title));
	}

	@Override
	protected void load(String unit, Config config) {
	}

	@Override
	protected void store(String unit, Config config) {
	}
}
