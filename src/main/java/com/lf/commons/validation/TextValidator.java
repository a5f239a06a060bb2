package com.lf.commons.validation;

import javax.swing.text.JTextComponent;

/** Checks the text of a text component.
 */
@FunctionalInterface
public interface TextValidator {

    /** Validates the component's current text.
     * @param component the text component
     * @return true if the text is valid
     */
    boolean validate(JTextComponent component);
}
