package de.syrazo.utilities.time.series.database;

import de.syrazo.utilities.time.series.SlicingRowVisitor;

import org.apache.commons.lang3.Validate;

/**
 * Realizes the computation of the sum of all integer, double, and long values in a column. For
 * further informations please see the documentation of the supertype {@link AbstractAggregator}.
 *
 */
class NumericSumAggregator extends Column.AbstractAggregator {

    /** The column to compute the sum from */
    private final Column columnToSum;

    /**
     * The current sum of all integer, double, and long valued entries in the column we are to
     * compute the sum from.
     */
    private double sum = 0;


    /**
     * Creates a {@code NumericSumAggregator} object.
     *
     * @param column
     *            The column we are to compute the sum from. Must not be {@code null}.
     *
     * @param visitor
     *            The {@code SlicingRowVisitor} being used to retrieve the rows from the database.
     */
    public NumericSumAggregator(Column column, SlicingRowVisitor visitor) {
        super(visitor);
        this.columnToSum = Validate.notNull(column, "column must not be null");
        // Starts from the reset state, so a new aggregator and a reset one give the same results.
        resetInternalState();
    }


    /**
     * {@inheritDoc}
     * @see de.syrazo.utilities.time.series.database.Column.AbstractAggregator#computeAggregatedValue()
     */
    @Override
    final double computeAggregatedValue() {
        // Unlike minimum and maximum there is no empty marker. If no value of the column was seen,
        // the result is 0.
        return sum;
    }

    /**
     * {@inheritDoc}
     * @see de.syrazo.utilities.time.series.database.Column.AbstractAggregator#resetInternalState()
     */
    @Override
    final void resetInternalState() {
        // 0 is the identity for addition, so after a reset the sum starts from scratch.
        sum = 0;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public final void visitIntType(Column column, int value) {
        super.visitIntType(column, value);
        increaseSum(column, value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void visitDoubleType(Column column, double value) {
        super.visitDoubleType(column, value);
        increaseSum(column, value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void visitLongType(Column column, long value) {
        super.visitLongType(column, value);
        increaseSum(column, value);
    }


    /**
     * Updates the current sum. Does nothing if {@code column} is not the column we are to compute
     * the current sum from. The sum is updated with {@code sum + value}.
     *
     * @param column
     *            The column where {@code value} was read from.
     *
     * @param value
     *            The value to use for updating the current sum.
     */
    private void increaseSum(Column column, double value) {
        // The column must not be null here, since equals is called on it.
        if (column.equals(columnToSum)) {
            // The sum is held as a double. Ints add exactly, but longs above 2^53 are rounded:
            // 2^53 + 1 is added as 2^53. A NaN value, or both infinities, make the sum NaN until
            // reset.
            sum += value;
        }
    }

}
