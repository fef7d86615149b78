package com.talnevik.bleoad.bx;

/**
 * Events of a BX OTA transfer run by {@link BXOTAClient}. They come on the thread that delivers
 * the GATT callbacks. A listener that also implements {@link BleCallback} gets the raw GATT events.
 */
public interface IBxotaListener {
    /** A message for the log. */
    void logPrint(String msg);

    /** The BX OTA service was found and its indications are being enabled. */
    void onbindGattBXOTAService();

    /** The image-transfer-finish command was written after the last block. */
    void onComplete();

    /** The device answered START_REQ with "ready"; {@link BXOTAClient#startOTATransfer} may run. */
    void onOtaRequeSuccess();

    /** Share of the blocks acknowledged so far, 0..100. */
    void onUpdataProgress(float progress);

    /** The GATT link is up (service discovery follows). */
    void onConnected();

    /** The GATT link is down. */
    void onDisconnect();
}
