/*
 * Copies a dockable's sizes, position, divider location and four state flags between the dockable
 * and a Config, one key per property under the prefix unitName + ":window.". store writes all
 * eleven keys and load reads back only the keys that are present, so a property that was never
 * stored keeps the dockable's current value. Both methods do nothing when the config or the
 * dockable is null.
 */
package com.lf.commons.docking;

import com.lf.commons.config.Config;

/**
 * Stores the window state of a {@link Dockable} in a {@link Config} and restores it. Keys are
 * <code>unitName + ":window." + property</code>.
 */
public final class DockableConfig {

	private DockableConfig() {
	}

	/**
	 * Restores the window state of a dockable; properties not stored keep their values.
	 */
	public static void load(String unitName, Config config, Dockable dockable) {
		if (config == null || dockable == null) {
			return;
		}
		// For unit "tree" the width lands under "tree:window.width"; load and store build the same
		// prefix, or stored state would never be found.
		String base = unitName + ":window.";
		// Testing contains first keeps the setter from being called for any key that was never
		// stored.
		if (config.contains(base + "width")) {
			dockable.setWindowWidth(config.getInt(base + "width", dockable.getWindowWidth()));
		}
		if (config.contains(base + "height")) {
			dockable.setWindowHeight(config.getInt(base + "height", dockable.getWindowHeight()));
		}
		if (config.contains(base + "sizeX")) {
			dockable.setSizeX(config.getInt(base + "sizeX", dockable.getSizeX()));
		}
		if (config.contains(base + "sizeY")) {
			dockable.setSizeY(config.getInt(base + "sizeY", dockable.getSizeY()));
		}
		if (config.contains(base + "posX")) {
			dockable.setPosX(config.getInt(base + "posX", dockable.getPosX()));
		}
		if (config.contains(base + "posY")) {
			dockable.setPosY(config.getInt(base + "posY", dockable.getPosY()));
		}
		if (config.contains(base + "divider")) {
			dockable.setDividerLocation(config.getInt(base + "divider", dockable.getDividerLocation()));
		}
		if (config.contains(base + "hidden")) {
			dockable.setHidden(config.getBoolean(base + "hidden", dockable.isHidden()));
		}
		if (config.contains(base + "pinned")) {
			dockable.setPinned(config.getBoolean(base + "pinned", dockable.isPinned()));
		}
		if (config.contains(base + "autoHide")) {
			dockable.setAutoHide(config.getBoolean(base + "autoHide", dockable.isAutoHide()));
		}
		if (config.contains(base + "locked")) {
			dockable.setLocked(config.getBoolean(base + "locked", dockable.isLocked()));
		}
	}

	/**
	 * Stores the window state of a dockable.
	 */
	public static void store(String unitName, Config config, Dockable dockable) {
		if (config == null || dockable == null) {
			return;
		}
		String base = unitName + ":window.";
		// When the component is on screen, its real width and height replace sizeX and sizeY
		// before writing, so the stored docked size follows the current layout; a window not
		// showing keeps its last known size.
		java.awt.Component self = dockable.getSelf();
		if (self != null && self.isShowing()) {
			dockable.setSizeX(self.getWidth());
			dockable.setSizeY(self.getHeight());
		}
		config.setInt(base + "width", dockable.getWindowWidth());
		config.setInt(base + "height", dockable.getWindowHeight());
		config.setInt(base + "sizeX", dockable.getSizeX());
		config.setInt(base + "sizeY", dockable.getSizeY());
		config.setInt(base + "posX", dockable.getPosX());
		config.setInt(base + "posY", dockable.getPosY());
		config.setInt(base + "divider", dockable.getDividerLocation());
		config.setBoolean(base + "hidden", dockable.isHidden());
		config.setBoolean(base + "pinned", dockable.isPinned());
		config.setBoolean(base + "autoHide", dockable.isAutoHide());
		config.setBoolean(base + "locked", dockable.isLocked());
	}
}
