/*
 * Bluetooth support for picking a printer, pairing with it and connecting to it, driven by an
 * ABase activity that forwards its Bluetooth broadcasts here. promptUserToChooseOtherDevice turns
 * Bluetooth on if needed and checks location permissions. It then starts discovery and a dialog
 * listing found devices whose names are in supportedDevices. Tapping one creates a bond, starts a
 * timeout and records lastPairAttemptDevice. The pairing-request handler sets that device's PIN,
 * and a BONDING-to-BONDED change saves its address as the "printer" setting and broadcasts
 * "printer ready". The static getSocketToDevice later opens an RFCOMM socket to that stored
 * device.
 */
package si.valrinia.next.mobile.android.biro.pos.printer;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.android.ABase;
import si.valrinia.next.mobile.android.api.communication.views.ProgressView;
import si.valrinia.next.mobile.android.biro.pos.pojos.DiscoveredBluetoothDevices;

public class BluetoothHandler {
    /**
     * The request code given to requestPermissions; the permission-result callback returns it so
     * that the result can be matched.
     */
    public static final int MY_PERMISSIONS_REQUEST_FOR_BLUETOOTH_DISCOVERY = 1;
    private static final String TAG = "my_BLUETOOTH";
    /**
     * Discovery results require location permission on newer Android versions, so both entries
     * must be granted before discovery starts.
     */
    private static final String bluetoothPermissions[] = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * This is static and set lazily in startBluetoothDiscoveryOfAvailableDevices.
     * stopBluetoothDiscovery uses it without a null check, so it relies on discovery having been
     * started first.
     */
    private static BluetoothAdapter bluetoothAdapter;


    /**
     * 10000 ms, so a bond that is still pending or failed after 10 seconds reopens the chooser
     * dialog.
     */
    private final long MAX_TIME_FOR_BONDING_SECONDS_MILLI = 10000;
    /**
     * 24000 ms, so discovery is cancelled after 24 seconds if the user has not picked a device.
     */
    private static final long MAX_TIME_FOR_BLUETOOTH_DISCOVERY_SECONDS_MILLI = 24000;
    /**
     * Set when the user taps a device. It is read by the pairing-request and bond-result handlers
     * and by APrinterSettings.savePrinter, and it stays null until the first tap.
     */
    private BluetoothDevice lastPairAttemptDevice;
    private DiscoveredBluetoothDevices discoveredBluetoothDevices;
    private ArrayAdapter printerListAdapter;

    private Handler deviceDiscoveryTimeoutTimerHandler;
    private Handler deviceBondingTimeoutTimerHandler;
    private Context context;
    private AlertDialog dialogDiscoverPrinters;
    private ProgressView progressDialog;
    private ArrayList<String> supportedDevices;




    /**
     * Constructors
     */

    public BluetoothHandler(Context context) {
        this.context = context;

        discoveredBluetoothDevices = new DiscoveredBluetoothDevices(context);
        // The adapter is backed by the discoveredBluetoothDevices list itself, so each change to
        // that list must be followed by notifyDataSetChanged for the dialog to show it.
        printerListAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, discoveredBluetoothDevices);

        supportedDevices = new ArrayList<String>();
        // Names must match exactly. The discovery filter uses this list, and getDevicePin switches
        // on the same names.
        supportedDevices.add("RPP02N");
        supportedDevices.add("DPP-350");

    }






    /**
     * Public static methods
     */

    public static void ensureBluetoothEnabled(ABase activity) {
        // Bluetooth state is reported through exceptions. A missing adapter gives a toast, and an
        // adapter that is turned off gets an enable request with a progress message.
        try {
            BluetoothHandler.isBluetoothEnabled();
        } catch (BluetoothNotSupportedException e) {
            activity.showToast(R.string.bluetooth_unsupported);
        } catch (BluetoothNotEnabledException e) {
            try {
                // This progress is not closed here. APrinterSettings closes it when the STATE_ON
                // broadcast arrives.
                activity.progressSetMessageOpen(R.string.please_wait, R.string.turning_on_bluetooth);
                BluetoothHandler.enableBluetooth();
            } catch (BluetoothNotSupportedException e1) {
                activity.showToast(R.string.bluetooth_unsupported);
            }
        }
    }

    /**
     * Returns normally only when an adapter exists and is on. A null default adapter means the
     * device has no Bluetooth.
     */
    public static void isBluetoothEnabled() throws BluetoothNotSupportedException, BluetoothNotEnabledException {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (bluetoothAdapter == null) {
            throw new BluetoothNotSupportedException();
        }

        if (!bluetoothAdapter.isEnabled()) {
            throw new BluetoothNotEnabledException();
        }
    }

    public static void enableBluetooth() throws BluetoothNotSupportedException {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (bluetoothAdapter == null) {
            throw new BluetoothNotSupportedException();
        }

        // enable() only starts turning the adapter on and returns before it is on, so callers must
        // not expect the adapter to be ready when this returns.
        bluetoothAdapter.enable();
    }




    /**
     * Public methods
     */

    public boolean areBluetoothDiscoveryPermissionsGranted() {

        // Returns false at the first permission not yet granted, so true means both permissions
        // are held.
        for (String bluetoothPermission : bluetoothPermissions) {
            if (ContextCompat.checkSelfPermission(context, bluetoothPermission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    public void getBluetoothDiscoveryPermissions() {
        // The context must be an Activity here, and elsewhere in this class it is cast to ABase.
        ActivityCompat.requestPermissions((Activity) context, bluetoothPermissions, MY_PERMISSIONS_REQUEST_FOR_BLUETOOTH_DISCOVERY);
    }

    public void handleDeviceDiscoveryBroadcastIntent(Intent intent) {
        String action = intent.getAction();

        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            // Devices with a null or unlisted name are only logged. For example, a device named
            // "DPP-350" is added and shown, while any other name is disregarded.
            if (supportedDevices.contains(device.getName())) {
                discoveredBluetoothDevices.addDevice(device);
                printerListAdapter.notifyDataSetChanged();
                Log.d(TAG, "Discovered and added device: " + device.getName());
            } else {
                Log.d(TAG, "Discovered and disregarded device: " + device.getName());
            }
        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            Log.d(TAG, "ACTION DISCOVERY FINISHED");
            // progressDialog is null until the first chooser dialog is built, which is why it is
            // checked here.
            if (progressDialog != null)
                progressDialog.setVisibility(View.GONE);
        }
    }

    public void handleDevicePairingRequestBroadcastIntent(Intent intent) {
        String action = intent.getAction();

        if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
            // The PIN comes from the stored device, not the intent's device. Both the tap handler
            // and the receiver run on the main thread, so the field is set before this broadcast
            // is handled.
            lastPairAttemptDevice.setPin(getDevicePin(lastPairAttemptDevice));
        }
    }

    public void handleDevicePairingResultBroadcastIntent(Intent intent) {
        Log.d(TAG, "on pairing result");
        final String action = intent.getAction();

        if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
            ((ABase)context).progressClose();
            final int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
            final int prevState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR);

            // Only the BONDING-to-BONDED step saves. For example, NONE to BONDING only closes the
            // progress, and a missing extra reads as ERROR and matches nothing.
            if (state == BluetoothDevice.BOND_BONDED && prevState == BluetoothDevice.BOND_BONDING) {

                // Cancelling the timer stops the bonding timeout from reopening the chooser after
                // a successful bond.
                deviceBondingTimeoutTimerHandler.removeCallbacksAndMessages(null);

                try {
                    ABase.settings.set("printer", lastPairAttemptDevice.getAddress());
                    ABase.settings.save(context);
                    // Sent only after the address is saved, so the settings screen can read it
                    // back when the broadcast arrives.
                    broadcastPrinterReadyIntent();
                } catch (Exception e) {
                    e.printStackTrace();
                    ((ABase)context).showToast(e.getMessage());
                }
            }
        }
    }

    /**
     * Connects to the bonded device whose address is the "printer" setting. An empty set, or one
     * without that device, throws.
     */
    public static BluetoothSocket getSocketToDevice(BluetoothAdapter bluetoothAdapter) throws IOException, NoMobileDevicesFoundException {
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();

        if (pairedDevices.size() > 0) {
            // Connects to the stored printer
            for (BluetoothDevice device : pairedDevices) {
                // The first bonded device whose address equals the stored setting is connected and
                // returned. If the setting is missing, "" matches no address.
                if (device.getAddress().equals(ABase.settings.get("printer", "")))
                    return createRfcommSocketToDevice(device);
            }
        } else {
            throw new NoMobileDevicesFoundException();
        }

        // Reached when no bonded device is the stored printer.
        throw new NoMobileDevicesFoundException();
    }

    public void promptUserToChooseOtherDevice() {
        // If Bluetooth was only just being enabled, startDiscovery returns false below and no
        // dialog appears.
        ensureBluetoothEnabled((ABase)context);

        if (!areBluetoothDiscoveryPermissionsGranted()) {
            // When permissions are missing, only the request is made, and discovery is not started
            // from here after they are granted.
            getBluetoothDiscoveryPermissions();
        } else {
            startBluetoothDiscoveryOfAvailableDevices();
        }
    }


    /**
     * Getters / setters
     */

    public BluetoothDevice getLastPairAttemptDevice() {
        return lastPairAttemptDevice;
    }

    /**
     * Private static methods
     */

    private static BluetoothSocket createRfcommSocketToDevice(BluetoothDevice device) throws IOException {
        // A fixed service UUID is passed to createRfcommSocketToServiceRecord.
        UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
        BluetoothSocket bluetoothSocket = device.createRfcommSocketToServiceRecord(uuid);
        // connect() blocks until the link is up or fails, and an IOException from it reaches the
        // caller.
        bluetoothSocket.connect();
        Log.d(TAG, "CONNECTED TO MOBILE DEVICE");

        return bluetoothSocket;
    }

    /**
     * Private methods
     */



    private void startBluetoothDiscoveryOfAvailableDevices() {
        if(bluetoothAdapter == null)
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // If startDiscovery fails, for example because the adapter is off, the list, the dialog
        // and the timer are all left as they were.
        if(bluetoothAdapter.startDiscovery()) {
            Log.d(TAG, "Started discovery...");

            // Earlier results are cleared so that a retry lists only devices found in this run.
            discoveredBluetoothDevices.removeAllDevices();
            printerListAdapter.notifyDataSetChanged();

            // On a retry the open dialog is reused and its progress view is reset. Otherwise a new
            // dialog is built.
            if (dialogDiscoverPrinters != null &&
                    dialogDiscoverPrinters.isShowing()) {
                progressDialog.setText(R.string.searching_for_printers);
                progressDialog.showProgressBar();
            } else {
                showDiscoveryProgressAndPromptDialog(printerListAdapter);
            }

            // This creates a new timeout handler each run. Every retry calls
            // stopBluetoothDiscovery first, which clears the previous timeout.
            startBluetoothDiscoveryTimeoutTimer();
        }
    }

    private void showDiscoveryProgressAndPromptDialog(final ArrayAdapter printerListAdapter) {
        AlertDialog.Builder choosePrinterDialogBuilder = new AlertDialog.Builder(context);
        choosePrinterDialogBuilder.setTitle(R.string.choose_printer_from_bluetooth_device_list);

        // Each new dialog replaces the shared progressDialog, which the discovery timeout and the
        // discovery-finished handling update.
        progressDialog = new ProgressView(context, R.string.searching_for_printers);
        choosePrinterDialogBuilder.setView(progressDialog);

        choosePrinterDialogBuilder.setAdapter(printerListAdapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, final int itemPosition) {
                // Discovery is cancelled before bonding. The item tap also closes the list dialog,
                // whose dismiss listener stops discovery again, which is harmless.
                stopBluetoothDiscovery();

                Log.d(TAG, "PAIRING");
                pairWithDevice(discoveredBluetoothDevices.getDevice(itemPosition));
            }

            private void pairWithDevice(BluetoothDevice device) {
                Log.d(TAG, "create bond");
                device.createBond();
                Log.d(TAG, "bond created");
                startDeviceBondingTimeoutTimer(device);
                Log.d(TAG, "started device bonding timer");
                // The device is recorded only after createBond and the timer start, but still
                // before any pairing broadcast is handled.
                lastPairAttemptDevice = device;
            }
        });

        // These listeners are null here and replaced in onShow, so that the buttons do not close
        // the dialog automatically.
        choosePrinterDialogBuilder.setNeutralButton(R.string.retry_search, null);
        choosePrinterDialogBuilder.setNegativeButton(R.string.cancel, null);

        choosePrinterDialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                stopBluetoothDiscovery();
            }
        });

        dialogDiscoverPrinters = choosePrinterDialogBuilder.create();

        dialogDiscoverPrinters.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                // getButton returns the buttons only after the dialog is shown, which is why the
                // listeners are set in onShow.
                Button buttonCancel = dialogDiscoverPrinters.getButton(DialogInterface.BUTTON_NEGATIVE);
                buttonCancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        stopBluetoothDiscovery();
                        dialogDiscoverPrinters.dismiss();
                    }
                });

                Button buttonRetrySearch = dialogDiscoverPrinters.getButton(DialogInterface.BUTTON_NEUTRAL);
                buttonRetrySearch.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Retry cancels the current discovery and its timeout, then starts again
                        // in the same open dialog.
                        stopBluetoothDiscovery();
                        startBluetoothDiscoveryOfAvailableDevices();
                    }
                });
            }
        });

        dialogDiscoverPrinters.show();
    }

    private void startBluetoothDiscoveryTimeoutTimer() {
        // A Handler created without arguments posts to the calling thread's looper, so the timeout
        // runs on the UI thread and can update the dialog.
        deviceDiscoveryTimeoutTimerHandler = new Handler();

        Runnable deviceDiscoveryTimeoutRunnable = new Runnable() {

            @Override
            public void run() {
                stopBluetoothDiscovery();
                progressDialog.hideProgressBar();
                progressDialog.setText(R.string.finished_finding_printers);
            }

        };

        deviceDiscoveryTimeoutTimerHandler.postDelayed(deviceDiscoveryTimeoutRunnable, MAX_TIME_FOR_BLUETOOTH_DISCOVERY_SECONDS_MILLI);
    }

    private void startDeviceBondingTimeoutTimer(final BluetoothDevice device) {
        deviceBondingTimeoutTimerHandler = new Handler();

        Runnable deviceBondingTimeoutRunnable = new Runnable() {

            @Override
            public void run() {
                // After 10 seconds, a device that is still bonding or unbonded counts as a failed
                // pair. A bonded device leaves things unchanged.
                if(device.getBondState() == BluetoothDevice.BOND_BONDING || device.getBondState() == BluetoothDevice.BOND_NONE) {
                    ((ABase) context).progressClose();
                    // The reopened chooser shows the previous discovery results, because no new
                    // discovery is started and the list is not cleared.
                    showDiscoveryProgressAndPromptDialog(printerListAdapter);
                }
            }

        };

        deviceBondingTimeoutTimerHandler.postDelayed(deviceBondingTimeoutRunnable, MAX_TIME_FOR_BONDING_SECONDS_MILLI);
    }

    private void stopBluetoothDiscovery() {
        // As a precondition, the adapter and the discovery timeout handler must both have been set
        // by a started discovery, or this throws NullPointerException.
        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }

        deviceDiscoveryTimeoutTimerHandler.removeCallbacksAndMessages(null);

        Log.d(TAG, "Stopped discovery.");
    }

    private void broadcastPrinterReadyIntent() {
        Intent intent = new Intent();
        // This is the same action string that APrinterSettings registers its printer-ready
        // receiver for.
        intent.setAction(context.getApplicationInfo().packageName + context.getString(R.string.printer_ready));
        context.sendBroadcast(intent);
    }

    private byte[] getDevicePin(BluetoothDevice lastPairAttemptDevice) {
        String pin = "";

        // Switching on a null name throws NullPointerException, and only "RPP02N" has a known PIN.
        switch (lastPairAttemptDevice.getName()) {
            case "RPP02N":
                pin = "0000";
                break;
            default:
                break;
        }

        // Other names get an empty PIN array, while "RPP02N" gives the four bytes of "0000".
        return pin.getBytes();
    }


    /**
     * Exceptions
     */

    public static class BluetoothNotSupportedException extends Throwable {
    }

    public static class BluetoothNotEnabledException extends Throwable {
    }

    public static class NoMobileDevicesFoundException extends Throwable {
    }
}
