package com.lf.commons.gui.units;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import com.lf.commons.docking.Dockable;
import com.lf.commons.docking.base.TabContainer;
import com.lf.commons.gui.Desktop;
import com.lf.commons.gui.frames.UnitFrame;
import com.lf.commons.plugin.Plugin;
import com.lf.commons.unit.event.UnitListener;

/**
 * A dockable view showing {@link DesktopUnit}s as tabs; it is the frame of the units it holds.
 */
public class UnitView extends JPanel implements Dockable, UnitFrame, Plugin {

	private static final long serialVersionUID = 1L;

	private final TabContainer container = new TabContainer();
	private Desktop desktop = null;
	private final java.util.List<UnitListener> unitListeners = new java.util.concurrent.CopyOnWriteArrayList<>();

	/**
	 * Creates an empty view.
	 */
	public UnitView() {
		super(new BorderLayout());
		add(container.getComponent(), BorderLayout.CENTER);
	}

	/**
	 * Returns the tabs of the view.
	 */
	public TabContainer getContainer() {
		return container;
	}

	/**
	 * Adds a unit as a tab.
	 */
	public void addUnit(DesktopUnit unit) {
		container.addTab(unit.getTitle(), unit.getIcon(), unit, unit.getTooltip());
	}

	/**
	 * Removes the tab of a unit.
	 */
	public void removeUnit(DesktopUnit unit) {
		container.removeTab(unit);
	}

	/**
	 * Adds a listener of the life events of the view's units.
	 */
	public void addUnitListener(UnitListener listener) {
		if (listener != null && !unitListeners.contains(listener)) {
			unitListeners.add(listener);
		}
	}

	/**
	 * Removes a unit listener.
	 */
	public void removeUnitListener(UnitListener listener) {
		unitListeners.remove(listener);
	}

	/**
	 * Returns the unit listeners (to tell them of events).
	 */
	protected UnitListener[] getUnitListeners() {
		return unitListeners.toArray(new UnitListener[0]);
	}

	/**
	 * Returns true while the view is shown.
	 */
	public boolean isActive() {
		return isShowing();
	}

	/**
	 * Sets the desktop the view is shown on.
	 */
	public void setDesktop(Desktop desktop) {
		this.desktop = desktop;
	}

	@Override
	public Desktop getDesktop() {
		return desktop;
	}

	@Override
	public void updateTitle(UnitContainer unitContainer, String title) {
		for (java.awt.Component tab : container.getTabs()) {
			if (tab instanceof DesktopUnit && ((DesktopUnit) tab).getSessionHolder() == unitContainer) {
				container.setTitle(tab, title);
			}
		}
	}

	@Override
	public String getDisplayName() {
		return getName() != null ? getName() : getClass().getSimpleName();
	}

	/**
	 * Nothing to clean up.
	 */
	@Override
	protected void finalize() {
	}
}
