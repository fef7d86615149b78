package com.example.hxjblinklibrary.blinkble.entity.reslut;

/**
 * One key of the lock, from a key list reply.
 */
public class LockKeyResult {
    /**
     * Number of keys that match the request (0: no key and no other field)
     */
    public int keyNum;

    /**
     * Key type
     */
    public int keyType;

    /**
     * Key id
     */
    public int lockKeyId;

    /**
     * 1 enabled, 0 disabled
     */
    public int enable;

    /**
     * Start of validity, seconds since 1970
     */
    public long validStartTime;

    /**
     * End of validity, seconds since 1970
     */
    public long validEndTime;

    /**
     * Password of the key
     */
    public String password;
}
