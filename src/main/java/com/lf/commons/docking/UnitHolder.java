package com.lf.commons.docking;

/**
 * A unit held by the {@link DockingManager}; {@link DockingManager#findUnits(Class)} returns them.
 * Every unit that the program looks up by class should implement it.
 */
public interface UnitHolder extends DockingUnit {
}
