/*
 * Full-screen camera scanner activity that returns the first decoded barcode to its caller: the
 * text goes under RESULT_BARCODE and the format name under RESULT_BARCODE_TYPE. The scanner view
 * is created only once camera permission is held, either in onCreate or after the permission
 * dialog grants it. The has_permission flag guards the resume and pause steps that start and stop
 * the camera.
 */
package si.valrinia.next.mobile.android.biro.pos;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;
import si.valrinia.next.mobile.R;

public class ABarcodeScanner extends Activity implements ZXingScannerView.ResultHandler {

    private ZXingScannerView mScannerView;

    static final String TAG = "ABarcodeScanner_K";
    public static final int RESULT_CODE = 12839;
    static final int PERMISSION_CAMERA_RESULT_CODE = 23815;
    public static final String RESULT_BARCODE = "ABARCODESCANNERRESULTBARCODE";
    public static final String RESULT_BARCODE_TYPE = "ABARCODESCANNERRESULTBARCODETYPE";

    /**
     * Set to true only after mScannerView exists, so onResume and onPause touch the view only when
     * it is there.
     */
    boolean has_permission = false;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        Log.d(TAG, "ONCREATE");

        // Without permission, no content view is set until the permission dialog answers.
        if (ContextCompat.checkSelfPermission(this,Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            // After a refusal the user is told that the permission was not granted, and asked again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA)) {

                Toast.makeText(this, R.string.permission_not_granted, Toast.LENGTH_LONG).show();

            }
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    PERMISSION_CAMERA_RESULT_CODE);
        } else {
            has_permission = true;
            mScannerView = new ZXingScannerView(this);
            setContentView(mScannerView);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "ONRESUME");
        if(has_permission) {
            mScannerView.setResultHandler(this);
            mScannerView.startCamera();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Callers get a cancel with no data.
        setResult(RESULT_CANCELED, null);
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(has_permission) {
            mScannerView.stopCamera();
        }
    }

    @Override
    public void handleResult(Result rawResult) {
        Log.v(TAG, rawResult.getText()); // Prints scan results
        Log.v(TAG, rawResult.getBarcodeFormat().toString()); // Prints the scan format (qrcode, pdf417 etc.)
        Intent data = new Intent();

        data.putExtra(RESULT_BARCODE, rawResult.getText());
        data.putExtra(RESULT_BARCODE_TYPE, rawResult.getBarcodeFormat().toString());
        // The result is set before finish so that the caller receives the barcode extras.
        setResult(Activity.RESULT_OK, data);

        finish();
        mScannerView.resumeCameraPreview(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_CAMERA_RESULT_CODE: {
                // If request is cancelled, the result arrays are empty.
                    if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // The view is built and started here because onCreate skipped it while
                        // permission was missing.
                        setContentView(mScannerView = new ZXingScannerView(this));
                        mScannerView.setResultHandler(this);
                        mScannerView.startCamera();
                        has_permission = true;
                        return;
                    }

            }
        }
    }



}
