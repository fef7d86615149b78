package com.example.hxjblinklibrary.stub.lock;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.util.Arrays;
import java.util.UUID;

/**
 * STAND-IN for the lock's firmware-update services, a device: the BX OTA service 0x2600 as the
 * lock's side plays it for BXOTAClient. ctrl 0x7000 (write + indicate): START_REQ [00, UINT16
 * segment size LE] is answered START_RSP [01, 00 = ready, bitmap bytes per block]; NEW_BLOCK
 * [02, UINT16 block LE] starts a block; FINISH [03] ends the image. data 0x7001 (write without
 * response + read): a segment is [segment index (1) + data]; a read gives the block's ack bitmap
 * (bit s%8 of byte s/8 = segment s received).
 */
public class BxOtaService implements StandInLock.ServiceHandler {
    public static final UUID SERVICE = uuid16(0x2600);
    public static final UUID CTRL = uuid16(0x7000);
    public static final UUID DATA = uuid16(0x7001);

    /** Bitmap bytes per block told in START_RSP: a block has 8 times as many segments. */
    public final int bitmapBytes;
    /** When set, segment 1 of the first block that has one is dropped once (not stored, not acked). */
    public boolean dropOneSegment;
    public int droppedSegments;
    public int segmentSize;
    /** The image received so far. */
    public byte[] received = new byte[0];
    public boolean finished;
    private int block;
    private boolean[] acks = new boolean[0];

    public BxOtaService(int bitmapBytes) {
        this.bitmapBytes = bitmapBytes;
    }

    private static UUID uuid16(int id) {
        return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", id));
    }

    /** Builds the GATT service above; ctrl first and data second, as BXOTAClient takes them by position. */
    public static BluetoothGattService service() {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic ctrl = new BluetoothGattCharacteristic(CTRL,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_INDICATE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        ctrl.addDescriptor(new BluetoothGattDescriptor(StandInLock.CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattCharacteristic data = new BluetoothGattCharacteristic(DATA,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PERMISSION_WRITE | BluetoothGattCharacteristic.PERMISSION_READ);
        data.setValue(new byte[1]); // the shadow answers no read of a null value
        service.addCharacteristic(ctrl);
        service.addCharacteristic(data);
        return service;
    }

    @Override
    public void onWrite(StandInLock.Link link, BluetoothGattCharacteristic c, byte[] value) {
        if (value.length == 0) {
            return;
        }
        if (CTRL.equals(c.getUuid())) {
            switch (value[0]) {
                case 0: // START_REQ
                    segmentSize = uint16(value, 1);
                    link.notify(c, new byte[]{1, 0, (byte) bitmapBytes});
                    break;
                case 2: // NEW_BLOCK
                    block = uint16(value, 1);
                    acks = new boolean[bitmapBytes * 8];
                    break;
                case 3: // FINISH
                    finished = true;
                    break;
                default:
            }
        } else if (DATA.equals(c.getUuid()) && segmentSize > 0) {
            int segment = value[0] & 0xFF;
            if (segment >= acks.length) {
                return;
            }
            if (dropOneSegment && segment == 1) {
                dropOneSegment = false;
                droppedSegments++;
                return;
            }
            int offset = (block * acks.length + segment) * segmentSize;
            int length = value.length - 1;
            if (received.length < offset + length) {
                received = Arrays.copyOf(received, offset + length);
            }
            System.arraycopy(value, 1, received, offset, length);
            acks[segment] = true;
        }
    }

    @Override
    public byte[] onRead(StandInLock.Link link, BluetoothGattCharacteristic c) {
        if (!DATA.equals(c.getUuid())) {
            return null;
        }
        byte[] bitmap = new byte[bitmapBytes];
        for (int s = 0; s < acks.length; s++) {
            if (acks[s]) {
                bitmap[s / 8] |= (byte) (1 << (s % 8));
            }
        }
        return bitmap;
    }

    private static int uint16(byte[] v, int at) {
        return v.length < at + 2 ? 0 : (v[at] & 0xFF) | (v[at + 1] & 0xFF) << 8;
    }
}
