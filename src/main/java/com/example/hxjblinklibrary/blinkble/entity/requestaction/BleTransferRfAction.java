package com.example.hxjblinklibrary.blinkble.entity.requestaction;

/**
 * Passes data to the RF module.
 */
public class BleTransferRfAction extends BlinkyAction {
    /**
     * Data for the RF module, hex
     */
    private String simData;

    public String getSimData() {
        return simData;
    }

    public void setSimData(String simData) {
        this.simData = simData;
    }
}
