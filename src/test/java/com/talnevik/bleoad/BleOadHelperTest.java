package com.talnevik.bleoad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothGattCharacteristic;

import com.example.hxjblinklibrary.stub.lock.OadService;
import com.example.hxjblinklibrary.stub.lock.StandInLock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** TI OAD upgrade: BleOadHelper -> TIOADEoadClient -> GATT -> the stand-in lock's OAD service. */
@RunWith(RobolectricTestRunner.class)
public class BleOadHelperTest {
    private static final String MAC = "AA:BB:CC:DD:EE:01";
    /**
     * The image id the OAD service is built with; image() places an id in the first 8 bytes of the
     * header.
     */
    private static final byte[] LOCK_IMAGE = "HXJLK-01".getBytes(StandardCharsets.US_ASCII);

    /** Header (image id, UINT32 total length LE, 4 reserved) + a payload. */
    static byte[] image(byte[] imageId, int payload) {
        byte[] image = new byte[16 + payload];
        System.arraycopy(imageId, 0, image, 0, 8);
        for (int i = 0; i < 4; i++) {
            // Writes the length low byte first: for 1016 bytes (0x3F8) that gives F8 03 00 00.
            image[8 + i] = (byte) (image.length >> (8 * i));
        }
        for (int i = 16; i < image.length; i++) {
            // Filler with a varying byte pattern, so a block written at the wrong place would fail
            // the final array comparison.
            image[i] = (byte) (i * 31 + 7);
        }
        return image;
    }

    /**
     * Keeps event callbacks, progress values and log lines in separate lists, each in arrival
     * order.
     */
    static class Recorder implements IOtaListener {
        final List<String> events = new ArrayList<>();
        final List<Float> progress = new ArrayList<>();
        final List<String> logs = new ArrayList<>();

        public void onOtaRequeSuccess() { events.add("headerOk"); }
        public void onComplete() { events.add("complete"); }
        public void onUpdataProgress(float p) { progress.add(p); }
        public void onConnected() { events.add("connected"); }
        public void onDisconnect() { events.add("disconnect"); }
        public void logPrint(String msg) { logs.add(msg); }
        public void transFailed() { events.add("failed"); }
    }

    @Test
    public void sendsTheImageBlockByBlock() {
        OadService oad = new OadService(LOCK_IMAGE);
        new StandInLock(MAC).addService(OadService.service(), oad).install();
        byte[] image = image(LOCK_IMAGE, 1000); // 1016 bytes: 63 full blocks and one of 8
        Recorder r = new Recorder();

        // BleOadHelper is a shared singleton; each test hands it the MAC, the application context
        // and a stream over the image.
        BleOadHelper.getInstance().hxOadStart(MAC, RuntimeEnvironment.getApplication(), new ByteArrayInputStream(image), r);

        assertTrue(StandInLock.runUntil(() -> r.events.contains("complete"), 5000));
        StandInLock.runUntil(() -> false, 200); // the device's reboot-like disconnect must not count
        assertEquals(Arrays.asList("connected", "headerOk", "complete"), r.events);
        // One progress callback per block, 64 in all, each higher than the last and the final one
        // exactly 100.
        assertEquals(64, r.progress.size());
        for (int i = 1; i < r.progress.size(); i++) {
            assertTrue(r.progress.get(i) > r.progress.get(i - 1));
        }
        assertEquals(100f, r.progress.get(63), 0f);
        assertTrue(oad.complete);
        // The service must have received the whole image, header included, byte for byte.
        assertArrayEquals(image, oad.received);
    }

    @Test
    public void imageForAnotherDeviceIsRefused() {
        OadService oad = new OadService(LOCK_IMAGE);
        new StandInLock(MAC).addService(OadService.service(), oad).install();
        byte[] image = image("OTHER-01".getBytes(StandardCharsets.US_ASCII), 200);
        Recorder r = new Recorder();

        BleOadHelper.getInstance().hxOadStart(MAC, RuntimeEnvironment.getApplication(), new ByteArrayInputStream(image), r);

        assertTrue(StandInLock.runUntil(() -> r.events.contains("disconnect"), 5000));
        StandInLock.runUntil(() -> false, 200);
        // A mismatched id is refused after connecting: no header success, no progress, one log
        // line, and the service receives nothing.
        assertEquals(Arrays.asList("connected", "disconnect"), r.events);
        assertEquals(Arrays.asList("Failure in firmware file"), r.logs);
        assertTrue(r.progress.isEmpty());
        assertNull(oad.received);
    }

    @Test
    public void deviceLostDuringTheTransfer() {
        OadService oad = new OadService(LOCK_IMAGE) {
            int blocks;

            @Override
            public void onWrite(StandInLock.Link link, BluetoothGattCharacteristic c, byte[] value) {
                super.onWrite(link, c, value);
                // Counts only writes to the block characteristic, after the normal handling, so
                // the tenth block is stored before the link drops.
                if (BLOCK.equals(c.getUuid()) && ++blocks == 10) {
                    link.disconnect(); // the device goes away after ten blocks
                }
            }
        };
        new StandInLock(MAC).addService(OadService.service(), oad).install();
        Recorder r = new Recorder();

        BleOadHelper.getInstance().hxOadStart(MAC, RuntimeEnvironment.getApplication(), new ByteArrayInputStream(image(LOCK_IMAGE, 1000)), r);

        assertTrue(StandInLock.runUntil(() -> r.events.contains("disconnect"), 5000));
        // Losing the device reports disconnect, neither failed nor complete, and the service never
        // marks the upload complete.
        assertEquals(Arrays.asList("connected", "headerOk", "disconnect"), r.events);
        assertEquals(11, r.progress.size()); // blocks 0..10 were sent
        assertTrue(!oad.complete);
    }
}
