/*
 * Keeps one sifra string in its own SharedPreferences file. Get returns null when none is set.
 */
package si.valrinia.next.mobile.common.misc.persistent_preferences;

import android.content.Context;
import android.content.SharedPreferences;

import si.valrinia.next.mobile.common.misc.GGlobals;

public class GQuickArticleSifra {
    private static final String PREF_QUICK_ARTICLE_SIFRA = "PREF_QUICK_ARTICLE_SIFRA";


    public synchronized static String Get() {
        SharedPreferences sharedPrefs = GGlobals.APPLICATION_CONTEXT.getSharedPreferences(PREF_QUICK_ARTICLE_SIFRA, Context.MODE_PRIVATE);
        String sifra = sharedPrefs.getString(PREF_QUICK_ARTICLE_SIFRA, "");
        // Empty and missing both map to null, so Set("") clears the value; Set(null) removes the
        // key, because SharedPreferences treats a null string as a removal.
        if (!sifra.equals(""))
            return sifra;
        else
            return null;
    }


    public synchronized static void Set(String sifra) {
        SharedPreferences sharedPrefs = GGlobals.APPLICATION_CONTEXT.getSharedPreferences(PREF_QUICK_ARTICLE_SIFRA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(PREF_QUICK_ARTICLE_SIFRA, sifra);

        editor.commit();
        editor.apply();
    }

}
