/*
 * A small working replacement for TI's OAD client library, written from its callers (BleOadHelper):
 * not TI's code. It does the real transfer over GATT with android.bluetooth: connect, discover the
 * OAD service, enable notifications, send the image header, then send each block the device asks
 * for, until the device reports completion. The layout is in TIOADEoadDefinitions.
 */
package com.talnevik.bleoad.ti;

import static com.talnevik.bleoad.ti.TIOADEoadDefinitions.*;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Arrays;

@SuppressLint("MissingPermission")
@SuppressWarnings("deprecation") // the pre-API-33 GATT calls, which every API level still serves
public class TIOADEoadClient {
    private final Context context;
    private TIOADEoadClientProgressCallback callback;
    private byte[] image;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic identify, block;
    private final ArrayDeque<BluetoothGattCharacteristic> toEnable = new ArrayDeque<>();
    /** Set once a final status was reported (or on abort): later events are ignored. */
    private boolean finished;

    public TIOADEoadClient(Context context) {
        this.context = context;
    }

    /** Reads the whole image from the stream (and closes it), then connects to the device at mac. */
    public synchronized void initializeTIOADEoadProgrammingOnDevice(String mac, InputStream in, TIOADEoadClientProgressCallback cb) {
        callback = cb;
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = input.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            image = out.toByteArray();
            if (image.length <= HEADER_SIZE) {
                throw new IOException("image shorter than its header");
            }
            // The MAC comes as "AA:BB:CC:DD:EE:FF" or, as the uni-app module gives it, "aabbccddeeff".
            String address = mac.contains(":") ? mac : mac.toUpperCase().replaceAll("(..)(?!$)", "$1:");
            gatt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address).connectGatt(context, false, gattCallback);
        } catch (IOException | RuntimeException e) {
            finish(oadStatusEnumeration.tiOADClientImageTransferFailed);
        }
    }

    /** Stops the transfer: disconnects and closes the connection, and reports nothing more. */
    public synchronized void abortProgramming() {
        finished = true;
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
    }

    private synchronized void finish(oadStatusEnumeration status) {
        if (finished) {
            return;
        }
        finished = true;
        callback.oadStatusUpdate(status);
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    private synchronized void write(BluetoothGattCharacteristic c, byte[] value) {
        c.setValue(value);
        if (finished || !gatt.writeCharacteristic(c)) {
            finish(oadStatusEnumeration.tiOADClientImageTransferFailed);
        }
    }

    /** Enables the next pending notification; when none is left the client is ready and sends the header. */
    private synchronized void enableNextNotification() {
        BluetoothGattCharacteristic c = toEnable.poll();
        if (finished) {
            return;
        } else if (c == null) {
            callback.oadStatusUpdate(oadStatusEnumeration.tiOADClientReady);
            write(identify, Arrays.copyOf(image, HEADER_SIZE));
            return;
        }
        BluetoothGattDescriptor cccd = c.getDescriptor(CCCD);
        if (!gatt.setCharacteristicNotification(c, true) || cccd == null
                || !cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE) || !gatt.writeDescriptor(cccd)) {
            finish(oadStatusEnumeration.tiOADClientImageTransferFailed);
        }
    }

    private synchronized void sendBlock(int blockNo) {
        int offset = blockNo * BLOCK_DATA_SIZE;
        if (offset >= image.length) {
            finish(oadStatusEnumeration.tiOADClientImageTransferFailed);
            return;
        }
        int length = Math.min(BLOCK_DATA_SIZE, image.length - offset);
        byte[] packet = new byte[2 + length];
        packet[0] = (byte) blockNo;
        packet[1] = (byte) (blockNo >> 8);
        System.arraycopy(image, offset, packet, 2, length);
        write(block, packet);
        if (!finished) {
            callback.oadProgressUpdate(100f * (offset + length) / image.length, offset + length);
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                if (!finished && !g.discoverServices()) {
                    finish(oadStatusEnumeration.tiOADClientImageTransferFailed);
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                finish(oadStatusEnumeration.tiOADClientCompleteDeviceDisconnectedDuringProgramming);
                g.close();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattService oad = g.getService(OAD_SERVICE);
            if (status != BluetoothGatt.GATT_SUCCESS || oad == null || oad.getCharacteristic(OAD_IMAGE_IDENTIFY) == null
                    || oad.getCharacteristic(OAD_IMAGE_BLOCK) == null || oad.getCharacteristic(OAD_CONTROL) == null) {
                finish(oadStatusEnumeration.tiOADClientImageTransferFailed);
                return;
            }
            identify = oad.getCharacteristic(OAD_IMAGE_IDENTIFY);
            block = oad.getCharacteristic(OAD_IMAGE_BLOCK);
            block.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            toEnable.addAll(Arrays.asList(identify, block, oad.getCharacteristic(OAD_CONTROL)));
            enableNextNotification();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                finish(oadStatusEnumeration.tiOADClientImageTransferFailed);
            } else {
                enableNextNotification();
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                finish(oadStatusEnumeration.tiOADClientImageTransferFailed);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            byte[] v = c.getValue();
            if (finished || v == null || v.length == 0) {
                return;
            }
            if (OAD_IMAGE_IDENTIFY.equals(c.getUuid())) {
                if (v[0] == 0) {
                    callback.oadStatusUpdate(oadStatusEnumeration.tiOADClientHeaderOK);
                } else {
                    finish(oadStatusEnumeration.tiOADClientFileIsNotForDevice);
                }
            } else if (OAD_IMAGE_BLOCK.equals(c.getUuid()) && v.length >= 2) {
                sendBlock((v[0] & 0xFF) | (v[1] & 0xFF) << 8);
            } else if (OAD_CONTROL.equals(c.getUuid())) {
                finish(v[0] == 0 ? oadStatusEnumeration.tiOADClientCompleteFeedbackOK
                        : oadStatusEnumeration.tiOADClientImageTransferFailed);
            }
        }
    };
}
