package de.syrazo.utilities.time.series;

import de.syrazo.utilities.time.series.DataEntries.AggregatedEntry;
import de.syrazo.utilities.time.series.database.Row;

import java.util.List;

/**
 * Places the visited rows in consecutive slices and creates the aggregated entry of a slice.
 */
public interface SlicingRowVisitor extends Row.RowVisitor {

    /**
     * @return {@code true} if the last visited row lies in the current slice
     */
    boolean isInSlice();

    /**
     * Moves on to the next slice.
     */
    void nextSlice();

    /**
     * @return the entry of the current slice with the given value
     */
    AggregatedEntry createSliceResult(double value);

    /**
     * @return an entry with the given value for each slice after the current one
     */
    List<AggregatedEntry> createRemainingResults(double value);
}
