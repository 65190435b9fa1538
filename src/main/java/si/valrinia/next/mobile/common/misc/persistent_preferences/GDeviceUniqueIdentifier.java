/*
 * Supplies a random UUID string that stays the same across calls and restarts. The first call in a
 * process reads it from SharedPreferences, and creates and commits a new one if none is stored;
 * later calls return the static field. Get is synchronized, so concurrent first calls cannot
 * create two different values.
 */
package si.valrinia.next.mobile.common.misc.persistent_preferences;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import si.valrinia.next.mobile.common.misc.GGlobals;

// torej je funkcionalnost implementirana tako, da najprej poizve u Shared Preferences (perzistenten key-val store)
// ce novo-generirana vrednost (UUID) se ni bila shranjena, potem generira UUID in doda vrednost u pocasneni store

// primer uporabe:
// GDeviceUniqueIdentifier.Get();

public class GDeviceUniqueIdentifier
{
    /**
     * Null until the first Get, then holds the value for the rest of the process.
     */
    private static String uniqueID = null;
    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";

    public synchronized static String Get()
    {
        if (uniqueID == null)
        {
            SharedPreferences sharedPrefs = GGlobals.APPLICATION_CONTEXT.getSharedPreferences(PREF_UNIQUE_ID, Context.MODE_PRIVATE);
            uniqueID = sharedPrefs.getString(PREF_UNIQUE_ID, null);
            if (uniqueID == null)
            {
                uniqueID = UUID.randomUUID().toString();
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString(PREF_UNIQUE_ID, uniqueID);
                // commit writes synchronously, so the new value is saved before it is returned.
                editor.commit();
            }
        }
        return uniqueID;
    }
}
