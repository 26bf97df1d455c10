package com.garmin.health;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.io.IOException;

/**
 * Takes the Bluetooth Classic connections devices open to the phone: listens on the SDK's service
 * record until {@link #stopSearch()}.
 */
public class BluetoothClassicClient {
    /** Told of each device that connected, and of a listen that could not start. */
    public interface BluetoothClassicListener {
        /**
         * @return false when the connection is refused; the socket is closed then
         */
        boolean onSocketConnected(String macAddress, BluetoothSocket socket);

        void onSearchFailed();
    }

    private final Context context;
    private final String serviceName;
    private BluetoothServerSocket serverSocket;

    /**
     * @param serviceName the name of the service record devices connect to
     */
    public BluetoothClassicClient(Context context, String serviceName) {
        this.context = context.getApplicationContext();
        this.serviceName = serviceName;
    }

    public synchronized void startSearch(BluetoothClassicListener listener) {
        if (serverSocket != null) {
            return;
        }
        BluetoothAdapter adapter = context.getSystemService(BluetoothManager.class).getAdapter();
        try {
            BluetoothServerSocket server = adapter.listenUsingRfcommWithServiceRecord(serviceName,
                    BluetoothClassicConnectionManager.CONNECTION_UUID);
            serverSocket = server;
            new Thread(() -> accept(server, listener), "BluetoothClassicClient").start();
        } catch (IOException | SecurityException e) {
            listener.onSearchFailed();
        }
    }

    private void accept(BluetoothServerSocket server, BluetoothClassicListener listener) {
        try {
            while (true) {
                BluetoothSocket socket = server.accept();
                if (!listener.onSocketConnected(socket.getRemoteDevice().getAddress(), socket)) {
                    socket.close();
                }
            }
        } catch (IOException e) {
            // the listen was stopped
        }
    }

    public synchronized void stopSearch() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException ignored) {
                // closed already
            }
            serverSocket = null;
        }
    }
}
