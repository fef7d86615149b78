package com.example.hxjblinklibrary.stub.lock;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * STAND-IN for the lock, a BLE device: not the device's firmware, only enough of it for the
 * library to run against under Robolectric's Bluetooth shadows. A BluetoothDevice of its MAC
 * reaches it (connect, service discovery, writes, notifications), and scans find it. Each GATT
 * service it offers comes with a ServiceHandler that plays the device's side of that service.
 */
public class StandInLock {
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** The device's side of one GATT service; it runs on the main looper. */
    public interface ServiceHandler {
        void onWrite(Link link, BluetoothGattCharacteristic characteristic, byte[] value);

        default void onNotificationsEnabled(Link link, BluetoothGattCharacteristic characteristic) {
        }

        /** The device's answer to a read of the characteristic, or null for its stored value. */
        default byte[] onRead(Link link, BluetoothGattCharacteristic characteristic) {
            return null;
        }
    }

    public final BluetoothDevice device;
    public final List<Link> links = new ArrayList<>();
    private final Map<BluetoothGattService, ServiceHandler> services = new LinkedHashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public StandInLock(String mac) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
    }

    public StandInLock addService(BluetoothGattService service, ServiceHandler serviceHandler) {
        services.put(service, serviceHandler);
        return this;
    }

    /** The device information service with the firmware (2a26) and hardware (2a27) revision strings. */
    public StandInLock addDeviceInformation(String firmware, String hardware) {
        BluetoothGattService service = new BluetoothGattService(
                UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        String[][] strings = {{"2a26", firmware}, {"2a27", hardware}};
        for (String[] s : strings) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString("0000" + s[0] + "-0000-1000-8000-00805f9b34fb"),
                    BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
            c.setValue(s[1]);
            service.addCharacteristic(c);
        }
        return addService(service, null);
    }

    /** Turns Bluetooth on, makes connections to this MAC reach this lock and makes scans find it. */
    public StandInLock install() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(device).setName("Lock " + device.getAddress().substring(12));
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
            Link link = new Link(gatt, shadowGatt.getGattCallback());
            shadowGatt.setGattCallback(link);
            for (BluetoothGattService service : services.keySet()) {
                shadowGatt.addDiscoverableService(service);
                for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                    shadowGatt.allowCharacteristicNotification(c);
                }
            }
            links.add(link);
            handler.post(() -> shadowGatt.notifyConnection(device.getAddress()));
        });
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -50, 0));
        return this;
    }

    public void post(Runnable task, long delayMs) {
        handler.postDelayed(task, delayMs);
    }

    /** Drives the main looper (and real time, for timers on other threads) until done or maxMs. */
    public static boolean runUntil(BooleanSupplier done, long maxMs) {
        for (long t = 0; t < maxMs && !done.getAsBoolean(); t += 10) {
            ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        ShadowLooper.idleMainLooper();
        return done.getAsBoolean();
    }

    private ServiceHandler handlerOf(BluetoothGattCharacteristic characteristic) {
        return services.get(characteristic.getService());
    }

    /** One central's connection: forwards the shadow's callbacks to the central and feeds the handlers. */
    public final class Link extends BluetoothGattCallback {
        public final BluetoothGatt gatt;
        private final BluetoothGattCallback central;

        Link(BluetoothGatt gatt, BluetoothGattCallback central) {
            this.gatt = gatt;
            this.central = central;
        }

        /** Sends a notification (or indication) of the characteristic to this central. */
        public void notify(BluetoothGattCharacteristic characteristic, byte[] value) {
            if (!links.contains(this)) {
                return;
            }
            characteristic.setValue(value);
            central.onCharacteristicChanged(gatt, characteristic, value);
        }

        /** The lock ends the connection itself, as after a firmware update. */
        public void disconnect() {
            links.remove(this);
            shadowOf(gatt).notifyDisconnection(device.getAddress());
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                links.remove(this);
            }
            central.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            central.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] value = c.getValue().clone();
            ServiceHandler serviceHandler = handlerOf(c);
            if (serviceHandler != null) {
                // Posted before the central hears of it, so writes made from the central's
                // callback reach the device in the order they were made.
                handler.post(() -> serviceHandler.onWrite(this, c, value));
            }
            central.onCharacteristicWrite(g, c, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            handler.post(() -> {
                answerRead(c, null);
                central.onCharacteristicRead(g, c, status);
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            handler.post(() -> central.onCharacteristicRead(g, c, answerRead(c, value), status));
        }

        /** Reads are answered on the looper, after the writes made before them, by the handler if it has an answer. */
        private byte[] answerRead(BluetoothGattCharacteristic c, byte[] stored) {
            ServiceHandler serviceHandler = handlerOf(c);
            byte[] answer = serviceHandler == null ? null : serviceHandler.onRead(this, c);
            if (answer == null) {
                return stored;
            }
            c.setValue(answer);
            return answer;
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            central.onDescriptorWrite(g, d, status);
            ServiceHandler serviceHandler = handlerOf(d.getCharacteristic());
            byte[] value = d.getValue();
            if (serviceHandler != null && CCCD.equals(d.getUuid()) && value != null && value.length > 0 && value[0] != 0) {
                handler.post(() -> serviceHandler.onNotificationsEnabled(this, d.getCharacteristic()));
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            central.onDescriptorRead(g, d, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            central.onMtuChanged(g, mtu, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            central.onReadRemoteRssi(g, rssi, status);
        }

        @Override
        public void onPhyUpdate(BluetoothGatt g, int txPhy, int rxPhy, int status) {
            central.onPhyUpdate(g, txPhy, rxPhy, status);
        }

        @Override
        public void onPhyRead(BluetoothGatt g, int txPhy, int rxPhy, int status) {
            central.onPhyRead(g, txPhy, rxPhy, status);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt g, int status) {
            central.onReliableWriteCompleted(g, status);
        }
    }
}
