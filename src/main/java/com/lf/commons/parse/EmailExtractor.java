package com.lf.commons.parse;

import com.lf.commons.text.MailAddresses;

/**
 * Extracts e-mail addresses from text (see {@link MailAddresses}).<br><br>
 */
public final class EmailExtractor {

	private EmailExtractor() {
	}

	/**
	 * Extracts the e-mail addresses of a text.<br><br>
	 *
	 * @param text the text, may be null
	 * @param unique true to return each address once
	 * @return the addresses, empty if none
	 */
	public static String[] extract(String text, boolean unique) {
		return MailAddresses.find(text, unique);
	}
}
