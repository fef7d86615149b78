package com.example.hxjblinklibrary.blinkble.entity.requestaction;

/**
 * Turns off an alarm.
 */
public class TurnOffAlramAction extends BlinkyAction {
    /**
     * The alarm to turn off
     */
    private int alarmType;

    public int getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }
}
