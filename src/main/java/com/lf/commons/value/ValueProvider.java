package com.lf.commons.value;

import com.lf.commons.print.FieldRenderer;

/** Provides the printed value of a form field; the same as {@link FieldRenderer}.
 */
@FunctionalInterface
public interface ValueProvider extends FieldRenderer {
}
