/*
 * Decides on launch whether to show a first-use choice between local and global mode or to go
 * straight to authentication. The choice appears only in the flavorOrderTab build, and only while
 * the cached firstApplicationUse marker is empty. Tapping either layout writes a non-empty marker,
 * sets the global flag through GApplicationMode and opens AAuthentication, so later launches skip
 * this screen.
 */
package si.valrinia.next.mobile.android.security;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import si.valrinia.next.mobile.BuildConfig;
import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.android.ABase;
import si.valrinia.next.mobile.common.misc.persistent_preferences.GApplicationMode;
import si.valrinia.next.mobile.common.storage.CCache;

public class AFirstUseWelcomeScreen extends ABase {
    static final String TAG = "AFirstUseWelcomeScreen_K";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        proceed();
    }
    private void proceed(){
        CCache cache = new CCache("");
        String firstUseMarker = cache.loadString("firstApplicationUse","");
        // Any other flavor, or a marker already written, forwards at once. finish removes this
        // activity so back does not return to it, and the return keeps the layout from being
        // inflated.
        if(!firstUseMarker.isEmpty()||!BuildConfig.FLAVOR.equals("flavorOrderTab")){
            Intent intent = new Intent(this, AAuthentication.class);
            startActivity(intent);
            finish();
            return;
        }
        setContentView(R.layout.activity_afirst_use_welcome_screen);
        {
            LinearLayout localLayout = findViewById(R.id.layoutLocal);
            localLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The marker is stored before navigating, so the next launch takes the early
                    // exit above. Only its being non-empty matters, not its value.
                    cache.storeString("firstApplicationUse", "some");
                    proceedWithGlobalState(false);
                }
            });
            LinearLayout globalLayout = findViewById(R.id.layoutGlobal);
            globalLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cache.storeString("firstApplicationUse", "some");
                    proceedWithGlobalState(true);
                }
            });
        }

        {
            ImageView imageView = findViewById(R.id.imgCloud);
            imageView.setImageResource(R.drawable.cloud);
            imageView = findViewById(R.id.imgRhombus);
            imageView.setImageResource(R.drawable.rhombus);
        }
    }
    /**
     * Unlike the early exit, this does not call finish, so this screen stays beneath
     * AAuthentication.
     */
    private void proceedWithGlobalState(boolean globalState){
        GApplicationMode.SetGlobal(globalState);

        Intent intent = new Intent(this, AAuthentication.class);
        startActivity(intent);
    }
}
