package com.example.hxjblinklibrary.blinkble.entity.requestaction;

/**
 * Reads the lock, alarm and battery state.
 */
public class BleCheckDeviceStateAction extends BlinkyAction {
}
