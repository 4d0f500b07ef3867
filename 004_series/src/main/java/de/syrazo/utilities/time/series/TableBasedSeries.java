/*
 * Stores a time series as rows of a database table with a long timestamp column and one value
 * column, and answers reads, aggregations and deletes by building query expressions against that
 * table. The constructor fetches the table from the database and calls create on it, so each later
 * method can query the table directly. Plain reads filter on the timestamp, sort ascending, cap
 * the rows at maxResults and hand the result to the subclass's createResultList. Aggregated reads
 * cap the end time with computeAdjustedEndTime and stream the rows through a ResultAggregator
 * paired with a TimeSlicingRowVisitor. Subclasses write and delete rows through
 * createInsertExpression and createDeleteExpression.
 */
package de.syrazo.utilities.time.series;

import de.syrazo.utilities.time.series.DataEntries.AggregatedEntry;
import de.syrazo.utilities.time.series.DataEntries.DataEntry;
import de.syrazo.utilities.time.series.database.Column;
import de.syrazo.utilities.time.series.database.Columns;
import de.syrazo.utilities.time.series.database.ConstraintExpression;
import de.syrazo.utilities.time.series.database.Database;
import de.syrazo.utilities.time.series.database.DeleteExpression;
import de.syrazo.utilities.time.series.database.InsertExpression;
import de.syrazo.utilities.time.series.database.LongColumn;
import de.syrazo.utilities.time.series.database.QueryException;
import de.syrazo.utilities.time.series.database.QueryExpression;
import de.syrazo.utilities.time.series.database.Result;
import de.syrazo.utilities.time.series.database.ResultAggregator;
import de.syrazo.utilities.time.series.database.Selector;
import de.syrazo.utilities.time.series.database.Table;
import de.syrazo.utilities.time.series.time.Timespan;
import de.syrazo.utilities.time.series.time.Timespans;

import java.util.List;

import org.apache.commons.lang3.Validate;

/**
 * Skeleton implementation for {@link TimeSeries time series} which are backed by a {@link Table database table}.
 *
 * @param <T> the type of the values in the time series
 */
abstract class TableBasedSeries<T extends DataEntry> implements TimeSeries<T> {

    /**
     * Every series table gets this long column named "timestamp"; subclasses reach it through
     * getTimestampColumn to set row values and build constraints.
     */
    private static final LongColumn TIMESTAMP_COLUMN = Columns.longColumn("timestamp");

    private final Column column;
    private final Table table;
    /**
     * Caps the rows returned by plain reads and, through computeAdjustedEndTime, the number of
     * slices covered by aggregated reads.
     */
    private final int maxResults;

    public TableBasedSeries(final String seriesName, final Database database, final Column valueColumn,
                            final int numMaxResults) throws QueryException {
        Validate.notNull(seriesName, "seriesName must not be null");
        Validate.notNull(database, "database must not be null");
        this.column = Validate.notNull(valueColumn, "valueColumn must not be null");
        this.table = database.getTable(seriesName, TIMESTAMP_COLUMN, column);
        // Creating the table here lets every query method run against it without further setup.
        this.table.create();
        if (numMaxResults <= 0) {
            throw new IllegalArgumentException("numMaxResults must be > 0");
        }
        this.maxResults = numMaxResults;
    }

    @Override
    public final String getID() {
        // For the string subclass, the table was requested under the value column's name, so that
        // name is what comes back here.
        return this.table.getTableName();
    }

    @Override
    public final int getSize() throws QueryException {
        // The count comes back as a long and is narrowed to int by this cast.
        return (int) querySingleSelector(TIMESTAMP_COLUMN.count());
    }

    @Override
    public final long getOldestTimestamp() throws QueryException {
        return querySingleSelector(TIMESTAMP_COLUMN.min());
    }

    @Override
    public final long getNewestTimestamp() throws QueryException {
        return querySingleSelector(TIMESTAMP_COLUMN.max());
    }

    @Override
    public final List<T> getHistorySince(final long start) throws QueryException {
        Validate.isTrue(start >= 0, "start must be >= 0", start);
        QueryExpression queryExpression = new QueryExpression();
        ConstraintExpression timeConstraint = TIMESTAMP_COLUMN.greaterOrEqual(start);
        queryExpression.select(TIMESTAMP_COLUMN, this.column).constrain(timeConstraint);
        queryExpression.addModifier(TIMESTAMP_COLUMN.orderByAscending());
        // Rows are sorted ascending before the limit, so the oldest rows win: with maxResults 100
        // and 500 matching rows, the 100 earliest at or after start are returned.
        queryExpression.limit(this.maxResults);
        return createResultList(this.table.query(queryExpression));
    }

    @Override
    public final List<AggregatedEntry> getHistorySince(final long start, final TimeInterval interval, final Function function)
            throws QueryException {
        Timespan firstSlice = interval.getContainingTimespan(start);
        // The end is derived from the slice containing start, so this behaves like
        // getHistoryBetween with that computed end; the argument checks happen there.
        return getHistoryBetween(start, computeAdjustedEndTime(firstSlice), interval, function);
    }

    /**
     * Bounds the queried range to the first slice plus maxResults slice lengths, which ties the
     * number of aggregated slices to maxResults rather than to the row count. length() is one less
     * than a slice's milliseconds. Example: getEnd() 59, length() 59 and maxResults 3 give
     * 59 + 60 * 3 = 239, the last millisecond of the third slice after the first.
     */
    private long computeAdjustedEndTime(final Timespan firstSlice) {
        return firstSlice.getEnd() + (firstSlice.length() + 1) * this.maxResults;
    }

    @Override
    public final List<T> getHistoryBetween(final long start, final long end) throws QueryException {
        Validate.isTrue(start >= 0, "start must be >= 0", start);
        Validate.isTrue(end >= 0, "end must be >= 0", end);
        // start equal to end is allowed and selects that single millisecond.
        Validate.isTrue(end >= start, "end must be >= start", end);
        return readEntries(Timespans.create(start, end));
    }

    @Override
    public final List<AggregatedEntry> getHistoryBetween(final long start, final long end, final TimeInterval interval,
                                                         final Function function)
            throws QueryException {
        Validate.isTrue(start >= 0, "start must be >= 0", start);
        Validate.isTrue(end >= 0, "end must be >= 0", end);
        Validate.isTrue(end >= start, "end must be >= start", end);
        Validate.notNull(interval, "interval must not be null");
        Validate.notNull(function, "function must not be null");
        QueryExpression queryExpression = new QueryExpression();
        // Clamps the requested end to the slice bound. Example: slice 0..59, maxResults 3 and
        // requested end 1000 give min(1000, 239) = 239.
        long adjustedEnd = Math.min(end, computeAdjustedEndTime(interval.getContainingTimespan(start)));
        ConstraintExpression timeConstraint = TIMESTAMP_COLUMN.greaterOrEqual(start).and(TIMESTAMP_COLUMN.smallerOrEqual(adjustedEnd));
        // No limit is set here, so the time range alone bounds the rows; the ascending order
        // matters because the visitor only moves its slice forward.
        queryExpression.select(TIMESTAMP_COLUMN, this.column).constrain(timeConstraint).addModifier(TIMESTAMP_COLUMN.orderByAscending());
        // The visitor starts at the slice holding start, and it gets the clamped range as its
        // domain so it can emit the remaining slices after the last row.
        SlicingRowVisitor timeSlicingRowVisitor = new TimeSlicingRowVisitor(TIMESTAMP_COLUMN,
                                                                            interval.getContainingTimespan(start),
                                                                            Timespans.create(start, adjustedEnd));
        ResultAggregator aggregator = function.createFunctionAggregator(this.column, timeSlicingRowVisitor);
        // reduce feeds the rows into the aggregator, so getAggregatedResults is only read after it
        // returns.
        this.table.reduce(aggregator, queryExpression);
        return aggregator.getAggregatedResults();
    }

    @Override
    public final List<T> getHistoryOf(final long date, final TimeInterval queryInterval) throws QueryException {
        // The query interval's span around date becomes the inclusive range; readEntries also
        // applies the maxResults limit.
        return readEntries(queryInterval.getContainingTimespan(date));
    }

    @Override
    public final List<AggregatedEntry> getHistoryOf(final long date, final TimeInterval queryInterval,
                                                    final TimeInterval aggregationInterval,
                                                    final Function aggregationFunction) throws QueryException {
        Validate.isTrue(date >= 0, "date must be >= 0");
        Validate.notNull(queryInterval, "queryInterval must not be null");
        Validate.notNull(aggregationInterval, "aggregationInterval must not be null");
        Validate.notNull(aggregationFunction, "aggregationFunction must not be null");

        Timespan requestedTimespan = queryInterval.getContainingTimespan(date);
        // start is the beginning of the query interval's span, so it can lie before date.
        long start = requestedTimespan.getStart();
        // Bounds the end by the query span and by maxResults aggregation slices counted from the
        // slice that holds start.
        long end = Math.min(requestedTimespan.getEnd(), computeAdjustedEndTime(aggregationInterval.getContainingTimespan(start)));

        return getHistoryBetween(start, end, aggregationInterval, aggregationFunction);
    }


    @Override
    public final void removeValuesBefore(final long date) throws QueryException {
        Validate.isTrue(date >= 0, "date must be >= 0", date);
        // The comparison is strict, so rows stamped exactly at date remain.
        DeleteExpression deleteExpression = new DeleteExpression(this.table, TIMESTAMP_COLUMN.smaller(date));
        deleteExpression.execute();
    }

    /**
     * Shared by the plain range reads: both ends are inclusive, rows are sorted ascending and
     * capped at maxResults.
     */
    private List<T> readEntries(final Timespan timespan) throws QueryException {
        assert timespan != null : "timespan must not be null";
        long start = timespan.getStart();
        long end = timespan.getEnd();
        QueryExpression queryExpression = new QueryExpression();
        ConstraintExpression timeConstraint = TIMESTAMP_COLUMN.greaterOrEqual(start).and(TIMESTAMP_COLUMN.smallerOrEqual(end));
        queryExpression.select(TIMESTAMP_COLUMN, this.column).constrain(timeConstraint).addModifier(TIMESTAMP_COLUMN.orderByAscending());
        queryExpression.limit(this.maxResults);
        return createResultList(this.table.query(queryExpression));
    }

    /**
     * Subclasses turn the timestamp and value columns of the result into typed entries.
     */
    abstract List<T> createResultList(Result queryResult) throws QueryException;

    private long querySingleSelector(final Selector selector) throws QueryException {
        assert selector != null : "selector must not be null";
        // The query selects only the aggregate, and its single value is read back with the same
        // selector.
        return this.table.query(new QueryExpression().select(selector)).get(selector);
    }

    /**
     * Static, so subclasses and other code can set and constrain the same timestamp column.
     */
    public static LongColumn getTimestampColumn() {
        return TIMESTAMP_COLUMN;
    }

    final InsertExpression createInsertExpression() {
        return new InsertExpression(this.table);
    }

    final DeleteExpression createDeleteExpression(final ConstraintExpression constraint) {
        return new DeleteExpression(this.table, constraint);
    }
}
