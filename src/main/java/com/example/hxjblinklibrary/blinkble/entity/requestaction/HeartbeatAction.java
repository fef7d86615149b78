/*
 * Holds the interval for the heartbeat command. CommandData.dataSetHeartbeat sends its low 16
 * bits, high byte first, so 60 seconds goes out as 0x00 0x3C.
 */
package com.example.hxjblinklibrary.blinkble.entity.requestaction;

/**
 * Sets the heartbeat interval.
 */
public class HeartbeatAction extends BlinkyAction {
    /**
     * Interval in seconds
     */
    private int heartbeatInterval;

    public int getHeartbeatInterval() {
        return heartbeatInterval;
    }

    public void setHeartbeatInterval(int heartbeatInterval) {
        this.heartbeatInterval = heartbeatInterval;
    }
}
