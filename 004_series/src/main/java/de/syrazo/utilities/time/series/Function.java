package de.syrazo.utilities.time.series;

import de.syrazo.utilities.time.series.database.Column;
import de.syrazo.utilities.time.series.database.ResultAggregator;
import de.syrazo.utilities.time.series.database.UnsupportedAggregationException;

import org.apache.commons.lang3.Validate;

/**
 * <p>Aggregation functions that can be applied to a column that is part of some {@link TimeSeries}.</p>
 * 
 * <p><em>All functions accept rows only if they belong to a slice.</em></p>
 */
public enum Function {

    /**
     * <p>Computes the average of all row-values that belong to a slice.</p>.
     */
    AVERAGE {
        // AVERAGE uses ACCEPT_ALL, so every value in a slice counts. The filtered variants below
        // reject all boolean and String values.
        @Override
        /* package */ ResultAggregator createFunctionAggregator(final Column column, final SlicingRowVisitor slicingRowVisitor)
                throws UnsupportedAggregationException {

            Validate.notNull(column, "column must not be null");
            Validate.notNull(slicingRowVisitor, "slicingRowVisitor must not be null");

            // The filters live in Constants, so each one is a single instance shared by all enum
            // constants.
            return column.createAverageAggregator(slicingRowVisitor, Constants.ACCEPT_ALL);
        }
    },

    /**
     * <p>Computes the average of all row-values that belong to a slice and are >= zero.</p>.
     */
    AVERAGE_GREATER_EQUAL_ZERO {
        @Override
        ResultAggregator createFunctionAggregator(final Column column, final SlicingRowVisitor slicingRowVisitor)
                throws UnsupportedAggregationException {

            // Zero is included. Because -0.0 >= 0 is true, negative zero counts as well, while NaN
            // is never accepted.
            return column.createAverageAggregator(slicingRowVisitor, Constants.ACCEPT_GREATER_EQUAL_ZERO);
        }
    },

    /**
     * <p>Computes the average of all row-values that belong to a slice and are > zero.</p>.
     */
    AVERAGE_GREATER_ZERO {
        @Override
        ResultAggregator createFunctionAggregator(final Column column, final SlicingRowVisitor slicingRowVisitor)
                throws UnsupportedAggregationException {

            // Zero is excluded. For doubles, both -0.0 and NaN are rejected.
            return column.createAverageAggregator(slicingRowVisitor, Constants.ACCEPT_GREATER_ZERO);
        }
    },

    /**
     * <p>Computes the average of all row-values that belong to a slice and are <= zero.</p>.
     */
    AVERAGE_LESS_EQUAL_ZERO {
        @Override
        ResultAggregator createFunctionAggregator(final Column column, final SlicingRowVisitor slicingRowVisitor)
                throws UnsupportedAggregationException {

            // Zero is included. NaN fails every comparison and is rejected.
            return column.createAverageAggregator(slicingRowVisitor, Constants.ACCEPT_LESS_EQUAL_ZERO);
        }
    },

    /**
     * <p>Computes the average of all row-values that belong to a slice and are < zero.</p>.
     */
    AVERAGE_LESS_ZERO {
        @Override
        ResultAggregator createFunctionAggregator(final Column column, final SlicingRowVisitor slicingRowVisitor)
                throws UnsupportedAggregationException {

            // Zero is excluded. Because -0.0 < 0 is false, negative zero is excluded too.
            return column.createAverageAggregator(slicingRowVisitor, Constants.ACCEPT_LESS_ZERO);
        }
    },

    /**
     * <p>Computes the number of rows that belong to a slice.</p>
     */
    COUNT {
        @Override
        ResultAggregator createFunctionAggregator(final Column column, final SlicingRowVisitor slicingRowVisitor)
                throws UnsupportedAggregationException {

            Validate.notNull(column, "column must not be null");
            Validate.notNull(slicingRowVisitor, "slicingRowVisitor must not be null");

            // COUNT, MINIMUM, MAXIMUM and SUM take no value filter, so every row in a slice is
            // included.
            return column.createCountAggregator(slicingRowVisitor);
        }
    },

    /**
     * <p>Computes the minimum value of all row-values that belong to a slice.</p>
     */
    MINIMUM {
        @Override
        ResultAggregator createFunctionAggregator(final Column column, final SlicingRowVisitor slicingRowVisitor)
                throws UnsupportedAggregationException {

            Validate.notNull(column, "column must not be null");
            Validate.notNull(slicingRowVisitor, "slicingRowVisitor must not be null");

            return column.createMinimumAggregator(slicingRowVisitor);
        }
    },

    /**
     * <p>Computes the maximum value of all row-values that belong to a slice.</p>
     */
    MAXIMUM {
        @Override
        ResultAggregator createFunctionAggregator(final Column column, final SlicingRowVisitor slicingRowVisitor)
                throws UnsupportedAggregationException {

            Validate.notNull(column, "column must not be null");
            Validate.notNull(slicingRowVisitor, "slicingRowVisitor must not be null");

            return column.createMaximumAggregator(slicingRowVisitor);
        }
    },

    /**
     * <p>Computes the sum of all row-values that belong to a slice.</p>
     */
    SUM {
        @Override
        ResultAggregator createFunctionAggregator(final Column column, final SlicingRowVisitor slicingRowVisitor)
                throws UnsupportedAggregationException {

            Validate.notNull(column, "column must not be null");
            Validate.notNull(slicingRowVisitor, "slicingRowVisitor must not be null");

            return column.createSumAggregator(slicingRowVisitor);
        }
    };

    /**
     * <p>Creates a new aggregator for a column on a slicing row visitor to compute the value.</p>
     * @param column column to apply the function on, must not be {@code null}
     * @param slicingRowVisitor row visitor that iterates the slices (and indirectly the rows of a database result),
     * must not be {@code null}
     * @return A {@link ResultAggregator} that needs to be closed when all rows were visited.
     * @throws UnsupportedAggregationException if the column does not support this aggregation
     * @throws NullPointerException if column or slicingRowVisitor are {@code null}
     */
    /* package */ abstract ResultAggregator createFunctionAggregator(final Column column,
            final SlicingRowVisitor slicingRowVisitor) throws UnsupportedAggregationException;

    /**
     * <p><strong>Everything that should be shared by all values of this enum.</strong></p>
     */
    private static final class Constants {

        /**
         * @throws UnsupportedOperationException always
         */
        private Constants() {
            // Always throws, so Constants serves only as a holder for the shared filters.
            throw new UnsupportedOperationException("Utility class.");
        }

        /**
         * This is the only filter that accepts boolean and String values.
         */
        private static final Column.ValueFilter ACCEPT_ALL = new Column.ValueFilter() {
            @Override
            public boolean accept(final boolean value) {
                return true;
            }

            @Override
            public boolean accept(final double value) {
                return true;
            }

            @Override
            public boolean accept(final int value) {
                return true;
            }

            @Override
            public boolean accept(final long value) {
                return true;
            }

            @Override
            public boolean accept(final String value) {
                return true;
            }
        };

        private static final Column.ValueFilter ACCEPT_GREATER_ZERO = new Column.ValueFilter() {
            @Override
            public boolean accept(final boolean value) {
                // Booleans and strings have no sign, so every sign-based filter rejects them.
                return false;
            }

            @Override
            public boolean accept(final double value) {
                // For doubles, NaN and -0.0 both fail > 0.
                return value > 0;
            }

            @Override
            public boolean accept(final int value) {
                // int and long values are compared exactly against zero, with no conversion.
                return value > 0;
            }

            @Override
            public boolean accept(final long value) {
                return value > 0;
            }

            @Override
            public boolean accept(final String value) {
                return false;
            }
        };

        private static final Column.ValueFilter ACCEPT_GREATER_EQUAL_ZERO = new Column.ValueFilter() {
            @Override
            public boolean accept(final boolean value) {
                return false;
            }

            @Override
            public boolean accept(final double value) {
                // -0.0 >= 0 is true, so negative zero passes this filter, while NaN does not.
                return value >= 0;
            }

            @Override
            public boolean accept(final int value) {
                return value >= 0;
            }

            @Override
            public boolean accept(final long value) {
                return value >= 0;
            }

            @Override
            public boolean accept(final String value) {
                return false;
            }
        };

        private static final Column.ValueFilter ACCEPT_LESS_ZERO = new Column.ValueFilter() {
            @Override
            public boolean accept(final boolean value) {
                return false;
            }

            @Override
            public boolean accept(final double value) {
                // -0.0 < 0 is false, so negative zero is rejected here.
                return value < 0;
            }

            @Override
            public boolean accept(final int value) {
                return value < 0;
            }

            @Override
            public boolean accept(final long value) {
                return value < 0;
            }

            @Override
            public boolean accept(final String value) {
                return false;
            }
        };

        private static final Column.ValueFilter ACCEPT_LESS_EQUAL_ZERO = new Column.ValueFilter() {
            @Override
            public boolean accept(final boolean value) {
                return false;
            }

            @Override
            public boolean accept(final double value) {
                // NaN fails every comparison, so all four sign filters reject it.
                return value <= 0;
            }

            @Override
            public boolean accept(final int value) {
                return value <= 0;
            }

            @Override
            public boolean accept(final long value) {
                return value <= 0;
            }

            @Override
            public boolean accept(final String value) {
                return false;
            }
        };
    }
}
