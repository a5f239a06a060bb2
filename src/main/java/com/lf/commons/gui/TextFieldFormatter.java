package com.lf.commons.gui;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.NumberFormat;
import java.text.ParsePosition;

import javax.swing.JTextField;

/** Formats the number in a text field when the field loses the focus (grouping off, up to three decimals,
 * in the default locale); text that is no number is left as it is.
 */
public class TextFieldFormatter extends FocusAdapter {

    /** The field. */
    private final JTextField field;

    /** Attaches a formatter to the field.
     * @param field the field
     */
    public TextFieldFormatter(JTextField field) {
        this.field = field;
        field.addFocusListener(this);
    }

    @Override
    public void focusLost(FocusEvent e) {
        String text = field.getText().trim();
        if (text.isEmpty()) {
            return;
        }
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setGroupingUsed(false);
        format.setMaximumFractionDigits(3);
        ParsePosition pos = new ParsePosition(0);
        Number n = format.parse(text, pos);
        if (n != null && pos.getIndex() == text.length()) {
            field.setText(format.format(n));
        }
    }
}
