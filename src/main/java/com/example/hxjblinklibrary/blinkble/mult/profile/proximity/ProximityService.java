package com.example.hxjblinklibrary.blinkble.mult.profile.proximity;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import om.example.hxjblinklibrary.device.BlinkyManager;

/**
 * Bound service that keeps one BlinkyManager, and so one link, per device it was asked to
 * connect. The device list is the one DeviceAdapter shows.
 */
public class ProximityService extends Service {
    private final List<BluetoothDevice> managedDevices = new ArrayList<>();
    private final Map<BluetoothDevice, BlinkyManager> managers = new HashMap<>();
    private final ProximityBinder binder = new ProximityBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class ProximityBinder extends Binder {

        /** The live list: devices enter it through connect and leave it through disconnect. */
        public List<BluetoothDevice> getManagedDevices() {
            return managedDevices;
        }

        public void connect(BluetoothDevice device) {
            if (managers.containsKey(device)) {
                return;
            }
            final BlinkyManager manager = new BlinkyManager(ProximityService.this);
            managers.put(device, manager);
            managedDevices.add(device);
            manager.connect(device).retry(3, 100).useAutoConnect(false).enqueue();
        }

        public void disconnect(BluetoothDevice device) {
            final BlinkyManager manager = managers.remove(device);
            managedDevices.remove(device);
            if (manager != null) {
                manager.disconnect().enqueue();
            }
        }

        public boolean isReady(BluetoothDevice device) {
            final BlinkyManager manager = managers.get(device);
            return manager != null && manager.isReady();
        }
    }
}
