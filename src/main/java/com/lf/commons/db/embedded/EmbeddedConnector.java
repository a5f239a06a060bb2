package com.lf.commons.db.embedded;

import java.util.Properties;

import com.lf.commons.db.derby.EmbeddedDerbyDb;

/**
 * Connection presets of the embedded database. Its class name is the connector type
 * (<tt>VAR_CONNECTOR_TYPE</tt>) of embedded connections; the driver is {@link EmbeddedDerbyDb}.
 */
public final class EmbeddedConnector {

	private EmbeddedConnector() {
	}

	/**
	 * returns the connection properties of an embedded database, see
	 * {@link EmbeddedDerbyDb#createProperties(String, String, String, boolean, String, String)}
	 */
	public static Properties createProperties(String databaseName, String user, String password,
			boolean savePassword, String encryptionAlgorithm, String encryptionKey) {
		return EmbeddedDerbyDb.createProperties(databaseName, user, password, savePassword, encryptionAlgorithm,
				encryptionKey);
	}
}
