package com.example.hxjblinklibrary.blinkble.entity.requestaction;

/**
 * Sets the NFC issuer URL.
 */
public class NfcIssuerUrlAction extends BlinkyAction {
    /**
     * Issuer URL
     */
    private String issuerUrl;

    public String getIssuerUrl() {
        return issuerUrl;
    }

    public void setIssuerUrl(String issuerUrl) {
        this.issuerUrl = issuerUrl;
    }
}
