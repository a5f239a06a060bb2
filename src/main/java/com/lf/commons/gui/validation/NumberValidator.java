package com.lf.commons.gui.validation;

import javax.swing.text.JTextComponent;

import com.lf.commons.validation.TextValidator;

/** Accepts text that is a number within a range, with a '.' separator (as the values are stored).
 */
public class NumberValidator implements TextValidator {

    /** The smallest value. */
    private final double min;
    /** The largest value. */
    private final double max;

    /** Creates a validator.
     * @param min the smallest value
     * @param max the largest value
     */
    protected NumberValidator(double min, double max) {
        this.min = min;
        this.max = max;
    }

    /** Creates a validator for a range.
     * @param min the smallest value
     * @param max the largest value
     * @return the validator
     */
    public static NumberValidator createRange(double min, double max) {
        return new NumberValidator(min, max);
    }

    @Override
    public boolean validate(JTextComponent component) {
        String text = component.getText().trim();
        // Blank text is rejected rather than read as zero.
        if (text.isEmpty()) {
            return false;
        }
        double value;
        try {
            // Parsing ignores the locale, so "1,5" fails; "1e3" is accepted as 1000.
            value = Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return false;
        }
        // Both bounds are inclusive: with 0 to 10, "10" passes and "10.01" fails. "NaN" always
        // fails.
        return value >= min && value <= max;
    }
}
