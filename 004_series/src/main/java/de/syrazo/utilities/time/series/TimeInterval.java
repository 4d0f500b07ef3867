package de.syrazo.utilities.time.series;

import de.syrazo.utilities.time.series.time.Timespan;
import de.syrazo.utilities.time.series.time.Timespans;

import java.util.function.LongFunction;

/**
 * <p>Calendar periods (UTC) that time series are queried and sliced by.</p>
 */
public enum TimeInterval {

    SECOND(Timespans::provideSecond),
    MINUTE(Timespans::provideMinute),
    QUARTER_HOUR(Timespans::provideQuarterHour),
    HALF_HOUR(Timespans::provideHalfHour),
    HOUR(Timespans::provideHour),
    HALF_DAY(Timespans::provideHalfDay),
    DAY(Timespans::provideDay),
    WEEK(Timespans::provideWeek),
    MONTH(Timespans::provideMonth),
    YEAR(Timespans::provideYear);

    private final LongFunction<Timespan> timespanProvider;

    TimeInterval(final LongFunction<Timespan> provider) {
        timespanProvider = provider;
    }

    /**
     * @param time non-negative timestamp
     * @return the period of this interval that contains the time
     * @throws IllegalArgumentException if time is smaller than zero
     */
    public Timespan getContainingTimespan(final long time) {
        return timespanProvider.apply(time);
    }
}
