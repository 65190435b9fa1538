/*
 * Collects the payment method, and a buyer tax number when none was supplied, then returns them to
 * the caller. onCreate binds views, wires both buttons, and starts getTotal on a worker thread. On
 * success, getTotal shows the total and, from the UI thread, starts getPaymentMethods, which loads
 * the list from the cache or server, fills the spinner and reveals the form. The two loads
 * therefore run one after the other and share one session-restart counter. Confirm returns the
 * selected method's id and, unless a buyer came in the intent, the typed tax number.
 */
package si.valrinia.next.mobile.android.biro.pos;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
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
import si.valrinia.next.mobile.android.api.communication.Responses.DllBaseResponse;
import si.valrinia.next.mobile.android.api.communication.Responses.DllPOSInfoResponse;
import si.valrinia.next.mobile.android.api.communication.Responses.DllPOSPairListResponse;
import si.valrinia.next.mobile.android.api.communication.Responses.DllPOSPairListResponse.DllPair;
import si.valrinia.next.mobile.android.biro.pos.ordertab.AOrderTab;
import si.valrinia.next.mobile.android.caching.COrderTabCache;
import si.valrinia.next.mobile.common.errorhandling.ResponseIsNullError;
import si.valrinia.next.mobile.common.errorhandling.ServerErrorException;
import si.valrinia.next.mobile.common.errorhandling.SessionRestartedException;
import si.valrinia.next.mobile.common.errorhandling.UnauthorizedException;

public class APaymentForm extends AForm
{
    public static final int RESULT_CODE = 5004;
    public static final String SELECTED_PAYMENT_METHOD_CODE = "POSSELECTEDPAYMENTMETHOD";
    public static final String SELECTED_TAX_NUMBER_CODE = "POSPAYMENTFORMSELECTEDTAXNUMBER";
    /**
     * Extra carrying the buyer. A missing value, or exactly "NOT SET" or "not set", counts as no
     * buyer; any other casing is treated as a real buyer.
     */
    public static final String SELECTED_BUYER = "POSPAYMENTFORMSELECTEDBUYER";

    private LinearLayout paymentForm;
    private Button paymentFormConfirm;
    private Button paymentFormCancel;
    private ArrayList<DllPair> dllPairs;
    /**
     * When true, confirm leaves the tax number extra out entirely, so the caller keeps the buyer
     * it passed.
     */
    boolean buyerAlreadySetOnCreate = false;
    /**
     * Reset to 0 after each successful call, so getPaymentMethods starts fresh after getTotal
     * succeeds. The post-increment check passes for 0, 1 and 2, giving three retries, and on the
     * fourth restart 3 < 3 fails and the error is shown.
     */
    int numberOfSessionRestartsOnSameMethod = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pos_payment_form);

        setReferences();
        setOnClickListeners();
        getTotal();

        String buyerFromIntent = getIntent().getStringExtra(SELECTED_BUYER);
        EditText taxNumber = findViewById(R.id.pos_payment_form_name_tax_number);

        if(buyerFromIntent == null || buyerFromIntent.equals("NOT SET") || buyerFromIntent.equals("not set"))
        {
            // With no buyer given, the field expects a tax number, so it gets a numeric keyboard.
            taxNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        else
        {
            buyerAlreadySetOnCreate = true;
            // Focus is cleared before the text is set and the field becomes unfocusable, leaving
            // the passed buyer shown but not editable.
            taxNumber.clearFocus();
            taxNumber.setText(buyerFromIntent);
            taxNumber.setFocusable(false);
        }
    }

    @Override
    public void onBackPressed()
    {
        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    private void setReferences()
    {
        paymentForm = findViewById(R.id.OrdersTab_PaymentForm);
        paymentFormConfirm = findViewById(R.id.OrdersTab_PaymentForm_Confirm);
        paymentFormCancel = findViewById(R.id.OrdersTab_PaymentForm_Cancel);
    }

    private void setOnClickListeners()
    {
        paymentFormCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                APaymentForm.this.onBackPressed();
            }
        });

        paymentFormConfirm.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent();
                // Besides RESULT_OK, the intent carries "result" = "OK" for callers that check the
                // extra.
                intent.putExtra("result", "OK");
                // "-1" is sent when the spinner label matches no loaded pair.
                intent.putExtra(SELECTED_PAYMENT_METHOD_CODE, getSelectedPaymentMethodId());

                if(!buyerAlreadySetOnCreate)
                {
                    intent.putExtra(SELECTED_TAX_NUMBER_CODE, getEditTextText(R.id.pos_payment_form_name_tax_number));
                }

                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void getTotal()
    {
        progressSetMessageOpen(R.string.please_wait, R.string.getting_total_sum);

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    DllPOSInfoResponse response = new DllPOSApi(null).getTotal(null);
                    checkResponseForFailure(response);
                    final String total = response.getInfo();
                    // Reset before moving on, so restarts counted for getTotal do not reduce the
                    // retries left for getPaymentMethods.
                    numberOfSessionRestartsOnSameMethod = 0;

                    activity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            TextView textviewTotal = findViewById(R.id.pos_payment_form_total);
                            if (textviewTotal != null)
                            {
                                // The server's decimal point becomes a comma and the euro sign is
                                // appended, e.g. "12.50" is shown as "12,50 €".
                                textviewTotal.setText(String.format("%s €", total.replace('.', ',')));
                            }
                            // Started from here so the payment methods load only after the total
                            // has been fetched successfully.
                            getPaymentMethods();
                        }
                    });
                }
                catch (ServerErrorException | IOException e) { informUserOfError(e.getMessage()); }
                catch (ResponseIsNullError | UnauthorizedException e) { safelyLogOutWithErrorMessage(e.getMessage()); }
                catch (SessionRestartedException e)
                {
                    activity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // The retry is started again from the UI thread, which opens a new
                            // worker thread.
                            if(numberOfSessionRestartsOnSameMethod++ < 3)
                            {
                                getTotal();
                            }
                            else
                            {
                                informUserOfError(getResources().getString(R.string.call_failed_after_multiple_session_restarts));
                            }
                        }
                    });
                }
            }
        }).start();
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
                    // Starts as an empty, non-null response so that on a cache hit the failure
                    // check below passes; only a null response from the server triggers the
                    // logout.
                    DllPOSPairListResponse allPaymentMethods = new DllPOSPairListResponse();
                    COrderTabCache ordertabCache = new COrderTabCache(AOrderTab.ordertabType);
                    dllPairs = ordertabCache.getPaymentTypes();

                    if(dllPairs == null)
                    {
                        allPaymentMethods = new DllPOSApi(null).getPaymentMethods();
                        ordertabCache.setPaymentTypes(allPaymentMethods);
                        dllPairs = ordertabCache.getPaymentTypes();
                    }

                    checkResponseForFailure(allPaymentMethods);
                    numberOfSessionRestartsOnSameMethod = 0;

                    activity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            populateSpinner((Spinner) findViewById(R.id.pos_payment_form_payment_methods), getPaymentMethodLabels(dllPairs));
                            paymentForm.setVisibility(View.VISIBLE);
                            progressClose();
                        }
                    });
                }
                catch (ServerErrorException | IOException e) { informUserOfError(e.getMessage()); }
                catch (ResponseIsNullError | UnauthorizedException e) { safelyLogOutWithErrorMessage(e.getMessage()); }
                catch (SessionRestartedException e)
                {
                    activity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if(numberOfSessionRestartsOnSameMethod++ < 3)
                            {
                                getPaymentMethods();
                            }
                            else
                            {
                                informUserOfError(getResources().getString(R.string.call_failed_after_multiple_session_restarts));
                            }
                        }
                    });
                }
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

    /**
     * Callers catch ResponseIsNullError and log the user out with this message.
     */
    private void checkResponseForFailure(DllBaseResponse response) throws ResponseIsNullError
    {
        if(response == null)
        {
            throw new ResponseIsNullError(getResources().getString(R.string.you_were_logged_out_because_server_requests_kept_failing));
        }
    }

    private String getSelectedPaymentMethodId()
    {
        Spinner paymentMethods = findViewById(R.id.pos_payment_form_payment_methods);
        String paymentMethodName = paymentMethods.getSelectedItem().toString();
        String paymentMethodId = "-1";

        // No break: with duplicate labels the last match's id is returned, otherwise "-1".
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
