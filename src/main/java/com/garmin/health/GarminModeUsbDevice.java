/*
 * Drives a USB device over one claimed interface. connect finds the bulk-in, bulk-out and
 * interrupt-in endpoints of interface 0, opens and claims the interface, and sends a header-only
 * request. run is meant for its own thread after connect: it blocks on the interrupt endpoint and,
 * when byte 4 of that read equals IOP_PACKET_TYPE, drains the bulk-in endpoint, parses each
 * 12-byte little-endian header and posts the payload to the main thread, where each registered
 * PacketListener receives it. Outgoing packets get the same header from buildHeader and go out on
 * bulk-out, on the calling thread or a new one. disconnect clears the shared connection field,
 * which ends the run loop.
 */
package com.garmin.health;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GarminModeUsbDevice implements Runnable {

    private final UsbDevice device;
    private final UsbManager usbManager;
    private UsbEndpoint interruptEndpoint, bulkInEndpoint, bulkOutEndpoint;
    /**
     * Volatile so that run and the send methods on other threads see the null set by disconnect;
     * the loop copies it to a local before each read.
     */
    private volatile UsbDeviceConnection connection;
    private UsbInterface usbInterface;
    private final List<PacketListener> listeners = new ArrayList<>();

    private static final byte DATA_PACKET_TYPE = 0x14;
    private static final byte IOP_PACKET_TYPE = 0x02;

    /**
     * Header layout used in both directions: byte 0 holds the packet type, offset 4 the instance
     * id (written as a short and read as the low 16 bits of a 4-byte field), and bytes 8 to 11 the
     * payload length, all little-endian.
     */
    private static final int HEADER_LENGTH = 12;
    private static final int COMMAND_OFFSET = 0;
    private static final int INSTANCE_OFFSET = 4;
    private static final int SIZE_OFFSET = 8;

    public interface PacketListener { void onPacket(GarminPacket pkt);}

    private static final Logger2 LOG = Logger2.getLogger(GarminModeUsbDevice.class);

    /**
     * Runs on the main looper, so listeners are called on the main thread, one packet at a time in
     * posting order. A message whose obj is not a packet goes to the default Handler handling
     * instead.
     */
    private final Handler messageHandler =
        new Handler(Looper.getMainLooper()) {
          @Override
          public void handleMessage(Message message) {
            GarminPacket garminPacket;
            try {
              garminPacket = (GarminPacket) message.obj;
            } catch (
                    ClassCastException ex) { // message obj was not of GarminPacket type, cancel handling
              System.out.println(ex.toString());
              super.handleMessage(message);
              return;
            }
            LOG.info("Received GarminMode Device Packet");
            for (PacketListener listener : listeners) {
              listener.onPacket(garminPacket);
            }
          }
        };

    private static final int HEADER_SIZE = 12;

    public GarminModeUsbDevice(UsbDevice device, UsbManager usbManager) {
        this.device = device;
        this.usbManager = usbManager;
    }

    public boolean connect() {
        LOG.info("Connecting GarminMode Device");
        boolean success = false;
        if (device != null) {
            // Only interface 0 is examined. A later endpoint of the same type and direction
            // overwrites an earlier one, and any null endpoint makes connect fail at once.
            usbInterface = device.getInterface(0);
            if(usbInterface != null) {
                for(int i = 0; i < usbInterface.getEndpointCount(); i++) {
                    UsbEndpoint ep = usbInterface.getEndpoint(i);
                    if(ep != null) {
                        if(ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                            if(ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                                bulkOutEndpoint = ep;
                            }
                            else if(ep.getDirection() == UsbConstants.USB_DIR_IN) {
                                bulkInEndpoint = ep;
                            }
                        }
                        else if(ep.getType() == UsbConstants.USB_ENDPOINT_XFER_INT) {
                            if(ep.getDirection() == UsbConstants.USB_DIR_IN) {
                                interruptEndpoint = ep;
                            }
                        }
                    }
                    else {
                        return false;
                    }
                }

                // Both the interrupt endpoint that run waits on and the bulk-out endpoint that
                // every send uses must be present.
                if(interruptEndpoint == null || bulkOutEndpoint == null)
                    return false;

                if(usbManager != null) {
                    connection = usbManager.openDevice(device);


                    if(connection == null) {
                        LOG.error("Device connection failed for GarminModeUsbDevice");
                        return false;
                    }

                    // force=true lets Android detach a kernel driver bound to the interface.
                    // connect succeeds only if the claim and the 12-byte request both succeed,
                    // with bulkTransfer returning 0 or more.
                    success = connection.claimInterface(usbInterface, true);
                    if(success) {

                        // Header-only request packet with command 5
                        byte[] requestPacketData = new byte[HEADER_SIZE];
                        // Only byte 4 is nonzero; the zero writes that follow repeat the array's
                        // default values.
                        requestPacketData[4] = 5;
                        requestPacketData[5] = 0;
                        requestPacketData[8] = 0;
                        requestPacketData[9] = 0;
                        requestPacketData[10] = 0;
                        requestPacketData[11] = 0;

                        success = connection.bulkTransfer(bulkOutEndpoint, requestPacketData, HEADER_SIZE, 1000) >= 0;
                    }
                }
            }
            else {
                success = false;
            }
        }

        return success;
    }

    public boolean disconnect() {
        LOG.info("Disconnecting GarminMode Device");
        UsbDeviceConnection closing = connection;
        // Cleared before release and close so that the run loop and isConnected stop seeing a
        // connection. Requires a prior successful connect, since the closing connection is used
        // without a null check.
        connection = null;
        boolean success = closing.releaseInterface(usbInterface);
        closing.close();
        return success;
    }

    public UsbDevice getDevice() {
        return device;
    }

    public boolean isConnected() {
        return (connection != null);
    }

    /**
     * Performs one read on the interrupt endpoint and discards the data; the result only says
     * whether that read succeeded.
     */
    public boolean pollPacket() {
        boolean success = false;
        if(interruptEndpoint != null && connection != null) {

            int packetSize = interruptEndpoint.getMaxPacketSize();
            byte[] packetData = new byte[packetSize];

            int transferred = connection.bulkTransfer(interruptEndpoint, packetData, packetSize, 0);
            if(transferred > -1) {
                success = true;
            }
        }

        return success;
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        UsbDeviceConnection conn;
        // Each pass rereads the volatile connection, so after disconnect the loop exits once the
        // current blocking read returns.
        while(interruptEndpoint != null && (conn = connection) != null) {
            int packetSize = interruptEndpoint.getMaxPacketSize();
            byte[] packetData = new byte[packetSize];

            int transferred = conn.bulkTransfer(interruptEndpoint, packetData, packetSize, 0);
            if(transferred > -1) {
                // Any value other than IOP_PACKET_TYPE at byte 4 means no bulk data is read, and
                // the loop waits on the interrupt endpoint again.
                if(packetData[INSTANCE_OFFSET] == IOP_PACKET_TYPE) {
                    packetSize = bulkInEndpoint.getMaxPacketSize();
                    packetData = new byte[packetSize];
                    do {
                        // Keeps reading bulk-in with a 1000 ms timeout until a read returns -1;
                        // zero-length reads and non-data packets are skipped.
                        transferred = conn.bulkTransfer(bulkInEndpoint, packetData, packetSize, 1000);
                        if(transferred > 0) {
                            LOG.info("GARMIN IOP MODE: RECEIVED PACKET SIZE=" + transferred);
                            if(packetData[COMMAND_OFFSET] == DATA_PACKET_TYPE && transferred >= HEADER_LENGTH) {
                                // ByteBuffer reads big-endian, so reversing the bytes gives the
                                // little-endian value. For example, size bytes 03 00 00 00 read as
                                // 0x03000000 and reverse to 3.
                                int instance = Integer.reverseBytes(
                                    ByteBuffer.wrap(packetData, INSTANCE_OFFSET, 4).getInt());
                                int dataSize = Integer.reverseBytes(
                                    ByteBuffer.wrap(packetData, SIZE_OFFSET, 4).getInt());

                                // Rejects a negative length or one that runs past the bytes
                                // received; for example, 64 bytes received allow at most 52.
                                // Inside a do-while, continue jumps to the loop test, so reading
                                // goes on with the next transfer.
                                if(dataSize < 0 || dataSize > transferred - HEADER_LENGTH) {
                                    LOG.error("GARMIN IOP MODE: INVALID PACKET DATA SIZE=" + dataSize);
                                    continue;
                                }

                                // Only the low 16 bits of the instance survive the cast to short,
                                // matching the short that buildHeader writes. The payload is
                                // copied out because the same buffer receives the next transfer.
                                GarminPacket packet = new GarminPacket((short)instance,
                                    Arrays.copyOfRange(packetData, HEADER_LENGTH, HEADER_LENGTH + dataSize));

                                dispatchPacket(packet);
                            }
                        }
                    }while(transferred != -1);
                }
            }
        }
    }

    /**
     * Returns the byte count from bulkTransfer, which is negative on failure, or -1 if building
     * the buffer throws; it blocks the calling thread for up to 1000 ms.
     */
    public int sendPacket(GarminPacket pkt) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            stream.write(buildHeader(pkt.instId, pkt.data.length));
            stream.write(pkt.data);
        } catch (IOException e) {
            System.out.println(e.toString());
            return -1;
        }

        return connection.bulkTransfer(bulkOutEndpoint, stream.toByteArray(), stream.size(), 1000);
    }

    /**
     * Builds the bytes on the caller's thread and sends them on a new thread. True only means the
     * thread was started; the transfer result is not reported.
     */
    public boolean sendPacketAsync(GarminPacket pkt) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            stream.write(buildHeader(pkt.instId, pkt.data.length));
            stream.write(pkt.data);
        } catch (IOException e) {
            System.out.println(e.toString());
            return false;
        }

        Runnable runnable = () -> {
            connection.bulkTransfer(bulkOutEndpoint, stream.toByteArray(), stream.size(), 1000);
        };

        Thread thread = new Thread(runnable);
        thread.start();

        return true;
    }

    /**
     * Uses the same 12-byte header-only form as the request in connect, with 16 in byte 4; true
     * when the transfer returns 0 or more.
     */
    public boolean sendStopRequest() {
        // Header-only request packet with command 16
        byte[] requestPacketData = new byte[HEADER_SIZE];
        requestPacketData[4] = 16;
        requestPacketData[5] = 0;
        requestPacketData[8] = 0;
        requestPacketData[9] = 0;
        requestPacketData[10] = 0;
        requestPacketData[11] = 0;

        return connection.bulkTransfer(bulkOutEndpoint, requestPacketData, HEADER_SIZE, 1000) >= 0;
    }

    public int sendInstruction(short instId, byte[] data) {
        return sendPacket(new GarminPacket(instId, data));
    }

    public int sendInstruction(short instId) {
        return sendPacket(new GarminPacket(instId));
    }

    public boolean sendInstructionAsync(short instId, byte[] data) {
        return sendPacketAsync(new GarminPacket(instId, data));
    }

    public boolean sendInstructionAsync(short instId, short data) {
        return sendPacketAsync(new GarminPacket(instId, data));
    }

    public boolean sendInstructionAsync(short instId) {
        return sendPacketAsync(new GarminPacket(instId));
    }

    public void addListener(PacketListener listener) {
        listeners.add(listener);
    }

    public void removeListener(PacketListener listener) {
        listeners.remove(listener);
    }

    /**
     * Type at byte 0, instance short at bytes 4 and 5, length int at bytes 8 to 11, all other
     * bytes zero. For example, instId 0x0102 with 3 data bytes gives 14 00 00 00 02 01 00 00 03 00
     * 00 00.
     */
    private byte[] buildHeader(short instId, int datalen) {
        ByteBuffer buffer = ByteBuffer.allocate(HEADER_LENGTH);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(DATA_PACKET_TYPE);
        ((Buffer) buffer).position(INSTANCE_OFFSET);
        buffer.putShort(instId);
        ((Buffer) buffer).position(SIZE_OFFSET);
        buffer.putInt(datalen);
        return buffer.array();
    }

    /**
     * Hands the packet to the main-thread handler so that listeners never run on the USB reading
     * thread.
     */
    protected void dispatchPacket(GarminPacket pkt) {
        Message message = messageHandler.obtainMessage();
        message.obj = pkt;
        message.sendToTarget();
    }
}
