/*
 * Looks up a series by id and value type and creates its storage when it is missing. numMaxResults
 * caps how many entries one read returns: with a cap of 3 and four stored entries, a since-read
 * yields three. String series also fix a maximum string length.
 */
package de.syrazo.utilities.time.series;

import de.syrazo.utilities.time.series.database.QueryException;

/**
 * <p>Stores time series by their id.</p>
 */
public interface TimeSeriesStorage {

    TimeSeries.BooleanTimeSeries getOrCreateBooleanSeries(String seriesID) throws QueryException;

    TimeSeries.BooleanTimeSeries getOrCreateBooleanSeries(String seriesID, int numMaxResults) throws QueryException;

    TimeSeries.IntTimeSeries getOrCreateIntSeries(String seriesID) throws QueryException;

    TimeSeries.IntTimeSeries getOrCreateIntSeries(String seriesID, int numMaxResults) throws QueryException;

    TimeSeries.LongTimeSeries getOrCreateLongSeries(String seriesID) throws QueryException;

    TimeSeries.LongTimeSeries getOrCreateLongSeries(String seriesID, int numMaxResults) throws QueryException;

    TimeSeries.DoubleTimeSeries getOrCreateDoubleSeries(String seriesID) throws QueryException;

    TimeSeries.DoubleTimeSeries getOrCreateDoubleSeries(String seriesID, int numMaxResults) throws QueryException;

    TimeSeries.StringTimeSeries getOrCreateStringSeries(String seriesID, int maxStringLength) throws QueryException;

    TimeSeries.StringTimeSeries getOrCreateStringSeries(String seriesID, int maxStringLength, int numMaxResults) throws QueryException;

    /**
     * Removes the stored values of the series, so a later getOrCreate under the same id starts
     * empty.
     */
    void dropSeries(String seriesID);
}
