/*
 * A settings screen for choosing and testing a Bluetooth receipt printer, and for showing the
 * stored "printer" setting, which holds a device address. The choose button hands the work to the
 * BluetoothHandler from getBluetoothHandler(), which runs discovery, shows a device list and
 * starts pairing. The activity's receivers feed Bluetooth discovery, pairing-request and
 * bond-state broadcasts back to that handler. They are created in onCreate, registered in onStart
 * and unregistered in onStop. When Bluetooth turns on or discovery finishes, savePrinter stores
 * the handler's last pair-attempt device address. The handler's own "printer ready" broadcast
 * refreshes the label.
 */
package si.valrinia.next.mobile.android.biro.pos.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.android.ABase;
import si.valrinia.next.mobile.common.BaseApp;

public class APrinterSettings extends ABase implements NavigationView.OnNavigationItemSelectedListener {
	static final String TAG = "my_BLUETOOTH";

	private Button buttonChooseAnotherPrinter;
	private TextView textviewPrinter;
	private Button buttonTestPrinter;

	private BroadcastReceiver bluetoothEnabledBroadcastReceiver;
	private BroadcastReceiver bluetoothDeviceDiscoveryBroadcastReceiver;
	private BroadcastReceiver bluetoothDevicePairingRequestBroadcastReceiver;
	private BroadcastReceiver bluetoothDevicePairingResultBroadcastReceiver;
	private BroadcastReceiver printerReadyBroadcastReceiver;
	private BroadcastReceiver bluetoothDiscoveryFinishedBroadcastReceiver;



	private ThermalPrinterHandler printerHandler;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		// The order matters: the layout must be inflated before setReferences looks up views, and
		// setContent and setCallbacks use the fields that setReferences fills.
		setLayout();
		setReferences();
		setContent();
		// The receivers are created here because onCreate always runs before onStart registers
		// them.
		setCallbacks();
	}

	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		setOnItemSelectedListener(item);
		// Returning false means the navigation view does not mark the tapped item as selected.
		return false;
	}

	@Override
	public void onStart() {
		super.onStart();

		// ACTION_DISCOVERY_FINISHED is in two filters here and below, so both receivers get it.
		// The handler hides its progress view and savePrinter runs, and neither call depends on
		// the other's order.
		registerReceiver(bluetoothEnabledBroadcastReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

		IntentFilter deviceDiscoveryBroadcastFilter = new IntentFilter();
		deviceDiscoveryBroadcastFilter.addAction(BluetoothDevice.ACTION_FOUND);
		deviceDiscoveryBroadcastFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		registerReceiver(bluetoothDeviceDiscoveryBroadcastReceiver, deviceDiscoveryBroadcastFilter);

		registerReceiver(bluetoothDevicePairingRequestBroadcastReceiver, new IntentFilter(BluetoothDevice.ACTION_PAIRING_REQUEST));

		registerReceiver(bluetoothDevicePairingResultBroadcastReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));

		// This custom action is the package name followed by a string resource.
		// BluetoothHandler.broadcastPrinterReadyIntent builds the same string, so that is the only
		// sender this filter matches.
		registerReceiver(printerReadyBroadcastReceiver, new IntentFilter(getApplicationInfo().packageName + getString(R.string.printer_ready)));

		registerReceiver(bluetoothDiscoveryFinishedBroadcastReceiver, new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));

		Log.d(TAG, "Receivers registered");
	}

	@Override
	public void onStop() {
		super.onStop();

		// Each unregister mirrors a registration in onStart. Unregistering a receiver that is not
		// registered throws IllegalArgumentException, so the two lists must stay in step.
		unregisterReceiver(bluetoothEnabledBroadcastReceiver);
		unregisterReceiver(bluetoothDeviceDiscoveryBroadcastReceiver);
		unregisterReceiver(bluetoothDevicePairingRequestBroadcastReceiver);
		unregisterReceiver(bluetoothDevicePairingResultBroadcastReceiver);
		unregisterReceiver(printerReadyBroadcastReceiver);
		unregisterReceiver(bluetoothDiscoveryFinishedBroadcastReceiver);
	}


	/**
	 * Private methods
	 */

	private void buttonChooseAnotherPrinter() {
		getBluetoothHandler().promptUserToChooseOtherDevice();
	}

	private void buttonTestPrinter() {
		// Devices flagged IS_SUNMI skip the Bluetooth test print and only show a long toast.
		if (!BaseApp.IS_SUNMI) {
			ThermalPrinterHandler.printInvoiceTestWithRetry(printerHandler, this);
		} else {
			Toast.makeText(this, "Naprava SUNMI ima že vgrajen tiskalnik, zato ga ni potrebno nastavljati!",
					Toast.LENGTH_LONG).show();
		}
	}

	private void broadcastBluetoothEnabled(Context context, Intent intent) {
		Log.d(TAG, "broadcastBluetoothEnabled");

		final String action = intent.getAction();

		if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
			// A missing extra gives -1, which matches no adapter state, so nothing happens.
			final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
			if (state == BluetoothAdapter.STATE_ON) {
				try {
					// The progress opened by BluetoothHandler.ensureBluetoothEnabled while turning
					// Bluetooth on is replaced here and then closed once savePrinter returns.
					progressSetMessageOpen(R.string.please_wait, R.string.testing_printer_connection);
					savePrinter();
					progressClose();
				} catch (Exception e) {
					progressClose();
					// On failure, the user is sent back into discovery so that another printer can
					// be chosen.
					getBluetoothHandler().promptUserToChooseOtherDevice();
				}
			}
		}
	}

	private void broadcastDeviceDiscovery(Context context, Intent intent) {
		Log.d(TAG, "broadcastDeviceDiscovery");
		getBluetoothHandler().handleDeviceDiscoveryBroadcastIntent(intent);
	}

	private void broadcastDevicePairingRequest(Context context, Intent intent) {
		Log.d(TAG, "broadcastDevicePairingRequest");
		getBluetoothHandler().handleDevicePairingRequestBroadcastIntent(intent);
	}

	private void broadcastDevicePairingResult(Context context, Intent intent) {
		Log.d(TAG, "broadcastDevicePairingResult");
		getBluetoothHandler().handleDevicePairingResultBroadcastIntent(intent);
	}

	private void broadcastPrinterReady() {
		Log.d(TAG, "broadcastPrinterReady");
		// The label is read back from settings, where the handler has already saved the bonded
		// device's address before it sends this broadcast.
		textviewPrinter.setText(settings.get("printer", getString(R.string.NO_PRINTER_SELECTED)));
	}

	private void broadcastDiscoveryFinished() {
		Log.d(TAG, "broadcastDiscoveryFinished");
		// If no device has been picked yet, getLastPairAttemptDevice returns null. savePrinter
		// then catches the NullPointerException and logs it, leaving the stored printer unchanged.
		savePrinter();
	}




	/**
	 * Resources.getDrawable(int) is deprecated, so that warning is suppressed for this method.
	 */
	@SuppressWarnings("deprecation")
	private void setLayout() {
		wrapNavigationDrawerAroundFunctionalityLayout(R.layout.activity_printer_settings, R.menu.printer_settings);

		setTitle(R.string.printer_settings);


		Toolbar toolbar = findViewById(R.id.ToolbarBlue);
		if (toolbar != null) {
			toolbar.setOverflowIcon(getResources().getDrawable(R.drawable.ic_settings_white));
		}

		setSupportActionBar(toolbar);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			// The toolbar shows no home or up affordance, because navigation goes through the
			// drawer that wraps the layout.
			actionBar.setHomeButtonEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setDisplayShowHomeEnabled(false);
		}
	}

	private void setReferences() {
		buttonChooseAnotherPrinter = findViewById(R.id.PrinterSettings_Button_ChooseAnotherPrinter);
		textviewPrinter = findViewById(R.id.PrinterSettings_Textview_Printer);
		buttonTestPrinter = findViewById(R.id.PrinterSettings_Button_TestPrinter);
	}

	private void setContent() {
		// When no "printer" setting exists yet, the label shows the NO_PRINTER_SELECTED text.
		textviewPrinter.setText(settings.get("printer", getResources().getString(R.string.NO_PRINTER_SELECTED)));
	}

	private void setCallbacks() {
		setButtonCallbacks();
		setBroadcastReceiverCallbacks();
	}

	private void setButtonCallbacks() {
		buttonChooseAnotherPrinter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buttonChooseAnotherPrinter();
			}
		});

		buttonTestPrinter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				buttonTestPrinter();
			}
		});


	}

	private void setBroadcastReceiverCallbacks() {
		bluetoothEnabledBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcastBluetoothEnabled(context, intent);
			}
		};

		bluetoothDeviceDiscoveryBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcastDeviceDiscovery(context, intent);
			}
		};

		bluetoothDevicePairingRequestBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcastDevicePairingRequest(context, intent);
			}
		};

		bluetoothDevicePairingResultBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcastDevicePairingResult(context, intent);
			}
		};

		printerReadyBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcastPrinterReady();
			}
		};

		bluetoothDiscoveryFinishedBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcastDiscoveryFinished();
			}
		};
	}

	private void savePrinter() {
		Log.d(TAG, "SAVE PRINTER 1");
		try {
			// A null last pair-attempt device throws here, before anything is written, and the
			// catch below swallows it.
			settings.set("printer", getBluetoothHandler().getLastPairAttemptDevice().getAddress());
			Log.d(TAG, "SAVE PRINTER 2");
			settings.save(this);
			Log.d(TAG, "SAVE PRINTER 3");
			// The device address is used as the default for the read-back, so the label shows that
			// address even if the lookup returns nothing.
			textviewPrinter.setText(settings.get("printer", getBluetoothHandler().getLastPairAttemptDevice().getAddress()));

			Log.d(TAG, "SAVE PRINTER 4");
		} catch (Exception ex) {
			Log.d(TAG, ex.getMessage() + ex.getStackTrace());
		}
		Log.d(TAG, "SAVE PRINTER 5");

	}
}
