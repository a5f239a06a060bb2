package com.lf.commons.dialog;

import java.awt.Window;

import javax.swing.JOptionPane;

/** A question dialog offering a choice between buttons; the same as {@link QuestionDialog}.
 */
public class ChoiceDialog extends QuestionDialog {

    private static final long serialVersionUID = 1L;

    /** Creates a choice dialog.
     * @param owner the owner window or null
     */
    protected ChoiceDialog(Window owner) {
        super(owner, JOptionPane.QUESTION_MESSAGE);
    }

    /** Creates a choice dialog.
     * @param owner the owner (component or docking manager) or null
     * @return the dialog
     */
    public static ChoiceDialog create(Object owner) {
        return new ChoiceDialog(ownerWindow(owner));
    }

    /** Same as {@link #setDefaultButton(int)}.
     * @param index the button index
     */
    public void setDefaultChoice(int index) {
        setDefaultButton(index);
    }
}
