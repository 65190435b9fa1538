/*
 * Stores values as strings in SharedPreferences, serialized through GSerialization. Each keyed
 * call opens a preferences file named after the key itself through the application context. The
 * constructor's file name is used only by initialize. getAllKeys and clear act on whatever file
 * cache last pointed to. Activity overloads prefix the key with the activity's simple class name
 * minus its first character.
 */
package si.valrinia.next.mobile.common.storage;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Type;
import java.util.Set;

import si.valrinia.next.mobile.common.conversion.GSerialization;
import si.valrinia.next.mobile.common.misc.GGlobals;

public class CCache {

    private String fileName = "";
    /**
     * Reassigned by every keyed call. It stays null until initialize or a keyed call runs, so
     * getAllKeys and clear throw before then.
     */
    private SharedPreferences cache = null;

    public CCache(String fileName) {
        this.fileName = fileName;
    }

    public java.util.Set<String> getAllKeys(){ return this.cache.getAll().keySet(); }
    public void initialize(Context context) {

        cache = context.getSharedPreferences(this.fileName, Context.MODE_PRIVATE);
    }

    public void clear() {
        cache.edit().clear().apply();
    }

    // each key is kept in its own preferences file named after the key
    public <T> T load(String key, Type type, T defaultValue) {
        cache = GGlobals.APPLICATION_CONTEXT.getSharedPreferences(key, Context.MODE_PRIVATE);
        String value = cache.getString(key, null);
        // A missing key returns defaultValue without deserializing anything.
        return value == null ? defaultValue : GSerialization.deserialize(type,value);
    }

    public <T> T load(Activity activity, String key, Type type, T defaultValue) {
        cache = GGlobals.APPLICATION_CONTEXT.getSharedPreferences(key, Context.MODE_PRIVATE);
        // For class ActMain and key user, this gives ctMain_user, and the nested load opens that
        // file, replacing the one opened just above. An empty simple name, as on an anonymous
        // class, makes substring throw.
        key = activity.getClass().getSimpleName().substring(1)+"_"+key;
        return load(key, type, defaultValue);
    }

    public String loadString(String key, String defaultValue) {
        cache = GGlobals.APPLICATION_CONTEXT.getSharedPreferences(key, Context.MODE_PRIVATE);
        String value = cache.getString(key, null);
        // Stored text null, bare or wrapped in double quotes, also yields defaultValue. Otherwise
        // the raw string is returned with no deserialization.
        return (value == null || value.equals("\"null\"") || value.equals("null") ) ? defaultValue : value;
    }

    public <T> void store(String key, T value) {
        cache = GGlobals.APPLICATION_CONTEXT.getSharedPreferences(key, Context.MODE_PRIVATE);
        // apply writes to disk asynchronously, but a later read from the same preferences sees the
        // value at once.
        cache.edit().putString(key, GSerialization.serialize(value)).apply();
    }


    public <T> void store(Activity activity, String key, T value) {
        cache = GGlobals.APPLICATION_CONTEXT.getSharedPreferences(key, Context.MODE_PRIVATE);
        key = activity.getClass().getSimpleName().substring(1)+"_"+key;
        store(key, value);
    }

    public void storeString(String key, String value) {
        cache = GGlobals.APPLICATION_CONTEXT.getSharedPreferences(key, Context.MODE_PRIVATE);
        // Stores the text as-is, matching what loadString returns unchanged.
        cache.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        cache = GGlobals.APPLICATION_CONTEXT.getSharedPreferences(key, Context.MODE_PRIVATE);
        cache.edit().remove(key).apply();
    }

    public void remove(Activity activity, String key) {
        cache = GGlobals.APPLICATION_CONTEXT.getSharedPreferences(key, Context.MODE_PRIVATE);
        key = activity.getClass().getSimpleName().substring(1)+"_"+key;
        remove(key);
    }

    /**
     * Each key is removed from its own file; the files themselves remain.
     */
    public void removeMulti(String[] keys) {
        for(String k : keys){
            remove(k);
        }
    }
}
