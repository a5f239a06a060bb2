package com.lf.commons.config;

import java.util.Map;
import java.util.Properties;

/**
 * Building configs from properties and merging defaults into them.
 */
public class Configs {

	private Configs() {
	}

	/**
	 * Creates a config holding the properties (as strings).<br><br>
	 * @param properties the properties
	 * @return the config
	 */
	public static Config fromProperties(Properties properties) {
		Config config=new Config();
		for (String name : properties.stringPropertyNames()) {
			config.put(name,properties.getProperty(name));
		}
		return config;
	}

	/**
	 * Puts the values of a defaults config into a config where it has no value for their key.<br><br>
	 * @param defaults the defaults
	 * @param target the config receiving them
	 */
	public static void merge(Config defaults,Config target) {
		for (Map.Entry<String,Object> entry : defaults.getValues().entrySet()) {
			if (!target.contains(entry.getKey())) {
				target.put(entry.getKey(),entry.getValue());
			}
		}
	}
}
