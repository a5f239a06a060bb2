package com.lf.commons.unit.event;

import java.util.EventObject;

/**
 * An event of a unit's life (e.g. a session being opened or closed).
 */
public class UnitEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final String name;

	/**
	 * Creates an event.
	 *
	 * @param source the unit the event happened to
	 * @param name the name of the event
	 */
	public UnitEvent(Object source, String name) {
		super(source);
		this.name = name;
	}

	/**
	 * Returns the name of the event.
	 */
	public String getName() {
		return name;
	}
}
