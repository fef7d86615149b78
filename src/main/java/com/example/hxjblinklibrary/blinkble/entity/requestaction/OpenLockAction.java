package com.example.hxjblinklibrary.blinkble.entity.requestaction;

/**
 * Opens the lock; the MAC comes from the auth action.
 */
public class OpenLockAction extends BlinkyAction {
}
