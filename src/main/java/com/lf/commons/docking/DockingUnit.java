package com.lf.commons.docking;

import com.lf.commons.unit.UnitHandle;
import com.lf.commons.units.Unit;

/**
 * A unit held by the {@link DockingManager}; {@link DockingManager#getUnits(Class)} returns them.
 */
public interface DockingUnit extends Unit, UnitHandle {
}
