package com.lf.commons.unit.event;

/**
 * Receives the life events of units.
 */
public interface UnitListener {

	/** Called when an event of a unit starts. */
	default void eventStarted(UnitEvent event, String message, ListenableUnit unit) {
	}

	/** Called when an event of a unit has finished. */
	default void eventFinished(UnitEvent event, String message, ListenableUnit unit) {
	}

	/** Called when a unit has been added. */
	default void unitAdded(ListenableUnit unit) {
	}

	/** Called when a unit has been removed. */
	default void unitRemoved(ListenableUnit unit) {
	}

	/** Called when a unit has been selected. */
	default void unitSelected(ListenableUnit unit) {
	}

	/** Called when a unit has been deselected. */
	default void unitDeselected(ListenableUnit unit) {
	}

	/** Called when a unit has changed. */
	default void unitChanged(ListenableUnit unit) {
	}
}
