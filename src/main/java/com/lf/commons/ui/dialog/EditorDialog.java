package com.lf.commons.ui.dialog;

import java.util.Properties;
import java.util.Vector;

/** A record form dialog seen by the data access classes.
 */
public interface EditorDialog {

    /** Sets the mode.
     * @param mode 1 add, 2 edit, 3 copy, 4 view
     */
    void setMode(int mode);

    /** Same as {@link #setMode(int)}.
     * @param mode 1 add, 2 edit, 3 copy, 4 view
     */
    void setRowState(int mode);

    /** Sets the form parameters.
     * @param params the parameters
     */
    void setParameters(Object params);

    /** Sets the id to select in the form (put into map parameters as "selectedId").
     * @param id the id
     */
    void setSelectedId(String id);

    /** Sets a text shown above the form (e.g. what the record is restricted to).
     * @param text the text
     */
    void setRestriction(String text);

    /** Shows the dialog.
     * @return 1 saved, 2 cancelled, anything else an error
     */
    int showDialog();

    /** Returns the keys of the saved records.
     * @return the keys
     */
    Vector<Properties> getResult();
}
