package com.lf.commons.gui.text;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/** A document filter for one-line fields that drops line breaks and, unless allowed, all white space.
 */
public class FieldFilter extends DocumentFilter {

    /** Whether spaces and tabs are allowed. */
    private final boolean whitespace;

    /** Creates the filter.
     * @param whitespace true to allow spaces and tabs
     */
    public FieldFilter(boolean whitespace) {
        this.whitespace = whitespace;
    }

    private String clean(String text) {
        if (text == null) {
            return null;
        }
        return whitespace ? text.replaceAll("[\\r\\n]", "") : text.replaceAll("\\s", "");
    }

    @Override
    public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException {
        super.insertString(fb, offset, clean(string), attr);
    }

    @Override
    public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
        super.replace(fb, offset, length, clean(text), attrs);
    }
}
