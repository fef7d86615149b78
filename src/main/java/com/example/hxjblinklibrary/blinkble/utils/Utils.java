package com.example.hxjblinklibrary.blinkble.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.os.Build;

/**
 * Checks made before a command or a scan: Bluetooth on, and location on where scanning needs it.
 */
public class Utils {

    public static boolean isBleEnabled() {
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Below Android 12 (API 31) a BLE scan finds nothing while location is off.
     */
    public static boolean isLocationRequired(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S;
    }

    public static boolean isLocationEnabled(Context context) {
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || manager.isLocationEnabled());
    }
}
