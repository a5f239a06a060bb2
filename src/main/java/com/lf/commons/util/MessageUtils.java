package com.lf.commons.util;

/**
 * Constants for composing messages.
 */
public final class MessageUtils {

	/** A blank, appended to separate message parts. */
	public static final String SPACE = " ";

	private MessageUtils() {
	}
}
