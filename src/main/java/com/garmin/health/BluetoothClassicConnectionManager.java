/*
 * Keeps a table of Bluetooth MAC addresses that are allowed to connect over Bluetooth Classic and
 * turns each accepted socket into a ClassicConnection. Callers register an address either as a
 * one-shot pairing entry or as a persistent entry, each with an optional per-address config, and
 * every registration starts the client's search with this manager as its listener. When the client
 * reports a socket, onSocketConnected looks the address up, builds and records the connection, and
 * starts it with the shared callback. The disconnect methods clear live connections, forget known
 * addresses, and stop the search.
 */
package com.garmin.health;

import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.UUID;

import org.slf4j.Logger;

public class BluetoothClassicConnectionManager implements BluetoothClassicClient.BluetoothClassicListener {
    /**
     * Parsed once when the class loads; UUID.fromString throws IllegalArgumentException on a
     * malformed string, which would fail class initialization.
     */
    public static final UUID CONNECTION_UUID = UUID.fromString("DEAB91E4-670F-11E1-9ACE-30BC4824019B");

    /**
     * The first socket accepted for a PAIRING address removes its entry, so a second socket from
     * that address is refused until it is registered again. PERSISTENT entries stay until they are
     * removed or cleared.
     */
    private enum ConnectType {
        PERSISTENT, PAIRING
    }
    /**
     * A null config means the manager's own configuration is used, looked up when the socket
     * arrives rather than when the entry is registered.
     */
    private static class KnownConnection {
        final ConnectType type;
        final ConnectionConfig config;

        KnownConnection(ConnectType type, ConnectionConfig config) {
            this.type = type;
            this.config = config;
        }
    }

    private final BluetoothClassicClient bluetoothClassicClient;
    /**
     * Both maps are keyed by MAC address. Every read or write of either map in this class happens
     * inside synchronized (activeConnections), so that one monitor guards the pair as a unit.
     */
    private final HashMap<String, KnownConnection> knownConnections = new HashMap<>();
    private final HashMap<String, ClassicConnection> activeConnections = new HashMap<>();
    private final ConnectionConfig configuration;

    private final Context appContext;
    private final ConnectionCallback callback;

    private final Logger log = AppLogger.getLogger(LogTagFormatter.format("GDI#", "BluetoothClassicManager", this));

    /**
     * Only the application context is kept, so connections built later never hold the caller's
     * context. The client is built here from the Bluetooth Classic settings of the global
     * configuration.
     */
    public BluetoothClassicConnectionManager(Context context, ConnectionCallback callback, ConnectionConfig configuration) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        if (callback == null) {
            throw new IllegalArgumentException("callback is null");
        }
        if (configuration == null) {
            throw new IllegalArgumentException("configuration is null");
        }
        this.bluetoothClassicClient = new BluetoothClassicClient(context, configuration.getBluetoothClassicSettings());
        this.callback = callback;
        this.appContext = context.getApplicationContext();
        this.configuration = configuration;
    }

    /**
     * Starts the client's search with this manager as listener. It runs after every registration,
     * whether the address is new or repeated.
     */
    private void registerListener() {
        bluetoothClassicClient.startSearch(this);
    }

    private void stopSearch() {
        bluetoothClassicClient.stopSearch();
    }

    public void addKnownConnection(String macAddress, ConnectionConfig config) {
        registerKnownConnection(macAddress, ConnectType.PAIRING, config);
    }

    public void addPersistentConnection(String macAddress, ConnectionConfig config) {
        registerKnownConnection(macAddress, ConnectType.PERSISTENT, config);
    }

    /**
     * Reads the count under the shared lock, then starts the search outside it; with no known
     * addresses nothing is started.
     */
    public void startKnownConnections() {
        boolean hasKnown;
        synchronized (activeConnections) {
            hasKnown = knownConnections.size() > 0;
        }
        if (hasKnown) {
            registerListener();
        } else {
            log.debug("Ignoring startKnownConnections since no known mac addresses");
        }
    }

    /**
     * Disconnects every live connection from a snapshot taken under the lock, then stops the
     * search. Known entries are kept, so startKnownConnections can later resume accepting the same
     * addresses.
     */
    public void disconnectAllConnections() {
        ArrayList<ClassicConnection> connections = new ArrayList<>();
        synchronized (activeConnections) {
            connections.addAll(activeConnections.values());
            activeConnections.clear();
        }
        for (ClassicConnection connection : connections) {
            connection.disconnect();
        }
        stopSearch();
    }

    /**
     * Registers a known connection; an active connection to the same address with a different config is disconnected.
     */
    private void registerKnownConnection(String macAddress, ConnectType connectType, ConnectionConfig config) {
        // Example: address A is active with config X and is registered again with config Y, which
        // does not equal X. The entry becomes Y, A leaves the active map, and the old connection
        // is disconnected once the lock is released. With a null config, or one equal to X, the
        // live connection is kept.
        ClassicConnection oldConnection = null;
        synchronized (activeConnections) {
            KnownConnection oldKnown = knownConnections.put(macAddress, new KnownConnection(connectType, config));
            String msg = "Allow known connection for [" + macAddress + "]; " + connectType;
            // A first registration for an address logs at info level; a repeat registration for
            // the same address logs at trace level.
            if (oldKnown == null) {
                log.info(msg);
            } else {
                log.trace(msg);
            }
            oldConnection = activeConnections.get(macAddress);
            if (oldConnection != null && config != null && !config.equals(oldConnection.getConfig())) {
                log.warn("Different config from current connection. Must disconnect and reconnect.\noldConfig=" + oldConnection.getConfig().toString() + "\nnewConfig=" + config.toString());
                activeConnections.remove(macAddress);
            } else {
                // Clearing the reference here is what prevents the disconnect below for a
                // connection that is kept.
                oldConnection = null;
            }
        }
        if (oldConnection != null) {
            oldConnection.disconnect();
        }
        registerListener();
    }

    /**
     * Unlike disconnectAllConnections, this also forgets every known address, so later sockets are
     * refused until addresses are registered again.
     */
    public void disconnectKnownConnections() {
        synchronized (activeConnections) {
            Iterator<Entry<String, ClassicConnection>> it = activeConnections.entrySet().iterator();
            while (it.hasNext()) {
                Entry<String, ClassicConnection> pair = it.next();
                pair.getValue().disconnect();
                it.remove();
            }
            knownConnections.clear();
        }
        log.debug("Disconnected all known mac addresses");
        stopSearch();
    }

    public void removeKnownConnection(String macAddress) {
        ClassicConnection connection;
        boolean hasKnown;
        synchronized (activeConnections) {
            KnownConnection removed = knownConnections.remove(macAddress);
            if (removed != null) {
                log.info("Forget known connection for [" + macAddress + "];");
            }
            // The live connection is removed whether or not the address was known.
            connection = activeConnections.remove(macAddress);
            hasKnown = knownConnections.size() > 0;
        }
        // The search stops only when this call disconnected a connection and no known address is
        // left; otherwise it keeps running.
        if (connection != null) {
            connection.disconnect();
            if (!hasKnown) {
                log.debug("Disconnected last known mac address");
                stopSearch();
            }
        }
    }

    /**
     * Called by the client for each socket. Returns false without recording anything when the
     * address is unknown; otherwise it records and starts a ClassicConnection and returns true.
     */
    @Override
    public boolean onSocketConnected(String macAddress, BluetoothSocket socket) {
        ClassicConnection connection;
        ConnectType connectType;
        synchronized (activeConnections) {
            KnownConnection known = knownConnections.get(macAddress);
            if (known == null) {
                log.warn("Ignoring unknown device " + macAddress);
                return false;
            } else {
                connectType = known.type;
                // The entry is removed under the same lock as the lookup, so two sockets for one
                // pairing address cannot both find it.
                if (connectType == ConnectType.PAIRING) {
                    log.debug("Removing pairing connection after first connection");
                    knownConnections.remove(macAddress);
                }
                // Use default (global) configuration if null, otherwise use configuration.
                ConnectionConfig config = known.config == null ? this.configuration : known.config;
                connection = new ClassicConnection(macAddress, socket, appContext, config);
                activeConnections.put(macAddress, connection);
            }
        }
        log.info("onDeviceConnected " + macAddress + " - " + connectType);
        // start runs after the lock is released, so it executes without holding the maps' monitor.
        connection.start(this.callback);
        return true;
    }

    /**
     * Only logs; known entries and active connections are left unchanged, and nothing here
     * restarts the search.
     */
    @Override
    public void onSearchFailed() {
        log.error("Bluetooth Classic device search failed.");
    }
}
