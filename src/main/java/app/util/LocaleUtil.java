/*
 * Reports the default locale's language code and the default time zone's current offset from UTC
 * in whole minutes, daylight saving included.
 */
package app.util;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class LocaleUtil {

    public static String getLanguage2() {
        return Locale.getDefault().getLanguage(); // isoLanguage2 codes
    }

    public static int getTimeZoneOffsetMinutes() {
        return TimeZone.getDefault().getOffset(new Date().getTime()) / 60000;
    }

}
