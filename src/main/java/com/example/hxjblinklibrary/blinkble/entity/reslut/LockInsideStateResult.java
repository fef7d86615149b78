package com.example.hxjblinklibrary.blinkble.entity.reslut;

/**
 * State of an inside lock channel.
 */
public class LockInsideStateResult {
    /**
     * The channel
     */
    public int channel;

    /**
     * Its state
     */
    public int state;
}
