/*
 * Reads the firmware and hardware revision strings of the standard Device Information service
 * after a device connects, and passes each one to mCallbacks. During service discovery,
 * isRequiredServiceSupported looks up both characteristics and stores them in fields. Once
 * discovery accepts the device, initialize queues the two reads, firmware first.
 * onServicesInvalidated clears the fields so the next discovery has to find them again. Log lines
 * go to the Logger session given through setLogger.
 */
package com.example.hxjblinklibrary.blinkble.profile.other;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import androidx.annotation.NonNull;

import java.util.UUID;

import no.nordicsemi.android.log.LogContract;
import no.nordicsemi.android.log.LogSession;
import no.nordicsemi.android.log.Logger;
import om.example.hxjblinklibrary.base.BaseBleManager;
import om.example.hxjblinklibrary.callback.DeviceVersionCallback;

/**
 * Reads the firmware and hardware revision strings of the device information service once the
 * device is connected, and reports them to its callbacks.
 */
public class BlinkyVerManager extends BaseBleManager<BlinkyVerManagerCallbacks> {
    /**
     * These are Bluetooth SIG 16-bit UUIDs on the base UUID: 0x180A is Device Information, 0x2A26
     * is Firmware Revision String and 0x2A27 is Hardware Revision String.
     */
    public static final UUID DEVICE_INFO_SERVICE_UUID = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    public static final UUID FIRMWARE_REVISION_UUID = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    public static final UUID HARDWARE_REVISION_UUID = UUID.fromString("00002a27-0000-1000-8000-00805f9b34fb");

    /**
     * Filled in by isRequiredServiceSupported, read in initialize and set back to null in
     * onServicesInvalidated.
     */
    private BluetoothGattCharacteristic firmwareCharacteristic;
    private BluetoothGattCharacteristic hardwareCharacteristic;
    private LogSession logSession;

    public BlinkyVerManager(@NonNull final Context context) {
        super(context);
    }

    public void setLogger(LogSession session) {
        logSession = session;
    }

    @Override
    public void log(final int priority, @NonNull final String message) {
        // Converts the Android log priority passed in by the BLE library into the matching Logger
        // level.
        Logger.log(logSession, LogContract.Log.Level.fromPriority(priority), message);
    }

    @NonNull
    @Override
    protected BleManagerGattCallback getGattCallback() {
        return new BleManagerGattCallback() {
            @Override
            protected void initialize() {
                // Both reads are enqueued on the manager's request queue and run in order. Each
                // result reaches the callbacks as the string that DeviceVersionCallback hands
                // over.
                readCharacteristic(firmwareCharacteristic).with(new DeviceVersionCallback() {
                    @Override
                    public void onVerReceived(BluetoothDevice device, String data) {
                        mCallbacks.firmwareRevisionString(device, data);
                    }
                }).enqueue();
                readCharacteristic(hardwareCharacteristic).with(new DeviceVersionCallback() {
                    @Override
                    public void onVerReceived(BluetoothDevice device, String data) {
                        mCallbacks.hardwareRevisionString(device, data);
                    }
                }).enqueue();
            }

            @Override
            protected boolean isRequiredServiceSupported(@NonNull BluetoothGatt gatt) {
                final BluetoothGattService service = gatt.getService(DEVICE_INFO_SERVICE_UUID);
                // When the service is missing, the fields keep their earlier values, so clearing
                // them in onServicesInvalidated is what stops the check below from passing.
                if (service != null) {
                    firmwareCharacteristic = service.getCharacteristic(FIRMWARE_REVISION_UUID);
                    hardwareCharacteristic = service.getCharacteristic(HARDWARE_REVISION_UUID);
                }
                // Both characteristics must be present. Otherwise the library treats the device as
                // unsupported and initialize does not run.
                return firmwareCharacteristic != null && hardwareCharacteristic != null;
            }

            @Override
            protected void onServicesInvalidated() {
                firmwareCharacteristic = null;
                hardwareCharacteristic = null;
            }
        };
    }
}
