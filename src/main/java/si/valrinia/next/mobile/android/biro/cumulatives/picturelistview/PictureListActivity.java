/*
 * Lists picture entries received as a string array in the launching intent, and opens a
 * single-picture screen for whichever row is tapped. The activity itself serves as the adapter's
 * click callback. The tapped entry is parsed as an integer record number and sent on as an extra.
 */
package si.valrinia.next.mobile.android.biro.cumulatives.picturelistview;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.android.biro.cumulatives.APictureView;

public class PictureListActivity extends AppCompatActivity implements PictureItemClickListener {

    static final String TAG = "PictureListActivity_K";

    public static String EXTRA_PICTURES = "PICTURELISTACTIVITYEXTRADATUM"; // Array of picture records

    ListView listViewPictures;
    String[] pictures;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_list);

        pictures = getIntent().getStringArrayExtra(EXTRA_PICTURES);

        listViewPictures = findViewById(R.id.listview_pictures);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A new adapter is built on every resume, so the list is rebuilt from the same array each
        // time the screen comes back.
        PictureListAdapter adapter = new PictureListAdapter(pictures, this, this);
        listViewPictures.setAdapter(adapter);

    }

    // Implementation of PictureItemClickListener
    @Override
    public void onPictureItemClick(int idx) {
        // idx indexes the same array that was handed to the adapter; an entry that is not a
        // decimal integer, such as "a1", throws NumberFormatException.
        int recno = Integer.parseInt(pictures[idx]);
        Intent intent = new Intent(this, APictureView.class);
        intent.putExtra("APICTUREVIEWEXTRARECONO", recno);
        startActivity(intent);
    }
}
