package com.example.hxjblinklibrary.blinkble.entity.requestaction;

/**
 * Adds a key to the lock.
 */
public class AddLockKeyAction extends BlinkyAction {
    /**
     * Key type
     */
    private int keyType;
    /**
     * Start of validity, seconds since 1970
     */
    private long validStartTime;
    /**
     * End of validity, seconds since 1970
     */
    private long validEndTime;
    /**
     * Password of the key
     */
    private String password;

    public int getKeyType() {
        return keyType;
    }

    public void setKeyType(int keyType) {
        this.keyType = keyType;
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

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
