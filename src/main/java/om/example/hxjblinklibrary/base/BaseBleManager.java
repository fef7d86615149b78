package om.example.hxjblinklibrary.base;

import android.content.Context;

import androidx.annotation.NonNull;

import no.nordicsemi.android.ble.BleManagerCallbacks;
import no.nordicsemi.android.ble.LegacyBleManager;

/**
 * Base of the library's managers: Nordic's manager with the callbacks object (mCallbacks) that
 * setGattCallbacks hands in.
 */
public abstract class BaseBleManager<E extends BleManagerCallbacks> extends LegacyBleManager<E> {

	public BaseBleManager(@NonNull final Context context) {
		super(context);
	}
}
