package com.lf.commons.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static reflection helpers, for calling optional parts of the program.
 */
public final class ReflectionUtil {

	private ReflectionUtil() {
	}

	/**
	 * Calls a static method.
	 *
	 * @param logErrors true: failures are logged and null is returned; false: failures are thrown
	 * @param cls the class
	 * @param methodName the method name
	 * @param parameterTypes the parameter types
	 * @param arguments the arguments
	 * @return the method's result (null for void)
	 */
	public static Object invokeStatic(boolean logErrors, Class<?> cls, String methodName, Class<?>[] parameterTypes,
			Object[] arguments) {
		try {
			Method m = cls.getMethod(methodName, parameterTypes);
			return m.invoke(null, arguments);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause() != null ? e.getCause() : e;
			if (!logErrors) {
				throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
			}
			Logger.getLogger(ReflectionUtil.class.getName()).log(Level.WARNING, cls.getName() + "." + methodName, cause);
		} catch (ReflectiveOperationException | RuntimeException e) {
			if (!logErrors) {
				throw new IllegalStateException(cls.getName() + "." + methodName, e);
			}
			Logger.getLogger(ReflectionUtil.class.getName()).log(Level.WARNING, cls.getName() + "." + methodName, e);
		}
		return null;
	}
}
