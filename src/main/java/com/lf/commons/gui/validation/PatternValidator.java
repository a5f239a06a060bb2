package com.lf.commons.gui.validation;

import java.util.regex.Pattern;

import javax.swing.text.JTextComponent;

import com.lf.commons.validation.TextValidator;

/** Accepts text that matches a regular expression as a whole (and, if allowed, an empty text).
 */
public class PatternValidator implements TextValidator {

    /** The pattern. */
    private final Pattern pattern;
    /** Whether an empty text is valid. */
    private final boolean allowEmpty;

    /** Creates a validator.
     * @param regex the regular expression
     * @param allowEmpty true if an empty text is valid (an optional field)
     */
    public PatternValidator(String regex, boolean allowEmpty) {
        this.pattern = Pattern.compile(regex);
        this.allowEmpty = allowEmpty;
    }

    @Override
    public boolean validate(JTextComponent component) {
        String text = component.getText().trim();
        if (text.isEmpty()) {
            return allowEmpty;
        }
        return pattern.matcher(text).matches();
    }
}
