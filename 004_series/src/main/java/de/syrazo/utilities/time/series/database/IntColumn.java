package de.syrazo.utilities.time.series.database;

import de.syrazo.utilities.time.series.SlicingRowVisitor;
import de.syrazo.utilities.time.series.database.ConstraintExpression.ColumnConstraintExpression;
import de.syrazo.utilities.time.series.database.ConstraintExpression.ColumnConstraintExpression.IntegerColumnConstraintExpression;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A column that stores integer values in the database.
 * 
 */
public class IntColumn extends Column {

	/** A logger for this class. */
	private static final Logger LOGGER = LoggerFactory.getLogger(IntColumn.class);

	/**
	 * Creates the column.
	 * 
	 * @param columnName
	 *            the name of the column
	 */
	IntColumn(final String columnName) {
		super(columnName);
	}

	@Override
	public final void accept(final ColumnVisitor visitor) {
		// The assert is checked only when assertions are enabled; otherwise a null visitor fails
		// with NullPointerException at the visit call.
		assert visitor != null : "visitor must not be null";

		visitor.visit(this);

		LOGGER.trace("Visitor '{}' visited integer column '{}'", visitor, this);
	}

	@Override
	public final ResultAggregator createSumAggregator(final SlicingRowVisitor slicingRowVisitor) {
		Validate.notNull(slicingRowVisitor, "slicingRowVisitor must not be null");

		return new NumericSumAggregator(this, slicingRowVisitor);
	}

	@Override
	public final ResultAggregator createAverageAggregator(final SlicingRowVisitor slicingRowVisitor, final ValueFilter filter) {
		Validate.notNull(slicingRowVisitor, "slicingRowVisitor must not be null");

		return new AverageAggregator(this, slicingRowVisitor, filter);
	}

	@Override
	public final ResultAggregator createCountAggregator(final SlicingRowVisitor slicingRowVisitor) {
		Validate.notNull(slicingRowVisitor, "slicingRowVisitor must not be null");
		// The count covers values of this column only; other columns visited in the same row are
		// ignored.
		return new CountAggregator(this, slicingRowVisitor);
	}

	@Override
	public final ResultAggregator createMinimumAggregator(final SlicingRowVisitor slicingRowVisitor) {
		Validate.notNull(slicingRowVisitor, "slicingRowVisitor must not be null");
		return new NumericMinimumAggregator(this, slicingRowVisitor);
	}

	@Override
	public final ResultAggregator createMaximumAggregator(final SlicingRowVisitor slicingRowVisitor) {
		Validate.notNull(slicingRowVisitor, "slicingRowVisitor must not be null");
		return new NumericMaximumAggregator(this, slicingRowVisitor);
	}

	/**
	 * Creates an expression that specifies that the values of this column must be greater than the given value.
	 * 
	 * @param value
	 *            the lower bound (exclusive) of the range
	 * @return an expression that will restrict another aggregator to values in the range of (value, +positive infinity)
	 */
	public final ColumnConstraintExpression greater(final int value) {
		Validate.notNull(value, "value must not be null");
		// With integer values an exclusive bound equals the next inclusive one: greater(5) selects
		// the same values as greaterOrEqual(6), and greater(Integer.MAX_VALUE) selects no int.
		return new IntegerColumnConstraintExpression(this, ColumnConstraintExpression.ConstraintType.GREATER, value);
	}

	/**
	 * Creates an expression that specifies that the values of this column must be greater than or equal to the given value.
	 * 
	 * @param value
	 *            the lower bound (inclusive) of the range
	 * @return an expression that will restrict another aggregator to values in the range of [value, +positive infinity)
	 */
	public final ColumnConstraintExpression greaterOrEqual(final int value) {
		Validate.notNull(value, "value must not be null");
		return new IntegerColumnConstraintExpression(this, ColumnConstraintExpression.ConstraintType.GREATER_EQUAL, value);
	}

	/**
	 * Creates an expression that specifies that the values of this column must be smaller than the given value.
	 * 
	 * @param value
	 *            the upper bound (exclusive) of the range
	 * @return an expression that will restrict another aggregator to values in the range of (negative infinity, value)
	 */
	public final ColumnConstraintExpression smaller(final int value) {
		Validate.notNull(value, "value must not be null");
		// smaller(5) selects the same values as smallerOrEqual(4), and smaller(Integer.MIN_VALUE)
		// selects no int.
		return new IntegerColumnConstraintExpression(this, ColumnConstraintExpression.ConstraintType.SMALLER, value);
	}

	/**
	 * Creates an expression that specifies that the values of this column must be smaller than or equal to the given value.
	 * 
	 * @param value
	 *            the upper bound (inclusive) of the range
	 * @return an expression that will restrict another aggregator to values in the range of (negative infinity, value]
	 */
	public final ColumnConstraintExpression smallerOrEqual(final int value) {
		Validate.notNull(value, "value must not be null");
		return new IntegerColumnConstraintExpression(this, ColumnConstraintExpression.ConstraintType.SMALLER_EQUAL, value);
	}

	/**
	 * Creates an expression that specifies that the values of this column must be equal to a given value. This is a shortcut for specifying a range with the
	 * same upper and lower bound (or a range of zero length, which is the same) using the {@link #smallerOrEqual(int)} and {@link #greaterOrEqual(int)}
	 * methods.
	 * 
	 * @param value
	 *            the required value
	 * @return an expression that will restrict another aggregator to the value
	 */
	public final ColumnConstraintExpression isEqual(final int value) {
		Validate.notNull(value, "value must not be null");
		// This builds one EQUAL node, not the AND of greaterOrEqual and smallerOrEqual, so
		// visitors see a single column constraint rather than a ComposedConstraintExpression.
		return new IntegerColumnConstraintExpression(this, ColumnConstraintExpression.ConstraintType.EQUAL, value);
	}
}
