/*
 * Maps a device and a packet's key index to the decryption key string.
 */
package om.example.hxjblinklibrary.callback;

import android.bluetooth.BluetoothDevice;

public interface DeviceStringResolver {
    String resolveString(BluetoothDevice device, Integer liKeyIndex);
}
