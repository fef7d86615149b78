package com.example.hxjblinklibrary.blinkble.entity.reslut;

/**
 * Number of NFC reads the lock has served.
 */
public class NfcCardReadNumResult {
    /**
     * Number of reads
     */
    public long readNum;
}
