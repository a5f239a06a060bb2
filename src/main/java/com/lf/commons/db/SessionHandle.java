package com.lf.commons.db;

/**
 * Marker for the application-specific object that is attached to a connected
 * {@link DatabaseRef} (e.g. the logged-in user and its settings).
 */
public interface SessionHandle {
}
