package com.example.hxjblinklibrary.blinkble.entity.reslut;

/**
 * NFC user data read from the lock.
 */
public class NfcCardReadResult {
    /**
     * The data, hex
     */
    public String userData;
}
