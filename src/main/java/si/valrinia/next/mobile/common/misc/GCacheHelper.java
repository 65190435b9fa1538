/*
 * Static wrappers that build a new CCache on every call and pass the key and value or default
 * straight to its loadString or storeString. No cache instance is kept between calls.
 */
package si.valrinia.next.mobile.common.misc;

import si.valrinia.next.mobile.common.storage.CCache;

public class GCacheHelper {

    public static String loadString(String key, String defaultValue) {
        CCache cache = new CCache("");
        return cache.loadString(key, defaultValue);
    }

    public static void storeString(String key, String value) {
        CCache cache = new CCache("");
        cache.storeString(key, value);
    }
}
