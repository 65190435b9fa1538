/*
 * Stores a server address string in its own SharedPreferences file, and returns a fixed built-in
 * address while none is set.
 */
package si.valrinia.next.mobile.common.misc.persistent_preferences;

import android.content.Context;
import android.content.SharedPreferences;

import si.valrinia.next.mobile.common.misc.GGlobals;

public class GGlobalAddress
{
    private static final String PREF_GLOBAL_ADDRESS = "PREF_GLOBAL_ADDRESS";


    public static synchronized String Get()
    {
        SharedPreferences sharedPrefs = GGlobals.APPLICATION_CONTEXT.getSharedPreferences(PREF_GLOBAL_ADDRESS, Context.MODE_PRIVATE);
        String address = sharedPrefs.getString(PREF_GLOBAL_ADDRESS, "");
        // An empty string stored by Set reads the same as a missing entry, so Set("") brings back
        // the built-in address.
        if (address.equals(""))
            return "https://staging.accounting.example";
        else
            return address;
    }


    public static synchronized void Set(String address)
    {
        SharedPreferences sharedPrefs = GGlobals.APPLICATION_CONTEXT.getSharedPreferences(PREF_GLOBAL_ADDRESS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(PREF_GLOBAL_ADDRESS, address);

        editor.commit();
        editor.apply();
    }

}
