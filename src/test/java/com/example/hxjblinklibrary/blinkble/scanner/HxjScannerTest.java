/*
 * Scans with HxjScanner for up to 5 seconds and checks that the installed lock shows up in the
 * results. Its address must be reported as lower-case hex without colons.
 */
package com.example.hxjblinklibrary.blinkble.scanner;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.example.hxjblinklibrary.stub.lock.StandInLock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HxjScannerTest {

    @Test
    public void scanReportsTheLock() {
        new StandInLock("AA:BB:CC:DD:EE:14").install();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> macs = new ArrayList<>();
        HxjScanner.getInstance().startScan(5000, activity, new HxjScanCallback() {
            @Override
            public void onHxjScanResults(List<HxjBluetoothDevice> results) {
                for (HxjBluetoothDevice device : results) {
                    // Every device of every reported batch is added to the list.
                    macs.add(device.getMac());
                }
            }
        });
        // Waits at most 3 seconds, under the 5-second scan time, then stops the scan directly.
        assertTrue(StandInLock.runUntil(() -> macs.contains("aabbccddee14"), 3000));
        HxjScanner.getInstance().stopScan();
    }
}
