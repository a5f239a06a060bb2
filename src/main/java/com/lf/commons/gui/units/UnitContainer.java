package com.lf.commons.gui.units;

import com.lf.commons.db.DatabaseRef;
import com.lf.commons.gui.frames.UnitFrame;

/**
 * Joins a {@link DesktopUnit} to the frame that shows it and to the database it works on;
 * it is given to the unit by {@link DesktopUnit#attach(UnitContainer)}.
 */
public class UnitContainer {

	private final UnitFrame frame;
	private final DatabaseRef database;

	/**
	 * Creates a container.
	 *
	 * @param frame the frame showing the unit
	 * @param database the database the unit works on
	 */
	public UnitContainer(UnitFrame frame, DatabaseRef database) {
		this.frame = frame;
		this.database = database;
	}

	/**
	 * Returns the frame showing the unit.
	 */
	public UnitFrame getFrame() {
		return frame;
	}

	/**
	 * Returns the database the unit works on.
	 */
	public DatabaseRef getDatabase() {
		return database;
	}
}
