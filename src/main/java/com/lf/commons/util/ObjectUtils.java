package com.lf.commons.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Objects;

/**
 * Compares objects of the same class field by field (all instance fields of the
 * class and its super classes; array fields by contents).
 */
public final class ObjectUtils {

	private ObjectUtils() {
	}

	/**
	 * Tells whether two objects are of the same class and all their instance fields are equal.
	 *
	 * @param a first object (may be null)
	 * @param b second object (may be null)
	 * @return true if both are null, the same object, or equal field by field
	 */
	public static boolean equalsByFields(Object a, Object b) {
		if (a == b) {
			return true;
		}
		if (a == null || b == null || a.getClass() != b.getClass()) {
			return false;
		}
		for (Class<?> c = a.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic()) {
					continue;
				}
				try {
					f.setAccessible(true);
					if (!Objects.deepEquals(f.get(a), f.get(b))) {
						return false;
					}
				} catch (ReflectiveOperationException | RuntimeException e) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Same as {@link #equalsByFields(Object, Object)}.
	 *
	 * @param a first object
	 * @param b second object
	 * @return true if equal field by field
	 */
	public static boolean isEqual(Object a, Object b) {
		return equalsByFields(a, b);
	}
}
