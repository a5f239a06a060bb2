package com.lf.commons.runtime.icons;

import java.net.URL;

/**
 * Locations of the small icons shown beside status texts.
 */
public final class StatusIcons {

	/** An information icon. */
	public static final URL INFO = StatusIcons.class.getResource("info_16.png");

	/** A warning icon. */
	public static final URL WARNING = StatusIcons.class.getResource("warning_16.png");

	private StatusIcons() {
	}
}
