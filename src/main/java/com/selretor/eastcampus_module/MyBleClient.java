package com.selretor.eastcampus_module;

import android.app.Activity;

import om.example.hxjblinklibrary.blinky.BleClientImpl;

/**
 * The module's one Bluetooth client for the whole process, so each JS call reuses the link.
 */
public class MyBleClient extends BleClientImpl {
    private static MyBleClient instance;

    private MyBleClient(Activity activity) {
        super(activity);
    }

    public static synchronized MyBleClient getInstance(Activity activity) {
        if (instance == null) {
            instance = new MyBleClient(activity);
        }
        return instance;
    }
}
