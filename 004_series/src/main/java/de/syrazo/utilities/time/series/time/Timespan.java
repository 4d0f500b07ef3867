/*
 * Describes a span of millisecond timestamps that can test containment, measure length and step
 * forward; TIME_ZONE fixes UTC.
 */
package de.syrazo.utilities.time.series.time;

import java.util.TimeZone;

public interface Timespan {

    static final TimeZone TIME_ZONE = TimeZone.getTimeZone("UTC");

    long getStart();
    long getEnd();
    Timespan moveForward();

    boolean covers(long time);
    boolean covers(Timespan other);

    long length();

}
