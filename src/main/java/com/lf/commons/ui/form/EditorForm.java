package com.lf.commons.ui.form;

import java.util.Properties;
import java.util.Vector;

import com.lf.commons.swing.forms.FormResult;

/** A record form dialog seen by the data access classes.
 */
public interface EditorForm extends FormResult {

    /** Sets the mode.
     * @param mode 1 add, 2 edit, 3 copy, 4 view
     */
    void setMode(int mode);

    /** Sets the form parameters.
     * @param params the parameters
     */
    void setParameters(Object params);

    /** Sets a text shown above the form.
     * @param text the text
     */
    void setDescription(String text);

    /** Shows the dialog.
     * @return 1 saved, 2 cancelled, anything else an error
     */
    int showDialog();

    /** Returns the keys of the saved records.
     * @return the keys
     */
    Vector<Properties> getResults();
}
