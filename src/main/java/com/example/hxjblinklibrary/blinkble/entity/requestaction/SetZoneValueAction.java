package com.example.hxjblinklibrary.blinkble.entity.requestaction;

/**
 * Sets the time zone.
 */
public class SetZoneValueAction extends BlinkyAction {
    /**
     * Offset from UTC in minutes
     */
    private int zoneValue;

    public int getZoneValue() {
        return zoneValue;
    }

    public void setZoneValue(int zoneValue) {
        this.zoneValue = zoneValue;
    }
}
