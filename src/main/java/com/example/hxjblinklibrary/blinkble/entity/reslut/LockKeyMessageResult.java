package com.example.hxjblinklibrary.blinkble.entity.reslut;

/**
 * Key capacity of the lock.
 */
public class LockKeyMessageResult {
    /**
     * Maximum number of keys
     */
    public int maxKeyNum;

    /**
     * Number of keys in use
     */
    public int usedKeyNum;
}
