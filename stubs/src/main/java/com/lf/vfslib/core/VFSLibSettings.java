/*
 * Stand-in for com.lf.vfslib.core.VFSLibSettings of the maker's VFSLib library (not published).
 * It hands on to Apache Commons VFS 2: one shared StandardFileSystemManager serves both the
 * "all protocols" and the "network" manager.
 */
package com.lf.vfslib.core;

import java.util.logging.Logger;

import org.apache.commons.vfs2.FileSystemException;

import com.lf.vfslib.net.VFSFileSystemManager;

/** The library's shared settings: its logger and its file system managers. */
public final class VFSLibSettings {

    /** The shared instance. */
    private static final VFSLibSettings INSTANCE = new VFSLibSettings();

    /** The logger of the library. */
    private final Logger logger = Logger.getLogger("com.lf.vfslib");
    /** The shared manager, created on first use. */
    private VFSFileSystemManager manager;

    private VFSLibSettings() {
    }

    /** Returns the shared settings.
     * @return the settings
     */
    public static VFSLibSettings getSharedInstance() {
        return INSTANCE;
    }

    /** Returns the library's logger.
     * @return the logger
     */
    public Logger getLogger() {
        return logger;
    }

    /** Returns the library's release notes; the stand-in has none.
     * @return null
     */
    public byte[] getReleaseNotes() {
        return null;
    }

    private synchronized VFSFileSystemManager manager() {
        if (manager == null) {
            VFSFileSystemManager m = new VFSFileSystemManager();
            try {
                m.init();
            } catch (FileSystemException e) {
                logger.warning("VFS manager not initialised: " + e.getMessage());
            }
            manager = m;
        }
        return manager;
    }

    /** Returns the manager for all protocols.
     * @return the manager
     */
    public static VFSFileSystemManager getManagerAllProtocols() {
        return INSTANCE.manager();
    }

    /** Returns the manager for network protocols (the same shared manager).
     * @return the manager
     */
    public static VFSFileSystemManager getManagerNetwork() {
        return INSTANCE.manager();
    }
}
