/*
 * Receives a notification and reads its payload as a string from offset 0, then passes it to
 * onVerReceived, which does nothing unless a subclass overrides it. An empty payload goes to
 * onInvalidDataReceived instead.
 */
package om.example.hxjblinklibrary.callback;

import android.bluetooth.BluetoothDevice;

import no.nordicsemi.android.ble.callback.profile.ProfileDataCallback;
import no.nordicsemi.android.ble.data.Data;

public class DeviceVersionCallback implements ProfileDataCallback {
    public static final String TAG = "BleDeviceVersionCallbac";
    @Override
    public void onDataReceived(BluetoothDevice device, Data data) {
        if (data.size() > 0) {
            onVerReceived(device,data.getStringValue(0));
        } else {
            onInvalidDataReceived(device,data);
        }
    }

    public void onVerReceived(final BluetoothDevice device, String data){

    }
}
