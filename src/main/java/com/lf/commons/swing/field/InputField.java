package com.lf.commons.swing.field;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTextField;

/** An input field: a panel around a text field.
 */
public class InputField extends JPanel {

    private static final long serialVersionUID = 1L;

    /** The text field. */
    private final JTextField textField = new JTextField();

    /** Creates an empty field. */
    public InputField() {
        super(new BorderLayout());
        add(textField, BorderLayout.CENTER);
    }

    /** Returns the text field.
     * @return the text field
     */
    public JTextField getTextField() {
        return textField;
    }

    /** Sets the text.
     * @param text the text
     */
    public void setText(String text) {
        textField.setText(text);
    }

    /** Returns the text.
     * @return the text
     */
    public String getText() {
        return textField.getText();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        textField.setEnabled(enabled);
    }
}
