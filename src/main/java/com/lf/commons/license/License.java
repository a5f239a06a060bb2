package com.lf.commons.license;

import java.util.Map;
import java.util.Properties;

import com.lf.commons.api.LicenseInfo;
import com.lf.commons.config.Config;
import com.lf.commons.product.LicenseAgreement;

/**
 * A licence: the raw product key data as read or entered, and the properties of the key once
 * its signature has been verified.<br><br>
 */
public class License implements LicenseInfo {

	/** The product key data as read from the key file or entered, null if none */
	protected byte[] rawData;

	/** The product key text, null if none */
	protected String licenseKey;

	/** The properties of the verified key, null until a key has been verified */
	protected Properties properties;

	/** The licence agreements of the verified key */
	protected LicenseAgreement[] agreements = new LicenseAgreement[0];

	/** @return the key data as read or entered, null if there is none */
	public byte[] getRawData() {
		return rawData;
	}

	/** @return the product key text, null if there is none */
	public String getKey() {
		return licenseKey;
	}

	/** @return the key data to store in the key file, null if there is none */
	public byte[] toBytes() {
		return (rawData == null) ? null : rawData.clone();
	}

	/** @return the verified contents of this licence */
	public LicenseInfo getLicenseInfo() {
		return this;
	}

	@Override
	public Properties getProperties() {
		return properties;
	}

	/**
	 * The properties of the verified key as a config (empty if none has been verified).<br><br>
	 *
	 * @return a new config holding the key properties
	 */
	public Config getConfig() {
		Config config = new Config();
		if (properties != null) {
			for (Map.Entry<Object, Object> e : properties.entrySet()) {
				config.put((String) e.getKey(), e.getValue());
			}
		}
		return config;
	}

	/** @return the licence agreements of the verified key (empty if none) */
	public LicenseAgreement[] getAgreements() {
		return agreements;
	}
}
