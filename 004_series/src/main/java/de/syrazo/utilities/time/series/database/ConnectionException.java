package de.syrazo.utilities.time.series.database;

/**
 * Thrown when a connection to the database cannot be established.
 */
public class ConnectionException extends Exception {
	private static final long serialVersionUID = 1L;

	public ConnectionException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
