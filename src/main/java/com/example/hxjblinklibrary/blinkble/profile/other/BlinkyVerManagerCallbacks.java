package com.example.hxjblinklibrary.blinkble.profile.other;

import android.bluetooth.BluetoothDevice;

import no.nordicsemi.android.ble.BleManagerCallbacks;

/**
 * Link events of BlinkyVerManager and the two revision strings it reads.
 */
public interface BlinkyVerManagerCallbacks extends BleManagerCallbacks {

    void firmwareRevisionString(BluetoothDevice device, String str);

    void hardwareRevisionString(BluetoothDevice device, String str);
}
