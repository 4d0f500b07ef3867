/*
 * Hands out typed time series that store their rows in tables of one connected Database, and drops
 * a series by its ID. The constructor connects before any series can be requested, and every
 * series created afterwards is given that same database instance. Each single-limit getter
 * delegates to its overload with a result limit of 250. That overload checks the ID and the limit,
 * then constructs the matching table-based series. dropSeries passes the ID straight to the
 * database.
 */
package de.syrazo.utilities.time.series;

import de.syrazo.utilities.time.series.database.ConnectionException;
import de.syrazo.utilities.time.series.database.Database;
import de.syrazo.utilities.time.series.database.QueryException;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>{@link TimeSeriesStorage} implementation that uses tables in the given {@link Database} to serialize the time series.</p>
 */
public class DatabaseTimeSeriesStorage implements TimeSeriesStorage {
    private static final Logger LOGGER = LoggerFactory.getLogger(DatabaseTimeSeriesStorage.class);

    /**
     * Shared by every series this storage creates and by dropSeries; it is set once in the
     * constructor and connected there, so every series receives an already connected database.
     */
    private final Database database;

    /**
     * @param db database implementation to use, must not be {@code null}
     * @throws NullPointerException if db is {@code null}
     * @throws ConnectionException if connecting to the database fails
     */
    public DatabaseTimeSeriesStorage(final Database db) throws ConnectionException {
        // The null check runs before connect, so a null db throws NullPointerException without any
        // connection attempt; if connect throws ConnectionException, no storage object is
        // returned.
        database = Validate.notNull(db, "db must not be null");
        database.connect();
    }

    /** (non-Javadoc)
     * @see de.syrazo.utilities.time.series.TimeSeriesStorage#getOrCreateBooleanSeries(java.lang.String)
     */
    @Override
    public final TimeSeries.BooleanTimeSeries getOrCreateBooleanSeries(final String seriesID) throws QueryException {
        // Default limit of 250 results, the same default every single-limit getter in this class
        // passes on.
        return getOrCreateBooleanSeries(seriesID, 250);
    }

    /** (non-Javadoc)
     * @see de.syrazo.utilities.time.series.TimeSeriesStorage#getOrCreateBooleanSeries(java.lang.String, int)
     */
    @Override
    public final TimeSeries.BooleanTimeSeries getOrCreateBooleanSeries(final String seriesID, final int numMaxResults) throws QueryException {
        // A null ID fails here with NullPointerException and this message; an empty ID passes this
        // check and is rejected with IllegalArgumentException on the next line.
        Validate.notNull(seriesID, "seriesID must not be null");
        Validate.notEmpty(seriesID, " must not be empty");

        // Checked before any series object is built, so for example numMaxResults 0 or -1 throws
        // IllegalArgumentException and nothing is created.
        if (numMaxResults <= 0) {
            throw new IllegalArgumentException("numMaxResults must be > 0");
        }

        // The series constructor is the only call in this method that can throw the declared
        // QueryException; the checks above throw only unchecked exceptions.
        final TimeSeries.BooleanTimeSeries series = new TableBasedBooleanSeries(seriesID, database, numMaxResults);

        LOGGER.debug("New boolean TimeSeries with id '{}' created.", series);

        return series;
    }

    /** (non-Javadoc)
     * @see de.syrazo.utilities.time.series.TimeSeriesStorage#getOrCreateIntSeries(java.lang.String)
     */
    @Override
    public final TimeSeries.IntTimeSeries getOrCreateIntSeries(final String seriesID) throws QueryException {
        return getOrCreateIntSeries(seriesID, 250);
    }

    /** (non-Javadoc)
     * @see de.syrazo.utilities.time.series.TimeSeriesStorage#getOrCreateIntSeries(java.lang.String, int)
     */
    @Override
    public final TimeSeries.IntTimeSeries getOrCreateIntSeries(final String seriesID, final int numMaxResults) throws QueryException {
        Validate.notNull(seriesID, "seriesID must not be null");
        Validate.notEmpty(seriesID, " must not be empty");

        if (numMaxResults <= 0) {
            throw new IllegalArgumentException("numMaxResults must be > 0");
        }

        // Same steps as the boolean variant: ID and limit are checked first, and QueryException
        // can only come from this constructor call.
        final TimeSeries.IntTimeSeries series = new TableBasedIntSeries(seriesID, database, numMaxResults);

        LOGGER.debug("New integer TimeSeries with id '{}' created.", series);

        return series;
    }

    /** (non-Javadoc)
     * @see de.syrazo.utilities.time.series.TimeSeriesStorage#getOrCreateLongSeries(java.lang.String)
     */
    @Override
    public final TimeSeries.LongTimeSeries getOrCreateLongSeries(final String seriesID) throws QueryException {
        return getOrCreateLongSeries(seriesID, 250);
    }

    /** (non-Javadoc)
     * @see de.syrazo.utilities.time.series.TimeSeriesStorage#getOrCreateLongSeries(java.lang.String, int)
     */
    @Override
    public final TimeSeries.LongTimeSeries getOrCreateLongSeries(final String seriesID, final int numMaxResults) throws QueryException {
        Validate.notNull(seriesID, "seriesID must not be null");
        Validate.notEmpty(seriesID, " must not be empty");

        if (numMaxResults <= 0) {
            throw new IllegalArgumentException("numMaxResults must be > 0");
        }

        // Follows the same check-then-construct order as the other typed getters, sharing the one
        // database instance.
        final TimeSeries.LongTimeSeries series = new TableBasedLongSeries(seriesID, database, numMaxResults);

        LOGGER.debug("New long TimeSeries with id '{}' created.", series);

        return series;
    }

    /** (non-Javadoc)
     * @see de.syrazo.utilities.time.series.TimeSeriesStorage#getOrCreateDoubleSeries(java.lang.String)
     */
    @Override
    public final TimeSeries.DoubleTimeSeries getOrCreateDoubleSeries(final String seriesID) throws QueryException {
        return getOrCreateDoubleSeries(seriesID, 250);
    }

    /** (non-Javadoc)
     * @see de.syrazo.utilities.time.series.TimeSeriesStorage#getOrCreateDoubleSeries(java.lang.String, int)
     */
    @Override
    public final TimeSeries.DoubleTimeSeries getOrCreateDoubleSeries(final String seriesID, final int numMaxResults) throws QueryException {
        Validate.notNull(seriesID, "seriesID must not be null");
        Validate.notEmpty(seriesID, " must not be empty");

        if (numMaxResults <= 0) {
            throw new IllegalArgumentException("numMaxResults must be > 0");
        }

        // Follows the same check-then-construct order as the other typed getters, sharing the one
        // database instance.
        final TimeSeries.DoubleTimeSeries series = new TableBasedDoubleSeries(seriesID, database, numMaxResults);

        LOGGER.debug("New double TimeSeries with id '{}' created.", series);

        return series;
    }

    /** (non-Javadoc)
     * @see de.syrazo.utilities.time.series.TimeSeriesStorage#getOrCreateStringSeries(java.lang.String, int)
     */
    @Override
    public final TimeSeries.StringTimeSeries getOrCreateStringSeries(final String seriesID, final int maxStringLength) throws QueryException {
        // Only the result limit gets the default of 250; maxStringLength is passed through
        // unchanged and checked in the overload.
        return getOrCreateStringSeries(seriesID, maxStringLength, 250);
    }

    /** (non-Javadoc)
     * @see de.syrazo.utilities.time.series.TimeSeriesStorage#getOrCreateStringSeries(java.lang.String, int, int)
     */
    @Override
    public final TimeSeries.StringTimeSeries getOrCreateStringSeries(final String seriesID, final int maxStringLength, final int numMaxResults)
            throws QueryException {

        Validate.notNull(seriesID, "seriesID must not be null");
        Validate.notEmpty(seriesID, " must not be empty");
        // The string length check runs before the limit check, so with maxStringLength 0 and
        // numMaxResults 0 the caller sees the string length error first.
        Validate.isTrue(maxStringLength > 0, "maxStringLength must be > 0", maxStringLength);

        if (numMaxResults <= 0) {
            throw new IllegalArgumentException("numMaxResults must be > 0");
        }

        // Both the string length and the result limit are handed to the series, which takes them
        // along with the shared database.
        final TimeSeries.StringTimeSeries series = new TableBasedStringSeries(seriesID, database, maxStringLength, numMaxResults);

        LOGGER.debug("New String TimeSeries with id '{}' created.", series);

        return series;
    }

    /** (non-Javadoc)
     * @see de.syrazo.utilities.time.series.TimeSeriesStorage#dropSeries(java.lang.String)
     */
    @Override
    public final void dropSeries(final String seriesID) {
        Validate.notNull(seriesID, "seriesID must not be null");
        Validate.notEmpty(seriesID, " must not be empty");

        // No existence check is made here; the outcome for an ID without a table is decided by the
        // Database implementation, and no checked exception is declared.
        database.dropTable(seriesID);

        LOGGER.debug("Dropped TimeSeries with id '{}'.", seriesID);
    }

}
