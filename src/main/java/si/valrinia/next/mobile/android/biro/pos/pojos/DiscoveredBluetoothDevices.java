/*
 * Keeps discovered Bluetooth devices in two parallel lists. The inherited raw ArrayList holds
 * display strings of the form "name: address". The private devices list holds the BluetoothDevice
 * objects at the same positions. addDevice and removeAllDevices change both lists together. The
 * getters build fresh arrays from the devices list only.
 */
package si.valrinia.next.mobile.android.biro.pos.pojos;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.util.ArrayList;

import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.common.misc.GGlobals;

public class DiscoveredBluetoothDevices extends ArrayList {
    private ArrayList<BluetoothDevice> devices;
    private Context context;

    /**
     * Takes the application context, which addDevice needs for the name of a device with no name.
     */
    public DiscoveredBluetoothDevices(ArrayList<BluetoothDevice> devices) {
        this.devices = devices;
        this.context = GGlobals.APPLICATION_CONTEXT;
    }

    /**
     * Constructor
     * @param context
     */
    public DiscoveredBluetoothDevices(Context context) {
        this.context = context;
        devices = new ArrayList<>();
    }

    public int getNumberOfDevices() {
        return devices.size();
    }

    public String[] getNames() {
        String[] devicesArray = new String[getNumberOfDevices()];
        int i = 0;
        for (BluetoothDevice bluetoothDevice : devices) {
            // The raw name is returned, which may be null, unlike the display string built by
            // addDevice.
            devicesArray[i++] = bluetoothDevice.getName();
        }

        return devicesArray;
    }

    public String[] getAddresses()
    {
        String[] devicesArray = new String[getNumberOfDevices()];
        int i = 0;
        for (BluetoothDevice bluetoothDevice : devices) {
            devicesArray[i++] = bluetoothDevice.getAddress();
        }

        return devicesArray;
    }

    public String[] getNamesAddresses()
    {
        String[] devicesArray = new String[getNumberOfDevices()];
        int i = 0;
        for (BluetoothDevice bluetoothDevice : devices) {
            devicesArray[i++] = bluetoothDevice.getName() + ": " + bluetoothDevice.getAddress();
        }

        return devicesArray;
    }

    /**
     * Copies the list to an array on every call; an index outside 0 to size-1 throws
     * ArrayIndexOutOfBoundsException.
     */
    public BluetoothDevice getDevice(int deviceIndex) {
        return (BluetoothDevice) devices.toArray()[deviceIndex];
    }

    /**
     * Adds newly discovered devices to the list of available devices
     *
     * @param device
     */
    public void addDevice(BluetoothDevice device)
    {
        String deviceName;
        // A device without a name is shown as the localized Unknown_device string plus its
        // address.
        if (device.getName() == null) {
            deviceName = context.getString(R.string.Unknown_device);
        } else {
            deviceName = device.getName();
        }
        // Duplicates are judged by BluetoothDevice.equals, i.e. by hardware address, so a device
        // reported twice during discovery appears once.
        if (!devices.contains(device)) { //don't add duplicate devices
            add(deviceName + ": " + device.getAddress());
            devices.add(device);
        }
    }

    public void removeAllDevices() {
        // Clear all data
        this.clear();
        devices.clear();
    }
}
