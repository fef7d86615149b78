package com.example.hxjblinklibrary.blinkble.entity.requestaction;

import com.example.hxjblinklibrary.blinkble.scanner.HxjBluetoothDevice;

/**
 * Connection and authentication settings of one lock; built with {@link Builder}.
 */
public class BlinkyAuthAction {
    /**
     * Auth code the lock checks after the session key exchange
     */
    private String authCode;
    /**
     * DNA key (16 characters) of the lock
     */
    private String dnaKey;
    /**
     * Key group id, sent as appUserId
     */
    private int keyGroupId;
    /**
     * BLE protocol version of the lock
     */
    private int bleProtocolVer;
    /**
     * MAC address, 12 hex digits without colons
     */
    private String mac;
    /**
     * The device to connect to; found from mac when null
     */
    private HxjBluetoothDevice hxjBluetoothDevice;

    private BlinkyAuthAction(Builder builder) {
        authCode = builder.authCode;
        dnaKey = builder.dnaKey;
        keyGroupId = builder.keyGroupId;
        bleProtocolVer = builder.bleProtocolVer;
        mac = builder.mac;
        hxjBluetoothDevice = builder.hxjBluetoothDevice;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getDnaKey() {
        return dnaKey;
    }

    public int getKeyGroupId() {
        return keyGroupId;
    }

    public int getBleProtocolVer() {
        return bleProtocolVer;
    }

    public String getMac() {
        return mac;
    }

    public HxjBluetoothDevice getHxjBluetoothDevice() {
        return hxjBluetoothDevice;
    }

    public void setHxjBluetoothDevice(HxjBluetoothDevice hxjBluetoothDevice) {
        this.hxjBluetoothDevice = hxjBluetoothDevice;
    }

    public static class Builder {
        private String authCode;
        private String dnaKey;
        private int keyGroupId;
        private int bleProtocolVer;
        private String mac;
        private HxjBluetoothDevice hxjBluetoothDevice;

        public Builder authCode(String authCode) {
            this.authCode = authCode;
            return this;
        }

        public Builder dnaKey(String dnaKey) {
            this.dnaKey = dnaKey;
            return this;
        }

        public Builder keyGroupId(int keyGroupId) {
            this.keyGroupId = keyGroupId;
            return this;
        }

        public Builder bleProtocolVer(int bleProtocolVer) {
            this.bleProtocolVer = bleProtocolVer;
            return this;
        }

        public Builder mac(String mac) {
            this.mac = mac;
            return this;
        }

        public Builder hxjBluetoothDevice(HxjBluetoothDevice hxjBluetoothDevice) {
            this.hxjBluetoothDevice = hxjBluetoothDevice;
            return this;
        }

        public BlinkyAuthAction build() {
            return new BlinkyAuthAction(this);
        }
    }
}
