/*
 * A small working replacement for TI's OAD client library, written from its callers (BleOadHelper):
 * not TI's code. Called on the thread that delivers the GATT callbacks.
 */
package com.talnevik.bleoad.ti;

public interface TIOADEoadClientProgressCallback {
    /** @param progress share of the image sent, 0..100; @param numberOfBytesSentSoFar image bytes sent */
    void oadProgressUpdate(float progress, int numberOfBytesSentSoFar);

    void oadStatusUpdate(TIOADEoadDefinitions.oadStatusEnumeration status);
}
