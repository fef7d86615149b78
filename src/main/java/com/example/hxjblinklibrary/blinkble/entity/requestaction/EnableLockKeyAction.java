package com.example.hxjblinklibrary.blinkble.entity.requestaction;

/**
 * Enables or disables a key.
 */
public class EnableLockKeyAction extends BlinkyAction {
    /**
     * Key type
     */
    private int keyType;
    /**
     * Key id assigned by the lock
     */
    private int lockKeyId;
    /**
     * 1 enable, 0 disable
     */
    private int enable;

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

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }
}
