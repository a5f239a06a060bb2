package com.lf.commons.swing.forms;

import java.awt.Component;
import java.util.Properties;
import java.util.Vector;

/** A record form dialog seen as an entity editor: parent, records to edit, title text.
 */
public interface UniversalEntityForm {

    /** Sets the component the dialog is centered on.
     * @param parent the parent or null
     */
    void setParent(Component parent);

    /** Sets the parameters naming the records to edit.
     * @param params the form parameters
     */
    void setRecords(Object params);

    /** Sets a text shown above the form.
     * @param text the text
     */
    void setTitleText(String text);

    /** Shows the dialog.
     * @return 1 saved, 2 cancelled, anything else an error
     */
    int showForm();

    /** Returns the keys of the saved records.
     * @return the keys
     */
    Vector<Properties> getRecords();
}
