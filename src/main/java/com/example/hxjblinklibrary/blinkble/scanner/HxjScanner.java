/*
 * Runs one BLE scan at a time through a shared instance. startScan stops the previous scan, then
 * scans with batched reports and posts a timer that calls stopScan.
 */
package com.example.hxjblinklibrary.blinkble.scanner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

/**
 * One scan at a time: results come in batches once a second, and the scan stops by itself after
 * the given time or on stopScan.
 */
public class HxjScanner {
    private static final HxjScanner instance = new HxjScanner();

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * This single Runnable instance lets removeCallbacks in stopScan cancel a pending timeout.
     */
    private final Runnable stopTask = this::stopScan;
    private HxjScanCallback scanCallback;

    public static HxjScanner getInstance() {
        return instance;
    }

    public void startScan(long scanMillis, Activity activity, HxjScanCallback callback) {
        stopScan();
        scanCallback = callback;
        // A report delay of 1000 ms delivers results through onBatchScanResults once a second.
        // Hardware batching is turned off.
        final ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setReportDelay(1000)
                .setUseHardwareBatchingIfSupported(false)
                .build();
        // Passing null filters means every advertiser is reported, not only locks.
        BluetoothLeScannerCompat.getScanner().startScan(null, settings, callback);
        handler.postDelayed(stopTask, scanMillis);
    }

    public void stopScan() {
        handler.removeCallbacks(stopTask);
        // The null check makes extra stopScan calls, including the timer's, do nothing.
        if (scanCallback != null) {
            BluetoothLeScannerCompat.getScanner().stopScan(scanCallback);
            scanCallback = null;
        }
    }
}
