// Stand-in for the RT printer driver library (com.mocoo.hang.rtprinter), which no registry serves:
// writes ESC/POS commands to a Bluetooth receipt printer over an RFCOMM (SPP) socket.
package com.mocoo.hang.rtprinter.driver;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.UUID;

public class HsBluetoothPrintDriver {
    private static final String TAG = "HsBluetoothPrintDriver";
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static HsBluetoothPrintDriver instance;

    private BluetoothSocket socket;
    private OutputStream outputStream;

    public static synchronized HsBluetoothPrintDriver getInstance() {
        if (instance == null)
            instance = new HsBluetoothPrintDriver();
        return instance;
    }

    /** Starts from a closed state. */
    public void start() {
        stop();
    }

    public void connect(BluetoothDevice device) {
        try {
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            socket.connect();
            outputStream = socket.getOutputStream();
        } catch (IOException e) {
            Log.e(TAG, "connect failed", e);
            stop();
        }
    }

    /** ESC/POS QR code: model 2, module size 6, error correction M, store data, print. */
    public void AddCodePrint(BarcodeType type, String data) {
        if (type != BarcodeType.QR_CODE)
            return;
        byte[] bytes = data.getBytes(Charset.forName("UTF-8"));
        int len = bytes.length + 3;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{0x1D, 0x28, 0x6B, 0x04, 0x00, 0x31, 0x41, 0x32, 0x00}, 0, 9);
        out.write(new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x43, 0x06}, 0, 8);
        out.write(new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x45, 0x31}, 0, 8);
        out.write(new byte[]{0x1D, 0x28, 0x6B, (byte) (len & 0xFF), (byte) (len >> 8), 0x31, 0x50, 0x30}, 0, 8);
        out.write(bytes, 0, bytes.length);
        out.write(new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x51, 0x30}, 0, 8);
        write(out.toByteArray());
    }

    public void CR() {
        write(new byte[]{0x0D});
    }

    public void LF() {
        write(new byte[]{0x0A});
    }

    public void stop() {
        try {
            if (socket != null)
                socket.close();
        } catch (IOException e) {
            Log.e(TAG, "close failed", e);
        }
        socket = null;
        outputStream = null;
    }

    private void write(byte[] bytes) {
        if (outputStream == null)
            return;
        try {
            outputStream.write(bytes);
            outputStream.flush();
        } catch (IOException e) {
            Log.e(TAG, "write failed", e);
        }
    }
}
