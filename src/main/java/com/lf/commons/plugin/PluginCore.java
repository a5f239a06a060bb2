package com.lf.commons.plugin;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The registry of plugins.
 */
public class PluginCore {

	private final List<Plugin> plugins = new CopyOnWriteArrayList<>();

	/**
	 * Creates an empty registry.
	 */
	public PluginCore() {
	}

	/**
	 * Registers a plugin (once).
	 */
	public void register(Plugin plugin) {
		if (plugin != null && !plugins.contains(plugin)) {
			plugins.add(plugin);
		}
	}

	/**
	 * Removes a plugin.
	 */
	public void unregister(Plugin plugin) {
		plugins.remove(plugin);
	}

	/**
	 * Returns the registered plugins of a class, in the order registered.
	 */
	public Plugin[] getPlugins(Class<?> type) {
		List<Plugin> found = new ArrayList<>();
		for (Plugin plugin : plugins) {
			if (type.isInstance(plugin)) {
				found.add(plugin);
			}
		}
		return found.toArray(new Plugin[0]);
	}
}
