package com.lf.commons.util;

import java.net.URL;

/**
 * The product properties used for printed pages: font, copyright and home page.
 * Implemented by {@link ProductInfo}.
 */
public interface DotNetProperties {

	/**
	 * Returns the copyright line.
	 *
	 * @return the copyright
	 */
	String getCopyright();

	/**
	 * Returns the home page of the vendor.
	 *
	 * @return the URL or null
	 */
	URL getHomepageUrl();

	/**
	 * Returns the name of the font for printed pages.
	 *
	 * @return the font name
	 */
	default String getFontName() {
		return "SansSerif";
	}

	/**
	 * Returns the home page of the vendor as text.
	 *
	 * @return the URL text, "" if none
	 */
	default String getHomepage() {
		URL url = getHomepageUrl();
		return url == null ? "" : url.toString();
	}
}
