package com.lf.commons.actions;

import com.lf.commons.gui.units.UnitContainer;

/** A unit offering actions whose state follows its database connection.
 */
public interface ActionProvider {

    /** Attaches the unit to its container.
     * @param container the container
     */
    default void attach(UnitContainer container) {
    }

    /** Lets the unit go. */
    default void release() {
    }

    /** Reloads the unit's state. */
    default void reloadState() {
    }

    /** Saves the unit's state. */
    default void saveState() {
    }

    /** Updates the unit after the connection state changed. */
    default void refreshConnectionState() {
    }
}
