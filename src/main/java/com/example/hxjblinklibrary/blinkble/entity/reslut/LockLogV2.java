package com.example.hxjblinklibrary.blinkble.entity.reslut;

/**
 * A lock record.
 */
public class LockLogV2 {
    /**
     * Record type: 1 Bluetooth unlock, 2 cabinet opened, 3 cabinet closed
     */
    public int recordType;

    /**
     * Time, seconds since 1970
     */
    public int timestamp;

    /**
     * Key id
     */
    public int lockKeyId;

    public int getRecordType() {
        return recordType;
    }

    public int getTimestamp() {
        return timestamp;
    }
}
