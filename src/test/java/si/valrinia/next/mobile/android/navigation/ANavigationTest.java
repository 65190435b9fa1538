/*
 * Exercises the menu screen ANavigation after login against the server's navigation data. It
 * covers moving into a folder and back, running a server action, which screen each kind of leaf
 * starts, favourites made by long taps, and quick access to a saved screen. opened taps a label
 * and waits for the intent of the screen it starts, so the tests compare components and extras
 * without running those screens. Favourite and quick-access changes finish the menu and start a
 * new one, which later steps pick up with next. Quick access is kept in ABase.settings and applies
 * to a menu started with previousActivity AAuthentication.
 */
package si.valrinia.next.mobile.android.navigation;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;

import org.junit.Test;

import si.valrinia.next.mobile.AppTestBase;
import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.android.ABase;
import si.valrinia.next.mobile.android.biro.cumulatives.AGenericCummulative;
import si.valrinia.next.mobile.android.biro.cyphrants.AGenericCyphrantSearch;
import si.valrinia.next.mobile.android.biro.pos.ordertab.OrdertabIntentFactory;
import si.valrinia.next.mobile.android.biro.valrinia.business.register_post.AKnjigaPoste;
import si.valrinia.next.mobile.android.dynamic.vpdocument.AVPDocument;
import si.valrinia.next.mobile.common.misc.persistent_preferences.navigation_favourites.GNavigationFavourites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ANavigationTest extends AppTestBase {

    @Test
    public void aFolderOpensItsLevelAndBackGoesUp() {
        ANavigation menu = login();
        tap(menu, "Šifranti");
        // Inside Šifranti only that level's leaves are listed, and top-level entries such as
        // Prodaja come back only after back is pressed.
        assertTrue(texts(menu).contains("Partnerji"));
        assertFalse(texts(menu).contains("Prodaja"));
        menu.onBackPressed();
        assertTrue(texts(menu).contains("Prodaja"));
        assertFalse(texts(menu).contains("Partnerji"));
    }

    @Test
    public void anActionRunsOnTheServerAndTheMenuIsReloaded() {
        ANavigation menu = login();
        tap(menu, "Preračun zalog");
        next(menu, ANavigation.class);
        JsonObject company = server.data.getAsJsonArray("companies").get(0).getAsJsonObject();
        // An action leaf makes the server count one Preracun in the company's actions, and the old
        // menu finishes after a new one starts.
        assertEquals(1, company.getAsJsonObject("actions").get("Preracun").getAsInt());
        assertTrue(menu.isFinishing());
    }

    @Test
    public void eachKindOfLeafStartsItsScreen() {
        ANavigation menu = login();
        assertEquals(AGenericCummulative.class.getName(), opened(menu, "Promet partnerjev").getComponent().getClassName());
        assertEquals(AVPDocument.class.getName(), opened(menu, "Računi").getComponent().getClassName());
        assertEquals(AKnjigaPoste.class.getName(), opened(menu, "Knjiga pošte").getComponent().getClassName());
        tap(menu, "Prodaja");
        // The POS leaf is compared with the component that OrdertabIntentFactory builds, not with
        // a fixed class name.
        assertEquals(OrdertabIntentFactory.POS(menu).getComponent(), opened(menu, "Blagajna").getComponent());
        menu.onBackPressed();
        tap(menu, "Šifranti");
        Intent codeList = opened(menu, "Artikli");
        assertEquals(AGenericCyphrantSearch.class.getName(), codeList.getComponent().getClassName());
        // A code-list leaf passes the code list's method name to AGenericCyphrantSearch as an
        // extra.
        assertEquals("ArtikelOpis", codeList.getStringExtra("AGenericCyphrantEXTRA_DLLMETHODNAME"));
    }

    /** A favourite of a code list keeps the whole query, so it opens the code list again. */
    @Test
    public void aLongTappedLeafBecomesAFavouriteThatOpensItAndLongTapDeletesIt() {
        ANavigation menu = login();
        tap(menu, "Šifranti");
        // A long tap saves the leaf as a favourite and restarts the menu; the new menu lists it
        // under the label PartnerOpis|0|1.
        withText(menu, "Partnerji").performLongClick();
        ANavigation again = next(menu, ANavigation.class);
        Intent codeList = opened(again, "PartnerOpis|0|1");
        assertEquals(AGenericCyphrantSearch.class.getName(), codeList.getComponent().getClassName());
        assertEquals("PartnerOpis", codeList.getStringExtra("AGenericCyphrantEXTRA_DLLMETHODNAME"));
        // The value column travels as the string "1", not as a number.
        assertEquals("1", codeList.getStringExtra("AGenericCyphrantEXTRA_CODE_LIST_VALUE_COLUMN"));

        // A long tap on the favourite removes it from the stored favourites and from the next
        // menu.
        withText(again, "PartnerOpis|0|1").performLongClick();
        assertTrue(GNavigationFavourites.Get().isEmpty());
        assertFalse(texts(next(again, ANavigation.class)).contains("PartnerOpis|0|1"));
    }

    @Test
    public void quickAccessOpensTheSavedScreenAfterLoginUntilReset() {
        ANavigation menu = login();
        Activity form = start(AKnjigaPoste.class, opened(menu, "Knjiga pošte"));
        menu(form, R.id.MenuItem_SaveForQuickAccess);
        // previousActivity AAuthentication marks the menu as opened right after login, which is
        // when the saved screen is started.
        Intent afterLogin = new Intent(menu, ANavigation.class).putExtra("previousActivity", "AAuthentication");
        // a copy: the menu screen drops the extra from its intent once it opened the saved screen
        assertEquals(AKnjigaPoste.class.getName(), shadowOf(start(ANavigation.class, new Intent(afterLogin))).getNextStartedActivity().getComponent().getClassName());
        menu(menu, R.id.MenuItem_ResetQuickAccess);
        // After a reset, quickAccessActivity is stored as an empty string, and a menu started
        // after login opens nothing.
        assertEquals("", ABase.settings.get("quickAccessActivity", null));
        assertNull(shadowOf(start(ANavigation.class, afterLogin)).getNextStartedActivity());
    }

    /** A favourite change replaces the menu without opening the quick access screen again; a comma in a name is kept. */
    @Test
    public void aFavouriteChangeReplacesTheMenuWithoutQuickAccessAndKeepsACommaInTheName() {
        JsonObject company = server.data.getAsJsonArray("companies").get(0).getAsJsonObject();
        // The third navigation child gets an idName whose name part contains a comma, to check
        // that the comma survives being stored as a favourite.
        company.getAsJsonObject("navigation").getAsJsonArray("children").get(2).getAsJsonObject().addProperty("idName", "Kumulativa|Promet, partnerji");
        ANavigation menu = login();
        menu(start(AKnjigaPoste.class, opened(menu, "Knjiga pošte")), R.id.MenuItem_SaveForQuickAccess);
        ANavigation afterLogin = start(ANavigation.class, new Intent(menu, ANavigation.class).putExtra("previousActivity", "AAuthentication"));
        assertEquals(AKnjigaPoste.class.getName(), shadowOf(afterLogin).getNextStartedActivity().getComponent().getClassName());

        withText(afterLogin, "Promet partnerjev").performLongClick();
        // Adding a favourite finishes this menu, and the replacement must not start the quick
        // access screen again even though this menu was opened after login.
        assertTrue(afterLogin.isFinishing());
        ANavigation again = next(afterLogin, ANavigation.class);
        assertNull(shadowOf(again).getNextStartedActivity());
        // Both the favourite's label and the functionality-name extra keep the comma.
        assertEquals("Promet, partnerji", opened(again, "Promet, partnerji").getStringExtra(AGenericCummulative.EXTRA_FUNCTIONALITY_NAME));

        withText(again, "Promet, partnerji").performLongClick();
        assertTrue(again.isFinishing());
        assertNull(shadowOf(next(again, ANavigation.class)).getNextStartedActivity());
    }

    /** Taps a leaf and returns the intent of the screen it starts. */
    private static Intent opened(Activity a, String label) {
        tap(a, label);
        final Intent[] started = new Intent[1];
        // getNextStartedActivity consumes the intent, so the first non-null result is kept in the
        // array from inside the lambda.
        waitUntil(label + " to start a screen", () -> (started[0] = shadowOf(a).getNextStartedActivity()) != null);
        return started[0];
    }
}
