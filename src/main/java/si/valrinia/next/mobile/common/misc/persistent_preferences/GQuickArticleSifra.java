package si.valrinia.next.mobile.common.misc.persistent_preferences;

import android.content.SharedPreferences;

import si.valrinia.next.mobile.common.misc.GGlobals;

public class GQuickArticleSifra {
    private static final String PREF_LOCAL_SERVICE_PORT = "PREF_QUICK_ARTICLE_SIFRA";


    public synchronized static String Get() {
        SharedPreferences sharedPrefs = GGlobals.APPLICATION_CONTEXT.getSharedPreferences(PREF_LOCAL_SERVICE_PORT, 0);
        String sifra = sharedPrefs.getString(PREF_LOCAL_SERVICE_PORT, "");
        if (!sifra.equals(""))
            return sifra;
        else
            return null;
    }


    public synchronized static void Set(String address) {
        SharedPreferences sharedPrefs = GGlobals.APPLICATION_CONTEXT.getSharedPreferences(PREF_LOCAL_SERVICE_PORT, 0);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(PREF_LOCAL_SERVICE_PORT, address);

        editor.commit();
        editor.apply();
    }

}
