/*
 * Holds three pairs of fixed download addresses, one pair per app build. Each pair is a text file
 * named after the app plus the matching APK file.
 */
package si.valrinia.next.mobile.android.security.version_update;

public class GUpdateConstants {
    public static final String LATEST_VERSION_ADDRESS_BIROPOS = "https://www.vendor.example/media/next/latest/OrderTab.txt";
    public static final String LATEST_APK_BIROPOS = "https://www.vendor.example/media/next/latest/ordertab.apk";

    public static final String LATEST_VERSION_ADDRESS_IDSCAN = "https://www.vendor.example/media/next/latest/IdScanning.txt";
    public static final String LATEST_APK_IDSCAN = "https://www.vendor.example/media/next/latest/idscan.apk";

    public static final String LATEST_VERSION_ADDRESS_NEXT = "https://www.vendor.example/media/next/latest/Main.txt";
    public static final String LATEST_APK_NEXT = "https://www.vendor.example/media/next/latest/next.apk";
}
