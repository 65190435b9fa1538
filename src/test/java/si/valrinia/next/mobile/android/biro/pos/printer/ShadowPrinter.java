/*
 * Stands in for Android's Bluetooth device in Robolectric tests of the receipt printer. Every
 * RFCOMM socket it hands out is new, and its output stream writes into the shared `received`
 * buffer; `failedConnects` decides how many of the next sockets come back already closed. A test
 * calls `pair` first: it registers the printer as the adapter's only bonded device, turns
 * Bluetooth on and clears the buffer and the failure count. After the code under test has printed,
 * the test reads the bytes back with `printed`.
 */
package si.valrinia.next.mobile.android.biro.pos.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * The receipt printer under test: Robolectric's Bluetooth device, except that every RFCOMM socket
 * is a new one (as on a device) whose output goes to {@link #received}.
 */
@Implements(BluetoothDevice.class)
public class ShadowPrinter extends ShadowBluetoothDevice {
    /**
     * Static, so it is shared by every test in the JVM; only `pair` empties it, and bytes from a
     * test that skips `pair` stay in it.
     */
    public static final ByteArrayOutputStream received = new ByteArrayOutputStream();
    /** This many of the next sockets fail to connect (the printer is out of reach). */
    public static int failedConnects;

    /**
     * The channel number is ignored, so a socket made by channel and one made by service record
     * behave alike, including how they use up `failedConnects`.
     */
    @Implementation
    protected BluetoothSocket createRfcommSocket(int channel) {
        return createRfcommSocketToServiceRecord(null);
    }

    @Implementation
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) {
        // A fresh socket on every call, so a retry after a failed connect gets a new socket, not
        // the closed one.
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        // Example: with `failedConnects = 2`, the first two sockets come back closed and the third
        // is usable, so the count reaches 0.
        if (failedConnects > 0) {
            failedConnects--;
            // The socket is closed before it is returned, and that is what makes its connect fail.
            try { socket.close(); } catch (IOException e) { throw new RuntimeException(e); }
        }
        ((ShadowBluetoothSocket) Shadow.extract(socket)).setOutputStream(new PipedOutputStream() {
            // Writes lock on `received` because printing may run on another thread while the test
            // reads `printed`.
            @Override public void write(int b) { synchronized (received) { received.write(b); } }
            @Override public void write(byte[] b, int off, int len) { synchronized (received) { received.write(b, off, len); } }
            // No-op flush and close, so a closed socket stream never discards or stops what the
            // buffer has collected.
            @Override public void flush() { }
            @Override public void close() { }
        });
        return socket;
    }

    /** A paired printer of the given name, Bluetooth on; the printed bytes are cleared. */
    public static BluetoothDevice pair(String name, String address) {
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance(address);
        shadowOf(printer).setName(name);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The printer becomes the adapter's one bonded device, so any other address saved in the
        // settings is not found among the paired devices.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(printer));
        synchronized (received) { received.reset(); }
        // Resets any count left over from an earlier test, so the new printer connects on its
        // first try.
        failedConnects = 0;
        return printer;
    }

    /** What reached the printer, read as ISO-8859-1 so that every byte is one character. */
    public static String printed() {
        // ISO-8859-1 maps each byte 0–255 to the character of the same value. Escape sequences
        // such as ESC ! 0 can then be matched with `contains`.
        synchronized (received) { return new String(received.toByteArray(), StandardCharsets.ISO_8859_1); }
    }
}
