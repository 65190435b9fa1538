package si.valrinia.next.mobile.android.biro.valrinia.business.register_post;

import android.support.v7.app.AppCompatActivity;

/**
 * Camera screen for the mail register; only reached while customCameraImplemented is false, which
 * it never is, so the gallery picker (AGallerySelect) is used instead.
 */
public class ACameraProxy extends AppCompatActivity {
}
