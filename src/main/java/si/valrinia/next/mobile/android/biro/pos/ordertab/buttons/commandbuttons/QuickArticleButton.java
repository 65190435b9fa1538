/*
 * Sends the code stored by GQuickArticleSifra to the tab's article-result handler without opening
 * a search. It builds an Intent that carries the code under "sifra" and hands it straight to
 * aOrdersTab.onAArticlesResult. When no code is stored, it shows a short toast.
 */
package si.valrinia.next.mobile.android.biro.pos.ordertab.buttons.commandbuttons;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Toast;

import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.android.biro.pos.ordertab.AOrderTab;
import si.valrinia.next.mobile.common.misc.persistent_preferences.GQuickArticleSifra;

@SuppressLint("ViewConstructor")
public class QuickArticleButton extends CommandButton {
    private final Context context;

    public QuickArticleButton(Context context, final AOrderTab aOrdersTab) {
        super(context);
        this.context = context;
        setText("HITRI ARTIKEL");
        setBackgroundColor(getResources().getColor(R.color.w8_skyblue_dark));
        setOnClickListener(createQuickArticleOnClickListener(aOrdersTab));
    }

    @NonNull
    private View.OnClickListener createQuickArticleOnClickListener(final AOrderTab aOrdersTab) {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                String article = GQuickArticleSifra.Get();

                // Only null counts as missing, and any other stored value goes to the tab as it
                // is.
                if (article != null) {
                    // A bare Intent is enough because onAArticlesResult receives it directly, not
                    // through the activity-result path.
                    Intent intent = new Intent();
                    intent.putExtra("sifra", GQuickArticleSifra.Get());
                    aOrdersTab.onAArticlesResult(intent);
                } else {
                    Toast.makeText(aOrdersTab, "Ni izbranega hitrega artikla.", Toast.LENGTH_SHORT).show();
                }
            }
        };
    }
}
