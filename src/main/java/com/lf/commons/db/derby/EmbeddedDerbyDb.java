package com.lf.commons.db.derby;

import java.util.Properties;

import com.lf.commons.db.AbstractDatabaseManager;
import com.lf.commons.db.DatabaseRef;
import com.lf.commons.db.DriverDescriptor;
import com.lf.commons.db.embedded.EmbeddedConnector;
import com.lf.commons.db.embedded.EmbeddedDatabase;

/**
 * The embedded Apache Derby database: a database directory below the Derby system home
 * (system property <tt>derby.system.home</tt>), optionally encrypted with a boot password.
 * The URL is <tt>jdbc:derby:&lt;PARAM_DB_NAME&gt;</tt>; user, password, boot password and the creation
 * attributes (<tt>PARAM_DB_CREATE</tt>) are handed to the driver as connection properties.
 */
public class EmbeddedDerbyDb extends DatabaseRef implements EmbeddedDatabase {

	/** the property naming the encryption algorithm, e.g. DES/CBC/NoPadding */
	public static final String PARAM_DB_ENCRYPTION_ALGORITHM = "PARAM_DB_ENCRYPTION_ALGORITHM";
	/** the property holding the boot password of an encrypted database */
	public static final String PARAM_DB_ENCRYPTION_KEY = "PARAM_DB_ENCRYPTION_KEY";
	/** the property asking to create the database if it does not exist ("true") */
	public static final String PARAM_DB_CREATE = "PARAM_DB_CREATE";

	/**
	 * creates an embedded database connection
	 *
	 * @param properties the connection properties, see {@link #createProperties}
	 * @param manager the owning manager
	 */
	public EmbeddedDerbyDb(Properties properties, AbstractDatabaseManager manager) {
		super(properties, manager);
	}

	/**
	 * returns the connection properties of an embedded database
	 *
	 * @param databaseName the database (directory) name below the Derby system home
	 * @param user the user
	 * @param password the password of the user
	 * @param savePassword if the password may be stored with the connection
	 * @param encryptionAlgorithm the algorithm a new database is encrypted with, null or empty for none
	 * @param encryptionKey the boot password of the encrypted database, null or empty for none
	 */
	public static Properties createProperties(String databaseName, String user, String password,
			boolean savePassword, String encryptionAlgorithm, String encryptionKey) {
		final Properties p = new Properties();
		put(p, "PARAM_DB_NAME", databaseName);
		put(p, "PARAM_DB_USER", user);
		put(p, "PARAM_DB_USER_PWD", password);
		p.setProperty("PARAM_DB_SAVE_USER_PWD", String.valueOf(savePassword));
		put(p, PARAM_DB_ENCRYPTION_ALGORITHM, encryptionAlgorithm);
		put(p, PARAM_DB_ENCRYPTION_KEY, encryptionKey);
		return p;
	}

	private static void put(Properties p, String key, String value) {
		if (value != null) {
			p.setProperty(key, value);
		}
	}

	/**
	 * returns the driver descriptor; embedded connections name it by this class, by
	 * {@link EmbeddedConnector} or by {@link EmbeddedDatabase}
	 */
	public static DriverDescriptor descriptor() {
		return new DriverDescriptor(EmbeddedDerbyDb.class.getName(), "Embedded Java DB (Apache Derby)",
				new String[] {EmbeddedConnector.class.getName(), EmbeddedDatabase.class.getName()},
				EmbeddedDerbyDb::new);
	}

	/**
	 * returns <tt>jdbc:derby:&lt;database name&gt;</tt>
	 *
	 * @throws IllegalStateException if no database name is set
	 */
	@Override
	public String getConnectionUrl() {
		final String name = properties.getProperty("PARAM_DB_NAME");
		if (name == null || name.isEmpty()) {
			throw new IllegalStateException("No database name");
		}
		return "jdbc:derby:" + name;
	}

	/**
	 * returns user, password and boot password; when the database is to be created also the
	 * creation and encryption attributes
	 */
	@Override
	public Properties getConnectionProperties() {
		final Properties p = super.getConnectionProperties();
		final String key = properties.getProperty(PARAM_DB_ENCRYPTION_KEY);
		final boolean encrypted = key != null && !key.isEmpty();
		if (encrypted) {
			p.setProperty("bootPassword", key);
			// the user of an encrypted database is given its key as password when it is created
			if (p.getProperty("password") == null || p.getProperty("password").isEmpty()) {
				p.setProperty("password", key);
			}
		}
		if (Boolean.parseBoolean(properties.getProperty(PARAM_DB_CREATE))) {
			p.setProperty("create", "true");
			final String algorithm = properties.getProperty(PARAM_DB_ENCRYPTION_ALGORITHM);
			if (encrypted) {
				p.setProperty("dataEncryption", "true");
				if (algorithm != null && !algorithm.isEmpty()) {
					p.setProperty("encryptionAlgorithm", algorithm);
				}
			}
		}
		return p;
	}

	/**
	 * returns the URL that shuts the database down
	 */
	String getShutdownUrl() {
		return getConnectionUrl() + ";shutdown=true";
	}
}
