package com.example.hxjblinklibrary.examples;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.example.hxjblinklibrary.stub.lock.LockProtocol;
import com.example.hxjblinklibrary.stub.lock.StandInLock;
import com.selretor.eastcampus_module.OpenLockModule;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniSDKInstance;

/**
 * Does the uni-app host's part and no more: creates the module on an Activity, calls two of its
 * JS methods with JSON options for the stand-in lock and prints each JS reply.
 */
public class UniAppExample {

    public static void main(String[] args) {
        LockProtocol lock = LockProtocol.install("AA:BB:CC:DD:EE:02");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OpenLockModule module = new OpenLockModule();
        module.mUniSDKInstance = new UniSDKInstance(activity);

        JSONObject options = new JSONObject();
        options.put("lockMac", "aabbccddee02");
        options.put("authCode", lock.authCode);
        options.put("aesKey", lock.dnaKey);
        options.put("keyGroupId", 1);
        options.put("bleVer", 1);
        options.put("hardware", lock.hardWareVer);
        options.put("firmware", lock.softWareVer);
        options.put("isUpdate", "0");
        List<Object> replies = new ArrayList<>();
        UniJSCallback host = data -> {
            System.out.println("JS reply: " + data);
            replies.add(data);
        };

        System.out.println("openLockAsyncFunc " + options);
        module.openLockAsyncFunc(options, host);
        StandInLock.runUntil(() -> replies.size() == 1, 20000);
        // The module disconnects a second after its reply.
        StandInLock.runUntil(() -> lock.lock.links.isEmpty(), 5000);

        System.out.println("getLockRecordLogs " + options);
        module.getLockRecordLogs(options, host);
        StandInLock.runUntil(() -> replies.size() == 2, 20000);
    }
}
