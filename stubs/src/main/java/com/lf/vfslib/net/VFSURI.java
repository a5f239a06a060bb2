/*
 * Stand-in for com.lf.vfslib.net.VFSURI of the maker's VFSLib library (not published):
 * a VFS location given as text.
 */
package com.lf.vfslib.net;

/** A VFS location (e.g. "file:///tmp/x", "https://...", "dummy://test"). */
public class VFSURI {

    /** The location. */
    private final String uri;

    /** Creates the location.
     * @param uri the location text
     */
    public VFSURI(String uri) {
        this.uri = uri;
    }

    @Override
    public String toString() {
        return uri;
    }
}
