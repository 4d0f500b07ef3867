package de.syrazo.utilities.time.series.database;

/**
 * Thrown when a visitor fails to process a visited expression.
 */
public class VisitingException extends Exception {
	private static final long serialVersionUID = 1L;

	public VisitingException(final Throwable cause) {
		super(cause);
	}
}
