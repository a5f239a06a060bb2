package com.lf.commons.swing;

import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import com.lf.commons.swing.search.SearchField;

/** Asks for a search text when a list's search field is empty; the text goes into the field and the
 * search starts.
 */
public class FindDialog {

    /** Asks for the search text of the field and starts the search.
     * @param field the list's search field
     */
    public FindDialog(SearchField field) {
        ask(field, field.getTextField(), field.getButton());
    }

    /** Shows the question and, on OK, fills the field and presses the trigger.
     * @param owner the owner component
     * @param textField the text field to fill
     * @param trigger the button starting the search, or null to fire the field's action
     */
    static void ask(Component owner, JTextField textField, AbstractButton trigger) {
        if (textField == null) {
            return;
        }
        String text = JOptionPane.showInputDialog(owner, "Find:", "Find", JOptionPane.QUESTION_MESSAGE);
        if (text == null || text.trim().isEmpty()) {
            return;
        }
        textField.setForeground(javax.swing.UIManager.getColor("TextField.foreground"));
        textField.setText(text.trim());
        if (trigger != null) {
            trigger.doClick();
        } else {
            textField.postActionEvent();
        }
    }
}
