package com.lf.commons.db;

import java.sql.Connection;
import java.util.Locale;

/**
 * Hands out JDBC connections of a database and identifiers derived from it.
 */
public class ConnectionProvider {

	/** turns a text into an identifier */
	@FunctionalInterface
	public interface IdentifierResolver {

		/**
		 * returns the identifier for a text
		 */
		String resolve(String text);
	}

	/**
	 * creates a provider
	 */
	public ConnectionProvider() {
	}

	/**
	 * opens a connection of the database (close it with {@link DbUtil#closeConnection(Connection)}
	 * or give it back with {@link DatabaseRef#releaseConnection(Connection, String)})
	 *
	 * @param ref the database
	 * @param key the pool key
	 */
	public Connection openConnection(DatabaseRef ref, String key) {
		return ref.getConnection(key);
	}

	/**
	 * returns a resolver turning texts into upper-case identifiers (letters, digits, _) for the database
	 */
	public IdentifierResolver getIdentifierResolver(DatabaseRef ref) {
		return text -> text == null ? "" : text.toUpperCase(Locale.ROOT).replaceAll("[^A-Z0-9_]", "_");
	}
}
