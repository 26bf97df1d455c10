package com.garmin.health;

import com.garmin.device.pairing.setup.HandshakeOptions;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The products this build pairs, by product number: their name, the handler of their pairing
 * handshake and the settings it gives them.
 */
public enum DeviceNameMap {
    VIVOSMART_4(1, "vivosmart 4", DeviceModel.VIVOSMART_4, HandshakePairingHandler.class,
            new HandshakeOptions(Collections.singletonMap(SettingsHandshake.SMART_NOTIFICATIONS,
                    new HandshakeOptions.Setting(HandshakeOptions.PermissionMode.RESPECT_PERMISSION, true))));

    /** Keyed by the decimal product number. */
    public static final Map<String, DeviceNameMap> BY_PRODUCT_NUMBER;

    static {
        Map<String, DeviceNameMap> byNumber = new HashMap<>();
        for (DeviceNameMap product : values()) byNumber.put(Integer.toString(product.productNumber), product);
        BY_PRODUCT_NUMBER = Collections.unmodifiableMap(byNumber);
    }

    public final int productNumber;
    public final String displayName;
    public final DeviceModel model;
    public final String handlerClassName;
    public final HandshakeOptions handshakeOptions;

    DeviceNameMap(int productNumber, String displayName, DeviceModel model, Class<? extends PairingHandler> handler,
                  HandshakeOptions handshakeOptions) {
        this.productNumber = productNumber;
        this.displayName = displayName;
        this.model = model;
        this.handlerClassName = handler.getName();
        this.handshakeOptions = handshakeOptions;
    }
}
