package com.lf.commons.db.embedded;

/**
 * Marks a database connection whose database engine runs inside the application
 * (e.g. the embedded Apache Derby database). Its class name is also accepted as connector type
 * of the embedded driver.
 */
public interface EmbeddedDatabase {
}
