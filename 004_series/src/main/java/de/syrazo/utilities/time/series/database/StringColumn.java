package de.syrazo.utilities.time.series.database;

import de.syrazo.utilities.time.series.SlicingRowVisitor;
import de.syrazo.utilities.time.series.database.ConstraintExpression.ColumnConstraintExpression;
import de.syrazo.utilities.time.series.database.ConstraintExpression.ColumnConstraintExpression.StringColumnConstraintExpression;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@code Column} which handles string values.
 * <p>
 * A {@code StringColumn} allows the creation of the following {@code ResultAggregator}s:
 * {@link Column#createCountAggregator(SlicingRowVisitor)}.
 * <p>
 * A {@code StringColumn} can be used to build up the following {@code ConstraintExpression}s: {@link #greater(String)},
 * {@link #greaterOrEqual(String)}, {@link #smaller(String)}, {@link #smallerOrEqual(String)} and {@link #isEqual(String)}.
 *
 */
public class StringColumn extends Column {

    /** The logger for this class */
    private static final Logger LOGGER = LoggerFactory.getLogger(StringColumn.class);

    /**
     * The maximum number of characters that values in the column may have.
     */
    private final int chars;


    /**
     * Creates a {@code StringColumn} with the given name and maximum number of characters. Only
     * instantiable from within this package.
     */
    StringColumn(String columnName, int maxChars) {
        // Java requires the superclass call first, so maxChars is checked only afterwards.
        super(columnName);
        // 0 is accepted. The limit is only stored and returned by getMaxChars(). It is not applied
        // to any value in this class.
        Validate.isTrue(maxChars >= 0, "maxChars must be >= 0", maxChars);

        this.chars = maxChars;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public final void accept(ColumnVisitor visitor) {
        // No visitor check is made here. A null visitor throws a NullPointerException on this
        // line, and nothing is logged.
        visitor.visit(this);
        LOGGER.trace("Visitor '{}' visited string column '{}'", visitor, this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    final public ResultAggregator createSumAggregator(SlicingRowVisitor slicingRowVisitor) throws UnsupportedAggregationException {
        // Thrown for every argument, including a null visitor, since the visitor is never looked
        // at.
        throw new UnsupportedAggregationException("Sum computation is not defined for String columns.");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    final public ResultAggregator createAverageAggregator(SlicingRowVisitor slicingRowVisitor, ValueFilter filter) throws UnsupportedAggregationException {
        // Always thrown. Both the visitor and the filter are ignored.
        throw new UnsupportedAggregationException("Average computation is not defined for String columns.");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    final public ResultAggregator createCountAggregator(SlicingRowVisitor slicingRowVisitor) {
        // Counting is the only aggregation a string column supports.
        Validate.notNull(slicingRowVisitor, "slicingRowVisitor must not be null");
        return new CountAggregator(this, slicingRowVisitor);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    final public ResultAggregator createMinimumAggregator(SlicingRowVisitor slicingRowVisitor) throws UnsupportedAggregationException {
        // Always thrown, whatever the argument. For strings, ordering is available only as a
        // constraint, through greater(String) and the methods after it.
        throw new UnsupportedAggregationException("Minimum computation is unsupported for String columns.");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    final public ResultAggregator createMaximumAggregator(SlicingRowVisitor slicingRowVisitor) throws UnsupportedAggregationException {
        // Always thrown, whatever the argument, just as for the minimum.
        throw new UnsupportedAggregationException("Maximum computation is unsupported for String columns.");
    }


    /**
     * Getter for the maximum number of characters that values in this column may have.
     */
    final public int getMaxChars() {
        return this.chars;
    }


    /**
     * Creates a {@code ConstraintExpression} that indicates that only values greater the given
     * {@code value} are eligible to be selected in the query.
     */
    final public ColumnConstraintExpression greater(String value) {
        // Only null is rejected. The value's length is not checked against getMaxChars().
        Validate.notNull(value, "value must not be null");

        // Each call returns a new expression bound to this column. Nothing is stored on the
        // column, so one column may appear in several constraints.
        return new StringColumnConstraintExpression(this, ColumnConstraintExpression.ConstraintType.GREATER, value);
    }

    /**
     * Creates a {@code ConstraintExpression} that indicates that only values greater or equal the
     * given {@code value} are eligible to be selected in the query.
     */
    final public ColumnConstraintExpression greaterOrEqual(String value) {
        Validate.notNull(value, "value must not be null");

        // Unlike greater(String), this bound includes the value itself.
        return new StringColumnConstraintExpression(this, ColumnConstraintExpression.ConstraintType.GREATER_EQUAL, value);
    }

    /**
     * Creates a {@code ConstraintExpression} that indicates that only values smaller the given
     * {@code value} are eligible to be selected in the query.
     */
    final public ColumnConstraintExpression smaller(String value) {
        Validate.notNull(value, "value must not be null");

        return new StringColumnConstraintExpression(this, ColumnConstraintExpression.ConstraintType.SMALLER, value);
    }

    /**
     * Creates a {@code ConstraintExpression} that indicates that only values smaller or equal the
     * given {@code value} are eligible to be selected in the query.
     */
    final public ColumnConstraintExpression smallerOrEqual(String value) {
        // Only the comparison type differs from smaller(String). The same null check applies.
        Validate.notNull(value, "value must not be null");

        return new StringColumnConstraintExpression(this, ColumnConstraintExpression.ConstraintType.SMALLER_EQUAL, value);
    }

    /**
     * Creates a {@code ConstraintExpression} that indicates that only values which are equal the
     * given {@code value} are eligible to be selected in the query.
     */
    final public ColumnConstraintExpression isEqual(String value) {
        Validate.notNull(value, "value must not be null");

        return new StringColumnConstraintExpression(this, ColumnConstraintExpression.ConstraintType.EQUAL, value);
    }

}
