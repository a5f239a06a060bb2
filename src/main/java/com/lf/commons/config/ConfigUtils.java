package com.lf.commons.config;

import java.util.Map;
import java.util.Properties;

/**
 * Copying configs and converting them to and from properties.
 */
public class ConfigUtils {

	private ConfigUtils() {
	}

	/**
	 * Copies all values of a config into another (replacing values of the same key).<br><br>
	 * @param src the source
	 * @param dst the destination
	 */
	public static void copy(Config src,Config dst) {
		copy(src,dst,"",false);
	}

	/**
	 * Copies the values whose key starts with a prefix.<br><br>
	 * @param src the source
	 * @param dst the destination
	 * @param prefix the prefix of the keys to copy
	 * @param removePrefix true to store them without the prefix
	 */
	public static void copy(Config src,Config dst,String prefix,boolean removePrefix) {
		for (Map.Entry<String,Object> entry : src.getValues().entrySet()) {
			String key=entry.getKey();
			if (key.startsWith(prefix)) {
				dst.put(removePrefix? key.substring(prefix.length()) : key,entry.getValue());
			}
		}
	}

	/**
	 * Stores the values of a config into another; same as {@link #copy(Config, Config)}.<br><br>
	 * @param src the values to store
	 * @param dst the config storing them
	 */
	public static void store(Config src,Config dst) {
		if (src!=null) {
			copy(src,dst);
		}
	}

	/**
	 * Creates a config holding the properties.<br><br>
	 * @param properties the properties
	 * @return the config
	 */
	public static Config toConfig(Properties properties) {
		return Configs.fromProperties(properties);
	}

	/**
	 * Returns the values of a config as strings.<br><br>
	 * @param config the config
	 * @return the properties
	 */
	public static Properties toProperties(Config config) {
		Properties properties=new Properties();
		for (String key : config.getValues().keySet()) {
			Object value=config.get(key,String.class,null);
			if (value!=null) {
				properties.setProperty(key,(String)value);
			}
		}
		return properties;
	}
}
