package com.lf.commons.gui;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

import com.lf.commons.validation.TextValidator;

/** A modal dialog asking for one value: typed in or chosen from a list; OK is enabled while a validator
 * accepts the text. {@link #showDialog()} returns 1 for OK, 0 for Cancel.
 */
public class InputDialog extends ModalDialog {

    private static final long serialVersionUID = 1L;

    /** The input field. */
    protected final JComboBox<String> inputBox = new JComboBox<>();
    /** The validator or null. */
    protected TextValidator validator;

    /** Creates the dialog.
     * @param owner the owner component or null
     */
    protected InputDialog(Component owner) {
        super(DialogLocator.getOwner(owner));
    }

    /** Creates an input dialog.
     * @param owner the owner component or null
     * @param title the title or null
     * @param message the question
     * @param hint a hint below the field, or null
     * @return the dialog
     */
    public static InputDialog create(Component owner, String title, String message, String hint) {
        InputDialog dialog = new InputDialog(owner);
        dialog.setTitle(title);
        JPanel panel = new JPanel(new BorderLayout(0, 6));
        if (message != null) {
            panel.add(new JLabel(message.startsWith("<html>") ? message : "<html>" + message + "</html>"), BorderLayout.NORTH);
        }
        dialog.inputBox.setEditable(true);
        panel.add(dialog.inputBox, BorderLayout.CENTER);
        if (hint != null) {
            panel.add(new JLabel(hint.startsWith("<html>") ? hint : "<html>" + hint + "</html>"), BorderLayout.SOUTH);
        }
        JPanel content = new JPanel(new BorderLayout());
        content.add(panel, BorderLayout.NORTH);
        dialog.setContent(content);
        dialog.okButton = dialog.addButton(UIManager.getString("OptionPane.okButtonText"), null, 1, 0);
        dialog.cancelButton = dialog.addButton(UIManager.getString("OptionPane.cancelButtonText"), null, 0, 0);
        dialog.getRootPane().setDefaultButton(dialog.okButton);
        JTextComponent editor = (JTextComponent) dialog.inputBox.getEditor().getEditorComponent();
        editor.getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {
            @Override
            public void insertUpdate(javax.swing.event.DocumentEvent e) {
                dialog.check();
            }

            @Override
            public void removeUpdate(javax.swing.event.DocumentEvent e) {
                dialog.check();
            }

            @Override
            public void changedUpdate(javax.swing.event.DocumentEvent e) {
                dialog.check();
            }
        });
        dialog.inputBox.addActionListener(e -> dialog.check());
        return dialog;
    }

    /** Enables OK when the validator accepts the current value. */
    protected void check() {
        if (okButton == null) {
            return;
        }
        if (validator == null) {
            okButton.setEnabled(true);
            return;
        }
        javax.swing.JTextField probe = new javax.swing.JTextField(getValue());
        okButton.setEnabled(validator.validate(probe));
    }

    /** Allows typing a value or only choosing one.
     * @param editable true to allow typing
     */
    public void setEditable(boolean editable) {
        inputBox.setEditable(editable);
        check();
    }

    /** Sets the values to choose from (the first is selected).
     * @param choices the values
     */
    public void setChoices(String[] choices) {
        inputBox.removeAllItems();
        for (String choice : choices) {
            inputBox.addItem(choice);
        }
        check();
    }

    /** Sets the validator of the value.
     * @param validator the validator or null
     */
    public void setValidator(TextValidator validator) {
        this.validator = validator;
        check();
    }

    /** Returns the value.
     * @return the typed or chosen value
     */
    public String getValue() {
        if (inputBox.isEditable()) {
            return ((JTextComponent) inputBox.getEditor().getEditorComponent()).getText();
        }
        Object item = inputBox.getSelectedItem();
        return item == null ? "" : String.valueOf(item);
    }
}
