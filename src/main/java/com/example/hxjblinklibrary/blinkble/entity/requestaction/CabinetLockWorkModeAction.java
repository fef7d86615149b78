package com.example.hxjblinklibrary.blinkble.entity.requestaction;

/**
 * Sets the cabinet lock work mode.
 */
public class CabinetLockWorkModeAction extends BlinkyAction {
    /**
     * Work mode
     */
    private int workMode;

    public int getWorkMode() {
        return workMode;
    }

    public void setWorkMode(int workMode) {
        this.workMode = workMode;
    }
}
