/*
 * Builds a local GATT server that copies the lock's service layout, using the UUIDs declared by
 * BlinkyManager, and sends its log output to the Android log. The framework calls initializeServer
 * to get the list of services to publish; the list holds a single service.
 */
package om.example.hxjblinklibrary.device;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import no.nordicsemi.android.ble.BleServerManager;

public class BlinkyServerManager extends BleServerManager {
	public BlinkyServerManager(@NonNull Context context) {
		super(context);
	}

	@Override
	public List<BluetoothGattService> initializeServer() {
		// One service holds both characteristics: the client writes to fff1 and takes
		// notifications on fff2, through its CCCD.
		List< BluetoothGattService > services = new ArrayList<>();

		services.add(
				service(BlinkyManager.SERVICE_UUID,
						characteristic(BlinkyManager.WRITE_CHARACTERISTIC_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE),
						characteristic(BlinkyManager.NOTIFY_CHARACTERISTIC_UUID,BluetoothGattCharacteristic.PROPERTY_WRITE |
						BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE, cccd())
				)
		);

		return services;
	}

	@Override
	public void log(final int priority, @NonNull final String message) {
		// Each message goes to the Android log under one fixed tag, at the priority the caller
		// passed.
		Log.println(priority, "BleManager", message);
	}
}
