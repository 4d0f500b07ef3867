package de.syrazo.utilities.time.series.database;

import de.syrazo.utilities.time.series.SlicingRowVisitor;
import de.syrazo.utilities.time.series.database.ConstraintExpression.ColumnConstraintExpression;
import de.syrazo.utilities.time.series.database.ConstraintExpression.ColumnConstraintExpression.DoubleColumnConstraintExpression;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A column that stores double values in the database.
 * 
 */
public class DoubleColumn extends Column {

	/** A logger for this class. */
	private static final Logger LOGGER = LoggerFactory.getLogger(DoubleColumn.class);

	/**
	 * Creates the column.
	 * 
	 * @param columnName
	 *            the name of the column
	 */
	DoubleColumn(final String columnName) {
		super(columnName);
	}

	@Override
	public final void accept(final ColumnVisitor visitor) {
		// The assert is checked only when assertions are enabled; otherwise a null visitor fails
		// with NullPointerException at the visit call.
		assert visitor != null : "visitor must not be null";

		visitor.visit(this);

		LOGGER.trace("Visitor '{}' visited double column '{}'", visitor, this);
	}

	@Override
	public final ResultAggregator createSumAggregator(final SlicingRowVisitor slicingRowVisitor) {
		Validate.notNull(slicingRowVisitor, "slicingRowVisitor must not be null");

		// Each call creates a new aggregator bound to this column, so aggregators are never shared
		// between callers.
		return new NumericSumAggregator(this, slicingRowVisitor);
	}

	@Override
	public final ResultAggregator createAverageAggregator(final SlicingRowVisitor slicingRowVisitor, final ValueFilter filter) {
		Validate.notNull(slicingRowVisitor, "slicingRowVisitor must not be null");

		// The filter is passed on without a check here and may be null.
		return new AverageAggregator(this, slicingRowVisitor, filter);
	}

	@Override
	public final ResultAggregator createCountAggregator(final SlicingRowVisitor slicingRowVisitor) {
		Validate.notNull(slicingRowVisitor, "slicingRowVisitor must not be null");
		return new CountAggregator(this, slicingRowVisitor);
	}

	@Override
	public final ResultAggregator createMinimumAggregator(final SlicingRowVisitor slicingRowVisitor) {
		return new NumericMinimumAggregator(this, slicingRowVisitor);
	}

	@Override
	public final ResultAggregator createMaximumAggregator(final SlicingRowVisitor slicingRowVisitor) {
		return new NumericMaximumAggregator(this, slicingRowVisitor);
	}

	/**
	 * Creates an expression that specifies that the values of this column must be greater than the given value.
	 * 
	 * @param value
	 *            the lower bound (exclusive) of the constraint
	 * @return an expression that will restrict another aggregator to values in the range of (value, +positive infinity)
	 */
	public final ColumnConstraintExpression greater(final double value) {
		Validate.notNull(value, "value must not be null");
		// The result is bound to this column and combines through and/or. For example,
		// c.greater(1.5).and(c.smaller(3.0)) selects the open range (1.5, 3.0).
		return new DoubleColumnConstraintExpression(this, ColumnConstraintExpression.ConstraintType.GREATER, value);
	}

	/**
	 * Creates an expression that specifies that the values of this column must be greater than or equal to the given value.
	 * 
	 * @param value
	 *            the lower bound (inclusive) of the range
	 * @return an expression that will restrict another aggregator to values in the range of [value, +positive infinity)
	 */
	public final ColumnConstraintExpression greaterOrEqual(final double value) {
		Validate.notNull(value, "value must not be null");
		return new DoubleColumnConstraintExpression(this, ColumnConstraintExpression.ConstraintType.GREATER_EQUAL, value);
	}

	/**
	 * Creates an expression that specifies that the values of this column must be smaller than the given value.
	 * 
	 * @param value
	 *            the upper bound (exclusive) of the restriction
	 * @return an expression that will restrict another aggregator to values in the range of (negative infinity, value)
	 */
	public final ColumnConstraintExpression smaller(final double value) {
		Validate.notNull(value, "value must not be null");
		return new DoubleColumnConstraintExpression(this, ColumnConstraintExpression.ConstraintType.SMALLER, value);
	}

	/**
	 * Creates an expression that specifies that the values of this column must be smaller than or equal to the given value.
	 * 
	 * @param value
	 *            the upper bound (inclusive) of the range
	 * @return an expression that will restrict another aggregator to values in the range of (negative infinity, value]
	 */
	public final ColumnConstraintExpression smallerOrEqual(final double value) {
		Validate.notNull(value, "value must not be null");
		// Paired with greaterOrEqual through and(), this gives a closed range. For example,
		// c.greaterOrEqual(0.0).and(c.smallerOrEqual(1.0)) selects [0.0, 1.0].
		return new DoubleColumnConstraintExpression(this, ColumnConstraintExpression.ConstraintType.SMALLER_EQUAL, value);
	}

	/**
	 * Creates an expression that specifies that the values of this column must be equal to a given value. Constrains the aggregator to only those columns
	 * that match.
	 * 
	 * @param value
	 *            the required value
	 * @return an expression that will restrict another aggregator to the value
	 */
	public final ColumnConstraintExpression isEqual(final double value) {
		Validate.notNull(value, "value must not be null");
		// This builds one EQUAL node, not a composed expression, so visitors see a column
		// constraint.
		return new DoubleColumnConstraintExpression(this, ColumnConstraintExpression.ConstraintType.EQUAL, value);
	}
}
