/*
 * Maps a lock reply to a typed result by command number. parseByType picks the layout for cmd and
 * pulls fields in order from a Reader, a cursor over the HXData payload. Reader holds the only
 * state, a read position, so each field's offset follows from the fields read before it. A reply
 * shorter than its layout gives zeros or nulls for the missing tail instead of throwing. Commands
 * without a payload give null and unrecognised ones return the payload object itself, so callers
 * must check the type of the result.
 */
package om.example.hxjblinklibrary.result;

import com.example.hxjblinklibrary.blinkble.entity.reslut.AddLockKeyResult;
import com.example.hxjblinklibrary.blinkble.entity.reslut.AtConfigResult;
import com.example.hxjblinklibrary.blinkble.entity.reslut.DnaInfo;
import com.example.hxjblinklibrary.blinkble.entity.reslut.ExpirationTimeResult;
import com.example.hxjblinklibrary.blinkble.entity.reslut.GetDeviceStateResult;
import com.example.hxjblinklibrary.blinkble.entity.reslut.LockInsideStateResult;
import com.example.hxjblinklibrary.blinkble.entity.reslut.LockKeyMessageResult;
import com.example.hxjblinklibrary.blinkble.entity.reslut.LockKeyResult;
import com.example.hxjblinklibrary.blinkble.entity.reslut.LockLogV2;
import com.example.hxjblinklibrary.blinkble.entity.reslut.LockRecordDataResult;
import com.example.hxjblinklibrary.blinkble.entity.reslut.MotorSysParamResult;
import com.example.hxjblinklibrary.blinkble.entity.reslut.NfcCardReadNumResult;
import com.example.hxjblinklibrary.blinkble.entity.reslut.NfcCardReadResult;
import com.example.hxjblinklibrary.blinkble.entity.reslut.NfcCardSetResult;
import com.example.hxjblinklibrary.blinkble.entity.reslut.NfcFileDownLoadResult;
import com.example.hxjblinklibrary.blinkble.entity.reslut.NfcIssuerUrlResult;
import com.example.hxjblinklibrary.blinkble.entity.reslut.RfSignRegResult;
import com.example.hxjblinklibrary.blinkble.entity.reslut.SysParamResult;
import com.example.hxjblinklibrary.blinkble.profile.data.HXData;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import static com.example.hxjblinklibrary.blinkble.profile.data.CommandData.*;

/**
 * Turns the payload of a lock reply into the result type of its command.
 */
public final class ResultParser {

	private ResultParser() {
	}

	/**
	 * @param cmd        the command answered
	 * @param cmdVersion the reply's cmdVersion (all replies have the same layout so far)
	 * @param body       the reply payload
	 * @return the result object; null for commands whose reply has no payload; body itself for
	 * commands with a raw reply and for unknown commands
	 */
	public static Object parseByType(int cmd, int cmdVersion, HXData body) {
		// One cursor per call; the reads below must stay in wire order, since each one starts
		// where the previous one ended.
		Reader in = new Reader(body);
		switch (cmd) {
			// Layout: a 6-byte MAC, protocol version, device type, then three length-prefixed
			// strings. A 31-byte body of MAC, 3, 9, 2 "H1", 2 "S2", 16 and a 16-character key
			// fills every field.
			case CMD_GET_DNA: {
				DnaInfo r = new DnaInfo();
				r.mac = in.mac();
				r.protocolVer = in.u8();
				r.deviceType = in.u8();
				r.hardWareVer = in.lstr();
				r.softWareVer = in.lstr();
				r.dnaAes128Key = in.lstr();
				return r;
			}
			case CMD_GET_SYS_PARAM: {
				SysParamResult r = new SysParamResult();
				r.lockOpen = in.u8();
				r.normallyOpen = in.u8();
				r.isSound = in.u8();
				r.sysVolume = in.u8();
				r.isTamperWarn = in.u8();
				r.electricNum = in.u8();
				r.noPowerOpenNo = in.u16();
				// The u16 is reinterpreted as signed, so a negative offset survives: 0xFE20
				// (65056) becomes 65056 - 65536 = -480.
				r.TimezoneOffset = (short) in.u16();
				r.sysTime = String.valueOf(in.u32());
				return r;
			}
			case CMD_GET_MOTOR_SYS_PARAM: {
				MotorSysParamResult r = new MotorSysParamResult();
				r.motorDirection = in.u8();
				r.motorTurnTime = in.u16();
				r.motorPower = in.u8();
				return r;
			}
			case CMD_GET_EXPIRATION_TIME: {
				ExpirationTimeResult r = new ExpirationTimeResult();
				r.remainingTime = in.u32();
				r.promptDays = in.u8();
				return r;
			}
			case CMD_CHECK_DEVICE_STATE: {
				GetDeviceStateResult r = new GetDeviceStateResult();
				r.lockState = in.u8();
				r.alarmState = in.u8();
				r.electricNum = in.u8();
				return r;
			}
			case CMD_SET_INSIDE_LOCK_ELE: {
				LockInsideStateResult r = new LockInsideStateResult();
				r.channel = in.u8();
				r.state = in.u8();
				return r;
			}
			case CMD_SET_AT_CONFIG: {
				AtConfigResult r = new AtConfigResult();
				r.numParam = in.u8();
				r.totalParam = in.u8();
				// Everything after the two counters is kept as hex; a body {1, 2, 'O', 'K'} gives
				// counters 1 and 2 and param "4F4B".
				r.param = new HXData(in.rest()).toHexString();
				return r;
			}
			case CMD_UNLOCK:
			case CMD_OPEN_CARD:
			case CMD_CLOSE_CARD:
				// The reply to these commands is the whole body as UTF-8 text; an empty body gives
				// an empty string.
				return in.text();
			case CMD_ADD_LOCK_KEY: {
				AddLockKeyResult r = new AddLockKeyResult();
				r.keyType = in.u8();
				r.lockKeyId = in.u16();
				return r;
			}
			case CMD_SYNC_LOCK_KEY: {
				LockKeyResult r = new LockKeyResult();
				r.keyNum = in.u16();
				r.keyType = in.u8();
				r.lockKeyId = in.u16();
				r.enable = in.u8();
				r.validStartTime = in.u32();
				r.validEndTime = in.u32();
				r.password = in.lstr();
				return r;
			}
			case CMD_GET_KEY_DETAIL: {
				LockKeyMessageResult r = new LockKeyMessageResult();
				r.maxKeyNum = in.u16();
				r.usedKeyNum = in.u16();
				return r;
			}
			case CMD_GET_RECORD_NUM:
				return in.u16();
			case CMD_SYNC_LOCK_RECORD: {
				LockRecordDataResult r = new LockRecordDataResult();
				// The record count comes from the reply, not from the byte count. Each record is 7
				// bytes (u8, u32, u16), so 2 records make a 15-byte body with this count byte. A
				// short tail reads as zero fields, because the second Reader pads the same way.
				r.logNum = in.u8();
				// The raw record bytes are also kept as hex alongside the parsed list.
				HXData records = new HXData(in.rest());
				r.logContentStr = records.toHexString();
				r.lockLogV2List = new ArrayList<>();
				Reader record = new Reader(records);
				for (int i = 0; i < r.logNum; i++) {
					LockLogV2 log = new LockLogV2();
					log.recordType = record.u8();
					log.timestamp = (int) record.u32();
					log.lockKeyId = record.u16();
					r.lockLogV2List.add(log);
				}
				return r;
			}
			case CMD_NFC_CARD_SET: {
				NfcCardSetResult r = new NfcCardSetResult();
				// Four upper-case hex digits with zero padding: 0x01AB gives "01AB".
				r.simulationData = String.format("%04X", in.u16());
				r.dataLength = in.u8();
				return r;
			}
			case CMD_NFC_CARD_READ: {
				NfcCardReadResult r = new NfcCardReadResult();
				r.userData = new HXData(in.rest()).toHexString();
				return r;
			}
			case CMD_NFC_ISSUER_URL: {
				NfcIssuerUrlResult r = new NfcIssuerUrlResult();
				r.issuerUrl = in.text();
				return r;
			}
			case CMD_NFC_CARD_READ_NUM: {
				NfcCardReadNumResult r = new NfcCardReadNumResult();
				r.readNum = in.u32();
				return r;
			}
			case CMD_NFC_FILE_DOWNLOAD: {
				NfcFileDownLoadResult r = new NfcFileDownLoadResult();
				r.fileId = in.u8();
				r.fileData = new HXData(in.rest()).toHexString();
				return r;
			}
			case CMD_RF_MODULE_REG: {
				RfSignRegResult r = new RfSignRegResult();
				r.rfModuleMac = in.mac();
				r.rfModuleType = in.u8();
				return r;
			}
			// Replies to these commands carry no fields, so the result is null whatever the body
			// holds.
			case CMD_DEL_DEVICE:
			case CMD_PAIR_SUCCESS_IND:
			case CMD_SYNC_TIME:
			case CMD_SET_SYS_PARAM:
			case CMD_SET_MOTOR_SYS_PARAM:
			case CMD_SET_EXPIRATION_TIME:
			case CMD_SET_ZONE_VALUE:
			case CMD_SET_HEARTBEAT:
			case CMD_TURN_OFF_ALARM:
			case CMD_ABORT:
			case CMD_CABINET_LOCK_WORK_MODE:
			case CMD_LIFT_GO_NUMBER:
			case CMD_DEL_LOCK_KEY:
			case CMD_ENABLE_LOCK_KEY:
			case CMD_CHANGE_LOCK_KEY_PWD:
			case CMD_MODIFY_LOCK_KEY:
			case CMD_DEL_TEMP_KEY:
			case CMD_NFC_CARD_WRITE:
			case CMD_NFC_CARD_FUNCTION:
			case CMD_NFC_FILE_UPDATE:
			case CMD_RF_MODULE_PAIRING:
				return null;
			// The same HXData instance comes back, not a copy, and the caller has to parse it.
			default: // CMD_BLE_TRANSFER_RF, CMD_BLE_INSTALL_GW_IP and unknown commands
				return body;
		}
	}

	/**
	 * Reads big-endian fields one after the other; a field past the end reads as 0 (strings as
	 * null), so a short reply gives zero fields instead of an exception.
	 */
	private static final class Reader {
		private final HXData data;
		/**
		 * Offset of the next unread byte. Fixed-width reads past the end can push it beyond
		 * data.size(), which rest() and bytes() allow for.
		 */
		private int pos;

		Reader(HXData data) {
			this.data = data;
		}

		int u8() {
			return read(HXData.FORMAT_UINT8);
		}

		int u16() {
			return read(HXData.FORMAT_UINT16);
		}

		/**
		 * The value arrives as an int, so a UINT32 at or above 2^31 may come back negative.
		 * Masking with 0xFFFFFFFFL restores it: 0xEE6B2800 gives 4000000000 rather than
		 * -294967296.
		 */
		long u32() {
			return read(HXData.FORMAT_UINT32) & 0xFFFFFFFFL;
		}

		/** 6 bytes as 12 lower-case hex digits. */
		String mac() {
			// When fewer than 6 bytes remain this returns null without moving pos, so the fields
			// after a missing MAC are read from the same offset.
			return pos + 6 > data.size() ? null : new HXData(bytes(6)).toHexString().toLowerCase();
		}

		/** A length byte and that many UTF-8 bytes. */
		String lstr() {
			// If no length byte is left the result is null. Otherwise the length is clipped to
			// what remains, so a length of 16 with 10 bytes left decodes those 10 bytes instead of
			// throwing.
			if (pos >= data.size()) {
				return null;
			}
			int length = u8();
			return new String(bytes(Math.min(length, data.size() - pos)), StandardCharsets.UTF_8);
		}

		/** The remaining bytes as UTF-8 text. */
		String text() {
			return new String(rest(), StandardCharsets.UTF_8);
		}

		byte[] rest() {
			// Clamped at 0, because pos may already be past the end after a fixed-width read
			// missed.
			return bytes(Math.max(0, data.size() - pos));
		}

		private int read(int format) {
			// A null from getIntValue means the field did not fit in what remains.
			Integer value = data.getIntValue(format, pos);
			// pos advances by the field width even on a miss, which keeps the later offsets where
			// the layout puts them.
			pos += HXData.getTypeLen(format);
			return value != null ? value : 0;
		}

		private byte[] bytes(int count) {
			// A count of 0 skips the copy. Once pos has run beyond the array, Arrays.copyOfRange
			// would throw for a start index past the length even when no bytes are wanted.
			byte[] out = count == 0 ? new byte[0] : Arrays.copyOfRange(data.getValue(), pos, pos + count);
			pos += count;
			return out;
		}
	}
}
