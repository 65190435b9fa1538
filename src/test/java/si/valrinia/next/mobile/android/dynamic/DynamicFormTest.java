/*
 * Checks how server-described widgets on the code-list filter form behave. A change in a widget
 * marked with an event triggers one code-list call, and its answer rewrites Zadetki; this is
 * tested for a check box, a text field, a spinner and a date picker in turn. countCalls must run
 * before the form opens so that calls also holds the opening load. refreshed then waits for the
 * recomputed hit count and compares the number of calls. Other tests cover rotation with an open
 * date dialog, typing key by key, a failed refresh, DllHourPicker on its own, and decimal input on
 * Artikli.
 */
package si.valrinia.next.mobile.android.dynamic;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicInteger;

import si.valrinia.next.mobile.android.biro.cyphrants.AGenericCyphrantSearch;
import si.valrinia.next.mobile.android.dynamic.views.DllHourPicker;
import si.valrinia.next.mobile.android.dynamic.views.DllSpinner;
import si.valrinia.next.mobile.android.security.AAuthentication;
import si.valrinia.next.mobile.common.conversion.GSerialization;
import si.valrinia.next.mobile.common.misc.structs.DllView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Server-described form widgets: hasEvent refreshes for each kind, number input. */
public class DynamicFormTest extends CodeListTestBase {

    /** Waits for the hit count the server computes, then checks that exactly one more call came. */
    private void refreshed(Activity a, int callsBefore, String hits) {
        // Zadetki is computed by the server, so seeing the expected value shows that the refresh
        // answer has arrived.
        waitUntil("Zadetki " + hits, () -> ((EditText) field(a, "Zadetki")).getText().toString().equals(hits));
        // The extra pause after the answer lets a second refresh, if one was started, be recorded
        // before the count is checked.
        settle(700);
        // The message is the last logged call, so a duplicate refresh shows up in the failure
        // text.
        assertEquals(calls.get(calls.size() - 1), callsBefore + 1, calls.size());
    }

    @Test
    public void eachChangedFieldWithAnEventRefreshesTheFormOnce() {
        countCalls();
        AGenericCyphrantSearch search = openFromMenu("Partnerji");
        // The opening load logs one call, which is why the first refresh below expects callsBefore
        // 1, that is, two calls in total.
        assertEquals("12", ((EditText) field(search, "Zadetki")).getText().toString());

        CheckBox vat = field(search, "Zavezanec");
        vat.performClick();
        refreshed(search, 1, "7");
        // The refresh rewrites the form but must leave the check box as the user set it.
        assertTrue(vat.isChecked());

        ((EditText) field(search, "DavcnaStevilka")).getText().append("SI1000000");
        refreshed(search, 2, "5");

        DllSpinner place = field(search, "Kraj");
        // A touch comes before the programmatic selection, as with a user's tap, and index 2 is
        // then selected without animation.
        place.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
        place.setSelection(2, false);
        refreshed(search, 3, "2");

        field(search, "VnosOd").performClick();
        waitUntil("date dialog", () -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker is set, and its positive button confirms the choice as a user would.
        dialog.updateDate(2024, 8, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        refreshed(search, 4, "1");
        // Every value in screen order, the changed one last, to the code list's own method.
        assertEquals("PartnerOpis Parameters [Naziv, DavcnaStevilka, Kraj, Zavezanec, Zadetki, VnosOd]", calls.get(4));
    }

    /** A date dialog open while the system rebuilds the screen (rotation) is closed, not a crash. */
    @Test
    public void anOpenDateDialogIsClosedWhenTheScreenIsRebuilt() {
        AGenericCyphrantSearch search = openFromMenu("Partnerji");
        field(search, "VnosOd").performClick();
        // Runs queued work so the date picker is really open when the screen is rebuilt.
        idle();
        // The rebuilt activity must hold no fragment tagged datepicker.
        assertNull(rebuilt(search).getFragmentManager().findFragmentByTag("datepicker"));
    }

    /** Each key is typed at the cursor, as a keyboard does; the refresh it starts leaves the field as it is. */
    @Test
    public void typingKeyByKeyIntoAFieldWithAnEventKeepsTheOrder() {
        countCalls();
        AGenericCyphrantSearch search = openFromMenu("Partnerji");
        EditText taxNumber = field(search, "DavcnaStevilka");
        for (String key : new String[]{"S", "I", "1"}) {
            int callsBefore = calls.size();
            // Each key is inserted at getSelectionStart. If a refresh moved the cursor or rewrote
            // the text, later keys would land elsewhere and the result would not be SI1.
            taxNumber.getText().insert(taxNumber.getSelectionStart(), key);
            // Each single key must cause exactly one refresh, and every prefix still gives 7 hits.
            refreshed(search, callsBefore, "7");
        }
        assertEquals("SI1", taxNumber.getText().toString());
    }

    @Test
    public void aRefreshTheServerCannotAnswerIsShown() {
        AGenericCyphrantSearch search = openFromMenu("Partnerji");
        CheckBox vat = field(search, "Zavezanec");
        // After restartSessions the next call is unauthorised, so the first click leads to the
        // login screen. Once the server is stopped, the second click cannot be answered, and the
        // generic server_error toast is expected.
        server.restartSessions();
        vat.performClick();
        next(search, AAuthentication.class);
        server.stop();
        vat.performClick();
        failureShown(search, null);
    }

    @Test
    public void hourPickerReportsAChangeOnce() {
        // The picker is built outside any form, on a plain Activity, from a JSON description with
        // value 08 and hasEvent true.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        DllView view = GSerialization.deserialize(DllView.class,
                "{\"code\":\"Ura\",\"type\":\"HourPicker\",\"value\":\"08\",\"textAlignment\":\"left\",\"hasEvent\":true}");
        AtomicInteger changes = new AtomicInteger();
        // Changing the value from 08 to 09 through setText must reach the listener exactly once.
        new DllHourPicker(a, view, code -> changes.incrementAndGet()).setText("09");
        assertEquals(1, changes.get());
    }

    @Test
    public void priceFilterTakesADecimalNumber() {
        AGenericCyphrantSearch articles = openFromMenu("Artikli");
        EditText price = field(articles, "CenaDo");
        // The input type must combine the number class with the decimal flag so that a value like
        // 1.9 can be typed.
        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, price.getInputType());
        price.setText("1.9");
        assertEquals(5, rows(show(articles)).size());
    }
}
