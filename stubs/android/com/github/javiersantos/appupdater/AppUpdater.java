// Stand-in for the AppUpdater library (com.github.javiersantos.appupdater), which no registry
// serves: the settings chain and start() show nothing.
package com.github.javiersantos.appupdater;

import android.app.Activity;
import android.content.DialogInterface;

import com.github.javiersantos.appupdater.enums.UpdateFrom;

public class AppUpdater {
    public AppUpdater(Activity activity) {
    }

    public AppUpdater setUpdateFrom(UpdateFrom updateFrom) {
        return this;
    }

    public AppUpdater setUpdateJSON(String updateJson) {
        return this;
    }

    public AppUpdater setButtonDismissClickListener(DialogInterface.OnClickListener listener) {
        return this;
    }

    public AppUpdater setCancelable(boolean cancelable) {
        return this;
    }

    /**
     * Does nothing, unlike the library, which checks for and shows updates.
     */
    public void start() {
    }
}
