package com.example.hxjblinklibrary.blinkble.utils_2;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.os.Build;

/**
 * Checks BleClientImpl makes before it scans: Bluetooth on, and location on where scanning needs it.
 */
public final class Utils {

    private Utils() {
    }

    /** True when the device has a Bluetooth adapter and it is turned on. */
    public static boolean isBleEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /** Below API 31 (Android 12) a BLE scan returns nothing unless location is on. */
    public static boolean isLocationRequired(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S;
    }

    /** Whether location is turned on (API 28+), or any provider is enabled below that. */
    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return lm.isLocationEnabled();
        }
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
