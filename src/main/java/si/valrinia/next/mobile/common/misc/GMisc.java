/*
 * Static helpers for checking numbers, dates and string lengths, each returning a localized error
 * text or null. Other helpers parse text into a requested numeric type, fill a spinner, and walk a
 * date range day by day. The rest escape stored fields, log caller method names, run a Callable
 * after a delay, and cut a JSON-array string into its top-level objects. The methods share no
 * state besides the log tag.
 */
package si.valrinia.next.mobile.common.misc;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import org.joda.time.DateTime;

import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.android.common.view.CArrayAdapter;

// miscellaneous methods
public class GMisc {

    final static String TAG = "GMisc";

    /**
     * Returns true when from is equal to or earlier than to, so equal instants pass.
     */
    public static boolean validateDates(DateTime from, DateTime to) {
        if(from.isAfter(to)) return false;
        return true;
    }

    /**
     * Returns null when the value parses or is empty, otherwise the field name, a localized
     * message and a dot. Commas become dots first, so "3,5" passes for float and double. For
     * whole-number types it becomes "3.5" and fails. Out-of-range input such as "300" for byte
     * also fails, and a class not listed returns null.
     */
    public static <T> String validateNumber(String fieldName, String fieldValue, Class<T> numericalClass, Context context) {
        String error = null;
        if(!fieldValue.isEmpty()) {
            String fieldValueLocal = fieldValue.replace(',', '.');
            // Each branch accepts both the primitive class and its wrapper, so int.class and
            // Integer.class validate alike.
            if(numericalClass.equals(byte.class) || numericalClass.equals(Byte.class)) {
                try {
                    Byte.parseByte(fieldValueLocal);
                }
                catch (NumberFormatException nfe) {
                    error = fieldName + " " + context.getString(R.string.has_to_be_a_valid_whole_number) + ".";
                }
            }
            else if(numericalClass.equals(short.class) || numericalClass.equals(Short.class)) {
                try {
                    Short.parseShort(fieldValueLocal);
                }
                catch (NumberFormatException nfe) {
                    error = fieldName + " " + context.getString(R.string.has_to_be_a_valid_whole_number) + ".";
                }
            }
            else if(numericalClass.equals(int.class) || numericalClass.equals(Integer.class)) {
                try {
                    Integer.parseInt(fieldValueLocal);
                }
                catch (NumberFormatException nfe) {
                    error = fieldName + " " + context.getString(R.string.has_to_be_a_valid_whole_number) + ".";
                }
            }
            else if(numericalClass.equals(long.class) || numericalClass.equals(Long.class)) {
                try {
                    Long.parseLong(fieldValueLocal);
                }
                catch (NumberFormatException nfe) {
                    error = fieldName + " " + context.getString(R.string.has_to_be_a_valid_whole_number) + ".";
                }
            }
            else if(numericalClass.equals(float.class) || numericalClass.equals(Float.class)) {
                try {
                    Float.parseFloat(fieldValueLocal);
                }
                catch (NumberFormatException nfe) {
                    error = fieldName + " " + context.getString(R.string.has_to_be_a_valid_decimal_number) + ".";
                }
            }
            else if(numericalClass.equals(double.class) || numericalClass.equals(Double.class)) {
                try {
                    Double.parseDouble(fieldValueLocal);
                }
                catch (NumberFormatException nfe) {
                    error = fieldName + " " + context.getString(R.string.has_to_be_a_valid_decimal_number) + ".";
                }
            }
        }
        return error;
    }

    /**
     * Commas become dots and empty input becomes "0", so "" parsed as Integer gives 0 and "2,5" as
     * Double gives 2.5. A failing parse is printed and the method returns null.
     */
    public static <T> T parseNumber(String input, Class<T> numericalClass) {
        T returnable = null;
        String inputLocal = input.replace(',', '.');
        // empty input is parsed as zero
        String numberLocal = inputLocal.isEmpty() ? "0" : inputLocal;
        try {
            if (numericalClass.equals(byte.class) || numericalClass.equals(Byte.class)) {
                returnable = (T) Byte.valueOf(numberLocal);
            } else if (numericalClass.equals(short.class) || numericalClass.equals(Short.class)) {
                returnable = (T) Short.valueOf(numberLocal);
            } else if (numericalClass.equals(int.class) || numericalClass.equals(Integer.class)) {
                returnable = (T) Integer.valueOf(numberLocal);
            } else if (numericalClass.equals(long.class) || numericalClass.equals(Long.class)) {
                returnable = (T) Long.valueOf(numberLocal);
            } else if (numericalClass.equals(float.class) || numericalClass.equals(Float.class)) {
                returnable = (T) Float.valueOf(numberLocal);
            } else if (numericalClass.equals(double.class) || numericalClass.equals(Double.class)) {
                returnable = (T) Double.valueOf(numberLocal);
            } else {
                // For any other class, the comma-to-dot text is returned as is. This uses
                // inputLocal rather than numberLocal, so empty input stays empty here instead of
                // becoming "0".
                returnable = (T) inputLocal;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return returnable;
    }

    /**
     * Compares calendar days only, since both values are moved to the start of their own day.
     * Times of 08:00 and 23:30 on the same day compare equal.
     */
    public static boolean isEqual(DateTime dateTimeA, DateTime dateTimeB) {
        DateTime aTime = dateTimeA.withTimeAtStartOfDay();
        DateTime bTime = dateTimeB.withTimeAtStartOfDay();
        return aTime.isEqual(bTime);
    }

    /**
     * fieldValue is the text whose length is checked; exactly length characters passes, one more
     * returns the parts and length joined by spaces, ending in a dot.
     */
    public static String validateStringLength(String fieldNamePart1, String fieldNamePart2, String fieldValue, int length, String fieldNamePart3) {
        if(fieldValue.length() > length) {
            return fieldNamePart1 + " " + fieldNamePart2 + " " + length + " " + fieldNamePart3 + ".";
        }
        // Null signals that the value fits within the limit.
        return null;
    }

    /**
     * Wraps the list in a CArrayAdapter with the white item layout, sets the separate dropdown
     * layout, and attaches the adapter to the spinner.
     */
    public static <T> void populateSpinner(Activity activity, Spinner view, List<T> dataSet) {
        CArrayAdapter<T> dataAdapter = new CArrayAdapter<T>(activity, R.layout.misc_spinner_item_white, dataSet);
        dataAdapter.setDropDownViewResource(R.layout.misc_spinner_dropdown_item);
        view.setAdapter(dataAdapter);
    }

    /**
     * Yields every day from from to to, both ends included. The iterator moves this object's own
     * from or to field, so after one full pass a second iterator() call has nothing left. For a
     * range of day 1 to day 3, INCR gives days 1, 2 and 3, and DECR gives days 3, 2 and 1.
     */
    public static class DateTimeIterator implements Iterable<DateTime> {
        private DateTime from;
        private DateTime to;
        private int factor;

        public DateTimeIterator(DateTime from, DateTime to, int factor) {
            this.from = from;
            this.to = to;
            this.factor = factor;
        }

        @Override
        public Iterator<DateTime> iterator() {
            return new Iterator<DateTime>() {
                @Override
                public boolean hasNext() {
                    // True while from is not after to. INCR ends once from passes to, and DECR
                    // ends once to drops below from.
                    return (from.isEqual(to) || to.isAfter(from));
                }

                @Override
                public DateTime next() {
                    DateTime d = null;
                    // A factor other than the two GGlobals values returns null and moves neither
                    // bound.
                    switch (factor) {
                        case GGlobals.ITERATE_INCR:
                            d = from;
                            from = from.plusDays(1);
                            break;
                        case GGlobals.ITERATE_DECR:
                            d = to;
                            to = to.minusDays(1);
                            break;
                    }
                    return d;
                }

                @Override
                public void remove() {
                    // Removal is refused because the range is computed and has no backing
                    // collection.
                    throw new UnsupportedOperationException();
                }
            };
        }

    }

    // does nothing
    public static void setFontViews(Activity activity) { }

    /** Writes '%', ';' and ',' as %25, %3B and %2C, so a stored field holds no separator; other text is kept as it is. */
    public static String escapeField(String field) {
        // '%' is escaped first so the '%' added by later replacements is not escaped again: "a;b%"
        // becomes "a%3Bb%25". String.valueOf turns a null field into the text "null".
        return String.valueOf(field).replace("%", "%25").replace(";", "%3B").replace(",", "%2C");
    }

    public static String unescapeField(String field) {
        // "%25" is replaced last so escaped text round-trips. escapeField("%3B") gives "%253B",
        // which the first two replacements leave alone and the last turns back into "%3B". A null
        // field throws here, unlike escapeField.
        return field.replace("%3B", ";").replace("%2C", ",").replace("%25", "%");
    }

    public static void logMethodCall(String TAG) {
        // Logs the method name at index 3 of the current thread's stack trace. The two-argument
        // overload reads index levelsAbove + 2, so levelsAbove 1 reads this same frame. An index
        // past the stack's end throws ArrayIndexOutOfBoundsException.
        Log.d(TAG, Thread.currentThread().getStackTrace()[3].getMethodName());
    }

    public static void logMethodCall(String TAG, int levelsAbove) {
        Log.d(TAG, Thread.currentThread().getStackTrace()[levelsAbove + 2].getMethodName());
    }

    /**
     * Sleeps on a new background thread, then posts the callable to the activity's UI thread. An
     * exception from sleep is only logged, so the callable still runs. Exceptions from the
     * callable are logged and not rethrown, and its return value is discarded.
     */
    public static void executeDelayedOnUIThread(final int ms, final Callable callable, final Activity activity) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(ms);
                } catch(Exception ex) {
                    Log.d(TAG, Log.getStackTraceString(ex));
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            callable.call();
                        } catch(Exception ex) {
                            Log.d(TAG, Log.getStackTraceString(ex));
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Here the callable runs on the background thread itself. Sleep and call share one try, so an
     * exception from sleep skips the callable.
     */
    public static void executeDelayed(final int ms, final Callable callable, final Activity activity) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(ms);
                    callable.call();
                } catch(Exception ex) {
                    Log.d(TAG, Log.getStackTraceString(ex));
                }
            }
        }).start();
    }

    /**
     * Records the position of each top-level '{' and of the '}' that closes it, using pass_count
     * to skip nested pairs. Each recorded pair is then cut out as one string.
     * [{"a":{"b":1}},{"c":2}] gives {"a":{"b":1}} and {"c":2}, because the inner '{' raises
     * pass_count to 1 and its '}' lowers it back to 0.
     */
    public static ArrayList<String> arrayListStringFromJSONArray(String jsonArray) {
        boolean front_passed = false;
        int pass_count = 0;
        ArrayList<Integer> startsandstops = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            if (jsonArray.charAt(i) == '{') {
                if (front_passed) pass_count++;
                else {
                    startsandstops.add(i);
                    front_passed = true;
                }
            } else if (jsonArray.charAt(i) == '}') {
                if (pass_count == 0) {
                    startsandstops.add(i);
                    front_passed = false;
                } else pass_count--;
            }
        }
        ArrayList<String> jsonArrayStrings = new ArrayList<>();
        // Positions are read two at a time as start and end, with end + 1 so the closing brace is
        // included in the substring.
        for (int i = 0; i < startsandstops.size(); i += 2) {
            Log.d(TAG, "BATCH jsonArray: " + jsonArray.substring(startsandstops.get(i), startsandstops.get(i + 1) + 1));
            Log.d(TAG, "PRESLEDEK");
            jsonArrayStrings.add(jsonArray.substring(startsandstops.get(i), startsandstops.get(i + 1) + 1));
        }
        Log.d(TAG, jsonArrayStrings.size() + "TOK JE TEH GLUPIH RESPONSOV");
        return jsonArrayStrings;
    }

}
