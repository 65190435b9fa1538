/*
 * Covers APictureView, which shows the picture of a record chosen by EXTRA_RECNO. The first test
 * shows the required order: write permission is requested first, granting it leads to the read
 * request, and granting that leads to loading. open() starts the view for a record number. shown()
 * returns the displayed bitmap, or null, so waitUntil can poll until something is drawn. For the
 * PDF case, three Robolectric shadows replace the file descriptor, the PdfRenderer and its page,
 * and they record which file was opened.
 */
package si.valrinia.next.mobile.android.biro.cumulatives;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.DisplayMetrics;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileDescriptor;
import java.nio.file.Files;

import si.valrinia.next.mobile.AppTestBase;
import si.valrinia.next.mobile.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** APictureView: the storage permissions it asks for, then the record's picture by its type. */
public class PictureTest extends AppTestBase {

    static APictureView open(int recno) {
        // The record number travels as the EXTRA_RECNO int extra. The tests use record 1 for a
        // plain image and record 3 for a PDF.
        return start(APictureView.class, new Intent(RuntimeEnvironment.getApplication(), APictureView.class).putExtra(APictureView.EXTRA_RECNO, recno));
    }

    static Bitmap shown(APictureView v) {
        ImageView image = v.findViewById(R.id.imgview_cumulativepicture);
        // Returns null while the ImageView holds no BitmapDrawable, so callers can wait for the
        // picture to appear.
        return image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap() : null;
    }

    @Test
    public void asksForWriteThenReadPermissionThenShowsThePicture() {
        login();
        APictureView v = open(1);
        // Only the write permission is requested at first. The read request appears only after a
        // granted result for request code 1 is delivered.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(v).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        v.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(v).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The granted result for request code 2 is what starts loading the picture. The 32×24 size
        // checked below is that of the decoded server image.
        v.onRequestPermissionsResult(2, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        waitUntil("picture", () -> shown(v) != null);
        assertEquals(32, shown(v).getWidth());
        assertEquals(24, shown(v).getHeight());
    }

    @Test
    public void aNonOkReplyWithoutContentIsReportedAndShowsNoPicture() {
        login();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Replaces the "picture" handler so the reply carries only a non-OK status and no content.
        // The view must show the "Problem" toast and no bitmap.
        server.register("picture", (s, c) -> "{\"status\":\"NAPAKA\"}");
        APictureView v = open(1);
        waitUntil("the problem toast", () -> "Problem".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shown(v));
    }

    /** Stand-ins for the device's PDF engine (native on a device, absent under Robolectric). */
    @Implements(ParcelFileDescriptor.class)
    public static class ShadowDescriptor {
        /**
         * Keeps the last file passed to ParcelFileDescriptor.open, so the PDF test can read the
         * bytes the app wrote before rendering. The field is static and is overwritten on each
         * open.
         */
        static File opened;
        @Implementation
        protected static ParcelFileDescriptor open(File file, int mode) {
            opened = file;
            // Builds the descriptor by reflection around an unattached FileDescriptor, so the app
            // gets an object without a real file being opened.
            return ReflectionHelpers.callConstructor(ParcelFileDescriptor.class, ReflectionHelpers.ClassParameter.from(FileDescriptor.class, new FileDescriptor()));
        }
    }

    @Implements(PdfRenderer.class)
    public static class ShadowRenderer {
        /**
         * The empty constructor body keeps PdfRenderer from setting up its native document.
         */
        @Implementation
        protected void __constructor__(ParcelFileDescriptor input) {}
        @Implementation
        protected PdfRenderer.Page openPage(int index) {
            // Returns a Page created without running its constructor. Only the render call below
            // is made on it.
            return Shadow.newInstanceOf(PdfRenderer.Page.class);
        }
    }

    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {
        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {}
    }

    @Test
    @Config(shadows = {ShadowDescriptor.class, ShadowRenderer.class, ShadowPage.class})
    public void pdfWithNoViewerHasItsFirstPageRenderedAtScreenSize() throws Exception {
        login();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // With activity checking on, starting an intent that no installed activity handles throws.
        // That makes the app find no PDF viewer and render the first page itself.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        APictureView rendered = open(3);
        waitUntil("rendered page", () -> shown(rendered) != null);
        // The first four bytes of the opened file must be "%PDF", so the downloaded content was
        // saved before it was rendered. ISO-8859-1 maps each byte to one character.
        assertEquals("%PDF", new String(Files.readAllBytes(ShadowDescriptor.opened.toPath()), "ISO-8859-1").substring(0, 4));
        DisplayMetrics screen = Resources.getSystem().getDisplayMetrics();
        // The rendered bitmap must match the system display metrics. Width and height are compared
        // as one "W×H" string so a failure shows both values.
        assertEquals(screen.widthPixels + "x" + screen.heightPixels, shown(rendered).getWidth() + "x" + shown(rendered).getHeight());
    }
}
