/*
 * Drives two helper chains end to end through BleClientImpl against the lock that
 * LockProtocol.install sets up. ATConfigHelper reads modem data, and RfTransparentHelper relays an
 * RSSI search to an RF module. Each test starts a chain with callbacks that add results to a list,
 * then waits on StandInLock.runUntil until the list fills. Between runs the test sets flags on the
 * lock object, so the error paths are checked with the same setup.
 */
package com.example.hxjblinklibrary.blinkble.profile.other;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.example.hxjblinklibrary.blinkble.entity.Response;
import com.example.hxjblinklibrary.blinkble.entity.requestaction.BlinkyAuthAction;
import com.example.hxjblinklibrary.blinkble.profile.client.FunCallback;
import com.example.hxjblinklibrary.blinkble.profile.data.HXData;
import com.example.hxjblinklibrary.stub.lock.LockProtocol;
import com.example.hxjblinklibrary.stub.lock.StandInLock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import om.example.hxjblinklibrary.blinky.BleClientImpl;

@RunWith(RobolectricTestRunner.class)
public class LockHelpersTest {
    private LockProtocol lock;
    private BleClientImpl client;
    private BlinkyAuthAction auth;

    @Before
    public void setUp() {
        lock = LockProtocol.install("AA:BB:CC:DD:EE:13");
        client = new BleClientImpl(RuntimeEnvironment.getApplication());
        // The auth carries the lock's own auth code and DNA key, plus the installed address in
        // lower-case, colon-free form.
        auth = new BlinkyAuthAction.Builder().authCode(lock.authCode).dnaKey(lock.dnaKey)
                .keyGroupId(2).bleProtocolVer(1).mac("aabbccddee13").build();
    }

    private String atChain() {
        List<String> got = new ArrayList<>();
        // A fresh helper for each run; only the first outcome is returned, either the three modem
        // fields or "error".
        new ATConfigHelper<>(RuntimeEnvironment.getApplication(), client).startSetting(auth, new ATConfigHelper.ATCallBack() {
            @Override
            public void onAtGetSuccess(int rssi, String imsi, String imei) {
                got.add(rssi + " " + imsi + " " + imei);
            }

            @Override
            public void onError(String message) {
                got.add("error");
            }
        });
        // Fails the test if neither callback fires within 30 seconds.
        assertTrue(StandInLock.runUntil(() -> !got.isEmpty(), 30000));
        return got.get(0);
    }

    @Test
    public void atChainReadsTheModem() {
        // Every modem reply comes in two pieces.
        assertEquals("23 460001234567890 861234567890123", atChain());
        // After a successful run the lock must have left AT mode.
        assertTrue(!lock.atMode);
        // With the modem not ready, the chain must report an error and still leave the lock out of
        // AT mode.
        lock.modemReady = false;
        assertEquals("error", atChain());
        assertTrue(!lock.atMode);
        lock.modemReady = true;
        // Next, with AT exit refused and then with AT mode entry refused, each run must end in
        // onError.
        lock.atExitAllowed = false;
        assertEquals("error", atChain());
        lock.atExitAllowed = true;
        lock.atModeAllowed = false;
        assertEquals("error", atChain());
    }

    @Test
    public void rssiSearchReachesTheRfModule() {
        List<Response<HXData>> answers = new ArrayList<>();
        FunCallback<HXData> callback = new FunCallback<HXData>() {
            public void onResponse(Response<HXData> response) { answers.add(response); }
            public void onFailure(Throwable t) { }
        };
        RfTransparentHelper<BleClientImpl> helper = new RfTransparentHelper<>(RuntimeEnvironment.getApplication(), client);
        helper.get433Rssi(auth, 0x01020304L, 90, 40, callback);
        assertTrue(StandInLock.runUntil(() -> answers.size() == 1, 20000));
        // No RF module is registered yet, so the answer comes back with code 2.
        assertEquals(2, answers.get(0).code());

        // Registering a module lets the second search reach it.
        lock.rfModules.put("a1b2c3d4e5f6", lock.rfModuleType);
        helper.get433Rssi(auth, 0x01020304L, 90, 40, callback);
        assertTrue(StandInLock.runUntil(() -> answers.size() == 2, 20000));
        byte[] sent = lock.lastRfSent;
        byte[] answer = answers.get(1).body().getValue();
        // The answer has 1 at byte 3 and otherwise repeats the sent packet from byte 4 on.
        assertEquals(1, answer[3]);
        assertArrayEquals(Arrays.copyOfRange(sent, 4, sent.length), Arrays.copyOfRange(answer, 4, answer.length));
        assertEquals(RfTransparentData.NFC_CARD_SEARCH_RSSI, sent[2] & 0xff);
        assertArrayEquals(new byte[]{1, 2, 3, 4}, Arrays.copyOfRange(sent, 8, 12));
        // Bounds passed as 90 and 40 go out as 40 at offset 14 and 90 at 15, after the SDID
        // 0x01020304 at offsets 8 to 11.
        assertArrayEquals(new byte[]{40, 90}, Arrays.copyOfRange(sent, 14, 16));
    }
}
