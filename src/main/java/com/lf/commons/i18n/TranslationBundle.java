package com.lf.commons.i18n;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;

/**
 * A language of the translations: a three letter language code (ISO 639-2, e.g. <code>eng</code>, <code>ger</code>)
 * and an optional two letter country code (e.g. <code>US</code>), written as <code>eng_US</code>.
 */
public class TranslationBundle implements Comparable<TranslationBundle> {

	/** Bibliographic ISO 639-2 codes that differ from the ones Java uses, with their two letter code. */
	private static final String[][] BIBLIOGRAPHIC={
		{"alb","sq"},{"arm","hy"},{"baq","eu"},{"bur","my"},{"chi","zh"},{"cze","cs"},{"dut","nl"},{"fre","fr"},
		{"geo","ka"},{"ger","de"},{"gre","el"},{"ice","is"},{"mac","mk"},{"mao","mi"},{"may","ms"},{"per","fa"},
		{"rum","ro"},{"slo","sk"},{"tib","bo"},{"wel","cy"}
	};

	private final String language;

	private final String country;

	/**
	 * Creates a bundle.<br><br>
	 * @param language the language code (three letters, or two which are turned into three)
	 * @param country the country code, or null or empty for none
	 */
	public TranslationBundle(String language,String country) {
		this.language=toLanguageCode(language);
		this.country=(country==null)? "" : country.trim().toUpperCase(Locale.ROOT);
	}

	/**
	 * Parses a code such as <code>eng_US</code>, <code>eng-US</code> or <code>eng</code>.<br><br>
	 * @param code the code
	 * @return the bundle
	 * @throws IllegalArgumentException if the code is not a language code
	 */
	public static TranslationBundle parse(String code) {
		if (code==null) {
			throw new IllegalArgumentException("No locale code");
		}
		String[] parts=code.trim().split("[_\\-]",-1);
		if (parts.length>2 || !parts[0].matches("[A-Za-z]{2,3}") || (parts.length==2 && !parts[1].matches("[A-Za-z]{2}|[0-9]{3}"))) {
			throw new IllegalArgumentException("Invalid locale code "+code);
		}
		return new TranslationBundle(parts[0],(parts.length==2)? parts[1] : "");
	}

	/**
	 * Same as {@link #parse(String)}.<br><br>
	 * @param code the code
	 * @return the bundle
	 */
	public static TranslationBundle fromString(String code) {
		return parse(code);
	}

	/**
	 * Same as {@link #parse(String)}.<br><br>
	 * @param code the code
	 * @return the bundle
	 */
	public static TranslationBundle fromCode(String code) {
		return parse(code);
	}

	/**
	 * Same as {@link #parse(String)}.<br><br>
	 * @param code the code
	 * @return the bundle
	 */
	public static TranslationBundle forLanguage(String code) {
		return parse(code);
	}

	/**
	 * Returns the Java locale of a bundle.<br><br>
	 * @param bundle the bundle, or null for the default locale
	 * @return the locale
	 */
	public static Locale toLocale(TranslationBundle bundle) {
		if (bundle==null) {
			return Locale.getDefault();
		}
		return new Locale(toJavaLanguage(bundle.language),bundle.country);
	}

	/**
	 * Same as {@link #toLocale(TranslationBundle)}.<br><br>
	 * @param bundle the bundle
	 * @return the locale
	 */
	public static Locale getLocale(TranslationBundle bundle) {
		return toLocale(bundle);
	}

	/**
	 * Same as {@link #toLocale(TranslationBundle)}.<br><br>
	 * @param bundle the bundle
	 * @return the locale
	 */
	public static Locale localeOf(TranslationBundle bundle) {
		return toLocale(bundle);
	}

	/**
	 * Returns the less specific bundles of a bundle: for <code>eng_US</code> the bundle <code>eng</code>.<br><br>
	 * @param bundle the bundle
	 * @return the less specific bundles (empty for a language without country)
	 */
	public static List<TranslationBundle> getSubLocales(TranslationBundle bundle) {
		List<TranslationBundle> result=new ArrayList<>();
		if (!bundle.country.isEmpty()) {
			result.add(new TranslationBundle(bundle.language,""));
		}
		return result;
	}

	/**
	 * Returns the language code.<br><br>
	 * @return three letters, lower case
	 */
	public String getLanguage() {
		return language;
	}

	/**
	 * Returns the country code.<br><br>
	 * @return the country, or an empty string
	 */
	public String getCountry() {
		return country;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof TranslationBundle)) {
			return false;
		}
		TranslationBundle other=(TranslationBundle)obj;
		return language.equals(other.language) && country.equals(other.country);
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public int compareTo(TranslationBundle other) {
		return toString().compareTo(other.toString());
	}

	/**
	 * Returns the code, e.g. <code>eng_US</code>.
	 */
	@Override
	public String toString() {
		return country.isEmpty()? language : language+'_'+country;
	}

	/** Turns a two letter language into the three letter code. */
	private static String toLanguageCode(String language) {
		String lang=(language==null)? "" : language.trim().toLowerCase(Locale.ROOT);
		if (lang.length()==2) {
			for (String[] pair : BIBLIOGRAPHIC) {
				if (pair[1].equals(lang)) {
					return pair[0];
				}
			}
			try {
				return new Locale(lang).getISO3Language();
			}
			catch (MissingResourceException ee) {
				return lang;
			}
		}
		return lang;
	}

	/** Turns a three letter language code into the one Java's Locale uses. */
	private static String toJavaLanguage(String language) {
		for (String[] pair : BIBLIOGRAPHIC) {
			if (pair[0].equals(language)) {
				return pair[1];
			}
		}
		for (String iso : Locale.getISOLanguages()) {
			try {
				if (new Locale(iso).getISO3Language().equals(language)) {
					return iso;
				}
			}
			catch (MissingResourceException ee) {
				// no three letter code
			}
		}
		return language;
	}
}
