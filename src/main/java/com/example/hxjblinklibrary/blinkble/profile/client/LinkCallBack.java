package com.example.hxjblinklibrary.blinkble.profile.client;

import android.bluetooth.BluetoothDevice;

/**
 * Link state and error callbacks for one BluetoothDevice. Only connecting and disconnecting have
 * empty defaults, so every other method must be implemented.
 */
public interface LinkCallBack {

  /** Device supports all features. */
  void onDeviceReady(BluetoothDevice target);

  /** Device does not support common blink features. */
  void onDeviceNotSupported(BluetoothDevice target);

  void onDeviceDisconnected(BluetoothDevice target);

  /** Connection from the smart phone to the remote device has been lost. */
  void onLinkLossOccurred(BluetoothDevice target);

  void onError(BluetoothDevice target, String message, int errorCode);


  /**
   * Protocol data the lock sends on its own: the data as hex, its command version and the lock's
   * MAC in lower case without colons.
   */
  void onEventReport(String hex, int cmdVersion, String deviceId);

  /** Sent when connected to your device. */
  void onDeviceConnected(BluetoothDevice target);

  /** Sent while connecting to your device. */
  default void onDeviceConnecting(BluetoothDevice target) {}

  /** Sent while disconnecting from your device.  */
  default void onDeviceDisconnecting(BluetoothDevice target) {}



}
