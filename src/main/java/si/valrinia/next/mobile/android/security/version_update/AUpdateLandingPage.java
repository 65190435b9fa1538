/*
 * Holds the user on an update prompt, since back presses are ignored and the two buttons are the
 * only ways out. One button opens AppUpdaterActivity on top of this page, and the other returns
 * RESULT_OK to the caller and closes.
 */
package si.valrinia.next.mobile.android.security.version_update;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import si.valrinia.next.mobile.R;

public class AUpdateLandingPage extends AppCompatActivity {
    public static final int RESULT_CODE = 12843;


    @Override
    public void onBackPressed(){
        //the back button is disabled on this page
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aversion_update);

        Button updateButton = findViewById(R.id.btn_version_update);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //change from this page to the AppUpdaterActivity
                Intent intent = new Intent(AUpdateLandingPage.this, AppUpdaterActivity.class);
                // This page is not finished here, so leaving the updater brings the user back to
                // this prompt.
                startActivity(intent);
            }
        });

        Button cancelButton = findViewById(R.id.btn_version_update_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //return to the calling activity
                AUpdateLandingPage.this.setResult(RESULT_OK);
                finish();
            }
        });
    }
}
