package com.example.hxjblinklibrary.blinkble.entity.requestaction;

/**
 * Sets the expiration time of the lock.
 */
public class SetExpirationTimeAction extends BlinkyAction {
    /**
     * Expiration time, seconds since 1970
     */
    private long expirationTime;
    /**
     * Days of warning before it
     */
    private int promptDays;

    public long getExpirationTime() {
        return expirationTime;
    }

    public void setExpirationTime(long expirationTime) {
        this.expirationTime = expirationTime;
    }

    public int getPromptDays() {
        return promptDays;
    }

    public void setPromptDays(int promptDays) {
        this.promptDays = promptDays;
    }
}
