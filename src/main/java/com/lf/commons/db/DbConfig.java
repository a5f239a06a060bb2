package com.lf.commons.db;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * SQL text overrides (sql.conf): a properties file whose keys are <tt>&lt;class name&gt;:&lt;KEY&gt;</tt>
 * and whose values are the SQL texts that replace the {@link QueryDefinition} of that class and key.
 */
public class DbConfig {

	private final Map<String, String> entries = new LinkedHashMap<>();

	/**
	 * creates an empty configuration
	 */
	public DbConfig() {
	}

	/**
	 * adds the entries of a properties stream (UTF-8)
	 */
	public void load(InputStream in) throws IOException {
		final Properties p = new Properties();
		p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		for (String key : p.stringPropertyNames()) {
			final String v = p.getProperty(key).trim();
			if (!v.isEmpty()) {
				entries.put(key, v);
			}
		}
	}

	/** returns the entries */
	public Map<String, String> getEntries() {
		return Collections.unmodifiableMap(entries);
	}

	/**
	 * returns the entry of a key, null if none
	 *
	 * @param key the key
	 * @param type String.class
	 */
	public Object get(String key, Class<?> type) {
		final String v = entries.get(key);
		return v == null ? null : DbRecord.convert(v, type);
	}
}
