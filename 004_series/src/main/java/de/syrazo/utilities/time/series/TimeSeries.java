/*
 * Declares a stored series of timestamped entries. It offers the size and the oldest and newest
 * timestamps; raw reads from a start, within a range or within the calendar period that contains a
 * date; and aggregated reads that split the range into interval slices and apply a Function to
 * each slice. Entries can be removed one at a time or up to a cutoff date, and each typed
 * sub-interface adds an add overload that takes a timestamp and a value.
 */
package de.syrazo.utilities.time.series;

import de.syrazo.utilities.time.series.DataEntries.AggregatedEntry;
import de.syrazo.utilities.time.series.DataEntries.BooleanEntry;
import de.syrazo.utilities.time.series.DataEntries.DataEntry;
import de.syrazo.utilities.time.series.DataEntries.DoubleEntry;
import de.syrazo.utilities.time.series.DataEntries.IntEntry;
import de.syrazo.utilities.time.series.DataEntries.LongEntry;
import de.syrazo.utilities.time.series.DataEntries.StringEntry;
import de.syrazo.utilities.time.series.database.QueryException;

import java.util.List;

/**
 * <p>Values with timestamps, read back oldest first and at most a maximum number at a time.</p>
 *
 * @param <T> the type of the entries
 */
public interface TimeSeries<T extends DataEntry> {

    String getID();

    int getSize() throws QueryException;

    long getOldestTimestamp() throws QueryException;

    long getNewestTimestamp() throws QueryException;

    List<T> getHistorySince(long start) throws QueryException;

    /**
     * Returns one AggregatedEntry per interval slice; a slice without rows still gets an entry,
     * whose value is NaN or 0 depending on the function.
     */
    List<AggregatedEntry> getHistorySince(long start, TimeInterval interval, Function function) throws QueryException;

    List<T> getHistoryBetween(long start, long end) throws QueryException;

    List<AggregatedEntry> getHistoryBetween(long start, long end, TimeInterval interval, Function function) throws QueryException;

    /**
     * Reads the whole queryInterval period that contains date; HOUR with a date ten milliseconds
     * into an hour returns the entries of that hour.
     */
    List<T> getHistoryOf(long date, TimeInterval queryInterval) throws QueryException;

    List<AggregatedEntry> getHistoryOf(long date, TimeInterval queryInterval, TimeInterval aggregationInterval,
                                       Function aggregationFunction) throws QueryException;

    void removeValuesBefore(long date) throws QueryException;

    void add(T dataEntry) throws QueryException;

    void remove(T dataEntry) throws QueryException;

    interface BooleanTimeSeries extends TimeSeries<BooleanEntry> {
        void add(long timestamp, boolean value) throws QueryException;
    }

    interface IntTimeSeries extends TimeSeries<IntEntry> {
        void add(long timestamp, int value) throws QueryException;
    }

    interface LongTimeSeries extends TimeSeries<LongEntry> {
        void add(long timestamp, long value) throws QueryException;
    }

    interface DoubleTimeSeries extends TimeSeries<DoubleEntry> {
        void add(long timestamp, double value) throws QueryException;
    }

    interface StringTimeSeries extends TimeSeries<StringEntry> {
        void add(long timestamp, String value) throws QueryException;

        /**
         * The maximum string length the series was created with.
         */
        int getMaxStringLength();
    }
}
