package com.talnevik.bleoad.bx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import com.example.hxjblinklibrary.stub.lock.BxOtaService;
import com.example.hxjblinklibrary.stub.lock.StandInLock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** BX OTA upgrade: BXOTAClient -> GATT -> the stand-in lock's BX OTA service (0x2600). */
@RunWith(RobolectricTestRunner.class)
public class BXOTAClientTest {
    /**
     * Implements both the OTA listener and the BLE callback, so one object records the listener
     * events in order and counts successful reads of the data characteristic, which BxOtaService
     * answers with the current block's ack bitmap.
     */
    static class Recorder implements IBxotaListener, BleCallback {
        final List<String> events = new ArrayList<>();
        final List<Float> progress = new ArrayList<>();
        int ackReads;

        public void logPrint(String msg) { }
        public void onbindGattBXOTAService() { events.add("bound"); }
        public void onComplete() { events.add("complete"); }
        public void onOtaRequeSuccess() { events.add("ready"); }
        public void onUpdataProgress(float p) { progress.add(p); }
        public void onConnected() { events.add("connected"); }
        public void onDisconnect() { events.add("disconnect"); }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
            if (BxOtaService.DATA.equals(c.getUuid()) && status == BluetoothGatt.GATT_SUCCESS) {
                ackReads++;
            }
        }
    }

    @Test
    public void sendsEveryBlockAndResendsADroppedSegment() {
        BxOtaService bx = new BxOtaService(2); // 16 segments of 19 bytes per block
        // Segment 1 of the first block is discarded once and not acked, so the bitmap read after
        // that block lacks bit 1 and the client has to resend that segment.
        bx.dropOneSegment = true;
        new StandInLock("AA:BB:CC:DD:EE:02").addService(BxOtaService.service(), bx).install();
        Context context = RuntimeEnvironment.getApplication();
        Recorder r = new Recorder();
        BXOTAClient client = new BXOTAClient(r, context, "aabbccddee02");

        client.connect(context);
        assertTrue(StandInLock.runUntil(client::isOtaReady, 5000));
        assertEquals(Arrays.asList("connected", "bound", "ready"), r.events);
        // 19 is the segment size the client sent in START_REQ, so 16 segments x 19 bytes give 304
        // image bytes per block.
        assertEquals(19, bx.segmentSize);

        byte[] image = new byte[1000]; // 3 blocks of 304 bytes and one of 88 (4 x 19 + 12)
        // A varying pattern rather than zeros, so a segment stored at a wrong offset shows up in
        // the final comparison.
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) (i * 13 + 5);
        }
        client.startOTATransfer(image);

        assertTrue(StandInLock.runUntil(() -> r.events.contains("complete"), 5000));
        // Four blocks give 25% steps, and the resend adds no extra progress value.
        assertEquals(Arrays.asList(25f, 50f, 75f, 100f), r.progress);
        assertEquals(1, bx.droppedSegments);
        assertEquals(5, r.ackReads); // one per block, one more after the resent segment
        // The service's finished flag gets its own wait instead of being assumed set when complete
        // arrives.
        assertTrue(StandInLock.runUntil(() -> bx.finished, 1000));
        // The service grows received to the highest offset written, (block x 16 + segment) x 19
        // plus the data length. The last segment is (3 x 16 + 4) x 19 = 988 plus 12 = 1000, so
        // equality also shows nothing was written past the image.
        assertArrayEquals(image, bx.received);
    }
}
