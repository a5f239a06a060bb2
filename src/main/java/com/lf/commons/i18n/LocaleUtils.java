package com.lf.commons.i18n;

import java.util.Collection;
import java.util.NoSuchElementException;
import java.util.StringJoiner;

/**
 * Choosing among available languages.
 */
public class LocaleUtils {

	private LocaleUtils() {
	}

	/**
	 * Returns the available language closest to a wanted one: the same, else one of the same language
	 * (without country first), else the first available.<br><br>
	 * @param available the available languages (TranslationBundle)
	 * @param wanted the wanted language
	 * @return the best match
	 * @throws NoSuchElementException if none is available
	 */
	public static TranslationBundle bestMatch(Collection available,TranslationBundle wanted) {
		if (available==null || available.isEmpty()) {
			throw new NoSuchElementException("No locale available");
		}
		if (available.contains(wanted)) {
			return wanted;
		}
		TranslationBundle sameLanguage=null;
		for (Object o : available) {
			TranslationBundle bundle=(TranslationBundle)o;
			if (bundle.getLanguage().equals(wanted.getLanguage())) {
				if (bundle.getCountry().isEmpty()) {
					return bundle;
				}
				if (sameLanguage==null) {
					sameLanguage=bundle;
				}
			}
		}
		return (sameLanguage!=null)? sameLanguage : (TranslationBundle)available.iterator().next();
	}

	/**
	 * Returns the codes of languages joined by a separator, e.g. <code>eng|eng_US</code>.<br><br>
	 * @param locales the languages
	 * @param separator the separator
	 * @return the codes
	 */
	public static String toCodeList(Collection locales,String separator) {
		StringJoiner joiner=new StringJoiner(separator);
		for (Object locale : locales) {
			joiner.add(String.valueOf(locale));
		}
		return joiner.toString();
	}
}
