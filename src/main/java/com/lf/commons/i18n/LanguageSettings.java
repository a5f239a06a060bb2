package com.lf.commons.i18n;

/**
 * The language settings of the user: a {@link TranslationBundle} (use {@link TranslationBundle#getLocale(TranslationBundle)}
 * for the Java locale).
 */
public class LanguageSettings extends TranslationBundle {

	/**
	 * Creates the settings.<br><br>
	 * @param language the three letter language code
	 * @param country the country code, or empty
	 */
	public LanguageSettings(String language,String country) {
		super(language,country);
	}
}
