package com.lf.commons.print;

import java.awt.Component;

/**
 * Gives the printed text of a form field.
 */
@FunctionalInterface
public interface FieldRenderer {

	/**
	 * Returns the text printed for a field.
	 *
	 * @param value the field's value
	 * @param verticalAlignment the vertical alignment of the text
	 * @param horizontalAlignment the horizontal alignment of the text
	 * @param component the field
	 * @return the text
	 */
	String render(Object value, int verticalAlignment, int horizontalAlignment, Component component);
}
