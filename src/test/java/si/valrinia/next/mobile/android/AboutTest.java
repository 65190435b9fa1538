/*
 * Walks the About screen end to end under Robolectric. It starts at the login screen, opens About
 * from its menu and checks the version and patch-note texts. It then unlocks the hidden developer
 * panel with a PIN and uses that panel to change the local port, the global address, the request
 * timeout and the global/local mode. enterPin performs the unlock gesture and the PIN entry. Each
 * setting is checked through its persistent-preference class, not through the screen, so a button
 * that only updates the view without storing the value fails the test.
 */
package si.valrinia.next.mobile.android;

import android.app.Dialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import si.valrinia.next.mobile.AppTestBase;
import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.android.security.AAuthentication;
import si.valrinia.next.mobile.common.misc.persistent_preferences.GApplicationMode;
import si.valrinia.next.mobile.common.misc.persistent_preferences.GGlobalAddress;
import si.valrinia.next.mobile.common.misc.persistent_preferences.GLocalServicePort;
import si.valrinia.next.mobile.common.misc.persistent_preferences.GRequestTimeout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class AboutTest extends AppTestBase {

    @Test
    public void aboutShowsTheVersionAndPatchNotesAndItsPinOpensTheDeveloperSettings() {
        AAuthentication auth = launch(AAuthentication.class);
        menu(auth, R.id.MenuItem_About);
        AAbout about = next(auth, AAbout.class);
        assertTrue(texts(about).contains("Version 0.8.6 (debug mode)"));
        assertTrue(texts(about).contains("Bug fixes and improvements."));
        // The port-settings layout is checked as hidden before any PIN is entered, so the later
        // visibility checks show that the correct PIN is what reveals the panel.
        assertEquals(View.INVISIBLE, about.findViewById(R.id.layout_port_change_settings).getVisibility());

        // A rejected PIN must produce the "Wrong password" toast and leave the global/local switch
        // hidden, which is why this layout is checked again after the failed attempt.
        enterPin(about, "1234");
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, about.findViewById(R.id.layout_switch_global_local).getVisibility());
        enterPin(about, "11223344");
        assertEquals(View.VISIBLE, about.findViewById(R.id.layout_switch_global_local).getVisibility());

        type(about, R.id.txtPort, "4567");
        click(about, R.id.btnPortFromTxt);
        assertEquals(4567, GLocalServicePort.Get());
        type(about, R.id.txtChangeGlobalAddress, server.address() + "/drugi");
        click(about, R.id.btnCommitTextGlobalAddress);
        assertEquals(server.address() + "/drugi", GGlobalAddress.Get());
        type(about, R.id.txtRequestTimeout, "30");
        click(about, R.id.btnRequestTimeout);
        assertEquals(30, GRequestTimeout.Get());
        // Switching to local mode clears the global flag and starts the login screen, which the
        // test expects to hold the IP address field.
        click(about, R.id.btnSwitchLocal);
        assertFalse(GApplicationMode.isGlobal());
        assertNotNull(next(about, AAuthentication.class).findViewById(R.id.Authentication_EditText_IPADDR));
        click(about, R.id.btnSwitchGlobal);
        assertTrue(GApplicationMode.isGlobal());
    }

    /** Six taps on the logo ask for the PIN. */
    private static void enterPin(AAbout about, String pin) {
        // Six clicks on the logo open the PIN dialog. The idle call afterwards runs the queued UI
        // work so the dialog exists before getLatestDialog reads it.
        for (int i = 0; i < 6; i++) about.findViewById(R.id.about_image_valrinia).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The PIN field is taken as the first EditText in the dialog's view tree.
        EditText field = all(dialog.getWindow().getDecorView(), EditText.class).get(0);
        field.setText(pin);
        // The PIN is submitted through the keyboard's Done action, not a dialog button. The idle
        // call that follows lets the toast or the visibility change happen before the caller
        // checks it.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
    }
}
