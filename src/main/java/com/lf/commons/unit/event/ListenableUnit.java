package com.lf.commons.unit.event;

/**
 * A unit whose life events are told to {@link UnitListener}s; it belongs to a parent unit.
 */
public class ListenableUnit {

	private Object parent = null;

	/**
	 * Creates a unit without parent.
	 */
	public ListenableUnit() {
	}

	/**
	 * Returns the unit this one belongs to, or null.
	 */
	public Object getParent() {
		return parent;
	}

	/**
	 * Sets the unit this one belongs to.
	 */
	public void setParent(Object parent) {
		this.parent = parent;
	}
}
