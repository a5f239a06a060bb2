package com.lf.commons.registry;

/**
 * Marks a unit kept in the program's unit registry.
 */
public interface RegisteredUnit {
}
