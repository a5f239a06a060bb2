package com.lf.commons.util;

/**
 * Array helpers; the same operations as {@link ArrayUtils}.
 */
public final class ArrayTools {

	private ArrayTools() {
	}

	/**
	 * Returns a new array with the element appended, see {@link ArrayUtils#append(Object, Object)}.
	 *
	 * @param array the array (may be null)
	 * @param element the element to append
	 * @return the new array
	 */
	public static <T> T append(T array, Object element) {
		return ArrayUtils.append(array, element);
	}

	/**
	 * Tells whether the array holds a component equal to the value.
	 *
	 * @param value the value to look for
	 * @param array an object or primitive array (may be null)
	 * @return true if found
	 */
	public static boolean contains(Object value, Object array) {
		return ArrayUtils.contains(value, array);
	}
}
