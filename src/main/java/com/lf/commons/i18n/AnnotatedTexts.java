package com.lf.commons.i18n;

import java.lang.reflect.AnnotatedElement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads the English texts declared by {@link TranslationTexts}, {@link TranslationClass} and
 * {@link Translations} annotations at run time.<br><br>
 * The annotations may sit on the class, its constructors, fields and methods. A text not declared
 * on the class itself is searched in its superclasses and then in its enclosing classes.
 */
public class AnnotatedTexts {

	/** The texts by class, read once. */
	private static final Map<Class<?>,Map<String,String>> CACHE=new ConcurrentHashMap<>();

	private AnnotatedTexts() {
	}

	/**
	 * Returns the English text declared for a key on a class.<br><br>
	 * @param cls the class declaring the text
	 * @param key the key of the text
	 * @return the text, or null if none is declared
	 */
	public static String lookup(Class<?> cls,String key) {
		for (Class<?> c=cls;c!=null;c=c.getEnclosingClass()) {
			for (Class<?> s=c;s!=null && s!=Object.class;s=s.getSuperclass()) {
				String text=getTexts(s).get(key);
				if (text!=null) {
					return text;
				}
			}
		}
		return null;
	}

	/**
	 * Returns all English texts declared directly on a class (key to text, in declaration order).<br><br>
	 * @param cls the class
	 * @return the texts, never null
	 */
	public static Map<String,String> getTexts(Class<?> cls) {
		return CACHE.computeIfAbsent(cls,AnnotatedTexts::readTexts);
	}

	/**
	 * Returns the key of an entry, whichever element declares it.<br><br>
	 * @param entry the entry
	 * @return the key, or an empty string
	 */
	public static String keyOf(TranslationEntry entry) {
		if (!entry.key().isEmpty()) {
			return entry.key();
		}
		if (!entry.name().isEmpty()) {
			return entry.name();
		}
		return entry.id();
	}

	/**
	 * Returns the English text of an entry, whichever element declares it.<br><br>
	 * @param entry the entry
	 * @return the text, or an empty string
	 */
	public static String textOf(TranslationEntry entry) {
		if (!entry.text().isEmpty()) {
			return entry.text();
		}
		if (!entry.defaultText().isEmpty()) {
			return entry.defaultText();
		}
		if (!entry.en().isEmpty()) {
			return entry.en();
		}
		return entry.value();
	}

	private static Map<String,String> readTexts(Class<?> cls) {
		Map<String,String> texts=new LinkedHashMap<>();
		List<AnnotatedElement> elements=new ArrayList<>();
		elements.add(cls);
		try {
			Collections.addAll(elements,cls.getDeclaredConstructors());
		}
		catch (LinkageError | SecurityException ee) {
			// a constructor refers to a class that cannot be loaded
		}
		try {
			Collections.addAll(elements,cls.getDeclaredFields());
		}
		catch (LinkageError | SecurityException ee) {
			// a field refers to a class that cannot be loaded
		}
		try {
			Collections.addAll(elements,cls.getDeclaredMethods());
		}
		catch (LinkageError | SecurityException ee) {
			// a method refers to a class that cannot be loaded
		}
		for (AnnotatedElement element : elements) {
			TranslationTexts translationTexts=element.getAnnotation(TranslationTexts.class);
			if (translationTexts!=null) {
				addEntries(texts,translationTexts.value());
				addEntries(texts,translationTexts.entries());
				addEntries(texts,translationTexts.texts());
				addEntries(texts,translationTexts.values());
			}
			TranslationClass translationClass=element.getAnnotation(TranslationClass.class);
			if (translationClass!=null) {
				addEntries(texts,translationClass.entries());
			}
			Translations translations=element.getAnnotation(Translations.class);
			if (translations!=null) {
				for (Translation translation : translations.value()) {
					texts.putIfAbsent(translation.key(),translation.text());
				}
			}
		}
		return Collections.unmodifiableMap(texts);
	}

	private static void addEntries(Map<String,String> texts,TranslationEntry[] entries) {
		for (TranslationEntry entry : entries) {
			texts.putIfAbsent(keyOf(entry),textOf(entry));
		}
	}
}
