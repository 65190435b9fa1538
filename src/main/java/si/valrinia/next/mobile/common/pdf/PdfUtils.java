/*
 * Writes a PDF byte array to one fixed file in app-private storage, then asks the system to open
 * it in an external viewer through a FileProvider content URI. If anything in that launch throws,
 * it falls back to drawing page one into a screen-sized bitmap with PdfRenderer. renderPdf returns
 * a bitmap only on that fallback path. It returns null when the viewer starts, when writing the
 * file fails, or when rendering fails.
 */
package si.valrinia.next.mobile.common.pdf;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PdfUtils {
    Context context;

    public PdfUtils(Context context) {
        this.context = context;
    }

    public Bitmap renderPdf(byte[] body) throws android.content.ActivityNotFoundException {

        File pdfFile = writePdfToStorage(body);

        if (pdfFile != null) {
            try {
                // The authority must match a provider declared for the app, and the file must lie
                // under a path that provider exposes; otherwise getUriForFile throws and control
                // drops into the rendering fallback.
                Uri pdfUri = FileProvider.getUriForFile(context,"si.valrinia.next.mobile.flavorMain.provider",pdfFile);
                Intent target = new Intent(Intent.ACTION_VIEW);
                target.setData(pdfUri);
                // The read grant lets the receiving viewer open the content URI even though the
                // file sits in private storage.
                target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(target);
            } catch (Exception e) {
                // no viewer available: render the first page ourselves
                try {
                    // The bitmap takes the full display size, not the page's aspect ratio.
                    // Rendering with a null clip and null transform stretches the page to fill it.
                    int width = Resources.getSystem().getDisplayMetrics().widthPixels;
                    int height = Resources.getSystem().getDisplayMetrics().heightPixels;
                    ParcelFileDescriptor fileDescriptor = ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY);
                    PdfRenderer pdfRenderer = new PdfRenderer(fileDescriptor);
                    PdfRenderer.Page page = pdfRenderer.openPage(0);
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    //rendering rules
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    return bitmap;
                } catch (Exception e2) {
                    // Rendering failures are only logged; the method falls through to return null.
                    Log.d("PROBLEM", e2.getMessage()+android.util.Log.getStackTraceString(e2));
                }
            }
        }

        return null;
    }

    private File writePdfToStorage(byte[] body) {

        File newFile = null;

        // The name is constant, so each call overwrites the previously written PDF.
        String filename = "zapis.pdf";

        try{
            File folder = new File(context.getFilesDir(), "pdfs");
            newFile = new File(folder, filename);
            newFile.getParentFile().mkdirs();
            newFile.createNewFile();
            FileOutputStream oswriter = new FileOutputStream(newFile);
            oswriter.write(body);
            oswriter.close();
        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
            return null;
        }

        return newFile;
    }
}
