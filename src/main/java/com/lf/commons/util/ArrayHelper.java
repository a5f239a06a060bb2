package com.lf.commons.util;

/**
 * Array helpers; the same operations as {@link ArrayUtils}.
 */
public final class ArrayHelper {

	private ArrayHelper() {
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
}
