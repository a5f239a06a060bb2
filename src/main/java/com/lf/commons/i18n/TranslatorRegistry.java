package com.lf.commons.i18n;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The translators by kind.
 */
public class TranslatorRegistry {

	/** The kind of the country code translator. */
	public static final String COUNTRY="COUNTRY";

	private static final TranslatorRegistry INSTANCE=new TranslatorRegistry();

	private final Map<String,Translator> translators=new ConcurrentHashMap<>();

	private TranslatorRegistry() {
	}

	/**
	 * Returns the single instance.<br><br>
	 * @return the registry
	 */
	public static TranslatorRegistry getInstance() {
		return INSTANCE;
	}

	/**
	 * Returns the translator of a kind.<br><br>
	 * @param kind the kind, e.g. {@link #COUNTRY}
	 * @return the translator
	 */
	public Object get(String kind) {
		return translators.computeIfAbsent(kind,Translator::new);
	}
}
