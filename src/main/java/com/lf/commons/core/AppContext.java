package com.lf.commons.core;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.VFS;

/**
 * The application's context: resolving the location of resources.
 */
public class AppContext {

	private static final AppContext INSTANCE=new AppContext();

	private AppContext() {
	}

	/**
	 * Returns the single instance.<br><br>
	 * @return the context
	 */
	public static AppContext getInstance() {
		return INSTANCE;
	}

	/**
	 * Resolves a file or resource by its URI (file:, jar:, ...).<br><br>
	 * @param uri the URI
	 * @return the file object
	 * @throws FileSystemException if it cannot be resolved
	 */
	public FileObject resolveFile(String uri) throws FileSystemException {
		return VFS.getManager().resolveFile(uri);
	}
}
