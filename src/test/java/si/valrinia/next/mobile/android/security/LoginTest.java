/*
 * Drives the login screen against the server. A correct global login stores the token and the
 * account and opens the navigation menu. A wrong password leaves the user on the screen with the
 * server's message. An empty field is refused before anything is sent. A username remembered with
 * "save password" gets its password filled back in. Each test fills the form and presses
 * Authentication_Button_0 through the AppTestBase helpers, then checks what was stored or started.
 */
package si.valrinia.next.mobile.android.security;

import android.content.Intent;
import android.support.v7.widget.AppCompatTextView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import si.valrinia.next.mobile.AppTestBase;
import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.android.ABase;
import si.valrinia.next.mobile.android.navigation.ANavigation;
import si.valrinia.next.mobile.android.security.account_list.AAccountList;
import si.valrinia.next.mobile.common.misc.persistent_preferences.GStoredGlobalAccounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestBase {

    @Test
    public void globalLoginStoresTheTokenAndAccountAndShowsTheServersMenu() {
        ANavigation menu = login();
        assertTrue(texts(menu).containsAll(Arrays.asList("Šifranti", "Prodaja", "Promet partnerjev", "Preračun zalog")));
        assertTrue(ABase.getAccessToken().getAccessToken().length() > 0);
        // The current account is the tax number and the username joined with no separator:
        // 12345678 and ana give 12345678ana.
        assertEquals("12345678ana", ABase.settings.get("currentAccount", ""));
        assertTrue(GStoredGlobalAccounts.Contains("12345678", "ana"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() {
        AAuthentication auth = fill("12345678", "podjetje", "ana", "narobe");
        click(auth, R.id.Authentication_Button_0);
        waitUntil("message", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Napačno uporabniško ime ali geslo.", ShadowToast.getTextOfLatestToast());
        // No activity is started and no account is stored, so a refused login leaves both the
        // screen and the stored list as they were.
        assertNull(shadowOf(auth).getNextStartedActivity());
        assertFalse(GStoredGlobalAccounts.Contains("12345678", "ana"));
    }

    @Test
    public void anEmptyFieldAsksForTheFieldsAndSendsNothing() throws Exception {
        AAuthentication auth = fill("12345678", "", "ana", "geslo");
        click(auth, R.id.Authentication_Button_0);
        waitUntil("message", () -> texts(auth).contains("Enter username and password"));
        // The pause and idle give a request the click might have sent time to answer. The
        // wrong-password test shows that a server answer arrives as a toast, so a null toast here
        // means nothing reached the server.
        Thread.sleep(300);
        idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(auth).getNextStartedActivity());
    }

    /** The login form remembers usernames, and with "save password" their passwords. */
    @Test
    public void theLoginFormOffersRememberedUsersWithTheirSavedPasswords() {
        AAuthentication auth = fill("12345678", "podjetje", "ana", "geslo");
        ((CheckBox) auth.findViewById(R.id.Authentication_Checkbox_0)).setChecked(true);
        click(auth, R.id.Authentication_Button_0);
        next(auth, ANavigation.class);

        // A second, separate login screen is started, so the username and password it offers can
        // only come from what the first login stored.
        AAuthentication again = start(AAuthentication.class, new Intent(RuntimeEnvironment.getApplication(), AAuthentication.class)
                .putExtra(AAccountList.EXTRA_NEW_ACCOUNT, true));
        AutoCompleteTextView username = again.findViewById(R.id.Authentication_AutoCompleteTextView_1);
        assertEquals("ana", username.getAdapter().getItem(0));
        // A TextView holding "ana" is passed as the clicked dropdown row, with a null parent and
        // position and id 0. The test expects the listener to fill in the saved password for that
        // user.
        AppCompatTextView row = new AppCompatTextView(again);
        row.setText("ana");
        username.getOnItemClickListener().onItemClick(null, row, 0, 0);
        assertEquals("geslo", ((TextView) again.findViewById(R.id.Authentication_EditText_2)).getText().toString());
    }
}
