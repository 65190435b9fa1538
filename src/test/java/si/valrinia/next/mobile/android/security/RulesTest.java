/*
 * Pins down the rules the session code relies on. These are when the token service first tries a
 * refresh, how stored global accounts are matched, replaced and deleted, how backend version
 * strings compare, and how dates are written and read. The refresh timing runs the
 * TokenExpirationCounterService that login starts, directly on the test thread. It refuses the
 * refresh so that the service returns at its first attempt, then reports the uptime that passed.
 */
package si.valrinia.next.mobile.android.security;

import android.content.Intent;
import android.os.SystemClock;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import si.valrinia.next.mobile.AppTestBase;
import si.valrinia.next.mobile.android.security.account_list.SAccountCredentialsGlobal;
import si.valrinia.next.mobile.common.conversion.GSerialization;
import si.valrinia.next.mobile.common.misc.BackendVersion;
import si.valrinia.next.mobile.common.misc.persistent_preferences.GStoredGlobalAccounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the session jobs rest on. */
public class RulesTest extends AppTestBase {

    /** The service refreshes 60 s before the token's lifetime ends, at once for a lifetime of 61 s or less. */
    @Test
    public void theTokenIsRefreshedAMinuteBeforeItExpires() throws Exception {
        assertEquals(3539, secondsUntilTheFirstRefresh());
        server.expiresIn = 61;
        // Elapsed time is divided by 1000 as a long, so any wait under one second gives 0.
        assertEquals(0, secondsUntilTheFirstRefresh());
    }

    /** Logs in, lets the server refuse refreshes and counts the service's seconds until it tried. */
    private long secondsUntilTheFirstRefresh() throws Exception {
        // Delete matches on tax number and username only, so the other fields can be empty.
        // Removing the account a previous call's login stored lets each call start from the same
        // stored state.
        if (GStoredGlobalAccounts.Contains("12345678", "ana"))
            GStoredGlobalAccounts.Delete(new SAccountCredentialsGlobal("12345678", "", "", "ana", ""));
        login();
        Intent intent;
        // Skips started intents until it reaches the token service's intent. getNextStartedService
        // gives null once none are left, so if login started no such service the loop ends in a
        // NullPointerException instead of spinning.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).getComponent() == null
                || !intent.getComponent().getClassName().endsWith("TokenExpirationCounterService")) ;
        server.refreshAllowed = false;
        long start = SystemClock.uptimeMillis();
        // onHandleIntent runs here on the test thread and returns only when the service stops.
        // Because refreshes are refused, that happens at its first attempt, so the measured uptime
        // is all the service's own waiting.
        Robolectric.buildIntentService(TokenExpirationCounterService.class, intent).create().get().onHandleIntent(intent);
        // Refreshes are allowed again so that later logins in the same test are not refused.
        server.refreshAllowed = true;
        return (SystemClock.uptimeMillis() - start) / 1000;
    }

    @Test
    public void storedAccountsKeepEveryFieldAndAreReplacedAndDeletedByTaxNumberAndUser() {
        GStoredGlobalAccounts.Add(new SAccountCredentialsGlobal("12345678", "Vzorec", "podjetje", "ana", "geslo"));
        GStoredGlobalAccounts.Add(new SAccountCredentialsGlobal("87654321", "Drugo", "p2", "bor", "g2"));
        // The account is found by tax number and username. Its company password becomes "novo" and
        // its password becomes "novogeslo", while the name "Vzorec" stays, with null given last.
        GStoredGlobalAccounts.Replace("12345678", "novo", "ana", "novogeslo", null);
        List<SAccountCredentialsGlobal> stored = GStoredGlobalAccounts.Get();
        assertEquals(2, stored.size());
        // The replaced account keeps its place at the head of the list.
        SAccountCredentialsGlobal ana = stored.get(0);
        assertEquals("12345678|Vzorec|novo|ana|novogeslo", String.join("|", ana.getCompany_tax(), ana.getCompany_name(),
                ana.getCompany_pass(), ana.getValrinia_username(), ana.getValrinia_password()));
        // Spaces around the tax number are ignored when matching, but the username must match too,
        // so 12345678 with bor is not found.
        assertTrue(GStoredGlobalAccounts.Contains(" 87654321 ", "bor"));
        assertFalse(GStoredGlobalAccounts.Contains("12345678", "bor"));
        GStoredGlobalAccounts.Delete(new SAccountCredentialsGlobal("12345678", "", "", "ana", ""));
        assertEquals("bor", GStoredGlobalAccounts.Get().get(0).getValrinia_username());
        GStoredGlobalAccounts.Delete(new SAccountCredentialsGlobal("87654321", "", "", "bor", ""));
        assertTrue(GStoredGlobalAccounts.Get().isEmpty());
        // Deleting an account that is no longer stored leaves the empty list as it is and throws
        // nothing.
        GStoredGlobalAccounts.Delete(new SAccountCredentialsGlobal("87654321", "", "", "bor", ""));
        assertTrue(GStoredGlobalAccounts.Get().isEmpty());
    }

    @Test
    public void backendVersionsCompareNumberByNumber() {
        assertTrue(new BackendVersion("1.1.0.3").IsGreaterOrEquals("1.1.0.3"));
        assertTrue(new BackendVersion("1.2.0.0").IsGreaterOrEquals("1.1.0.3"));
        assertTrue(new BackendVersion("1.10.0.0").IsGreaterOrEquals("1.9.9.9"));
        assertFalse(new BackendVersion("1.1.0.2").IsGreaterOrEquals("1.1.0.3"));
        // The first part decides here: 0 is below 1, whatever the later parts hold.
        assertFalse(new BackendVersion("0.9.9.9").IsGreaterOrEquals("1.1.0.3"));
    }

    /** Dates travel as "/Date(ms±hh00)/": whole hours written, a sign needed to read. */
    @Test
    public void datesUseTheDotNetFormWithWholeHourOffsets() {
        long ms = 1500000000000L;
        assertEquals("\"/Date(1500000000000+0200)/\"", GSerialization.serialize(new DateTime(ms, DateTimeZone.forOffsetHours(2))));
        // Only whole hours are written, so a +05:30 zone is sent as +0500 and the half hour is
        // lost.
        assertEquals("\"/Date(1500000000000+0500)/\"", GSerialization.serialize(new DateTime(ms, DateTimeZone.forOffsetHoursMinutes(5, 30))));
        assertEquals("\"/Date(1500000000000-0300)/\"", GSerialization.serialize(new DateTime(ms, DateTimeZone.forOffsetHours(-3))));
        DateTime read = GSerialization.deserialize(DateTime.class, "\"/Date(1500000000000+0200)/\"");
        assertEquals(ms, read.getMillis());
        // Reading gives back the same instant in a fixed +2 hour zone.
        assertEquals(DateTimeZone.forOffsetHours(2), read.getZone());
        // Without an offset the reader gives null rather than a date in some default zone.
        assertNull(GSerialization.deserialize(DateTime.class, "\"/Date(1500000000000)/\""));
    }
}
