package om.example.hxjblinklibrary.blinky;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;

import com.example.hxjblinklibrary.blinkble.entity.Response;
import com.example.hxjblinklibrary.blinkble.profile.data.FormattedData;

import om.example.hxjblinklibrary.device.BlinkyManagerCallbacks;

/**
 * What BlinkyManager reports besides the link events: protocol data the lock sends on its own
 * (cmd 10), responses and errors of the session, and every other decrypted reply.
 */
public interface BlinkyCallbacks extends BlinkyManagerCallbacks {

	void onProtocolData(@NonNull BluetoothDevice device, @NonNull FormattedData data);

	void onResponse(@NonNull BluetoothDevice device, @NonNull Response response);

	void onDataReceived(@NonNull BluetoothDevice device, @NonNull FormattedData data);
}
