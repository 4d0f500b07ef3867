/*
 * Checks that Timespans and TimeInterval map one fixed instant to the UTC calendar period that
 * contains it, with the end given as the last millisecond inside the period. It also checks that a
 * negative time is refused with IllegalArgumentException.
 */
package de.syrazo.utilities.time.series.time;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.syrazo.utilities.time.series.TimeInterval;

import org.junit.jupiter.api.Test;

class TimespansTest {

    /** Monday, 2014-04-07 09:56:07.888 UTC. */
    private static final long TIME = 1396864567888L;

    private static void assertSpan(long start, long end, Timespan span) {
        assertEquals(start, span.getStart());
        assertEquals(end, span.getEnd());
    }

    @Test
    void givesUtcPeriodsWithInclusiveEnds() {
        // The end is the start plus one day minus one: 1396828800000 + 86400000 - 1 =
        // 1396915199999. The year and week ends follow the same rule.
        assertSpan(1396828800000L, 1396915199999L, Timespans.provideDay(TIME));
        assertSpan(1388534400000L, 1420070399999L, Timespans.provideYear(TIME));
        // Sunday, 2014-04-13 12:00 UTC, lies in the week that began on Monday, 2014-04-07.
        assertSpan(1396828800000L, 1397433599999L, Timespans.provideWeek(1397390400000L));
        assertThrows(IllegalArgumentException.class, () -> Timespans.provideHour(-1));
    }

    @Test
    void timeIntervalsGiveTheContainingCalendarPeriod() {
        // Each start is the instant floored to its period. For QUARTER_HOUR, TIME lies 667888 ms
        // after 1396863900000, which is within hour / 4 = 900000 ms. HALF_DAY begins at midnight
        // because 09:56 is before noon.
        long hour = 3600000L;
        assertSpan(1396864567000L, 1396864567999L, TimeInterval.SECOND.getContainingTimespan(TIME));
        assertSpan(1396864560000L, 1396864619999L, TimeInterval.MINUTE.getContainingTimespan(TIME));
        assertSpan(1396863900000L, 1396863900000L + hour / 4 - 1, TimeInterval.QUARTER_HOUR.getContainingTimespan(TIME));
        assertSpan(1396863000000L, 1396863000000L + hour / 2 - 1, TimeInterval.HALF_HOUR.getContainingTimespan(TIME));
        assertSpan(1396861200000L, 1396861200000L + hour - 1, TimeInterval.HOUR.getContainingTimespan(TIME));
        assertSpan(1396828800000L, 1396828800000L + 12 * hour - 1, TimeInterval.HALF_DAY.getContainingTimespan(TIME));
        assertSpan(1396828800000L, 1396915199999L, TimeInterval.DAY.getContainingTimespan(TIME));
        assertSpan(1396828800000L, 1397433599999L, TimeInterval.WEEK.getContainingTimespan(TIME));
        assertSpan(1396310400000L, 1398902399999L, TimeInterval.MONTH.getContainingTimespan(TIME));
        assertSpan(1388534400000L, 1420070399999L, TimeInterval.YEAR.getContainingTimespan(TIME));
        assertThrows(IllegalArgumentException.class, () -> TimeInterval.DAY.getContainingTimespan(-1));
    }
}
