package com.lf.commons.gui.settings;

import java.awt.Component;

import javax.swing.ImageIcon;

/**
 * A page of settings shown in a settings or options dialog.<br><br>
 */
public interface SettingsPage {

	/** @return the title of the page */
	String getTitleText();

	/** @return a short description of what the page sets */
	String getOverviewText();

	/** @return the component shown for the page */
	Component getPanel();

	/** @return an icon of the page (about 32 pixels), null for none */
	default ImageIcon getScaledIcon() {
		return null;
	}

	/** @return true once the page has built its controls */
	default boolean isInitialized() {
		return true;
	}

	/** Called when the page is shown the first time (pages may build their controls late). */
	default void onShown() {
	}

	/** Called when the page becomes the visible page. */
	default void onActivate() {
	}

	/** Called when another page becomes the visible page. */
	default void onDeactivate() {
	}

	/** Called when the dialog is disposed. */
	default void onDispose() {
	}
}
