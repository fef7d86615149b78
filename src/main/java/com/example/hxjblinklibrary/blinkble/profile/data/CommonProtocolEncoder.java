/*
 * Builds an outgoing frame by encoding the caller's plaintext with the given key, putting a 7-byte
 * head in front and a 2-byte checksum at the end. create drives the whole path and calls appendCrc
 * as its last step, and nothing is kept between calls.
 */
package com.example.hxjblinklibrary.blinkble.profile.data;

import android.util.Log;

import com.example.hxjblinklibrary.blinkble.utils.ByteUtil;

import no.nordicsemi.android.ble.data.Data;
import no.nordicsemi.android.ble.data.MutableData;

import om.example.hxjblinklibrary.crypto.Checksum;
import om.example.hxjblinklibrary.crypto.Decryptor;

/**
 * 公用协议
 */
public class CommonProtocolEncoder {

  public static final String TAG = "DataEncoder";



  /**
   * 发送数据
   *
   * @param keyIndex 密钥索引
   * @param key 用于编码 body 的密钥
   * @param data 发送的数据
   * @return 带 head 和 crc 的整包数据，data 为空时返回 null
   */
  public static Data create(int keyIndex, String key, HXMutableData data) {
    byte[] encodeBody = null;
    if (data.getValue() == null) {
      Log.e(TAG, "dataBody");
      return null;
    } else {
      // Byte 6 of the plaintext holds the command and is read only for logging; the 0xFF mask
      // stops a negative byte from printing as ffffffxx.
      int cmd = data.getByte(6);
      Log.i(TAG, " -----------sendCmdData[" + Integer.toHexString(cmd & 0x00FF) + "]------------");
      Log.i(TAG, data.toString());

      encodeBody = Decryptor.encode(key, data.getValue());
    }
    /**
     * 算出整包长度
     */
    int crcLen = 2;
    int headLen = 7;
    // The length field counts head, encoded body and checksum, so it equals the final frame size:
    // a 16-byte encoded body gives 7 + 16 + 2 = 25.
    int allLen = headLen + encodeBody.length + crcLen;

    HXMutableData hxMutableData = new HXMutableData(new byte[headLen]);
    hxMutableData.setBytes("HSJ".getBytes(),0);
    hxMutableData.setValue(allLen, HXData.FORMAT_UINT16, 3);
    hxMutableData.setValue(keyIndex, HXData.FORMAT_UINT16, 5);

    /**
     * 拼接head
     */
    byte[] head = hxMutableData.getValue();
    // Holds only the head and body, 23 bytes in the example above; appendCrc computes the checksum
    // over them and adds the last two bytes.
    byte[] sendBytes = new byte[allLen - 2];
    System.arraycopy(head, 0, sendBytes, 0, head.length);
    /**
     * 拼接body
     */
    System.arraycopy(encodeBody, 0, sendBytes, head.length, encodeBody.length);
    /**
     * 生成 crc校验
     */
    byte[] crcBytes = appendCrc(sendBytes, true);
    return new MutableData(crcBytes);
  }



  /**
   * 数据拼接crc    校验
   *
   * @param data 原始数据
   * @param addCrc 是否添加 临时添加开关
   * @return 校验后的数据
   */
  public static byte[] appendCrc(byte[] data, boolean addCrc) {
    byte[] crc = new byte[data.length + 2];
    if (!addCrc) {
      return crc;
    }
    int tmpDataLength = data.length;
    // The checksum covers every byte passed in and is written as two bytes starting at index
    // data.length, just after them.
    int crcKey = Checksum.calculate(data);
    System.arraycopy(data, 0, crc, 0, tmpDataLength);
    ByteUtil.intToTwoBytes(crc, crcKey, tmpDataLength);
    return crc;
  }

}
