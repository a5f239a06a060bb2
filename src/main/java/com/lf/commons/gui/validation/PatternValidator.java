package com.lf.commons.gui.validation;

import java.util.regex.Pattern;

import javax.swing.text.JTextComponent;

import com.lf.commons.validation.TextValidator;

/** Accepts text that matches a regular expression as a whole.
 */
public class PatternValidator implements TextValidator {

    /** The pattern. */
    private final Pattern pattern;
    /** Whether an empty text is invalid. */
    private final boolean required;

    /** Creates a validator.
     * @param regex the regular expression
     * @param required true if an empty text is invalid
     */
    public PatternValidator(String regex, boolean required) {
        this.pattern = Pattern.compile(regex);
        this.required = required;
    }

    @Override
    public boolean validate(JTextComponent component) {
        String text = component.getText().trim();
        if (text.isEmpty()) {
            return !required;
        }
        return pattern.matcher(text).matches();
    }
}
