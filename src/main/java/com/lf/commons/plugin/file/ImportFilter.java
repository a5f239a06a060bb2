package com.lf.commons.plugin.file;

import com.lf.commons.plugin.Plugin;

/**
 * A plugin that imports files.
 */
public interface ImportFilter extends Plugin {
}
