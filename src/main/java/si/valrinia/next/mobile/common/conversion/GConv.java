/*
 * Formats and parses Joda DateTime values with a formatter built from the pattern on every call;
 * parsing text that doesn't fit the pattern throws IllegalArgumentException.
 */
package si.valrinia.next.mobile.common.conversion;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

/**
 * Conversions between Joda DateTime and strings in a given pattern.
 */
public class GConv {
    public static String dtToDtStr(DateTime dt, String pattern) {
        return DateTimeFormat.forPattern(pattern).print(dt);
    }

    public static DateTime dtStrToDt(String str, String pattern) {
        return DateTimeFormat.forPattern(pattern).parseDateTime(str);
    }
}
