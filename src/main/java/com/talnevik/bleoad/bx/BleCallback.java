package com.talnevik.bleoad.bx;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

/**
 * Optional raw GATT events: when an {@link IBxotaListener} also implements this interface,
 * {@link BleGattBxotaClientCallback} forwards each event to it after its own handling.
 * All methods default to doing nothing.
 */
public interface BleCallback {
    default void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
    }

    /** Only successful discoveries are forwarded. */
    default void onServicesDiscovered(BluetoothGatt gatt, int status) {
    }

    default void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
    }

    default void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
    }

    default void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
    }

    default void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
    }

    default void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
    }

    default void onPhyRead(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
    }

    default void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
    }

    default void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
    }

    default void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
    }
}
