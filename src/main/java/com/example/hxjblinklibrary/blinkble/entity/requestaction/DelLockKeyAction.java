package com.example.hxjblinklibrary.blinkble.entity.requestaction;

/**
 * Deletes a key.
 */
public class DelLockKeyAction extends BlinkyAction {
    /**
     * Key type
     */
    private int keyType;
    /**
     * Key id assigned by the lock
     */
    private int lockKeyId;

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
}
