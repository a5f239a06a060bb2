package com.lf.commons.laf.support;

/**
 * Settings that look and feels show: the product name (e.g. the application menu name on macOS).
 */
public class LafSettings {

	private static volatile String productName="";

	private LafSettings() {
	}

	/**
	 * Sets the product name.<br><br>
	 * @param name the name
	 */
	public static void setProductName(String name) {
		productName=(name!=null)? name : "";
		if (!productName.isEmpty()) {
			System.setProperty("apple.awt.application.name",productName);
		}
	}

	/**
	 * Returns the product name.<br><br>
	 * @return the name, or an empty string
	 */
	public static String getProductName() {
		return productName;
	}
}
