/*
 * Tests DatabaseTimeSeriesStorage on a fresh in-memory H2 database for each test: writing and
 * reading back every series type, capped reads, hourly aggregation with every Function,
 * unsupported aggregations, removals and dropped series, and read-only result lists. Timestamps
 * are offsets from T0, the start of a UTC day, so slices line up with whole hours and with the
 * day.
 */
package de.syrazo.utilities.time.series;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.syrazo.utilities.time.series.DataEntries.AggregatedEntry;
import de.syrazo.utilities.time.series.DataEntries.DataEntry;
import de.syrazo.utilities.time.series.database.AutoConnectingDatabaseConnection;
import de.syrazo.utilities.time.series.database.DatabaseCredentials;
import de.syrazo.utilities.time.series.database.UnsupportedAggregationException;
import de.syrazo.utilities.time.series.database.sql.SQLDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TimeSeriesStorageTest {

    /** Monday, 2014-04-07 00:00:00.000 UTC. */
    private static final long T0 = 1396828800000L;
    /**
     * One hour in milliseconds: 60 * 60 * 1000.
     */
    private static final long HOUR = 3600000L;

    private TimeSeriesStorage storage;

    @BeforeEach
    void setUp() throws Exception {
        // A random database name keeps the tests apart, and H2's DB_CLOSE_DELAY=-1 keeps the
        // in-memory database alive while no connection is open.
        String url = "jdbc:h2:mem:" + UUID.randomUUID() + ";DB_CLOSE_DELAY=-1";
        storage = new DatabaseTimeSeriesStorage(new SQLDatabase(new AutoConnectingDatabaseConnection(
                new DatabaseCredentials("org.h2.Driver", url, "sa", ""))));
    }

    /**
     * Extracts the timestamps, so the order and contents of a result can be compared as one array.
     */
    private static long[] times(List<? extends DataEntry> entries) {
        return entries.stream().mapToLong(DataEntry::getTimestamp).toArray();
    }

    @Test
    void storesAndReadsBackADoubleSeries() throws Exception {
        // Cap 3: four entries are stored, so the since-read below returns only the oldest three.
        TimeSeries.DoubleTimeSeries series = storage.getOrCreateDoubleSeries("doubles", 3);
        // The entries are added out of time order, yet the reads return them sorted by timestamp.
        series.add(DataEntries.create(T0 + 2 * HOUR, 2.5));
        series.add(T0, 0.5);
        series.add(T0 + HOUR, 1.5);
        series.add(T0 + 5 * HOUR, 5.5);

        assertEquals("doubles", series.getID());
        assertEquals(4, series.getSize());
        assertEquals(T0, series.getOldestTimestamp());
        assertEquals(T0 + 5 * HOUR, series.getNewestTimestamp());
        List<DataEntries.DoubleEntry> since = series.getHistorySince(T0);
        assertArrayEquals(new long[] {T0, T0 + HOUR, T0 + 2 * HOUR}, times(since));
        assertEquals(2.5, since.get(2).getValue());
        // Both bounds are inclusive: the range from T0 + HOUR to T0 + 2 * HOUR returns both ends.
        assertArrayEquals(new long[] {T0 + HOUR, T0 + 2 * HOUR}, times(series.getHistoryBetween(T0 + HOUR, T0 + 2 * HOUR)));
        // T0 + 5 * HOUR + 10 lies in the sixth hour, whose only entry is 5.5.
        List<DataEntries.DoubleEntry> ofHour = series.getHistoryOf(T0 + 5 * HOUR + 10, TimeInterval.HOUR);
        assertEquals(5.5, ofHour.get(0).getValue());
        assertEquals(1, ofHour.size());
        // A negative timestamp and an empty series id are both rejected.
        assertThrows(IllegalArgumentException.class, () -> series.add(-1, 1.0));
        assertThrows(IllegalArgumentException.class, () -> storage.getOrCreateDoubleSeries(""));
    }

    @Test
    void storesAndReadsBackSeriesOfEveryOtherType() throws Exception {
        TimeSeries.BooleanTimeSeries booleans = storage.getOrCreateBooleanSeries("booleans");
        booleans.add(DataEntries.create(T0, true));
        booleans.add(T0 + 1, false);
        TimeSeries.IntTimeSeries ints = storage.getOrCreateIntSeries("ints");
        ints.add(DataEntries.create(T0, 7));
        ints.add(T0 + 1, -3);
        TimeSeries.LongTimeSeries longs = storage.getOrCreateLongSeries("longs");
        // 1L << 40 is outside the int range, so this checks that long values are stored without
        // truncation.
        longs.add(DataEntries.create(T0, 1L << 40));
        longs.add(T0 + 1, -5L);
        TimeSeries.StringTimeSeries strings = storage.getOrCreateStringSeries("strings", 8);
        strings.add(DataEntries.create(T0, "first"));
        strings.add(T0 + 1, "second");

        List<DataEntries.BooleanEntry> booleanEntries = booleans.getHistorySince(0);
        assertArrayEquals(new long[] {T0, T0 + 1}, times(booleanEntries));
        assertEquals(Arrays.asList(true, false), Arrays.asList(booleanEntries.get(0).getValue(), booleanEntries.get(1).getValue()));
        List<DataEntries.IntEntry> intEntries = ints.getHistorySince(0);
        assertEquals(Arrays.asList(7, -3), Arrays.asList(intEntries.get(0).getValue(), intEntries.get(1).getValue()));
        List<DataEntries.LongEntry> longEntries = longs.getHistorySince(0);
        assertEquals(Arrays.asList(1L << 40, -5L), Arrays.asList(longEntries.get(0).getValue(), longEntries.get(1).getValue()));
        List<DataEntries.StringEntry> stringEntries = strings.getHistorySince(0);
        assertEquals(Arrays.asList("first", "second"), Arrays.asList(stringEntries.get(0).getValue(), stringEntries.get(1).getValue()));
        assertEquals(8, strings.getMaxStringLength());
        assertEquals(2, longs.getSize());
    }

    /**
     * Checks that slice i runs from T0 + i * HOUR to one millisecond before the next hour, then
     * compares the values; assertArrayEquals on doubles counts NaN as equal to NaN.
     */
    private static void assertSlices(double[] expected, List<AggregatedEntry> entries) {
        double[] values = new double[entries.size()];
        for (int i = 0; i < entries.size(); i++) {
            assertEquals(T0 + i * HOUR, entries.get(i).getStartTime());
            assertEquals(T0 + (i + 1) * HOUR - 1, entries.get(i).getEndTime());
            values[i] = entries.get(i).getAggregatedValue();
        }
        assertArrayEquals(expected, values);
    }

    @Test
    void aggregatesPerCalendarSlice() throws Exception {
        TimeSeries.DoubleTimeSeries series = storage.getOrCreateDoubleSeries("aggregated");
        // Four values share the first hour and a value of 4 sits in the third; the second and
        // fourth hours stay empty.
        for (double value : new double[] {1, 3, -2, 0}) {
            series.add(T0 + 10, value);
        }
        series.add(T0 + 2 * HOUR + 5, 4);
        long end = T0 + 4 * HOUR - 1;
        double nan = Double.NaN;

        // Traced for the first hour: the average is (1+3-2+0)/4 = 0.5, above zero (1+3)/2 = 2, at
        // least zero (1+3+0)/3 = 4/3, below zero -2, and at most zero (-2+0)/2 = -1. Empty slices
        // give NaN for averages, minimum and maximum, but 0 for count and sum.
        assertSlices(new double[] {0.5, nan, 4, nan}, series.getHistoryBetween(T0, end, TimeInterval.HOUR, Function.AVERAGE));
        assertSlices(new double[] {2, nan, 4, nan}, series.getHistoryBetween(T0, end, TimeInterval.HOUR, Function.AVERAGE_GREATER_ZERO));
        assertSlices(new double[] {4.0 / 3, nan, 4, nan}, series.getHistoryBetween(T0, end, TimeInterval.HOUR, Function.AVERAGE_GREATER_EQUAL_ZERO));
        assertSlices(new double[] {-2, nan, nan, nan}, series.getHistoryBetween(T0, end, TimeInterval.HOUR, Function.AVERAGE_LESS_ZERO));
        assertSlices(new double[] {-1, nan, nan, nan}, series.getHistoryBetween(T0, end, TimeInterval.HOUR, Function.AVERAGE_LESS_EQUAL_ZERO));
        assertSlices(new double[] {4, 0, 1, 0}, series.getHistoryBetween(T0, end, TimeInterval.HOUR, Function.COUNT));
        assertSlices(new double[] {2, 0, 4, 0}, series.getHistoryBetween(T0, end, TimeInterval.HOUR, Function.SUM));
        assertSlices(new double[] {-2, nan, 4, nan}, series.getHistoryBetween(T0, end, TimeInterval.HOUR, Function.MINIMUM));
        assertSlices(new double[] {3, nan, 4, nan}, series.getHistoryBetween(T0, end, TimeInterval.HOUR, Function.MAXIMUM));

        // Reopening the same id with cap 3 still yields four slices, and the first one still
        // counts four rows.
        TimeSeries.DoubleTimeSeries capped = storage.getOrCreateDoubleSeries("aggregated", 3);
        assertSlices(new double[] {4, 0, 1, 0}, capped.getHistorySince(T0, TimeInterval.HOUR, Function.COUNT));
        double[] daySums = new double[24];
        daySums[0] = 2;
        daySums[2] = 4;
        // The day that contains T0 + 5 * HOUR is T0's day, split into 24 hourly sums; only hours 0
        // and 2 are non-zero.
        assertSlices(daySums, series.getHistoryOf(T0 + 5 * HOUR, TimeInterval.DAY, TimeInterval.HOUR, Function.SUM));
    }

    @Test
    void aggregatesBooleanAndStringSeriesWhereDefined() throws Exception {
        TimeSeries.BooleanTimeSeries booleans = storage.getOrCreateBooleanSeries("flags");
        booleans.add(T0, true);
        booleans.add(T0 + 1, false);
        booleans.add(T0 + 2, true);
        TimeSeries.StringTimeSeries strings = storage.getOrCreateStringSeries("texts", 4);
        strings.add(T0, "a");
        long end = T0 + HOUR - 1;

        // Booleans aggregate as 1 for true and 0 for false: true, false, true gives a sum of 2, a
        // minimum of 0 and a maximum of 1.
        assertSlices(new double[] {2}, booleans.getHistoryBetween(T0, end, TimeInterval.HOUR, Function.SUM));
        assertSlices(new double[] {0}, booleans.getHistoryBetween(T0, end, TimeInterval.HOUR, Function.MINIMUM));
        assertSlices(new double[] {1}, booleans.getHistoryBetween(T0, end, TimeInterval.HOUR, Function.MAXIMUM));
        assertSlices(new double[] {1}, strings.getHistoryBetween(T0, end, TimeInterval.HOUR, Function.COUNT));
        // Averaging booleans and taking the maximum of strings are rejected, while counting
        // strings works.
        assertThrows(UnsupportedAggregationException.class,
                () -> booleans.getHistoryBetween(T0, end, TimeInterval.HOUR, Function.AVERAGE));
        assertThrows(UnsupportedAggregationException.class,
                () -> strings.getHistoryBetween(T0, end, TimeInterval.HOUR, Function.MAXIMUM));
    }

    @Test
    void removesEntriesOldValuesAndWholeSeries() throws Exception {
        TimeSeries.IntTimeSeries series = storage.getOrCreateIntSeries("removals");
        series.add(T0, 1);
        // Two entries share T0; remove matches both timestamp and value, so only the entry with
        // value 1 goes.
        series.add(T0, 2);
        series.add(T0 + HOUR, 1);
        series.add(T0 + 2 * HOUR, 3);

        series.remove(DataEntries.create(T0, 1));
        List<DataEntries.IntEntry> left = series.getHistorySince(0);
        assertArrayEquals(new long[] {T0, T0 + HOUR, T0 + 2 * HOUR}, times(left));
        assertEquals(2, left.get(0).getValue());

        // The cutoff is exclusive: the entry at T0 + HOUR stays.
        series.removeValuesBefore(T0 + HOUR);
        assertArrayEquals(new long[] {T0 + HOUR, T0 + 2 * HOUR}, times(series.getHistorySince(0)));

        storage.dropSeries("removals");
        // After dropSeries, getOrCreate makes a new, empty series under the same id.
        assertEquals(0, storage.getOrCreateIntSeries("removals").getSize());
    }

    @Test
    void resultListsAreReadOnly() throws Exception {
        TimeSeries.LongTimeSeries series = storage.getOrCreateLongSeries("readonly");
        series.add(T0, 1L);
        List<DataEntries.LongEntry> entries = series.getHistorySince(0);

        // A result list rejects changes, while subList still gives an equal view.
        assertThrows(UnsupportedOperationException.class, () -> entries.add(DataEntries.create(T0, 2L)));
        assertEquals(new ArrayList<>(entries), entries.subList(0, 1));

        TimeSeries.BooleanTimeSeries booleans = storage.getOrCreateBooleanSeries("readonlyBooleans");
        booleans.add(T0, true);
        TimeSeries.IntTimeSeries ints = storage.getOrCreateIntSeries("readonlyInts");
        ints.add(T0, 1);
        TimeSeries.DoubleTimeSeries doubles = storage.getOrCreateDoubleSeries("readonlyDoubles");
        doubles.add(T0, 1.0);
        TimeSeries.StringTimeSeries strings = storage.getOrCreateStringSeries("readonlyStrings", 4);
        strings.add(T0, "a");
        // Runs the same read-only checks on a series of each value type.
        for (TimeSeries<?> typed : Arrays.<TimeSeries<?>>asList(series, booleans, ints, doubles, strings)) {
            // each call reads a fresh list whose entries are not created yet
            assertEquals(-1, typed.getHistorySince(0).indexOf(null));
            assertEquals(-1, typed.getHistorySince(0).lastIndexOf(null));
            assertFalse(typed.getHistorySince(0).containsAll(Collections.singleton(null)));
            // set through a list iterator is rejected, just like add, even right after next.
            ListIterator<?> iterator = typed.getHistorySince(0).listIterator();
            iterator.next();
            assertThrows(UnsupportedOperationException.class, () -> iterator.set(null));
        }
    }
}
