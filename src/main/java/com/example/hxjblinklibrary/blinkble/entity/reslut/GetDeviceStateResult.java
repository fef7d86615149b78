package com.example.hxjblinklibrary.blinkble.entity.reslut;

/**
 * Lock, alarm and battery state.
 */
public class GetDeviceStateResult {
    /**
     * 1 open, 0 closed
     */
    public int lockState;

    /**
     * Bit mask of the alarms that are on
     */
    public int alarmState;

    /**
     * Battery level
     */
    public int electricNum;
}
