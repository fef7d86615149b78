package com.example.hxjblinklibrary.blinkble.entity.requestaction;

/**
 * Changes the password of a key.
 */
public class ChangeKeyPwdAction extends BlinkyAction {
    /**
     * Key type
     */
    private int keyType;
    /**
     * Key id assigned by the lock
     */
    private int lockKeyId;
    /**
     * The new password
     */
    private String newPassword;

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

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }
}
