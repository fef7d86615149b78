package com.example.hxjblinklibrary.blinkble.entity.requestaction;

/**
 * Sets the NFC simulation data.
 */
public class NfcCardSetAction extends BlinkyAction {
    /**
     * Simulation data, hex
     */
    private String simulationData;

    public String getSimulationData() {
        return simulationData;
    }

    public void setSimulationData(String simulationData) {
        this.simulationData = simulationData;
    }
}
