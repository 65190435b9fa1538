/*
 * Makes sure the navigation screen has a navigation to render. If the cache holds none, or an
 * empty one, a placeholder goes in before the base class builds the screen, and a worker thread
 * then fetches the real one. A non-empty reply is cached and the activity recreated, so onCreate
 * runs again, finds a filled cache and skips the fetch.
 */
package si.valrinia.next.mobile.android.biro;

import android.os.Bundle;

import java.util.ArrayList;

import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.common.errorhandling.ServerDemandsAppRestartException;
import si.valrinia.next.mobile.android.api.DllMiscApi;
import si.valrinia.next.mobile.android.api.communication.Responses.Navigation;
import si.valrinia.next.mobile.android.caching.CBironextCache;
import si.valrinia.next.mobile.android.navigation.ANavigation;

/**
 * Top-level navigation screen, opened after the cache was cleared. When no navigation is cached,
 * an empty menu is shown while the navigation is fetched again off the UI thread; the screen is
 * then recreated with it.
 */
public class ABiro extends ANavigation {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Navigation cached = CBironextCache.getNavigation();
        // A cached navigation with zero menu entries counts as missing, the same as null.
        boolean reload = cached == null || cached.getMenuSize() == 0;
        // ANavigation renders the cached map in its onCreate, so it must find one.
        if (reload)
            CBironextCache.setNavigation(new Navigation("", "", "", new ArrayList<Navigation>()));

        super.onCreate(savedInstanceState);

        // The fetch starts only after the base class has built the screen with the placeholder.
        if (reload) reloadNavigation();
    }

    private void reloadNavigation() {
        progressOpen(R.string.please_wait, R.string.loading);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final Navigation navigation = DllMiscApi.getNavigation().getNavigation();
                    // Cached before switching to the UI thread, so the recreated screen reads the
                    // new value; a null reply is cached too.
                    CBironextCache.setNavigation(navigation);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressClose();
                            // An empty reply is already on screen; recreating would fetch again.
                            if (navigation != null && navigation.getMenuSize() > 0) recreate();
                        }
                    });
                } catch (Exception | ServerDemandsAppRestartException e) {
                    // Any failure closes the dialog and leaves the placeholder menu in place;
                    // nothing is retried.
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressClose();
                        }
                    });
                    showToast(e.getMessage());
                }
            }
        }).start();
    }
}
