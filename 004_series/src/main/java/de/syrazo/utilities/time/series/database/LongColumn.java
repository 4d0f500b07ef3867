package de.syrazo.utilities.time.series.database;

import de.syrazo.utilities.time.series.SlicingRowVisitor;
import de.syrazo.utilities.time.series.database.ConstraintExpression.ColumnConstraintExpression;
import de.syrazo.utilities.time.series.database.ConstraintExpression.ColumnConstraintExpression.LongColumnConstraintExpression;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@code Column} which handles long values.
 * <p>
 * A {@code LongColumn} allows the creation of the following {@code ResultAggregator}s:
 * {@link Column#createAverageAggregator(SlicingRowVisitor, ValueFilter)}, {@link Column#createSumAggregator(SlicingRowVisitor)},
 * {@link Column#createCountAggregator(SlicingRowVisitor)}, {@link Column#createMinimumAggregator(SlicingRowVisitor)} and
 * {@link Column#createMaximumAggregator(SlicingRowVisitor)}.
 * <p>
 * A {@code LongColumn} can be used to build up the following {@code ConstraintExpression}s: {@link #greater(long)},
 * {@link #greaterOrEqual(long)}, {@link #smaller(long)}, {@link #smallerOrEqual(long)} and {@link #isEqual(long)}.
 *
 */
public class LongColumn extends Column {

    /** The logger for this class */
    private static final Logger LOGGER = LoggerFactory.getLogger(LongColumn.class);


    /**
     * Creates a {@code LongColumn} with the given name. Only instantiable from within this package.
     */
    LongColumn(String columnName) {
        // Construction is package-private, so only code in this package creates long columns. The
        // name goes to the superclass unchanged.
        super(columnName);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public final void accept(ColumnVisitor visitor) {
        // This is checked only when assertions are enabled (-ea). Otherwise a null visitor fails
        // with a NullPointerException on the next line, and nothing is logged.
        assert visitor != null : "visitor must not be null";
        visitor.visit(this);
        // Logged only after the visit returns without throwing.
        LOGGER.trace("Visitor '{}' visited long column '{}'", visitor, this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    final public ResultAggregator createSumAggregator(SlicingRowVisitor slicingRowVisitor) {
        // The sum aggregator keeps only values reported for this column. Values of other columns
        // in the same rows are skipped.
        Validate.notNull(slicingRowVisitor, "slicingRowVisitor must not be null");
        return new NumericSumAggregator(this, slicingRowVisitor);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    final public ResultAggregator createAverageAggregator(SlicingRowVisitor slicingRowVisitor, ValueFilter filter) {
        // Only the visitor is validated here. The filter is handed to the aggregator as given.
        Validate.notNull(slicingRowVisitor, "slicingRowVisitor must not be null");
        return new AverageAggregator(this, slicingRowVisitor, filter);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    final public ResultAggregator createCountAggregator(SlicingRowVisitor slicingRowVisitor) {
        Validate.notNull(slicingRowVisitor, "slicingRowVisitor must not be null");
        return new CountAggregator(this, slicingRowVisitor);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    final public ResultAggregator createMinimumAggregator(SlicingRowVisitor slicingRowVisitor) {
        Validate.notNull(slicingRowVisitor, "slicingRowVisitor must not be null");
        // The result is NaN if no value of this column was visited, and the smallest value
        // otherwise.
        return new NumericMinimumAggregator(this, slicingRowVisitor);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    final public ResultAggregator createMaximumAggregator(SlicingRowVisitor slicingRowVisitor) {
        Validate.notNull(slicingRowVisitor, "slicingRowVisitor must not be null");
        // The result is NaN if no value of this column was visited, and the largest value
        // otherwise.
        return new NumericMaximumAggregator(this, slicingRowVisitor);
    }


    /**
     * Creates a {@code ConstraintExpression} that indicates that only values greater the given
     * {@code value} are eligible to be selected in the query.
     */
    final public ColumnConstraintExpression greater(long value) {
        Validate.notNull(value, "value must not be null");

        // Each call builds a new expression bound to this column. The column keeps no constraint
        // state, so it may take part in several constraints at once.
        return new LongColumnConstraintExpression(this, ColumnConstraintExpression.ConstraintType.GREATER, value);
    }

    /**
     * Creates a {@code ConstraintExpression} that indicates that only values greater or equal the
     * given {@code value} are eligible to be selected in the query.
     */
    final public ColumnConstraintExpression greaterOrEqual(long value) {
        Validate.notNull(value, "value must not be null");

        // Unlike greater(long), this bound includes the value itself.
        return new LongColumnConstraintExpression(this, ColumnConstraintExpression.ConstraintType.GREATER_EQUAL, value);
    }

    /**
     * Creates a {@code ConstraintExpression} that indicates that only values smaller the given
     * {@code value} are eligible to be selected in the query.
     */
    final public ColumnConstraintExpression smaller(long value) {
        Validate.notNull(value, "value must not be null");

        // The comparison type is the only difference between this method and its siblings. All
        // bind this column and the given value.
        return new LongColumnConstraintExpression(this, ColumnConstraintExpression.ConstraintType.SMALLER, value);
    }

    /**
     * Creates a {@code ConstraintExpression} that indicates that only values smaller or equal the
     * given {@code value} are eligible to be selected in the query.
     */
    final public ColumnConstraintExpression smallerOrEqual(long value) {
        Validate.notNull(value, "value must not be null");

        return new LongColumnConstraintExpression(this, ColumnConstraintExpression.ConstraintType.SMALLER_EQUAL, value);
    }

    /**
     * Creates a {@code ConstraintExpression} that indicates that only values which are equal the
     * given {@code value} are eligible to be selected in the query.
     */
    final public ColumnConstraintExpression isEqual(long value) {
        Validate.notNull(value, "value must not be null");

        return new LongColumnConstraintExpression(this, ColumnConstraintExpression.ConstraintType.EQUAL, value);
    }

}
