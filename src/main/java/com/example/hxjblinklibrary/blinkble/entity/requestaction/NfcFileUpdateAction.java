/*
 * Holds the file write arguments. CommandData.dataCardIssuerUpdateFile writes fileId as one byte,
 * then the bytes decoded from fileData, with no length byte between them.
 */
package com.example.hxjblinklibrary.blinkble.entity.requestaction;

/**
 * Writes an NFC file.
 */
public class NfcFileUpdateAction extends BlinkyAction {
    /**
     * File id
     */
    private int fileId;
    /**
     * File data, hex
     */
    private String fileData;

    public int getFileId() {
        return fileId;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    public String getFileData() {
        return fileData;
    }

    /**
     * A null value sends the file id alone.
     */
    public void setFileData(String fileData) {
        this.fileData = fileData;
    }
}
