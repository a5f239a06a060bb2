package com.lf.commons.swing.input;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParsePosition;
import java.util.Locale;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/** A document filter for number fields: it lets through only text that is (the start of) a number
 * within a range. The lower bound is checked only for negative numbers while typing, so that a number
 * can be typed digit by digit.
 */
public class NumberFilter extends DocumentFilter {

    /** The smallest value. */
    private final double min;
    /** The largest value. */
    private final double max;
    /** Whether decimals are allowed. */
    private final boolean decimals;
    /** The number format for decimals, or null. */
    private final DecimalFormat format;

    /** Creates a filter.
     * @param min the smallest value
     * @param max the largest value
     * @param decimals whether decimals are allowed
     * @param locale the locale of the decimal separator (decimals only)
     * @param pattern the DecimalFormat pattern (decimals only)
     */
    protected NumberFilter(double min, double max, boolean decimals, Locale locale, String pattern) {
        this.min = min;
        this.max = max;
        this.decimals = decimals;
        this.format = decimals ? new DecimalFormat(pattern != null ? pattern : "#.##########",
                DecimalFormatSymbols.getInstance(locale != null ? locale : Locale.getDefault())) : null;
    }

    /** Creates a filter for whole numbers.
     * @param min the smallest value
     * @param max the largest value
     * @return the filter
     */
    public static NumberFilter range(Integer min, Integer max) {
        return new NumberFilter(min.doubleValue(), max.doubleValue(), false, null, null);
    }

    /** Same as {@link #range(Integer, Integer)}.
     * @param min the smallest value
     * @param max the largest value
     * @return the filter
     */
    public static NumberFilter of(Integer min, Integer max) {
        return range(min, max);
    }

    /** Creates a filter for decimal numbers.
     * @param min the smallest value
     * @param max the largest value
     * @param locale the locale of the decimal separator
     * @param pattern the DecimalFormat pattern
     * @return the filter
     */
    public static NumberFilter of(double min, double max, Locale locale, String pattern) {
        return new NumberFilter(min, max, true, locale, pattern);
    }

    /** Tells whether the text may stand in the field.
     * @param text the whole new text
     * @return true if acceptable
     */
    protected boolean accepts(String text) {
        String t = text.trim();
        if (t.isEmpty() || ("-".equals(t) && min < 0)) {
            return true;
        }
        double value;
        if (decimals) {
            char sep = format.getDecimalFormatSymbols().getDecimalSeparator();
            if (t.indexOf(sep) == t.length() - 1) {
                t = t.substring(0, t.length() - 1);
                if (t.isEmpty() || "-".equals(t)) {
                    return true;
                }
            }
            ParsePosition pos = new ParsePosition(0);
            Number n = format.parse(t, pos);
            if (n == null || pos.getIndex() != t.length()) {
                return false;
            }
            value = n.doubleValue();
        } else {
            if (!t.matches("-?\\d+")) {
                return false;
            }
            try {
                value = Long.parseLong(t);
            } catch (NumberFormatException e) {
                return false;
            }
        }
        if (value < 0 && value < min) {
            return false;
        }
        return value <= max;
    }

    @Override
    public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException {
        replace(fb, offset, 0, string, attr);
    }

    @Override
    public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
        String old = fb.getDocument().getText(0, fb.getDocument().getLength());
        String next = old.substring(0, offset) + (text == null ? "" : text) + old.substring(offset + length);
        if (accepts(next)) {
            super.replace(fb, offset, length, text, attrs);
        }
    }

    @Override
    public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
        String old = fb.getDocument().getText(0, fb.getDocument().getLength());
        String next = old.substring(0, offset) + old.substring(offset + length);
        if (accepts(next)) {
            super.remove(fb, offset, length);
        }
    }
}
