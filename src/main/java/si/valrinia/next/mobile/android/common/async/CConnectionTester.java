/*
 * Runs the address lookup once on a background thread and passes its result, unchanged, to the
 * callback on the UI thread.
 */
package si.valrinia.next.mobile.android.common.async;

import android.os.AsyncTask;

import si.valrinia.next.mobile.common.misc.ICallbackJson;
import si.valrinia.next.mobile.common.network.CNetwork;

/**
 * Looks up the device's network address off the UI thread and hands it to the callback on the UI
 * thread; an empty string means the device has no network.
 */
public class CConnectionTester extends AsyncTask<Void, Void, String> {
    private ICallbackJson callback;

    public CConnectionTester(ICallbackJson callback) {
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Void... params) {
        return CNetwork.getLocalIPAddress();
    }

    @Override
    protected void onPostExecute(String ipAddress) {
        // Called on the UI thread. An AsyncTask instance can run only once, so each test needs a
        // new tester.
        callback.onComplete(ipAddress);
    }
}
