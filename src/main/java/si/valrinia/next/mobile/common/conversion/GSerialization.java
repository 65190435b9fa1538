/*
 * Converts objects to and from JSON with one shared Gson instance that writes null fields as JSON
 * null. A custom adapter maps Joda DateTime values to and from the
 * "/Date(<millis><sign><hh><mm>)/" text form. In that form the instant is epoch milliseconds and
 * the zone is a fixed whole-hour offset. Parse and I/O failures while reading are printed and give
 * null instead of an exception.
 */
package si.valrinia.next.mobile.common.conversion;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import si.valrinia.next.mobile.common.misc.GGlobals;

public class GSerialization {
    private static Gson gson = new GsonBuilder()
            .registerTypeAdapter(DateTime.class, new JavaNetDateTimeAdapter())
            .serializeNulls()
            .create();

    public static String serialize(Object data) {
        return gson.toJson(data);
    }

    public static <T> T deserialize(Type type, String data) {
        return gson.fromJson(data, type);
    }

    private static class JavaNetDateTimeAdapter extends TypeAdapter<DateTime> {
        /**
         * Matches every character other than +, - and digits, so replaceAll keeps only the millis
         * and the offset.
         */
        private static Pattern datePattern = Pattern.compile("[^+\\-0-9]");

        @Override
        public DateTime read(JsonReader reader) {
            DateTime datetime = null;
            try {
                if (reader.peek() == JsonToken.NULL) {
                    reader.nextNull();
                    return null;
                }

                String date = reader.nextString();
                if (date == null || date.isEmpty()) {
                    return null;
                }

                // "/Date(<millis><+|-><hh><mm>)/" -> "<millis><+|-><hh><mm>"
                date = datePattern.matcher(date).replaceAll("");
                // The last five characters are the offset; only their first three, the signed
                // hour, are used. For example, "/Date(1500000000000+0200)/" becomes
                // "1500000000000+0200", which gives timestamp "1500000000000" and timezone "+02",
                // and "+#;-#" parses that to 2.
                String timestamp = date.substring(0, date.length() - 5);
                String timezone = date.substring(date.length() - 5, date.length() - 2);

                try {
                    int offset = new DecimalFormat("+#;-#").parse(timezone).intValue();
                    datetime = new DateTime(Long.parseLong(timestamp), DateTimeZone.forOffsetHours(offset));
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                } catch (ParseException ex) {
                    ex.printStackTrace();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            return datetime;
        }

        @Override
        public void write(JsonWriter writer, DateTime datetime) {
            try {
                if (datetime == null) {
                    writer.value((String)null);
                } else {
                    long unixTimeMillis = datetime.getMillis();
                    // Integer division drops any minutes of the offset: +02:00 is 7200000 ms,
                    // which gives 2 and the text "+0200".
                    int offset = datetime.getZone().getOffset(unixTimeMillis) / 60 / 60 / 1000;
                    writer.value(String.format(GGlobals.LOCALE_SL, "/Date(%d%s%02d00)/",
                            unixTimeMillis,
                            (offset >= 0 ? "+" : "-"),
                            Math.abs(offset)
                    ));
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }
}
