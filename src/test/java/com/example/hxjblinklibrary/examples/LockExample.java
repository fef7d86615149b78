/*
 * Runs the library's client against the lock set up by LockProtocol.install, one command at a
 * time. It opens the lock, reads the DNA, the system parameters and the record count, then fetches
 * that many records and disconnects. Each command goes through run, which clears a static done
 * flag, issues the call with a callback that sets the flag, and waits up to 20 seconds. Commands
 * therefore never overlap, and a later step can use a value that an earlier reply stored.
 */
package com.example.hxjblinklibrary.examples;

import com.example.hxjblinklibrary.blinkble.entity.Response;
import com.example.hxjblinklibrary.blinkble.entity.requestaction.BlinkyAction;
import com.example.hxjblinklibrary.blinkble.entity.requestaction.BlinkyAuthAction;
import com.example.hxjblinklibrary.blinkble.entity.requestaction.OpenLockAction;
import com.example.hxjblinklibrary.blinkble.entity.requestaction.SyncLockRecordAction;
import com.example.hxjblinklibrary.blinkble.entity.reslut.DnaInfo;
import com.example.hxjblinklibrary.blinkble.entity.reslut.LockRecordDataResult;
import com.example.hxjblinklibrary.blinkble.entity.reslut.SysParamResult;
import com.example.hxjblinklibrary.blinkble.parser.open.EventSyncLogParser;
import com.example.hxjblinklibrary.blinkble.profile.client.FunCallback;
import com.example.hxjblinklibrary.stub.lock.LockProtocol;
import com.example.hxjblinklibrary.stub.lock.StandInLock;

import org.robolectric.RuntimeEnvironment;

import java.util.function.Consumer;

import om.example.hxjblinklibrary.blinky.BleClientImpl;

/**
 * The library as a caller uses it: opens the stand-in lock, then reads its DNA, its system
 * parameters and its records, and prints them.
 */
public class LockExample {
    /**
     * Set by either callback in run; being static, it allows only one command to be outstanding at
     * a time.
     */
    private static boolean done;

    public static void main(String[] args) {
        LockProtocol lock = LockProtocol.install("AA:BB:CC:DD:EE:01");
        BleClientImpl client = new BleClientImpl(RuntimeEnvironment.getApplication());
        // The auth reuses the lock's auth code and DNA key, with its address in lower-case,
        // colon-free form.
        BlinkyAuthAction auth = new BlinkyAuthAction.Builder().authCode(lock.authCode).dnaKey(lock.dnaKey)
                .keyGroupId(1).bleProtocolVer(1).mac("aabbccddee01").build();
        // Every action carries the same auth; each command gets its own action.
        BlinkyAction action = new BlinkyAction();
        action.setBaseAuthAction(auth);
        OpenLockAction open = new OpenLockAction();
        open.setBaseAuthAction(auth);

        run(cb -> client.openLock(open, cb), (Response<String> r) -> System.out.println("openLock: " + r));
        run(cb -> client.getDna(action, cb), (Response<DnaInfo> r) -> {
            DnaInfo dna = r.body();
            System.out.println("DNA: mac " + dna.mac + ", hardware " + dna.hardWareVer + ", software " + dna.softWareVer
                    + ", device type " + dna.deviceType);
        });
        run(cb -> client.getSysParam(action, cb), (Response<SysParamResult> r) -> System.out.println("System parameters: " + r.body()));
        // A one-element array, so that the reply lambda can store the count; it stays 0 if the
        // count read fails.
        int[] count = new int[1];
        run(cb -> client.getRecordNum(action, cb), (Response<Integer> r) -> count[0] = r.body());
        // The record request is built only after the count reply, because run has already waited
        // for it.
        SyncLockRecordAction records = new SyncLockRecordAction(0, count[0]);
        records.setBaseAuthAction(auth);
        run(cb -> client.syncLockRecord(records, cb), (Response<LockRecordDataResult> r) -> {
            System.out.println("Records: " + r.body().logNum);
            r.body().getLockLogV2List().forEach(log -> System.out.println("  " + EventSyncLogParser.paraseUnlock(log)));
        });
        client.disConnectBle(null);
        // An always-false condition turns this into a plain 500 ms wait, giving the disconnect
        // time to go through.
        StandInLock.runUntil(() -> false, 500);
    }

    /** Runs one command and waits for its reply. */
    private static <T> void run(Consumer<FunCallback<T>> command, Consumer<Response<T>> onReply) {
        // Cleared before the call, so a flag left over from the previous command cannot end this
        // wait.
        done = false;
        command.accept(new FunCallback<T>() {
            @Override
            public void onResponse(Response<T> response) {
                // onReply runs only on success, so the handlers can use body() without checking
                // for an error.
                if (response.isSuccessful()) {
                    onReply.accept(response);
                } else {
                    System.out.println("error: " + response);
                }
                done = true;
            }

            @Override
            public void onFailure(Throwable t) {
                System.out.println("failure: " + t);
                done = true;
            }
        });
        // Returns after the reply or after 20 seconds, whichever comes first; on a timeout the
        // next command starts anyway.
        StandInLock.runUntil(() -> done, 20000);
    }
}
