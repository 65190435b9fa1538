/*
 * Keeps a list of SAccountCredentialsGlobal records as one SharedPreferences string, written by
 * toString and parsed by fromString. Every operation reads the whole list with Get, changes it in
 * memory and writes the full string back. All of them are synchronized on the class, so these
 * read-modify-write cycles do not interleave. A record is identified by its company tax number and
 * username, compared after trimming.
 */
package si.valrinia.next.mobile.common.misc.persistent_preferences;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import si.valrinia.next.mobile.android.security.account_list.SAccountCredentialsGlobal;
import si.valrinia.next.mobile.common.misc.GGlobals;
import si.valrinia.next.mobile.common.misc.GMisc;

public class GStoredGlobalAccounts
{
    private static final String PREF_STORED_GLOBAL_ACCOUNTS = "PREF_STORED_GLOBAL_ACCOUNTS";


    public synchronized static List<SAccountCredentialsGlobal> Get()
    {
        SharedPreferences sharedPrefs = GGlobals.APPLICATION_CONTEXT.getSharedPreferences(PREF_STORED_GLOBAL_ACCOUNTS, Context.MODE_PRIVATE);
        String stored = sharedPrefs.getString(PREF_STORED_GLOBAL_ACCOUNTS,"");
        // Empty means no accounts. fromString must not get it: splitting "" yields one empty item
        // whose field array has a single element, so reading properties[1] would throw.
        if (stored.equals(""))
            return new ArrayList<SAccountCredentialsGlobal>();
        else {
            return fromString(stored);
        }
    }

    /**
     * Appends without checking Contains, so adding the same tax number and username twice stores
     * two records.
     */
    public synchronized static void Add(SAccountCredentialsGlobal credential)
    {
        List<SAccountCredentialsGlobal> alreadyStored = Get();
        alreadyStored.add(credential);

        String toStore = toString(alreadyStored);


        SharedPreferences sharedPrefs = GGlobals.APPLICATION_CONTEXT.getSharedPreferences(PREF_STORED_GLOBAL_ACCOUNTS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(PREF_STORED_GLOBAL_ACCOUNTS,toStore);

        editor.commit();
        editor.apply();

    }



    /**
     * Scans a freshly read list with both sides trimmed, so " 123 " matches "123".
     */
    public synchronized static boolean Contains(String taxNumber, String username) {
        List<SAccountCredentialsGlobal> cache = Get();
        for(SAccountCredentialsGlobal tmp : cache) {
            if(tmp.getCompany_tax().trim().equals(taxNumber.trim()) && tmp.getValrinia_username().trim().equals(username.trim())) {
               return true;
            }
        }
        return false;
    }


    /**
     * Uses the record's own tax number and username as the key, so it can change passwords and
     * company name but never move a record to a different key.
     */
    public synchronized static void Replace(SAccountCredentialsGlobal cred)
    {
        Replace(cred.getCompany_tax(), cred.getCompany_pass(),
                cred.getValrinia_username(), cred.getValrinia_password(), cred.getCompany_name());
    }




    /**
     * Removes every record that matches the tax number and username, so duplicates left by Add are
     * removed too.
     */
    public synchronized static void Delete(SAccountCredentialsGlobal cred)
    {
        // A CopyOnWriteArrayList copy lets remove run inside the for-each loop, because its
        // iterator walks a snapshot and does not throw ConcurrentModificationException.
        CopyOnWriteArrayList<SAccountCredentialsGlobal> cache = new CopyOnWriteArrayList<>(Get());
        for(SAccountCredentialsGlobal tmp : cache) {
            if(tmp.getCompany_tax().trim().equals(cred.getCompany_tax().trim()) && tmp.getValrinia_username().trim().equals(cred.getValrinia_username().trim())) {
                cache.remove(tmp);
            }
        }

        String newState = toString(cache);
        SharedPreferences sharedPrefs = GGlobals.APPLICATION_CONTEXT.getSharedPreferences(PREF_STORED_GLOBAL_ACCOUNTS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(PREF_STORED_GLOBAL_ACCOUNTS, newState);
        editor.commit();
        editor.apply();

    }


    /**
     * Updates every matching record in place and rewrites the whole list; if nothing matches, the
     * same list is written back unchanged. Stored fields are trimmed, while companyName is kept as
     * given and a null companyName keeps the old name.
     */
    public synchronized static void Replace(String taxNumber, String taxPass, String biroUser, String biroPass, String companyName)
    {
        List<SAccountCredentialsGlobal> cache = Get();
        for(SAccountCredentialsGlobal tmp : cache) {
            if(tmp.getCompany_tax().trim().equals(taxNumber.trim()) && tmp.getValrinia_username().trim().equals(biroUser.trim())) {
                tmp.setCompany_tax(taxNumber.trim());
                tmp.setCompany_pass(taxPass.trim());
                tmp.setValrinia_username(biroUser.trim());
                tmp.setValrinia_password(biroPass.trim());
                if(companyName != null)
                    tmp.setCompany_name(companyName);
            }
        }

        String newState = toString(cache);
        SharedPreferences sharedPrefs = GGlobals.APPLICATION_CONTEXT.getSharedPreferences(PREF_STORED_GLOBAL_ACCOUNTS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(PREF_STORED_GLOBAL_ACCOUNTS,newState);
        editor.commit();
        editor.apply();

    }

    /**
     * Each record becomes five escaped fields joined by ';', and each record is followed by ','.
     * For example, two records give "a;b;c;d;e,f;g;h;i;j," before the last comma is cut off. The
     * field order here must match the indexes read in fromString.
     */
    public static String toString(List<SAccountCredentialsGlobal> credentials) {
        String serialized = "";
        for(SAccountCredentialsGlobal credential : credentials) {
            serialized+= GMisc.escapeField(credential.getCompany_tax()) + ";" + GMisc.escapeField(credential.getCompany_name())+ ";" + GMisc.escapeField(credential.getCompany_pass()) + ";" + GMisc.escapeField(credential.getValrinia_username()) + ";" + GMisc.escapeField(credential.getValrinia_password())+",";
        }
        // nothing to strip when there are no accounts
        if (serialized.isEmpty())
            return serialized;
        return serialized.substring(0, serialized.length()-1);
    }
    /**
     * Splits records on ',' and fields on ';', so parsing is only correct if escaped field text
     * contains neither character. Each field goes through GMisc.unescapeField, the counterpart of
     * the escapeField call in toString.
     */
    public static List<SAccountCredentialsGlobal> fromString(String credentials_string) {
        List<SAccountCredentialsGlobal> creds = new CopyOnWriteArrayList<>();
        String[] items = credentials_string.split("[,]");

        for(String s : items) {
            // -1 keeps an empty last field (a cleared password) as ""
            String[] properties = s.split("[;]", -1);
            SAccountCredentialsGlobal cred = new SAccountCredentialsGlobal();
            cred.setCompany_tax(GMisc.unescapeField(properties[0]));
            cred.setCompany_name(GMisc.unescapeField(properties[1]));
            cred.setCompany_pass(GMisc.unescapeField(properties[2]));
            cred.setValrinia_username(GMisc.unescapeField(properties[3]));
            cred.setValrinia_password(GMisc.unescapeField(properties[4]));
            creds.add(cred);
        }
        return creds;
    }
}
