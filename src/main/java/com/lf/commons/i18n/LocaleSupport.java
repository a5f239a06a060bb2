package com.lf.commons.i18n;

import java.util.Vector;

/**
 * Relations between languages.
 */
public class LocaleSupport {

	private LocaleSupport() {
	}

	/**
	 * Returns the languages that a language stands in for: for <code>eng_US</code> the language <code>eng</code>.<br><br>
	 * @param locale the language
	 * @return the related languages
	 */
	public static Vector getRelatedLocales(TranslationBundle locale) {
		return new Vector(TranslationBundle.getSubLocales(locale));
	}
}
