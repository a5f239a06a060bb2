package com.lf.commons.unit;

/**
 * Marks a unit that can be handed out by the unit manager.
 */
public interface UnitHandle {
}
