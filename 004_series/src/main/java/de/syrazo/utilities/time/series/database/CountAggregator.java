package de.syrazo.utilities.time.series.database;

import de.syrazo.utilities.time.series.SlicingRowVisitor;

import org.apache.commons.lang3.Validate;

/**
 * Aggregates the number of actual values provided by one column. This is like
 * the SQL <em>COUNT</em> function.
 * 
 */
class CountAggregator extends Column.AbstractAggregator {

	/**
	 * The column to count values in.
	 */
	private final Column columnToCount;

	/**
	 * The number of values seen so far.
	 */
	private long valuesSeen = 0;

	/**
	 * Creates a new aggregator. Calls the superclass instance with the <em>visitor</em> parameter.
	 * 
	 * @param column
	 *            the column this aggregator counts
	 * @param visitor
	 *            the visitor the aggregator visits
	 */
	public CountAggregator(final Column column, final SlicingRowVisitor visitor) {
		super(visitor);
		this.columnToCount = Validate.notNull(column, "column must not be null");
	}

	@Override
	final double computeAggregatedValue() {
		// The long count is returned as a double; it stays exact up to 2^53.
		return this.valuesSeen;
	}

	@Override
	final void resetInternalState() {
		// After a reset with no further values, computeAggregatedValue returns 0.
		this.valuesSeen = 0;
	}

	@Override
	public final void visitBooleanType(final Column column, final boolean value) {
		// The superclass is called first for every value of every column. Only values of the
		// counted column, matched with equals, raise the count. Each call counts one value
		// whatever it is, so false, 0 and "" are counted too.
		super.visitBooleanType(column, value);

		if (column.equals(this.columnToCount)) {
			++this.valuesSeen;
		}
	}

	@Override
	public final void visitIntType(final Column column, final int value) {
		super.visitIntType(column, value);

		if (column.equals(this.columnToCount)) {
			++this.valuesSeen;
		}
	}

	@Override
	public final void visitDoubleType(final Column column, final double value) {
		super.visitDoubleType(column, value);

		if (column.equals(this.columnToCount)) {
			++this.valuesSeen;
		}
	}

	@Override
	public final void visitLongType(final Column column, final long value) {
		super.visitLongType(column, value);

		if (column.equals(this.columnToCount)) {
			++this.valuesSeen;
		}
	}

	@Override
	public final void visitStringType(final Column column, final String value) {
		super.visitStringType(column, value);

		if (column.equals(this.columnToCount)) {
			++this.valuesSeen;
		}
	}
}
