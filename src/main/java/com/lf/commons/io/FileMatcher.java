package com.lf.commons.io;

import java.io.FileFilter;

/**
 * Decides whether a file belongs to a group of files, e.g. the device data files.
 */
public interface FileMatcher extends FileFilter {
}
