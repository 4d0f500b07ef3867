package de.syrazo.utilities.time.series.database;

import de.syrazo.utilities.time.series.SlicingRowVisitor;

import org.apache.commons.lang3.Validate;

/**
 * Realizes the computation of the minimum of the entries in a numerical column. For further
 * informations please see the documentation of the supertype {@link AbstractAggregator}.
 *
 */
class NumericMinimumAggregator extends Column.AbstractAggregator {

    /** The column to compute the minimum from */
    private final Column columnToAggregate;

    /** The current minimum */
    private double minimum = Double.POSITIVE_INFINITY;

    /** A flag indicating if entries of the aggregated column have been seen */
    private boolean valuesSeen = false;


    /**
     * Creates a {@code NumericMinimumAggregator} object.
     *
     * @param column
     *            The column we are to compute the minimum from. Must not be {@code null}.
     *
     * @param visitor
     *            The {@code SlicingRowVisitor} being used to retrieve the rows from the database.
     */
    public NumericMinimumAggregator(Column column, SlicingRowVisitor visitor) {
        super(visitor);
        // The column is fixed for the aggregator's lifetime. Values reported for any other column
        // are dropped in updateCurrentMinimum.
        this.columnToAggregate = Validate.notNull(column, "column must not be null");
        // Leaves the fields as a reset does, so the first use starts from the same state as any
        // later one.
        resetInternalState();
    }


    /**
     * {@inheritDoc}
     * @see de.syrazo.utilities.time.series.database.Column.AbstractAggregator#computeAggregatedValue()
     */
    @Override
    final double computeAggregatedValue() {
        double result;

        // Emptiness is decided by the flag. With no values the result is NaN, while a column whose
        // only value is +Infinity yields +Infinity.
        if (valuesSeen) {
            result = minimum;
        } else {
            result = Double.NaN;
        }

        return result;
    }

    /**
     * {@inheritDoc}
     * @see de.syrazo.utilities.time.series.database.Column.AbstractAggregator#resetInternalState()
     */
    @Override
    final void resetInternalState() {
        // +Infinity is the identity for Math.min, so the first value seen always becomes the
        // minimum.
        minimum = Double.POSITIVE_INFINITY;
        valuesSeen = false;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public final void visitLongType(Column column, long value) {
        super.visitLongType(column, value);
        updateCurrentMinimum(column, value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void visitIntType(Column column, int value) {
        super.visitIntType(column, value);
        updateCurrentMinimum(column, value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void visitDoubleType(Column column, double value) {
        super.visitDoubleType(column, value);
        updateCurrentMinimum(column, value);
    }


    /**
     * Updates the current minimum. Does nothing if {@code column} is not the column we are to
     * compute the current minimum from. The current minimum gets updated with the minimum of the
     * entries already seen and {@code value}.
     *
     * @param column
     *            The column where {@code value} was read from.
     *
     * @param value
     *            The value to use for updating the current minimum.
     */
    private void updateCurrentMinimum(Column column, double value) {
        // The column must not be null here, since equals is called on it.
        if (column.equals(columnToAggregate)) {
            // One NaN value makes Math.min return NaN, and the minimum stays NaN until reset. Ints
            // convert to double exactly, while longs above 2^53 are rounded.
            minimum = Math.min(minimum, value);
            valuesSeen = true;
        }
    }

}
