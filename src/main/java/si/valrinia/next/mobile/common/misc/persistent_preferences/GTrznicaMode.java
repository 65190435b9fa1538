/*
 * Persists an on/off flag as an int in its own SharedPreferences file. SetTrznicaMode stores 1 or
 * 0, and isTrznicaMode returns true only for a stored 1. A missing entry (-1) or any other value
 * reads as off, and both methods are synchronized on the class.
 */
package si.valrinia.next.mobile.common.misc.persistent_preferences;

import android.content.Context;
import android.content.SharedPreferences;

import si.valrinia.next.mobile.common.misc.GGlobals;

public class GTrznicaMode
{
    private static final String PREF_TRZNICA_MODE = "PREF_TRZNICA_MODE";


    public static synchronized boolean isTrznicaMode()
    {
        SharedPreferences sharedPrefs = GGlobals.APPLICATION_CONTEXT.getSharedPreferences(PREF_TRZNICA_MODE, Context.MODE_PRIVATE);
        int mode = sharedPrefs.getInt(PREF_TRZNICA_MODE, -1);
        if (mode==-1)
            return false;
        else if (mode==1)
            return true;
        else
            return false;
    }


    public static synchronized void SetTrznicaMode(boolean trznicaMode)
    {
        SharedPreferences sharedPrefs = GGlobals.APPLICATION_CONTEXT.getSharedPreferences(PREF_TRZNICA_MODE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        if (trznicaMode)
            editor.putInt(PREF_TRZNICA_MODE, 1);
        else
            editor.putInt(PREF_TRZNICA_MODE, 0);

        editor.commit();
        editor.apply();

    }

}
