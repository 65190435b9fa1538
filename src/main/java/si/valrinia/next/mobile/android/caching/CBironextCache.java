/*
 * Keeps each account's navigation data in the "app.cache" store under the account signature
 * followed by "navigationMap", and clears cached data per account. getNavigation and setNavigation
 * read the current account from settings on every call, defaulting to "DEFAULT". invalidate walks
 * all stored accounts and calls invalidateForAccount, which removes the navigation entry and then
 * has a COrderTabCache for each order-tab type clear that account's entries.
 */
package si.valrinia.next.mobile.android.caching;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import si.valrinia.next.mobile.android.ABase;
import si.valrinia.next.mobile.android.api.communication.Responses.Navigation;
import si.valrinia.next.mobile.android.biro.pos.ordertab.OrdertabIntentFactory;
import si.valrinia.next.mobile.android.security.account_list.SAccountCredentialsGlobal;
import si.valrinia.next.mobile.common.misc.persistent_preferences.GStoredGlobalAccounts;
import si.valrinia.next.mobile.common.storage.CCache;

/***
 * Caches any type-agnostic resources, navigation being one of them
 */

public class CBironextCache {
    private static final String CACHE_KEY_NAVIGATION_MAP = "navigationMap";

    private static String currentAccountSignature;

    public static Navigation getNavigation(){
        CCache cache = new CCache("app.cache");
        currentAccountSignature = ABase.settings.get("currentAccount", "DEFAULT");
        // With no account set the key is "DEFAULTnavigationMap", and null comes back when nothing
        // is stored under it.
        return cache.load(currentAccountSignature + CACHE_KEY_NAVIGATION_MAP, Navigation.class, null);
    }

    public static void setNavigation(Navigation dllNavigationResponse){
        CCache cache = new CCache("app.cache");
        currentAccountSignature = ABase.settings.get("currentAccount", "DEFAULT");
        cache.store(currentAccountSignature + CACHE_KEY_NAVIGATION_MAP, dllNavigationResponse);
    }

    // Clears the cache of every stored account
    public static void invalidate(){
        List<SAccountCredentialsGlobal> allAccounts = GStoredGlobalAccounts.Get();
        for (SAccountCredentialsGlobal account: allAccounts) {
            // Only entries whose key prefix equals this signature are removed, so it must match
            // the value that was stored as the current account.
            String usersSignature = account.getSignatureForCaching();
            invalidateForAccount(usersSignature);
        }
    }

    public static void invalidateForAccount(String signatureOfTheAccount){
        CCache appCache = new CCache("app.cache");
        appCache.remove(signatureOfTheAccount + CACHE_KEY_NAVIGATION_MAP);
        for (String type: CBironextCache.getOrdertabTypes()) {
            COrderTabCache cache = new COrderTabCache(type);
            cache.invalidate(signatureOfTheAccount);
        }
    }


    private static List<String> getOrdertabTypes(){
        // Order-tab types are found by reflection: every static field of OrdertabIntentFactory
        // whose name contains "ORDERTABTYPE" is read as a String, so a newly added type constant
        // is also cleared without changes here.
        Field[] declaredFields = OrdertabIntentFactory.class.getDeclaredFields();
        List<String> ordertabTypes = new ArrayList<String>();
        for (Field field : declaredFields) {
            if (Modifier.isStatic(field.getModifiers()) && field.getName().contains("ORDERTABTYPE")) {
                try {
                    ordertabTypes.add((String)field.get(null));
                } catch (Exception e) {
                    Log.d("ERROR", e.toString());
                    int a = 0;
                    int b = a/a;
                }
            }
        }
        return ordertabTypes;
    }
}
