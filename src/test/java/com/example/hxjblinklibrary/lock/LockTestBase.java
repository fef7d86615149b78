package com.example.hxjblinklibrary.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.example.hxjblinklibrary.blinkble.entity.Response;
import com.example.hxjblinklibrary.blinkble.entity.requestaction.BlinkyAction;
import com.example.hxjblinklibrary.blinkble.entity.requestaction.BlinkyAuthAction;
import com.example.hxjblinklibrary.blinkble.profile.client.FunCallback;
import com.example.hxjblinklibrary.blinkble.scanner.HxjBluetoothDevice;
import com.example.hxjblinklibrary.stub.lock.LockProtocol;
import com.example.hxjblinklibrary.stub.lock.StandInLock;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import om.example.hxjblinklibrary.blinky.BleClientImpl;

/** A stand-in lock of MAC and a BleClientImpl, used as a caller uses the library. */
@RunWith(RobolectricTestRunner.class)
public abstract class LockTestBase {
    static final String MAC = "aabbccddee01";
    LockProtocol lock;
    BleClientImpl client;

    @Before
    public void setUp() {
        // A new lock for each test keeps keys, records and alarms from carrying over between
        // tests.
        lock = LockProtocol.install(MAC);
        client = new BleClientImpl(RuntimeEnvironment.getApplication());
    }

    BlinkyAuthAction.Builder auth() {
        return new BlinkyAuthAction.Builder().authCode(lock.authCode).dnaKey(lock.dnaKey).keyGroupId(7).bleProtocolVer(1).mac(MAC);
    }

    BlinkyAuthAction authWithDevice() {
        // Adds the lock's own Bluetooth device to the usual auth, for calls such as addDevice and
        // connectBle that are given a device.
        return auth().hxjBluetoothDevice(new HxjBluetoothDevice(lock.lock.device)).build();
    }

    <A extends BlinkyAction> A with(A action) {
        // Each call builds a new auth action, so no two actions share one.
        action.setBaseAuthAction(auth().build());
        return action;
    }

    /** Runs one library call and drives the looper until count replies (or a failure) arrived. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    static List<Response> replies(int count, Consumer<FunCallback> call) {
        List<Response> got = new ArrayList<>();
        List<Throwable> failures = new ArrayList<>();
        call.accept(new FunCallback() {
            @Override
            public void onResponse(Response response) {
                got.add(response);
            }

            @Override
            public void onFailure(Throwable t) {
                failures.add(t);
            }
        });
        // Stops early on a failure; if 20 s pass first, the assert below fails and lists the
        // replies that did arrive. Replies beyond count are kept.
        StandInLock.runUntil(() -> got.size() >= count || !failures.isEmpty(), 20000);
        if (!failures.isEmpty()) {
            // A failure wins over any replies and is rethrown with the original Throwable as its
            // cause.
            throw new AssertionError("onFailure", failures.get(0));
        }
        assertTrue("replies: " + got, got.size() >= count);
        return got;
    }

    @SuppressWarnings("rawtypes")
    static Response reply(Consumer<FunCallback> call) {
        return replies(1, call).get(0);
    }

    /** The body of a successful reply (status 1). */
    @SuppressWarnings({"rawtypes", "unchecked"})
    static <T> T ok(Consumer<FunCallback> call) {
        Response response = reply(call);
        assertTrue(response.toString(), response.isSuccessful());
        // Success here means both isSuccessful() and status 1, so a successful reply with another
        // code, such as 4083 from onlyConnectAuth, fails ok().
        assertEquals(1, response.code());
        return (T) response.body();
    }

    /** The status of an error reply. */
    @SuppressWarnings("rawtypes")
    static int error(Consumer<FunCallback> call) {
        Response response = reply(call);
        assertFalse(response.toString(), response.isSuccessful());
        // Tests compare this status, for example 2 for a missing key or
        // LockProtocol.BAD_PARAMETER.
        return response.code();
    }
}
