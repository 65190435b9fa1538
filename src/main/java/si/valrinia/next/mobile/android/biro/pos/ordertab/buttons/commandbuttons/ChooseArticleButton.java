/*
 * Opens the article search from the order tab and expects the chosen article to come back as an
 * activity result. The static AOrderTab.sellingArticles flag is read on each click and decides
 * whether the selling or the buying article search is built.
 */
package si.valrinia.next.mobile.android.biro.pos.ordertab.buttons.commandbuttons;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;

import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.android.biro.cyphrants.CCyphrantSearchIntentBuilder;
import si.valrinia.next.mobile.android.biro.pos.ordertab.AOrderTab;
import si.valrinia.next.mobile.common.storage.CCache;

@SuppressLint("ViewConstructor")
public class ChooseArticleButton extends CommandButton {
    private final Context context;

    /**
     * aOrdersTab serves as the context of the search intent and is also the activity that receives
     * its result.
     */
    public ChooseArticleButton(Context context, final AOrderTab aOrdersTab) {
        super(context);
        this.context = context;
        setText("IZBERI ARTIKEL");
        setBackgroundColor(getResources().getColor(R.color.w8_skyblue_dark));
        setOnClickListener(createChooseArticleOnClickListener(aOrdersTab));
    }

    @NonNull
    private View.OnClickListener createChooseArticleOnClickListener(final AOrderTab aOrdersTab) {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                new CCache("");
                Intent intent;

                if (AOrderTab.sellingArticles) {
                    intent = CCyphrantSearchIntentBuilder.sellingArticles(aOrdersTab);
                } else {
                    intent = CCyphrantSearchIntentBuilder.buyingArticles(aOrdersTab);
                }

                // FLAG_ACTIVITY_REORDER_TO_FRONT brings an already running search activity to the
                // front instead of stacking another copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // The chosen article comes back to aOrdersTab under this request code.
                aOrdersTab.startActivityForResult(intent, CCyphrantSearchIntentBuilder.ARTICLES_RESULT_CODE);
            }
        };
    }
}
