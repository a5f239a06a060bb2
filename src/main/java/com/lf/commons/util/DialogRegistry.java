package com.lf.commons.util;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

/** A registry of dialogs created on demand: subclasses put a {@link DialogEntry} per key into
 * {@link #dialogs} and create the dialog in {@link #openDialog(Object)}. Hidden dialogs that were not used
 * for longer than their entry's expiry policy are released (closed and forgotten) once a minute.
 */
public abstract class DialogRegistry {

    /** The entries by key. */
    protected final Map<Object, Object> dialogs = new Hashtable<>();

    /** The timer releasing expired dialogs. */
    private final Timer expiryTimer;

    /** Creates the registry. */
    protected DialogRegistry() {
        expiryTimer = new Timer(60_000, e -> releaseExpired());
        expiryTimer.setRepeats(true);
        SwingUtilities.invokeLater(expiryTimer::start);
    }

    /** Returns the dialog of the key, creating it when needed.
     * @param key the key
     * @return the dialog or null for an unknown key
     */
    public abstract Object openDialog(Object key);

    /** Tells whether the dialog of the key exists and is hidden.
     * @param key the key
     * @return true if hidden
     */
    public abstract boolean isDialogHidden(Object key);

    /** Closes (disposes) the dialog of the key; the registry forgets it afterwards.
     * @param key the key
     */
    public abstract void closeDialog(Object key);

    /** Same as {@link #openDialog(Object)}.
     * @param key the key
     * @return the dialog or null
     */
    public Object getForm(Object key) {
        return openDialog(key);
    }

    /** Same as {@link #openDialog(Object)}.
     * @param key the key
     * @return the dialog or null
     */
    public Object getDialog(Object key) {
        return openDialog(key);
    }

    /** Tells whether the dialog of the key has been created.
     * @param key the key
     * @return true if created
     */
    public boolean isDialogCreated(Object key) {
        Object entry = dialogs.get(key);
        return entry instanceof DialogEntry && ((DialogEntry) entry).dialog != null;
    }

    /** Same as {@link #isDialogCreated(Object)}.
     * @param key the key
     * @return true if created
     */
    public boolean isRegistered(Object key) {
        return isDialogCreated(key);
    }

    /** Tells whether the dialog of the key has been created; same as {@link #isDialogCreated(Object)}.
     * @param key the key
     * @return true if created
     */
    public boolean contains(Object key) {
        return isDialogCreated(key);
    }

    /** Returns the dialog of the key, creating it when needed; same as {@link #openDialog(Object)}.
     * @param key the key
     * @return the dialog or null
     */
    public Object get(Object key) {
        return openDialog(key);
    }

    /** Forgets the dialog of the key without closing it (the next opening creates a new one).
     * @param key the key
     * @return the dialog forgotten, or null
     */
    public Object remove(Object key) {
        Object entry = dialogs.get(key);
        if (entry instanceof DialogEntry) {
            Object dialog = ((DialogEntry) entry).dialog;
            ((DialogEntry) entry).dialog = null;
            ((DialogEntry) entry).useCount = 0;
            return dialog;
        }
        return null;
    }

    /** Sets the dialog of a registered key (e.g. one taken out with {@link #remove(Object)}).
     * @param key the key
     * @param dialog the dialog
     */
    public void put(Object key, Object dialog) {
        Object entry = dialogs.get(key);
        if (entry instanceof DialogEntry) {
            ((DialogEntry) entry).dialog = dialog;
            ((DialogEntry) entry).lastUsed = new java.util.Date();
        }
    }

    /** Closes the dialog of the key and forgets it, so that the next opening creates it anew.
     * @param key the key
     */
    public void releaseDialog(Object key) {
        Object entry = dialogs.get(key);
        if (entry instanceof DialogEntry && ((DialogEntry) entry).dialog != null) {
            closeDialog(key);
            ((DialogEntry) entry).dialog = null;
            ((DialogEntry) entry).useCount = 0;
        }
    }

    /** Releases the hidden dialogs whose expiry policy says they were unused too long. */
    protected void releaseExpired() {
        List<Object> keys = new ArrayList<>(dialogs.keySet());
        for (Object key : keys) {
            Object o = dialogs.get(key);
            if (!(o instanceof DialogEntry)) {
                continue;
            }
            DialogEntry entry = (DialogEntry) o;
            if (entry.dialog != null && entry.expiry != null && entry.lastUsed != null
                    && entry.expiry.isExpired(entry.lastUsed.getTime()) && isDialogHidden(key)) {
                releaseDialog(key);
            }
        }
    }

}
