package de.syrazo.utilities.time.series;

import org.apache.commons.lang3.Validate;

/**
 * <p>Data types stored in a {@link TimeSeries}.</p>
 */
public final class DataEntries {

    /**
     * <p>Disabled utility class constructor.</p>
     */
    private DataEntries() {
        // Also throws when the constructor is invoked via reflection, so no instance can ever
        // exist.
        throw new UnsupportedOperationException("Utility class");
    }

    /**
     * <p>Base class for all entries.</p>
     */
    public static class DataEntry {
        /**
         * <p>Non-negative timestamp of this entry.</p>
         */
        public final long time;

        /**
         * @param timestamp non-negative timestamp
         * @throws IllegalArgumentException if timestamp is smaller than zero
         */
        /* package */ DataEntry(final long timestamp) {
            // Zero is a valid timestamp and only negative values are rejected. The constructor is
            // package-private, so entries are made through the create factories.
            Validate.isTrue(timestamp >= 0, "timestamp must not be < 0 but is %d%n", timestamp);

            time = timestamp;
        }

        /**
         * @return non-negative timestamp of this entry
         */
        public final long getTimestamp() {
            return time;
        }
    }

    /**
     * <p>Entry containing a value aggregated from the values in a {@link TimeSeries}.</p>
     */
    public static class AggregatedEntry {
        public final long startTime;
        public final long endTime;
        public final double aggregatedValue;

        public AggregatedEntry(final long start, final long end, final double result) {
            // This checks that 0 <= start <= end. A negative end fails here already, because no
            // start can fit the range. For example, start 5 with end 3 is rejected.
            Validate.inclusiveBetween(0, end, start, "start time must be 0 >= start <= end");

            startTime = start;

            Validate.isTrue(end >= start, "end < start (%s > %s)", end, start);

            endTime = end;

            aggregatedValue = Validate.notNull(result, "result must not be null");
        }

        /**
         * @return non-negative start timestamp
         */
        public final long getStartTime() {
            return startTime;
        }

        /**
         * @return non-negative end timestamp
         */
        public final long getEndTime() {
            return endTime;
        }

        /**
         * @return value aggregated by some aggregate function
         */
        public final double getAggregatedValue() {
            return aggregatedValue;
        }
    }

    /**
     * @param timestamp non-negative timestamp
     * @param value boolean value of the returned entry
     * @return never {@code null}
     * @throws IllegalArgumentException if timestamp is smaller than zero
     */
    public static BooleanEntry create(final long timestamp, final boolean value) {
        return new BooleanEntry(timestamp, value);
    }

    /**
     * <p>Boolean entry containing a single boolean value.</p>
     */
    public static final class BooleanEntry extends DataEntry {
        public final boolean value;

        /**
         * @param timestamp non-negative timestamp
         * @param booleanValue value of the returned entry
         * @throws IllegalArgumentException if timestamp is smaller than zero
         */
        /* package */ BooleanEntry(final long timestamp, final boolean booleanValue) {
            // The timestamp is validated by super before the value is assigned, so an invalid
            // timestamp never yields an object.
            super(timestamp);

            this.value = booleanValue;
        }

        /**
         * @return value of the returned entry
         */
        public boolean getValue() {
            return value;
        }
    }

    /**
     * @param timestamp non-negative timestamp
     * @param value value of the returned entry
     * @return never {@code null}
     * @throws IllegalArgumentException if timestamp is smaller than zero
     */
    public static IntEntry create(final long timestamp, final int value) {
        // The overload is picked by the static type of value. For example, create(t, 1) gives an
        // IntEntry, create(t, 1L) a LongEntry and create(t, 1.0) a DoubleEntry.
        return new IntEntry(timestamp, value);
    }

    /**
     * <p>Integer entry containing a single integer value.</p>
     */
    public static final class IntEntry extends DataEntry {
        public final int value;

        /**
         * @param timestamp non-negative timestamp
         * @param intValue value of the returned entry
         * @throws IllegalArgumentException if timestamp is smaller than zero
         */
        /* package */ IntEntry(final long timestamp, final int intValue) {
            super(timestamp);

            this.value = intValue;
        }

        /**
         * @return value of the returned entry
         */
        public int getValue() {
            return value;
        }
    }

    /**
     * @param timestamp non-negative timestamp
     * @param value value of the returned entry
     * @return never {@code null}
     * @throws IllegalArgumentException if timestamp is smaller than zero
     */
    public static DoubleEntry create(final long timestamp, final double value) {
        return new DoubleEntry(timestamp, value);
    }

    /**
     * <p>Double entry containing a single double value.</p>
     */
    public static final class DoubleEntry extends DataEntry {
        public final double value;

        /**
         * @param timestamp non-negative timestamp
         * @param doubleValue value of the returned entry
         * @throws IllegalArgumentException if timestamp is smaller than zero
         */
        /* package */ DoubleEntry(final long timestamp, final double doubleValue) {
            super(timestamp);

            this.value = doubleValue;
        }

        /**
         * @return value of the returned entry
         */
        public double getValue() {
            return value;
        }
    }

    /**
     * @param timestamp non-negative timestamp
     * @param value value of the returned entry
     * @return never {@code null}
     * @throws IllegalArgumentException if timestamp is smaller than zero
     */
    public static StringEntry create(final long timestamp, final String value) {
        // A null string value is not rejected and is stored as it is.
        return new StringEntry(timestamp, value);
    }

    /**
     * <p>String entry containing a single String value.</p>
     */
    public static final class StringEntry extends DataEntry {
        public final String value;

        /**
         * @param timestamp non-negative timestamp
         * @param stringValue value of the returned entry
         * @throws IllegalArgumentException if timestamp is smaller than zero
         */
        /* package */ StringEntry(final long timestamp, final String stringValue) {
            super(timestamp);

            this.value = stringValue;
        }

        /**
         * @return value of the returned entry
         */
        public String getValue() {
            return value;
        }
    }

    /**
     * @param timestamp non-negative timestamp
     * @param value value of the returned entry
     * @return never {@code null}
     * @throws IllegalArgumentException if timestamp is smaller than zero
     */
    public static LongEntry create(final long timestamp, final long value) {
        return new LongEntry(timestamp, value);
    }

    /**
     * <p>Long entry containing a single Long value.</p>
     */
    public static final class LongEntry extends DataEntry {
        public final long value;

        /**
         * @param timestamp non-negative timestamp
         * @param longValue value of the returned entry
         * @throws IllegalArgumentException if timestamp is smaller than zero
         */
        /* package */ LongEntry(final long timestamp, final long longValue) {
            super(timestamp);

            this.value = longValue;
        }

        /**
         * @return value of the returned entry
         */
        public long getValue() {
            return value;
        }
    }

}
