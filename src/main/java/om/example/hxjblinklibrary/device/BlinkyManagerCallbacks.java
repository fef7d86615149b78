/*
 * Marker interface that adds nothing to the library's BLE manager callbacks.
 */
package om.example.hxjblinklibrary.device;

import no.nordicsemi.android.ble.BleManagerCallbacks;

public interface BlinkyManagerCallbacks extends BleManagerCallbacks {

}
