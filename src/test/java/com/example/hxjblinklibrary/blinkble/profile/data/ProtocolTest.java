/*
 * Round-trips lock frames through the library. Requests are built with CommandData and encrypted
 * in one of three key modes, then the bytes go to a recording decoder and the test checks what it
 * dispatches. Recorder is the shared fixture, also used by FramingTest; it logs the key index the
 * decoder asks for and the last FormattedData it receives. The remaining tests check ResultParser
 * on hand-built payloads and the byte layout of RF transparent packets.
 */
package com.example.hxjblinklibrary.blinkble.profile.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;

import com.example.hxjblinklibrary.blinkble.entity.Response;
import com.example.hxjblinklibrary.blinkble.entity.requestaction.AddLockKeyAction;
import com.example.hxjblinklibrary.blinkble.entity.reslut.AtConfigResult;
import com.example.hxjblinklibrary.blinkble.entity.reslut.DnaInfo;
import com.example.hxjblinklibrary.blinkble.entity.reslut.LockKeyResult;
import com.example.hxjblinklibrary.blinkble.entity.reslut.LockLogV2;
import com.example.hxjblinklibrary.blinkble.entity.reslut.LockRecordDataResult;
import com.example.hxjblinklibrary.blinkble.entity.reslut.SysParamResult;
import com.example.hxjblinklibrary.blinkble.parser.open.EventSyncLogParser;
import com.example.hxjblinklibrary.blinkble.profile.other.RfTransparentData;
import com.example.hxjblinklibrary.blinkble.utils.ByteUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import no.nordicsemi.android.ble.data.Data;
import om.example.hxjblinklibrary.callback.RawNotifyDataCallback;
import om.example.hxjblinklibrary.result.ResultParser;

@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {
    /**
     * Both keys are 16 ASCII characters, the length that Decryptor turns into a 16-byte AES key.
     */
    static final String SESSION_KEY = "s3ssionKey0123AB";
    static final String DNA_KEY = "dnaKey0123456789";
    static final int U8 = HXData.FORMAT_UINT8, U16 = HXData.FORMAT_UINT16, U32 = HXData.FORMAT_UINT32;

    /** Decoder under test: records the key index it is asked for and what it dispatches. */
    static class Recorder extends RawNotifyDataCallback {
        Integer keyIndex;
        FormattedData last;
        boolean invalid;

        @Override public String resolveString(BluetoothDevice d, Integer index) {
            keyIndex = index;
            // Index 3 gets the session key and index 2 the DNA key. Any other index, including the
            // 1 that an init-mode frame asks for, gets the third key, the one encyptInit01 uses in
            // keyIndexPicksSessionDnaAndDefaultKey.
            return index == 3 ? SESSION_KEY : index == 2 ? DNA_KEY : "mQ3cJOATdERLW1a5";
        }
        /**
         * Set in place of a dispatch when a frame fails the decoder's checks.
         */
        @Override public void onInvalidDataReceived(BluetoothDevice d, Data data) { invalid = true; }
        @Override public void onResponse(BluetoothDevice d, Response r) { }
        /**
         * Every dispatch path from here on overwrites last, so a test sees the frame whichever
         * callback the decoder picks.
         */
        @Override public void onFormattedData(BluetoothDevice d, FormattedData f) { last = f; }
        @Override public void onAesKeyPackage(BluetoothDevice d, FormattedData f, Integer i) { last = f; }
        @Override public void onProtocolData(BluetoothDevice d, FormattedData f) { last = f; }
        @Override public void handleSessionPackage(BluetoothDevice d, FormattedData f, Integer i) { last = f; }
        @Override public void onControl(BluetoothDevice d, FormattedData f) { last = f; }
    }

    static Data addKeyFrame() {
        AddLockKeyAction action = new AddLockKeyAction();
        action.setKeyType(2);
        action.setValidStartTime(1700000000L);
        action.setValidEndTime(4000000000L);
        action.setPassword("123456");
        // Session id 0x89ABCDEF and app user id 7 are the header values assertAddKeyRequest reads
        // back. The end time 4000000000 is above the signed 32-bit range, so the frame also checks
        // that it survives as unsigned.
        return CommandData.dataAddLockKey(action).encyptFun03(SESSION_KEY, 0x89ABCDEFL, 7);
    }

    /** The request fields that must survive framing, checked on what the decoder dispatched. */
    static void assertAddKeyRequest(FormattedData f) {
        assertEquals(CommandData.CMD_ADD_LOCK_KEY, f.getCmd());
        assertEquals(0x89ABCDEF, f.getSessionId());
        assertEquals(7, f.getAppUserId());
        assertEquals(1, f.getCmdVersion());
        // Body bytes: key type 02, start 1700000000 as 6553F100, end 4000000000 as EE6B2800, then
        // a length byte 06 and the ASCII digits of "123456".
        assertEquals("02" + "6553F100" + "EE6B2800" + "06313233343536", f.getBody().toHexString());
    }

    @Test
    public void frameDecodesToTheRequestFields() {
        Recorder decoder = new Recorder();
        decoder.onDataReceived(null, addKeyFrame());
        assertAddKeyRequest(decoder.last);
    }

    @Test
    public void wrongChecksumIsInvalid() {
        byte[] frame = addKeyFrame().getValue();
        // Flipping the low bit of the last byte must make the decoder reject the whole frame and
        // dispatch nothing.
        frame[frame.length - 1] ^= 1;
        Recorder decoder = new Recorder();
        decoder.onDataReceived(null, new Data(frame));
        assertTrue(decoder.invalid);
        assertNull(decoder.last);
    }

    @Test
    public void keyIndexPicksSessionDnaAndDefaultKey() {
        Data[] frames = {
                CommandData.dataGetDna(null).encyptFun03(SESSION_KEY, 5, 1),
                CommandData.requestDynamicKeyData().encyptDna02(DNA_KEY, 5),
                CommandData.requestDynamicKeyData().encyptInit01("mQ3cJOATdERLW1a5", 5)};
        int[] cmds = {CommandData.CMD_GET_DNA, CommandData.CMD_DYNAMIC_KEY, CommandData.CMD_DYNAMIC_KEY};
        for (int i = 0; i < frames.length; i++) {
            Recorder decoder = new Recorder();
            decoder.onDataReceived(null, frames[i]);
            // Frame i is encrypted in mode 3 - i, so the decoder must ask for key index 3, then 2,
            // then 1. The command and session id checks confirm that each frame decrypted.
            assertEquals(Integer.valueOf(3 - i), decoder.keyIndex);
            assertEquals(cmds[i], decoder.last.getCmd());
            assertEquals(5, decoder.last.getSessionId());
        }
    }

    @Test
    public void resultParserFillsEachResultFamily() {
        // The DNA layout as ResultParser reads it: MAC at 0, protocol version 3 at 6, device type
        // 9 at 7, then length-prefixed "H1" at 8, "S2" at 11 and the 16-byte key at 14, 31 bytes
        // in all.
        HXMutableData dna = new HXMutableData(new byte[31]);
        dna.setBytes(ByteUtil.hexStr2Byte("AABBCCDDEE01"), 0);
        dna.setValue(3, U8, 6);
        dna.setValue(9, U8, 7);
        dna.setValue(2, U8, 8);
        dna.setBytes("H1".getBytes(), 9);
        dna.setValue(2, U8, 11);
        dna.setBytes("S2".getBytes(), 12);
        dna.setValue(16, U8, 14);
        dna.setBytes(DNA_KEY.getBytes(), 15);
        DnaInfo info = (DnaInfo) ResultParser.parseByType(CommandData.CMD_GET_DNA, 1, dna);
        assertEquals("aabbccddee01|3|9|H1|S2|" + DNA_KEY, info.mac + "|" + info.protocolVer + "|" + info.deviceType
                + "|" + info.hardWareVer + "|" + info.softWareVer + "|" + info.dnaAes128Key);

        // Six single-byte fields come first. Then a u16 at 6, the time zone at 8 written as SINT16
        // -480 and read back through the parser's short cast, and a u32 time at 10.
        HXMutableData sys = new HXMutableData(new byte[]{1, 0, 1, 5, 1, 88, 0, 0, 0, 0, 0, 0, 0, 0});
        sys.setValue(300, U16, 6);
        sys.setValue(-480, HXData.FORMAT_SINT16, 8);
        sys.setValue(1700000000L, U32, 10);
        SysParamResult p = (SysParamResult) ResultParser.parseByType(CommandData.CMD_GET_SYS_PARAM, 1, sys);
        assertEquals("1 0 1 5 1 88 300 -480 1700000000", p.lockOpen + " " + p.normallyOpen + " " + p.isSound + " "
                + p.sysVolume + " " + p.isTamperWarn + " " + p.electricNum + " " + p.noPowerOpenNo + " "
                + p.TimezoneOffset + " " + p.sysTime);

        // Record count 2, then two 7-byte records at offsets 1 and 8, so the body is exactly 1 + 2
        // * 7 = 15 bytes.
        HXMutableData logs = new HXMutableData(new byte[15]);
        logs.setValue(2, U8, 0);
        logs.setValue(1, U8, 1);
        logs.setValue(1700000000L, U32, 2);
        logs.setValue(3, U16, 6);
        logs.setValue(2, U8, 8);
        logs.setValue(1700000100L, U32, 9);
        logs.setValue(4, U16, 13);
        LockRecordDataResult records = (LockRecordDataResult) ResultParser.parseByType(CommandData.CMD_SYNC_LOCK_RECORD, 1, logs);
        assertEquals(2, records.logNum);
        // substring(2) drops the two hex digits of the count byte, since logContentStr holds only
        // the records.
        assertEquals(logs.toHexString().substring(2), records.logContentStr);
        LockLogV2 second = records.getLockLogV2List().get(1);
        assertEquals("2 1700000100 4", second.getRecordType() + " " + second.getTimestamp() + " " + second.lockKeyId);
        // The first record, type 1 with key 3, as rendered to text by EventSyncLogParser.
        assertEquals("Bluetooth unlock at 2023-11-14 22:13:20 UTC, key 3",
                EventSyncLogParser.paraseUnlock(records.getLockLogV2List().get(0)));

        AtConfigResult at = (AtConfigResult) ResultParser.parseByType(CommandData.CMD_SET_AT_CONFIG, 1,
                new HXData(new byte[]{1, 2, 'O', 'K'}));
        assertEquals("1/2 4F4B", at.getNumParam() + "/" + at.getTotalParam() + " " + at.getParam());

        // Sync layout: u16 key number, u8 type, u16 key id, u8 enable, u32 times at 6 and 10, then
        // length 6 at 14 and the password at 15, 21 bytes in all.
        HXMutableData key = new HXMutableData(new byte[21]);
        key.setValue(1, U16, 0);
        key.setValue(2, U8, 2);
        key.setValue(5, U16, 3);
        key.setValue(1, U8, 5);
        key.setValue(1700000000L, U32, 6);
        key.setValue(4000000000L, U32, 10);
        key.setValue(6, U8, 14);
        key.setBytes("123456".getBytes(), 15);
        LockKeyResult k = (LockKeyResult) ResultParser.parseByType(CommandData.CMD_SYNC_LOCK_KEY, 1, key);
        assertEquals("1 2 5 1 1700000000 4000000000 123456", k.keyNum + " " + k.keyType + " " + k.lockKeyId + " "
                + k.enable + " " + k.validStartTime + " " + k.validEndTime + " " + k.password);

        assertNull(ResultParser.parseByType(CommandData.CMD_DEL_LOCK_KEY, 1, new HXData(new byte[0])));
        // 0x7F matches no case, so the default branch hands back the very same HXData instance.
        assertSame(key, ResultParser.parseByType(0x7F, 1, key));
    }

    @Test
    public void rfTransparentPacketsCarryTheirFields() {
        String rssi = RfTransparentData.dataRfSearchRssi(-90, -20, 0x89ABCDEFL, 0x0102);
        String rf = RfTransparentData.dataRfGetRf(0x0102);
        // 5A 10, command, 00 01, UINT16 deviceType, sequence @7, then SDID @8, 0x0e/0x0f @12, RSSI bounds @14
        assertEquals("5A10D400010102|89ABCDEF000EA6EC", rssi.substring(0, 14) + "|" + rssi.substring(16));
        // In the search packet the bounds -90 and -20 appear as bytes A6 (256 - 90) and EC (256 -
        // 20). The get packet carries a zero SDID and 0x0F.
        assertEquals("5A10CD00010102|00000000000F", rf.substring(0, 14) + "|" + rf.substring(16));
        int sequence = Integer.parseInt(rssi.substring(14, 16), 16);
        // Byte 7 of each packet is its sequence number. The second packet's number must be the one
        // after the first's, with 255 followed by 1.
        assertEquals(sequence % 255 + 1, Integer.parseInt(rf.substring(14, 16), 16));
    }
}
