package com.example.hxjblinklibrary.blinkble.entity.reslut;

/**
 * The NFC issuer URL as the lock stores it.
 */
public class NfcIssuerUrlResult {
    /**
     * Issuer URL
     */
    public String issuerUrl;
}
