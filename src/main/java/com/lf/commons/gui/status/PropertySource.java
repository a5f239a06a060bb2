package com.lf.commons.gui.status;

import java.util.Properties;

/**
 * Supplies the properties a status tab shows, computed anew on each refresh.<br><br>
 */
@FunctionalInterface
public interface PropertySource {

	/** @return the current properties */
	Properties getProperties();
}
