/*
 * Gives code-list tests shared steps that drive the screens through AppTestBase's UI helpers.
 * openFromMenu reaches the filter form, and show presses Prikaži and returns the row screen.
 * field, rows and tapRow read from or act on whatever screen they are given. countCalls wraps the
 * server's code-list handler so that every request is logged in calls before the real handler
 * answers, and it must run before the screens being counted are opened. pickWithLupa chains these
 * steps across three screens and hands the results back in the reverse order of opening.
 */
package si.valrinia.next.mobile.android.dynamic;

import android.app.Activity;
import android.view.View;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import si.valrinia.next.mobile.AppTestBase;
import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.android.biro.cyphrants.AGenericCyphrantSearch;
import si.valrinia.next.mobile.android.dynamic.codelist.CodeListDataDynamic;
import si.valrinia.next.mobile.android.dynamic.views.CodeListButton;
import si.valrinia.next.mobile.android.dynamic.views.DllViewInterface;
import si.valrinia.next.mobile.android.dynamic.views.toolbar.DllToolbarButton;
import si.valrinia.next.mobile.android.navigation.ANavigation;
import si.valrinia.next.mobile.common.misc.structs.DllTableCell;
import si.valrinia.next.mobile.common.misc.structs.DllTableRowRenderer;
import si.valrinia.next.mobile.stubserver.CodeListHandler;

import static org.junit.Assert.assertFalse;

/** Opens code lists as a user does and reads what the screens show; counts the code-list calls. */
public abstract class CodeListTestBase extends AppTestBase {
    /** "key action [parameter codes]" of each /api/dll/codelist call, in order. */
    protected final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    /**
     * Replaces the "codelist" registration with a wrapper that logs each request and then
     * delegates to a new CodeListHandler, so the answers stay the same. A JSON null parameter is
     * logged as "null" rather than read as an object. For example, key PartnerOpis, action
     * Parameters and parameters Naziv and Kraj are logged as "PartnerOpis Parameters [Naziv,
     * Kraj]". calls is a synchronized list, so the handler and the test can both use it without
     * extra locking.
     */
    protected void countCalls() {
        CodeListHandler real = new CodeListHandler();
        server.register("codelist", (s, c) -> {
            List<String> codes = new ArrayList<>();
            c.parameters().forEach(p -> codes.add(p.isJsonNull() ? "null" : p.getAsJsonObject().get("code").getAsString()));
            calls.add(c.methodField("key") + " " + c.methodField("action") + " " + codes);
            return real.handle(s, c);
        });
    }

    /** Logs in, taps the Šifranti folder and the leaf, and waits for the filter form. */
    protected static AGenericCyphrantSearch openFromMenu(String leaf) {
        ANavigation nav = login();
        tap(nav, "Šifranti");
        tap(nav, leaf);
        AGenericCyphrantSearch search = next(nav, AGenericCyphrantSearch.class);
        // Waiting for the Naziv widget, not just for the activity, makes sure the server-described
        // form has been built before the caller looks up fields.
        waitUntil("filter form", () -> field(search, "Naziv") != null);
        return search;
    }

    /** Presses Prikaži on the filter form and waits for the rows. */
    protected static CodeListDataDynamic show(Activity search) {
        tap(search, "Prikaži");
        CodeListDataDynamic data = next(search, CodeListDataDynamic.class);
        // The rows arrive after the screen starts, so an empty table here means the answer is not
        // in yet; a code list with no rows would time out instead of returning.
        waitUntil("rows", () -> !all(data, DllTableRowRenderer.class).isEmpty());
        return data;
    }

    /** The form widget with this code, or null. */
    @SuppressWarnings("unchecked")
    protected static <T extends View> T field(Activity a, String code) {
        // Toolbar buttons also implement DllViewInterface and carry codes, so they are skipped to
        // keep a command from matching a form field's code. The first match in view order wins,
        // and a wrong T fails with ClassCastException at the caller.
        for (DllViewInterface v : all(a, DllViewInterface.class))
            if (!(v instanceof DllToolbarButton) && code.equals(v.getCode())) return (T) v;
        return null;
    }

    /** Data rows shown, each as its cells' texts joined with "|" (header left out). */
    protected static List<String> rows(Activity a) {
        List<String> rows = new ArrayList<>();
        for (DllTableRowRenderer r : all(a, DllTableRowRenderer.class)) {
            StringBuilder s = new StringBuilder();
            // Every child is cast to DllTableCell, and no separator goes before the first cell:
            // cells 1, A003 and Čaj give "1|A003|Čaj".
            for (int i = 0; i < r.getChildCount(); i++) s.append(i == 0 ? "" : "|").append(((DllTableCell) r.getChildAt(i)).getText());
            // The header row is recognised by its first cell starting with Šifra.
            if (!s.toString().startsWith("Šifra")) rows.add(s.toString());
        }
        return rows;
    }

    /** Picks this row through the form's first magnifier (lupa): the code list opens, and the row is chosen and handed back. */
    protected static void pickWithLupa(Activity form, String sifra) {
        // Only the first CodeListButton is pressed, so on a form with several magnifiers the one
        // first in view order is used.
        all(form, CodeListButton.class).get(0).performClick();
        AGenericCyphrantSearch search = next(form, AGenericCyphrantSearch.class);
        waitUntil("filter form", () -> field(search, "Naziv") != null);
        CodeListDataDynamic data = show(search);
        tapRow(data, sifra);
        tap(data, "Zapri");
        // After the row is tapped and Zapri closes the row screen, the results are delivered by
        // hand, innermost first: the row screen's result goes to the filter form, then the filter
        // form's result goes to the original form.
        returnResult(search, data);
        returnResult(form, search);
    }

    /** Waits until the screen shows this failure (the server's text, or "Server error" when there is none) with no progress left open. */
    protected static void failureShown(Activity a, String text) {
        // A null text means the test expects the app's generic server_error string.
        String shown = text != null ? text : a.getString(R.string.server_error);
        // String.valueOf turns a missing toast into "null", so the check keeps waiting instead of
        // throwing; contains lets the toast carry more than the expected text.
        waitUntil("'" + shown + "' shown", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains(shown));
        // A dialog still showing at this point means a progress indicator was left open after the
        // failure.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The toast state is reset so that a later failureShown in the same test cannot match this
        // toast.
        ShadowToast.reset();
    }

    /**
     * Clicks the first row whose first cell equals sifra exactly, and fails at once with an
     * AssertionError when no row matches.
     */
    protected static void tapRow(Activity a, String sifra) {
        for (DllTableRowRenderer r : all(a, DllTableRowRenderer.class))
            if (((DllTableCell) r.getChildAt(0)).getText().equals(sifra)) { r.performClick(); return; }
        throw new AssertionError("no row " + sifra);
    }
}
