/*
 * Stand-in for com.lf.vfslib.net.VFSUtils of the maker's VFSLib library (not published).
 * Only the switch the program sets.
 */
package com.lf.vfslib.net;

/** VFS helpers. */
public final class VFSUtils {

    /** When true, VFS access on the event dispatch thread is reported on the VFSLib logger. */
    public static volatile boolean WARN_FOR_EVENT_DISPATCH_THREAD = false;

    private VFSUtils() {
    }
}
