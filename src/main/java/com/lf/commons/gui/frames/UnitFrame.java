package com.lf.commons.gui.frames;

import com.lf.commons.gui.Desktop;
import com.lf.commons.gui.units.UnitContainer;

/**
 * A frame that shows units (e.g. the tabs of a session view).
 */
public interface UnitFrame {

	/**
	 * Returns the desktop the frame is shown on, or null.
	 */
	Desktop getDesktop();

	/**
	 * Sets the title under which the frame shows the unit of a container.
	 */
	void updateTitle(UnitContainer container, String title);
}
