package de.syrazo.utilities.time.series.database;

import de.syrazo.utilities.time.series.SlicingRowVisitor;

import org.apache.commons.lang3.Validate;

/**
 * Realizes the computation of the maximum of the entries in a numerical column. For further informations please see the documentation
 * of the supertype {@link AbstractAggregator}.
 *
 */
class NumericMaximumAggregator extends Column.AbstractAggregator {

    /** The column to aggregate */
    private final Column columnToAggregate;

    /** The current maximum */
    private double maximum = Double.NEGATIVE_INFINITY;

    /** A flag indicating if entries of the aggregated column have been seen */
    private boolean valuesSeen = false;


    /**
     * Creates a {@code NumericMaximumAggregator} object.
     *
     * @param column
     *            The column we are to compute the maximum from. Must not be {@code null}.
     *
     * @param visitor
     *            The {@code SlicingRowVisitor} being used to retrieve the rows from the database.
     */
    public NumericMaximumAggregator(Column column, SlicingRowVisitor visitor) {
        super(visitor);
        // The column is fixed for the aggregator's lifetime. Values reported for any other column
        // are dropped in updateCurrentMax.
        this.columnToAggregate = Validate.notNull(column, "column must not be null");
        // Puts the fields into exactly the state a reset produces, so a fresh aggregator and a
        // reset one behave alike.
        resetInternalState();
    }


    /**
     * {@inheritDoc}
     * @see de.syrazo.utilities.time.series.database.Column.AbstractAggregator#computeAggregatedValue()
     */
    @Override
    final double computeAggregatedValue() {
        double result;

        // The flag, not the maximum, decides emptiness. With no values, NaN is returned. A column
        // holding only -Infinity returns -Infinity.
        if (valuesSeen) {
            result = maximum;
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
        // -Infinity is the identity for Math.max, so the first value seen always becomes the
        // maximum.
        maximum = Double.NEGATIVE_INFINITY;
        valuesSeen = false;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public final void visitIntType(Column column, int value) {
        super.visitIntType(column, value);
        updateCurrentMax(column, value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void visitDoubleType(Column column, double value) {
        super.visitDoubleType(column, value);
        updateCurrentMax(column, value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void visitLongType(Column column, long value) {
        super.visitLongType(column, value);
        updateCurrentMax(column, value);
    }


    /**
     * Updates the current maximum. Does nothing if {@code column} is not the column we are to
     * compute the current maximum from. The current maximum gets updated with the maximum of the
     * entries already seen and {@code value}.
     *
     * @param column
     *            The column where {@code value} was read from.
     *
     * @param value
     *            The value to use for updating the current maximum.
     */
    private void updateCurrentMax(Column column, double value) {
        // The column must not be null here, since equals is called on it.
        if (column.equals(columnToAggregate)) {
            // Math.max returns NaN if either argument is NaN, so one NaN value keeps the maximum
            // at NaN until the next reset. Longs above 2^53 are rounded when widened to double.
            maximum = Math.max(maximum, value);
            valuesSeen = true;
        }
    }

}
