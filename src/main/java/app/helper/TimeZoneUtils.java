package app.helper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Common date formats and lookup of standard (Windows-named) time zones.
 */
public final class TimeZoneUtils
{
    /**
     * Shared UTC zone for the fixed-format helpers below.
     */
    public static final TimeZone utc = TimeZone.getTimeZone("GMT+00");

    public static final List<TimeZone> zones = new ArrayList<>();
    public static final Map<String, TimeZone> zonesById = new HashMap<>();
    /**
     * Maps a looked-up platform zone to the listed zone chosen for it, so the offset scan runs
     * once per zone. Plain HashMap, not thread-safe.
     */
    public static final Map<TimeZone, TimeZone> zoneCache = new HashMap<>();

    static
    {
        // standard windows time zones
        addZone("Atlantic Standard Time", -4.0, true);
        addZone("Eastern Standard Time", -5.0, true);
        addZone("Central Standard Time", -6.0, true);
        addZone("Mountain Standard Time", -7.0, true);
        addZone("Pacific Standard Time", -8.0, true);
        addZone("Alaskan Standard Time", -9.0, true);
        addZone("Hawaiian Standard Time", -10.0, false);
        addZone("Dateline Standard Time", -12.0, false);
        addZone("UTC-11", -11.0, false);

        addZone("Pacific Standard Time (Mexico)", -8.0, true);
        addZone("Mountain Standard Time (Mexico)", -7.0, true);
        addZone("US Mountain Standard Time", -7.0, false);
        addZone("Canada Central Standard Time", -6.0, false);
        addZone("Central Standard Time (Mexico)", -6.0, true);
        addZone("Central America Standard Time", -6.0, false);
        addZone("US Eastern Standard Time", -5.0, true);
        addZone("SA Pacific Standard Time", -5.0, false);
        addZone("Venezuela Standard Time", -4.5, false);
        addZone("Pacific SA Standard Time", -4.0, true);
        addZone("SA Western Standard Time", -4.0, false);
        addZone("Central Brazilian Standard Time", -4.0, true);
        addZone("Paraguay Standard Time", -4.0, true);
        addZone("Newfoundland Standard Time", -3.0, true);
        addZone("Bahia Standard Time", -3.0, true);
        addZone("Montevideo Standard Time", -3.0, true);
        addZone("Greenland Standard Time", -3.0, true);
        addZone("SA Eastern Standard Time", -3.0, false);
        addZone("Argentina Standard Time", -3.0, true);
        addZone("E. South America Standard Time", -3.0, true);
        addZone("Mid-Atlantic Standard Time", -2.0, true);
        addZone("UTC-02", -2.0, false);
        addZone("Cape Verde Standard Time", -1.0, false);
        addZone("Azores Standard Time", -1.0, true);
        addZone("Morocco Standard Time", 0.0, true);
        addZone("UTC", 0.0, false);
        addZone("GMT Standard Time", 0.0, true);
        addZone("Greenwich Standard Time", 0.0, false);
        addZone("W. Europe Standard Time", 1.0, true);
        addZone("Central Europe Standard Time", 1.0, true);
        addZone("Romance Standard Time", 1.0, true);
        addZone("Central European Standard Time", 1.0, true);
        addZone("Libya Standard Time", 1.0, true);
        addZone("W. Central Africa Standard Time", 1.0, false);
        addZone("Namibia Standard Time", 1.0, true);
        addZone("GTB Standard Time", 2.0, true);
        addZone("Middle East Standard Time", 2.0, true);
        addZone("Egypt Standard Time", 2.0, true);
        addZone("Syria Standard Time", 2.0, true);
        addZone("E. Europe Standard Time", 2.0, true);
        addZone("South Africa Standard Time", 2.0, false);
        addZone("FLE Standard Time", 2.0, true);
        addZone("Turkey Standard Time", 2.0, true);
        addZone("Israel Standard Time", 2.0, true);
        addZone("Jordan Standard Time", 3.0, true);
        addZone("Arabic Standard Time", 3.0, true);
        addZone("Kaliningrad Standard Time", 3.0, true);
        addZone("Arab Standard Time", 3.0, false);
        addZone("E. Africa Standard Time", 3.0, false);
        addZone("Iran Standard Time", 3.5, true);
        addZone("Arabian Standard Time", 4.0, false);
        addZone("Azerbaijan Standard Time", 4.0, true);
        addZone("Russian Standard Time", 4.0, true);
        addZone("Mauritius Standard Time", 4.0, true);
        addZone("Georgian Standard Time", 4.0, false);
        addZone("Caucasus Standard Time", 4.0, true);
        addZone("Afghanistan Standard Time", 4.5, false);
        addZone("Pakistan Standard Time", 5.0, true);
        addZone("West Asia Standard Time", 5.0, false);
        addZone("India Standard Time", 5.5, false);
        addZone("Sri Lanka Standard Time", 5.5, false);
        addZone("Nepal Standard Time", 5.75, false);
        addZone("Central Asia Standard Time", 6.0, false);
        addZone("Bangladesh Standard Time", 6.0, true);
        addZone("Ekaterinburg Standard Time", 6.0, true);
        addZone("Myanmar Standard Time", 6.5, false);
        addZone("SE Asia Standard Time", 7.0, false);
        addZone("N. Central Asia Standard Time", 7.0, true);
        addZone("China Standard Time", 8.0, false);
        addZone("North Asia Standard Time", 8.0, true);
        addZone("Singapore Standard Time", 8.0, false);
        addZone("W. Australia Standard Time", 8.0, true);
        addZone("Taipei Standard Time", 8.0, false);
        addZone("Ulaanbaatar Standard Time", 8.0, false);
        addZone("North Asia East Standard Time", 9.0, true);
        addZone("Tokyo Standard Time", 9.0, false);
        addZone("Korea Standard Time", 9.0, false);
        addZone("Cen. Australia Standard Time", 9.5, true);
        addZone("AUS Central Standard Time", 9.5, false);
        addZone("E. Australia Standard Time", 10.0, false);
        addZone("AUS Eastern Standard Time", 10.0, true);
        addZone("West Pacific Standard Time", 10.0, false);
        addZone("Tasmania Standard Time", 10.0, true);
        addZone("Yakutsk Standard Time", 10.0, true);
        addZone("Central Pacific Standard Time", 11.0, false);
        addZone("Vladivostok Standard Time", 11.0, true);
        addZone("New Zealand Standard Time", 12.0, true);
        addZone("UTC+12", 12.0, false);
        addZone("Fiji Standard Time", 12.0, true);
        addZone("Magadan Standard Time", 12.0, true);
        addZone("Kamchatka Standard Time", 12.0, true);
        addZone("Tonga Standard Time", 13.0, false);
        addZone("Samoa Standard Time", 13.0, true);

        // index the zones by ID
        for (TimeZone zone : zones)
        {
            zonesById.put(zone.getID(), zone);
        }
    }

    /**
     * Captured once at class load; later changes to the device zone are not seen.
     */
    public static final TimeZone defaultZone = TimeZone.getDefault();

    // standard formats used in the system
    public static final DateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US);
    public static final DateFormat isoFormatAlt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US);
    public static final DateFormat rfc1123Format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);

    /**
     * The lock covers setting the zone and copying the shared formatter. A copy is returned,
     * so callers on several threads do not share one mutable SimpleDateFormat.
     */
    public static DateFormat getIsoDateFormat()
    {
        synchronized (isoFormat)
        {
            isoFormat.setTimeZone(utc);
            return (DateFormat) isoFormat.clone();
        }
    }

    public static DateFormat getRfc1123DateFormat()
    {
        synchronized (rfc1123Format)
        {
            rfc1123Format.setTimeZone(utc);
            return (DateFormat) rfc1123Format.clone();
        }
    }

    /**
     * Shortens the UTC offset after the last space to its sign and first two digits,
     * e.g. "... +0500" becomes "... +05".
     * @param hoursMin A date string ending in a UTC offset
     * @return The string with the offset's minutes removed
     */
    public static String stripMinutes(String hoursMin)
    {
        // Keeps everything up to the last space plus sign and two digits; any digits after are
        // dropped. With no match the string is returned unchanged.
        return hoursMin.replaceFirst("(.* [+|-]?\\d{2})\\d{0,}", "$1");
    }

    /**
     * Find the standard time zone for the given ID: a listed zone with that name, else the
     * first listed zone with the same raw offset and daylight-time use.
     * @param zoneId The ID of the time zone
     * @return The matching standard time zone, or the default zone if none matches
     */
    public static TimeZone findTimeZone(String zoneId)
    {
        if (zoneId == null)
        {
            return defaultZone;
        }

        // try to locate it by its ID cache, if not found create it
        TimeZone zone = zonesById.get(zoneId);
        if (zone == null)
        {
            zone = TimeZone.getTimeZone(zoneId);

            // look up in the cache of previously found mappings
            TimeZone val = zoneCache.get(zone);
            if (val == null)
            {
                // match on raw UTC offset and daylight-time use
                for (TimeZone compare : zones)
                {
                    if (zone == null || compare == null)
                    {
                        throw new IllegalArgumentException("Time zones cannot be null");
                    }

                    // Matches raw offset and whether daylight time is used, not the transition
                    // dates, so zones with the same offset but different rules map to one listed
                    // zone.
                    if ((zone.getRawOffset() == (compare.getRawOffset())
                            && (zone.useDaylightTime() == compare.useDaylightTime()))
                            && !zoneCache.containsKey(zone))
                    {
                        val = compare;
                        zoneCache.put(zone, val);
                        break;
                    }
                }
            }
            zone = val;
        }
        // No listed zone matched, e.g. an offset with no entry, so the device default is used.
        if (zone == null)
            return defaultZone;
        return zone;
    }

    /**
     * Create a date formatter for the passed time zone in our standard format
     * @param zone The time zone of the formatter
     * @return The formatter to parse/format dates with
     */
    public static DateFormat createDateFormat(TimeZone zone)
    {
        // New instance per call, so it can be kept per thread unlike the shared formatters.
        DateFormat ret = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US);
        ret.setTimeZone(zone);
        return ret;
    }

    /**
     * Add a time zone to the end of the standard zones listed
     * @param name The name of the new simple zone
     * @param hours Hours offset from GMT (GMT+05:00 is 5 hours)
     * @param useDaylightSavings Is daylight savings-time in use in this zone of the globe
     */
    public static void addZone(String name, double hours, boolean useDaylightSavings)
    {
        if (useDaylightSavings)
        {
            // Cast truncates toward zero; 5.75 hours gives exactly 20,700,000 ms. All daylight
            // zones get one rule: start on the first Sunday on or after 8 March at 02:00, end on
            // the first Sunday on or after 1 November at 02:00, shift one hour. That applies even
            // south of the equator.
            zones.add(new SimpleTimeZone((int) (1000d * 60d * 60d * hours), // milliseconds from GMT correction of the zone
                    name, // name of the zone
                    Calendar.MARCH,
                    8, // start: first Sunday on or after March 8
                    -Calendar.SUNDAY, 2 * 60 * 60 * 1000, // at 2am of that day
                    Calendar.NOVEMBER,
                    1, // end: first Sunday on or after November 1
                    -Calendar.SUNDAY, 2 * 60 * 60 * 1000, // at 2am of that day
                    60 * 60 * 1000)); // 1hr dst
        }
        else
        {
            zones.add(new SimpleTimeZone((int) (1000d * 60d * 60d * hours), // milliseconds from GMT correction of the zone
                    name)); // name of the zone
        }
    }
}
