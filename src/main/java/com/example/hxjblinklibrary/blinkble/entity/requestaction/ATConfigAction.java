package com.example.hxjblinklibrary.blinkble.entity.requestaction;

/**
 * Drives the AT mode of the modem.
 */
public class ATConfigAction extends BlinkyAction {
    /**
     * 1 enter, 2 leave, 3 command
     */
    private int atType;
    /**
     * AT mode timeout
     */
    private int atModeTimeOut;
    /**
     * AT command text
     */
    private String atToken;

    public int getAtType() {
        return atType;
    }

    public void setAtType(int atType) {
        this.atType = atType;
    }

    public int getAtModeTimeOut() {
        return atModeTimeOut;
    }

    public void setAtModeTimeOut(int atModeTimeOut) {
        this.atModeTimeOut = atModeTimeOut;
    }

    public String getAtToken() {
        return atToken;
    }

    public void setAtToken(String atToken) {
        this.atToken = atToken;
    }
}
