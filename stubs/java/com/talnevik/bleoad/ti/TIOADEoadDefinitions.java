/*
 * A small working replacement for TI's OAD client library, written from its callers (BleOadHelper):
 * not TI's code. It holds the statuses BleOadHelper handles and the GATT layout this client uses.
 */
package com.talnevik.bleoad.ti;

import java.util.UUID;

public final class TIOADEoadDefinitions {
    public static final UUID OAD_SERVICE = UUID.fromString("f000ffc0-0451-4000-b000-000000000000");
    /** Write the image header; notify: 1 byte, 0 = accepted, else rejected. */
    public static final UUID OAD_IMAGE_IDENTIFY = UUID.fromString("f000ffc1-0451-4000-b000-000000000000");
    /** Write without response: UINT16 block number (LE) + data; notify: next UINT16 block number wanted. */
    public static final UUID OAD_IMAGE_BLOCK = UUID.fromString("f000ffc2-0451-4000-b000-000000000000");
    /** Notify: 1 byte, 0 = whole image received and OK, else failed. */
    public static final UUID OAD_CONTROL = UUID.fromString("f000ffc5-0451-4000-b000-000000000000");
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** Image header = the first 16 bytes: image id (8), UINT32 total image length LE (4), reserved (4). */
    public static final int HEADER_SIZE = 16;
    public static final int BLOCK_DATA_SIZE = 16;

    private TIOADEoadDefinitions() {
    }

    public enum oadStatusEnumeration {
        tiOADClientReady,
        tiOADClientHeaderOK,
        tiOADClientFileIsNotForDevice,
        tiOADClientImageTransferFailed,
        tiOADClientCompleteFeedbackOK,
        tiOADClientCompleteDeviceDisconnectedDuringProgramming
    }
}
