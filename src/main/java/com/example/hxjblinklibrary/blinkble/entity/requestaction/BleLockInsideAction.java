/*
 * Holds the channel and switch value for the inside lock command. CommandData.dataSetInsideLockEle
 * writes channel and then enable, one byte each.
 */
package com.example.hxjblinklibrary.blinkble.entity.requestaction;

/**
 * Switches an inside lock channel.
 */
public class BleLockInsideAction extends BlinkyAction {
    /**
     * The channel
     */
    private int channel;
    /**
     * 1 on, 0 off
     */
    private int enable;

    public int getChannel() {
        return channel;
    }

    /**
     * Only the low 8 bits are sent, so 256 arrives as channel 0.
     */
    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }
}
