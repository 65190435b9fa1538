/*
 * Discount dialog that loads discount types on a worker thread, fills a spinner with their labels
 * and returns the chosen discount to the caller. The types come from the order tab cache, or from
 * the POS API when the cache has none. ALL returns result "ALL", and SELECTED also hands back the
 * item set received under SELECTED_ITEMS_CODE. The discount is either a typed value from 0 to 100
 * or the id of the chosen type. When no types exist, the spinner row is hidden and the value field
 * is shown instead. Cancel and back return RESULT_CANCELED.
 */
package si.valrinia.next.mobile.android.biro.pos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.android.AForm;
import si.valrinia.next.mobile.android.api.DllPOSApi;
import si.valrinia.next.mobile.android.api.communication.Responses.DllBaseResponse;
import si.valrinia.next.mobile.android.api.communication.Responses.DllPOSPairListResponse;
import si.valrinia.next.mobile.android.api.communication.Responses.DllPOSPairListResponse.DllPair;
import si.valrinia.next.mobile.android.biro.pos.ordertab.AOrderTab;
import si.valrinia.next.mobile.android.caching.COrderTabCache;
import si.valrinia.next.mobile.common.errorhandling.ResponseIsNullError;
import si.valrinia.next.mobile.common.errorhandling.ServerErrorException;
import si.valrinia.next.mobile.common.errorhandling.SessionRestartedException;
import si.valrinia.next.mobile.common.errorhandling.UnauthorizedException;

public class ADiscountsForm extends AForm {

	public static final String SELECTED_DISCOUNT_TYPE_CODE = "POSSELECTEDDISCOUNTTYPE";
	public static final String SELECTED_ITEMS_CODE = "POSORDERTABSELECTEDORDERS";
	public final static int RESULT_CODE = 5003;
	static final String TAG = "ADiscountsForm_K";

	private Button all, selected, cancel;
	private LinearLayout discountsForm;
	private ArrayList<DllPair> discountTypes;
	private EditText discountValue;
	private HashSet<Integer> selectedItems;

	/**
	 * Counts consecutive session restarts while loading and is reset to 0 after a successful load.
	 * A retry happens while the count is below 3 before it is incremented, so counts 0, 1 and 2
	 * retry and the fourth restart shows an error.
	 */
	int numberOfSessionRestartsOnSameMethod = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pos_discount_form);
		setReferences();
		setOnClickListeners();
		// The caller must supply extras; the set is only passed back by the SELECTED button.
		selectedItems = (HashSet<Integer>) getIntent().getExtras().get(SELECTED_ITEMS_CODE);
		getDiscountTypes();
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		setResult(Activity.RESULT_CANCELED, intent);
		finish();
	}

	private void setReferences() {
		discountsForm = findViewById(R.id.OrdersTab_DiscountForm);
		all = findViewById(R.id.OrdersTab_DiscountForm_All);
		selected = findViewById(R.id.OrdersTab_DiscountForm_Selected);
		cancel = findViewById(R.id.OrdersTab_DiscountForm_Cancel);
		discountValue =findViewById(R.id.pos_discount_form_discount_value);
	}

	private void setOnClickListeners() {
		all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("result", "ALL");
				// A typed value takes priority over the spinner. The range is 0 to 100 inclusive:
				// "12.5" passes, while "150" or "abc" show a toast and keep the form open, as an
				// empty field does when no discount type is chosen. The raw text is returned, so
				// "12.50" stays "12.50".
				if(discountValue.getText().toString().length()>0 || ((Spinner) findViewById(R.id.pos_discount_form_discount_types)).getSelectedItem() == null){
					try{
						double vrednost = Double.parseDouble(discountValue.getText().toString());
						if (vrednost > 100 || vrednost < 0)
							throw new Exception("some");
					}catch (Exception e){
						Toast.makeText(ADiscountsForm.this,"Količina popusta mora biti številka med 0 in 100",Toast.LENGTH_LONG).show();
						return;
					}
					data.putExtra(SELECTED_DISCOUNT_TYPE_CODE, discountValue.getText().toString());
				}else {
					// Reached only when the field is empty and the spinner has a selection, so the
					// chosen type's id is returned.
					data.putExtra(SELECTED_DISCOUNT_TYPE_CODE, getSelectedDiscountsMethodId());
					Log.d(TAG,"DISCOUNT TYPE SELECTED = "+getSelectedDiscountsMethodId());
				}
				setResult(RESULT_OK, data);
				finish();
			}
		});
		selected.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent data = new Intent();
				data.putExtra(SELECTED_ITEMS_CODE, selectedItems);
				// Uses the same validation as ALL, but the item set is added first and the result
				// is "SELECTED".
				if(discountValue.getText().toString().length()>0 || ((Spinner) findViewById(R.id.pos_discount_form_discount_types)).getSelectedItem() == null){
					try{
						double vrednost = Double.parseDouble(discountValue.getText().toString());
						if (vrednost > 100 || vrednost < 0)
							throw new Exception("some");
					}catch (Exception e){
						Toast.makeText(ADiscountsForm.this,"Količina popusta mora biti številka med 0 in 100",Toast.LENGTH_LONG).show();
						return;
					}
					data.putExtra(SELECTED_DISCOUNT_TYPE_CODE, discountValue.getText().toString());
				}else {
					data.putExtra(SELECTED_DISCOUNT_TYPE_CODE, getSelectedDiscountsMethodId());
					Log.d(TAG,"DISCOUNT TYPE SELECTED = "+getSelectedDiscountsMethodId());
				}
				data.putExtra("result", "SELECTED");
				setResult(RESULT_OK, data);
				finish();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	private void getDiscountTypes() {
		progressSetMessageOpen(R.string.please_wait, R.string.getting_payment_methods);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// On a cache hit this stays a fresh non-null response, so
					// checkResponseForFailure passes; only a null API response leads to logout.
					DllPOSPairListResponse discountTypesResponse = new DllPOSPairListResponse();
					COrderTabCache cache = new COrderTabCache(AOrderTab.ordertabType);
					discountTypes = cache.getDiscounts();
					if (discountTypes == null) {
						discountTypesResponse = new DllPOSApi(null).getDiscountTypes();
						cache.setDiscounts(discountTypesResponse);
						// The list is read back from the cache so that the spinner shows the same
						// list a later cache hit would return.
						discountTypes = cache.getDiscounts();
					}
					checkResponseForFailure(discountTypesResponse);


					numberOfSessionRestartsOnSameMethod = 0;
					// Spinner and visibility changes must run on the main thread, not on this
					// worker thread.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(discountTypes.size()>0) {
								populateSpinner((Spinner) findViewById(R.id.pos_discount_form_discount_types), getDiscountMethodLabels(discountTypes));
							}else{
								findViewById(R.id.pos_discount_form_layout_discount_type).setVisibility(View.GONE);
								findViewById(R.id.pos_discount_form_layout_discount_value).setVisibility(View.VISIBLE);
								discountValue.setGravity(Gravity.CENTER);
								discountValue.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
							}
							progressClose();
						}
					});
				} catch (ServerErrorException|IOException e) {
					informUserOfError(e.getMessage());
				} catch (ResponseIsNullError|UnauthorizedException e) {
					safelyLogOutWithErrorMessage(e.getMessage());
				} catch (SessionRestartedException e) {
					// The retry starts from the UI thread; getDiscountTypes opens the progress
					// message again and spawns a new worker thread.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(numberOfSessionRestartsOnSameMethod++<3) {
								getDiscountTypes();
							}
							else{
								informUserOfError(getResources().getString(R.string.call_failed_after_multiple_session_restarts));
							}
						}
					});
				}
			}

			// Labels keep the order of the discount list, so spinner positions line up with
			// discountTypes.
			private ArrayList<String> getDiscountMethodLabels(ArrayList<DllPair> discounts) {
				ArrayList<String> discountLabels = new ArrayList<>();
				for (DllPair dllPair : discounts) {
					discountLabels.add(dllPair.getLabel());
				}
				return discountLabels;
			}
		}).start();
	}

	private void checkResponseForFailure(DllBaseResponse response) throws ResponseIsNullError{
		if (response == null) throw new ResponseIsNullError(getResources().getString(R.string.you_were_logged_out_because_server_requests_kept_failing));
	}

	private String getSelectedDiscountsMethodId() {
		Spinner spinner = findViewById(R.id.pos_discount_form_discount_types);
		// The selection is non-null here because both callers reach this only when the spinner has
		// a selected item.
		String selectedDiscountLabel = spinner.getSelectedItem().toString();
		// "-1" is returned when no label matches; if several pairs share a label, the last one
		// wins.
		String selectedDiscountId = "-1";


		for (DllPair dllPair : discountTypes) {
			if (dllPair.getLabel().equals(selectedDiscountLabel)) {
				selectedDiscountId = dllPair.getId();
			}
		}
		return selectedDiscountId;
	}

}
