package com.lf.commons.product;

import com.lf.commons.i18n.TranslationBundle;

/**
 * A licence agreement text in one language.<br><br>
 */
public class LicenseAgreement {

	private final String name;

	private final TranslationBundle locale;

	private final String text;

	/**
	 * @param name the name of the agreement (may be empty)
	 * @param locale the language of the text
	 * @param text the agreement text
	 */
	public LicenseAgreement(String name, TranslationBundle locale, String text) {
		this.name = name;
		this.locale = locale;
		this.text = text;
	}

	/** @return the name of the agreement */
	public String getName() {
		return name;
	}

	/** @return the language of the text */
	public TranslationBundle getLocale() {
		return locale;
	}

	/** @return the agreement text */
	public String getText() {
		return text;
	}
}
