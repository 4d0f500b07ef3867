/*
 * Wraps a single JDBC connection in a two-state machine, disconnected and connected, so callers
 * can ask for a connection at any time and have it opened or reopened on demand. Every public call
 * is synchronized on the wrapper and delegates to the current state object, which may replace
 * itself through setConnectionState. Asking for a connection while disconnected connects first and
 * then asks again, which lands in the connected state. A connected state whose JDBC connection
 * turns out closed drops back to disconnected and takes the same path. Disconnecting commits an
 * open connection before closing it.
 */
package de.syrazo.utilities.time.series.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AutoConnectingDatabaseConnection implements DatabaseConnection {
	private static final Logger LOGGER = LoggerFactory.getLogger(AutoConnectingDatabaseConnection.class);

	/**
	 * Starts disconnected, so the first connect or getConnection opens the JDBC connection; only
	 * the state objects replace this field, through setConnectionState.
	 */
	private ConnectionState connectionState = new ConnectionState.DisconnectedState();
	private final DatabaseCredentials databaseCredentials;

	public AutoConnectingDatabaseConnection(DatabaseCredentials credentials) {
		this.databaseCredentials = Validate.notNull(
			credentials, "credentials must not be null");
	}

	@Override
	public final synchronized void connect() throws ConnectionException {
		// In the connected state this only logs at trace level, so the debug message below is also
		// logged for repeated calls; a failed connect throws before it is logged.
		this.connectionState.connect(this, this.databaseCredentials);
		LOGGER.debug("Connection successfully established.");
	}

	@Override
	public final synchronized void disconnect() {
		this.connectionState.disconnect(this);
		LOGGER.debug("Disconnected from the database.");
	}

	@Override
	public final synchronized Connection getConnection() throws ConnectionException {
		LOGGER.trace("Attempting to get a connection in state '{}'.", this.connectionState);
		return this.connectionState.getConnection(this);
	}

	/**
	 * Called by the state objects from inside connect, disconnect and getConnection while the
	 * wrapper's monitor is already held; Java monitors are reentrant, so this nested synchronized
	 * call does not block. The trace message is logged before a null state is rejected.
	 */
	protected final synchronized void setConnectionState(ConnectionState state) {
		LOGGER.trace("Changing state from '{}' to '{}'.", this.connectionState, state);
		this.connectionState = Validate.notNull(state, "state must not be null");
	}

	private interface ConnectionState {
		void connect(AutoConnectingDatabaseConnection autoConnectingDatabaseConnection, DatabaseCredentials databaseCredentials) throws ConnectionException;
		void disconnect(AutoConnectingDatabaseConnection autoConnectingDatabaseConnection);
		Connection getConnection(AutoConnectingDatabaseConnection autoConnectingDatabaseConnection) throws ConnectionException;

		class DisconnectedState implements ConnectionState {
			private static final Logger LOGGER = LoggerFactory.getLogger(DisconnectedState.class);

			@Override
			public final void connect(AutoConnectingDatabaseConnection connection,
					DatabaseCredentials databaseCredentials)
					throws ConnectionException {

				try {
					// Loads the driver class by name before DriverManager is asked; a missing
					// class becomes a ConnectionException wrapping the ClassNotFoundException.
					Class.forName(databaseCredentials.getDriverClassName());
					Connection jdbcConnection = DriverManager.getConnection(
							databaseCredentials.getDatabaseURL(),
							databaseCredentials.getUsername(),
							databaseCredentials.getPassword());
					// The state is switched only after DriverManager returns, so on any failure
					// the wrapper stays disconnected.
					connection.setConnectionState(new ConnectedState(jdbcConnection));
				} catch (ClassNotFoundException e) {
					throw new ConnectionException(e.getMessage(), e);
				} catch (SQLException e) {
					throw new ConnectionException(e.getMessage(), e);
				}

				LOGGER.trace("Connection to database established.");
			}

			@Override
			public final void disconnect(AutoConnectingDatabaseConnection connection) {
				LOGGER.trace("Already disconnected");
			}

			@Override
			public final Connection getConnection(AutoConnectingDatabaseConnection connection)
					throws ConnectionException {
				LOGGER.trace("Not connected to database. Trying to connect in order to return a connection.");
				// Re-enters the wrapper: connect switches it to the connected state, so the
				// following getConnection is served by ConnectedState and returns its JDBC
				// connection. If connecting fails, the ConnectionException propagates.
				connection.connect();
				return connection.getConnection();
			}

			@Override
			public final String toString() {
				return "DISCONNECTED";
			}
		}

		class ConnectedState implements ConnectionState {
			private static final Logger LOGGER = LoggerFactory.getLogger(ConnectedState.class);
			private final Connection jdbcConnection;

			ConnectedState(Connection connection) {
				this.jdbcConnection = Validate.notNull(connection, "connection must not be null");
			}

			@Override
			public final void connect(AutoConnectingDatabaseConnection connection, DatabaseCredentials databaseCredentials) {
				LOGGER.trace("Already connected");

			}

			@Override
			public final void disconnect(AutoConnectingDatabaseConnection connection) {
				try {
					// Commits only an open connection. A failing commit is logged and the finally
					// block still closes the connection, and a failing close is logged too, so
					// disconnect throws no SQLException and ends in the disconnected state.
					if (!this.jdbcConnection.isClosed()) {
						this.jdbcConnection.commit();
					}
				} catch (SQLException e) {
					LOGGER.warn(e.getMessage(), e);
				} finally {
					try {
						this.jdbcConnection.close();
					} catch (SQLException e) {
						LOGGER.warn(e.getMessage(), e);
					}
				}
				connection.setConnectionState(new DisconnectedState());
				LOGGER.trace("Disconnected from database.");
			}

			@Override
			public final Connection getConnection(AutoConnectingDatabaseConnection connection)
					throws ConnectionException {

				// An open connection is returned as is. If it is closed, or isClosed itself fails,
				// the state is reset to disconnected and the connect-then-get path runs again,
				// returning a fresh connection or throwing ConnectionException.
				try {
					if (!this.jdbcConnection.isClosed()) {
						return this.jdbcConnection;
					}
				} catch (SQLException e) {
					LOGGER.warn("Unable to get connection connectionState: {}", e.getMessage(), e);
				}
				connection.setConnectionState(new DisconnectedState());
				connection.connect();
				return connection.getConnection();
			}

			@Override
			public final String toString() {
				return "CONNECTED";
			}
		}
	}
}
