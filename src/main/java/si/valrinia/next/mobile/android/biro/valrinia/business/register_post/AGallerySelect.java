/*
 * Opens the system content picker once, reads the chosen picture's bytes, re-encodes them as a
 * smaller JPEG when they are over the limit, and returns them base64-encoded. The result starts as
 * cancelled and is replaced only after encoding succeeds, so every failure path ends the same way.
 */
package si.valrinia.next.mobile.android.biro.valrinia.business.register_post;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;

import org.apache.commons.io.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Lets the user pick a picture with the system picker and returns it base64-encoded (NO_WRAP) in
 * EXTRA_BASE64_IMAGE. Nothing chosen or an unreadable picture gives RESULT_CANCELED.
 */
public class AGallerySelect extends AppCompatActivity {
    static final String TAG = "AGallerySelect_K";

    public static final String EXTRA_BASE64_IMAGE = "AGALLERYSELECTEXTRABASE64IMAGE";

    private static final int REQUEST_PICK_IMAGE = 1;

    /**
     * Larger pictures are scaled down, because the result travels in an intent extra, which is
     * limited to about 1 MB.
     */
    static final int MAX_IMAGE_BYTES = 256 * 1024;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the picker is already open.
        if (savedInstanceState == null) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            // OPENABLE asks only for items whose URI can be opened as a stream, which
            // onActivityResult needs.
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(intent, REQUEST_PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This screen starts only one request; any other code is left alone and the screen stays
        // open.
        if (requestCode != REQUEST_PICK_IMAGE) return;

        Uri uri = (resultCode == RESULT_OK && data != null) ? data.getData() : null;
        // Set first, so an exception while reading or encoding leaves the caller with
        // RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        if (uri != null) {
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                byte[] bytes = IOUtils.toByteArray(in);
                // For example, a 600 KB picture is over the 262144-byte limit and is re-encoded;
                // one of 200 KB is sent as it was, in its own format.
                if (bytes.length > MAX_IMAGE_BYTES) bytes = shrink(bytes);
                Intent result = new Intent();
                result.putExtra(EXTRA_BASE64_IMAGE, Base64.encodeToString(bytes, Base64.NO_WRAP));
                setResult(RESULT_OK, result);
            } catch (Exception e) {
                Log.d(TAG, Log.getStackTraceString(e));
            }
        }
        finish();
    }

    /**
     * Halves the picture's sides until its JPEG fits MAX_IMAGE_BYTES; bytes that are no picture
     * are returned unchanged.
     */
    private static byte[] shrink(byte[] bytes) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (true) {
            // The first decode already halves the sides: inSampleSize runs 2, 4, 8, 16, 32, 64, so
            // a 4000x3000 picture is tried at 2000x1500, then at 1000x750, and so on.
            options.inSampleSize *= 2;
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            if (bitmap == null) return bytes;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            bitmap.recycle();
            // At 64 the result is returned even if it is still above the limit, so the loop ends
            // after at most six decodes. The output is always JPEG at quality 85.
            if (out.size() <= MAX_IMAGE_BYTES || options.inSampleSize >= 64) return out.toByteArray();
        }
    }
}
