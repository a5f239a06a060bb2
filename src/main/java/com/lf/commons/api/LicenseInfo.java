package com.lf.commons.api;

import java.util.Properties;

/**
 * Read access to the verified contents of a licence (product key).<br><br>
 */
public interface LicenseInfo {

	/**
	 * The properties of the verified product key.<br><br>
	 *
	 * @return the properties, or null if no key has been verified
	 */
	Properties getProperties();
}
