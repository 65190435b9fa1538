/*
 * Tests the general settings screen opened from the menu after a login: the items-per-page picker,
 * clearing the cache and clearing the data. Each change is made on the screen and confirmed with
 * Save, then read back through shared state. That state is the static ABase.ITEMS_PER_PAGE, a
 * fresh CSettings loaded from "app.settings", ABase.settings, or the navigation cache that reloads
 * from the stub server. open() is the shared route from the menu into AGeneralSettings.
 */
package si.valrinia.next.mobile.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.NumberPicker;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import si.valrinia.next.mobile.AppTestBase;
import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.android.biro.ABiro;
import si.valrinia.next.mobile.android.caching.CBironextCache;
import si.valrinia.next.mobile.android.navigation.ANavigation;
import si.valrinia.next.mobile.android.security.AAuthentication;
import si.valrinia.next.mobile.common.storage.CSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class GeneralSettingsTest extends AppTestBase {

    @Test
    public void theNumberPickerSetsTheItemsPerPage() {
        AGeneralSettings settings = open(login());
        click(settings, R.id.GeneralSettings_NumberPicker_0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The picker value is set directly on the dialog's NumberPicker, and the positive button
        // confirms it. Before Save, the chosen "20" appears only as a label on the screen.
        all(dialog.getWindow().getDecorView(), NumberPicker.class).get(0).setValue(20);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(texts(settings).contains("20"));
        // Save must apply the value to ABase.ITEMS_PER_PAGE and close the screen. Both are checked
        // before the stored file is read.
        tap(settings, "Save");
        assertEquals(20, ABase.ITEMS_PER_PAGE);
        assertTrue(settings.isFinishing());
        CSettings saved = new CSettings("app.settings"); // as the next start reads them
        saved.load(settings);
        assertEquals("20", saved.get("itemsPerPage", ""));
    }

    /** The number dialog open while the system rebuilds the screen (rotation) is closed, not a crash. */
    @Test
    public void anOpenNumberPickerIsClosedWhenTheScreenIsRebuilt() {
        AGeneralSettings settings = open(login());
        click(settings, R.id.GeneralSettings_NumberPicker_0);
        // After the activity is rebuilt, no fragment with the tag "npItemsPerPage" may remain in
        // its fragment manager.
        assertNull(rebuilt(settings).getFragmentManager().findFragmentByTag("npItemsPerPage"));
    }

    @Test
    public void clearingTheCacheReloadsTheMenuFromTheServer() {
        AGeneralSettings settings = open(login());
        // Adds a new entry under the first company's navigation on the stub server. The menu only
        // reaches the size of 7 that the test waits for if it is loaded again from the server
        // after the cache is cleared.
        JsonObject added = new JsonObject();
        added.addProperty("idName", "Akcija|Novo");
        added.addProperty("label", "Novo");
        added.add("children", new JsonArray());
        server.data.getAsJsonArray("companies").get(0).getAsJsonObject().getAsJsonObject("navigation").getAsJsonArray("children").add(added);
        click(settings, R.id.GeneralSettings_ImageView_ClearCache);
        tap(settings, "Save");
        next(settings, ABiro.class);
        // The reload after Save runs in the background, so the menu size is polled instead of
        // checked once.
        waitUntil("the reloaded menu", () -> CBironextCache.getNavigation().getMenuSize() == 7);
    }

    /** Clearing the data forgets the remembered users and quick access, then logs out. */
    @Test
    public void clearingTheDataForgetsTheUsersAndLogsOut() {
        ANavigation menu = login();
        // Saving for quick access stores an entry that clearing the data must later reset. The
        // login is expected to have put "ana" into userProfiles.
        menu(menu, R.id.MenuItem_SaveForQuickAccess);
        AGeneralSettings settings = open(menu);
        assertTrue(ABase.settings.get("userProfiles", "").contains("ana"));
        click(settings, R.id.GeneralSettings_ImageView_ClearData);
        tap(settings, "Save");
        next(settings, AAuthentication.class);
        assertFalse(ABase.settings.get("userProfiles", "").contains("ana"));
        // The quick-access entry is expected to be reset to an empty string, not removed. A
        // removed key would return the null default here instead.
        assertEquals("", ABase.settings.get("quickAccessActivity", null));
    }

    private static AGeneralSettings open(ANavigation menu) {
        menu(menu, R.id.MenuItem_GeneralSettings);
        return next(menu, AGeneralSettings.class);
    }
}
