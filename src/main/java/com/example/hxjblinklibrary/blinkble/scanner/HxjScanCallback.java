package com.example.hxjblinklibrary.blinkble.scanner;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanResult;

/**
 * Scan callback of HxjScanner: each batch of results is also reported as locks.
 */
public class HxjScanCallback extends ScanCallback {

    @Override
    public void onBatchScanResults(@NonNull List<ScanResult> results) {
        List<HxjBluetoothDevice> devices = new ArrayList<>();
        for (ScanResult result : results) {
            devices.add(new HxjBluetoothDevice(result));
        }
        onHxjScanResults(devices);
    }

    /**
     * Hook with an empty default body; gets every batch, an empty one included.
     */
    public void onHxjScanResults(List<HxjBluetoothDevice> results) {
    }
}
