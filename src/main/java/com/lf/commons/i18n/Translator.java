package com.lf.commons.i18n;

import java.util.Locale;

/**
 * Translates codes into names in a language. The country translator turns ISO 3166 codes (DE, US) into country names.
 */
public class Translator {

	private final String kind;

	/**
	 * Creates a translator.<br><br>
	 * @param kind the kind of codes, e.g. {@link TranslatorRegistry#COUNTRY}
	 */
	public Translator(String kind) {
		this.kind=kind;
	}

	/**
	 * Translates a code.<br><br>
	 * @param code the code
	 * @param language the language of the name
	 * @return the name, or the code if it is unknown
	 */
	public String translate(String code,TranslationBundle language) {
		if (code==null) {
			return null;
		}
		String trimmed=code.trim();
		if (TranslatorRegistry.COUNTRY.equals(kind) && !trimmed.isEmpty()) {
			String name=new Locale("",trimmed.toUpperCase(Locale.ROOT)).getDisplayCountry(TranslationBundle.toLocale(language));
			if (!name.isEmpty() && !name.equalsIgnoreCase(trimmed)) {
				return name;
			}
		}
		return code;
	}
}
