/*
 * Connects and disconnects, and provides or drops tables by name with the given columns.
 */
package de.syrazo.utilities.time.series.database;

import java.util.Collection;

/**
 * A database that provides tables.
 */
public interface Database {

	void connect() throws ConnectionException;

	void disconnect();

	Table getTable(String name, Column... columns);

	Table getTable(String name, Collection<Column> columns);

	void dropTable(String name);
}
