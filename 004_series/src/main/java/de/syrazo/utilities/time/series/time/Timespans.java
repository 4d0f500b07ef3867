package de.syrazo.utilities.time.series.time;

import java.util.Calendar;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static factories for calendar-aligned timespans. Each start is the first millisecond of a UTC
 * period and each end is the millisecond before the next period begins, so both ends are
 * inclusive. A timestamp exactly on a boundary belongs to the later span.
 */
public final class Timespans {

    private static final Logger LOGGER = LoggerFactory.getLogger(Timespans.class);
    private static final int HOURS_HALF_DAY = 12;
    private static final int QUARTER_HOUR_MINUTES = 15;
    private static final int HALF_HOUR_MINUTES = 30;

    /**
     * Throwing here also stops instantiation through reflection, not only through normal calls.
     */
    private Timespans() {

        throw new UnsupportedOperationException("Factory class");

    }

    /**
     * Provide the second within a time series for a passed point in time. The
     * starting point of the timespan will be at the full second containing the
     * passed timestamp (UTC). The end point of the timespan will be one second
     * later <code>minus</code> 1ms.
     *
     * @param daytimeInMillis a time stamp in millis
     *
     * @return the timespan stated above
     *
     * @throws IllegalArgumentException if the passed time stamp is less than
     * <code>0</code>
     */
    public static Timespan provideSecond(long daytimeInMillis) {

        // Negative timestamps are rejected with an IllegalArgumentException before any calendar
        // work is done.
        Validate.isTrue(daytimeInMillis >= 0, "daytimeInMillis must be >= 0", daytimeInMillis);

        // Each call builds its own calendar. Calendar is mutable, and this keeps the method free
        // of shared state between threads.
        Calendar utcCalendar = Calendar.getInstance(Timespan.TIME_ZONE);
        utcCalendar.setTimeInMillis(daytimeInMillis);

        // reset all time values less than a second
        utcCalendar.set(Calendar.MILLISECOND, 0);

        // start time is at the beginning of the second
        long startTime = utcCalendar.getTimeInMillis();

        // end time is at the end of the second
        utcCalendar.add(Calendar.SECOND, 1);
        // Subtracting 1 makes the end inclusive and keeps it from touching the next span. For
        // example, input 1500 gives 1000..1999.
        long endTime = utcCalendar.getTimeInMillis() - 1;

        LOGGER.trace("Day start is '{}' and day end is '{}' for time '{}'.", startTime, endTime,
                     daytimeInMillis);

        return new UnmodifiableTimespan(startTime, endTime);

    }

    /**
     * Provide the minute within a time series for a passed point in time. The
     * starting point of the timespan will be at the full minute containing the
     * passed timestamp (UTC). The end point of the timespan will be one minute
     * later <code>minus</code> 1ms.
     *
     * @param daytimeInMillis a time stamp in millis
     *
     * @return the timespan stated above
     *
     * @throws IllegalArgumentException if the passed time stamp is less than
     * <code>0</code>
     */
    public static Timespan provideMinute(long daytimeInMillis) {

        Validate.isTrue(daytimeInMillis >= 0, "daytimeInMillis must be >= 0", daytimeInMillis);

        Calendar utcCalendar = Calendar.getInstance(Timespan.TIME_ZONE);
        utcCalendar.setTimeInMillis(daytimeInMillis);

        // reset all time values less than a minute
        utcCalendar.set(Calendar.MILLISECOND, 0);
        utcCalendar.set(Calendar.SECOND, 0);

        // start time is at the beginning of the minute
        long startTime = utcCalendar.getTimeInMillis();

        // end time is at the end of the minute
        utcCalendar.add(Calendar.MINUTE, 1);
        long endTime = utcCalendar.getTimeInMillis() - 1;

        LOGGER.trace("Day start is '{}' and day end is '{}' for time '{}'.", startTime, endTime,
                     daytimeInMillis);

        return new UnmodifiableTimespan(startTime, endTime);

    }

    /**
     * Provide the quarter hour within a time series for a passed point in time.
     * <b>Note:</b> the timespan is quarter-hour exact; it starts at '0min',
     * '15min', '30min' or '45min' of the hour containing the passed timestamp
     * (UTC). The end point of the timespan will be 15 minutes later
     * <code>minus</code> 1ms.
     *
     * @param daytimeInMillis a time stamp in millis
     *
     * @return the timespan stated above
     *
     * @throws IllegalArgumentException if the passed time stamp is less than
     * <code>0</code>
     */
    public static Timespan provideQuarterHour(long daytimeInMillis) {

        Validate.isTrue(daytimeInMillis >= 0, "daytimeInMillis must be >= 0", daytimeInMillis);

        Calendar utcCalendar = Calendar.getInstance(Timespan.TIME_ZONE);
        utcCalendar.setTimeInMillis(daytimeInMillis);

        // reset all time values less than a minute
        utcCalendar.set(Calendar.MILLISECOND, 0);
        utcCalendar.set(Calendar.SECOND, 0);

        // Seconds and milliseconds are already cleared, so only the minute still needs aligning.
        int passedMinute = utcCalendar.get(Calendar.MINUTE);
        // move the minute to the full hour or a quarter hour; the full hour and
        // its 15, 30 or 45 minute equivalent
        utcCalendar.set(Calendar.MINUTE, passedMinute - (passedMinute % QUARTER_HOUR_MINUTES));

        // start time is at the beginning of the quarter hour
        long startTime = utcCalendar.getTimeInMillis();

        // end time is at the end of the quarter hour
        utcCalendar.add(Calendar.MINUTE, QUARTER_HOUR_MINUTES);
        long endTime = utcCalendar.getTimeInMillis() - 1;

        LOGGER.trace("Day start is '{}' and day end is '{}' for time '{}'.", startTime, endTime,
                     daytimeInMillis);

        return new UnmodifiableTimespan(startTime, endTime);

    }

    /**
     * Provide the half hour within a time series for a passed point in time.
     * <b>Note:</b> the timespan is half-hour exact; it starts at '0min' or
     * '30min' of the hour containing the passed timestamp (UTC). The end point
     * of the timespan will be 30 minutes later <code>minus</code> 1ms.
     *
     * @param daytimeInMillis a time stamp in millis
     *
     * @return the timespan stated above
     *
     * @throws IllegalArgumentException if the passed time stamp is less than
     * <code>0</code>
     */
    public static Timespan provideHalfHour(long daytimeInMillis) {

        Validate.isTrue(daytimeInMillis >= 0, "daytimeInMillis must be >= 0", daytimeInMillis);

        Calendar utcCalendar = Calendar.getInstance(Timespan.TIME_ZONE);
        utcCalendar.setTimeInMillis(daytimeInMillis);

        // reset all time values less than a minute
        utcCalendar.set(Calendar.MILLISECOND, 0);
        utcCalendar.set(Calendar.SECOND, 0);

        int passedMinute = utcCalendar.get(Calendar.MINUTE);
        // move the minute to the full hour or the half hour
        utcCalendar.set(Calendar.MINUTE, passedMinute - (passedMinute % HALF_HOUR_MINUTES));

        // start time is at the beginning of the half hour
        long startTime = utcCalendar.getTimeInMillis();

        // end time is at the end of the half hour
        utcCalendar.add(Calendar.MINUTE, HALF_HOUR_MINUTES);
        long endTime = utcCalendar.getTimeInMillis() - 1;

        LOGGER.trace("Day start is '{}' and day end is '{}' for time '{}'.", startTime, endTime,
                     daytimeInMillis);

        return new UnmodifiableTimespan(startTime, endTime);

    }

    /**
     * Provide the hour within a time series for a passed point in time. The
     * starting point of the timespan will be at the full hour containing the
     * passed timestamp (UTC). The end point of the timespan will be one hour
     * later <code>minus</code> 1ms.
     *
     * @param daytimeInMillis a time stamp in millis
     *
     * @return the timespan stated above
     *
     * @throws IllegalArgumentException if the passed time stamp is less than
     * <code>0</code>
     */
    public static Timespan provideHour(long daytimeInMillis) {

        Validate.isTrue(daytimeInMillis >= 0, "daytimeInMillis must be >= 0", daytimeInMillis);

        Calendar utcCalendar = Calendar.getInstance(Timespan.TIME_ZONE);
        utcCalendar.setTimeInMillis(daytimeInMillis);

        // reset all time values less than an hour
        utcCalendar.set(Calendar.MILLISECOND, 0);
        utcCalendar.set(Calendar.SECOND, 0);
        // All three fields below the hour must be cleared. Otherwise the start would keep the
        // input's minutes or seconds and would not be hour-aligned.
        utcCalendar.set(Calendar.MINUTE, 0);

        // start time is at the beginning of the hour
        long startTime = utcCalendar.getTimeInMillis();

        // end time is at the end of the hour
        utcCalendar.add(Calendar.HOUR_OF_DAY, 1);
        long endTime = utcCalendar.getTimeInMillis() - 1;

        LOGGER.trace("Day start is '{}' and day end is '{}' for time '{}'.", startTime, endTime,
                     daytimeInMillis);

        return new UnmodifiableTimespan(startTime, endTime);

    }

    /**
     * Provide the half day within a time series for a passed point in time.
     * The starting point of the timespan will be at <code>00:00:00.000</code>
     * or <code>12:00:00.000</code> (UTC) of the passed day, depending on
     * whether the timestamp is before or after mid-day. The end point of the
     * timespan will be 12 hours later <code>minus</code> 1ms.
     *
     * @param daytimeInMillis a time stamp in millis
     *
     * @return the timespan stated above
     *
     * @throws IllegalArgumentException if the passed time stamp is less than
     * <code>0</code>
     */
    public static Timespan provideHalfDay(long daytimeInMillis) {
        Validate.isTrue(daytimeInMillis >= 0, "daytimeInMillis must be >= 0", daytimeInMillis);

        Calendar utcCalendar = Calendar.getInstance(Timespan.TIME_ZONE);
        utcCalendar.setTimeInMillis(daytimeInMillis);

        // reset all time values less than an hour
        utcCalendar.set(Calendar.MILLISECOND, 0);
        utcCalendar.set(Calendar.SECOND, 0);
        utcCalendar.set(Calendar.MINUTE, 0);

        // HOUR_OF_DAY is the 24-hour field. The 12-hour HOUR field would make the modulo below
        // always yield the morning half.
        int passedHour = utcCalendar.get(Calendar.HOUR_OF_DAY);
        // move the hour to the time before mid-day and after
        utcCalendar.set(Calendar.HOUR_OF_DAY, passedHour - (passedHour % HOURS_HALF_DAY));

        // start time is at the beginning of the half day
        long startTime = utcCalendar.getTimeInMillis();

        // An afternoon span ends at 23:59:59.999, because the add carries into the next day.
        utcCalendar.add(Calendar.HOUR_OF_DAY, HOURS_HALF_DAY);
        long endTime = utcCalendar.getTimeInMillis() - 1;

        LOGGER.trace("Day start is '{}' and day end is '{}' for time '{}'.", startTime, endTime,
                     daytimeInMillis);

        return new UnmodifiableTimespan(startTime, endTime);
    }

    /**
     * Provide the day within a time series for a passed point in time. The
     * starting point of the timespan will be at <code>00:00:00.000</code> of
     * the passed day. The end point of the timespan will be at
     * <code>23:59:59.999</code>. <br/>
     * <br/>
     * <b>Example:</b> calling this method with the timestamp <code>
     * 1396864567888</code>
     * (<code>07.04.2014, 09:56:07.888 GMT</code>) will provide a timespan
     * starting at <code>1396828800000</code> (equals <code>07.04.2014,
     * 00:00:00.000 GMT</code>) and ending at <code>1396915199999</code>
     * (equals <code>07.04.2014, 23:59:59.999</code>).
     *
     * @param daytimeInMillis a time stamp in millis
     *
     * @return the timespan stated above
     *
     * @throws IllegalArgumentException if the passed time stamp is less than
     * <code>0</code>
     */
    public static Timespan provideDay(long daytimeInMillis) {

        Validate.isTrue(daytimeInMillis >= 0, "daytimeInMillis must be >= 0", daytimeInMillis);

        Calendar utcCalendar = Calendar.getInstance(Timespan.TIME_ZONE);
        utcCalendar.setTimeInMillis(daytimeInMillis);

        // reset all time values less than a day
        utcCalendar.set(Calendar.MILLISECOND, 0);
        utcCalendar.set(Calendar.SECOND, 0);
        utcCalendar.set(Calendar.MINUTE, 0);
        // HOUR_OF_DAY is used rather than HOUR. Clearing HOUR alone would leave an afternoon input
        // at 12:00 instead of midnight.
        utcCalendar.set(Calendar.HOUR_OF_DAY, 0);

        // start time is at the beginning of the day (00:00:00.000)
        long startTime = utcCalendar.getTimeInMillis();

        // end time is at the end of the day (23:59:59.999)
        utcCalendar.add(Calendar.DAY_OF_MONTH, 1);
        long endTime = utcCalendar.getTimeInMillis() - 1;

        LOGGER.trace("Day start is '{}' and day end is '{}' for time '{}'.", startTime, endTime,
                     daytimeInMillis);

        return new UnmodifiableTimespan(startTime, endTime);

    }

    /**
     * Provide the week within a time series for a passed point in time. The
     * starting point of the timespan will be at <code>00:00:00.000</code> of
     * the Monday of the week which contains the passed timestamp. The end
     * point of the timespan will be at the start of next week <code>
     * minus</code> 1ms. <br/>
     * <br/>
     * <b>Example:</b> calling this method with 00:00:00.000 on Monday (or
     * greater) and with a timestamp with 00:00:00.000 on Sunday (or lesser) in
     * the same week will provide the same timespan. Otherwise those timestamps
     * will provide different timespans.
     *
     * @param weekTimeInMillis a time stamp in millis
     *
     * @return the timespan stated above
     *
     * @throws IllegalArgumentException if the passed time stamp is less than
     * <code>0</code>
     */
    public static Timespan provideWeek(long weekTimeInMillis) {

        Validate.isTrue(weekTimeInMillis >= 0, "weekTimeInMillis must be >= 0", weekTimeInMillis);

        Calendar utcCalendar = Calendar.getInstance(Timespan.TIME_ZONE);
        utcCalendar.setTimeInMillis(weekTimeInMillis);

        // reset all time values less than a day
        utcCalendar.set(Calendar.MILLISECOND, 0);
        utcCalendar.set(Calendar.SECOND, 0);
        utcCalendar.set(Calendar.MINUTE, 0);
        utcCalendar.set(Calendar.HOUR_OF_DAY, 0);

        // first day of the week starts at monday
        utcCalendar.setFirstDayOfWeek(Calendar.MONDAY);
        // move to the monday of the week of the time passed
        utcCalendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);

        // start time is at the beginning of the week (00:00:00.000)
        long startTime = utcCalendar.getTimeInMillis();

        // end time is at the end of the week (23:59:59.999)
        utcCalendar.add(Calendar.WEEK_OF_YEAR, 1);
        long endTime = utcCalendar.getTimeInMillis() - 1;

        LOGGER.trace("Computed start at '{}' and end '{}' for timestamp '{}' (millis).'", startTime,
                     endTime, weekTimeInMillis);

        return new UnmodifiableTimespan(startTime, endTime);

    }

    /**
     * Provide the timespan for a month within a time series for a passed point
     * in time. The starting point of the timespan will be at
     * <code>00:00:00.000</code> of the first day of the month which contains
     * the passed timestamp. The end point of the timespan will be at the start
     * of next month <code>minus</code> 1ms.
     *
     * @param monthTimeInMillis a time stamp in millis
     *
     * @return the timespan stated above
     *
     * @throws IllegalArgumentException if the passed time stamp is less than
     * <code>0</code>
     */
    public static Timespan provideMonth(long monthTimeInMillis) {

        Validate.isTrue(monthTimeInMillis >= 0, "monthTimeInMillis must be >= 0", monthTimeInMillis);

        Calendar utcCalendar = Calendar.getInstance(Timespan.TIME_ZONE);
        utcCalendar.setTimeInMillis(monthTimeInMillis);

        // reset all time values less than a day, and the first day of month
        utcCalendar.set(Calendar.MILLISECOND, 0);
        utcCalendar.set(Calendar.SECOND, 0);
        utcCalendar.set(Calendar.MINUTE, 0);
        utcCalendar.set(Calendar.HOUR_OF_DAY, 0);
        // Setting the day to 1 makes the result independent of the input's day of month.
        utcCalendar.set(Calendar.DAY_OF_MONTH, 1);

        // start time is at the beginning of the month
        long startTime = utcCalendar.getTimeInMillis();

        // end time is at the end of the month
        utcCalendar.add(Calendar.MONTH, 1);
        long endTime = utcCalendar.getTimeInMillis() - 1;

        LOGGER.trace("Computed start at '{}' and end '{}' for timestamp '{}' (millis).'", startTime,
                     endTime, monthTimeInMillis);

        return new UnmodifiableTimespan(startTime, endTime);

    }

    /**
     * Provide the timespan for a year within a time series for a passed point
     * in time. The starting point of the timespan will be at
     * <code>00:00:00.000</code> of the first day of the year which contains
     * the passed timestamp. The end point of the timespan will be at the start
     * of the next year <code>minus</code> 1ms. <br/>
     * <br/>
     * <b>Example:</b> calling this method with the timestamp 1396864567888 (Mon
     * Apr 07 09:56:07 UTC 2014) the result will be:<br/>
     * <br/><b>Result in UTC:</b><li>Start: 1388534400000 (Wed Jan 01 00:00:00
     * UTC 2014)</li><li>End: 1420070399999 (Wed Dec 31 23:59:59 UTC
     * 2014)</li>
     *
     * @param timeInMillis a time stamp in millis
     *
     * @return the timespan stated above
     *
     * @throws IllegalArgumentException if the passed time stamp is less than
     * <code>0</code>
     */
    public static Timespan provideYear(long timeInMillis) {

        Validate.isTrue(timeInMillis >= 0, "timeInMillis must be >= 0", timeInMillis);

        Calendar utcCalendar = Calendar.getInstance(Timespan.TIME_ZONE);
        utcCalendar.setTimeInMillis(timeInMillis);

        // reset all time values less than a day, and the first day of year
        utcCalendar.set(Calendar.MILLISECOND, 0);
        utcCalendar.set(Calendar.SECOND, 0);
        utcCalendar.set(Calendar.MINUTE, 0);
        utcCalendar.set(Calendar.HOUR_OF_DAY, 0);
        // DAY_OF_YEAR 1 is January 1 regardless of the input's month and day.
        utcCalendar.set(Calendar.DAY_OF_YEAR, 1);

        // start time is at the beginning of the year
        long startTime = utcCalendar.getTimeInMillis();

        // end time is at the end of the year
        utcCalendar.add(Calendar.YEAR, 1);
        long endTime = utcCalendar.getTimeInMillis() - 1;

        LOGGER.trace("Computed start at '{}' and end '{}' for timestamp '{}' (millis).'", startTime,
                     endTime, timeInMillis);

        return new UnmodifiableTimespan(startTime, endTime);

    }

    /**
     * Provide a {@link Timespan} by passing start and end.
     *
     * @param start the start time
     * @param end the end time
     *
     * @return the <code>Timespan</code>
     *
     * @throws IllegalArgumentException if the start or the end time is
     * negative or the resulting timespan would have a negative length.
     */
    public static Timespan create(long start, long end) {

        // Both ends are inclusive.
        Validate.isTrue(start >= 0, "Invalid start time passed: %s", start);
        Validate.isTrue(end >= 0, "Invalid end time passed: %s", end);
        // Equal start and end are allowed. The span then covers exactly one millisecond and its
        // length() is 0.
        Validate.isTrue(start <= end, "Start time must be <= end time but is %s > %s", start, end);

        return new UnmodifiableTimespan(start, end);

    }

}
