/*
 * Connects to one BLE device at a time through BlinkyVerManager and passes the firmware and
 * hardware revision strings it reports to an OnVersionReadCallBack. The constructor registers the
 * model as the manager's GATT callback. connect records the device, opens a log session for it and
 * queues the connection; onCleared queues a disconnect and clears the device. All other connection
 * callbacks are empty, so nothing in the model changes on link loss or disconnect.
 */
package com.example.hxjblinklibrary.blinkble.profile.other;

import android.app.Application;
import android.bluetooth.BluetoothDevice;

import com.example.hxjblinklibrary.blinkble.scanner.HxjBluetoothDevice;

import no.nordicsemi.android.log.LogSession;
import no.nordicsemi.android.log.Logger;

public class BlinkVerModel implements BlinkyVerManagerCallbacks {
    public Application application;
    public final BlinkyVerManager mBlinkyManager;
    /**
     * Non-null while a device is held; connect ignores new devices until disconnect clears it.
     */
    public BluetoothDevice mDevice;

    public OnVersionReadCallBack onVersionReadCallBack;

    public BlinkVerModel(Application application, OnVersionReadCallBack onVersionReadCallBack) {

        this.onVersionReadCallBack = onVersionReadCallBack;
        this.application = application;
        mBlinkyManager = new BlinkyVerManager(application);
        mBlinkyManager.setGattCallbacks(this);


    }


    /**
     * Clearing mDevice before queuing the disconnect lets the next connect accept a device right
     * away.
     */
    private void disconnect() {
        mDevice = null;
        mBlinkyManager.disconnect().enqueue();
    }


    /**
     * Does nothing while a device is held, so onCleared must run before connecting to a different
     * device.
     */
    public void connect(HxjBluetoothDevice device) {
        if (mDevice == null) {
            mDevice = device.getDevice();
            final LogSession logSession = Logger.newSession(application, null, device.getAddress(), device.getName());
            mBlinkyManager.setLogger(logSession);
            reconnect();
        }
    }


    /**
     * Issues a disconnect, which runs once a connection attempt still under way has ended, and frees
     * the model for the next connect.
     */
    public void onCleared() {
        disconnect();
    }

    /**
     * These lifecycle callbacks are empty, so a disconnect or link loss leaves mDevice set.
     * reconnect can still reuse the device, but connect will not take a new one.
     */
    @Override
    public void onDeviceConnecting(final BluetoothDevice device) {

    }

    @Override
    public void onDeviceConnected(final BluetoothDevice device) {

    }

    @Override
    public void onDeviceDisconnecting(final BluetoothDevice device) {

    }

    @Override
    public void onDeviceDisconnected(final BluetoothDevice device) {

    }

    @Override
    public void onLinkLossOccurred(final BluetoothDevice device) {

    }

    @Override
    public void onServicesDiscovered(final BluetoothDevice device, final boolean optionalServicesFound) {

    }

    @Override
    public void onDeviceReady(final BluetoothDevice device) {

    }

    @Override
    public void onBondingRequired(final BluetoothDevice device) {

    }

    @Override
    public void onBonded(final BluetoothDevice device) {

    }

    @Override
    public void onBondingFailed(final BluetoothDevice device) {

    }

    @Override
    public void onError(final BluetoothDevice device,
                        final String message, final int errorCode) {

    }

    @Override
    public void onDeviceNotSupported(final BluetoothDevice device) {

    }

    @Override
    public void firmwareRevisionString(BluetoothDevice device, String str) {

        // Revision strings are dropped when no callback was given.
        if (onVersionReadCallBack != null) {
            onVersionReadCallBack.onFirmwareRevisionString(device, str);
        }
    }

    @Override
    public void hardwareRevisionString(BluetoothDevice device, String str) {
        if (onVersionReadCallBack != null) {
            onVersionReadCallBack.onHardwareRevisionString(device, str);
        }
    }

    public interface OnVersionReadCallBack {
        void onFirmwareRevisionString(BluetoothDevice device, String str);

        void onHardwareRevisionString(BluetoothDevice device, String str);
    }

    public void reconnect() {
        if (mDevice != null) {
            // Queues a direct connection (autoConnect off) that the manager retries up to three
            // times, 100 ms apart. It does nothing if no device was recorded.
            mBlinkyManager.connect(mDevice).retry(3, 100).useAutoConnect(false).enqueue();
        }
    }
}
