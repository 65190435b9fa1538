/*
 * Checks the stored-account list and its edit screen. Picking an account logs in, the NOV RAČUN
 * row opens an empty login form, and back leaves the login form open. Editing saves, resets and
 * deletes an account, and choosing another account drops the cached menu. Each test logs in first
 * so that one account is stored. Rows are tapped or long-tapped through the list's adapter and
 * listeners, and the list's result is handed to the login screen with returnResult.
 */
package si.valrinia.next.mobile.android.security;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import si.valrinia.next.mobile.AppTestBase;
import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.android.caching.CBironextCache;
import si.valrinia.next.mobile.android.navigation.ANavigation;
import si.valrinia.next.mobile.android.security.account_list.AAccountList;
import si.valrinia.next.mobile.android.security.account_list.SAccountCredentialsGlobal;
import si.valrinia.next.mobile.android.security.edit_account.AEditAccount;
import si.valrinia.next.mobile.common.misc.persistent_preferences.GStoredGlobalAccounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AccountsTest extends AppTestBase {

    @Test
    public void aStoredAccountLogsInFromTheListAndNewAccountOpensAnEmptyForm() {
        login();
        AAuthentication auth = launch(AAuthentication.class);
        AAccountList list = next(auth, AAccountList.class);
        // The last two rows are the stored account and the new-account row, so with one account
        // stored the new-account row is at position 1.
        assertEquals(List.of("untitled", "NOV RAČUN"), texts(list).subList(texts(list).size() - 2, texts(list).size()));
        tap(list, 0);
        // Handing the result back makes the login screen log in with the picked account and open
        // the menu.
        returnResult(auth, list);
        next(auth, ANavigation.class);

        AAuthentication again = launch(AAuthentication.class);
        AAccountList list2 = next(again, AAccountList.class);
        tap(list2, 1);
        returnResult(again, list2);
        // NOV RAČUN sets EXTRA_NEW_ACCOUNT and leaves the first login field empty.
        assertTrue(again.getIntent().getBooleanExtra(AAccountList.EXTRA_NEW_ACCOUNT, false));
        assertEquals("", ((TextView) again.findViewById(R.id.Authentication_AutoCompleteTextView_0)).getText().toString());
    }

    @Test
    public void backFromTheAccountListLeavesTheLoginForm() {
        login();
        AAuthentication auth = launch(AAuthentication.class);
        AAccountList list = next(auth, AAccountList.class);
        list.onBackPressed();
        returnResult(auth, list);
        // Back is treated like a new account: the extra is set and the login form stays open.
        assertTrue(auth.getIntent().getBooleanExtra(AAccountList.EXTRA_NEW_ACCOUNT, false));
        assertFalse(auth.isFinishing());
    }

    @Test
    public void editingAnAccountSavesResetsAndDeletesIt() {
        login();
        AAccountList list = start(AAccountList.class, new Intent(RuntimeEnvironment.getApplication(), AAccountList.class));
        AEditAccount edit = longTap(list);
        type(edit, R.id.etNameEditAccount, "Vzorec, d.o.o.");
        type(edit, R.id.etUserPasswordEditAccount, "");
        click(edit, R.id.btnSaveAccount);
        assertEquals("Vzorec, d.o.o.", GStoredGlobalAccounts.Get().get(0).getCompany_name());
        // An empty password is saved as an empty string.
        assertEquals("", GStoredGlobalAccounts.Get().get(0).getValrinia_password());

        assertNotNull(CBironextCache.getNavigation());
        // Reset on the edit screen drops the cached menu.
        click(longTap(list), R.id.btnResetAccount);
        assertNull(CBironextCache.getNavigation());

        click(longTap(list), R.id.btnDeleteAccount);
        assertTrue(GStoredGlobalAccounts.Get().isEmpty());
    }

    @Test
    public void choosingAnotherAccountInvalidatesTheCachedMenu() {
        login();
        // A second account is stored. Picking position 0 keeps the cache, and picking position 1
        // switches accounts and clears it.
        GStoredGlobalAccounts.Add(new SAccountCredentialsGlobal("12345678", "untitled", "podjetje", "bor", "skrivnost"));
        tap(start(AAccountList.class, new Intent(RuntimeEnvironment.getApplication(), AAccountList.class)), 0);
        assertNotNull(CBironextCache.getNavigation());
        tap(start(AAccountList.class, new Intent(RuntimeEnvironment.getApplication(), AAccountList.class)), 1);
        assertNull(CBironextCache.getNavigation());
    }

    private static void tap(AAccountList list, int position) {
        ListView rows = list.findViewById(R.id.listViewAccounts);
        // The row view is built from the adapter and passed to performItemClick, and every pick
        // must finish the list.
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
        assertTrue(list.isFinishing());
    }

    private static AEditAccount longTap(AAccountList list) {
        ListView rows = list.findViewById(R.id.listViewAccounts);
        View row = rows.getAdapter().getView(0, null, rows);
        // The long-click listener is called directly for row 0, the first stored account, and the
        // edit screen it starts is returned.
        rows.getOnItemLongClickListener().onItemLongClick(rows, row, 0, 0);
        return next(list, AEditAccount.class);
    }
}
