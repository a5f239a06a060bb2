package com.lf.commons.i18n;

import com.lf.commons.config.Config;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.MissingResourceException;

/**
 * The translated texts of one language, keyed by <code>className:KEY</code>.<br><br>
 * A texts file is a properties text (as written by {@link Config}: the first line may name its encoding,
 * <code>#! encoding=UTF-8 Unicode Escapes</code>, else it is ISO-8859-1 with unicode escapes).
 */
public class Texts {

	private final Map<String,String> entries=new LinkedHashMap<>();

	/**
	 * Creates an empty set of texts.
	 */
	public Texts() {
	}

	/**
	 * Removes all texts.
	 */
	public synchronized void clear() {
		entries.clear();
	}

	/**
	 * Reads texts from a stream and adds them.<br><br>
	 * @param in the stream, not closed
	 * @throws IOException if it cannot be read
	 */
	public void load(InputStream in) throws IOException {
		Config config=new Config();
		config.load(in);
		synchronized (this) {
			for (Map.Entry<String,Object> entry : config.getValues().entrySet()) {
				entries.put(entry.getKey(),String.valueOf(entry.getValue()));
			}
		}
	}

	/**
	 * Returns all texts by key (read only).<br><br>
	 * @return the texts
	 */
	public synchronized Map<String,String> getEntries() {
		return Collections.unmodifiableMap(new LinkedHashMap<>(entries));
	}

	/**
	 * Returns the text of a key.<br><br>
	 * @param key the key (<code>className:KEY</code>)
	 * @param type the type wanted: String
	 * @return the text
	 * @throws MissingResourceException if there is no text for the key
	 */
	public synchronized Object getValue(String key,Class type) {
		String text=entries.get(key);
		if (text==null) {
			throw new MissingResourceException("No text for "+key,Texts.class.getName(),key);
		}
		return text;
	}

	/**
	 * Counts the texts of a class and of its superclasses up to a depth.<br><br>
	 * @param cls the class
	 * @param depth 1 for the class only, 2 to include its superclass, ...
	 * @return the number of texts
	 */
	public synchronized int countForClass(Class cls,int depth) {
		int count=0;
		Class c=cls;
		for (int i=0;i<depth && c!=null && c!=Object.class;i++,c=c.getSuperclass()) {
			String prefix=c.getName()+':';
			for (String key : entries.keySet()) {
				if (key.startsWith(prefix)) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * Counts the texts of the class of an object.<br><br>
	 * @param obj the object
	 * @param depth as for {@link #countForClass(Class, int)}
	 * @return the number of texts
	 */
	public int countForObject(Object obj,int depth) {
		return countForClass(obj.getClass(),depth);
	}

	/**
	 * Counts the texts of a context class (the class declaring the texts an object uses).<br><br>
	 * @param obj the object using the texts
	 * @param contextCls the class declaring them, or null for the object's class
	 * @param depth as for {@link #countForClass(Class, int)}
	 * @return the number of texts
	 */
	public int countForContext(Object obj,Class contextCls,int depth) {
		return countForClass((contextCls!=null)? contextCls : obj.getClass(),depth);
	}
}
