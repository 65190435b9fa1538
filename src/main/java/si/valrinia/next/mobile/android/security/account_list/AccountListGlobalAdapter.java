/*
 * Adapts a list of SAccountCredentialsGlobal entries to plain TextView rows, building each row in
 * code rather than from a layout and reusing any row the list hands back.
 */
package si.valrinia.next.mobile.android.security.account_list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import si.valrinia.next.mobile.R;

/**
 * One row per stored account, showing its company name (or, when it has none, its tax number, as
 * for the "new account" entry). The row's text view is R.id.tfCompanyName.
 */
class AccountListGlobalAdapter extends ArrayAdapter<SAccountCredentialsGlobal> {

    AccountListGlobalAdapter(List<SAccountCredentialsGlobal> accounts, AAccountList activity) {
        // Resource 0 works only because getView is overridden and never asks the base class to
        // inflate a layout.
        super(activity, 0, accounts);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) convertView;
        if (row == null) {
            row = new TextView(getContext());
            row.setId(R.id.tfCompanyName);
            // This turns 16 dp into pixels, so at density 2.0 each side gets 32 px; setTextSize
            // takes the 18 in sp.
            int padding = (int) (16 * getContext().getResources().getDisplayMetrics().density);
            row.setPadding(padding, padding, padding, padding);
            row.setTextSize(18);
        }
        SAccountCredentialsGlobal account = getItem(position);
        String name = account.getCompany_name();
        row.setText(name == null || name.isEmpty() ? account.getCompany_tax() : name);
        return row;
    }
}
