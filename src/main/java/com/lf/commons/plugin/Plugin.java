package com.lf.commons.plugin;

/**
 * Marks an object offered to other parts of the program through a {@link PluginCore}.
 */
public interface Plugin {
}
