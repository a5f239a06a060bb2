/*
 * Stand-in for com.lf.vfslib.net.VFSFileSystemManager of the maker's VFSLib library (not published).
 * It is Apache Commons VFS 2's StandardFileSystemManager (all providers found on the class path).
 */
package com.lf.vfslib.net;

import org.apache.commons.vfs2.impl.StandardFileSystemManager;

/** A Commons VFS file system manager with the standard providers (file, jar, zip, res, http, ...);
 * resolveFile(String) and resolveFile(URL) come from Commons VFS.
 */
public class VFSFileSystemManager extends StandardFileSystemManager {

    /** Creates the manager; it reads the providers of Commons VFS (the configuration beside StandardFileSystemManager). */
    public VFSFileSystemManager() {
        setConfiguration(StandardFileSystemManager.class.getResource("providers.xml"));
    }
}
