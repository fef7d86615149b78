/*
 * Receives the Android GATT callbacks for an OTA client and turns them into steps of an abstract
 * transfer that subclasses drive. On connect it records the state, calls onConnected and, 1600 ms
 * later on the main thread, starts service discovery; a successful discovery calls
 * bindGattBXOTAService. Successful writes and notifications on the control characteristic go to
 * ctrlPktSent and ctrlPktIndicationRX, successful data writes call OTATransferContinue(false), and
 * successful reads of the data characteristic go to onAckRead. Callbacks log through
 * mIbxotaListener, and when that listener is also a BleCallback most raw events are passed on to
 * it.
 */
package com.talnevik.bleoad.bx;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Method;

public abstract class BleGattBxotaClientCallback extends BluetoothGattCallback {
    private static final String BXOTA_CLIENT_CALLBACK_TAG = "bxota_client_cb";
    private final static String TAG = "BleGattBxotaClientCallb";

    /**
     * Bound to the main looper, so the delayed discovery runs on the main thread and not on the
     * thread that delivered the connect callback.
     */
    Handler handler =new Handler(Looper.getMainLooper());
    /**
     * Optional log sink; null is allowed and each use checks for it. If it also implements
     * BleCallback, it receives the GATT events forwarded below.
     */
    IBxotaListener mIbxotaListener;
    /**
     * True only from a STATE_CONNECTED callback until the next state change of any other kind.
     */
    boolean mIsConnected;
    /**
     * Hooks supplied by the subclass and called from the GATT callbacks below; readChar is called
     * again each time a read fails.
     */
    abstract void bindGattBXOTAService(BluetoothGatt gatt);
    abstract void readChar(BluetoothGatt gatt);
    abstract void onAckRead(byte[] data);
    abstract void ctrlPktIndicationRX(byte[] data);
    abstract void ctrlPktSent(byte[] data);
    abstract void setMaxTransferSize(BluetoothGatt gatt,int mtu);
    /**
     * Called with false after each successful write to the data characteristic, so the subclass
     * decides what to write next.
     */
    abstract void OTATransferContinue(boolean isFirst);

    abstract void onConnected() ;
    abstract void onDisconnect();
    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        super.onConnectionStateChange(gatt, status, newState);
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            //进行servie发现
            Log.d(BXOTA_CLIENT_CALLBACK_TAG, "onConnectionStateChange->connected");
            mIsConnected = true;
            onConnected();
            // service discovery is started after a short delay
            delayDiscroveryService(gatt);
            if (mIbxotaListener != null) {
                mIbxotaListener.logPrint("onConnectionStateChange->connected ");
            }
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // The GATT client is closed before onDisconnect runs, so the subclass cannot reuse
            // this gatt object afterwards.
            mIsConnected = false;
            gatt.close();
            if (mIbxotaListener != null) {
                mIbxotaListener.logPrint("onConnectionStateChange->disconnected");
            }
            onDisconnect();
            Log.d(BXOTA_CLIENT_CALLBACK_TAG, "onConnectionStateChange->disconnected");
        } else {
            // Any other state, such as connecting or disconnecting, clears the cached services by
            // reflection and closes the client, but does not call onDisconnect.
            mIsConnected = false;
            if (mIbxotaListener != null) {
                mIbxotaListener.logPrint("onConnectionStateChange->disconnected");
            }
            refreshDeviceCache(gatt);
            gatt.close();
        }
        // Forwarded last, after this class has already acted on the state change.
        if(mIbxotaListener instanceof BleCallback){
            ((BleCallback)mIbxotaListener).onConnectionStateChange(gatt, status, newState);
        }
    }

    private void delayDiscroveryService(BluetoothGatt gatt) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mIbxotaListener != null) {
                    mIbxotaListener.logPrint("discrovering Service...... ");
                }
                // Its result arrives later in onServicesDiscovered.
                gatt.discoverServices();
            }
        },1600);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);
        // ok is true when discovery succeeded; on failure nothing is bound and the BleCallback is
        // not told.
        boolean ok = status == BluetoothGatt.GATT_SUCCESS;
        Log.d(BXOTA_CLIENT_CALLBACK_TAG, "services discovered:" + ok);
        if (ok) {
            if (mIbxotaListener != null) {
                mIbxotaListener.logPrint("services discovered:" + ok);
            }
            if(mIbxotaListener instanceof BleCallback){
                ((BleCallback)mIbxotaListener).onServicesDiscovered(gatt, status);
            }
            // Called after the BleCallback has seen the discovery, so the listener's handler runs
            // before the subclass binds the service.
            bindGattBXOTAService(gatt);
        }

    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        super.onMtuChanged(gatt, mtu, status);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);
        // A failed write is only logged and triggers no next step; the BleCallback still sees it
        // below.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            Log.w(BXOTA_CLIENT_CALLBACK_TAG, "uuid:" + characteristic.getUuid().toString());
            Log.w(BXOTA_CLIENT_CALLBACK_TAG, "status:" + status);
            if (mIbxotaListener != null) {
                mIbxotaListener.logPrint("onCharacteristicWrite->failed>" + status);
            }
        }
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // compareTo returning 0 means the UUIDs are equal; the value passed on is the one the
            // characteristic held for this write.
            if (characteristic.getUuid().compareTo(BXOTAClient.BXOTA_CHAR_CTRL_UUID)==0) {
                byte[] data = characteristic.getValue();
                Log.d(TAG, " Write SUCCESS[" + Utils.bytesToHex(data, false) + "]-->next");
                ctrlPktSent(data);
            }
            if (characteristic.getUuid().compareTo(BXOTAClient.BXOTA_CHAR_DATA_UUID)==0) {
                Log.d(TAG, " Write BXOTA_CHAR_DATA_UUID-->next");
                OTATransferContinue(false);
            }
        }
        if(mIbxotaListener!=null&&mIbxotaListener instanceof BleCallback ){
            ((BleCallback)mIbxotaListener).onCharacteristicWrite(gatt,characteristic,status);
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicRead(gatt, characteristic, status);
        Log.d(BXOTA_CLIENT_CALLBACK_TAG, "onCharacteristicRead: " + Utils.bytesToHex(characteristic.getValue(), false));
        // A failed read is logged and readChar is called again, so a device that keeps failing
        // causes repeated reads.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            Log.d(BXOTA_CLIENT_CALLBACK_TAG, "read status:"+status);
            if (mIbxotaListener != null) {
                mIbxotaListener.logPrint("onCharacteristicRead-failed >State>" + status);
            }
            readChar(gatt);
        }
        if (status == BluetoothGatt.GATT_SUCCESS) {
            byte[] data = characteristic.getValue();
            if (mIbxotaListener != null) {
                mIbxotaListener.logPrint("<-read state:" + Utils.bytesToHex(data, false));
            }
            // Only reads of the data characteristic count as acknowledgements; reads of other
            // characteristics are just logged and forwarded.
            if (characteristic.getUuid().compareTo(BXOTAClient.BXOTA_CHAR_DATA_UUID)==0) {
                onAckRead(data);
            }

        }
        if(mIbxotaListener instanceof BleCallback){
            ((BleCallback)mIbxotaListener).onCharacteristicRead(gatt,characteristic,status);
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);
        // Notifications and indications both arrive here; only those from the control
        // characteristic reach ctrlPktIndicationRX.
        byte[] data = characteristic.getValue();
        if (mIbxotaListener != null) {
            mIbxotaListener.logPrint("<-onCharacteristicChanged :" + bytesToHex(data, false));
        }
        if (characteristic.getUuid().compareTo(BXOTAClient.BXOTA_CHAR_CTRL_UUID)==0) {
            ctrlPktIndicationRX(data);
        }
        if(mIbxotaListener instanceof BleCallback){
            ((BleCallback)mIbxotaListener).onCharacteristicChanged(gatt,characteristic);
        }
     }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorWrite(gatt, descriptor, status);

        if (mIbxotaListener != null) {
            mIbxotaListener.logPrint("<-onDescriptorWrite :" + (status == BluetoothGatt.GATT_SUCCESS));
        }
        // The listener sees the result before any failure is logged, on success and on failure
        // alike.
        if(mIbxotaListener!=null&&mIbxotaListener instanceof BleCallback ){
            ((BleCallback)mIbxotaListener).onDescriptorWrite(gatt,descriptor,status);
        }

        if (status != BluetoothGatt.GATT_SUCCESS) {
            Log.d(BXOTA_CLIENT_CALLBACK_TAG, "desc status:"+status);
            if (mIbxotaListener != null) {
                mIbxotaListener.logPrint("<-onDescriptorWrite failed :" + status);
            }
        }
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorRead(gatt, descriptor, status);
        // This and the PHY, RSSI and reliable-write callbacks below only pass the event on to a
        // BleCallback listener.
        if(mIbxotaListener!=null&&mIbxotaListener instanceof BleCallback ){
            ((BleCallback)mIbxotaListener).onDescriptorRead(gatt,descriptor,status);
        }
     }

    @Override
    public void onPhyRead(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
        super.onPhyRead(gatt, txPhy, rxPhy, status);
        if(mIbxotaListener!=null&&mIbxotaListener instanceof BleCallback ){
            ((BleCallback)mIbxotaListener).onPhyRead(gatt,txPhy,rxPhy,status);
        }
    }

    @Override
    public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
        super.onPhyUpdate(gatt, txPhy, rxPhy, status);
        if(mIbxotaListener!=null&&mIbxotaListener instanceof BleCallback ){
            ((BleCallback)mIbxotaListener).onPhyUpdate(gatt,txPhy,rxPhy,status);
        }
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        super.onReadRemoteRssi(gatt, rssi, status);
        if(mIbxotaListener!=null&&mIbxotaListener instanceof BleCallback ){
            ((BleCallback)mIbxotaListener).onReadRemoteRssi(gatt,rssi,status);
        }
    }

    @Override
    public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
        super.onReliableWriteCompleted(gatt, status);
        if(mIbxotaListener!=null&&mIbxotaListener instanceof BleCallback ){
            ((BleCallback)mIbxotaListener).onReliableWriteCompleted(gatt,status);
        }
    }

    /**
     * Digit table indexed by a 4-bit value in the range 0 to 15.
     */
    private static final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();

    /**
     * Returns "" for null, otherwise the hex of every byte; for example {0x0A, 0xFF} gives "0AFF",
     * or "0x0AFF" with showPrefix.
     */
    public static String bytesToHex(byte[] bytes, boolean showPrefix) {
        if (bytes == null) {
            return "";
        }
        return bytesToHex(bytes, 0, bytes.length, showPrefix);
    }

    private static String bytesToHex(byte[] bytes, int offset, int count, boolean showPrefix) {
        // An offset at or past the end or a count of zero or less gives "". Otherwise count is
        // clamped to the bytes left; for example offset 1 and count 10 on 3 bytes gives 2 bytes.
        if (bytes == null || bytes.length <= offset || count <= 0) {
            return "";
        }
        count = Math.min(count, bytes.length - offset);
        char[] hexChars = new char[count * 2];
        for (int i = 0; i < count; i++) {
            // The mask undoes sign extension, so byte -1 becomes 255 and both nibble indexes stay
            // within 0 to 15 (here 15 and 15, giving "FF").
            int v = bytes[offset + i] & 0xFF;
            hexChars[i * 2] = HEX_ARRAY[v >>> 4];
            hexChars[i * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }
        return showPrefix ? "0x" + new String(hexChars) : new String(hexChars);
    }

    /**
     * Clears the internal cache and forces a refresh of the services from the
     * remote device.
     */
    private boolean refreshDeviceCache(BluetoothGatt gatt){
        if (gatt == null) {
            return false;
        }
        try {
            // refresh is looked up by name at runtime; any failure, including a missing method or
            // a null or non-Boolean result, is caught and yields false.
            Method localMethod = gatt.getClass().getMethod("refresh", new Class[0]);
            if(localMethod != null) {
                return ((Boolean) localMethod.invoke(gatt, new Object[0])).booleanValue();
            }
        }
        catch(Exception localException) {
            Log.v("", "An exception occurred while refreshing device " + localException.getMessage());
        }
        return false;
    }

}
