/*
 * Shows the cached navigation tree as a grid of coloured tiles, one level at a time, plus a pager
 * of favourite shortcuts. Tapping a tile that has children shows that submenu. Tapping a leaf
 * splits its id name into a type and a query, and onLeafClick uses the type to choose which screen
 * to start. Long-pressing a leaf, or long-pressing a favourite, adds or removes a stored favourite
 * and restarts this activity. navigationMap holds the whole tree and parentMenu holds the level
 * that Back returns to. views holds the labels of the grid on screen so updateFont can restyle
 * them.
 */
package si.valrinia.next.mobile.android.navigation;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.android.ABase;
import si.valrinia.next.mobile.android.api.DllMiscApi;
import si.valrinia.next.mobile.android.api.communication.Responses.Navigation;
import si.valrinia.next.mobile.android.biro.ABiro;
import si.valrinia.next.mobile.android.biro.valrinia.business.register_post.AKnjigaPoste;
import si.valrinia.next.mobile.android.biro.cumulatives.AGenericCummulative;
import si.valrinia.next.mobile.android.biro.cyphrants.AGenericCyphrantSearch;
import si.valrinia.next.mobile.android.biro.pos.ordertab.OrdertabIntentFactory;
import si.valrinia.next.mobile.android.caching.CBironextCache;
import si.valrinia.next.mobile.android.common.async.CActivityStarter;
import si.valrinia.next.mobile.android.common.view.NavigationButton;
import si.valrinia.next.mobile.android.dynamic.vpdocument.AVPDocument;
import si.valrinia.next.mobile.common.misc.persistent_preferences.navigation_favourites.GNavigationFavourites;
import si.valrinia.next.mobile.common.misc.persistent_preferences.navigation_favourites.SNavigationItem;

/**
 * Listens for item selection in the navigation drawer, and receives clicks and long clicks from
 * the favourite buttons through IFavouriteCallback.
 */
public class ANavigation extends ABase implements NavigationView.OnNavigationItemSelectedListener, IFavouriteCallback {

    static final String TAG = "ANavigation_K";
    String[] WorkingFunctionalityDllIds = new String[]{"123456795", "23675432", "12345673"};

    /* Cohesion Views*/
    private static List<Integer> colors;
    private LinearLayout viewLayout;
    /**
     * Holds the labels of the grid currently shown; it is cleared on each render, so updateFont
     * only restyles current tiles.
     */
    private List<TextView> views;

    /* Cohesion State*/
    private float fontScale;
    private Navigation navigationMap;
    /**
     * Holds the menu that Back renders; when it is null, Back offers logout instead.
     */
    private Navigation parentMenu;
    /**
     * Holds the column count fixed in onCreate; the favourites renderer and the minimum-height
     * calculation use it, while each grid render asks getColumnCount again.
     */
    private int numberOfNavigationColumns;

    /**
     * Refers to this same instance, so the anonymous runnables can call activity methods through
     * it.
     */
    private Activity activity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be in place before findViewById can return the grid container.
        setLayout();
        viewLayout = findViewById(R.id.Navigation_LinearLayout);
        views = new ArrayList<>();
        // Tiles take these five colours in turn by item index, and a long press stores the same
        // colour with the favourite.
        colors = Arrays.asList(
                Color.parseColor("#880e4f"),
                Color.parseColor("#1b5e20"),
                Color.parseColor("#ff6f00"),
                Color.parseColor("#4a148c"),
                Color.parseColor("#3e2723")
        );

        // fontScale must be read before getColumnCount, which returns 4 or 3 depending on it.
        fontScale = activity.getResources().getConfiguration().fontScale;
        numberOfNavigationColumns = getColumnCount();

        syncFontVersions();
        // Runs before the grid is built, so a quick-access screen can open on top of this one
        // right after login.
        handleQuickAccess();
        setNavigationMap();
        createAndRenderNavigationMenu(navigationMap);

        setMinHeightOfNavigationLayout(numberOfNavigationColumns);

        // Builds the favourite command buttons from the stored favourites, with this activity
        // handling their clicks and long clicks.
        FavouritesCommandButtonsRenderer renderer = new FavouritesCommandButtonsRenderer((ArrayList) GNavigationFavourites.Get(), this, numberOfNavigationColumns);
        renderer.buildCommandButtonsViewPager(findViewById(R.id.Navigation_CoordinatorLayout), getSupportFragmentManager());
    }

    @Override
    protected void updateFont() {
        for (TextView v : views) {
            v.setTypeface(super.TYPEFACE_NORMAL);
            v.setTextSize(TypedValue.COMPLEX_UNIT_PX, FONT_SIZE_NAVIGATION);
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Returns false, so Android does not show the drawer item as selected.
        setOnItemSelectedListener(item);
        return false;
    }

    @Override
    public void onBackPressed() {
        // At the top level parentMenu is null, so Back offers logout instead of leaving straight
        // away.
        if (parentMenu == null) showDialogDoYouWantToLogout();
        else createAndRenderNavigationMenu(parentMenu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.show_navigation_drawer, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public void onValriniaNavigationItemClicked(Navigation filteredMenu, Navigation childMenu, View v, int numberOfChildren) {
        // A tile with children opens its submenu; the grid render then replaces parentMenu with
        // the parent found in navigationMap.
        if (numberOfChildren > 0) {
            parentMenu = filteredMenu;
            createAndRenderNavigationMenu(childMenu);
        } else {

            String functionality = childMenu.getIdName();
            try {
                // Splits at the first '|', so "A|B|C" gives type "A" and query "B|C"; without a
                // '|', indexOf returns -1 and substring throws.
                String funcType = functionality.substring(0, functionality.indexOf('|'));
                String queryTerm = functionality.substring(functionality.indexOf('|') + 1);
                onLeafClick(funcType, queryTerm, childMenu.getLabel());
            }catch(Exception e) {
                // The catch treats an id name with no '|' as a cumulative whose query is the whole
                // string, and passes no label.
                String funcType = "Kumulativa";
                String queryTerm = functionality;
                onLeafClick(funcType, queryTerm, null);
            }
        }
    }

    public void onValriniaNavigationItemLongClick(Navigation filteredMenu, Navigation childMenu, View v, int numberOfChildren, int color) {
        if(numberOfChildren == 0) {
            String functionality = childMenu.getIdName();
            // With a limit of 2, the split leaves any later '|' inside the query; unlike the click
            // path, both parts are trimmed.
            String[] terms = functionality.split(Pattern.quote("|"), 2);
            String queryTerm;
            String funcType;
            /* Entries without a type prefix are cumulatives, as on click */
            if (terms.length < 2) {
                queryTerm = functionality;
                funcType  = "Kumulativa";
            } else {
                // As on click, "A|B|C" stores query "B|C".
                queryTerm = terms[1].trim();
                funcType  = terms[0].trim();
            }
            // The query term is passed twice, once as the name and once as the second text field
            // of the stored item.
            GNavigationFavourites.Add(new SNavigationItem(funcType, queryTerm, queryTerm, color));
            FavouritesCommandButtonsRenderer renderer = new FavouritesCommandButtonsRenderer((ArrayList) GNavigationFavourites.Get(), this, numberOfNavigationColumns);
            renderer.buildCommandButtonsViewPager(findViewById(R.id.Navigation_CoordinatorLayout), getSupportFragmentManager());

            // Replaces this activity with a new one on the same intent so the grid and favourites
            // are rebuilt with the new entry.
            finish();
            startActivity(getIntent());
        }
    }

    @Override
    public void onFavouriteClick(String functionalityType, String functionalityName) {
        // A favourite only opens if some node in the current user's tree still contains its name;
        // otherwise a long toast is shown.
        if(searchNavigation(navigationMap, functionalityName)) {
            onLeafClick(functionalityType, functionalityName, null);
            return;
        }
        Toast.makeText(this, "Ta funkcionalnost ni na voljo za ta uporabniški račun.", Toast.LENGTH_LONG).show();
    }

    private boolean searchNavigation(Navigation current, String functionalityName) {
        // Depth-first search that matches by substring, so a shorter name can match a longer id
        // name; if reading a node's id name throws, that node is skipped but its children are
        // still searched.
        try {
            if (current.getIdName().contains(functionalityName)) return true;
        } catch(Exception e) { }
        for(int i=0; i<current.getMenuSize(); i++) {
            if (searchNavigation(current.getChild(i), functionalityName)) return true;
        }
        return false;
    }

    @Override
    public void onFavouriteLongClick(String functionalityType, String functionalityName) {
        // Deletes the favourite by name, then rebuilds the buttons and restarts this activity, as
        // the add path does.
        GNavigationFavourites.Delete(functionalityName);
        FavouritesCommandButtonsRenderer renderer = new FavouritesCommandButtonsRenderer((ArrayList) GNavigationFavourites.Get(), this, numberOfNavigationColumns);
        renderer.buildCommandButtonsViewPager(findViewById(R.id.Navigation_CoordinatorLayout), getSupportFragmentManager());

        finish();
        startActivity(getIntent());
    }


    /*----------------------------------------------------------Instance Methods-------------------------------------------------------------*/

    private void createAndRenderNavigationMenu(Navigation menu) {
        /* Prepare Container */
        viewLayout.removeAllViews();
        // Clears the label list with the views so updateFont never touches tiles that are gone.
        views.clear();

        /* Extract Dimensions*/
        int count = menu.getMenuSize();
        int cols = getColumnCount();
        // For example, 10 items in 4 columns give ceil(2.5) = 3 rows; the last row gets 2 real
        // tiles and 2 blank ones.
        int rows = (int) Math.ceil((double) count / (double) cols);

        /* Do work */
        EmplaceNavigationIntoGrid(menu, count, cols, rows);
        FillRemainingSpaceWithEmptyButtons(count, cols, rows);
    }

    private void onLeafClick(final String functionalityType, final String functionalityQuery, final String label) {
        // Opens the progress indicator first; the worker thread only posts the dispatch back to
        // the UI thread, and each listed case closes the indicator before it starts its screen.
        progressOpen(R.string.please_wait, R.string.loading);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch(functionalityType) {
                            case "Kumulativa":
                                progressClose();
                                onLeafClickKumulativaFunctionality(functionalityQuery);
                                break;

                            case "Vnos":
                                progressClose();
                                onLeafClickVnosFunctionality();
                                break;

                            case "Sifrant":
                                progressClose();
                                onLeafClickCodeListFunctionality(functionalityQuery, label);
                                break;

                            case "Orderman":
                                progressClose();
                                onLeafClickOrdertab(functionalityQuery);
                                break;

                            case "VPDokument":
                                progressClose();
                                onLeafClickVPDocument(functionalityQuery);
                                break;

                            case "Akcija":
                                progressClose();
                                onLeafClickAkcija(functionalityQuery);
                                break;
                        }
                    }
                });
            }
        });
        thread.start();
    }

    private void onLeafClickAkcija(String functionalityQuery) {
       try {
           Thread requestThread = new Thread(new Runnable() {
               @Override
               public void run() {
                   try {
                       // The network call runs off the UI thread; the query is sent with the
                       // "PUB_Akcija|" prefix.
                       DllMiscApi.RawRequest("PUB_Akcija|"+functionalityQuery);
                       Navigation dllNavigationResponse = DllMiscApi.getNavigation().getNavigation();
                       // The tree is re-fetched and cached, so the restarted activity reads the
                       // updated menu in setNavigationMap.
                       CBironextCache.setNavigation(dllNavigationResponse);
                       activity.runOnUiThread(new Runnable() {
                           @Override
                           public void run() {
                               finish();
                               startActivity(getIntent());
                           }
                       });
                    } catch (Throwable z) {}
               }
           });
           requestThread.start();
       } catch (Throwable t) { }
    }

    private void onLeafClickVnosFunctionality() {
        Intent intent = new Intent(this, AKnjigaPoste.class);
        startActivity(intent);
    }

    private void onLeafClickKumulativaFunctionality(String functionalityQuery) {
        Intent intent = new Intent(this, AGenericCummulative.class);
        Log.d(TAG, "|"+functionalityQuery+"|");
        // The whole query, including any '|' parts, is passed as the functionality name.
        intent.putExtra(AGenericCummulative.EXTRA_FUNCTIONALITY_NAME, functionalityQuery);
        startActivity(intent);
    }
    private void onLeafClickCodeListFunctionality(String query, String label) {
        // Expects at least three '|' parts, "method|key|value"; fewer would make terms[2] throw.
        String[] terms = query.split(Pattern.quote("|"));

        String functionalityName = label;
        String key               = terms[1];
        String value             = terms[2];
        String methodName        = terms[0];

        Intent intent = new Intent(this, AGenericCyphrantSearch.class);
        intent.putExtra("AGenericCyphrantEXTRA_DLLMETHODNAME", methodName);
        intent.putExtra("AGenericCyphrantEXTRA_FUNCTIONALITY_NAME", functionalityName);
        // The tile label is used both as the screen's name and as the confirm button text.
        intent.putExtra("AGenericCyphrantEXTRA_DISPLAY_CONFIRM_BUTTON_TEXT", functionalityName);
        intent.putExtra("AGenericCyphrantEXTRA_CODE_LIST_KEY_COLUMN", key);
        intent.putExtra("AGenericCyphrantEXTRA_CODE_LIST_VALUE_COLUMN", value);
        startActivity(intent);
    }
    private void onLeafClickOrdertab(String functionalityQuery) {
        Intent intent = OrdertabIntentFactory.FromString(this, functionalityQuery);
        // Marks the launch as coming from authentication for the screen that the factory builds
        // from the query.
        intent.putExtra("previousActivity", "AAuthentication");
        CActivityStarter ordertabStarter = new CActivityStarter(activity, intent, PROGRESS);
        ordertabStarter.execute();
    }
    private void onLeafClickVPDocument(String functionalityQuery) {
        // Only the text before the first '|' is used: "A|B" gives type "A", and "A" stays "A".
        int indexOfStick = functionalityQuery.indexOf("|");
        String type;

        /* If no sticks, then type equals query */
        if(indexOfStick == -1) type = functionalityQuery;
        else                   type = functionalityQuery.substring(0, indexOfStick);

        /* Show virtual paper document activity */
        Intent intent = new Intent(this, AVPDocument.class);
        intent.putExtra(AVPDocument.EXTRA_VPDOCUMENT_TYPE, type);
        startActivity(intent);
    }

    /**
     * Adds an ordertab entry to the given navigation menu tree.
     */
    private void addOrderTabButtonToNavigationMenu(Navigation nav) {
        Navigation ordertabNavItem = new Navigation("ordertab", "Ordertab|blagajna", "Orderman", new ArrayList<Navigation>());
        nav.getMenu().add(ordertabNavItem);
    }

    private void setLayout() {
        wrapNavigationDrawerAroundFunctionalityLayout(R.layout.navigation, R.menu.navigation);

        Toolbar toolbar = findViewById(R.id.ToolbarWhite);
        setSupportActionBar(toolbar);
        // Hides the home and up controls unless this instance is exactly ABiro.
        if (activity.getClass() != ABiro.class) {
            ActionBar actionbar = getSupportActionBar();
            if (actionbar != null) {
                actionbar.setHomeButtonEnabled(false);
                actionbar.setDisplayHomeAsUpEnabled(false);
                actionbar.setDisplayShowHomeEnabled(false);
            }
        }
    }

    private void handleQuickAccess() {
        String sPreviousActivity = getIntent().getStringExtra("previousActivity");

        /* If quick access condition is true, launch the other activity */
        if(sPreviousActivity != null && sPreviousActivity.equals("AAuthentication") && QUICK_ACCESS_ACTIVITY != null && !QUICK_ACCESS_ACTIVITY.equals("")) {
            Intent intent = new Intent();

            String sPackage = "si.valrinia.next.mobile";
            // The stored value is used as the class name of a component inside the app package.
            intent.setComponent(new ComponentName(sPackage, QUICK_ACCESS_ACTIVITY));

            startActivity(intent);
            // Opened once: a restart of this screen on the same intent must not open it again.
            getIntent().removeExtra("previousActivity");
        }
    }

    private void setNavigationMap() {
        navigationMap = CBironextCache.getNavigation();
    }

    /*--------------------------------Generate Navigation List and Replacement from old List------------------------------------------*/
    private LinearLayout generateRow() {
        LinearLayout row = new LinearLayout(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                         ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = getResources().getDimensionPixelSize(R.dimen.margin_navigation);
        // Sets left and top margins only, so tiles are spaced by the margin above and beside each
        // row.
        params.setMargins(margin, margin, 0, 0);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setLayoutParams(params);
        return row;
    }

    private void FillRemainingSpaceWithEmptyButtons(int count, int cols, int rows) {
        // Pads the last row with blank tiles so every row keeps the same tile widths; when count
        // is 0 there are no rows and the loop does not run.
        for(int k=0; k<(rows*cols)- count; ++k) {
            NavigationButton button = NavigationButton.generateButtonCumulatives(this);
            ((LinearLayout)viewLayout.getChildAt(viewLayout.getChildCount()-1)).addView(button);
        }
    }

    private void EmplaceNavigationIntoGrid(Navigation filteredMenu, int count, int cols, int rows) {
        // curr counts tiles across all rows; when it reaches count, setting i to rows ends the
        // outer loop after this partial row is added.
        for (int i = 0, curr = 0; i < rows; ++i) {
            LinearLayout row = generateRow();
            for (int j = 0; j < cols; ++j) {
                if (curr == count) {
                    i = rows;
                    break;
                }
                final int numberOfChildren = filteredMenu.getChild(curr).getMenuSize();
                final Navigation childMenu = filteredMenu.getChild(curr);

                final NavigationButton button = NavigationButton.generateButtonCumulatives(this);
                button.setNavigationData(childMenu);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onValriniaNavigationItemClicked(filteredMenu, childMenu, v, numberOfChildren);
                    }
                });


                final int itemIndex = curr;
                button.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Uses the same colour index as the tile background, so the favourite
                        // keeps the tile's colour.
                        onValriniaNavigationItemLongClick(filteredMenu, childMenu, v, numberOfChildren, colors.get(itemIndex%colors.size()));
                        return true;
                    }
                });

                TextView textView = button.generateTextView();
                textView.setText(filteredMenu.getChild(curr).getLabel());
                views.add(textView);

                button.addView(textView);

                StateListDrawable states = new StateListDrawable();
                // Enabled tiles cycle through the five colours: item 7 gets colour 7 % 5 = 2; a
                // pressed tile shows a single shared colour.
                states.addState(new int[] {android.R.attr.state_enabled, -android.R.attr.state_pressed }, new ColorDrawable(colors.get(curr%colors.size())));
                states.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(Color.parseColor("#607d8b")));
                button.setBackground(states);
                row.addView(button);

                ++curr;
            }
            viewLayout.addView(row);
            // Recomputed for each row, this asks navigationMap for the parent of the menu being
            // shown, which becomes the target for Back.
            parentMenu = navigationMap.getParentOfMenu(filteredMenu, null);
        }
    }

    private int getColumnCount() {
        // At the default scale of 1.0 or smaller, 4 columns fit; larger scales such as 1.15 get 3.
        if(this.fontScale <= 1.0f)
            return 4;
        else
            return 3;
    }

    public void setMinHeightOfNavigationLayout(int numberOfColumns) {
        final LinearLayout navigationLayout = findViewById(R.id.Navigation_LinearLayout);
        final ViewGroup navigationCoordinatorLayout = findViewById(R.id.Navigation_CoordinatorLayout);
        final Toolbar navigationToolbar = findViewById(R.id.ToolbarWhite);
        final LinearLayout navigationPadding = findViewById(R.id.Navigation_padding);

        ViewTreeObserver vto = navigationLayout.getViewTreeObserver();
        // Heights are only known after layout, so the calculation waits for the first global
        // layout pass and then removes its listener so it runs once.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Subtracts one square tile (screen width divided by columns) from the free
                // height: with 1600 px, toolbar 150, padding 50 and a 1080-px width in 4 columns,
                // the result is 1600 − 150 − 50 − 270 = 1130.
                int minimumHeightOfNavigationLayout = navigationCoordinatorLayout.getHeight()
                        - navigationToolbar.getHeight()
                        - navigationPadding.getHeight()
                        - (getScreenWidth()/numberOfColumns);

                navigationLayout.setMinimumHeight(minimumHeightOfNavigationLayout);

                Log.d("minNavigation", "minNavigation" + minimumHeightOfNavigationLayout);

                navigationLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    public int getScreenWidth() {
        // Uses the system display metrics, so the value is the full screen width in pixels.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

}
