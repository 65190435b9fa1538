/*
 * Builds Intents that open AOrderTab set up for one order-tab type. Each builder puts in the
 * extras which command buttons and logout-screen buttons to show, the type string, and flags for
 * tables, the advanced table option and whether articles are sold. FromString picks a builder from
 * a query string. For the Inventura, Odpis and Prevzem types it also reads an optional
 * TipSkladisca code after a '|', which defaults to CENTRALNO.
 * BirolangLogoutButtonsToAndroidLogoutButtons turns a '|'-separated list of logout labels into the
 * logout button ids defined here.
 */
package si.valrinia.next.mobile.android.biro.pos.ordertab;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;

public class OrdertabIntentFactory {



    public static final String EXTRA_COMMAND_BUTTONS_TO_RENDER = "CommandButtons";
    public static final String EXTRA_LOGOUT_SCREEN_BUTTONS_TO_RENDER = "LogoutScreenButtons";
    public static final String EXTRA_ORDERTAB_TYPE = "OrdertabType";
    /**
     * Every builder puts true under this key; Predracun and Racun get it through Dobavnica.
     */
    public static final String EXTRA_SHOULD_RENDER_TABLES = "Mize";

    /**
     * Set to true by every builder except POS, which never sets it.
     */
    public static final String EXTRA_DONT_RENDER_ADVANCED_OPTIONS_TABLE_OPTION = "EXTRA_DONT_RENDER_ADVANCED_OPTIONS_TABLE_OPTION";
    /**
     * False only for Inventura and Odpis; true for every other builder.
     */
    public static final String EXTRA_IS_SELLING_ARTICLE = "ExtraIsSellingArticle";

    //LIST OF ORDERTAB TYPES WITH WHICH YOU CAN CONSTRUCT AN INTENT
    public static final String ORDERTABTYPE_POS = "POS";
    /**
     * FromString matches POS, Dobavnica, PrenosMedSkladisci, VPRacun and VPPredracun with equals,
     * but Inventura, Odpis and Prevzem with contains, so only the last three accept a '|' suffix.
     */
    public static final String ORDERTABTYPE_DOBAVNICA = "Dobavnica";
    public static final String ORDERTABTYPE_PRENOSMEDSKLADISCI = "PrenosMedSkladisci";
    public static final String ORDERTABTYPE_PREVZEM = "Prevzem";
    public static final String ORDERTABTYPE_INVENTURA = "Inventura";
    public static final String ORDERTABTYPE_ODPIS = "Odpis";
    public static final String ORDERTABTYPE_RACUN = "VPRacun";
    public static final String ORDERTABTYPE_PREDRACUN = "VPPredracun";

    /**
     * Example: "Inventura|MP" sets tipSkladisca to "MP" and returns Inventura(sourceActivity,
     * "MP"), whose type extra is "Inventura|MP". Plain "Inventura" keeps the default "CE". A query
     * that matches no type returns a bare Intent with no target component.
     */
    public static Intent FromString(Activity sourceActivity, String functionalityQuery) {
        Intent i;

        String option = null;

        boolean anyOfSkladisce = false;
        // contains is used so that a query carrying a "|" suffix still counts as one of these
        // three types.
        if (functionalityQuery.contains(ORDERTABTYPE_INVENTURA) || functionalityQuery.contains(ORDERTABTYPE_ODPIS) || functionalityQuery.contains(ORDERTABTYPE_PREVZEM)) {
            anyOfSkladisce = true;
        }

        String tipSkladisca = TipSkladisca.CENTRALNO;
        // Only text after the first '|' becomes the code; for example "Odpis|DN|X" gives "DN|X".
        if (anyOfSkladisce && functionalityQuery.contains("|")) {
            option = functionalityQuery.substring(0, functionalityQuery.indexOf('|'));
            tipSkladisca = functionalityQuery.substring(functionalityQuery.indexOf('|') + 1);

        }
        i = new Intent();

        if (functionalityQuery.equals(ORDERTABTYPE_POS)) {
            i = OrdertabIntentFactory.POS(sourceActivity);
        } else if (functionalityQuery.contains(ORDERTABTYPE_ODPIS)) {
            i = OrdertabIntentFactory.Odpis(sourceActivity, tipSkladisca);
        } else if (functionalityQuery.contains(ORDERTABTYPE_PREVZEM)) {
            i = OrdertabIntentFactory.Prevzem(sourceActivity, tipSkladisca);
        } else if (functionalityQuery.equals(ORDERTABTYPE_DOBAVNICA)) {
            i = OrdertabIntentFactory.Dobavnica(sourceActivity);
        } else if (functionalityQuery.contains(ORDERTABTYPE_INVENTURA)) {
            i = OrdertabIntentFactory.Inventura(sourceActivity, tipSkladisca);
        } else if (functionalityQuery.equals(ORDERTABTYPE_PRENOSMEDSKLADISCI)) {
            i = OrdertabIntentFactory.PrenosMedSkladisci(sourceActivity);
        } else if (functionalityQuery.equals(ORDERTABTYPE_RACUN)) {
            i = OrdertabIntentFactory.Racun(sourceActivity);
        } else if (functionalityQuery.equals(ORDERTABTYPE_PREDRACUN)) {
            i = OrdertabIntentFactory.Predracun(sourceActivity);
        }
        return i;
    }

    /**
     * Builds the POS setup: 14 command button ids, the last being the empty id, and all eight
     * logout-screen ids. The advanced table option flag is not set.
     */
    public static Intent POS(Activity sourceActivity) {
        Intent i = new Intent(sourceActivity, AOrderTab.class);

        i.putExtra(EXTRA_SHOULD_RENDER_TABLES, true);
        // The array goes into the extra in this order; COMMAND_BUTTON_EMPTY entries take positions
        // that have no other id.
        String[] commandButtons = {COMMAND_BUTTON_KOMENTAR,
                COMMAND_BUTTON_POPUST,
                COMMAND_BUTTON_IZBRISI,
                COMMAND_BUTTON_IZBRISI_KUPCA,
                COMMAND_BUTTON_NAROCILO,
                COMMAND_BUTTON_NAREDI_RACUN,
                COMMAND_BUTTON_LOCITEV,
                COMMAND_BUTTON_KUPEC,
                COMMAND_BUTTON_IZBERI_ARTIKLE,
                COMMAND_BUTTON_NASTAVI_IME_MIZE,
                COMMAND_BUTTON_ODPRTE_MIZE,
                COMMAND_BUTTON_KOLICINA,
                COMMAND_BUTTON_HITRI_ARTIKEL,
                COMMAND_BUTTON_EMPTY
        };

        i.putExtra(EXTRA_COMMAND_BUTTONS_TO_RENDER, commandButtons);

        String[] logoutScreenButtons = {LOGOUT_SCREEN_XObracun,
                LOGOUT_SCREEN_ZObracun,
                LOGOUT_SCREEN_ZObracunPonovitev,
                LOGOUT_SCREEN_ZObracunOdVceraj,
                LOGOUT_SCREEN_PregledRacunov,
                LOGOUT_SCREEN_PonovnoTiskajRacun,
                LOGOUT_SCREEN_SpremeniObstojecRacun,
                LOGOUT_SCREEN_StornirajRacun
        };

        i.putExtra(EXTRA_LOGOUT_SCREEN_BUTTONS_TO_RENDER, logoutScreenButtons);
        i.putExtra(EXTRA_ORDERTAB_TYPE, ORDERTABTYPE_POS);
        i.putExtra(EXTRA_IS_SELLING_ARTICLE, true);

        return i;
    }

    /**
     * Starts from Dobavnica's buttons and flags and replaces only the type. The advanced-option
     * flag set again here is already true from Dobavnica.
     */
    public static Intent Predracun(Activity sourceActivity) {
        Intent i = Dobavnica(sourceActivity);
        i.removeExtra(EXTRA_ORDERTAB_TYPE);
        i.putExtra(EXTRA_ORDERTAB_TYPE, ORDERTABTYPE_PREDRACUN);
        i.putExtra(EXTRA_DONT_RENDER_ADVANCED_OPTIONS_TABLE_OPTION, true);
        return i;
    }

    /**
     * Same as Predracun except for the type string: Dobavnica's buttons and flags with the type
     * replaced by ORDERTABTYPE_RACUN.
     */
    public static Intent Racun(Activity sourceActivity) {
        Intent i = Dobavnica(sourceActivity);
        i.removeExtra(EXTRA_ORDERTAB_TYPE);
        i.putExtra(EXTRA_ORDERTAB_TYPE, ORDERTABTYPE_RACUN);
        i.putExtra(EXTRA_DONT_RENDER_ADVANCED_OPTIONS_TABLE_OPTION, true);
        return i;
    }

    /**
     * 12 command button ids and a single logout id; the other builders that use 12-entry arrays
     * start with the same four empty ids.
     */
    public static Intent Dobavnica(Activity sourceActivity) {
        Intent i = new Intent(sourceActivity, AOrderTab.class);

        i.putExtra(EXTRA_SHOULD_RENDER_TABLES, true);
        String[] commandButtons = {COMMAND_BUTTON_EMPTY,
                COMMAND_BUTTON_EMPTY,
                COMMAND_BUTTON_EMPTY,
                COMMAND_BUTTON_EMPTY,
                COMMAND_BUTTON_IZBRISI,
                COMMAND_BUTTON_IZBRISI_KUPCA,
                COMMAND_BUTTON_EMPTY,
                COMMAND_BUTTON_EMPTY,
                COMMAND_BUTTON_KUPEC,
                COMMAND_BUTTON_IZBERI_ARTIKLE,
                COMMAND_BUTTON_KOLICINA,
                COMMAND_BUTTON_TISKAJ
        };

        i.putExtra(EXTRA_COMMAND_BUTTONS_TO_RENDER, commandButtons);

        String[] logoutScreenButtons = {
                LOGOUT_SCREEN_PonovnoTiskajRacun
        };

        i.putExtra(EXTRA_LOGOUT_SCREEN_BUTTONS_TO_RENDER, logoutScreenButtons);
        i.putExtra(EXTRA_ORDERTAB_TYPE, ORDERTABTYPE_DOBAVNICA);
        i.putExtra(EXTRA_DONT_RENDER_ADVANCED_OPTIONS_TABLE_OPTION, true);
        i.putExtra(EXTRA_IS_SELLING_ARTICLE, true);

        return i;
    }

    /**
     * Uses the same command buttons as Inventura and Odpis. Its logout screen adds StornirajRacun,
     * and it keeps the selling flag true.
     */
    public static Intent PrenosMedSkladisci(Activity sourceActivity) {
        Intent i = new Intent(sourceActivity, AOrderTab.class);

        i.putExtra(EXTRA_SHOULD_RENDER_TABLES, true);
        String[] commandButtons = {COMMAND_BUTTON_EMPTY,
                COMMAND_BUTTON_EMPTY,
                COMMAND_BUTTON_EMPTY,
                COMMAND_BUTTON_EMPTY,
                COMMAND_BUTTON_IZBRISI,
                COMMAND_BUTTON_EMPTY,
                COMMAND_BUTTON_EMPTY,
                COMMAND_BUTTON_EMPTY,
                COMMAND_BUTTON_LOCITEV,
                COMMAND_BUTTON_IZBERI_ARTIKLE,
                COMMAND_BUTTON_KOLICINA,
                COMMAND_BUTTON_TISKAJ
        };

        i.putExtra(EXTRA_COMMAND_BUTTONS_TO_RENDER, commandButtons);

        String[] logoutScreenButtons = {
                LOGOUT_SCREEN_PonovnoTiskajRacun,
                LOGOUT_SCREEN_StornirajRacun
        };

        i.putExtra(EXTRA_LOGOUT_SCREEN_BUTTONS_TO_RENDER, logoutScreenButtons);
        i.putExtra(EXTRA_ORDERTAB_TYPE, ORDERTABTYPE_PRENOSMEDSKLADISCI);
        i.putExtra(EXTRA_DONT_RENDER_ADVANCED_OPTIONS_TABLE_OPTION, true);
        i.putExtra(EXTRA_IS_SELLING_ARTICLE, true);

        return i;
    }

    /**
     * The type extra appends '|' and the code, for example "Inventura|CE", which is the format
     * FromString splits.
     */
    public static Intent Inventura(Activity sourceActivity, String tipSkladisca) {
        Intent i = new Intent(sourceActivity, AOrderTab.class);

        i.putExtra(EXTRA_SHOULD_RENDER_TABLES, true);
        String[] commandButtons = {COMMAND_BUTTON_EMPTY,
                COMMAND_BUTTON_EMPTY,
                COMMAND_BUTTON_EMPTY,
                COMMAND_BUTTON_EMPTY,
                COMMAND_BUTTON_IZBRISI,
                COMMAND_BUTTON_EMPTY,
                COMMAND_BUTTON_EMPTY,
                COMMAND_BUTTON_EMPTY,
                COMMAND_BUTTON_LOCITEV,
                COMMAND_BUTTON_IZBERI_ARTIKLE,
                COMMAND_BUTTON_KOLICINA,
                COMMAND_BUTTON_TISKAJ
        };

        i.putExtra(EXTRA_COMMAND_BUTTONS_TO_RENDER, commandButtons);

        String[] logoutScreenButtons = {
                LOGOUT_SCREEN_PonovnoTiskajRacun,
        };

        i.putExtra(EXTRA_LOGOUT_SCREEN_BUTTONS_TO_RENDER, logoutScreenButtons);
        i.putExtra(EXTRA_ORDERTAB_TYPE, ORDERTABTYPE_INVENTURA + '|' + tipSkladisca);
        i.putExtra(EXTRA_DONT_RENDER_ADVANCED_OPTIONS_TABLE_OPTION, true);
        i.putExtra(EXTRA_IS_SELLING_ARTICLE, false);

        return i;
    }

    /**
     * The same command and logout buttons as Inventura, and also not selling; only the type prefix
     * differs.
     */
    public static Intent Odpis(Activity sourceActivity, String tipSkladisca) {
        Intent i = new Intent(sourceActivity, AOrderTab.class);

        i.putExtra(EXTRA_SHOULD_RENDER_TABLES, true);
        String[] commandButtons = {COMMAND_BUTTON_EMPTY,
                COMMAND_BUTTON_EMPTY,
                COMMAND_BUTTON_EMPTY,
                COMMAND_BUTTON_EMPTY,
                COMMAND_BUTTON_IZBRISI,
                COMMAND_BUTTON_EMPTY,
                COMMAND_BUTTON_EMPTY,
                COMMAND_BUTTON_EMPTY,
                COMMAND_BUTTON_LOCITEV,
                COMMAND_BUTTON_IZBERI_ARTIKLE,
                COMMAND_BUTTON_KOLICINA,
                COMMAND_BUTTON_TISKAJ
        };

        i.putExtra(EXTRA_COMMAND_BUTTONS_TO_RENDER, commandButtons);

        String[] logoutScreenButtons = {
                LOGOUT_SCREEN_PonovnoTiskajRacun,
        };

        i.putExtra(EXTRA_LOGOUT_SCREEN_BUTTONS_TO_RENDER, logoutScreenButtons);
        i.putExtra(EXTRA_ORDERTAB_TYPE, ORDERTABTYPE_ODPIS + '|' + tipSkladisca);
        i.putExtra(EXTRA_DONT_RENDER_ADVANCED_OPTIONS_TABLE_OPTION, true);
        i.putExtra(EXTRA_IS_SELLING_ARTICLE, false);

        return i;
    }

    /**
     * Unlike Inventura and Odpis, it includes IZBRISI_KUPCA and KUPEC, puts LOCITEV one slot
     * earlier and marks the tab as selling.
     */
    public static Intent Prevzem(Activity sourceActivity, String tipSkladisca) {
        Intent i = new Intent(sourceActivity, AOrderTab.class);

        i.putExtra(EXTRA_SHOULD_RENDER_TABLES, true);
        String[] commandButtons = {COMMAND_BUTTON_EMPTY,
                COMMAND_BUTTON_EMPTY,
                COMMAND_BUTTON_EMPTY,
                COMMAND_BUTTON_EMPTY,
                COMMAND_BUTTON_IZBRISI,
                COMMAND_BUTTON_IZBRISI_KUPCA,
                COMMAND_BUTTON_LOCITEV,
                COMMAND_BUTTON_EMPTY,
                COMMAND_BUTTON_KUPEC,
                COMMAND_BUTTON_IZBERI_ARTIKLE,
                COMMAND_BUTTON_KOLICINA,
                COMMAND_BUTTON_TISKAJ
        };

        i.putExtra(EXTRA_COMMAND_BUTTONS_TO_RENDER, commandButtons);

        String[] logoutScreenButtons = {
                LOGOUT_SCREEN_PonovnoTiskajRacun,
                LOGOUT_SCREEN_StornirajRacun
        };

        i.putExtra(EXTRA_LOGOUT_SCREEN_BUTTONS_TO_RENDER, logoutScreenButtons);
        i.putExtra(EXTRA_ORDERTAB_TYPE, ORDERTABTYPE_PREVZEM + '|' + tipSkladisca);
        i.putExtra(EXTRA_DONT_RENDER_ADVANCED_OPTIONS_TABLE_OPTION, true);
        i.putExtra(EXTRA_IS_SELLING_ARTICLE, true);

        return i;
    }

    /**
     * Command button ids placed in EXTRA_COMMAND_BUTTONS_TO_RENDER; builders refer to these
     * constants rather than repeating the strings.
     */
    public static final String COMMAND_BUTTON_KOMENTAR = "btnKomentar";
    public static final String COMMAND_BUTTON_POPUST = "btnPopust";
    public static final String COMMAND_BUTTON_IZBRISI_KUPCA = "btnIzbrisiKupca";
    public static final String COMMAND_BUTTON_IZBRISI = "btnIzbrisi";
    public static final String COMMAND_BUTTON_NAROCILO = "btnNarocilo";
    public static final String COMMAND_BUTTON_NAREDI_RACUN = "btnNarediRacun";
    public static final String COMMAND_BUTTON_LOCITEV = "btnLocitev";
    public static final String COMMAND_BUTTON_KUPEC = "btnKupec";
    public static final String COMMAND_BUTTON_IZBERI_ARTIKLE = "btnIzberiArtikle";
    public static final String COMMAND_BUTTON_NASTAVI_IME_MIZE = "btnNastaviImeMize";
    public static final String COMMAND_BUTTON_ODPRTE_MIZE = "btnOdprteMize";
    public static final String COMMAND_BUTTON_KOLICINA = "btnKolicina";
    public static final String COMMAND_BUTTON_HITRI_ARTIKEL = "btnHitriArtikel";
    public static final String COMMAND_BUTTON_EMPTY = "btnEmpty";
    public static final String COMMAND_BUTTON_TISKAJ = "btnTiskaj";

    /**
     * Logout-screen ids placed in EXTRA_LOGOUT_SCREEN_BUTTONS_TO_RENDER and produced by
     * BirolangLogoutButtonsToAndroidLogoutButtons.
     */
    public static final String LOGOUT_SCREEN_XObracun = "btnlogoutXObracun";
    public static final String LOGOUT_SCREEN_ZObracun = "btnlogoutZObracun";
    public static final String LOGOUT_SCREEN_ZObracunPonovitev = "btnlogoutZObracunPonovitev";
    public static final String LOGOUT_SCREEN_ZObracunOdVceraj = "btnlogoutZObracunOdVceraj";
    public static final String LOGOUT_SCREEN_PregledRacunov = "btnlogoutPregledRacunov";
    public static final String LOGOUT_SCREEN_PonovnoTiskajRacun = "btnlogoutPonovnoTiskajRacun";
    public static final String LOGOUT_SCREEN_SpremeniObstojecRacun = "btnlogoutSpremeniObstojecRacun";
    public static final String LOGOUT_SCREEN_StornirajRacun = "btnlogoutStornirajRacun";


    //This Method takes in the "|"-separated logout button strings and converts them to btn_android buttons meaningful to the Apk; IZHOD, NAZAJ NA SEZNAM and unknown labels are skipped
    public static String[] BirolangLogoutButtonsToAndroidLogoutButtons(String logoutButtonsString) {
        // Keys must match exactly, including case and diacritics; labels are not trimmed, so "
        // ZOBRAČUN" or "zobračun" is skipped.
        HashMap<String, String> buttonsByLabel = new HashMap<>();
        buttonsByLabel.put("XOBRAČUN", LOGOUT_SCREEN_XObracun);
        buttonsByLabel.put("ZOBRAČUN", LOGOUT_SCREEN_ZObracun);
        buttonsByLabel.put("PONOVI ZOBRAČUN", LOGOUT_SCREEN_ZObracunPonovitev);
        buttonsByLabel.put("ZOBRAČUN OD VČERAJ", LOGOUT_SCREEN_ZObracunOdVceraj);
        buttonsByLabel.put("PREGLED DOKUMENTOV", LOGOUT_SCREEN_PregledRacunov);
        buttonsByLabel.put("PONOVNO TISKAJ", LOGOUT_SCREEN_PonovnoTiskajRacun);
        buttonsByLabel.put("SPREMENI OBSTOJEČ DOKUMENT", LOGOUT_SCREEN_SpremeniObstojecRacun);
        buttonsByLabel.put("STORNIRAJ", LOGOUT_SCREEN_StornirajRacun);

        ArrayList<String> result = new ArrayList<String>();
        // The character class makes '|' literal rather than regex alternation. Trailing empty
        // labels are dropped by split, and empty input yields an empty result. Example:
        // "ZOBRAČUN|IZHOD|STORNIRAJ" gives {LOGOUT_SCREEN_ZObracun, LOGOUT_SCREEN_StornirajRacun}.
        String[] labels = logoutButtonsString.split("[|]");
        for (int i = 0; i < labels.length; i++) {
            if (!buttonsByLabel.containsKey(labels[i])) {
                continue;
            }
            // A label repeated in the input is added once for each occurrence.
            result.add(buttonsByLabel.get(labels[i]));
        }

        // Copies the list in input order into an array sized to the number of labels matched.
        String[] resarr = new String[result.size()];
        for (int i = 0; i < result.size(); i++) {
            resarr[i] = result.get(i);
        }
        return resarr;
    }


}
