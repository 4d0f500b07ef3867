package de.syrazo.utilities.time.series.database;

import java.sql.Connection;

/**
 * Provides the JDBC connection to a database.
 */
public interface DatabaseConnection {

	void connect() throws ConnectionException;

	void disconnect();

	Connection getConnection() throws ConnectionException;
}
