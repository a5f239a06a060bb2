package com.lf.commons.units;

/**
 * Marks an object managed as a unit of the main window (a window, view or tab that the
 * docking manager holds and finds by class).
 */
public interface Unit {
}
