package com.lf.commons.unit.session;

import com.lf.commons.config.Config;
import com.lf.commons.db.DatabaseRef;
import com.lf.commons.gui.frames.UnitFrame;
import com.lf.commons.gui.units.DesktopUnit;
import com.lf.commons.gui.units.UnitContainer;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

/**
 * A database session whose units are shown as tabs (e.g. batteries, organizations, measurements).
 * Each tab is attached to the session's frame and database ({@link UnitContainer}).
 */
public class TabbedSession extends Session {

	private final JTabbedPane tabs = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
	private final Map<String, DesktopUnit> units = new LinkedHashMap<>();
	private UnitFrame owner;
	private boolean active;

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
		tabs.setName("TabbedSession." + key);
	}

	/**
	 * sets the frame the session is shown in; tabs added later are attached to it
	 */
	public void setOwner(UnitFrame owner) {
		this.owner = owner;
		for (DesktopUnit unit : units.values()) {
			unit.attach(new UnitContainer(owner, getConnector()));
		}
	}

	/** returns the frame the session is shown in, null if not set */
	public UnitFrame getOwner() {
		return owner;
	}

	/**
	 * adds a unit as a tab and attaches it to the session's frame and database
	 *
	 * @return the key of the tab (the simple class name of the unit)
	 */
	public String addTab(DesktopUnit unit) {
		String k = unit.getClass().getSimpleName();
		for (int i = 2; units.containsKey(k); i++) {
			k = unit.getClass().getSimpleName() + i;
		}
		units.put(k, unit);
		tabs.addTab(unit.getTitle() != null ? unit.getTitle() : k, unit.getIcon(), unit, unit.getTooltip());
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
	 * selects the tab of a key
	 */
	public void selectTab(String key) {
		final DesktopUnit unit = units.get(key);
		if (unit != null) {
			tabs.setSelectedComponent(unit);
		}
	}

	/** returns the selected tab, null if none */
	public DesktopUnit getSelectedTab() {
		return (DesktopUnit) tabs.getSelectedComponent();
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

	/** returns the tabbed pane showing the session */
	@Override
	public JComponent getComponent() {
		return tabs;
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
		String selected = null;
		for (Map.Entry<String, DesktopUnit> e : units.entrySet()) {
			e.getValue().storeUnit(unitName + "." + e.getKey(), config);
			if (e.getValue() == tabs.getSelectedComponent()) {
				selected = e.getKey();
			}
		}
		config.put(unitName + ".selected", selected);
	}

	/**
	 * releases the tabs (they save their state and let the database go)
	 */
	public void close() {
		for (DesktopUnit unit : units.values()) {
			unit.release();
		}
	}
}
