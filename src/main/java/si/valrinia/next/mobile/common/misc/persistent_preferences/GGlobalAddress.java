package si.valrinia.next.mobile.common.misc.persistent_preferences;

import android.content.SharedPreferences;

import si.valrinia.next.mobile.common.misc.GGlobals;

public class GGlobalAddress
{
    private static final String PREF_LOCAL_SERVICE_PORT = "PREF_GLOBAL_ADDRESS";


    public static synchronized String Get()
    {
        SharedPreferences sharedPrefs = GGlobals.APPLICATION_CONTEXT.getSharedPreferences(PREF_LOCAL_SERVICE_PORT, 0);
        String address = sharedPrefs.getString(PREF_LOCAL_SERVICE_PORT, "");
        if (address.equals(""))
            return "https://staging.accounting.example";
        else
            return address;
    }


    public static synchronized void Set(String address)
    {
        SharedPreferences sharedPrefs = GGlobals.APPLICATION_CONTEXT.getSharedPreferences(PREF_LOCAL_SERVICE_PORT, 0);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(PREF_LOCAL_SERVICE_PORT, address);

        editor.commit();
        editor.apply();
    }

}
