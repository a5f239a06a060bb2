package com.lf.battman.i18n.spi;

/**
 * Service of a localization of Battery Manager: each locale provides an implementation named
 * <code>BattManLocalization_&lt;locale&gt;</code> in the folder of its texts (texts.conf, license.txt),
 * registered in META-INF/services.
 */
public interface BattManLocalization {

	/**
	 * Returns the code of the locale, for example <code>eng_US</code>.<br><br>
	 * 
	 * @return the locale code
	 */
	String getLocaleCode();
}
