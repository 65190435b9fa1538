/*
 * Static factories that build intents launching AGenericCyphrantSearch, each preset for one code
 * list. Every factory sets the same five extras: method name, functionality name, confirm-button
 * text, key column and value column. The factories differ only in the values they put in those
 * extras. Integer result codes for the lists are declared alongside them.
 */
package si.valrinia.next.mobile.android.biro.cyphrants;

import android.app.Activity;
import android.content.Intent;

public class CCyphrantSearchIntentBuilder {
    /**
     * PARTNERS_RESULT_CODE has the same value as AGenericCyphrantSearch.RESULT_CODE, 5001.
     */
    public static final int PARTNERS_RESULT_CODE = 5001;
    public static final int ARTICLES_RESULT_CODE = 5000;
    public static final int DAVKI_RESULT_CODE = 5002;
    public static final int OPERATERJI_RESULT_CODE = 5004;

    /**
     * The buying and selling article lists differ only in the method name; both pick columns by
     * index, with key "0" and value "1".
     */
    public static Intent buyingArticles(Activity origin) {
        Intent intent = new Intent(origin, AGenericCyphrantSearch.class);
        intent.putExtra(AGenericCyphrantSearch.EXTRA_DLLMETHODNAME, "ArtikelNabavaOpis");
        intent.putExtra(AGenericCyphrantSearch.EXTRA_FUNCTIONALITY_NAME, "Articles");
        intent.putExtra(AGenericCyphrantSearch.EXTRA_DISPLAY_CONFIRM_BUTTON_TEXT, "Artikli");
        intent.putExtra(AGenericCyphrantSearch.EXTRA_KEY_COLUMN, "0");
        intent.putExtra(AGenericCyphrantSearch.EXTRA_VALUE_COLUMN, "1");
        return intent;
    }

    public static Intent sellingArticles(Activity origin) {
        Intent intent = new Intent(origin, AGenericCyphrantSearch.class);
        intent.putExtra(AGenericCyphrantSearch.EXTRA_DLLMETHODNAME, "ArtikelOpis");
        intent.putExtra(AGenericCyphrantSearch.EXTRA_FUNCTIONALITY_NAME, "Articles");
        intent.putExtra(AGenericCyphrantSearch.EXTRA_DISPLAY_CONFIRM_BUTTON_TEXT, "Artikli");
        intent.putExtra(AGenericCyphrantSearch.EXTRA_KEY_COLUMN, "0");
        intent.putExtra(AGenericCyphrantSearch.EXTRA_VALUE_COLUMN, "1");
        return intent;
    }

    /**
     * Partners use the same index columns as the article lists, but a different method name and
     * functionality name.
     */
    public static Intent partners(Activity origin) {
        Intent intent = new Intent(origin, AGenericCyphrantSearch.class);
        intent.putExtra(AGenericCyphrantSearch.EXTRA_DLLMETHODNAME, "PartnerOpis");
        intent.putExtra(AGenericCyphrantSearch.EXTRA_FUNCTIONALITY_NAME, "Buyers");
        intent.putExtra(AGenericCyphrantSearch.EXTRA_DISPLAY_CONFIRM_BUTTON_TEXT, "Stranke");
        intent.putExtra(AGenericCyphrantSearch.EXTRA_KEY_COLUMN, "0");
        intent.putExtra(AGenericCyphrantSearch.EXTRA_VALUE_COLUMN, "1");
        return intent;
    }

    /**
     * Here the columns are given by name rather than by index, and the functionality name "Buyers"
     * is the same one partners() uses.
     */
    public static Intent davki(Activity origin) {
        Intent intent = new Intent(origin, AGenericCyphrantSearch.class);
        intent.putExtra(AGenericCyphrantSearch.EXTRA_DLLMETHODNAME, "DavkiOpis");
        intent.putExtra(AGenericCyphrantSearch.EXTRA_FUNCTIONALITY_NAME, "Buyers");
        intent.putExtra(AGenericCyphrantSearch.EXTRA_DISPLAY_CONFIRM_BUTTON_TEXT, "Prikaži davke");
        intent.putExtra(AGenericCyphrantSearch.EXTRA_KEY_COLUMN, "Oznaka");
        intent.putExtra(AGenericCyphrantSearch.EXTRA_VALUE_COLUMN, "Naziv");

        return intent;
    }

    /**
     * Key and value both name the same column, so each entry's displayed value equals its key.
     */
    public static Intent operaterji(Activity origin) {
        Intent intent = new Intent(origin, AGenericCyphrantSearch.class);
        intent.putExtra(AGenericCyphrantSearch.EXTRA_DLLMETHODNAME, "OperaterjiOpis");
        intent.putExtra(AGenericCyphrantSearch.EXTRA_FUNCTIONALITY_NAME, "Operators");
        intent.putExtra(AGenericCyphrantSearch.EXTRA_DISPLAY_CONFIRM_BUTTON_TEXT, "Prikaži operaterje");
        intent.putExtra(AGenericCyphrantSearch.EXTRA_KEY_COLUMN, "Uporabnik");
        intent.putExtra(AGenericCyphrantSearch.EXTRA_VALUE_COLUMN, "Uporabnik");

        return intent;
    }
}
