/*
 * Persists a request timeout in its own SharedPreferences file. Get returns 60 while no value is
 * stored.
 */
package si.valrinia.next.mobile.common.misc.persistent_preferences;

import android.content.Context;
import android.content.SharedPreferences;

import si.valrinia.next.mobile.common.misc.GGlobals;

public class GRequestTimeout
{
    private static final String PREF_REQUEST_TIMEOUT = "PREF_REQUEST_TIMEOUT";


    public synchronized static int Get()
    {
        SharedPreferences sharedPrefs = GGlobals.APPLICATION_CONTEXT.getSharedPreferences(PREF_REQUEST_TIMEOUT, Context.MODE_PRIVATE);
        int timeout = sharedPrefs.getInt(PREF_REQUEST_TIMEOUT, -1);
        if (timeout==-1)
            return 60;
        else
            return timeout;
    }


    public synchronized static void Set(int timeout)
    {
        SharedPreferences sharedPrefs = GGlobals.APPLICATION_CONTEXT.getSharedPreferences(PREF_REQUEST_TIMEOUT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        // Only positive values are written, so Set(0) or Set(-5) leaves the stored timeout
        // unchanged, and the 60 default cannot be restored through Set once a value is stored.
        if (timeout>0)
            editor.putInt(PREF_REQUEST_TIMEOUT, timeout);

        editor.commit();
        editor.apply();
    }

}
