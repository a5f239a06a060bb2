package com.lf.commons.text;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds e-mail addresses in text.<br><br>
 */
public final class MailAddresses {

	private static final Pattern ADDRESS = Pattern.compile(
		"[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[A-Za-z0-9](?:[A-Za-z0-9-]*[A-Za-z0-9])?\\.)+[A-Za-z]{2,}");

	private MailAddresses() {
	}

	/**
	 * Finds the e-mail addresses in a text, in the order they appear.<br><br>
	 *
	 * @param text the text, may be null
	 * @param unique true to return each address once (compared ignoring case)
	 * @return the addresses, empty if none
	 */
	public static String[] find(String text, boolean unique) {
		List<String> found = new ArrayList<>();
		if (text != null) {
			Matcher m = ADDRESS.matcher(text);
			while (m.find()) {
				String address = m.group();
				boolean seen = false;
				if (unique) {
					for (String f : found) {
						seen |= f.equalsIgnoreCase(address);
					}
				}
				if (!seen) {
					found.add(address);
				}
			}
		}
		return found.toArray(new String[0]);
	}
}
