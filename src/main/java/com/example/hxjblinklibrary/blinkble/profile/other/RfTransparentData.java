/*
 * Builds RF pass-through command frames as hex strings in an HXMutableData buffer. Both builders
 * write the same 14-byte layout: single bytes at offsets 0 to 4, with the command constant at
 * offset 2. The device type goes at 5 as a 16-bit value, an RfSequence value at 7, a signed 32-bit
 * field at 8 and a 16-bit field at 12. dataRfSearchRssi adds two bytes for the RSSI bounds.
 */
package com.example.hxjblinklibrary.blinkble.profile.other;

import com.example.hxjblinklibrary.blinkble.profile.data.HXData;
import com.example.hxjblinklibrary.blinkble.profile.data.HXMutableData;

import om.example.hxjblinklibrary.sequence.RfSequence;

/**
 * 与射频透传模块有关的辅助类
 */
public class RfTransparentData {
    public static final int NFC_CARD_SEARCH_RSSI = 212;
    public static final int NFC_CARD_SEARCH_SDID = 205;

    /**
     * 获取射频交互指令
     *
     * @param deviceType 设备类型
     * @return rf透传数组指令
     */
    public static String dataRfGetRf(int deviceType) {
        // Here offset 8 is written as zero where the search frame carries the SDID. The 16-bit
        // field at 12 is 0x0f here and 0x0e in the search frame.
        HXMutableData hxMutableData = new HXMutableData(new byte[14]);
        hxMutableData.setValue(90, HXData.FORMAT_UINT8, 0);
        hxMutableData.setValue(16, HXData.FORMAT_UINT8, 1);
        hxMutableData.setValue(NFC_CARD_SEARCH_SDID, HXData.FORMAT_UINT8, 2);
        hxMutableData.setValue(0x0, HXData.FORMAT_UINT8, 3);
        hxMutableData.setValue(0x1, HXData.FORMAT_UINT8, 4);
        hxMutableData.setValue(deviceType, HXData.FORMAT_UINT16, 5);
        // Each build calls RfSequence.next once, so every frame takes its own draw from the shared
        // sequence.
        hxMutableData.setValue(RfSequence.next(), HXData.FORMAT_UINT8, 7);
        hxMutableData.setValue(0, HXData.FORMAT_SINT32, 8);
        hxMutableData.setValue(0x0f, HXData.FORMAT_UINT16, 12);
        return hxMutableData.toHexString();
    }

    /**
     * 获取射频射频信号指令
     *
     * @param minRssi     搜索目标信号强度下限
     * @param maxRssi     搜索目标信号强度上限
     * @param deviceSdid  设备SDID
     * @param deviceType  设备类型
     * @return rf透传数组指令
     */
    public static String dataRfSearchRssi(int minRssi, int maxRssi, long deviceSdid, int deviceType) {
        // A 16-byte frame: the shared 14-byte layout, then minRssi at offset 14 and maxRssi at 15,
        // each as one unsigned byte.
        HXMutableData hxMutableData = new HXMutableData(new byte[16]);
        hxMutableData.setValue(90, HXData.FORMAT_UINT8, 0);
        hxMutableData.setValue(16, HXData.FORMAT_UINT8, 1);
        hxMutableData.setValue(NFC_CARD_SEARCH_RSSI, HXData.FORMAT_UINT8, 2);
        hxMutableData.setValue(0x0, HXData.FORMAT_UINT8, 3);
        hxMutableData.setValue(0x1, HXData.FORMAT_UINT8, 4);
        hxMutableData.setValue(deviceType, HXData.FORMAT_UINT16, 5);
        hxMutableData.setValue(RfSequence.next(), HXData.FORMAT_UINT8, 7);
        hxMutableData.setValue(deviceSdid, HXData.FORMAT_SINT32, 8);
        hxMutableData.setValue(0x0e, HXData.FORMAT_UINT16, 12);
        hxMutableData.setValue(minRssi, HXData.FORMAT_UINT8, 14);
        hxMutableData.setValue(maxRssi, HXData.FORMAT_UINT8, 15);
        return hxMutableData.toHexString();
    }
}
