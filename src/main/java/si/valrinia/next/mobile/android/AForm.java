/*
 * Base activity for form screens that keep a parameters area in a sliding-up panel above a data
 * list, and that open received documents. onCreate inflates the layout chosen by isDynamic and
 * caches its views. A subclass then calls setSlidingPanel, after which the panel state and the
 * mode field together decide what a back press does and which data and pagination views are
 * visible. showDocument either writes PDF bytes to external storage and opens them in a viewer, or
 * hands other bytes to APicture as a picture file, and a granted storage permission replays it
 * with imageToShow.
 */
package si.valrinia.next.mobile.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.android.common.async.CActivityStarter;
import si.valrinia.next.mobile.android.common.view.CSpinner;
import si.valrinia.next.mobile.android.common.view.CTextView;
import si.valrinia.next.mobile.common.io.GFile;
import si.valrinia.next.mobile.common.misc.GGlobals;

public class AForm extends ABase
    implements
        NavigationView.OnNavigationItemSelectedListener {

    /**
     * Set to this in the constructor and used as the context for the Intent and the starter in
     * showDocument.
     */
    protected Activity activity;

    /**
     * Request code matched in onRequestPermissionsResult, where a grant for it replays
     * showDocument with imageToShow.
     */
    protected static final int PERMISSION_WRITE_EXTERNAL_STORAGE = 1;

    /**
     * Values kept in mode. The constructor sets mode to 0, which matches neither value, so a back
     * press on a collapsed panel in that state only hides the keyboard.
     */
    public static final int LIST_MODE   = 1;
    private static final int UPDATE_MODE = 2;

    /**
     * TextViews restyled by updateFont; the list starts empty in onCreate.
     */
    private List<TextView> viewsData;

    public SlidingUpPanelLayout viewSlidingLayout;
    public LinearLayout viewDragLayout;
    private ImageView viewDragIcon;
    public View viewPlaceholder;
    public View viewLine;

    public LinearLayout viewLayoutData, viewLayoutPagination;
    protected LinearLayout viewLayoutParams;

    private ImageView viewImagePrevious, viewImageNext;

    private ScrollView viewScrollData;
    private CoordinatorLayout viewSnackbarData;
    protected CoordinatorLayout viewSnackbarParams;

    /**
     * Chooses between the dynamic and the standard form layout and between the matching sliding
     * panel ids. It must be set before onCreate reaches setLayout and must keep the same value for
     * setSlidingPanel.
     */
    protected boolean isDynamic;

    public int mode;
    /**
     * Only when this is true does collapsing the panel in LIST_MODE also show the pagination row.
     */
    private boolean hasPagination;

    protected String buttonLabels;

    /**
     * Document kept so that onRequestPermissionsResult can pass it to showDocument again once the
     * storage permission is granted.
     */
    protected byte[] imageToShow;

    public AForm() {
        this.activity = this;
        this.hasPagination = false;
        this.mode = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Pans the window instead of resizing it when the keyboard opens, and keeps the keyboard
        // hidden when the form first appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Must run before the lookups below, because every id is resolved in the layout it
        // inflates.
        setLayout();

        viewSnackbarParams = findViewById(R.id.Form_CoordinatorLayout_Params);
        viewSnackbarData = findViewById(R.id.Form_CoordinatorLayout_Data);
        viewScrollData = findViewById(R.id.Form_ScrollView_Data);
        viewLayoutParams = findViewById(R.id.Form_LinearLayoutParams);
        viewLayoutData = findViewById(R.id.Form_LinearLayoutData);
        viewLayoutPagination = findViewById(R.id.Form_LinearLayoutPagination);

        viewImagePrevious = findViewById(R.id.Form_ImageView_Previous);
        viewImageNext = findViewById(R.id.Form_ImageView_Next);

        viewsData = new ArrayList<>();
    }

    @Override
    public void onBackPressed() {
        // Back is intercepted only when setSlidingPanel has run and the panel is collapsed; an
        // expanded panel, or a form with no panel, falls through to the default behaviour.
        if(viewSlidingLayout != null
           &&
           viewSlidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {

            hideKeyboard();

            // LIST_MODE reopens the parameters panel. UPDATE_MODE steps back to LIST_MODE and
            // stops stretching the scroll content to fill the viewport. Any other mode consumes
            // the press without further action.
            switch (mode) {
                default: {
                }
                break;
                case LIST_MODE: {
                    viewSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                }
                break;
                case UPDATE_MODE: {
                    mode = LIST_MODE;

                    viewScrollData.setFillViewport(false);
                }
                break;
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.show_navigation_drawer_white,
            menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        setOnItemSelectedListener(item);

        // Returning false leaves the tapped drawer item unmarked as selected.
        return false;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String[] permissions,
                                           final int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_WRITE_EXTERNAL_STORAGE: {
                // An empty grantResults array, which Android delivers when the request is
                // cancelled, counts as a denial and shows the snackbar.
                if(grantResults.length > 0
                   &&
                   grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    showDocument(imageToShow);
                } else {
                    showSnackbar(R.string.permission_not_granted);
                }
            }
            break;
        }
    }

    private void setLayout() {
        // onCreate looks up the same view ids whichever layout is chosen here; only the sliding
        // panel id differs, and setSlidingPanel picks it by the same flag.
        if(isDynamic) {
            wrapNavigationDrawerAroundFunctionalityLayout(R.layout.form_dynamic,
                R.menu.full);
        } else {
            wrapNavigationDrawerAroundFunctionalityLayout(R.layout.form,
                R.menu.full);
        }

        final Toolbar toolbar = findViewById(R.id.ToolbarBlue);

        setSupportActionBar(toolbar);

        final ActionBar actionBar = getSupportActionBar();

        if(actionBar != null) {
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
        }
    }

    /**
     * Toggles input without calling setEnabled, so the field keeps its enabled appearance while
     * refusing clicks, focus and the cursor. The spinner overload below also disables its view.
     */
    protected void setEditable(final EditText viewEdit, final boolean enabled) {
        viewEdit.setClickable(enabled);
        viewEdit.setCursorVisible(enabled);
        viewEdit.setFocusable(enabled);
        viewEdit.setFocusableInTouchMode(enabled);
    }

    protected void setEditable(final CSpinner viewSpinner, final boolean enabled) {
        viewSpinner.setEnabled(enabled);
        viewSpinner.setClickable(enabled);
        viewSpinner.setFocusable(enabled);
        viewSpinner.setFocusableInTouchMode(enabled);
    }

    protected void setEditable(final CTextView viewText, final boolean enabled) {
        viewText.setClickable(enabled);
        viewText.setCursorVisible(enabled);
        viewText.setFocusable(enabled);
        viewText.setFocusableInTouchMode(enabled);
    }

    @Override
    protected void updateFont() {
        super.updateFont();

        // After the base update, reapplies the normal typeface and the text-field size, in pixels,
        // to each registered data view.
        for(final TextView viewTextInfo : viewsData) {
            viewTextInfo.setTypeface(TYPEFACE_NORMAL);

            viewTextInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, FONT_SIZE_TEXTVIEW);
        }
    }

    /**
     * Requires onCreate to have run first, because the drag handle is inflated into
     * viewLayoutParams and the listeners change viewLayoutData and viewLayoutPagination.
     */
    protected void setSlidingPanel() {
        getLayoutInflater().inflate(R.layout.misc_drag,
            viewLayoutParams);

        if(isDynamic) {
            viewSlidingLayout = findViewById(R.id.Form_SlidingLayout_Dynamic);
        } else {
            viewSlidingLayout = findViewById(R.id.Form_SlidingLayout);
        }

        viewPlaceholder = findViewById(R.id.Drag_Placeholder);
        viewLine = findViewById(R.id.Drag_Line);
        viewDragLayout = findViewById(R.id.Drag_LinearLayout);
        viewDragIcon = findViewById(R.id.Drag_Icon);

        viewSlidingLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel,
                                     float slideOffset) {
            }

            @Override
            public void onPanelStateChanged(final View panel,
                                            final SlidingUpPanelLayout.PanelState previousState,
                                            final SlidingUpPanelLayout.PanelState newState) {
                // Expanding hides the data and pagination rows. Collapsing restores them only in
                // LIST_MODE, so in any other mode they keep the visibility they already had.
                switch (newState) {
                    default: {
                    }
                    break;
                    case EXPANDED: {
                        viewDragIcon.setImageResource(R.drawable.ic_drag_up);

                        viewLayoutData.setVisibility(View.GONE);
                        viewLayoutPagination.setVisibility(View.GONE);
                    }
                    break;
                    case COLLAPSED: {
                        viewDragIcon.setImageResource(R.drawable.ic_drag_down);

                        if(mode == LIST_MODE) {
                            viewLayoutData.setVisibility(View.VISIBLE);

                            if(hasPagination) {
                                viewLayoutPagination.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    break;
                }
            }
        });

        // Tapping the dimmed area outside the panel collapses it.
        viewSlidingLayout.setFadeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                viewSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });
    }

    protected boolean isSelectionRequested() {
        // True only when the starting intent carries a requestCode extra equal to
        // GGlobals.REQUEST_SELECT_RECORD; a missing extra reads as 0.
        return getIntent().getIntExtra("requestCode",
                   0) == GGlobals.REQUEST_SELECT_RECORD;
    }

    protected void showDocument(final byte[] document) {
        // Null input and input of four bytes or fewer are ignored, so the header check below never
        // reads past the end of the array.
        if(document == null
           ||
           document.length <= 4) {
            return;
        }

        // "%PDF" header
        if(
            document[0] == 0x25 && document[1] == 0x50 && document[2] == 0x44 && document[3] == 0x46) {
            OutputStream output = null;

            // The file always goes to the external storage root under the same resource-derived
            // name, so each PDF overwrites the previous one. If opening fails, output stays null
            // and nothing is written, but the viewer is still started on that path.
            try {
                output = new FileOutputStream(Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/" + getResources().getString(R.string.received_invoice
                    ) + ".pdf");
            } catch (final FileNotFoundException exception) {
                exception.printStackTrace();
            }

            if(output != null) {
                try {
                    output.write(document);
                } catch (final IOException exception) {
                    exception.printStackTrace();
                }

                // Close runs in its own try after the write, so the stream is released even when
                // the write fails.
                try {
                    output.close();
                } catch (final IOException exception) {
                    exception.printStackTrace();
                }
            }

            // Builds the same path again to give the viewer a file URI.
            final File pdfFile = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/" + getResources().getString(R.string.received_invoice) + ".pdf");
            final Uri path = Uri.fromFile(pdfFile);

            final Intent pdfIntent = new Intent(Intent.ACTION_VIEW);

            pdfIntent.setDataAndType(path,
                "application/pdf");
            // Clears any activities that sit above an existing instance of the viewer in this
            // task.
            pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            try {
                // When no installed app handles application/pdf, a short toast is shown instead.
                startActivity(pdfIntent);
            } catch (final ActivityNotFoundException exception) {
                Toast.makeText(this,
                    R.string.no_app_for_pdf,
                    Toast.LENGTH_SHORT).show();
            }
        } else {
            // Non-PDF bytes are wrapped as a picture GFile and copied into a second picture GFile.
            // That copy is passed to APicture under the "file" extra key, which APicture reads
            // back with getSerializableExtra.
            final GFile fileSlikaServer = new GFile(document,
                GFile.PICTURE,
                getApplicationContext());

            final GFile fileSlikaClient = new GFile(fileSlikaServer,
                GFile.PICTURE);

            new CActivityStarter(activity,
                new Intent(activity,
                    APicture.class).putExtra("file",
                    fileSlikaClient)).execute();
        }
    }
}
