package com.lf.commons.unit.session;

import com.lf.commons.config.Config;
import com.lf.commons.db.DatabaseRef;
import com.lf.commons.gui.frames.UnitFrame;
import com.lf.commons.gui.units.DesktopUnit;
import com.lf.commons.gui.units.UnitContainer;

import java.awt.Container;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JTabbedPane;

/**
 * A database session made of units shown as tabs of its view (e.g. batteries, organizations,
 * measurements). Each tab is attached to the view (its frame) and the session's database through a
 * {@link UnitContainer}; the view shows the attached tabs.
 */
public class TabbedSession extends Session {

	private final Map<String, DesktopUnit> units = new LinkedHashMap<>();
	private UnitFrame owner;
	private boolean active;
	private String selectedKey;

	/**
	 * creates a session
	 *
	 * @param connector the database connection
	 * @param key the key of the session
	 * @param title the title shown
	 * @param selected if the session is to be selected when shown
	 */
	public TabbedSession(DatabaseRef connector, String key, String title, boolean selected) {
		super(connector, key, title);
		this.active = selected;
	}

	/**
	 * sets the view (frame) the session is shown in; it becomes the session's parent
	 */
	public void setOwner(UnitFrame owner) {
		this.owner = owner;
		setParent(owner);
	}

	/** returns the view the session is shown in, null if not set */
	public UnitFrame getOwner() {
		return owner;
	}

	/**
	 * adds a unit and attaches it to the session's view and database
	 *
	 * @return the key of the tab (the simple class name of the unit)
	 */
	public String addTab(DesktopUnit unit) {
		String k = unit.getClass().getSimpleName();
		for (int i = 2; units.containsKey(k); i++) {
			k = unit.getClass().getSimpleName() + i;
		}
		units.put(k, unit);
		if (selectedKey == null) {
			selectedKey = k;
		}
		unit.attach(new UnitContainer(owner, getConnector()));
		return k;
	}

	/**
	 * returns the first tab of the given class, null if none
	 */
	public <T> T getTab(Class<T> type) {
		for (DesktopUnit unit : units.values()) {
			if (type.isInstance(unit)) {
				return type.cast(unit);
			}
		}
		return null;
	}

	/** returns the tab of a key, null if none */
	public DesktopUnit getTab(String key) {
		return units.get(key);
	}

	/** returns the tabs */
	public DesktopUnit[] getTabs() {
		return units.values().toArray(new DesktopUnit[0]);
	}

	/**
	 * selects the tab of a key (in the tabbed pane showing it)
	 */
	public void selectTab(String key) {
		final DesktopUnit unit = units.get(key);
		if (unit == null) {
			return;
		}
		selectedKey = key;
		for (Container p = unit.getParent(); p != null; p = p.getParent()) {
			if (p instanceof JTabbedPane) {
				((JTabbedPane) p).setSelectedComponent(unit.getParent() == p ? unit : findChild(p, unit));
				break;
			}
		}
	}

	private static java.awt.Component findChild(Container pane, java.awt.Component unit) {
		java.awt.Component c = unit;
		while (c.getParent() != null && c.getParent() != pane) {
			c = c.getParent();
		}
		return c;
	}

	/** returns the tab shown (or last selected), null if none */
	public DesktopUnit getSelectedTab() {
		for (DesktopUnit unit : units.values()) {
			if (unit.isShowing()) {
				return unit;
			}
		}
		return selectedKey != null ? units.get(selectedKey) : null;
	}

	/**
	 * sets if the session is the active one of its view
	 */
	public void setActive(boolean active) {
		this.active = active;
	}

	/** returns if the session is the active one */
	public boolean isActive() {
		return active;
	}

	/**
	 * restores the state of the tabs; keys start with the unit name and the tab key
	 */
	@Override
	public void configureUnit(String unitName, Config config) {
		for (Map.Entry<String, DesktopUnit> e : units.entrySet()) {
			e.getValue().configureUnit(unitName + "." + e.getKey(), config);
		}
		final Object selected = config.get(unitName + ".selected", String.class, null);
		if (selected != null) {
			selectTab(selected.toString());
		}
	}

	/**
	 * stores the state of the tabs and the selected tab
	 */
	@Override
	public void storeUnit(String unitName, Config config) {
		for (Map.Entry<String, DesktopUnit> e : units.entrySet()) {
			e.getValue().storeUnit(unitName + "." + e.getKey(), config);
		}
		final DesktopUnit sel = getSelectedTab();
		for (Map.Entry<String, DesktopUnit> e : units.entrySet()) {
			if (e.getValue() == sel) {
				config.put(unitName + ".selected", e.getKey());
			}
		}
	}

	/**
	 * ends the session: the tabs are released (they save their state and let the database go)
	 * and the session leaves its view
	 */
	@Override
	public void close() {
		for (DesktopUnit unit : units.values()) {
			unit.release();
		}
		super.close();
	}
}
