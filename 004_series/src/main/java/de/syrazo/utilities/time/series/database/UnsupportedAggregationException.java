package de.syrazo.utilities.time.series.database;

/**
 * Thrown when a column does not support the requested aggregation.
 */
public class UnsupportedAggregationException extends QueryException {
	private static final long serialVersionUID = 1L;

	public UnsupportedAggregationException(final String message) {
		super(message);
	}
}
