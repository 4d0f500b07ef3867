/*
 * Wraps a single DatabaseConnection, passing connect and disconnect straight to it. It hands out
 * SQLTable objects that all share that same connection. dropTable builds a throwaway table for the
 * given name just to call its drop.
 */
package de.syrazo.utilities.time.series.database.sql;

import de.syrazo.utilities.time.series.database.Column;
import de.syrazo.utilities.time.series.database.ConnectionException;
import de.syrazo.utilities.time.series.database.Database;
import de.syrazo.utilities.time.series.database.DatabaseConnection;
import de.syrazo.utilities.time.series.database.QueryException;
import de.syrazo.utilities.time.series.database.Table;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An SQL-database manager, which prepares a {@link DatabaseConnection} and
 * creates {@link Table} objects.
 */
public class SQLDatabase implements Database {

	private static final Logger LOGGER = LoggerFactory.getLogger(SQLDatabase.class);

	/** The database connection manager. */
	private final DatabaseConnection dbConnection;

	/**
	 * Creates a new SQLDatabase which requires a {@link DatabaseConnection}.
	 *
	 * @param connection The database connection to use.
	 */
	public SQLDatabase(final DatabaseConnection connection) {
		this.dbConnection = Validate.notNull(connection, "connection must not be null");
	}

	@Override
	public final void connect() throws ConnectionException {
		this.dbConnection.connect();
		LOGGER.debug("Database connection established.");
	}

	@Override
	public final void disconnect() {
		this.dbConnection.disconnect();
		LOGGER.debug("Database connection released.");
	}

	@Override
	public final Table getTable(final String name, final Column... columns) {
		// The varargs array is wrapped as a fixed-size list and passed to the Collection overload.
		return getTable(name, Arrays.asList(columns));
	}

	@Override
	public final Table getTable(final String name, final Collection<Column> columns) {
		// A new SQLTable is built on every call, so repeated calls with the same name return
		// distinct objects.
		final Table table = new SQLTable(this.dbConnection, name, columns);
		LOGGER.trace("Provided table for name '{}'", name);
		return table;
	}

	@Override
	public final void dropTable(final String name) {
		// No columns are given, because this table object only serves to run drop.
		final Table table = new SQLTable(this.dbConnection, name, Collections.<Column>emptyList());
		try {
			table.drop();
		} catch (QueryException e) {
			// A failed drop is logged and swallowed, so callers of dropTable never see the
			// QueryException.
			LOGGER.error("Unable to drop table '{}': {}",
					table.getTableName(), e.getMessage(), e);
		}
	}
}
