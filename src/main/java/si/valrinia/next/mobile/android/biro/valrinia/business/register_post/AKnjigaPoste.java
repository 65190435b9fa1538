/*
 * Sets up the dynamic RegisterPost form screen. When the picture picker returns a picture, the
 * screen hands it to the form and sends the form's values with it on a worker thread. The UI
 * thread collects the values and shows a progress dialog; the worker only calls the server, and
 * the outcome comes back as a toast.
 */
package si.valrinia.next.mobile.android.biro.valrinia.business.register_post;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.common.errorhandling.ServerDemandsAppRestartException;
import si.valrinia.next.mobile.common.errorhandling.SessionRestartedException;
import si.valrinia.next.mobile.android.api.DllRegisterPostApi;
import si.valrinia.next.mobile.android.dynamic.DynamicGuiManager;
import si.valrinia.next.mobile.android.dynamic.register_post.RegPostInsertWindowDynamic;
import si.valrinia.next.mobile.common.misc.structs.ValueType;

/**
 * Mail register entry ("knjiga pošte"): the server's RegisterPost form; its toolbar button picks a
 * scanned picture, which is then sent with the form's values.
 */
public class AKnjigaPoste extends RegPostInsertWindowDynamic {

    /**
     * Key of the RegisterPost form asked for from the server.
     */
    public static final String FUNCTIONALITY_NAME = "KnjigaPoste";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so it is already true while the base class creates itself.
        isDynamic = true;

        super.onCreate(savedInstanceState);

        activity = this;
        functionalityName = FUNCTIONALITY_NAME;
        mainWindowId = R.id.OpenTables_MainWindow;

        initializeCumulative();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class sees every result first; this screen acts only on a returned picture.
        super.onActivityResult(requestCode, resultCode, data);
        // 37122 is the request code the toolbar button uses to start AGallerySelect.
        if (requestCode == 37122 && resultCode == RESULT_OK && data != null) {
            SetSlikaClicked(data.getStringExtra(AGallerySelect.EXTRA_BASE64_IMAGE));
            // Each picture picked sends one entry at once; there is no separate save step.
            submitEntry();
        }
    }

    /**
     * Sends the form's values with the picture. A reply containing "OK" counts as success.
     */
    private void submitEntry() {
        // Read on the UI thread before the worker starts, so the worker never touches views.
        final ArrayList<ValueType> values = DynamicGuiManager.collect(guiWindow);
        // Captured now, so a picture picked later cannot change what this send carries.
        final String slika = base64Slika;
        PROGRESS = progressOpen(R.string.please_wait, R.string.inserting_data);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                try {
                    String response = new DllRegisterPostApi().scan(values, slika);
                    // A null reply, or one not containing OK anywhere, counts as failure, as does
                    // any thrown exception.
                    success = response != null && response.contains("OK");
                } catch (Exception | ServerDemandsAppRestartException | SessionRestartedException e) {
                    e.printStackTrace();
                }
                final boolean inserted = success;
                // Closing the dialog and showing the toast go back to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressClose();
                        showToast(inserted ? R.string.inserting_data_successful : R.string.inserting_data_unsuccessful);
                    }
                });
            }
        }).start();
    }
}
