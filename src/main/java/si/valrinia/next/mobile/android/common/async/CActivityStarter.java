/*
 * Starts an activity through AsyncTask: doInBackground hands the stored intent to the stored
 * activity, and onPostExecute then dismisses the progress dialog if one was given to the
 * three-argument constructor.
 */
package si.valrinia.next.mobile.android.common.async;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

public class CActivityStarter extends AsyncTask<Void, Void, Void> {
    private Activity    activity = null;
    private Intent intent   = null;
    private ProgressDialog  progress = null;

    public CActivityStarter(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    public CActivityStarter(Activity activity, Intent intent, ProgressDialog progress) {
        this.activity = activity;
        this.intent = intent;
        this.progress = progress;
    }

    @Override
    public Void doInBackground(Void... param) {
        activity.startActivity(this.intent);
        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        // The two-argument constructor leaves progress null, so there is nothing to dismiss;
        // clearing the field drops the task's hold on the dialog.
        if(progress != null) {
            progress.dismiss();
            progress = null;
        }
    }
}
