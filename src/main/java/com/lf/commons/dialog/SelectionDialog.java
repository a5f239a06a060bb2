package com.lf.commons.dialog;

import java.awt.Frame;

import javax.swing.JDialog;

import com.lf.commons.db.DatabaseInfo;

/** A modal dialog in which the user selects database connections; it tells how it was closed and what
 * was selected.
 */
public abstract class SelectionDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    /** Creates the dialog.
     * @param owner the owner frame or null
     * @param title the title
     * @param modal true for a modal dialog
     */
    protected SelectionDialog(Frame owner, String title, boolean modal) {
        super(owner, title, modal);
    }

    /** Returns how the dialog was closed (0 cancelled, other values per dialog).
     * @return the result
     */
    public abstract int getResult();

    /** Returns the connections selected when the dialog was closed.
     * @return the selection
     */
    public abstract DatabaseInfo[] getSelection();
}
