/*
 * Stand-in for com.lf.vfslib.lang.JavaUtils of the maker's VFSLib library (not published).
 * Only the member this program uses.
 */
package com.lf.vfslib.lang;

import java.util.Arrays;

/** Array helpers. */
public final class JavaUtils {

    private JavaUtils() {
    }

    /** Returns a copy of the array with the element appended.
     * @param <T> the element type
     * @param array the array (null counts as empty)
     * @param element the element
     * @return the new array
     */
    @SuppressWarnings("unchecked")
    public static <T> T[] addToArray(T[] array, T element) {
        if (array == null) {
            T[] result = (T[]) java.lang.reflect.Array.newInstance(
                    element == null ? Object.class : element.getClass(), 1);
            result[0] = element;
            return result;
        }
        T[] result = Arrays.copyOf(array, array.length + 1);
        result[array.length] = element;
        return result;
    }
}
