/*
 * Checks version reads in two ways. DeviceVersionCallback turns notification bytes into a string,
 * and BlinkVerModel reads the firmware and hardware revision strings from a connected lock. The
 * second test also checks that, after the lock drops the link, onCleared lets the same model
 * connect again and read both values anew.
 */
package com.example.hxjblinklibrary.blinkble.profile.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;

import com.example.hxjblinklibrary.blinkble.scanner.HxjBluetoothDevice;
import com.example.hxjblinklibrary.stub.lock.StandInLock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import no.nordicsemi.android.ble.data.Data;
import om.example.hxjblinklibrary.callback.DeviceVersionCallback;

@RunWith(RobolectricTestRunner.class)
public class VersionReadTest {

    @Test
    public void versionNotificationBecomesAString() {
        List<String> got = new ArrayList<>();
        DeviceVersionCallback callback = new DeviceVersionCallback() {
            @Override
            public void onVerReceived(BluetoothDevice device, String data) {
                got.add(data);
            }

            @Override
            public void onInvalidDataReceived(BluetoothDevice device, Data data) {
                got.add("invalid");
            }
        };
        callback.onDataReceived(null, Data.from("1.2.3"));
        // An empty payload goes to onInvalidDataReceived, not to onVerReceived.
        callback.onDataReceived(null, new Data(new byte[0]));
        assertEquals(List.of("1.2.3", "invalid"), got);
    }

    @Test
    public void blinkVerModelReadsBothRevisions() {
        StandInLock lock = new StandInLock("AA:BB:CC:DD:EE:15").addDeviceInformation("V2.1.0", "HW-7").install();
        List<String> got = new ArrayList<>();
        BlinkVerModel model = new BlinkVerModel(RuntimeEnvironment.getApplication(), new BlinkVerModel.OnVersionReadCallBack() {
            @Override
            public void onFirmwareRevisionString(BluetoothDevice device, String str) {
                got.add("fw " + str);
            }

            @Override
            public void onHardwareRevisionString(BluetoothDevice device, String str) {
                got.add("hw " + str);
            }
        });
        model.connect(new HxjBluetoothDevice(lock.device));
        assertTrue(StandInLock.runUntil(() -> got.size() == 2, 5000));
        // Firmware is reported before hardware.
        assertEquals(List.of("fw V2.1.0", "hw HW-7"), got);

        // The lock ends the link; the cleared model connects again.
        lock.links.get(0).disconnect();
        // Waits for the model's manager to see the disconnect before clearing, so the reconnect
        // starts from a closed link.
        assertTrue(StandInLock.runUntil(() -> !model.mBlinkyManager.isConnected(), 5000));
        model.onCleared();
        model.connect(new HxjBluetoothDevice(lock.device));
        // Two more callbacks, four in all, show that the reconnect read both revisions again.
        assertTrue(StandInLock.runUntil(() -> got.size() == 4, 5000));
    }
}
