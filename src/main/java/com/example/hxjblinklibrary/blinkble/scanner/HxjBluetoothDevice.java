package com.example.hxjblinklibrary.blinkble.scanner;

import android.bluetooth.BluetoothDevice;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

/**
 * A lock found by a scan or by its address.
 */
public class HxjBluetoothDevice {
    /**
     * The Android device
     */
    private final BluetoothDevice device;

    public HxjBluetoothDevice(BluetoothDevice device) {
        this.device = device;
    }

    public HxjBluetoothDevice(ScanResult result) {
        this(result.getDevice());
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /**
     * The address in lower case without colons, e.g. "aabbccddee01".
     */
    public String getMac() {
        return device.getAddress().replace(":", "").toLowerCase();
    }

    public String getAddress() {
        return device.getAddress();
    }

    public String getName() {
        return device.getName();
    }
}
