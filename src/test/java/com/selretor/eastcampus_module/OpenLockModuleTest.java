package com.selretor.eastcampus_module;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.example.hxjblinklibrary.stub.lock.LockProtocol;
import com.example.hxjblinklibrary.stub.lock.OadService;
import com.example.hxjblinklibrary.stub.lock.StandInLock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import io.dcloud.feature.uniapp.common.UniSDKInstance;

@RunWith(RobolectricTestRunner.class)
public class OpenLockModuleTest {
    private LockProtocol lock;
    private OpenLockModule module;
    private final List<JSONObject> replies = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The module's client lives as long as the process; each test is a new process here.
        Field instance = MyBleClient.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static instance by reflection makes the module create a new client bound to
        // this test's lock.
        instance.set(null, null);
        lock = LockProtocol.install("AA:BB:CC:DD:EE:03");
        module = new OpenLockModule();
        module.mUniSDKInstance = new UniSDKInstance(Robolectric.buildActivity(Activity.class).setup().get());
    }

    private JSONObject options(String isUpdate, String authCode, String firmware) {
        JSONObject options = new JSONObject();
        // The module gets the MAC as 12 hex digits without colons, while the lock is installed
        // with the colon form.
        options.put("lockMac", "aabbccddee03");
        options.put("authCode", authCode);
        options.put("aesKey", lock.dnaKey);
        options.put("keyGroupId", 1);
        options.put("bleVer", 1);
        options.put("hardware", lock.hardWareVer);
        options.put("firmware", firmware);
        // With isUpdate "1" the module compares firmware with the lock's version before opening,
        // as openLockRepliesWithTheLocksParameters shows.
        options.put("isUpdate", isUpdate);
        return options;
    }

    private JSONObject call(boolean records, JSONObject options) {
        int before = replies.size();
        if (records) {
            module.getLockRecordLogs(options, data -> replies.add((JSONObject) data));
        } else {
            module.openLockAsyncFunc(options, data -> replies.add((JSONObject) data));
        }
        // Replies are counted from before this call, and the reply at that index is the one
        // returned.
        assertTrue(StandInLock.runUntil(() -> replies.size() > before, 20000));
        // Lets the module's delayed disconnect run before the next call.
        StandInLock.runUntil(() -> lock.lock.links.isEmpty(), 5000);
        return replies.get(before);
    }

    @Test
    public void openLockRepliesWithTheLocksParameters() {
        // A successful open answers with code as the integer 1 plus the lock's electricNum and
        // noPowerOpenNo; failures use string codes such as "0" and "100", so asserts must match
        // the type too.
        JSONObject opened = call(false, options("0", lock.authCode, lock.softWareVer));
        assertEquals(1, opened.get("code"));
        assertEquals(lock.electricNum, opened.get("electricNum"));
        assertEquals(lock.noPowerOpenNo, opened.get("noPowerOpenNo"));
        assertEquals(1, lock.records.size());

        // isUpdate "1" with firmware that differs from the lock's gives "100" and no open; the
        // same request with the lock's version opens and adds a record.
        assertEquals("100", call(false, options("1", lock.authCode, "HXJ-SW-9.0.0")).get("code"));
        assertEquals(1, lock.records.size());
        assertEquals(1, call(false, options("1", lock.authCode, lock.softWareVer)).get("code"));
        assertEquals(2, lock.records.size());

        // A wrong auth code gives "0" whatever isUpdate is, and the record count stays at 2.
        assertEquals("0", call(false, options("0", "wrong-code", lock.softWareVer)).get("code"));
        assertEquals("0", call(false, options("1", "wrong-code", lock.softWareVer)).get("code"));
        assertEquals(2, lock.records.size());
    }

    @Test
    public void recordLogsListEveryRecord() {
        JSONObject none = call(true, options("0", lock.authCode, lock.softWareVer));
        assertEquals(0, none.get("totalCount"));
        // With no records, data is an empty string.
        assertEquals("", none.get("data"));
        call(false, options("0", lock.authCode, lock.softWareVer));
        call(false, options("0", lock.authCode, lock.softWareVer));
        JSONObject logs = call(true, options("0", lock.authCode, lock.softWareVer));
        assertEquals("1", logs.get("code"));
        assertEquals(2, logs.get("totalCount"));
        assertEquals(1, logs.get("progress"));
        // data is the records as comma-joined JSON objects without brackets, in stored order, with
        // timestamps taken from the lock.
        assertEquals(String.format("{\"recordType\":1,\"timestamp\":%d},{\"recordType\":1,\"timestamp\":%d}",
                lock.records.get(0).timestamp, lock.records.get(1).timestamp), logs.get("data"));
        assertEquals("0", call(true, options("0", "wrong-code", lock.softWareVer)).get("code"));
        // After the failed call and call()'s wait, no link to the lock is left open.
        assertTrue(lock.lock.links.isEmpty());
    }

    @Test
    public void firmwareUpgradeReportsProgressAndRetriesAFailure() throws Exception {
        OadService oad = new OadService("HXJLK-01".getBytes());
        // The service fails at block 3, which sends the module down its retry path.
        oad.failAtBlock = 3;
        lock.lock.addService(OadService.service(), oad);
        byte[] image = new byte[16 + 160];
        System.arraycopy("HXJLK-01".getBytes(), 0, image, 0, 8);
        // Only the low byte of the little-endian length is written; 176 fits in it, and the other
        // three bytes stay zero.
        image[8] = (byte) image.length;
        File file = File.createTempFile("image", ".bin");
        Files.write(file.toPath(), image);
        JSONObject options = options("0", lock.authCode, lock.softWareVer);
        // A path that does not exist must fail with code "0"; the real path is used for the next
        // call.
        options.put("localFilePath", file.getPath() + ".missing");
        module.handleUpdateOTA(options, data -> replies.add((JSONObject) data));
        assertTrue(StandInLock.runUntil(() -> replies.size() == 1, 20000));
        assertEquals("0", replies.remove(0).get("code"));
        options.put("localFilePath", file.getPath());

        module.handleUpdateOTA(options, data -> replies.add((JSONObject) data));
        // The run ends when the OAD service reports completion and the latest reply has code "1";
        // the 30 s limit leaves room for the retry.
        assertTrue(StandInLock.runUntil(() -> oad.complete && replies.get(replies.size() - 1).get("code").equals("1"), 30000));
        List<Object> codes = new ArrayList<>();
        replies.forEach(reply -> codes.add(reply.get("code")));
        // The injected failure must appear as code "-1" exactly four replies after the first reply
        // with code "2".
        assertEquals("-1", codes.get(codes.indexOf("2") + 4));
        // The next-to-last reply carries progress 1f, and after the retry the service must still
        // hold the image byte for byte.
        assertEquals(1f, replies.get(codes.size() - 2).get("progress"));
        assertArrayEquals(image, oad.received);
    }
}
