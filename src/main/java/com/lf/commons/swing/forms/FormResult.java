package com.lf.commons.swing.forms;

import java.util.Properties;
import java.util.Vector;

/** The outcome of a record form dialog.
 */
public interface FormResult {

    /** Returns how the dialog ended: 1 saved, 2 cancelled, anything else an error.
     * @return the status
     */
    int getStatus();

    /** Returns the keys of the saved records.
     * @return the keys (empty when nothing was saved)
     */
    Vector<Properties> getRows();

    /** Returns the keys of the records as loaded, before editing.
     * @return the keys
     */
    Vector<Properties> getOriginalRows();
}
