/*
 * Shows one stored picture or PDF, fetched from the server by record number. onCreate starts at
 * once if write and read external-storage permissions are both held; otherwise it asks for write
 * first, then onRequestPermissionsResult asks for read, and after that grant it calls start. start
 * fetches and deserializes the record on a background thread, then decodes the base64 content on
 * the UI thread, as a bitmap or by rendering a PDF. Failures end in a toast.
 */
package si.valrinia.next.mobile.android.biro.cumulatives;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.android.api.DllMiscApi;
import si.valrinia.next.mobile.android.biro.valrinia.business.register_post.PermissionUtils;
import si.valrinia.next.mobile.common.conversion.GSerialization;
import si.valrinia.next.mobile.common.pdf.PdfUtils;

public class APictureView extends AppCompatActivity {
    static final String TAG = "APictureView_K";
    public static final String EXTRA_RECNO = "APICTUREVIEWEXTRARECONO";
    public static final String EXTRA_ISTMP = "APICTUREVIEWISTMP";
    /**
     * These three int extras are read in start; for the two flags, only the value 1 counts as
     * true.
     */
    public static final String EXTRA_USE_DEFAULT_USER_COMPANY_YEAR = "APICTUREVIEWEXTRAUSEFAULUESNAROU";

    static final int REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION = 1;
    static final int REQUEST_READ_EXTERNAL_STORAGE_PERMISSION = 2;


    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apicture_view);

        if(hasWriteExternalStoragePermission() && hasReadExternalStoragePermission())
        {
            start();
        }
        else
        {
            // Only write permission is requested here, even if read is already granted; read is
            // asked for after write is granted.
            PermissionUtils.requestPermission(this, REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION, Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        }
    }

    private void start()
    {
        final ImageView view = findViewById(R.id.imgview_cumulativepicture);

        final int recno =  getIntent().getIntExtra(EXTRA_RECNO, 0);
        final int istmp =  getIntent().getIntExtra(EXTRA_ISTMP, 0);
        // Defaults when the extra is absent: record 0, not temporary (0), and the default user
        // company/year (1).
        final int usedefaultcompanyyear = getIntent().getIntExtra(EXTRA_USE_DEFAULT_USER_COMPANY_YEAR, 1);

        Thread thread = new Thread( new Runnable()
        {
            @Override
            public void run() {
                try {

                    boolean isTmp = istmp == 1;
                    boolean useDefaultCompanyYear = usedefaultcompanyyear == 1;

                    String reply = DllMiscApi.getSlika(recno, isTmp, useDefaultCompanyYear);

                    // The JSON-like reply is turned into a SlikaRecord; a null record is handled
                    // on the UI thread below.
                    final SlikaRecord record = GSerialization.deserialize(SlikaRecord.class, reply);

                    Log.d(TAG, "Successful");

                    APictureView.this.runOnUiThread( new Runnable() {
                        @Override
                        public void run() {
                            // No reply or a non-OK status only shows a toast; nothing is decoded.
                            if (record == null || !"OK".equals(record.status)) {
                                Toast.makeText(APictureView.this, "Problem", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // The content is decoded only after status "OK" is confirmed.
                            byte[] imageBytes = Base64.decode(record.content, Base64.DEFAULT);

                            // Any file type other than exactly "pdf" (a case-sensitive check) goes
                            // to BitmapFactory, which returns null for undecodable bytes and so
                            // leaves the view empty.
                            if (!record.filetype.equals("pdf")) {
                                InputStream imageStream = new ByteArrayInputStream(imageBytes);
                                Bitmap bmp = BitmapFactory.decodeStream(imageStream);
                                view.setImageBitmap(bmp);
                            } else {
                                PdfUtils utils = new PdfUtils(APictureView.this);
                                Bitmap bmp = utils.renderPdf(imageBytes);

                                // If the PDF render yields null, the ImageView keeps whatever it
                                // showed before.
                                if (bmp != null)
                                    view.setImageBitmap(bmp);
                            }
                        }
                    });

                }
                catch (final Throwable ex) {
                    // This catch covers the fetch and deserialization only; an exception inside
                    // the posted UI runnable is thrown later on the UI thread and is not caught
                    // here.
                    APictureView.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.e(TAG, Log.getStackTraceString(ex));
                            Log.e(TAG, String.valueOf(ex.getMessage()));

                            Toast.makeText(APictureView.this, "Server error cannot show picture", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

        thread.start();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A denial at either step does nothing further, so the screen stays without an image.
        if(requestCode == REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION)
            if(PermissionUtils.isPermissionGranted(permissions, grantResults, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                PermissionUtils.requestPermission(this, REQUEST_READ_EXTERNAL_STORAGE_PERMISSION, Manifest.permission.READ_EXTERNAL_STORAGE, true);

        if(requestCode == REQUEST_READ_EXTERNAL_STORAGE_PERMISSION)
            if(PermissionUtils.isPermissionGranted(permissions, grantResults, Manifest.permission.READ_EXTERNAL_STORAGE))
                start();
    }

    private boolean hasWriteExternalStoragePermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean hasReadExternalStoragePermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * status must equal "OK", content holds base64 bytes, and filetype chooses between bitmap and
     * PDF decoding.
     */
    private class SlikaRecord {
        public String status;
        public String filetype;
        public String content;
    }
}
