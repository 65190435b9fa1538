/*
 * Reads the released version over HTTP and compares it with this build's VERSION_NAME. It also
 * builds the version-file and APK addresses from the build flavor, optionally redirected by a
 * saved setting. isMostRecent runs the check, and AppUpdaterActivity takes getApkAddress for its
 * download.
 */
package si.valrinia.next.mobile.android.security.version_update;

import android.content.Context;
import android.util.Log;

import org.apache.commons.io.IOUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import si.valrinia.next.mobile.BuildConfig;
import si.valrinia.next.mobile.android.ABase;

/**
 * Checks the latest released version of this flavor. The version file holds a version name
 * ("0.8.7"); only its first word is read.
 */
public class VersionRetriever {
    static final String TAG = "VersionRetriever_K";

    /**
     * Setting that, when not empty, replaces the folder of the update addresses (the file name is
     * kept), e.g. "http://127.0.0.1:8080/latest".
     */
    public static final String SETTING_UPDATE_ADDRESS = "updateAddress";

    /**
     * Applies both to connecting and to each read, so a dead server costs about 5 s per phase and
     * then counts as up to date.
     */
    private static final int TIMEOUT_MILLIS = 5000;

    /**
     * Any failure to learn the latest version (no network, an error status, an unreadable file)
     * counts as up to date.
     */
    public static boolean isMostRecent(Context context) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(getVersionAddress()).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            try (InputStream in = connection.getInputStream()) {
                // Only the first whitespace-separated word is kept, e.g. "0.8.7 notes" gives
                // "0.8.7". A part that isn't a number makes compareVersionNames throw, and the
                // catch turns that into true.
                String latest = IOUtils.toString(in, "UTF-8").trim().split("\\s+")[0];
                // With >= 0, a build equal to or newer than the released one counts as up to date.
                return compareVersionNames(BuildConfig.VERSION_NAME, latest) >= 0;
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            Log.d(TAG, Log.getStackTraceString(e));
            return true;
        }
    }

    /**
     * Compares dotted numbers part by part; a missing part counts as 0, so "1.2" equals "1.2.0".
     */
    static int compareVersionNames(String a, String b) {
        String[] partsA = a.split("\\.");
        String[] partsB = b.split("\\.");
        for (int i = 0; i < Math.max(partsA.length, partsB.length); i++) {
            int partA = i < partsA.length ? Integer.parseInt(partsA[i]) : 0;
            int partB = i < partsB.length ? Integer.parseInt(partsB[i]) : 0;
            // Parts compare as numbers, not text: "0.8.10" against "0.8.7" stops at 10 > 7 and
            // gives 1.
            if (partA != partB) return partA < partB ? -1 : 1;
        }
        return 0;
    }

    static String getVersionAddress() {
        switch (BuildConfig.FLAVOR) {
            case "flavorOrderTab":   return localized(GUpdateConstants.LATEST_VERSION_ADDRESS_BIROPOS);
            case "flavorIdScanning": return localized(GUpdateConstants.LATEST_VERSION_ADDRESS_IDSCAN);
            // Any flavor besides the two named ones gets the NEXT address; getApkAddress picks the
            // same way.
            default:                 return localized(GUpdateConstants.LATEST_VERSION_ADDRESS_NEXT);
        }
    }

    static String getApkAddress() {
        switch (BuildConfig.FLAVOR) {
            case "flavorOrderTab":   return localized(GUpdateConstants.LATEST_APK_BIROPOS);
            case "flavorIdScanning": return localized(GUpdateConstants.LATEST_APK_IDSCAN);
            default:                 return localized(GUpdateConstants.LATEST_APK_NEXT);
        }
    }

    private static String localized(String address) {
        String folder = ABase.settings == null ? "" : ABase.settings.get(SETTING_UPDATE_ADDRESS, "");
        if (folder == null || folder.isEmpty()) return address;
        return folder.replaceAll("/+$", "") + address.substring(address.lastIndexOf('/'));
    }
}
