package com.lf.commons.format;

import com.lf.commons.print.FieldRenderer;

/** Formats a form field for printing; the same as {@link FieldRenderer}.
 */
@FunctionalInterface
public interface FieldFormatter extends FieldRenderer {
}
