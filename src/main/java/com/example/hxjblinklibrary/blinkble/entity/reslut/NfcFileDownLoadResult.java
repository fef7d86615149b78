package com.example.hxjblinklibrary.blinkble.entity.reslut;

/**
 * An NFC file read from the lock.
 */
public class NfcFileDownLoadResult {
    /**
     * File id
     */
    public int fileId;

    /**
     * File content, hex
     */
    public String fileData;
}
