/*
 * Persists a port number in its own SharedPreferences file. Get returns
 * GGlobals.Local_service_port_default while nothing is stored.
 */
package si.valrinia.next.mobile.common.misc.persistent_preferences;

import android.content.Context;
import android.content.SharedPreferences;

import si.valrinia.next.mobile.common.misc.GGlobals;

public class GLocalServicePort
{
    private static final String PREF_LOCAL_SERVICE_PORT = "PREF_LOCAL_SERVICE_PORT";


    public synchronized static int Get()
    {
        SharedPreferences sharedPrefs = GGlobals.APPLICATION_CONTEXT.getSharedPreferences(PREF_LOCAL_SERVICE_PORT, Context.MODE_PRIVATE);
        int port = sharedPrefs.getInt(PREF_LOCAL_SERVICE_PORT, -1);
        // -1 marks a missing entry, so Set(-1) also brings back the default; any other value,
        // including 0 or a negative one, is returned as stored.
        if (port==-1)
            return GGlobals.Local_service_port_default;
        else
            return port;
    }


    public synchronized static void Set(int port)
    {
        SharedPreferences sharedPrefs = GGlobals.APPLICATION_CONTEXT.getSharedPreferences(PREF_LOCAL_SERVICE_PORT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt(PREF_LOCAL_SERVICE_PORT, port);

        editor.commit();
        editor.apply();
    }

}
