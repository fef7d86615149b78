package com.example.hxjblinklibrary.blinkble.entity.reslut;

/**
 * A key added to the lock.
 */
public class AddLockKeyResult {
    /**
     * Key type
     */
    public int keyType;

    /**
     * Key id assigned by the lock
     */
    public int lockKeyId;
}
