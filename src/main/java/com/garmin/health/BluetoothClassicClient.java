package com.garmin.health;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.io.IOException;

/**
 * Takes the Bluetooth Classic connections devices open to the phone on the SDK's service record,
 * and hands each to the listener, until {@link #stopSearch()}.
 */
public class BluetoothClassicClient {
    static final String SERVICE_NAME = "Garmin Health";

    /** Told of each device that connected, and of a search that could not start. */
    public interface BluetoothClassicListener {
        /**
         * @return false when the connection is refused; the socket is closed then
         */
        boolean onSocketConnected(String macAddress, BluetoothSocket socket);

        void onSearchFailed();
    }

    private final Context context;
    private final boolean secure;
    private BluetoothServerSocket serverSocket;
    private Thread acceptor;

    /**
     * @param secure whether the connections are authenticated and encrypted
     */
    public BluetoothClassicClient(Context context, boolean secure) {
        this.context = context.getApplicationContext();
        this.secure = secure;
    }

    public synchronized void startSearch(BluetoothClassicListener listener) {
        if (serverSocket != null) {
            return;
        }
        try {
            BluetoothAdapter adapter = context.getSystemService(BluetoothManager.class).getAdapter();
            BluetoothServerSocket server = secure
                    ? adapter.listenUsingRfcommWithServiceRecord(SERVICE_NAME, BluetoothClassicConnectionManager.CONNECTION_UUID)
                    : adapter.listenUsingInsecureRfcommWithServiceRecord(SERVICE_NAME, BluetoothClassicConnectionManager.CONNECTION_UUID);
            serverSocket = server;
            acceptor = new Thread(() -> accept(server, listener), "BluetoothClassicClient");
            acceptor.setDaemon(true);
            acceptor.start();
        } catch (IOException | RuntimeException e) {
            listener.onSearchFailed();
        }
    }

    private static void accept(BluetoothServerSocket server, BluetoothClassicListener listener) {
        try {
            while (true) {
                BluetoothSocket socket = server.accept();
                if (!listener.onSocketConnected(socket.getRemoteDevice().getAddress(), socket)) {
                    socket.close();
                }
            }
        } catch (IOException e) {
            // the search was stopped
        }
    }

    public synchronized void stopSearch() {
        if (serverSocket != null) {
            acceptor.interrupt();
            try {
                serverSocket.close();
            } catch (IOException ignored) {
                // closed already
            }
            serverSocket = null;
        }
    }
}
