package de.syrazo.utilities.time.series.database;

/**
 * Thrown when a statement on a table cannot be executed.
 */
public class QueryException extends Exception {
	private static final long serialVersionUID = 1L;

	public QueryException(final String message) {
		super(message);
	}

	public QueryException(final Throwable cause) {
		super(cause);
	}
}
