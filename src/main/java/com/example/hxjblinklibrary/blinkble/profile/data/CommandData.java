/*
 * Builds the unencrypted request frames for the lock, one static method per command. Each method
 * produces an HXMutableData through body: a 13-byte header with cmd and cmdVersion, followed by
 * the payload fields back to back in argument order, with no separators or padding. Small helpers
 * turn ints, longs, text, hex strings and MAC strings into those fields. The auth request has a
 * second, shorter layout built by hand. dataPairSuccessInd and dataGetSysParam take cmdVersion
 * from the caller; the other body-built frames use 1.
 */
package com.example.hxjblinklibrary.blinkble.profile.data;

import com.example.hxjblinklibrary.blinkble.entity.requestaction.ATConfigAction;
import com.example.hxjblinklibrary.blinkble.entity.requestaction.AddLockKeyAction;
import com.example.hxjblinklibrary.blinkble.entity.requestaction.BleCheckDeviceStateAction;
import com.example.hxjblinklibrary.blinkble.entity.requestaction.BleInstallGwAction;
import com.example.hxjblinklibrary.blinkble.entity.requestaction.BleLockInsideAction;
import com.example.hxjblinklibrary.blinkble.entity.requestaction.BleNfcCardFunctionAction;
import com.example.hxjblinklibrary.blinkble.entity.requestaction.BleTransferRfAction;
import com.example.hxjblinklibrary.blinkble.entity.requestaction.BlinkyAction;
import com.example.hxjblinklibrary.blinkble.entity.requestaction.BlinkyAuthAction;
import com.example.hxjblinklibrary.blinkble.entity.requestaction.CabinetLockWorkModeAction;
import com.example.hxjblinklibrary.blinkble.entity.requestaction.ChangeKeyPwdAction;
import com.example.hxjblinklibrary.blinkble.entity.requestaction.CloseCardAction;
import com.example.hxjblinklibrary.blinkble.entity.requestaction.DelLockKeyAction;
import com.example.hxjblinklibrary.blinkble.entity.requestaction.EnableLockKeyAction;
import com.example.hxjblinklibrary.blinkble.entity.requestaction.HeartbeatAction;
import com.example.hxjblinklibrary.blinkble.entity.requestaction.LiftGoNumberAction;
import com.example.hxjblinklibrary.blinkble.entity.requestaction.ModifyKeyAction;
import com.example.hxjblinklibrary.blinkble.entity.requestaction.NfcCardReadAction;
import com.example.hxjblinklibrary.blinkble.entity.requestaction.NfcCardSetAction;
import com.example.hxjblinklibrary.blinkble.entity.requestaction.NfcCardWriteAction;
import com.example.hxjblinklibrary.blinkble.entity.requestaction.NfcFileDownLoadAction;
import com.example.hxjblinklibrary.blinkble.entity.requestaction.NfcFileUpdateAction;
import com.example.hxjblinklibrary.blinkble.entity.requestaction.NfcIssuerUrlAction;
import com.example.hxjblinklibrary.blinkble.entity.requestaction.OpenCardAction;
import com.example.hxjblinklibrary.blinkble.entity.requestaction.OpenLockAction;
import com.example.hxjblinklibrary.blinkble.entity.requestaction.SetExpirationTimeAction;
import com.example.hxjblinklibrary.blinkble.entity.requestaction.SetSysParamAction;
import com.example.hxjblinklibrary.blinkble.entity.requestaction.SetZoneValueAction;
import com.example.hxjblinklibrary.blinkble.entity.requestaction.SyncLockKeyAction;
import com.example.hxjblinklibrary.blinkble.entity.requestaction.SyncLockRecordAction;
import com.example.hxjblinklibrary.blinkble.entity.requestaction.TurnOffAlramAction;
import com.example.hxjblinklibrary.blinkble.utils.ByteUtil;

import java.nio.charset.StandardCharsets;

/**
 * Command codes and the plain request bodies (layout of FormattedData): cmd at 6, UINT16
 * cmdVersion at 11, payload from 13; HXMutableData.encypt* fill sessionId (0) and appUserId (9).
 * Multi-byte payload fields are big-endian.
 */
public final class CommandData {
    /** Session id from the lock (lock to app). */
    public static final int CMD_SESSION_ID = 0xF0;
    /** Session key request. */
    public static final int CMD_DYNAMIC_KEY = 0xF1;
    /** Auth code check. */
    public static final int CMD_AUTHOR = 0xF2;
    /** Event report sent by the lock on its own. */
    public static final int CMD_EVENT_REPORT = 0x0A;
    /**
     * Every code in this run is written as the single byte at offset 6 by body. 0x0A belongs to
     * CMD_EVENT_REPORT and does not appear here.
     */
    public static final int CMD_GET_DNA = 0x01;
    public static final int CMD_DEL_DEVICE = 0x02;
    public static final int CMD_PAIR_SUCCESS_IND = 0x03;
    public static final int CMD_SYNC_TIME = 0x04;
    public static final int CMD_GET_SYS_PARAM = 0x05;
    public static final int CMD_SET_SYS_PARAM = 0x06;
    public static final int CMD_SET_MOTOR_SYS_PARAM = 0x07;
    public static final int CMD_GET_MOTOR_SYS_PARAM = 0x08;
    public static final int CMD_GET_EXPIRATION_TIME = 0x09;
    public static final int CMD_SET_EXPIRATION_TIME = 0x0B;
    public static final int CMD_SET_ZONE_VALUE = 0x0C;
    public static final int CMD_SET_HEARTBEAT = 0x0D;
    public static final int CMD_TURN_OFF_ALARM = 0x0E;
    public static final int CMD_CHECK_DEVICE_STATE = 0x0F;
    public static final int CMD_ABORT = 0x10;
    public static final int CMD_SET_INSIDE_LOCK_ELE = 0x11;
    public static final int CMD_SET_AT_CONFIG = 0x12;
    public static final int CMD_UNLOCK = 0x20;
    public static final int CMD_OPEN_CARD = 0x21;
    public static final int CMD_CLOSE_CARD = 0x22;
    public static final int CMD_CABINET_LOCK_WORK_MODE = 0x23;
    public static final int CMD_LIFT_GO_NUMBER = 0x24;
    public static final int CMD_ADD_LOCK_KEY = 0x30;
    public static final int CMD_DEL_LOCK_KEY = 0x31;
    public static final int CMD_ENABLE_LOCK_KEY = 0x32;
    public static final int CMD_CHANGE_LOCK_KEY_PWD = 0x33;
    public static final int CMD_MODIFY_LOCK_KEY = 0x34;
    public static final int CMD_SYNC_LOCK_KEY = 0x35;
    public static final int CMD_GET_KEY_DETAIL = 0x36;
    public static final int CMD_DEL_TEMP_KEY = 0x37;
    public static final int CMD_GET_RECORD_NUM = 0x40;
    public static final int CMD_SYNC_LOCK_RECORD = 0x41;
    public static final int CMD_NFC_CARD_SET = 0x50;
    public static final int CMD_NFC_CARD_WRITE = 0x51;
    public static final int CMD_NFC_CARD_READ = 0x52;
    public static final int CMD_NFC_ISSUER_URL = 0x53;
    public static final int CMD_NFC_CARD_FUNCTION = 0x54;
    public static final int CMD_NFC_CARD_READ_NUM = 0x55;
    public static final int CMD_NFC_FILE_DOWNLOAD = 0x56;
    public static final int CMD_NFC_FILE_UPDATE = 0x57;
    public static final int CMD_RF_MODULE_REG = 0x60;
    public static final int CMD_RF_MODULE_PAIRING = 0x61;
    public static final int CMD_BLE_TRANSFER_RF = 0x62;
    public static final int CMD_BLE_INSTALL_GW_IP = 0x63;

    private CommandData() {
    }

    /**
     * Header only: 13 bytes with cmd 0xF1, cmdVersion 1 and no payload.
     */
    public static HXMutableData requestDynamicKeyData() {
        return body(CMD_DYNAMIC_KEY, 1);
    }

    /**
     * @param isHxjLi true: cmdVersion 1 @11 and the auth code from 13; false: flag 1 @5 and the
     *                auth code from 11
     */
    public static HXMutableData requestAuthorData(String authCode, boolean isHxjLi) {
        if (isHxjLi) {
            return body(CMD_AUTHOR, 1, text(authCode));
        }
        // This layout does not use body. The code starts at offset 11, where cmdVersion sits in
        // the other layout, and a flag byte takes offset 5.
        byte[] code = text(authCode);
        // The length is 11 plus the code bytes, so an 8-character ASCII auth code gives a 19-byte
        // frame and a null code gives 11.
        HXMutableData data = new HXMutableData(new byte[11 + code.length]);
        data.setValue(1, HXData.FORMAT_UINT8, 5);
        data.setValue(CMD_AUTHOR, HXData.FORMAT_UINT8, 6);
        data.setBytes(code, 11);
        return data;
    }

    public static HXMutableData dataGetDna(BlinkyAction action) {
        return body(CMD_GET_DNA, 1);
    }

    public static HXMutableData dataDelDeviceReq(BlinkyAction action) {
        return body(CMD_DEL_DEVICE, 1);
    }

    /**
     * The caller's protocol version goes into the cmdVersion field. accept becomes one byte, 1 or
     * 0, giving a 14-byte frame.
     */
    public static HXMutableData dataPairSuccessInd(int protoVer, boolean accept) {
        return body(CMD_PAIR_SUCCESS_IND, protoVer, u8(accept ? 1 : 0));
    }

    /**
     * Carries the phone's time when built.
     */
    public static HXMutableData dataSyncLockTime(BlinkyAction action) {
        // Seconds since 1970, cut to the low 32 bits and written big-endian. The clock is read
        // when the frame is built, not when it is sent.
        return body(CMD_SYNC_TIME, 1, u32(System.currentTimeMillis() / 1000));
    }

    /**
     * The caller's protocol version becomes cmdVersion, and there is no payload.
     */
    public static HXMutableData dataGetSysParam(int protoVer) {
        return body(CMD_GET_SYS_PARAM, protoVer);
    }

    public static HXMutableData dataSetSysParam(SetSysParamAction a) {
        // Four one-byte fields in this order give a 17-byte frame. The action's motor fields and
        // cmdType are not read.
        return body(CMD_SET_SYS_PARAM, 1, u8(a.getNormallyOpen()), u8(a.getIsSound()), u8(a.getSysVolume()),
                u8(a.getIsTamperWarn()));
    }

    public static HXMutableData dataSetMotorSysParameter(SetSysParamAction a) {
        // The payload is 4 bytes: direction, turn time as two big-endian bytes, then power. For
        // example, direction 1, time 300 and power 80 give 01 01 2C 50.
        return body(CMD_SET_MOTOR_SYS_PARAM, 1, u8(a.getMotorDirection()), u16(a.getMotorTurnTime()), u8(a.getMotorPower()));
    }

    public static HXMutableData dataGetMotorSysParameter() {
        return body(CMD_GET_MOTOR_SYS_PARAM, 1);
    }

    public static HXMutableData dataGetExpirationTime() {
        return body(CMD_GET_EXPIRATION_TIME, 1);
    }

    public static HXMutableData dataSetExpirationTime(SetExpirationTimeAction a) {
        // The long expiration time keeps its low 32 bits, followed by one byte of prompt days, for
        // 18 bytes in all.
        return body(CMD_SET_EXPIRATION_TIME, 1, u32(a.getExpirationTime()), u8(a.getPromptDays()));
    }

    /**
     * zoneValue in minutes, as a signed 16-bit value.
     */
    public static HXMutableData dataSetZoneValue(SetZoneValueAction a) {
        // For example, UTC-5 is -300 minutes and goes out as 0xFE 0xD4; UTC+8 is 480 and goes out
        // as 0x01 0xE0.
        return body(CMD_SET_ZONE_VALUE, 1, u16(a.getZoneValue()));
    }

    public static HXMutableData dataSetHeartbeat(HeartbeatAction a) {
        return body(CMD_SET_HEARTBEAT, 1, u16(a.getHeartbeatInterval()));
    }

    public static HXMutableData dataTurnOffAlarm(TurnOffAlramAction a) {
        return body(CMD_TURN_OFF_ALARM, 1, u8(a.getAlarmType()));
    }

    public static HXMutableData dataCheckDeviceState(BleCheckDeviceStateAction a) {
        return body(CMD_CHECK_DEVICE_STATE, 1);
    }

    public static HXMutableData dataCmdAbort(BlinkyAction action) {
        return body(CMD_ABORT, 1);
    }

    public static HXMutableData dataSetInsideLockEle(BleLockInsideAction a) {
        return body(CMD_SET_INSIDE_LOCK_ELE, 1, u8(a.getChannel()), u8(a.getEnable()));
    }

    public static HXMutableData dataSetATConfig(ATConfigAction a) {
        // atType and the timeout take one byte each, then the token's UTF-8 bytes with no length
        // or terminator. A null token sends just the two bytes.
        return body(CMD_SET_AT_CONFIG, 1, u8(a.getAtType()), u8(a.getAtModeTimeOut()), text(a.getAtToken()));
    }

    /**
     * Carries the lock's MAC (the auth action's, else its device's) and the phone's time.
     */
    public static HXMutableData dataUnlockWithMac(OpenLockAction a) {
        BlinkyAuthAction auth = a.getBaseAuthAction();
        // The auth action's mac is used first. When it is null, the device's mac is used, and a
        // null device throws NullPointerException on this line.
        String mac = auth.getMac() != null ? auth.getMac() : auth.getHxjBluetoothDevice().getMac();
        // The payload is the 6 MAC bytes, then 4 time bytes, making a 23-byte frame.
        return body(CMD_UNLOCK, 1, mac6(mac), u32(System.currentTimeMillis() / 1000));
    }

    public static HXMutableData dataopenCard(OpenCardAction a) {
        return body(CMD_OPEN_CARD, 1, u8(a.getCabinetNo()));
    }

    public static HXMutableData dataCloseCard(CloseCardAction a) {
        return body(CMD_CLOSE_CARD, 1, u8(a.getCabinetNo()));
    }

    public static HXMutableData dataCabinetLockWorkMode(CabinetLockWorkModeAction a) {
        return body(CMD_CABINET_LOCK_WORK_MODE, 1, u8(a.getWorkMode()));
    }

    public static HXMutableData dataLiftGoNumber(LiftGoNumberAction a) {
        return body(CMD_LIFT_GO_NUMBER, 1, u8(a.getFloorNumber()));
    }

    public static HXMutableData dataAddLockKey(AddLockKeyAction a) {
        // Key type, start and end as 4 bytes each, then the password prefixed by its byte count.
        // Password 123456 gives 1+4+4+7 = 16 payload bytes, 29 in all.
        return body(CMD_ADD_LOCK_KEY, 1, u8(a.getKeyType()), u32(a.getValidStartTime()), u32(a.getValidEndTime()),
                lstr(text(a.getPassword())));
    }

    public static HXMutableData dataDelLockKey(DelLockKeyAction a) {
        // The key id is two bytes, so an id above 65535 keeps only its low 16 bits.
        return body(CMD_DEL_LOCK_KEY, 1, u8(a.getKeyType()), u16(a.getLockKeyId()));
    }

    public static HXMutableData dataEnableLockKey(EnableLockKeyAction a) {
        return body(CMD_ENABLE_LOCK_KEY, 1, u8(a.getKeyType()), u16(a.getLockKeyId()), u8(a.getEnable()));
    }

    public static HXMutableData dataChangeLockKeyPwd(ChangeKeyPwdAction a) {
        // Uses the same length-prefixed password as add. The prefix is the UTF-8 byte count, not
        // the character count.
        return body(CMD_CHANGE_LOCK_KEY_PWD, 1, u8(a.getKeyType()), u16(a.getLockKeyId()), lstr(text(a.getNewPassword())));
    }

    public static HXMutableData dataModifyLockKey(ModifyKeyAction a) {
        // Addresses the key the same way as delete, followed by the new validity window as two
        // 4-byte times.
        return body(CMD_MODIFY_LOCK_KEY, 1, u8(a.getKeyType()), u16(a.getLockKeyId()), u32(a.getValidStartTime()),
                u32(a.getValidEndTime()));
    }

    public static HXMutableData dataSyncKeyList(SyncLockKeyAction a) {
        return body(CMD_SYNC_LOCK_KEY, 1, u8(a.getKeyType()));
    }

    /**
     * Takes no action and sends only the header.
     */
    public static HXMutableData getLocalKeyDetail() {
        return body(CMD_GET_KEY_DETAIL, 1);
    }

    public static HXMutableData dataCmdDelTempKey(String signKey) {
        // The sign key is sent as raw UTF-8 with no length byte; a null key sends only the header.
        return body(CMD_DEL_TEMP_KEY, 1, text(signKey));
    }

    public static HXMutableData dataGetRecordNum(BlinkyAction action) {
        return body(CMD_GET_RECORD_NUM, 1);
    }

    public static HXMutableData dataSyncLockRecord(SyncLockRecordAction a) {
        // start and count take two big-endian bytes each, so (0, 10) gives the payload 00 00 00
        // 0A.
        return body(CMD_SYNC_LOCK_RECORD, 1, u16(a.getStart()), u16(a.getCount()));
    }

    public static HXMutableData dataNfcCardSet(NfcCardSetAction a) {
        // The bytes decoded by ByteUtil.hexStr2Byte form the whole payload; null sends only the
        // header.
        return body(CMD_NFC_CARD_SET, 1, hex(a.getSimulationData()));
    }

    public static HXMutableData dataNfcCardWrite(NfcCardWriteAction a) {
        return body(CMD_NFC_CARD_WRITE, 1, u16(a.getBlockOffset()), hex(a.getUserData()));
    }

    public static HXMutableData dataNfcCardRead(NfcCardReadAction a) {
        return body(CMD_NFC_CARD_READ, 1, u16(a.getBlockOffset()), u16(a.getReadLength()));
    }

    public static HXMutableData dataCardIssuerFileUrl(NfcIssuerUrlAction a) {
        // The URL goes out as UTF-8 bytes with no length byte, so the payload is exactly the URL.
        return body(CMD_NFC_ISSUER_URL, 1, text(a.getIssuerUrl()));
    }

    public static HXMutableData dataNfcCardFunction(BleNfcCardFunctionAction a) {
        // The function type byte is followed by the hex-decoded parameter, with no length field
        // between them.
        return body(CMD_NFC_CARD_FUNCTION, 1, u8(a.getFunctionType()), hex(a.getFunctionParam()));
    }

    public static HXMutableData dataNfcCardReadNum() {
        return body(CMD_NFC_CARD_READ_NUM, 1);
    }

    public static HXMutableData dataCardIssuerDownloadFile(NfcFileDownLoadAction a) {
        return body(CMD_NFC_FILE_DOWNLOAD, 1, u8(a.getFileId()));
    }

    public static HXMutableData dataCardIssuerUpdateFile(NfcFileUpdateAction a) {
        // The file id byte comes first, then the decoded data; null fileData gives a 14-byte
        // frame.
        return body(CMD_NFC_FILE_UPDATE, 1, u8(a.getFileId()), hex(a.getFileData()));
    }

    public static HXMutableData dataRfModuleReg(String rfMac) {
        // Colons are removed before decoding, so AA:BB:CC:DD:EE:FF and AABBCCDDEEFF reach ByteUtil
        // as the same string.
        return body(CMD_RF_MODULE_REG, 1, mac6(rfMac));
    }

    public static HXMutableData dataRfModulePairing(String mac) {
        // Uses the same MAC payload as registration, under code 0x61.
        return body(CMD_RF_MODULE_PAIRING, 1, mac6(mac));
    }

    public static HXMutableData bleTransferRfMsg(BleTransferRfAction a) {
        // simData is hex-decoded into the whole payload; null sends only the header.
        return body(CMD_BLE_TRANSFER_RF, 1, hex(a.getSimData()));
    }

    public static HXMutableData dataBleInstallGWIp(BleInstallGwAction a) {
        return body(CMD_BLE_INSTALL_GW_IP, 1, u16(a.getGatewayPort()), text(a.getGatewayHost()));
    }

    /**
     * The 13-byte header with cmd and cmdVersion, followed by the payload fields.
     */
    private static HXMutableData body(int cmd, int cmdVersion, byte[]... fields) {
        // This is the header size. Header bytes that body does not set stay zero in the returned
        // frame.
        int length = 13;
        // The first pass adds up the field lengths so the frame is allocated once at its final
        // size.
        for (byte[] field : fields) {
            length += field.length;
        }
        HXMutableData data = new HXMutableData(new byte[length]);
        data.setValue(cmd, HXData.FORMAT_UINT8, 6);
        data.setValue(cmdVersion, HXData.FORMAT_UINT16, 11);
        int offset = 13;
        // Fields are copied back to back, so the order of the arguments to body is the byte order
        // on the wire.
        for (byte[] field : fields) {
            data.setBytes(field, offset);
            offset += field.length;
        }
        return data;
    }

    private static byte[] u8(int value) {
        // Keeps only the low 8 bits: 300 becomes 0x2C.
        return new byte[]{(byte) value};
    }

    /** Also the signed 16-bit form: the low 16 bits, two's complement. */
    private static byte[] u16(int value) {
        // High byte first. The byte cast drops everything above 16 bits, so -1 gives FF FF and
        // 65536 gives 00 00.
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    private static byte[] u32(long value) {
        // Writes the low 32 bits of the long, big-endian; 1700000000 gives 65 53 F1 00.
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    /** UTF-8 bytes; null gives none. */
    private static byte[] text(String value) {
        // Non-ASCII characters take more than one byte, so the field can be longer than the
        // string.
        return value == null ? new byte[0] : value.getBytes(StandardCharsets.UTF_8);
    }

    /** Bytes of a hex string; null gives none. */
    private static byte[] hex(String value) {
        return value == null ? new byte[0] : ByteUtil.hexStr2Byte(value);
    }

    /** 6 bytes of a MAC written as 12 hex digits, colons allowed. */
    private static byte[] mac6(String mac) {
        // A null mac throws here, because replace runs before the null check in hex.
        return hex(mac.replace(":", ""));
    }

    /** A length byte followed by the bytes. */
    private static byte[] lstr(byte[] bytes) {
        // The count is stored in one prepended byte; an empty array gives the single byte 00.
        byte[] out = new byte[bytes.length + 1];
        out[0] = (byte) bytes.length;
        System.arraycopy(bytes, 0, out, 1, bytes.length);
        return out;
    }
}
