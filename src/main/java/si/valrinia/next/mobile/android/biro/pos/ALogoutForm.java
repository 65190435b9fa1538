/*
 * An Android screen that shows a column of full-width colored buttons for closing-time
 * point-of-sale work: X and Z reports, reprinting, cancelling and changing documents, and viewing
 * documents. The caller passes palette keys in an intent extra, and addButtonsToScreen turns each
 * key into a row through prepareButtonPalette and constructOneView, always adding a back row and a
 * logout row at the end. Each server action opens a progress dialog and runs a DllPOSApi call on a
 * new thread. When that call returns an invoice, it is stored in the static currentResponse and
 * handed back to the UI thread, which either shows a toast or starts ADocumentRenderer. The static
 * blagajnaClick flag links the back button in the list to onBackPressed.
 */
package si.valrinia.next.mobile.android.biro.pos;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.HashMap;

import si.valrinia.next.mobile.BuildConfig;
import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.android.ABase;
import si.valrinia.next.mobile.android.api.DllPOSApi;
import si.valrinia.next.mobile.android.api.communication.Responses.DllPOSInfoResponse;
import si.valrinia.next.mobile.android.api.communication.Responses.DllPOSInvoiceResponse;
import si.valrinia.next.mobile.android.api.communication.Responses.DllPOSSetResponse;
import si.valrinia.next.mobile.android.biro.cumulatives.AGenericCummulative;
import si.valrinia.next.mobile.android.biro.pos.printer.ThermalPrinterHandler;
import si.valrinia.next.mobile.android.navigation.ANavigation;
import si.valrinia.next.mobile.common.errorhandling.ServerErrorException;
import si.valrinia.next.mobile.common.errorhandling.SessionRestartedException;
import si.valrinia.next.mobile.common.errorhandling.UnauthorizedException;
import si.valrinia.next.mobile.common.storage.CCache;

public class ALogoutForm extends ABase {

	public static final int RESULT_CODE = 48921;
	/**
	 * Intent extra keys read in onCreate: a String array of palette keys for the rows, the order
	 * tab type, and the functionality name passed on to AGenericCummulative.
	 */
	public static final String EXTRA_BUTTONS_TO_RENDER = "EXTRABUTTONSTORENDER";
	public static final String EXTRA_ORDERTABTYPE = "EXTRAORDERTABTYPEAKIYEARJAIFD";
	public static final String EXTRA_PREGLEDDOKUMENTOV = "EXTRAPREGKEDDIJYNEBTAIVAKIGIYTFIRN";

	static final String TAG = "ALogoutForm_K";
	/**
	 * These are passed to the palette holders as their first references. constructOneView puts a
	 * new Button into the holder's own field, so this class does not assign these fields.
	 */
	Button btnXObracun, btnZObracun, btnZObracunPonovi, btnZObracunOdVceraj, btnPregledRacunov, btnLogout, btnBlagajna,
			btnSpremeniRacun, btnStornirajRacun, btnPonoviRacun;
	LinearLayout container;
	ThermalPrinterHandler printerHandler = null;
	/**
	 * Public and static. The worker threads write it and the UI runnables read it back after
	 * runOnUiThread, so only one report or invoice is held at a time.
	 */
	public static DllPOSInvoiceResponse currentResponse;
	/**
	 * Lets the anonymous runnables and listeners reach the outer activity for runOnUiThread and as
	 * the Intent context.
	 */
	ALogoutForm activity = this;
	String ordertabType;
	String pregledDokumentovKumulativa;

	/**
	 * Static flag. The BLAGAJNA button sets it just before calling onBackPressed, which reads it
	 * and then always clears it again.
	 */
	static boolean blagajnaClick = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pos_logout);
		// The container must be found before addButtonsToScreen runs, because every row is added
		// to it.
		container = findViewById(R.id.OrdersTab_Logout);
		// The caller must supply this array, because addButtonsToScreen iterates it directly.
		String[] buttonsToRender = getIntent().getStringArrayExtra(EXTRA_BUTTONS_TO_RENDER);
				ordertabType = getIntent().getStringExtra(EXTRA_ORDERTABTYPE);
				pregledDokumentovKumulativa = getIntent().getStringExtra(EXTRA_PREGLEDDOKUMENTOV);
				addButtonsToScreen(buttonsToRender);
	}

	@Override
	public void onBackPressed() {
		// super finishes this activity first. After that, in the flavorMain flavor only, a
		// hardware back press brings ANavigation to the top with CLEAR_TOP, while a press from the
		// BLAGAJNA button just returns to the caller.
		super.onBackPressed();
		if(BuildConfig.FLAVOR.equals("flavorMain")){
			if (!blagajnaClick) {
				Intent intent = new Intent(this, ANavigation.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}

		}
		blagajnaClick = false;
	}

	/**
	 * Asks for a Z report. The palette button passes "" and the reprint dialog passes the typed
	 * number. The response is checked on the UI thread.
	 */
	private void callZObracun(final String id) {
		progressSetMessageOpen(R.string.please_wait, "Tiskam");
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					DllPOSApi api = new DllPOSApi(null);
					currentResponse = api.getZObracun(id);
					// A null list or fewer than 3 lines counts as empty and gives a toast. With 2
					// lines the server's error message is shown, or a fallback if there is none.
					// Exactly 3 lines goes to the else branch, which closes the progress dialog
					// but opens nothing, since rendering needs more than 3. With 4 or more lines
					// ADocumentRenderer is started.
					if (currentResponse.getInvoice().getInvoiceLines() == null
							|| currentResponse.getInvoice().getInvoiceLines().size() < 3) {
						activity.runOnUiThread(new Runnable() {
							public void run() {
								progressClose();
								if (currentResponse.ErrorMessage() != null
										&& currentResponse.ErrorMessage().length() > 0) {
									showToast(currentResponse.ErrorMessage());
								} else {
									showToast("ZObracun empty");
								}
							}
						});
					} else {
						activity.runOnUiThread(new Runnable() {
							public void run() {
								progressClose();
								if (currentResponse.getInvoice().getInvoiceLines().size() > 3) {
									Intent intent = new Intent(activity, ADocumentRenderer.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									startActivityForResult(intent, ADocumentRenderer.RESULT_CODE);
								}
							}
						});
					}
				} catch (SessionRestartedException e) {
					// A null invoice fails here with a NullPointerException, which the generic
					// catch below passes to informUserOfError like any API failure.
					Log.d("DllPOSApi_K", Log.getStackTraceString(e));
					informUserOfError(e.getMessage());
				} catch (Exception e) {
					Log.d("DllPOSApi_K", Log.getStackTraceString(e));
					informUserOfError(e.getMessage());
				}

			}
		});
		t.start();
	}

	/**
	 * Follows the same threshold and error paths as callZObracun, but calls getZObracunVceraj with
	 * no number.
	 */
	private void callZObracunOdVceraj() {
		progressSetMessageOpen(R.string.please_wait, "Tiskam");
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					DllPOSApi api = new DllPOSApi(null);
					currentResponse = api.getZObracunVceraj();
					if (currentResponse.getInvoice().getInvoiceLines() == null
							|| currentResponse.getInvoice().getInvoiceLines().size() < 3) {
						activity.runOnUiThread(new Runnable() {
							public void run() {
								progressClose();
								if (currentResponse.ErrorMessage() != null
										&& currentResponse.ErrorMessage().length() > 0) {
									showToast(currentResponse.ErrorMessage());
								} else {
									showToast("ZObracun empty");
								}
							}
						});
					} else {
						activity.runOnUiThread(new Runnable() {
							public void run() {
								progressClose();
								if (currentResponse.getInvoice().getInvoiceLines().size() > 3) {
									Intent intent = new Intent(activity, ADocumentRenderer.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									startActivityForResult(intent, ADocumentRenderer.RESULT_CODE);
								}
							}
						});
					}
				} catch (SessionRestartedException e) {
					Log.d("DllPOSApi_K", Log.getStackTraceString(e));
					informUserOfError(e.getMessage());
				} catch (Exception e) {
					Log.d("DllPOSApi_K", Log.getStackTraceString(e));
					informUserOfError(e.getMessage());
				}

			}
		});
		t.start();
	}

	/**
	 * Follows the same flow as the Z report, with getXObracun and its own empty-report toast.
	 */
	private void callXObracun() {
		progressSetMessageOpen(R.string.please_wait, "Tiskam");
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					DllPOSApi api = new DllPOSApi(null);
					currentResponse = api.getXObracun();
					if (currentResponse.getInvoice().getInvoiceLines() == null
							|| currentResponse.getInvoice().getInvoiceLines().size() < 3) {
						activity.runOnUiThread(new Runnable() {
							public void run() {
								progressClose();
								if (currentResponse.ErrorMessage() != null
										&& currentResponse.ErrorMessage().length() > 0) {
									showToast(currentResponse.ErrorMessage());
								} else {
									showToast("XObracun empty");
								}
							}
						});
					} else {
						activity.runOnUiThread(new Runnable() {
							public void run() {
								progressClose();
								if (currentResponse.getInvoice().getInvoiceLines().size() > 3) {
									Intent intent = new Intent(activity, ADocumentRenderer.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									startActivityForResult(intent, ADocumentRenderer.RESULT_CODE);
								}
							}
						});
					}
				} catch (SessionRestartedException e) {
					Log.d("DllPOSApi_K", Log.getStackTraceString(e));
					informUserOfError(e.getMessage());
				} catch (Exception e) {
					Log.d("DllPOSApi_K", Log.getStackTraceString(e));
					informUserOfError(e.getMessage());
				}

			}
		});
		t.start();
	}

	/**
	 * Builds a number-only prompt. Confirming a non-empty entry hides the dialog and feeds the
	 * text to callZObracun as the report id.
	 */
	private void openReprintZObracunDialog() {
		final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
		TextView title = new TextView(activity);
		title.setText("Vpisi stevilko ZObracuna");
		title.setPadding(10, 10, 10, 10); // set padding of the title view
		title.setGravity(Gravity.CENTER);
		title.setTextColor(Color.BLACK);
		title.setTextSize(20);
		// this change the title
		alertDialog.setCustomTitle(title);

		final EditText obracunNumber = new EditText(activity);
		obracunNumber.setGravity(Gravity.CENTER);
		obracunNumber.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		obracunNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
		alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		alertDialog.setView(obracunNumber);
		obracunNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				String enteredObracunNumber = obracunNumber.getText().toString();
				// An empty entry is ignored and the dialog stays open. Returning false lets the
				// editor go on with its default handling.
				if (enteredObracunNumber.equals(""))
					return false;
				// event is null for soft-keyboard actions, so a hardware Enter and an IME Done are
				// tested separately.
				if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
						|| (actionId == EditorInfo.IME_ACTION_DONE)) {
					alertDialog.hide();
					callZObracun(enteredObracunNumber);
				}
				return false;
			}
		});

		alertDialog.show();
	}

	/**
	 * Fetches the last document number on a worker thread and only then builds the input on the UI
	 * thread. type must be "storno", "reprint" or "modify"; any other value just hides the dialog.
	 */
	private void openInvoiceSelectDialog(final String type) {
		// The progress dialog covers the getLastInvoice call. It is closed just before the prompt
		// is shown.
		progressOpen("Prosimo po\u010dakajte", getString(R.string.loading));
		final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
		TextView title = new TextView(activity);
		title.setText("Vnesi \u0161tevilko dokumenta");
		title.setPadding(10, 10, 10, 10); // set padding of the title view
		title.setGravity(Gravity.CENTER);
		title.setTextColor(Color.BLACK);
		title.setTextSize(20);
		// this change the title
		alertDialog.setCustomTitle(title);
		Thread t = new Thread(new Runnable() {
			public void run() {
				DllPOSApi api = new DllPOSApi(null);
				try {
					DllPOSInfoResponse response = api.getLastInvoice();
					final String lastInvoiceNumber = response.getInfo();
					activity.runOnUiThread(new Runnable() {
						public void run() {
							alertDialog.setMessage("\u0160tevilka zadnjega dokumenta: " + lastInvoiceNumber);
							Log.d(TAG, "\u0160tevilka zadnjega dokumenta: " + lastInvoiceNumber);
							final EditText invoiceNumber = new EditText(activity);
							invoiceNumber.setGravity(Gravity.CENTER);
							invoiceNumber.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
									ViewGroup.LayoutParams.WRAP_CONTENT));

							// The decimal flag lets the number contain a separator, unlike the Z
							// report prompt. The text reaches the chosen action unchanged.
							invoiceNumber.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
							alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

							alertDialog.setView(invoiceNumber);
							invoiceNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
								public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
									String enteredInvoiceNumber = invoiceNumber.getText().toString();
									if (enteredInvoiceNumber.equals(""))
										return false;
									// The numpad Enter key is also accepted here, which the Z
									// report prompt does not check.
									if (((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ||
											(event != null && (event.getKeyCode() == KeyEvent.KEYCODE_NUMPAD_ENTER))
											|| (actionId == EditorInfo.IME_ACTION_DONE))) {
										alertDialog.hide();
										if (type.equals("storno")) {
											stornoInvoice(enteredInvoiceNumber);
										} else if (type.equals("reprint")) {
											reprintInvoice(enteredInvoiceNumber);
										} else if (type.equals("modify")) {
											modifyInvoice(enteredInvoiceNumber);
										}
									}
									return false;
								}
							});
							progressClose();
							alertDialog.show();

						}
					});
				} catch (Exception e) {
					Log.d(TAG, e.getMessage() + Log.getStackTraceString(e));
					informUserOfError(e.getMessage());
				} catch (Throwable e) {
					Log.d(TAG, e.getMessage() + Log.getStackTraceString(e));
					informUserOfError(e.getMessage());
				}
			}
		});
		t.start();

	}

	/**
	 * Cancels a document. The cached RACUN_PRINT_LOCATION chooses between rendering the
	 * cancellation on this device and letting the server handle it.
	 */
	public void stornoInvoice(final String invoiceNumber) {
		progressSetMessageOpen(R.string.please_wait, R.string.printing_bill);

		Thread t = new Thread(new Runnable() {
			public void run() {

				try {
					CCache cache = new CCache("");
					// The default "LOCAL" applies when nothing is cached. A value other than
					// "LOCAL" or "REMOTE" runs neither branch, so the progress dialog is not
					// closed here.
					String mode = cache.loadString("RACUN_PRINT_LOCATION", "LOCAL");

					if (mode.equals("LOCAL")) // LOCAL
					{
						DllPOSApi api = new DllPOSApi(null);
						currentResponse = api.commitStornoLocal(invoiceNumber);

						// Uses the same line thresholds as the reports: fewer than 3 lines gives a
						// toast, and more than 3 renders the result with MODE "RACUN".
						if (currentResponse.getInvoice().getInvoiceLines() == null
								|| currentResponse.getInvoice().getInvoiceLines().size() < 3) {
							activity.runOnUiThread(new Runnable() {
								public void run() {
									progressClose();
									showToast("Ra\u010duna ni bilo mogo\u010de ponoviti.");
								}
							});
						} else {
							activity.runOnUiThread(new Runnable() {
								public void run() {
									progressClose();
									if (currentResponse.getInvoice().getInvoiceLines().size() > 3) {
										Intent intent = new Intent(activity, ADocumentRenderer.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
										intent.putExtra("MODE", "RACUN");
										startActivityForResult(intent, ADocumentRenderer.RESULT_CODE);
									}
								}
							});
						}
					} else if (mode.equals("REMOTE")) // REMOTE
					{
						DllPOSApi api = new DllPOSApi(null);
						// In remote mode the server does the work, so this method only closes the
						// progress dialog.
						api.commitStornoRemote(invoiceNumber);
						activity.runOnUiThread(new Runnable() {
							public void run() {
								progressClose();
							}
						});
					}
				} catch (ServerErrorException | IOException e) {
					informUserOfError(e.getMessage());
				} catch (UnauthorizedException e) {
					safelyLogOutWithErrorMessage(e.getMessage());
				} catch (SessionRestartedException e) {
					informUserOfError(e.getMessage());
				}
			}
		});
		t.start();
	}

	/**
	 * Reprints a document. It follows the same mode choice, thresholds and exception handling as
	 * stornoInvoice, with reprintInvoiceLocal and reprintInvoiceRemote.
	 */
	public void reprintInvoice(final String invoiceNumber) {
		progressSetMessageOpen(R.string.please_wait, R.string.printing_bill);

		Thread t = new Thread(new Runnable() {
			public void run() {

				try {
					CCache cache = new CCache("");
					String mode = cache.loadString("RACUN_PRINT_LOCATION", "LOCAL");

					if (mode.equals("LOCAL")) // LOCAL
					{
						DllPOSApi api = new DllPOSApi(null);
						currentResponse = api.reprintInvoiceLocal(invoiceNumber);

						if (currentResponse.getInvoice().getInvoiceLines() == null
								|| currentResponse.getInvoice().getInvoiceLines().size() < 3) {
							activity.runOnUiThread(new Runnable() {
								public void run() {
									progressClose();
									showToast("Ra\u010duna ni bilo mogo\u010de ponoviti.");
								}
							});
						} else {
							activity.runOnUiThread(new Runnable() {
								public void run() {
									progressClose();
									if (currentResponse.getInvoice().getInvoiceLines().size() > 3) {
										Intent intent = new Intent(activity, ADocumentRenderer.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
										intent.putExtra("MODE", "RACUN");
										startActivityForResult(intent, ADocumentRenderer.RESULT_CODE);
									}
								}
							});
						}
					} else if (mode.equals("REMOTE")) // REMOTE
					{
						DllPOSApi api = new DllPOSApi(null);
						api.reprintInvoiceRemote(invoiceNumber);
						activity.runOnUiThread(new Runnable() {
							public void run() {
								progressClose();
							}
						});
					}
				} catch (ServerErrorException | IOException e) {
					informUserOfError(e.getMessage());
				} catch (UnauthorizedException e) {
					safelyLogOutWithErrorMessage(e.getMessage());
				} catch (SessionRestartedException e) {
					informUserOfError(e.getMessage());
				}
			}
		});
		t.start();
	}

	public void modifyInvoice(final String invoiceNumber) {
		progressSetMessageOpen(R.string.please_wait, "");

		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					DllPOSApi api = new DllPOSApi(null);
					// The server is told which document to change first. Only then does this form
					// return RESULT_OK with CLICKEDTABLEINDEX "-1" to its caller and finish; an error
					// message from the server is shown instead and the form stays open.
					DllPOSSetResponse response = api.setChangeDocument(invoiceNumber);
					if (response.getErrorMessage() != null && response.getErrorMessage().length() > 0) {
						informUserOfError(response.getErrorMessage());
						// This path returns before progressClose runs.
						return;
					}
					activity.runOnUiThread(new Runnable() {
						public void run() {
							progressClose();
							// The inner post queues the result and finish as a later UI message,
							// so they run after progressClose.
							activity.runOnUiThread(new Runnable() {
								public void run() {
									Intent intent = new Intent();
									intent.putExtra("CLICKEDTABLEINDEX", "-1");
									setResult(Activity.RESULT_OK, intent);
									finish();
								}
							});
						}
					});
				} catch (Throwable e) {
					// String.valueOf keeps the log call working when the message is null.
					Log.d(TAG, String.valueOf(e.getMessage()));
					informUserOfError(e.getMessage());
				}
			}
		});
		t.start();

	}

	/**
	 * Opens the document list without waiting for a result. The functionality name is passed on as
	 * given in EXTRA_PREGLEDDOKUMENTOV, so it is null if the caller left it out.
	 */
	public void viewInvoicesFunctionality() {
		Intent intent = new Intent(activity, AGenericCummulative.class);
		intent.putExtra(AGenericCummulative.EXTRA_FUNCTIONALITY_NAME, pregledDokumentovKumulativa);
		startActivity(intent);
	}

	void addButtonsToScreen(String[] buttons) {
		HashMap<String, ButtonPropertyHolder> palette = prepareButtonPalette();

		// Every name must be a key of the palette, such as "btnlogoutXObracun", because
		// constructOneView reads fields of the holder it gets. The rows keep the order of the
		// array.
		for (String btnName : buttons) {
			ButtonPropertyHolder holder = palette.get(btnName);
			LinearLayout view = constructOneView(holder);
			container.addView(view);
		}
		// These two rows are always appended after the requested ones. For example,
		// {"btnlogoutXObracun", "btnlogoutZObracun"} gives four rows: XObračun, ZObračun, Nazaj na
		// seznam, Izhod. A key repeated in the array gives a second row, and the holder then
		// refers to the newest Button.
		container.addView(constructOneView(palette.get("BLAGAJNA")));
		container.addView(constructOneView(palette.get("LOGOUT")));
	}

	/**
	 * Builds a new map on every call, keyed by the names callers pass, with a label, a background
	 * color from resources and a click listener for each. Only BLAGAJNA and LOGOUT are added by
	 * this class itself.
	 */
	HashMap<String, ButtonPropertyHolder> prepareButtonPalette() {
		final int red_light = getResources().getColor(R.color.w8_red_light);
		final int blue_dark = getResources().getColor(R.color.w8_blue_dark);
		final int green_light = getResources().getColor(R.color.w8_green_light);
		final int orange_light = getResources().getColor(R.color.w8_orange_light);
		final int blue_light = getResources().getColor(R.color.w8_blue_light);

		HashMap<String, ButtonPropertyHolder> map = new HashMap<String, ButtonPropertyHolder>();

		map.put("btnlogoutXObracun", new ButtonPropertyHolder(btnXObracun, "XObra\u010dun", green_light,
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						callXObracun();
					}
				}));

		map.put("btnlogoutZObracun", new ButtonPropertyHolder(btnZObracun, "ZObra\u010dun", orange_light,
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The empty id asks for the current Z report rather than a numbered one.
						callZObracun("");
					}
				}));

		map.put("btnlogoutZObracunOdVceraj", new ButtonPropertyHolder(btnZObracunOdVceraj, "ZObracun od v\u010deraj",
				orange_light, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						callZObracunOdVceraj();
					}
				}));

		map.put("btnlogoutZObracunPonovitev", new ButtonPropertyHolder(btnZObracunPonovi, "Ponovi ZObracun",
				orange_light, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						openReprintZObracunDialog();
					}
				}));

		map.put("btnlogoutPregledRacunov", new ButtonPropertyHolder(btnPregledRacunov, "Pregled dokumentov",
				blue_light, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						viewInvoicesFunctionality();
					}
				}));
		map.put("btnlogoutPonovnoTiskajRacun", new ButtonPropertyHolder(btnPonoviRacun, "Ponovno tiskaj", blue_light,
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						openInvoiceSelectDialog("reprint");
					}
				}));
		map.put("btnlogoutStornirajRacun", new ButtonPropertyHolder(btnStornirajRacun, "Storniraj", blue_light,
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						openInvoiceSelectDialog("storno");
					}
				}));
		map.put("btnlogoutSpremeniObstojecRacun", new ButtonPropertyHolder(btnSpremeniRacun, "Spremeni obstoje\u010d dokument",
				blue_light, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						openInvoiceSelectDialog("modify");
					}
				}));

		map.put("BLAGAJNA", new ButtonPropertyHolder(btnBlagajna, "Nazaj na seznam", blue_dark,
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The flag must be set before onBackPressed so that the navigation restart
						// is skipped. onBackPressed then clears it.
						blagajnaClick = true;
						onBackPressed();
					}
				}));

		map.put("LOGOUT", new ButtonPropertyHolder(btnLogout, "Izhod", red_light, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The logout prompt is offered only while PROGRESS is null. Clicks at other times
				// do nothing.
				if (PROGRESS == null)
					showDialogDoYouWantToLogout();
			}
		}));
		return map;
	}

	/**
	 * Each row is a horizontal layout with height 0 and weight 2, so rows share the parent's
	 * height by weight. The button fills the row. The method writes the new Button back into
	 * holder.reference.
	 */
	private LinearLayout constructOneView(ButtonPropertyHolder holder) {
		LinearLayout innerContainer = new LinearLayout(this);
		innerContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 2f));
		innerContainer.setOrientation(LinearLayout.HORIZONTAL);
		innerContainer.setPadding(15, 10, 15, 10);
		holder.reference = new Button(this);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, 1f);
		holder.reference.setLayoutParams(params);
		holder.reference.setBackgroundColor(holder.backgroundColor);
		holder.reference.setText(holder.label);
		holder.reference.setTextColor(getResources().getColor(R.color.white));
		holder.reference.setOnClickListener(holder.listener);
		innerContainer.addView(holder.reference);

		return innerContainer;
	}

	/**
	 * Inner class holding what constructOneView needs for one row. reference is replaced each time
	 * the holder is rendered.
	 */
	class ButtonPropertyHolder {
		public Button reference;
		public String label;
		public int backgroundColor;
		View.OnClickListener listener;

		public ButtonPropertyHolder(Button ref, String label, int backgroundColor, View.OnClickListener listener) {
			this.reference = ref;
			this.label = label;
			this.backgroundColor = backgroundColor;
			this.listener = listener;
		}
	}

}
