/*
 * Cuts an encrypted add-key frame into 20-byte pieces and feeds them to HsjDataMerger in order,
 * each with its index. The merger must report completion only on the last piece, and the joined
 * DataStream must decode to the same request fields as the unsplit frame.
 */
package com.example.hxjblinklibrary.blinkble.profile.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import no.nordicsemi.android.ble.data.Data;
import no.nordicsemi.android.ble.data.DataStream;
import om.example.hxjblinklibrary.device.BlinkyManager;

/**
 * A framed request split into 20-byte notifications, merged by HsjDataMerger and decoded back.
 * Needs BlinkyManager to compile.
 */
@RunWith(RobolectricTestRunner.class)
public class FramingTest {

    @Test
    public void splitFrameMergesAndDecodesToTheRequestFields() {
        byte[] frame = ProtocolTest.addKeyFrame().getValue();
        // More than 40 bytes gives at least three pieces, so merging past the second piece is
        // exercised.
        assertTrue(frame.length > 40);
        BlinkyManager.HsjDataMerger merger = new BlinkyManager.HsjDataMerger();
        DataStream stream = new DataStream();
        boolean complete = false;
        for (int off = 0, i = 0; off < frame.length; off += 20, i++) {
            // Checked before every merge, so completion reported on any piece but the last fails
            // the test.
            assertEquals(false, complete);
            complete = merger.merge(stream, Arrays.copyOfRange(frame, off, Math.min(off + 20, frame.length)), i);
        }
        assertTrue(complete);
        ProtocolTest.Recorder decoder = new ProtocolTest.Recorder();
        decoder.onDataReceived(null, new Data(stream.toByteArray()));
        ProtocolTest.assertAddKeyRequest(decoder.last);
    }
}
