package com.example.hxjblinklibrary.blinkble.entity.requestaction;

/**
 * Base of every command: carries the connection and authentication settings.
 */
public class BlinkyAction {
    /**
     * Lock, keys and auth code to use
     */
    private BlinkyAuthAction baseAuthAction;

    public BlinkyAuthAction getBaseAuthAction() {
        return baseAuthAction;
    }

    public void setBaseAuthAction(BlinkyAuthAction baseAuthAction) {
        this.baseAuthAction = baseAuthAction;
    }

    /**
     * The BLE protocol version of baseAuthAction, 0 when none is set.
     */
    public int getBleProtocolVer() {
        return baseAuthAction != null ? baseAuthAction.getBleProtocolVer() : 0;
    }
}
