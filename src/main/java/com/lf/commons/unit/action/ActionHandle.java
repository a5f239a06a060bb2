package com.lf.commons.unit.action;

import com.lf.commons.docking.base.TabContainer;

/**
 * A handle to refresh the tabs of a view.
 */
public class ActionHandle {

	private final TabContainer container;

	/**
	 * Creates a handle of a tab container.
	 */
	public ActionHandle(TabContainer container) {
		this.container = container;
	}

	/**
	 * Refreshes the tabs whose unit is of one of the classes.
	 */
	public void refresh(Class<?>[] types) {
		container.refresh(types);
	}
}
