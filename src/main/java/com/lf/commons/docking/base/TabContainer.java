package com.lf.commons.docking.base;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;

import com.lf.commons.gui.units.DesktopUnit;

/**
 * Shows units as tabs.
 */
public class TabContainer {

	private final JTabbedPane tabs = new JTabbedPane();
	private Component shown = null;

	/**
	 * Creates an empty tab container. When another tab is selected, the unit hidden saves its state and the
	 * unit shown reloads its state ({@link DesktopUnit#saveState()}, {@link DesktopUnit#reloadState()}).
	 */
	public TabContainer() {
		tabs.setName("tabContainer");
		tabs.addChangeListener(e -> {
			Component selected = tabs.getSelectedComponent();
			if (selected != shown) {
				if (shown instanceof DesktopUnit) {
					((DesktopUnit) shown).saveState();
				}
				shown = selected;
				if (selected instanceof DesktopUnit) {
					((DesktopUnit) selected).reloadState();
				}
			}
		});
	}

	/**
	 * Returns the component showing the tabs.
	 */
	public JComponent getComponent() {
		return tabs;
	}

	/**
	 * Adds a unit as a tab.
	 */
	public void addTab(String title, Icon icon, Component unit, String tooltip) {
		tabs.addTab(title, icon, unit, tooltip);
	}

	/**
	 * Removes the tab of a unit.
	 */
	public void removeTab(Component unit) {
		tabs.remove(unit);
	}

	/**
	 * Sets the title of a unit's tab.
	 */
	public void setTitle(Component unit, String title) {
		int index = tabs.indexOfComponent(unit);
		if (index >= 0) {
			tabs.setTitleAt(index, title);
		}
	}

	/**
	 * Returns the unit of the selected tab, or null.
	 */
	public Component getSelectedTab() {
		return tabs.getSelectedComponent();
	}

	/**
	 * Returns the units of all tabs.
	 */
	public Component[] getTabs() {
		return tabs.getComponents();
	}

	/**
	 * Refreshes the tabs whose unit is of one of the classes (a {@link DesktopUnit} is refreshed, another unit repainted).
	 */
	public void refresh(Class<?>[] types) {
		for (int i = 0; i < tabs.getTabCount(); i++) {
			Component unit = tabs.getComponentAt(i);
			for (Class<?> type : types) {
				if (type.isInstance(unit)) {
					if (unit instanceof DesktopUnit) {
						((DesktopUnit) unit).refresh();
					}
					else {
						unit.repaint();
					}
					break;
				}
			}
		}
	}
}
