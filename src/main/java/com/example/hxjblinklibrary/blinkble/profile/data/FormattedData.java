/*
 * Parses one received frame into named fields and keeps its full hex for debugging. All parsing
 * happens in the constructor from fixed offsets, where byte 5 picks one of two layouts and so
 * decides where the command version and body are read. Fields are public and have setters, so they
 * can change after parsing, but baseHexData keeps the frame as it was received.
 */
package com.example.hxjblinklibrary.blinkble.profile.data;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import java.util.Arrays;

/**
 * 格式化入参 返回  Body为加密后的参数。
 */
public class FormattedData {
  /**
   * 唯一序列号
   */
  public int sessionId;
  /**
   * 包id
   */
  public int snr;
  /**
   * 命令
   */
  public int cmd;
  /**
   * 状态码
   */
  public int status;
  /**
   * 业务标记
   */
  public int businessFlags;
  /**
   * app 用户ID
   */
  public int appUserId;
  /**
   * body 数据
   */
  public HXData body;
  /**
   * 是否是HXLi老协议
   */
  public int isHxjLi;
  /**
   * cmd  版本   hx为01 已前为00
   */
  public int cmdVersion;

  /**
   * 接收蓝牙
   */
  public BluetoothDevice device;
  /**
   * 原始数据 开发debug方便查看
   */
  public final String baseHexData;

  public FormattedData(BluetoothDevice bluetoothDevice , HXData de) {

    String BaseHexStr = de.toHexString();
    android.util.Log.i("FormattedData", "de:" + BaseHexStr);
    baseHexData = BaseHexStr;
    device = bluetoothDevice;
    // HXData reads multi-byte fields with the first byte as the most significant, so bytes 0x01
    // 0x02 at offsets 9 and 10 give appUserId 258; a frame too short for a field leaves that field
    // 0.
    sessionId = intAt(de, HXData.FORMAT_UINT32, 0);
    snr = intAt(de, HXData.FORMAT_UINT8, 4);
    cmd = intAt(de, HXData.FORMAT_UINT8, 6);
    status = intAt(de, HXData.FORMAT_UINT8, 7);
    businessFlags = intAt(de, HXData.FORMAT_UINT8, 8);
    appUserId = intAt(de, HXData.FORMAT_UINT16, 9);
    isHxjLi = intAt(de, HXData.FORMAT_UINT8, 5);
    /**
     * 标记为00是老协议
     */
    if (isHxjLi == 0) {
      cmdVersion = intAt(de, HXData.FORMAT_UINT16, 11);
      body = bodyFrom(de, 13);
    } else {
      cmdVersion = isHxjLi;
      body = bodyFrom(de, 11);
    }




  }

  /**
   * getIntValue returns null when offset plus the field width runs past the end, and this turns
   * that into 0.
   */
  private static int intAt(HXData de, int formatType, int offset) {
    Integer value = de.getIntValue(formatType, offset);
    return value != null ? value : 0;
  }

  /**
   * Copies the bytes from start to the end, or gives an empty body when nothing follows the
   * header, as with a 13-byte frame whose marker is 0.
   */
  private static HXData bodyFrom(HXData de, int start) {
    if (de.size() <= start) {
      return new HXData(new byte[0]);
    }
    return new HXData(Arrays.copyOfRange(de.getValue(), start, de.size()));
  }

  /**
   * True when the marker at offset 5 is zero, the layout that carries a 16-bit command version.
   */
  public boolean getIsHxjLi() {
    return isHxjLi == 0;
  }

  public String getBaseHexData() {
    return baseHexData;
  }

  public int getCmd() {
    return cmd;
  }

  public int getSessionId() {
    return sessionId;
  }

  public int getSnr() {
    return snr;
  }

  public int getStatus() {
    return status;
  }

  public int getAppUserId() {
    return appUserId;
  }

  public HXData getBody() {
    return body;
  }

  public int getBusinessFlags() {
    return businessFlags;
  }

  public int getCmdVersion() {
    return cmdVersion;
  }

  public BluetoothDevice getDevice() {
    return device;
  }

  public void setCmd(int cmd) {
    this.cmd = cmd;
  }

  public void setSessionId(int sessionId) {
    this.sessionId = sessionId;
  }

  public void setSnr(int snr) {
    this.snr = snr;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public void setAppUserId(int appUserId) {
    this.appUserId = appUserId;
  }

  public void setBody(HXData body) {
    this.body = body;
  }

  public void setBusinessFlags(int businessFlags) {
    this.businessFlags = businessFlags;
  }

  public void setCmdVersion(int cmdVersion) {
    this.cmdVersion = cmdVersion;
  }

  public void setDevice(BluetoothDevice device) {
    this.device = device;
  }



  @Override
  public String toString() {
    return "cmd= [" + Integer.toHexString(cmd) +"]," +
        "  sessionId=" + sessionId +
        ", snr=" + snr +
        ", status=" + status +
        ", businessFlags=" + businessFlags +
        ", appUserId=" + appUserId +
        ", cmdVersion=" + cmdVersion +
        ", body=" + body +
        ", device=" + device +
        ']';
  }

  public void setIsHxjLi(int isHxjLi) {
    this.isHxjLi = isHxjLi;
  }
}
