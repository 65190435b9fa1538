/*
 * Checks that opening the welcome screen moves straight on to the login screen and closes itself.
 * It also checks that the login screen's four input fields and the button clicked to log in all
 * end up visible.
 */
package si.valrinia.next.mobile.android.security;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import si.valrinia.next.mobile.AppTestBase;
import si.valrinia.next.mobile.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AppStartTest extends AppTestBase {

    @Test
    public void launcherForwardsToLoginScreenWithItsFields() {
        AFirstUseWelcomeScreen launcher = start(AFirstUseWelcomeScreen.class, new Intent(RuntimeEnvironment.getApplication(), AFirstUseWelcomeScreen.class));
        AAuthentication login = next(launcher, AAuthentication.class);
        assertTrue(launcher.isFinishing());
        // The test waits for the button before looking up the fields, because findViewById gives
        // null until that layout is in place, and the visibility loop would then throw a
        // NullPointerException.
        waitUntil("login form", () -> login.findViewById(R.id.Authentication_Button_0) != null);
        for (int id : new int[]{R.id.Authentication_AutoCompleteTextView_0, R.id.Authentication_EditText_0,
                R.id.Authentication_AutoCompleteTextView_1, R.id.Authentication_EditText_2, R.id.Authentication_Button_0})
            assertEquals(View.VISIBLE, login.findViewById(id).getVisibility());
    }
}
