/*
 * Wraps the AppUpdater library to check for a newer app version against a JSON changelog chosen by
 * build flavor. attemptVersionUpdateNew builds an update dialog that cannot be cancelled for the
 * supplied activity and runs the caller's callback when the dismiss button is pressed.
 */
package si.valrinia.next.mobile.android.security;

import android.app.Activity;
import android.content.DialogInterface;

import com.github.javiersantos.appupdater.AppUpdater;
import com.github.javiersantos.appupdater.enums.UpdateFrom;

import java.util.concurrent.Callable;

import si.valrinia.next.mobile.BuildConfig;
import si.valrinia.next.mobile.android.ABase;

public class CVersionUpdater extends ABase {
    static final String TAG = "KURACKURAC";
    /**
     * The activity the update dialog is attached to; the constructor is the only place it is set.
     */
    Activity activity;
    public CVersionUpdater(Activity activity){
        this.activity = activity;
    }
    public void attemptVersionUpdateNew(final Callable<Integer> onDismiss){
        String changeLogAddress = getChangeLogAddress(BuildConfig.FLAVOR);
        AppUpdater appUpdater = new AppUpdater(activity)
                .setUpdateFrom(UpdateFrom.JSON)
                .setUpdateJSON(changeLogAddress)
                    .setButtonDismissClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        try {
                            // The callback's return value is ignored, and any exception it throws
                            // is caught and dropped here, so dismissing never propagates an error.
                            onDismiss.call();
                        } catch(Exception e){}
                    }
                })
                .setCancelable(false);
        appUpdater.start();
    }
    /**
     * Maps the three known flavors to their changelog addresses. Any other flavor leaves the empty
     * string, which becomes null, so the updater is then given a null address.
     */
    private String getChangeLogAddress(String flavor){
        String changeLogAddress = "";
        switch (flavor){
            case "flavorMain":
                changeLogAddress = "https://changelogs.example/bironextChangelogs/master/android-bironext-update-changelog.json";
                break;
            case "flavorOrderTab":
                changeLogAddress = "https://changelogs.example/bironextChangelogs/master/android-ordertab-update-changelog.json";
                break;
            case "flavorIdScanning":
                changeLogAddress = "https://changelogs.example/bironextChangelogs/master/android-idscanning-update-changelog.json";
                break;
        }
        if(!changeLogAddress.equals("")){
            return changeLogAddress;
        }
        return null;
    }
    private boolean appInstalledFromGooglePlay() {
        return (getPackageManager().getInstallerPackageName(activity.getPackageName()) != null);
    }
}
