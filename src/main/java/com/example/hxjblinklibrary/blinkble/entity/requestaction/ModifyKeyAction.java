package com.example.hxjblinklibrary.blinkble.entity.requestaction;

/**
 * Changes the validity of a key.
 */
public class ModifyKeyAction extends BlinkyAction {
    /**
     * Key type
     */
    private int keyType;
    /**
     * Key id assigned by the lock
     */
    private int lockKeyId;
    /**
     * Start of validity, seconds since 1970
     */
    private long validStartTime;
    /**
     * End of validity, seconds since 1970
     */
    private long validEndTime;

    public int getKeyType() {
        return keyType;
    }

    public void setKeyType(int keyType) {
        this.keyType = keyType;
    }

    public int getLockKeyId() {
        return lockKeyId;
    }

    public void setLockKeyId(int lockKeyId) {
        this.lockKeyId = lockKeyId;
    }

    public long getValidStartTime() {
        return validStartTime;
    }

    public void setValidStartTime(long validStartTime) {
        this.validStartTime = validStartTime;
    }

    public long getValidEndTime() {
        return validEndTime;
    }

    public void setValidEndTime(long validEndTime) {
        this.validEndTime = validEndTime;
    }
}
