/*
 * Lets the user change the partner code and payment method of an existing invoice. onCreate reads
 * a '|'-separated details string from the intent, shows the buyer and total, and starts loading
 * payment methods on a worker thread. That load fills dllPairs, then populates the spinner on the
 * UI thread and preselects the entry whose label equals the current method. Tapping the partner
 * field opens a partner search whose returned code replaces the field's text. Confirm maps the
 * spinner label back to an id through dllPairs, sends invoice number, partner and method id on a
 * worker thread, and leaves the form on success.
 */
package si.valrinia.next.mobile.android.biro.pos;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.android.AForm;
import si.valrinia.next.mobile.android.api.DllPOSApi;
import si.valrinia.next.mobile.android.api.communication.Responses.DllPOSPairListResponse;
import si.valrinia.next.mobile.android.api.communication.Responses.DllPOSPairListResponse.DllPair;
import si.valrinia.next.mobile.android.biro.cyphrants.CCyphrantSearchIntentBuilder;
import si.valrinia.next.mobile.android.biro.pos.ordertab.AOrderTab;
import si.valrinia.next.mobile.android.caching.COrderTabCache;
import si.valrinia.next.mobile.common.errorhandling.ServerErrorException;
import si.valrinia.next.mobile.common.errorhandling.SessionRestartedException;
import si.valrinia.next.mobile.common.errorhandling.UnauthorizedException;

public class AModifyPaymentForm extends AForm
{
    /**
     * The value must hold at least five '|'-separated fields: index 0 is the buyer, 2 the total, 3
     * the current payment method label and 4 the invoice number; index 1 is not read.
     */
    public static final String EXTRA_PAYMENT_DETAILS = "AMODIFYPAYMENTFORMEXTRAPAYMENTDETAILS";
    public static final int RESULT_CODE = 28381;
    private LinearLayout paymentForm;
    private Button paymentFormConfirm;
    private Button paymentFormCancel;
    /**
     * Written by the loading thread in getPaymentMethods and read on the UI thread by
     * getSelectedPaymentMethodId to turn a label into an id.
     */
    private ArrayList<DllPair> dllPairs;
    TextView totalView;
    EditText cypherPartner;
    Spinner paymentMethods;
    /**
     * Label of the invoice's current payment method, used only to pick the spinner entry to
     * preselect.
     */
    String nacinPlacila;
    String invoiceNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_amodify_payment_form);
        setReferences();
        // The character class makes '|' literal, because a bare "|" regex matches the empty string
        // and would split between every character. For example "P01|x|12,50|Cash|1007" gives buyer
        // P01, total 12,50, method Cash and invoice 1007. split drops trailing empty fields, so an
        // empty invoice number shortens the array and index 4 throws.
        String[] paymentDetails = getIntent().getStringExtra(EXTRA_PAYMENT_DETAILS).split("[|]");
        String buyer = paymentDetails[0];
        String total = paymentDetails[2];
        nacinPlacila = paymentDetails[3];
        invoiceNumber = paymentDetails[4];
        totalView.setText(total);
        cypherPartner.setText(buyer);

        // The form layout is made visible only in the UI-thread step at the end of this load, so
        // the spinner is filled before the user can confirm.
        getPaymentMethods();

        cypherPartner.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Tapping the partner field opens a partner search. Its request code must match
                // the check in onActivityResult.
                Intent cyphrantSearch = CCyphrantSearchIntentBuilder.partners(AModifyPaymentForm.this);
                // REORDER_TO_FRONT brings an already running search activity forward instead of
                // stacking another instance.
                cyphrantSearch.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivityForResult(cyphrantSearch, CCyphrantSearchIntentBuilder.PARTNERS_RESULT_CODE);
            }
        });

        paymentFormConfirm.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Both values are read here on the UI thread, before the worker starts, because
                // views must not be touched from the background thread.
                final String sifraPartnerja = cypherPartner.getText().toString();
                final String sifraNacinaPlacila = getSelectedPaymentMethodId();

                progressOpen("Prosimo počakajte...", "Spreminjam plačilo");
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            // Any failure is shown to the user and the thread returns early, so
                            // the form stays open for another try.
                            new DllPOSApi(null).modifyPaymentDetails(invoiceNumber, sifraPartnerja, sifraNacinaPlacila);
                        }
                        catch(Throwable ex){ informUserOfError(ex.getMessage()); return; }
                        // Once the call has succeeded, the progress dialog is closed and the form
                        // is left on the UI thread.
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                progressClose();
                                onBackPressed();
                            }
                        });
                    }
                }).start();
            }
        });

        paymentFormCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == CCyphrantSearchIntentBuilder.PARTNERS_RESULT_CODE)
        {
            // The search can finish without a result intent; the field then keeps its current
            // text.
            if(data == null)
            {
                return;
            }
            // The key "sifra" must match the extra the partner search puts into its result.
            String sifra = data.getStringExtra("sifra");
            cypherPartner.setText(sifra);
        }
    }

    private void setReferences()
    {
        paymentForm = findViewById(R.id.OrdersTab_PaymentForm);
        paymentFormConfirm = findViewById(R.id.OrdersTab_PaymentForm_Confirm);
        paymentFormCancel = findViewById(R.id.OrdersTab_PaymentForm_Cancel);
        totalView = findViewById(R.id.pos_payment_form_total);
        cypherPartner = findViewById(R.id.pos_payment_form_name_tax_number);
        paymentMethods = findViewById(R.id.pos_payment_form_payment_methods);
    }

    private void getPaymentMethods()
    {
        progressSetMessageOpen(R.string.please_wait, R.string.getting_payment_methods);

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // The cache is keyed by the order tab type, so a list fetched once is reused
                    // across forms of the same type.
                    final COrderTabCache ordertabCache = new COrderTabCache(AOrderTab.ordertabType);
                    dllPairs = ordertabCache.getPaymentTypes();

                    // A null list means nothing is cached yet: the list is fetched, stored, then
                    // read back so dllPairs always comes from the cache.
                    if(dllPairs == null)
                    {
                        DllPOSPairListResponse allPaymentMethods = new DllPOSApi(null).getPaymentMethods();
                        ordertabCache.setPaymentTypes(allPaymentMethods);
                        dllPairs = ordertabCache.getPaymentTypes();
                    }
                    // Stays -1 when no label equals nacinPlacila exactly; the loop breaks on the
                    // first match, so a duplicated label selects its first occurrence.
                    int selectedIndex=-1;
                    for(int i=0;i<dllPairs.size();i++)
                    {
                        if(dllPairs.get(i).getLabel().equals(nacinPlacila))
                        {
                            selectedIndex=i;break;
                        }
                    }
                    final int selectedIndexFinal=selectedIndex;
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Labels are added in dllPairs order, so spinner position i is
                            // dllPairs index i, which the preselection index depends on.
                            populateSpinner(
                                            (Spinner) findViewById(R.id.pos_payment_form_payment_methods),
                                            getPaymentMethodLabels(dllPairs));
                            paymentMethods.setSelection(selectedIndexFinal);
                            paymentForm.setVisibility(View.VISIBLE);
                            progressClose();
                        }
                    });
                }
                catch (ServerErrorException | IOException e) { informUserOfError(e.getMessage()); }
                catch (UnauthorizedException e) { safelyLogOutWithErrorMessage(e.getMessage()); }
                catch (SessionRestartedException e) { }
            }
            private ArrayList<String> getPaymentMethodLabels(ArrayList<DllPair> objects)
            {
                ArrayList<String> labels = new ArrayList<>();
                for(DllPair pair : objects)
                {
                    labels.add(pair.getLabel());
                }
                return labels;
            }
        }).start();
    }

    private String getSelectedPaymentMethodId()
    {
        // This local spinner is the same view as the paymentMethods field.
        Spinner paymentMethods = findViewById(R.id.pos_payment_form_payment_methods);
        String paymentMethodName = paymentMethods.getSelectedItem().toString();
        String paymentMethodId = "-1";

        // The loop has no break, so with duplicate labels the last match's id wins; with no match
        // the result is "-1".
        for(DllPair pair : dllPairs)
        {
            if(pair.getLabel().equals(paymentMethodName))
            {
                paymentMethodId = pair.getId();
            }
        }
        return paymentMethodId;
    }
}
