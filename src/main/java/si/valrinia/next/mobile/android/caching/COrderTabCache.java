/*
 * Stores and reads back lists of item types, items, discounts and payment types per account and
 * per order tab in the "app.cache" store. Each key is the account signature, then the order-tab
 * type given to the constructor, then one of the four suffix constants. The setters store server
 * responses (raw text for item types and items, Gson-encoded JSON for discounts and payment
 * types), and the getters decode them, returning null when nothing is stored. getItems reads the
 * item-types entry as well, so both must be stored together; invalidate removes all four keys for
 * whatever account signature it is given.
 */
package si.valrinia.next.mobile.android.caching;

import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import si.valrinia.next.mobile.android.ABase;
import si.valrinia.next.mobile.android.api.communication.Responses.DllPOSGetResponse;
import si.valrinia.next.mobile.android.api.communication.Responses.DllPOSPairListResponse;
import si.valrinia.next.mobile.android.biro.pos.pojos.Item;
import si.valrinia.next.mobile.android.biro.pos.pojos.ItemType;
import si.valrinia.next.mobile.common.conversion.GSerialization;
import si.valrinia.next.mobile.common.misc.GMisc;
import si.valrinia.next.mobile.common.storage.CCache;

/***
 * Caches items and itemTypes for current user and system
 * Uses
 * CCache.loadString(key, null) if the key does not yet exist in DB
 * returns null. Similarly, once the key is deleted
 */

public class COrderTabCache {

    static final String TAG = "COrderTabCache_K";

    public static final String CACHE_ITEM_TYPES              = "ITEM_TYPES";
    public static final String CACHE_ITEM_TYPE_TO_ITEM       = "ITEM_TYPE_TO_ITEM_CACHE";
    public static final String CACHE_DISCOUNT_METHODS        = "DISCOUNTS";
    public static final String CACHE_PAYMENT_METHODS         = "NACINIPLACILA";



    /**
     * Uses the same cache name that CBironextCache passes to CCache.
     */
    private CCache cache = new CCache("app.cache");

    private String ordertabType;

    /**
     * Static, so every instance shares it: each constructor call rereads the current account, and
     * the latest value prefixes the keys for all instances.
     */
    private static String currentAccountSignature;

    public COrderTabCache(String ordertabType){
        this.ordertabType = ordertabType;
        currentAccountSignature = ABase.settings.get("currentAccount", "DEFAULT");
    }

    public ArrayList<ItemType> getItemTypes(){

        String stored = cache.loadString(currentAccountSignature + this.ordertabType + CACHE_ITEM_TYPES, null);
        if(stored == null){
            return null;
        }

        // The stored text is a JSON array of raw response strings, and only its first element
        // holds the item types.
        ArrayList<String> rawResponses = GMisc.arrayListStringFromJSONArray(stored);
        DllPOSGetResponse itemTypesResponse= new Gson().fromJson(rawResponses.get(0), DllPOSGetResponse.class);

        return itemTypesResponse.getItemTypes();
    }

    public void setItemTypes(String response){

        ArrayList<String> responses = GMisc.arrayListStringFromJSONArray(response);
        cache.storeString(currentAccountSignature + this.ordertabType + CACHE_ITEM_TYPES, response);
    }


    public HashMap<String, ArrayList<Item>> getItems(){

        String stored = cache.loadString(currentAccountSignature + this.ordertabType + CACHE_ITEM_TYPE_TO_ITEM, null);
        if(stored == null){
            return null;
        }
        ArrayList<String> rawResponses = GMisc.arrayListStringFromJSONArray(stored);
        ArrayList<ItemType> itemTypes = this.getItemTypes();
        HashMap<String,ArrayList<Item>> itemTypeToItemCache = new HashMap<>();
        // Items for the i-th item type sit at odd positions, so type 0 reads element 1 and type 2
        // reads element 5, while elements 0, 2 and 4 are skipped.
        for (int i = 0; i < itemTypes.size(); i++){
            DllPOSGetResponse itemsResponse = new Gson().fromJson(rawResponses.get(i*2 + 1), DllPOSGetResponse.class);
            // Keyed by each item type's index value, so a type's items are looked up by that
            // index.
            itemTypeToItemCache.put(itemTypes.get(i).getIndex(), itemsResponse.getItems());
        }

        return itemTypeToItemCache;
    }

    public void setItems(String response){
        cache.storeString(currentAccountSignature + this.ordertabType + CACHE_ITEM_TYPE_TO_ITEM, response);
    }

    // Discounts / Popusti
    public ArrayList<DllPOSPairListResponse.DllPair> getDiscounts(){
        String discs = cache.loadString(currentAccountSignature + this.ordertabType + CACHE_DISCOUNT_METHODS, null);
        if(discs == null){
            return null;
        }

        // CCache.store keeps the JSON text as a JSON string, so a quoted value is decoded back to
        // that text. For example, a stored value "{\"a\":1}" becomes {"a":1}.
        if(discs.charAt(0) == '\"')
            discs = GSerialization.deserialize(String.class, discs);

        DllPOSPairListResponse response = null;
        try {
            // A malformed entry is logged and reported as null, the same as a missing one.
            response = new Gson().fromJson(discs, DllPOSPairListResponse.class);
        }
        catch (Exception e) {
            Log.d(TAG, Log.getStackTraceString(e));
            return null;
        }

        return response.getPairList();


    }

    public void setDiscounts(DllPOSPairListResponse discounts){
        // Encoded to JSON text before it is stored, which is why the getter may find it wrapped in
        // quotes.
        String str = new Gson().toJson(discounts, DllPOSPairListResponse.class);
        cache.store(currentAccountSignature + this.ordertabType + CACHE_DISCOUNT_METHODS, str);
    }

    // Payment types /Nacini placila
    public ArrayList<DllPOSPairListResponse.DllPair> getPaymentTypes(){
        String paymentTypes = cache.loadString(currentAccountSignature + this.ordertabType + CACHE_PAYMENT_METHODS, null);
        if(paymentTypes == null){
            return null;
        }

        // Same unwrapping as in getDiscounts, but a parse failure here is not caught.
        if(paymentTypes.charAt(0) == '\"')
            paymentTypes = GSerialization.deserialize(String.class, paymentTypes);

        return new Gson().fromJson(paymentTypes, DllPOSPairListResponse.class).getPairList();
    }

    public void setPaymentTypes(DllPOSPairListResponse response){
        String str = new Gson().toJson(response, DllPOSPairListResponse.class);
        cache.store(currentAccountSignature + this.ordertabType + CACHE_PAYMENT_METHODS, str);

    }

    /**
     * Takes the signature as a parameter instead of using the current account, so CBironextCache
     * can clear the entries of every stored account.
     */
    public void invalidate(String usersSignature){
        cache.remove(usersSignature + this.ordertabType + CACHE_PAYMENT_METHODS);
        cache.remove(usersSignature + this.ordertabType + CACHE_DISCOUNT_METHODS);
        cache.remove(usersSignature + this.ordertabType + CACHE_ITEM_TYPE_TO_ITEM);
        cache.remove(usersSignature + this.ordertabType + CACHE_ITEM_TYPES);
    }
}
