package com.talnevik.bleoad;

/**
 * Events of a TI OAD firmware transfer started by {@link BleOadHelper#hxOadStart}; all are
 * delivered on the main thread.
 */
public interface IOtaListener {
    /** The device accepted the image header; the block transfer begins. */
    void onOtaRequeSuccess();

    /** The device confirmed the whole image. */
    void onComplete();

    /** Share of the image sent so far, 0..100. */
    void onUpdataProgress(float progress);

    /** Connected, OAD service found and notifications enabled. */
    void onConnected();

    /** The link ended before completion, or the device rejected the image. */
    void onDisconnect();

    /** A message for the log, e.g. "Failure in firmware file". */
    void logPrint(String msg);

    /** A write failed or the device reported a failed transfer. */
    void transFailed();
}
