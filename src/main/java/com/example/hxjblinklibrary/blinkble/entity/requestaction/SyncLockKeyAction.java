package com.example.hxjblinklibrary.blinkble.entity.requestaction;

/**
 * Reads the keys of the lock.
 */
public class SyncLockKeyAction extends BlinkyAction {
    /**
     * Key type to list, 0 for all types
     */
    private int keyType;

    public int getKeyType() {
        return keyType;
    }

    public void setKeyType(int keyType) {
        this.keyType = keyType;
    }
}
