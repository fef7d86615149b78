/*
 * Holds the range for the NFC read command. CommandData.dataNfcCardRead writes blockOffset and
 * then readLength, each as two big-endian bytes.
 */
package com.example.hxjblinklibrary.blinkble.entity.requestaction;

/**
 * Reads NFC user data.
 */
public class NfcCardReadAction extends BlinkyAction {
    /**
     * Block offset
     */
    private int blockOffset;
    /**
     * Number of bytes to read
     */
    private int readLength;

    public int getBlockOffset() {
        return blockOffset;
    }

    public void setBlockOffset(int blockOffset) {
        this.blockOffset = blockOffset;
    }

    public int getReadLength() {
        return readLength;
    }

    /**
     * A value above 65535 keeps only its low 16 bits.
     */
    public void setReadLength(int readLength) {
        this.readLength = readLength;
    }
}
