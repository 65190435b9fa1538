/*
 * Keeps a list of navigation favourites in a private SharedPreferences file, as one string under a
 * single key. Get reads and parses that string, while Add and Delete each read the whole list
 * through Get, change it in memory and write the whole list back. toString and fromString convert
 * between the list and the stored text. The three public methods are synchronized on the class, so
 * the read-modify-write in Add or Delete does not interleave with another of these calls; Add and
 * Delete re-enter Get under the same lock.
 */
package si.valrinia.next.mobile.common.misc.persistent_preferences.navigation_favourites;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import si.valrinia.next.mobile.common.misc.GGlobals;
import si.valrinia.next.mobile.common.misc.GMisc;

public class GNavigationFavourites
{
    /**
     * Used both as the preferences file name and as the key inside it.
     */
    private final static String PREF_NAVIGATION_FAVOURITES = "PREF_NAVIGATION_FAVOURITES";


    public synchronized static List<SNavigationItem> Get()
    {
        SharedPreferences p = GGlobals.APPLICATION_CONTEXT.getSharedPreferences(PREF_NAVIGATION_FAVOURITES, Context.MODE_PRIVATE);
        String stored = p.getString(PREF_NAVIGATION_FAVOURITES, "");

        // An absent key reads as the default "", and Delete writes "" once the last favourite is
        // removed, so both mean an empty list and fromString is never given an empty string.
        if(stored.equals(""))
            return new ArrayList<SNavigationItem>();

            // fromString.
        else
            return fromString(stored);
    }

    public synchronized static void Add(SNavigationItem item)
    {
        // Get already stored ones.
        List<SNavigationItem> alreadyStored = Get();

        // Add new one at the end.
        alreadyStored.add(item);

        // The list holds at least the new item here, so toString always has a trailing comma to
        // strip.
        String toStore = toString(alreadyStored);
        SharedPreferences sharedPrefs = GGlobals.APPLICATION_CONTEXT.getSharedPreferences(PREF_NAVIGATION_FAVOURITES, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sharedPrefs.edit();
        e.putString(PREF_NAVIGATION_FAVOURITES, toStore);
        e.commit();
        e.apply();
    }

    public synchronized static void Delete(String functionalityName)
    {
        List<SNavigationItem> cache = GNavigationFavourites.Get();

        // Every item with a matching name is removed, not just the first. After a removal i is
        // stepped back so the item that shifted into slot i is checked too: for names [X, X, Y]
        // and X, index 0 is removed twice and only Y stays.
        for ( int i = 0; i < cache.size(); i++)
        {
            if (cache.get(i).getFunctionalityName().equals(functionalityName))
                cache.remove(i--);
        }


        String newState = "";
        // toString strips one trailing character and would fail on an empty list, so an emptied
        // list is stored as "" instead, which Get reads back as an empty list.
        if(cache.size() != 0) newState = toString(cache);


        SharedPreferences sharedPrefs = GGlobals.APPLICATION_CONTEXT.getSharedPreferences(PREF_NAVIGATION_FAVOURITES, Context.MODE_PRIVATE);

        SharedPreferences.Editor e = sharedPrefs.edit();

        e.putString(PREF_NAVIGATION_FAVOURITES, newState);

        e.commit(); // Commit synchronously.
        e.apply(); // Commit asynchronously.
    }

    private static String toString(List<SNavigationItem> items)
    {
        String s = "";

        // Each item is written as type;name;display;color;, with the three text fields passed
        // through GMisc.escapeField and the color as decimal int text.
        for(SNavigationItem item : items)
        {
            // functionality type, functionality name, display name, color (int, string uses toString()), split with ',' for items and ';' for each item property.
            s += ""+GMisc.escapeField(item.getFunctionalityType())+";"+GMisc.escapeField(item.getFunctionalityName())+";"+GMisc.escapeField(item.getDisplayName())+";"+item.getColor()+";,";
        }

        // Dropping the last character removes the comma after the final item, so two items come
        // out shaped like t;n;d;1;,t;n;d;2; with the final item still ending in ';'.
        return s.substring(0, s.length() - 1);
    }

    private static List<SNavigationItem> fromString(String itemsString)
    {
        List<SNavigationItem> items = new ArrayList<SNavigationItem>();

        // Items are split on ',' and fields on ';', which toString escapes inside fields. The
        // trailing ';' of each item yields no extra part.
        String[] itemStrings = itemsString.split("[,]");
        for(String s : itemStrings)
        {
            String[] properties = s.split("[;]");
            SNavigationItem item = new SNavigationItem();

            item.setFunctionalityType(GMisc.unescapeField(properties[0]));
            item.setFunctionalityName(GMisc.unescapeField(properties[1]));
            item.setDisplayName(GMisc.unescapeField(properties[2]));
            // The color must parse as an int, and a part with fewer than four fields throws
            // ArrayIndexOutOfBoundsException.
            item.setColor(Integer.parseInt(properties[3]));

            // Put to return list.
            items.add(item);
        }

        return items;
    }
}
