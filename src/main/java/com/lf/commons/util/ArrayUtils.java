package com.lf.commons.util;

import java.awt.Desktop;
import java.lang.reflect.Array;
import java.net.URI;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.lf.commons.core.HelpBase;

/**
 * Static helpers for arrays of any component type (object and primitive arrays
 * are handled through reflection), hex formatting and a few runtime queries.
 */
public final class ArrayUtils {

	/** The platform line separator. */
	public static final String EOL = System.lineSeparator();

	/** A line feed. */
	public static final String NEWLINE = "\n";

	/* System property: set to true when running as command line tool (no GUI, no user settings). */
	private static final String TOOL_MODE_PROPERTY = "com.lf.toolmode";

	/* System property: set to true to enable the debug mode. */
	private static final String DEBUG_MODE_PROPERTY = "com.lf.debug";

	/* System property: set to true when installed from an application store. */
	private static final String STORE_INSTALLATION_PROPERTY = "com.lf.store";

	private static final char[] HEX_UPPER = "0123456789ABCDEF".toCharArray();
	private static final char[] HEX_LOWER = "0123456789abcdef".toCharArray();

	private ArrayUtils() {
	}

	/**
	 * Returns a new array with the element appended. If the element is an array whose
	 * components fit into the given array, all its components are appended instead.
	 * Primitive arrays accept the matching wrapper objects.
	 *
	 * @param array the array (may be null)
	 * @param element the element or array of elements to append
	 * @return the new, longer array
	 */
	@SuppressWarnings("unchecked")
	public static <T> T append(T array, Object element) {
		if (array == null) {
			Class<?> type = element == null ? Object.class : element.getClass();
			Object result = Array.newInstance(type, 1);
			Array.set(result, 0, element);
			return (T) result;
		}
		Class<?> component = array.getClass().getComponentType();
		if (component == null) {
			throw new IllegalArgumentException("Not an array: " + array.getClass().getName());
		}
		int length = Array.getLength(array);
		if (element != null && element.getClass().isArray() && !fits(component, element)
				&& fits(component, Array.getLength(element) > 0 ? Array.get(element, 0) : null)) {
			int extra = Array.getLength(element);
			Object result = Array.newInstance(component, length + extra);
			System.arraycopy(array, 0, result, 0, length);
			for (int i = 0; i < extra; i++) {
				Array.set(result, length + i, Array.get(element, i));
			}
			return (T) result;
		}
		Object result = Array.newInstance(component, length + 1);
		System.arraycopy(array, 0, result, 0, length);
		Array.set(result, length, element);
		return (T) result;
	}

	/**
	 * Same as {@link #append(Object, Object)}.
	 *
	 * @param array the array (may be null)
	 * @param element the element to add at the end
	 * @return the new array
	 */
	public static <T> T add(T array, Object element) {
		return append(array, element);
	}

	private static boolean fits(Class<?> component, Object value) {
		if (value == null) {
			return !component.isPrimitive();
		}
		if (component.isPrimitive()) {
			Class<?> c = value.getClass();
			return (component == int.class && c == Integer.class) || (component == long.class && c == Long.class)
					|| (component == double.class && (c == Double.class || c == Float.class || c == Integer.class || c == Long.class))
					|| (component == float.class && (c == Float.class || c == Integer.class))
					|| (component == byte.class && c == Byte.class) || (component == short.class && c == Short.class)
					|| (component == char.class && c == Character.class) || (component == boolean.class && c == Boolean.class);
		}
		return component.isInstance(value);
	}

	/**
	 * Returns the index of the first component equal to the value.
	 *
	 * @param value the value to look for
	 * @param array an object or primitive array (may be null)
	 * @return the index or -1
	 */
	public static int indexOf(Object value, Object array) {
		if (array == null) {
			return -1;
		}
		int length = Array.getLength(array);
		for (int i = 0; i < length; i++) {
			if (Objects.equals(value, Array.get(array, i))) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Tells whether the array holds a component equal to the value.
	 *
	 * @param value the value to look for
	 * @param array an object or primitive array (may be null)
	 * @return true if found
	 */
	public static boolean contains(Object value, Object array) {
		return indexOf(value, array) >= 0;
	}

	/**
	 * Compares two objects; arrays are compared by their contents (deeply).
	 *
	 * @param a first object (may be null)
	 * @param b second object (may be null)
	 * @return true if equal
	 */
	public static boolean isEqual(Object a, Object b) {
		return Objects.deepEquals(a, b);
	}

	/**
	 * Copies the elements of a collection into the given array, in iteration order.
	 *
	 * @param source the elements
	 * @param target the array, at least as long as the collection
	 */
	public static void copyInto(Collection<?> source, Object[] target) {
		Iterator<?> it = source.iterator();
		for (int i = 0; i < target.length && it.hasNext(); i++) {
			target[i] = it.next();
		}
	}

	/**
	 * Returns the part [from, to) of an array as a new array of the same type.
	 *
	 * @param array an object or primitive array
	 * @param from first index (inclusive)
	 * @param to last index (exclusive); clipped to the array length
	 * @return the sub-array
	 */
	@SuppressWarnings("unchecked")
	public static <T> T subArray(T array, int from, int to) {
		int length = Array.getLength(array);
		int start = Math.max(0, Math.min(from, length));
		int end = Math.max(start, Math.min(to, length));
		Object result = Array.newInstance(array.getClass().getComponentType(), end - start);
		System.arraycopy(array, start, result, 0, end - start);
		return (T) result;
	}

	/**
	 * Formats one byte as two hex digits.
	 *
	 * @param b the byte
	 * @param upperCase whether to use the digits A-F instead of a-f
	 * @return the hex digits
	 */
	public static String toHex(byte b, boolean upperCase) {
		char[] digits = upperCase ? HEX_UPPER : HEX_LOWER;
		return new String(new char[] { digits[(b >> 4) & 0x0f], digits[b & 0x0f] });
	}

	/**
	 * Formats bytes as hex digits without separator.
	 *
	 * @param bytes the bytes (null gives "")
	 * @param upperCase whether to use the digits A-F instead of a-f
	 * @return the hex string
	 */
	public static String toHex(byte[] bytes, boolean upperCase) {
		return toHex(bytes, upperCase, false);
	}

	/**
	 * Formats bytes as hex digits.
	 *
	 * @param bytes the bytes (null gives "")
	 * @param upperCase whether to use the digits A-F instead of a-f
	 * @param separate whether to put a space between the bytes
	 * @return the hex string
	 */
	public static String toHex(byte[] bytes, boolean upperCase, boolean separate) {
		if (bytes == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(bytes.length * 3);
		for (int i = 0; i < bytes.length; i++) {
			if (separate && i > 0) {
				sb.append(' ');
			}
			sb.append(toHex(bytes[i], upperCase));
		}
		return sb.toString();
	}

	/**
	 * Same as {@link #toHex(byte, boolean)}.
	 *
	 * @param b the byte
	 * @param upperCase whether to use upper case digits
	 * @return the hex digits
	 */
	public static String toHexString(byte b, boolean upperCase) {
		return toHex(b, upperCase);
	}

	/**
	 * Same as {@link #toHex(byte[], boolean, boolean)}.
	 *
	 * @param bytes the bytes
	 * @param upperCase whether to use upper case digits
	 * @param separate whether to put a space between the bytes
	 * @return the hex string
	 */
	public static String toHexString(byte[] bytes, boolean upperCase, boolean separate) {
		return toHex(bytes, upperCase, separate);
	}

	/**
	 * Returns the name of the method that called this method.
	 *
	 * @param qualified whether to use the fully qualified class name
	 * @return "Class.method"
	 */
	public static String getCallerName(boolean qualified) {
		return callerName(qualified, 1);
	}

	/**
	 * Same as {@link #getCallerName(boolean)}.
	 *
	 * @param qualified whether to use the fully qualified class name
	 * @return "Class.method"
	 */
	public static String getMethodName(boolean qualified) {
		return callerName(qualified, 1);
	}

	/**
	 * Same as {@link #getCallerName(boolean)}.
	 *
	 * @param qualified whether to use the fully qualified class name
	 * @return "Class.method"
	 */
	public static String currentMethodName(boolean qualified) {
		return callerName(qualified, 1);
	}

	/**
	 * Returns the name of a method on the call stack.
	 *
	 * @param qualified whether to use the fully qualified class name
	 * @param depth how many frames above the direct caller of this method
	 * @return "Class.method" or "?"
	 */
	static String callerName(boolean qualified, int depth) {
		return StackWalker.getInstance().walk(frames -> frames.skip(depth + 1).findFirst()).map(f -> {
			String cls = f.getClassName();
			if (!qualified) {
				cls = cls.substring(cls.lastIndexOf('.') + 1);
			}
			return cls + "." + f.getMethodName();
		}).orElse("?");
	}

	/**
	 * Returns the home directory of the user.
	 *
	 * @return the user.home path
	 */
	public static String getUserHome() {
		return System.getProperty("user.home");
	}

	/**
	 * Tells whether the command line needs filtering of arguments added by the
	 * platform launcher (macOS adds a -psn_ process serial number).
	 *
	 * @return true on macOS
	 */
	public static boolean requiresArgumentFilter() {
		return System.getProperty("os.name", "").toLowerCase(Locale.ROOT).startsWith("mac");
	}

	/**
	 * Tells whether the program runs as command line tool.
	 *
	 * @return the system property com.lf.toolmode
	 */
	public static boolean isToolMode() {
		return Boolean.getBoolean(TOOL_MODE_PROPERTY);
	}

	/**
	 * Tells whether the debug mode is on (system property com.lf.debug).
	 *
	 * @return true in debug mode
	 */
	public static boolean isDebugMode() {
		return Boolean.getBoolean(DEBUG_MODE_PROPERTY);
	}

	/**
	 * Tells whether the program was installed from an application store.
	 *
	 * @return the system property com.lf.store
	 */
	public static boolean isStoreInstallation() {
		return Boolean.getBoolean(STORE_INSTALLATION_PROPERTY);
	}

	/**
	 * Opens an URL in the system browser.
	 *
	 * @param url the URL
	 * @return true if a browser was started
	 */
	public static boolean openBrowser(String url) {
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(new URI(url));
				return true;
			}
			new ProcessBuilder("xdg-open", url).start();
			return true;
		} catch (Exception e) {
			Logger.getLogger(ArrayUtils.class.getName()).log(Level.WARNING, "Cannot open browser for " + url, e);
			return false;
		}
	}

	/**
	 * Shows the help page for a help id through the application's help registry.
	 *
	 * @param helpId the help id
	 */
	public static void openHelp(String helpId) {
		HelpBase registry = HelpBase.getInstance();
		if (registry != null && helpId != null) {
			registry.showHelp(helpId);
		} else {
			Logger.getLogger(ArrayUtils.class.getName()).log(Level.CONFIG, "No help registry for " + helpId);
		}
	}

	/**
	 * Same as {@link #openHelp(String)}.
	 *
	 * @param helpId the help id
	 */
	public static void showHelp(String helpId) {
		openHelp(helpId);
	}
}
