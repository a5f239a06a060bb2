package com.lf.commons.util;

/**
 * Field by field comparison of objects; see {@link ObjectUtils#equalsByFields(Object, Object)}.
 */
public final class EqualsUtil {

	private EqualsUtil() {
	}

	/**
	 * Tells whether two objects are of the same class and all their instance fields are equal.
	 *
	 * @param a first object (may be null)
	 * @param b second object (may be null)
	 * @return true if equal field by field
	 */
	public static boolean fieldsEqual(Object a, Object b) {
		return ObjectUtils.equalsByFields(a, b);
	}
}
