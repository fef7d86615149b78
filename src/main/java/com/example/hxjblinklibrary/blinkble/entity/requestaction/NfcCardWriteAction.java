/*
 * Holds the target and data for the NFC write command. CommandData.dataNfcCardWrite sends
 * blockOffset as two big-endian bytes, followed by the decoded userData.
 */
package com.example.hxjblinklibrary.blinkble.entity.requestaction;

/**
 * Writes NFC user data.
 */
public class NfcCardWriteAction extends BlinkyAction {
    /**
     * Block offset
     */
    private int blockOffset;
    /**
     * User data, hex
     */
    private String userData;

    public int getBlockOffset() {
        return blockOffset;
    }

    public void setBlockOffset(int blockOffset) {
        this.blockOffset = blockOffset;
    }

    public String getUserData() {
        return userData;
    }

    /**
     * A null value adds no data bytes, and no length byte is written before the data.
     */
    public void setUserData(String userData) {
        this.userData = userData;
    }
}
