package com.lf.commons.dialog.mode;

/** How the database sessions are shown: as tabs of one window or as separate units.
 */
public final class SessionModes {

    /** Sessions are tabs of one window. */
    public static final int TAB_MODE = 0;
    /** Each session is a docking unit. */
    public static final int UNIT_MODE = 1;

    private SessionModes() {
    }
}
