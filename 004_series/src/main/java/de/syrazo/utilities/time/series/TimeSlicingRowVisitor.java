/*
 * Tracks which time slice the current row falls in while an aggregator walks rows in ascending
 * time order. Only long values from the timestamp column change state; every other visit method
 * discards its value. The aggregator asks isInSlice for each row, calls nextSlice to shift the
 * window one slice forward, takes createSliceResult for the current window, and at the end gets
 * createRemainingResults, which fills the slices after the window with a given value while the
 * domain covers them.
 */
package de.syrazo.utilities.time.series;

import de.syrazo.utilities.time.series.DataEntries.AggregatedEntry;
import de.syrazo.utilities.time.series.database.Column;
import de.syrazo.utilities.time.series.database.LongColumn;
import de.syrazo.utilities.time.series.time.Timespan;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.Validate;

public class TimeSlicingRowVisitor implements SlicingRowVisitor {

    private final LongColumn timeColumn;
    private final Timespan timeDomain;
    private Timespan window;
    /**
     * Starts at 0, so before any timestamp is seen isInSlice tests whether the window covers 0.
     */
    private long lastSeenTime = 0;

    public TimeSlicingRowVisitor(final LongColumn timestampColumn, final Timespan timespan, final Timespan domain) {
        this.timeColumn = Validate.notNull(timestampColumn, "timestampColumn must not be null");
        this.window = Validate.notNull(timespan, "timespan must not be null");
        this.timeDomain = Validate.notNull(domain, "domain must not be null");
    }

    @Override
    public final void visitBooleanType(final Column column, final boolean value) {
    }

    @Override
    public final void visitIntType(final Column column, final int value) {
    }

    @Override
    public final void visitDoubleType(final Column column, final double value) {
    }

    @Override
    public final void visitStringType(final Column column, final String value) {
    }

    @Override
    public final void visitLongType(final Column column, final long value) {
        // Other long columns also reach this method, so the equality check keeps them from moving
        // the time.
        if (column.equals(this.timeColumn)) {
            this.lastSeenTime = value;
        }
    }

    @Override
    public final boolean isInSlice() {
        return this.window.covers(this.lastSeenTime);
    }

    @Override
    public final void nextSlice() {
        this.window = this.window.moveForward();
    }

    @Override
	public final AggregatedEntry createSliceResult(final double value) {
		return new AggregatedEntry(this.window.getStart(), this.window.getEnd(), value);
	}

	@Override
	public final List<AggregatedEntry> createRemainingResults(final double value) {
		List<AggregatedEntry> remainingResults = new ArrayList<>();
		// Begins with the slice after the current window, which was already reported through
		// createSliceResult.
		Timespan current = this.window.moveForward();
		// Stops at the first following slice the domain no longer covers, so the list is empty
		// when the next slice already falls outside.
		while (this.timeDomain.covers(current)) {
			remainingResults.add(new AggregatedEntry(current.getStart(), current.getEnd(), value));
			current = current.moveForward();
		}
		return remainingResults;
	}

}
