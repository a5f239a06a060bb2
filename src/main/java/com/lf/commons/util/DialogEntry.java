package com.lf.commons.util;

import java.util.Date;

import com.lf.commons.util.cache.ExpiryPolicy;

/** An entry of a {@link DialogRegistry}: the dialog class and, once created, the dialog with its use data.
 */
public class DialogEntry {

    /** The dialog, or null while not created. */
    public Object dialog;
    /** The key. */
    public final Object key;
    /** The class name of the dialog. */
    public final String className;
    /** When an unused, hidden dialog is released. */
    public final ExpiryPolicy expiry;
    /** Free data of the owner. */
    public Object data;
    /** The preferred width, or 0. */
    public int width;
    /** The preferred height, or 0. */
    public int height;
    /** When the dialog was last opened. */
    public Date lastUsed;
    /** How often the dialog was opened since it was created. */
    public int useCount;

    /** Creates an entry.
     * @param dialog the dialog or null
     * @param key the key
     * @param className the dialog class name
     * @param expiry when an unused, hidden dialog is released, or null for never
     * @param data free data or null
     * @param width the preferred width or 0
     * @param height the preferred height or 0
     */
    public DialogEntry(Object dialog, Object key, String className, ExpiryPolicy expiry, Object data, int width, int height) {
        this.dialog = dialog;
        this.key = key;
        this.className = className;
        this.expiry = expiry;
        this.data = data;
        this.width = width;
        this.height = height;
        this.lastUsed = new Date();
    }
}
