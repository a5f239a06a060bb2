package com.lf.commons.swing.field;

import java.awt.BorderLayout;
import java.awt.event.FocusListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.JTextField;

/** A date field (yyyy-MM-dd).
 */
public class DateField extends JPanel {

    private static final long serialVersionUID = 1L;

    /** The text field. */
    private final JTextField textField = new JTextField(10);

    /** Creates an empty date field. */
    public DateField() {
        super(new BorderLayout());
        add(textField, BorderLayout.CENTER);
    }

    private static SimpleDateFormat format() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        f.setLenient(false);
        return f;
    }

    /** Sets the date.
     * @param date the date or null
     */
    public void setDate(Date date) {
        textField.setText(date == null ? "" : format().format(date));
    }

    /** Returns the date.
     * @return the date or null when empty
     * @throws ParseException when the text is not a date
     */
    public Date getDate() throws ParseException {
        String text = textField.getText().trim();
        return text.isEmpty() ? null : format().parse(text);
    }

    /** Returns the text field.
     * @return the text field
     */
    public JTextField getTextField() {
        return textField;
    }

    /** Adds the listener to the text field (which has the focus) as well.
     * @param listener the listener
     */
    @Override
    public synchronized void addFocusListener(FocusListener listener) {
        super.addFocusListener(listener);
        if (textField != null) {
            textField.addFocusListener(listener);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        textField.setEnabled(enabled);
    }

    @Override
    public void setToolTipText(String text) {
        super.setToolTipText(text);
        textField.setToolTipText(text);
    }
}
