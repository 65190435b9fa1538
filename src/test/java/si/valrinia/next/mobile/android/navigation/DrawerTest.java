/*
 * Checks the drawer items on the menu screen: picture size, cache invalidation, switching from
 * global mode, logout and exit. Each item is chosen through menu, and confirmations go through
 * yes, which presses the positive button of the last alert dialog and then runs queued work.
 * Effects are read from ABase.settings, CBironextCache, GApplicationMode and the activities that
 * are started.
 */
package si.valrinia.next.mobile.android.navigation;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import si.valrinia.next.mobile.AppTestBase;
import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.android.ABase;
import si.valrinia.next.mobile.android.api.DllMiscApi;
import si.valrinia.next.mobile.android.biro.ABiro;
import si.valrinia.next.mobile.android.caching.CBironextCache;
import si.valrinia.next.mobile.android.security.AAuthentication;
import si.valrinia.next.mobile.common.errorhandling.UnauthorizedException;
import si.valrinia.next.mobile.common.misc.persistent_preferences.GApplicationMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The drawer items every screen shares, chosen on the menu screen. */
public class DrawerTest extends AppTestBase {

    @Test
    public void pictureSizeAndCacheInvalidate() {
        ANavigation menu = login();
        menu(menu, R.id.MenuItem_Picture_Large);
        assertEquals("L", ABase.settings.get("pictureSize", ""));
        // The menu is cached before invalidation.
        assertNotNull(CBironextCache.getNavigation());
        menu(menu, R.id.MenuItem_CacheInvalidate);
        assertNull(CBironextCache.getNavigation());
        next(menu, ABiro.class);
        // After invalidation the cache stays null until ABiro reloads it, and the reloaded menu
        // has six entries.
        waitUntil("the reloaded menu", () -> CBironextCache.getNavigation().getMenuSize() == 6);
    }

    @Test
    public void toggleGlobalSwitchesToLocalModesLogin() {
        ANavigation menu = login();
        menu(menu, R.id.MenuItem_ToggleGlobal);
        // Leaving global mode switches to local mode, which requires a new login.
        assertFalse(GApplicationMode.isGlobal());
        next(menu, AAuthentication.class);
    }

    @Test
    public void logoutEndsTheSessionOnTheServerAndShowsTheLogin() throws Throwable {
        ANavigation menu = login();
        menu(menu, R.id.MenuItem_Logout);
        yes();
        next(menu, AAuthentication.class);
        // Calling the navigation API directly must raise UnauthorizedException, which shows that
        // the server ended the session and not only the app.
        try {
            DllMiscApi.getNavigation();
            fail("the session is still open");
        } catch (UnauthorizedException expected) { }
    }

    @Test
    public void exitClosesTheApp() {
        ANavigation menu = login();
        menu(menu, R.id.MenuItem_Exit);
        yes();
        assertTrue(menu.isFinishing());
        // Exit sets ABase.settings to null as well as finishing the screen.
        assertNull(ABase.settings);
    }

    private static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the confirmation queued so that the checks see its effects.
        idle();
    }
}
