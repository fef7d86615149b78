package com.example.hxjblinklibrary.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.example.hxjblinklibrary.blinkble.entity.Response;
import com.example.hxjblinklibrary.blinkble.entity.requestaction.BlinkyAction;
import com.example.hxjblinklibrary.blinkble.entity.requestaction.BlinkyAuthAction;
import com.example.hxjblinklibrary.blinkble.entity.requestaction.OpenLockAction;
import com.example.hxjblinklibrary.blinkble.profile.client.FunCallback;
import com.example.hxjblinklibrary.blinkble.profile.client.LinkCallBack;
import com.example.hxjblinklibrary.blinkble.profile.data.common.HxbleError;
import com.example.hxjblinklibrary.stub.lock.StandInLock;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Connection, link events and event reports, and the error paths. */
public class ConnectionTest extends LockTestBase {

    @Test
    public void connectDisconnectAuthAndEventReport() {
        List<String> events = new ArrayList<>();
        // Each callback appends a tag; the event report tag also holds the hex and device id, so
        // the regex below can check both.
        client.setLinkCallBack(new LinkCallBack() {
            public void onDeviceReady(BluetoothDevice d) { events.add("ready"); }
            public void onDeviceNotSupported(BluetoothDevice d) { events.add("not supported"); }
            public void onDeviceDisconnected(BluetoothDevice d) { events.add("disconnected"); }
            public void onLinkLossOccurred(BluetoothDevice d) { events.add("link loss"); }
            public void onError(BluetoothDevice d, String message, int errorCode) { events.add("error " + errorCode); }
            public void onEventReport(String hex, int cmdVersion, String deviceId) { events.add("event " + hex + " " + deviceId); }
            public void onDeviceConnected(BluetoothDevice d) { events.add("connected"); }
        });
        BlinkyAction connect = new BlinkyAction();
        connect.setBaseAuthAction(authWithDevice());
        Response connected = reply(cb -> client.connectBle(connect, cb));
        assertEquals(4083, connected.code());
        assertTrue(client.isConnect());
        assertEquals(4082, reply(cb -> client.disConnectBle(cb)).code());
        assertFalse(client.isConnect());
        assertEquals(List.of("connected", "ready", "disconnected"), events);

        // onlyConnectAuth answers with the same code, 4083, as connectBle, and this reply is also
        // marked successful.
        Response auth = reply(cb -> client.onlyConnectAuth(with(new BlinkyAction()), cb));
        assertTrue(auth.isSuccessful());
        assertEquals(4083, auth.code());
        // The lock pushes three bytes; the report arrives only while the looper runs, so runUntil
        // drives it for up to 2 s.
        assertTrue(lock.sendEvent(new byte[]{0x11, 0x22, 0x33}));
        assertTrue(StandInLock.runUntil(() -> events.stream().anyMatch(e -> e.startsWith("event")), 2000));
        String event = events.stream().filter(e -> e.startsWith("event")).findFirst().get();
        // The three payload bytes sit at the end of the reported hex after a fixed-length prefix,
        // and the device id is the lock's MAC; the assert message shows the actual event on
        // failure.
        assertTrue(event, event.matches("event [0-9A-F]{12}0A01[0-9A-F]{10}112233 " + MAC));
    }

    @Test
    public void wrongAuthCodeAndBluetoothOff() {
        OpenLockAction open = new OpenLockAction();
        // Only the auth code differs from the usual auth; the lock answers with cmd 242 and status
        // 3 and stores no open record.
        open.setBaseAuthAction(auth().authCode("00000000").build());
        Response refused = reply(cb -> client.openLock(open, cb));
        assertFalse(refused.isSuccessful());
        assertEquals(242, refused.cmd());
        assertEquals(3, refused.code());
        assertTrue(lock.records.isEmpty());

        // failures is read straight after openLock returns, with no looper run, so the
        // Bluetooth-off failure must reach onFailure before that call returns.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        List<Throwable> failures = new ArrayList<>();
        client.openLock(with(new OpenLockAction()), new FunCallback<String>() {
            public void onResponse(Response<String> response) { }
            public void onFailure(Throwable t) { failures.add(t); }
        });
        assertEquals(-100, ((HxbleError) failures.get(0)).code);
    }

    @Test
    public void lockThatNeverAppearsTimesOut() {
        BlinkyAction count = new BlinkyAction(); // no MAC and no device: BleClientImpl scans for 10 s
        count.setBaseAuthAction(new BlinkyAuthAction.Builder().authCode(lock.authCode).dnaKey(lock.dnaKey).build());
        // reply() waits up to 20 s, which covers the 10 s scan; the outcome is an unsuccessful
        // reply, not an onFailure, which would make reply() throw.
        Response timeout = reply(cb -> client.getRecordNum(count, cb));
        assertFalse(timeout.isSuccessful());
        assertEquals(0x40, timeout.cmd());
        assertEquals(65284, timeout.code());
    }
}
