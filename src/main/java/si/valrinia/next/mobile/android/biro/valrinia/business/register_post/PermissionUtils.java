/*
 * Wraps the support library's permission request so that a permission refused before is explained
 * in a dialog before the app asks again. Also reads one permission's outcome from the answer
 * arrays.
 */
package si.valrinia.next.mobile.android.biro.valrinia.business.register_post;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import si.valrinia.next.mobile.R;

/**
 * Runtime permission helpers. The answer to a request arrives in the activity's
 * onRequestPermissionsResult under the given request id.
 */
public class PermissionUtils {

    /**
     * When the user already refused once, a short explanation is shown first; declining it
     * finishes the activity if finishActivity is set.
     */
    public static void requestPermission(final AppCompatActivity activity, final int requestId, final String permission, final boolean finishActivity) {
        // The library reports no rationale both on the first request and after the user chose not
        // to be asked again; either way the request goes straight to the system.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestId);
            return;
        }
        // The dialog cannot be cancelled and closes only through a button, so one of the two paths
        // always runs.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.permission_not_granted)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestId);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // No request is made on this path, so the activity gets no
                        // onRequestPermissionsResult.
                        if (finishActivity) activity.finish();
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * True when the permission is among the answered ones and was granted.
     */
    public static boolean isPermissionGranted(String[] permissions, int[] grantResults, String permission) {
        // Walks both arrays up to the shorter length; empty arrays, as from an interrupted
        // request, give false.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (permission.equals(permissions[i]))
                return grantResults[i] == PackageManager.PERMISSION_GRANTED;
        }
        return false;
    }
}
