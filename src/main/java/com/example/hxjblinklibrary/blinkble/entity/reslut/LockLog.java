package com.example.hxjblinklibrary.blinkble.entity.reslut;

/**
 * A lock record of the old format.
 */
public class LockLog {
    /**
     * Record type
     */
    public int recordType;

    /**
     * Time, seconds since 1970
     */
    public int timestamp;
}
