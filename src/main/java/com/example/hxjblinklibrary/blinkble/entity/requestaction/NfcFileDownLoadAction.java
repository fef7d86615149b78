/*
 * Holds the file to read. CommandData.dataCardIssuerDownloadFile sends fileId as its single
 * payload byte, keeping only the low 8 bits.
 */
package com.example.hxjblinklibrary.blinkble.entity.requestaction;

/**
 * Reads an NFC file.
 */
public class NfcFileDownLoadAction extends BlinkyAction {
    /**
     * File id
     */
    private int fileId;

    public int getFileId() {
        return fileId;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }
}
