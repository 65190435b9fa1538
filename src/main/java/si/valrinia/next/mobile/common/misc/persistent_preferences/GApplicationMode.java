/*
 * Persists whether the application runs in global mode as an int in a private SharedPreferences
 * file: 1 means global and 0 means not. A missing entry (-1) falls back to GGlobals.IS_GLOBAL.
 * SetGlobal writes the value before calling CBironextCache.invalidate, so the cache is cleared
 * after every mode change.
 */
package si.valrinia.next.mobile.common.misc.persistent_preferences;

import android.content.Context;
import android.content.SharedPreferences;

import si.valrinia.next.mobile.android.caching.CBironextCache;
import si.valrinia.next.mobile.common.misc.GGlobals;

public class GApplicationMode
{
    private static final String PREF_APPLICATION_MODE = "PREF_APPLICATION_MODE";


    public static synchronized boolean isGlobal()
    {
        SharedPreferences sharedPrefs = GGlobals.APPLICATION_CONTEXT.getSharedPreferences(PREF_APPLICATION_MODE, Context.MODE_PRIVATE);
        int mode = sharedPrefs.getInt(PREF_APPLICATION_MODE, -1);
        // Any stored value other than 1, including 0, reads as false.
        if (mode==-1)
            return GGlobals.IS_GLOBAL;
        else if (mode==1)
            return true;
        else
            return false;
    }


    public static synchronized void SetGlobal(boolean global)
    {
        SharedPreferences sharedPrefs = GGlobals.APPLICATION_CONTEXT.getSharedPreferences(PREF_APPLICATION_MODE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        if (global)
            editor.putInt(PREF_APPLICATION_MODE, 1);
        else
            editor.putInt(PREF_APPLICATION_MODE, 0);

        editor.commit();
		editor.apply();

        CBironextCache.invalidate();
    }

}
