package com.example.hxjblinklibrary.stub.lock;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.util.Arrays;
import java.util.UUID;

/**
 * STAND-IN for the lock's firmware-update services, a device: the TI OAD service as the lock's
 * side plays it for TIOADEoadClient. Service f000ffc0: ffc1 image identify (write + notify),
 * ffc2 image block (write without response + notify), ffc5 control (write + notify).
 * The image header (first 16 bytes) = image id (8) + UINT32 total length LE (4) + reserved (4).
 * An accepted header is answered 00 on ffc1, a foreign one 01; then each block is asked for by
 * number (UINT16 LE on ffc2) and comes back as [number (2) + up to 16 bytes]; after the last one
 * ffc5 notifies 00 and the device disconnects, like a rebooting device.
 */
public class OadService implements StandInLock.ServiceHandler {
    public static final UUID SERVICE = UUID.fromString("f000ffc0-0451-4000-b000-000000000000");
    public static final UUID IDENTIFY = UUID.fromString("f000ffc1-0451-4000-b000-000000000000");
    public static final UUID BLOCK = UUID.fromString("f000ffc2-0451-4000-b000-000000000000");
    public static final UUID CONTROL = UUID.fromString("f000ffc5-0451-4000-b000-000000000000");
    public static final int BLOCK_SIZE = 16;

    /** The image id this device accepts (8 bytes). */
    public final byte[] imageId;
    /** The image received so far (header included); complete once {@link #complete} is set. */
    public byte[] received;
    public boolean complete;
    /** The block at which the device reports one failed transfer (-1: none). */
    public int failAtBlock = -1;
    private int nextBlock;

    public OadService(byte[] imageId) {
        this.imageId = imageId.clone();
    }

    /** Builds the GATT service above. */
    public static BluetoothGattService service() {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(characteristic(IDENTIFY, BluetoothGattCharacteristic.PROPERTY_WRITE));
        service.addCharacteristic(characteristic(BLOCK, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE));
        service.addCharacteristic(characteristic(CONTROL, BluetoothGattCharacteristic.PROPERTY_WRITE));
        return service;
    }

    private static BluetoothGattCharacteristic characteristic(UUID uuid, int writeProperty) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid,
                writeProperty | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE);
        c.addDescriptor(new BluetoothGattDescriptor(StandInLock.CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        return c;
    }

    @Override
    public void onWrite(StandInLock.Link link, BluetoothGattCharacteristic c, byte[] value) {
        BluetoothGattService service = c.getService();
        if (IDENTIFY.equals(c.getUuid())) {
            boolean ours = value.length >= 16 && Arrays.equals(Arrays.copyOf(value, 8), imageId);
            int length = ours ? (value[8] & 0xFF) | (value[9] & 0xFF) << 8 | (value[10] & 0xFF) << 16 | (value[11] & 0xFF) << 24 : 0;
            if (!ours || length < 16) {
                link.notify(c, new byte[]{1});
                return;
            }
            received = new byte[length];
            complete = false;
            nextBlock = 0;
            link.notify(c, new byte[]{0});
            requestBlock(link, service);
        } else if (BLOCK.equals(c.getUuid()) && received != null && value.length > 2) {
            int blockNo = (value[0] & 0xFF) | (value[1] & 0xFF) << 8;
            int offset = blockNo * BLOCK_SIZE;
            if (blockNo == failAtBlock) {
                failAtBlock = -1;
                link.notify(service.getCharacteristic(CONTROL), new byte[]{1});
                return;
            }
            if (blockNo != nextBlock || value.length - 2 != Math.min(BLOCK_SIZE, received.length - offset)) {
                link.notify(service.getCharacteristic(CONTROL), new byte[]{1}); // device-reported failure
                return;
            }
            System.arraycopy(value, 2, received, offset, value.length - 2);
            nextBlock++;
            if (nextBlock * BLOCK_SIZE < received.length) {
                requestBlock(link, service);
            } else {
                complete = true;
                link.notify(service.getCharacteristic(CONTROL), new byte[]{0});
                link.disconnect();
            }
        }
    }

    private void requestBlock(StandInLock.Link link, BluetoothGattService service) {
        link.notify(service.getCharacteristic(BLOCK), new byte[]{(byte) nextBlock, (byte) (nextBlock >> 8)});
    }
}
