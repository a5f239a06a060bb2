package com.lf.battman.battery2;

/**
 * The primary key of a service configuration entry (a SYSCONFIG row) and the type of its value.
 */
public class ServiceConfigKey {

	/** The service the entry belongs to (CFSERVICEID). */
	public final String serviceId;

	/** The qualifier of the entry, e.g. the connection name (CFQUALIFIER). */
	public final String qualifier;

	/** The key of the entry (CFKEY). */
	public final String key;

	/** The class name of the value, e.g. java.lang.Boolean or java.lang.String. */
	public final String valueType;

	/**
	 * Creates a key.
	 *
	 * @param serviceId the service id (CFSERVICEID)
	 * @param qualifier the qualifier (CFQUALIFIER)
	 * @param key the key (CFKEY)
	 * @param valueType the class name of the value
	 */
	public ServiceConfigKey(String serviceId, String qualifier, String key, String valueType) {
		this.serviceId = serviceId;
		this.qualifier = qualifier;
		this.key = key;
		this.valueType = valueType;
	}

	/**
	 * Returns true if the value is a boolean flag.
	 *
	 * @return true for java.lang.Boolean values
	 */
	public boolean isBoolean() {
		return Boolean.class.getName().equals(valueType);
	}

	/**
	 * Returns true if the given row values name this key.
	 *
	 * @param service the CFSERVICEID value
	 * @param qual the CFQUALIFIER value
	 * @param k the CFKEY value
	 * @return true if all three match
	 */
	public boolean matches(String service, String qual, String k) {
		return String.valueOf(serviceId).equals(service) && String.valueOf(qualifier).equals(qual) && String.valueOf(key).equals(k);
	}

	@Override
	public String toString() {
		return serviceId + " / " + qualifier + " / " + key;
	}
}
