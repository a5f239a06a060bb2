package com.lf.commons.plugin.file;

import java.io.File;

import javax.swing.JMenuItem;

import org.apache.commons.vfs2.FileObject;

/**
 * Offers menu items for selected files (local files and VFS files) and tells which files it handles.
 */
public interface FileMenuProvider {

	/** Returns the menu items for the selected local files. */
	JMenuItem[] createMenuItems(File[] files);

	/** Returns the files inside the given folders that the provider handles. */
	File[] expandFiles(File[] parents, boolean foldersOnly);

	/** Reduces the files to their roots. */
	File[] collapseFiles(File[] files, boolean targetTypes);

	/** Returns those of the files that the provider handles. */
	File[] getFileTargets(File[] files);

	/** Returns the menu items for the selected VFS files. */
	JMenuItem[] createVfsMenuItems(FileObject[] files);

	/** Returns the VFS files inside the given folders that the provider handles. */
	FileObject[] expandVfsFiles(FileObject[] parents, boolean selectedOnly);

	/** Reduces the VFS files to their roots. */
	FileObject[] collapseVfsFiles(FileObject[] files, boolean selectedOnly);

	/** Returns those of the VFS files that the provider handles. */
	FileObject[] getVfsFileTargets(FileObject[] files);
}
