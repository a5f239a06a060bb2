package com.lf.commons.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

/**
 * Build-time (deployment) properties of a product, read from a properties file
 * such as <code>deploy.properties</code>: names, version, build, dates, vendor,
 * web addresses and the IDs of the product key.<br><br>
 */
public class ProductInfo {

	/** Format of the date values in the properties file */
	private static final String DATE_FORMAT = "yyyy-MM-dd";

	/** The properties read from the deployment file */
	protected final Properties properties = new Properties();

	/**
	 * Reads the deployment properties from the given stream (UTF-8) and closes it.
	 * A missing stream leaves the properties empty.<br><br>
	 *
	 * @param in the stream of the properties file, may be null
	 */
	public ProductInfo(InputStream in) {
		// A null stream leaves the properties empty, so every getter returns its default.
		if (in == null) {
			return;
		}
		// The reader is UTF-8 because Properties.load(InputStream) would read ISO-8859-1. Closing
		// the reader closes the given stream too.
		try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			properties.load(reader);
		}
		catch (IOException ex) {
			// leave the properties empty
		}
	}

	/**
	 * The properties read; callers may add values at run time.<br><br>
	 *
	 * @return the live properties
	 */
	public Properties getProperties() {
		// The live object is returned, so a value put here changes every getter's result from then
		// on.
		return properties;
	}

	/**
	 * The value of a property, trimmed, or the default when missing or empty.<br><br>
	 *
	 * @param key the property name
	 * @param def the default value
	 * @return the value
	 */
	protected String getValue(String key, String def) {
		String value = properties.getProperty(key);
		// A blank value counts as missing. Example: "  2.0.0 " gives "2.0.0", and "   " gives the
		// default.
		if (value == null || value.trim().isEmpty()) {
			return def;
		}
		return value.trim();
	}

	private Date getDate(String key) {
		String value = getValue(key, null);
		if (value != null) {
			try {
				// SimpleDateFormat is not thread-safe, so a new one is made per call. The locale
				// is fixed, so parsing does not depend on the default locale. parse(String) reads
				// only a leading match, so trailing text after a valid day is ignored.
				return new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH).parse(value);
			}
			catch (ParseException ex) {
				// fall through
			}
		}
		// Missing or unparsable dates give the epoch (time 0), never null.
		return new Date(0L);
	}

	private URL getUrlValue(String key) {
		String value = getValue(key, null);
		if (value != null) {
			try {
				return new URL(value);
			}
			catch (MalformedURLException ex) {
				// fall through
			}
		}
		// Missing or malformed addresses give null, so callers of the URL getters must check for
		// it.
		return null;
	}

	/** @return the product name, e.g. "Battery Manager" */
	public String getProductName() {
		return getValue("PRODUCT_NAME", "");
	}

	/** @return the product name (same as {@link #getProductName()}) */
	public String getName() {
		return getProductName();
	}

	/** @return the name shown as the application name (same as {@link #getProductName()}) */
	public String getAppName() {
		return getProductName();
	}

	/** @return the product title, the product name with its version unless set */
	public String getProductTitle() {
		// With PRODUCT_NAME "X" and VERSION "2.0.0" the default is "X 2.0.0". With neither set, it
		// is " 0.0.0", with a leading space.
		return getValue("PRODUCT_TITLE", getProductName() + " " + getVersion());
	}

	/** @return the technical application name used for files and directories, e.g. "battman" */
	public String getApplicationName() {
		return getValue("APPLICATION_NAME", "app");
	}

	/** @return the short name used in file names */
	public String getShortName() {
		// This falls back to APPLICATION_NAME, and from there to "app".
		return getValue("SHORT_NAME", getApplicationName());
	}

	/** @return the base name of the log file */
	public String getLogBaseName() {
		return getValue("LOG_BASE_NAME", getApplicationName());
	}

	/** @return the version, e.g. "2.0.0" */
	public String getVersion() {
		return getValue("VERSION", "0.0.0");
	}

	/** @return the build number */
	public String getBuild() {
		return getValue("BUILD", "0");
	}

	/** @return the build number (same as {@link #getBuild()}) */
	public String getBuildNumber() {
		return getBuild();
	}

	/** @return the build date */
	public Date getBuildDate() {
		return getDate("BUILD_DATE");
	}

	/** @return the release date, the build date unless set */
	public Date getReleaseDate() {
		// Only the key's presence is checked, so an unparsable RELEASE_DATE gives the epoch, not
		// the build date.
		return (getValue("RELEASE_DATE", null) != null) ? getDate("RELEASE_DATE") : getBuildDate();
	}

	/** @return the vendor name */
	public String getVendor() {
		return getValue("VENDOR", "");
	}

	/** @return the company name, the vendor unless set */
	public String getCompany() {
		return getValue("COMPANY", getVendor());
	}

	/** @return the copyright line */
	public String getCopyright() {
		return getValue("COPYRIGHT", "Copyright " + getCompany());
	}

	/** @return the contact e-mail address */
	public String getEmail() {
		return getValue("EMAIL", "");
	}

	/** @return the tag line of the product */
	public String getTagline() {
		return getValue("TAGLINE", "");
	}

	/** @return the footer text for printed pages */
	public String getFooterText() {
		return getValue("FOOTER_TEXT", getProductTitle() + " - " + getCopyright());
	}

	/** @return the resource path of the background image for printed pages */
	public String getBackgroundPath() {
		return getValue("BACKGROUND_PATH", "");
	}

	/** @return the web address of the product as text */
	public String getUrl() {
		// Raw text, returned even when malformed; getProductUrl returns null in that case.
		return getValue("PRODUCT_URL", "");
	}

	/** @return the web address of the product */
	public URL getProductUrl() {
		return getUrlValue("PRODUCT_URL");
	}

	/** @return the home page of the vendor */
	public URL getHomepageUrl() {
		return getUrlValue("HOMEPAGE_URL");
	}

	/** @return the home page of the vendor as text, "" if none */
	public String getHomepage() {
		URL url = getHomepageUrl();
		// Returns "" both when HOMEPAGE_URL is missing and when it is malformed.
		return url == null ? "" : url.toString();
	}

	/** @return the name of the font for printed pages */
	public String getFontName() {
		// A constant that is not read from the properties.
		return "SansSerif";
	}

	/** @return the web shop address */
	public URL getShopUrl() {
		return getUrlValue("SHOP_URL");
	}

	/** @return the feedback page address */
	public URL getFeedbackUrl() {
		return getUrlValue("FEEDBACK_URL");
	}

	/** @return the page where evaluation keys are requested */
	public URL getEvaluationUrl() {
		return getUrlValue("EVALUATION_URL");
	}

	/** @return the product code used by the shop */
	public String getProductCode() {
		return getValue("PRODUCT_CODE", "");
	}

	/** @return the edition type of this build */
	public String getEditionType() {
		return getValue("EDITION_TYPE", "");
	}

	/** @return the ID of the public key that verifies product keys */
	public String getKeyId() {
		return getValue("KEY_ID", "");
	}

	/** @return the version of the product key format */
	public String getKeyVersion() {
		return getValue("KEY_VERSION", "1");
	}

	/**
	 * The banner printed on the console: product, version, build, date and copyright.<br><br>
	 *
	 * @return the banner text
	 */
	public String getBannerText() {
		// Uses the same pattern as the parser, so the day read back is printed in the same form. A
		// missing build date prints the epoch's day in the local time zone.
		String date = new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH).format(getBuildDate());
		// The line break depends on the platform.
		return getProductName() + " " + getVersion() + " Build " + getBuild() + " (" + date + ")"
				+ System.lineSeparator() + getCopyright();
	}
}
