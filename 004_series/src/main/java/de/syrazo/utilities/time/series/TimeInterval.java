package de.syrazo.utilities.time.series;

import de.syrazo.utilities.time.series.time.Timespan;
import de.syrazo.utilities.time.series.time.Timespans;

/**
 * <p>Calendar periods (UTC) that time series are queried and sliced by.</p>
 */
public enum TimeInterval {

    SECOND {
        @Override
        public Timespan getContainingTimespan(final long time) {
            return Timespans.provideSecond(time);
        }
    },

    MINUTE {
        @Override
        public Timespan getContainingTimespan(final long time) {
            return Timespans.provideMinute(time);
        }
    },

    QUARTER_HOUR {
        @Override
        public Timespan getContainingTimespan(final long time) {
            return Timespans.provideQuarterHour(time);
        }
    },

    HALF_HOUR {
        @Override
        public Timespan getContainingTimespan(final long time) {
            return Timespans.provideHalfHour(time);
        }
    },

    HOUR {
        @Override
        public Timespan getContainingTimespan(final long time) {
            return Timespans.provideHour(time);
        }
    },

    HALF_DAY {
        @Override
        public Timespan getContainingTimespan(final long time) {
            return Timespans.provideHalfDay(time);
        }
    },

    DAY {
        @Override
        public Timespan getContainingTimespan(final long time) {
            return Timespans.provideDay(time);
        }
    },

    WEEK {
        @Override
        public Timespan getContainingTimespan(final long time) {
            return Timespans.provideWeek(time);
        }
    },

    MONTH {
        @Override
        public Timespan getContainingTimespan(final long time) {
            return Timespans.provideMonth(time);
        }
    },

    YEAR {
        @Override
        public Timespan getContainingTimespan(final long time) {
            return Timespans.provideYear(time);
        }
    };

    /**
     * @param time non-negative timestamp
     * @return the period of this interval that contains the time
     * @throws IllegalArgumentException if time is smaller than zero
     */
    public abstract Timespan getContainingTimespan(long time);
}
