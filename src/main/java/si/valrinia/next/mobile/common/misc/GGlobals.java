/*
 * Holds app-wide constants: intent request codes, a permission code, server addresses and ports,
 * file names, HTTP header names, cache keys, flavor and build-type names, typeface paths, date and
 * time patterns, locales and direction values. It also has a few non-final static fields, three
 * boolean flags, CURRENT_MULTISELECT and APPLICATION_CONTEXT. Any code can reassign these, and
 * every reader shares them.
 */
package si.valrinia.next.mobile.common.misc;

import android.content.Context;

import java.util.Locale;
import java.util.UUID;

/**
 * Silences the IDE inspection that suggests narrowing the visibility of these public members.
 */
@SuppressWarnings("WeakerAccess")
public class GGlobals {

    // intents > request codes
    public static final int REQUEST_TAKE_PICTURE = 1;
    /**
     * The request codes are distinct (1 to 4), so a returned result can be matched to the request
     * that started it.
     */
    public static final int REQUEST_SELECT_RECORD = 2;
    public static final int REQUEST_SHOW_PICTURE = 3;
    public static final int REQUEST_ENABLE_BLUETOOTH = 4;

    // dangerous permissions > IFF Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
    public static final int PERMISSION_CAMERA = 123;

    // CUSTOM DEFINITIONS
    public static final String APPLICATION_CODE = "ANDROID";

    public static final String IP_ADDRESS_SERVER = "http://ipinfo.io/ip";

    // PATHS AND FOLDERS
    public static final String APPLICATION_PACKAGE = "si.valrinia.next.mobile.android.";
    /**
     * Resolves to "si.valrinia.next.mobile.android.biro.catalogue."; the trailing dot lets a class
     * name be appended directly.
     */
    public static final String BIRO_CATALOGUE_PACKAGE = APPLICATION_PACKAGE + "biro.catalogue.";

    /**
     * The pattern gives a 14-digit stamp with year first and seconds last. It has no separators,
     * so it holds no characters such as ':' or '/' that are awkward in file names.
     */
    public static final String FILENAMEDATETIME = "yyyyMMddHHmmss";

    /**
     * This base ends in a slash, so relative paths can be appended directly.
     */
    public static final String HTTP_BASE_ADDRESS = "http://192.168.0.202:8322/BiroNext/";

    /**
     * None of these candidate base addresses ends in a slash, unlike HTTP_BASE_ADDRESS.
     */
    public static final String[] GLOBAL_SERVICE_ADDRESS_POSSIBILITIES = {
            "https://next.service.example",
            "https://webhook.service.example",
            "http://staging.service.example",
            "https://staging.service.example",
            "http://next1.service.example",
            "http://next2.service.example",
            "http://next3.service.example",
            "http://next4.service.example",
            "http://next5.service.example",
            "http://next6.service.example",
            "http://next7.service.example",
            "http://next8.service.example",
            "http://next9.service.example",
            "http://next10.service.example"
    };

    /**
     * This value equals the fourth entry of GLOBAL_SERVICE_ADDRESS_POSSIBILITIES.
     */
    public static final String GLOBAL_SERVICE_ADDRESS = "https://staging.service.example";

    /**
     * The default port below, 19255, is the second entry of this array.
     */
    public static final int[] Local_service_port_possibilities = {
            8255,
            19255,
            47374
    };

    /**
     * Kept equal to one of the listed port possibilities.
     */
    public static final int Local_service_port_default = 19255;

    public static final String SETTINGS_FILE = "app.settings";

    /**
     * It has the four dot-separated numbers that the BackendVersion constructor requires. A value
     * with fewer parts would make that constructor throw.
     */
    public static final String MIN_BACKEND_VERSION = "1.1.0.3";

    /**
     * This is a standard charset name, accepted where Java APIs take an encoding by name.
     */
    public static final String DEFAULT_ENCODING = "UTF-8";

    // standard
    public static final String HTTP_HEADER_TICKET = "si.valrinia.security.ticket";
    /**
     * Header names share a common dotted prefix, and each is a distinct string.
     */
    public static final String HTTP_HEADER_COMPANY = "si.valrinia.security.company";
    public static final String HTTP_HEADER_COMPANY_YEAR = "si.valrinia.security.company_year";
    public static final String HTTP_HEADER_RESOURCES = "si.valrinia.resources";

    // cache
    public static final String CACHE_FILE = "app.cache";
    /**
     * Each cache key is a distinct string, so values stored under them do not overwrite one
     * another.
     */
    public static final String CACHE_NAROCILO_PRINT_LOCATION = "NAROCILO_PRINT_LOCATION";
    public static final String CACHE_RACUN_PRINT_LOCATION = "RACUN_PRINT_LOCATION";
    public static final String CACHE_IZBERI_ARTIKEL_BARCODE = "IZBERI_ARTIKEL_BARCODE_OPTION";

    // quick scan
    public static boolean CURRENT_MULTISELECT = true;

    // BUILD ---------------------------------------------------------------------------------------

    public static final boolean MEASURE_TIME = true;

    // flavours
    public static final String FLAVOR_MAIN = "flavorMain";
    /**
     * Flavor names are plain strings, so they match only by exact, case-sensitive comparison.
     */
    public static final String FLAVOR_ORDER_TAB = "flavorOrderTab";
    public static final String FLAVOR_ORDER_TAB_DEBUG_SKIP_LOGIN = "flavorOrderTabdebugSkipLogin";
    public static final String FLAVOR_KNJIGA_POSTE = "flavorKnjigaPoste";
    public static final String FLAVOR_QR_SCANNING_RECEIVED_INVOICES = "flavorQrScanningReceivedInvoices";
    public static final String FLAVOR_ID_SCANNING = "flavorIdScanning";
    // build types
    public static final String BUILD_TYPE_DEBUG_SKIP_LOGIN = "debugSkipLogin";

    // cloud services
    public static boolean IS_GLOBAL = true;
    /**
     * These flags are not final, so any code may reassign them at runtime. Readers see the last
     * value written, and nothing here synchronizes access.
     */
    public static boolean IS_TRZNICA = true;
    public static boolean IS_TEST_VERSION = false;

    // formating ------------------------------------------------------------

    public static final String TYPEFACE_ROBOTO_THIN = "typefaces/Roboto-Thin.ttf";
    /**
     * Each path sits in the typefaces folder and names one Roboto weight and style.
     */
    public static final String TYPEFACE_ROBOTO_LIGHT = "typefaces/Roboto-Light.ttf";
    public static final String TYPEFACE_ROBOTO_REGULAR = "typefaces/Roboto-Regular.ttf";
    public static final String TYPEFACE_ROBOTO_REGULAR_ITALIC = "typefaces/Roboto-RegularItalic.ttf";
    public static final String TYPEFACE_ROBOTO_MEDIUM = "typefaces/Roboto-Medium.ttf";
    public static final String TYPEFACE_ROBOTO_MEDIUM_ITALIC = "typefaces/Roboto-MediumItalic.ttf";
    public static final String TYPEFACE_ROBOTO_BOLD = "typefaces/Roboto-Bold.ttf";
    public static final String TYPEFACE_ROBOTO_BOLD_ITALIC = "typefaces/Roboto-BoldItalic.ttf";
    public static final String TYPEFACE_ROBOTO_BLACK = "typefaces/Roboto-Black.ttf";
    public static final String TYPEFACE_ROBOTO_BLACK_ITALIC = "typefaces/Roboto-BlackItalic.ttf";
    public static final String TYPEFACE_ROBOTO_LIGHT_ITALIC = "typefaces/Roboto-LightItalic.ttf";
    public static final String TYPEFACE_ROBOTO_THIN_ITALIC = "typefaces/Roboto-ThinItalic.ttf";

    // date time --------------------------------------------------------
    public static final String UIDATE = "dd.MM.yyyy";
    /**
     * UIDATE pads day and month to two digits while LABELDATE does not. With these patterns, day
     * five prints as 05 under dd and as 5 under d.
     */
    public static final String UITIME = "HH:mm";
    public static final String LABELDATE = "d. M. yyyy";
    public static final String LABELTIME = "HH:mm";
    /**
     * TIME_ZERO and TIME_MIDNIGHT are the first and last second of a day in HH:mm:ss form.
     */
    public static final String TIME_ZERO = "00:00:00";
    public static final String TIME_MIDNIGHT = "23:59:59";

    /**
     * Each locale is built from a language code and a country code.
     */
    public static final Locale LOCALE_EN = new Locale("en","US");
    public static final Locale LOCALE_SL = new Locale("sl","SI");

    /**
     * GMisc.DateTimeIterator switches on these values. With 1 it walks forward from the start
     * date, and with -1 it walks backward from the end date.
     */
    public static final int ITERATE_INCR = 1;
    public static final int ITERATE_DECR = -1;

    //UUIDs
    public static final UUID UUID_EMPTY = UUID.fromString("00000000-0000-0000-0000-000000000000");

    /**
     * The field is null until assigned, so code that reads it earlier gets null.
     */
    public static Context APPLICATION_CONTEXT = null;

}
