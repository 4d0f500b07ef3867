/*
 * Immutable Timespan over an inclusive range of epoch milliseconds, checked on construction so
 * start is non-negative and not after end; moveForward builds a new instance rather than changing
 * this one.
 */
package de.syrazo.utilities.time.series.time;

import org.apache.commons.lang3.Validate;

class UnmodifiableTimespan implements Timespan {

    private final long start;

    private final long end;

    UnmodifiableTimespan(long startTime, long endTime) {

        Validate.isTrue(startTime >= 0, "startTime must be >= 0 but is %s", startTime);
        Validate.isTrue(endTime >= 0, "endTime must be >= 0 but is %s", endTime);
        Validate.isTrue(startTime <= endTime, "startTime must be <= endTime (%s > %s", startTime,
                        endTime);

        this.start = startTime;
        this.end = endTime;

    }

    @Override
    public final long getStart() {

        return this.start;

    }

    @Override
    public final long getEnd() {

        return this.end;

    }

    @Override
    public final Timespan moveForward() {

        // current end + 1ms equals the start of the next timespan
        long nextStartTime = this.end + 1;
        // we keep the length of the timespan
        long length = this.end - this.start;

        // Length is end minus start, one less than the number of covered millis, so 0..999 moves
        // to 1000..1999 with no gap or overlap.
        return new UnmodifiableTimespan(nextStartTime, nextStartTime + length);

    }

    @Override
    public final boolean covers(long time) {

        return time >= this.start && time <= this.end;

    }

    @Override
    public final boolean covers(Timespan other) {

        return other.getStart() >= this.start && other.getEnd() <= this.end;

    }

    @Override
    public final long length() {

        // Returns end minus start, so a span covering a single millisecond has length 0.
        return this.end - this.start;

    }

}
