/*
 * Full-screen viewer for a GFile passed in the "file" intent extra. onCreate reattaches the
 * application context to the file and then branches on its extension. JPG and PNG files are
 * decoded, and JPGs are turned upright from their EXIF orientation. The result is shown in a
 * zoomable ImageView that replaces the layout's children, PDF files go to displayPdf, and other
 * extensions leave the layout as inflated.
 */
package si.valrinia.next.mobile.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;

import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.common.io.EFileExtension;
import si.valrinia.next.mobile.common.io.GFile;

import uk.co.senab.photoview.PhotoViewAttacher;

public class APicture extends ABase {

    private Activity activity;

    private LinearLayout viewLayout;

    private ImageView viewImage;

    private PDFView viewPdf;

    public APicture() {
        this.activity = this;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setLayout();

        viewLayout = findViewById(R.id.Picture_LinearLayout);

        // Created in code rather than found in the layout; displayImage adds it to viewLayout.
        viewImage = new ImageView(activity);

        viewPdf = new PDFView();

        final GFile file = (GFile) getIntent().getSerializableExtra("file");

        // The context is set before the extension is read and before any conversion runs on the
        // file.
        file.setContext(getApplicationContext());

        switch (file.getExtension()) {
            case JPG:
            case PNG: {
                displayImage(file);
            }
            break;
            case PDF: {
                displayPdf(file);
            }
            break;
            default: {
            }
        }
    }

    private void setLayout() {
        setContentView(R.layout.picture);
    }

    private void displayImage(final GFile file) {
        Bitmap image = file.convertToImage(true,
            getPixelResolution());

        // Only JPG files consult EXIF; PNG images are shown exactly as decoded.
        if(file.getExtension() == EFileExtension.JPG) {
            final int orientation = readExifOrientation(file);

            image = rotateBitmap(image,
                orientation);
        }

        viewImage.setImageBitmap(image);

        // PhotoViewAttacher adds pinch-zoom and pan gestures to the ImageView.
        new PhotoViewAttacher(viewImage);

        // Clears any earlier children so that the layout holds only this image.
        viewLayout.removeAllViews();

        viewLayout.addView(viewImage);
    }

    private void displayPdf(final GFile file) {
    }

    private int readExifOrientation(final GFile file) {
        // Stays UNDEFINED when the file cannot be read or has no orientation tag, and rotateBitmap
        // treats that value as no change.
        int orientation = ExifInterface.ORIENTATION_UNDEFINED;

        try {
            final ExifInterface exif = new ExifInterface(file.getFileExternal().getAbsolutePath());

            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_UNDEFINED);
        } catch (final IOException exception) {
            exception.printStackTrace();
        }

        return orientation;
    }

    private Bitmap rotateBitmap(final Bitmap bitmap,
                                final int orientation) {
        final Matrix matrix = new Matrix();

        // Maps each EXIF orientation to a matrix that undoes it, and the mirrored cases combine a
        // rotation with a horizontal flip. For example, a 4000 by 3000 JPEG tagged ROTATE_90 is
        // rotated 90 degrees clockwise into a 3000 by 4000 bitmap.
        switch (orientation) {
            default: {
                return bitmap;
            }
            case ExifInterface.ORIENTATION_NORMAL: {
                return bitmap;
            }
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL: {
                matrix.setScale(-1,
                    1);
            }
            break;
            case ExifInterface.ORIENTATION_ROTATE_180: {
                matrix.setRotate(180);
            }
            break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL: {
                matrix.setRotate(180);
                matrix.postScale(-1,
                    1);
            }
            break;
            case ExifInterface.ORIENTATION_TRANSPOSE: {
                matrix.setRotate(90);
                matrix.postScale(-1,
                    1);
            }
            break;
            case ExifInterface.ORIENTATION_ROTATE_90: {
                matrix.setRotate(90);
            }
            break;
            case ExifInterface.ORIENTATION_TRANSVERSE: {
                matrix.setRotate(-90);
                matrix.postScale(-1,
                    1);
            }
            break;
            case ExifInterface.ORIENTATION_ROTATE_270: {
                matrix.setRotate(-90);
            }
            break;
        }

        Bitmap rotatedBitmap = null;

        try {
            // Filtering smooths the resampled pixels. The source is recycled only after the new
            // bitmap exists, and on OutOfMemoryError the method returns null and leaves the source
            // intact.
            rotatedBitmap = Bitmap.createBitmap(bitmap,
                0,
                0,
                bitmap.getWidth(),
                bitmap.getHeight(),
                matrix,
                true);

            bitmap.recycle();
        } catch (final OutOfMemoryError error) {
            error.printStackTrace();
        }

        return rotatedBitmap;
    }
}
