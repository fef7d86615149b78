package com.example.hxjblinklibrary.stub.lock;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.example.hxjblinklibrary.blinkble.entity.Response;
import com.example.hxjblinklibrary.blinkble.profile.data.CommonProtocolEncoder;
import com.example.hxjblinklibrary.blinkble.profile.data.FormattedData;
import com.example.hxjblinklibrary.blinkble.profile.data.HXData;
import com.example.hxjblinklibrary.blinkble.profile.data.HXMutableData;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import no.nordicsemi.android.ble.data.Data;
import no.nordicsemi.android.ble.data.DataStream;
import om.example.hxjblinklibrary.callback.RawNotifyDataCallback;
import om.example.hxjblinklibrary.crypto.Checksum;
import om.example.hxjblinklibrary.device.BlinkyManager;

/**
 * STAND-IN for the lock's firmware on service fff0. The lock is a device; this is neither the
 * device nor its firmware, only enough of the lock's side of the commands that the library's
 * CommandData builds and ResultParser reads, for the
 * library to run against under Robolectric: it plays the session (F0, 241, 242) and answers each
 * command from a small public state of its own, so that what was set can be read back and tests
 * can look at it. Frames are decoded with the library's own RawNotifyDataCallback and built with
 * the library's HXMutableData and CommonProtocolEncoder; replies go out in 20-byte notifications.
 * <p>
 * One call gives an installed lock: {@code LockProtocol lock = LockProtocol.install("aabbccddee01");}
 * To add other services to the same device: {@code LockProtocol.addTo(standInLock)}, then install().
 */
public class LockProtocol implements StandInLock.ServiceHandler {
    public static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    public static final String DEFAULT_KEY = "mQ3cJOATdERLW1a5";
    public static final int OK = 0x01, NOT_FOUND = 0x02, REFUSED = 0x03, BAD_PARAMETER = 0x04;

    /** A key (password, card, ...) stored in the lock. */
    public static class Key {
        public int keyType, lockKeyId, enable = 1;
        public long validStartTime, validEndTime;
        public String password;
    }

    /** An entry of the lock's log: 1 opened, 2 cabinet opened, 3 cabinet closed. */
    public static class Record {
        public int recordType, lockKeyId;
        public long timestamp;

        Record(int recordType, long timestamp, int lockKeyId) {
            this.recordType = recordType;
            this.timestamp = timestamp;
            this.lockKeyId = lockKeyId;
        }
    }

    public final StandInLock lock;
    public final BluetoothGattCharacteristic write, notify;

    // Session and identity. f0KeyIndex: 2 = F0 under the DNA key, 1 = under the default key.
    public int f0KeyIndex = 2;
    public String authCode = "12345678";
    public String dnaKey = "DnaKey0123456789";
    public String mac;
    public int protocolVer = 1, deviceType = 5;
    public String hardWareVer = "HXJ-HW-1.2", softWareVer = "HXJ-SW-2.0.3";
    public boolean paired;
    // Keys and records.
    public final List<Key> keys = new ArrayList<>();
    public final List<Record> records = new ArrayList<>();
    public int maxKeyNum = 100, nextKeyId = 1;
    // Clock (seconds; it only changes by syncLockTime) and parameters.
    public long time = 1700000000L;
    public int lockState, normallyOpen, isSound = 1, sysVolume = 3, isTamperWarn, electricNum = 87, noPowerOpenNo = 5;
    public int zoneValue = 480, motorDirection, motorTurnTime = 500, motorPower = 2, heartbeatInterval = 60;
    public long expirationTime;
    public int promptDays, aborts, cabinetWorkMode, floorNumber;
    /** Bit (1 << alarmType) is set while that alarm is on. */
    public int alarms;
    /** Opening relocks after this many ms. */
    public long relockMs = 5000;
    /** Inside-lock channel -> state; only these channels exist. */
    public final Map<Integer, Integer> insideLock = new TreeMap<>(Map.of(1, 0, 2, 0, 3, 0, 4, 0));
    // NFC.
    public byte[] nfcSimulationData = new byte[0];
    public final byte[] nfcUserArea = new byte[128];
    public String issuerUrl = "";
    public final Map<Integer, byte[]> nfcFiles = new TreeMap<>();
    public long nfcReadNum;
    public int nfcFunctionType;
    public byte[] nfcFunctionParam = new byte[0];
    // RF modules (mac -> type) and gateway.
    public final Map<String, Integer> rfModules = new LinkedHashMap<>();
    public final Set<String> pairedRfModules = new HashSet<>();
    public int rfModuleType = 1;
    public byte[] lastRfSent;
    public String gatewayHost = "";
    public int gatewayPort;
    // AT mode and the modem behind it.
    public boolean atModeAllowed = true, atExitAllowed = true, modemReady = true, atMode;
    public String imsi = "460001234567890", imei = "861234567890123", csq = "23,99";

    private final Map<StandInLock.Link, Session> sessions = new LinkedHashMap<>();
    private final Random random = new Random();

    public LockProtocol(StandInLock lock, BluetoothGattService service) {
        this.lock = lock;
        this.write = service.getCharacteristic(WRITE);
        this.notify = service.getCharacteristic(NOTIFY);
        this.mac = lock.device.getAddress().replace(":", "").toLowerCase();
    }

    /** Service fff0: fff1 write without response, fff2 notify with its 2902 descriptor. */
    public static BluetoothGattService service() {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(StandInLock.CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        return service;
    }

    /** Registers service fff0, played by a new LockProtocol, on the stand-in lock. */
    public static LockProtocol addTo(StandInLock lock) {
        BluetoothGattService service = service();
        LockProtocol protocol = new LockProtocol(lock, service);
        lock.addService(service, protocol);
        return protocol;
    }

    /** A stand-in lock of this MAC ("aabbccddee01" or "AA:BB:CC:DD:EE:01") with fff0, installed. */
    public static LockProtocol install(String mac) {
        String hex = mac.replace(":", "").toUpperCase();
        StringBuilder address = new StringBuilder(hex);
        for (int i = 10; i > 0; i -= 2) {
            address.insert(i, ':');
        }
        LockProtocol protocol = addTo(new StandInLock(address.toString()));
        protocol.lock.install();
        return protocol;
    }

    /** Sends a protocol-data frame (cmd 10, session key) on the latest authorized link. */
    public boolean sendEvent(byte[] payload) {
        Session target = null;
        for (Session s : sessions.values()) {
            if (s.authorized && lock.links.contains(s.link)) {
                target = s;
            }
        }
        if (target != null) {
            send(target, 3, 10, 0, 0, OK, payload);
        }
        return target != null;
    }

    @Override
    public void onNotificationsEnabled(StandInLock.Link link, BluetoothGattCharacteristic characteristic) {
        if (!NOTIFY.equals(characteristic.getUuid())) {
            return;
        }
        sessions.keySet().retainAll(lock.links);
        Session s = new Session(link);
        sessions.put(link, s);
        lock.post(() -> {
            s.id = 1 + random.nextInt(0x7FFFFFFE);
            s.key = randomKey();
            s.keyIndex = f0KeyIndex;
            send(s, s.keyIndex, 240, 0, 0, OK, new byte[0]);
        }, 30);
    }

    @Override
    public void onWrite(StandInLock.Link link, BluetoothGattCharacteristic characteristic, byte[] value) {
        Session s = sessions.get(link);
        if (s == null || !WRITE.equals(characteristic.getUuid())) {
            return;
        }
        if (s.merger.merge(s.stream, value, s.packets++)) {
            byte[] frame = s.stream.toByteArray();
            s.stream = new DataStream();
            s.packets = 0;
            s.decoder.onDataReceived(lock.device, new Data(frame));
        }
    }

    /** One central's session: its id, key, state and the library's merger and decoder. */
    private final class Session {
        final StandInLock.Link link;
        int id, keyIndex, packets;
        String key = "";
        boolean authorized;
        DataStream stream = new DataStream();
        final BlinkyManager.HsjDataMerger merger = new BlinkyManager.HsjDataMerger();
        final RawNotifyDataCallback decoder = new RawNotifyDataCallback() {
            @Override
            public String resolveString(BluetoothDevice device, Integer keyIndex) {
                return keyOf(Session.this, keyIndex);
            }

            @Override
            public void onFormattedData(BluetoothDevice device, FormattedData data) {
                onRequest(Session.this, data);
            }

            @Override
            public void onAesKeyPackage(BluetoothDevice device, FormattedData data, Integer keyIndex) {
                onRequest(Session.this, data);
            }

            @Override
            public void onControl(BluetoothDevice device, FormattedData data) {
                onRequest(Session.this, data);
            }

            // Replies, F0 and event reports travel the other way: a lock gets none of them.
            @Override public void onResponse(BluetoothDevice device, Response response) { }
            @Override public void onProtocolData(BluetoothDevice device, FormattedData data) { }
            @Override public void handleSessionPackage(BluetoothDevice device, FormattedData data, Integer keyIndex) { }
        };

        Session(StandInLock.Link link) {
            this.link = link;
        }
    }

    private String keyOf(Session s, int keyIndex) {
        return keyIndex == 3 ? s.key : keyIndex == 2 ? dnaKey : DEFAULT_KEY;
    }

    private String randomKey() {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789";
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            key.append(chars.charAt(random.nextInt(chars.length())));
        }
        return key.toString();
    }

    private void onRequest(Session s, FormattedData request) {
        int cmd = request.getCmd();
        List<Out> replies = new ArrayList<>();
        int status;
        if (request.getSessionId() != s.id) {
            status = REFUSED;
        } else if (cmd == 241) {
            send(s, s.keyIndex, 241, request.getSnr(), request.getAppUserId(), OK, s.key.getBytes(StandardCharsets.US_ASCII));
            return;
        } else if (cmd == 242) {
            s.authorized = authCode.equals(new In(request.getBody()).text());
            status = s.authorized ? OK : REFUSED;
        } else if (!s.authorized) {
            status = REFUSED;
        } else {
            replies.add(new Out());
            status = answer(cmd, new In(request.getBody()), replies);
        }
        if (status != OK || replies.isEmpty()) {
            replies = List.of(new Out());
        }
        for (Out reply : replies) {
            send(s, 3, cmd, request.getSnr(), request.getAppUserId(), status, reply.toByteArray());
        }
    }

    /** Answers one command as CommandData builds it; writes the reply payload(s) that ResultParser reads into replies. */
    private int answer(int cmd, In in, List<Out> replies) {
        Out out = replies.get(0);
        switch (cmd) {
            case 0x01: out.mac(mac).u8(protocolVer).u8(deviceType).lstr(hardWareVer).lstr(softWareVer).lstr(dnaKey); return OK;
            case 0x02: // factory reset
                keys.clear();
                records.clear();
                nfcSimulationData = new byte[0];
                Arrays.fill(nfcUserArea, (byte) 0);
                issuerUrl = "";
                nfcFiles.clear();
                paired = false;
                return OK;
            case 0x03: paired = in.u8() == 1; return OK;
            case 0x04: time = in.u32(); return OK;
            case 0x05:
                out.u8(lockState).u8(normallyOpen).u8(isSound).u8(sysVolume).u8(isTamperWarn).u8(electricNum)
                        .u16(noPowerOpenNo).u16(zoneValue).u32(time);
                return OK;
            case 0x06:
                normallyOpen = in.u8();
                isSound = in.u8();
                sysVolume = in.u8();
                isTamperWarn = in.u8();
                return OK;
            case 0x07:
                motorDirection = in.u8();
                motorTurnTime = in.u16();
                motorPower = in.u8();
                return OK;
            case 0x08: out.u8(motorDirection).u16(motorTurnTime).u8(motorPower); return OK;
            case 0x09: out.u32(Math.max(0, expirationTime - time)).u8(promptDays); return OK;
            case 0x0B:
                expirationTime = in.u32();
                promptDays = in.u8();
                return OK;
            case 0x0C: zoneValue = (short) in.u16(); return OK;
            case 0x0D: heartbeatInterval = in.u16(); return OK;
            case 0x0E: { // 0x02 when that alarm is not on
                int bit = 1 << in.u8();
                int was = alarms;
                alarms &= ~bit;
                return (was & bit) != 0 ? OK : NOT_FOUND;
            }
            case 0x0F: out.u8(lockState).u8(alarms).u8(electricNum); return OK;
            case 0x10: aborts++; return OK;
            case 0x11: {
                int channel = in.u8(), enable = in.u8();
                if (insideLock.replace(channel, enable) == null) {
                    return NOT_FOUND;
                }
                out.u8(channel).u8(enable);
                return OK;
            }
            case 0x12: return atCommand(in, replies);
            case 0x20: // the request names the lock's MAC; the lock opens, logs it and relocks later
                if (!mac.equals(in.mac())) {
                    return BAD_PARAMETER;
                }
                lockState = 1;
                lock.post(() -> lockState = 0, relockMs);
                records.add(new Record(1, time, 0));
                out.text("opened");
                return OK;
            case 0x21:
            case 0x22: {
                int cabinet = in.u8();
                records.add(new Record(cmd == 0x21 ? 2 : 3, time, 0));
                out.text("cabinet " + cabinet + (cmd == 0x21 ? " opened" : " closed"));
                return OK;
            }
            case 0x23: cabinetWorkMode = in.u8(); return OK;
            case 0x24: floorNumber = in.u8(); return OK;
            case 0x30: {
                if (keys.size() >= maxKeyNum) {
                    return REFUSED;
                }
                Key key = new Key();
                key.keyType = in.u8();
                key.validStartTime = in.u32();
                key.validEndTime = in.u32();
                key.password = in.lstr();
                key.lockKeyId = nextKeyId++;
                keys.add(key);
                out.u8(key.keyType).u16(key.lockKeyId);
                return OK;
            }
            case 0x31:
            case 0x32:
            case 0x33:
            case 0x34: {
                Key key = findKey(in.u8(), in.u16());
                if (key == null) {
                    return NOT_FOUND;
                } else if (cmd == 0x31) {
                    keys.remove(key);
                } else if (cmd == 0x32) {
                    key.enable = in.u8();
                } else if (cmd == 0x33) {
                    key.password = in.lstr();
                } else {
                    key.validStartTime = in.u32();
                    key.validEndTime = in.u32();
                }
                return OK;
            }
            case 0x35: { // one reply per key, each with the number of matching keys
                int keyType = in.u8();
                List<Key> found = new ArrayList<>();
                for (Key key : keys) {
                    if (keyType == 0 || key.keyType == keyType) {
                        found.add(key);
                    }
                }
                replies.clear();
                for (Key key : found) {
                    replies.add(new Out().u16(found.size()).u8(key.keyType).u16(key.lockKeyId).u8(key.enable)
                            .u32(key.validStartTime).u32(key.validEndTime).lstr(key.password));
                }
                if (found.isEmpty()) {
                    replies.add(new Out().u16(0));
                }
                return OK;
            }
            case 0x36: out.u16(maxKeyNum).u16(keys.size()); return OK;
            case 0x37: {
                String signKey = in.text();
                return keys.removeIf(key -> signKey.equals(key.password)) ? OK : NOT_FOUND;
            }
            case 0x40: out.u16(records.size()); return OK;
            case 0x41: {
                int start = in.u16(), count = Math.min(in.u16(), 255);
                if (start > records.size()) {
                    return NOT_FOUND;
                }
                List<Record> part = records.subList(start, Math.min(records.size(), start + count));
                out.u8(part.size());
                for (Record r : part) {
                    out.u8(r.recordType).u32(r.timestamp).u16(r.lockKeyId);
                }
                return OK;
            }
            case 0x50:
                nfcSimulationData = in.rest();
                out.u16(Checksum.calculate(nfcSimulationData)).u8(nfcSimulationData.length);
                return OK;
            case 0x51:
            case 0x52: { // write or read the user area; 0x04 past its end
                int offset = in.u16();
                byte[] data = cmd == 0x51 ? in.rest() : new byte[in.u16()];
                if (offset + data.length > nfcUserArea.length) {
                    return BAD_PARAMETER;
                } else if (cmd == 0x51) {
                    System.arraycopy(data, 0, nfcUserArea, offset, data.length);
                } else {
                    nfcReadNum++;
                    out.bytes(Arrays.copyOfRange(nfcUserArea, offset, offset + data.length));
                }
                return OK;
            }
            case 0x53: issuerUrl = in.text(); out.text(issuerUrl); return OK;
            case 0x54:
                nfcFunctionType = in.u8();
                nfcFunctionParam = in.rest();
                return OK;
            case 0x55: out.u32(nfcReadNum); return OK;
            case 0x56: {
                int fileId = in.u8();
                byte[] file = nfcFiles.get(fileId);
                if (file == null) {
                    return NOT_FOUND;
                }
                out.u8(fileId).bytes(file);
                return OK;
            }
            case 0x57: nfcFiles.put(in.u8(), in.rest()); return OK;
            case 0x60: {
                String module = in.mac();
                rfModules.put(module, rfModuleType);
                out.mac(module).u8(rfModuleType);
                return OK;
            }
            case 0x61: {
                String module = in.mac();
                if (!rfModules.containsKey(module)) {
                    return NOT_FOUND;
                }
                pairedRfModules.add(module);
                return OK;
            }
            case 0x62: { // the RF module echoes the frame it got, with its status byte (3) set to 1
                if (rfModules.isEmpty()) {
                    return NOT_FOUND;
                }
                lastRfSent = in.rest();
                byte[] answer = lastRfSent.clone();
                if (answer.length > 3) {
                    answer[3] = 1;
                }
                out.bytes(answer);
                return OK;
            }
            case 0x63:
                gatewayPort = in.u16();
                gatewayHost = in.text();
                out.u16(gatewayPort).text(gatewayHost);
                return OK;
            default:
                return BAD_PARAMETER;
        }
    }

    private Key findKey(int keyType, int lockKeyId) {
        for (Key key : keys) {
            if (key.keyType == keyType && key.lockKeyId == lockKeyId) {
                return key;
            }
        }
        return null;
    }

    /**
     * atType 1 enters AT mode (refused unless atModeAllowed), 2 leaves it (refused unless
     * atExitAllowed), 3 passes a command to the modem (refused unless modemReady): the reply is the
     * echoed command line, the value line, an empty line and OK, in two pieces (numParam 1 and 2
     * of totalParam 2).
     */
    private int atCommand(In in, List<Out> replies) {
        int atType = in.u8();
        in.u8(); // atModeTimeOut
        String command = in.text().trim();
        if (atType == 1 || atType == 2) {
            if (atType == 1 && !atModeAllowed || atType == 2 && !atExitAllowed) {
                return REFUSED;
            }
            atMode = atType == 1;
            replies.get(0).u8(1).u8(1).text("OK\r\n");
            return OK;
        }
        if (atType != 3) {
            return BAD_PARAMETER;
        }
        if (!atMode || !modemReady) {
            return REFUSED;
        }
        String echo = command + "\r\n";
        String answer = command.equals("AT+CIMI") ? echo + imsi + "\r\n\r\nOK\r\n"
                : command.equals("AT+CGSN=1") ? echo + "+CGSN: \"" + imei + "\"\r\n\r\nOK\r\n"
                : command.equals("AT+CSQ") ? echo + "+CSQ: " + csq + "\r\n\r\nOK\r\n"
                : echo + "ERROR\r\n";
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        int pieces = 2;
        replies.clear();
        for (int i = 0; i < pieces; i++) {
            replies.add(new Out().u8(i + 1).u8(pieces)
                    .bytes(Arrays.copyOfRange(bytes, i * bytes.length / pieces, (i + 1) * bytes.length / pieces)));
        }
        return OK;
    }

    /** Frames a reply with the library's HXMutableData and CommonProtocolEncoder, sends it in 20-byte pieces. */
    private void send(Session s, int keyIndex, int cmd, int snr, int appUserId, int status, byte[] payload) {
        HXMutableData body = new HXMutableData(new byte[13 + payload.length]);
        body.setValue(s.id, HXData.FORMAT_UINT32, 0);
        body.setValue(snr, HXData.FORMAT_UINT8, 4);
        body.setValue(cmd, HXData.FORMAT_UINT8, 6);
        body.setValue(status, HXData.FORMAT_UINT8, 7);
        body.setValue(appUserId, HXData.FORMAT_UINT16, 9);
        body.setValue(1, HXData.FORMAT_UINT16, 11);
        body.setBytes(payload, 13);
        byte[] frame = CommonProtocolEncoder.create(keyIndex, keyOf(s, keyIndex), body).getValue();
        for (int i = 0; i < frame.length; i += 20) {
            s.link.notify(notify, Arrays.copyOfRange(frame, i, Math.min(frame.length, i + 20)));
        }
    }

    /** Reads a request payload field by field (big-endian); missing fields read as 0 or empty. */
    private static final class In {
        private final byte[] data;
        private int pos;

        In(HXData body) {
            data = body.getValue() == null ? new byte[0] : body.getValue();
        }

        private long read(int length) {
            long value = 0;
            for (int i = 0; i < length; i++, pos++) {
                value = (value << 8) | (pos < data.length ? data[pos] & 0xFF : 0);
            }
            return value;
        }

        byte[] bytes(int count) {
            int from = Math.min(pos, data.length);
            pos += count;
            return Arrays.copyOfRange(data, from, Math.max(from, Math.min(pos, data.length)));
        }

        int u8() { return (int) read(1); }
        int u16() { return (int) read(2); }
        long u32() { return read(4); }
        String mac() { return new HXData(bytes(6)).toHexString().toLowerCase(); }
        String lstr() { return new String(bytes(u8()), StandardCharsets.UTF_8); }
        byte[] rest() { return bytes(Math.max(0, data.length - pos)); }
        String text() { return new String(rest(), StandardCharsets.UTF_8); }
    }

    /** Writes a reply payload (big-endian). */
    private static final class Out extends ByteArrayOutputStream {
        Out u8(long v) { write((int) v); return this; }
        Out u16(long v) { return u8(v >> 8).u8(v); }
        Out u32(long v) { return u16(v >> 16).u16(v); }
        Out bytes(byte[] b) { write(b, 0, b.length); return this; }
        Out text(String s) { return bytes(s.getBytes(StandardCharsets.UTF_8)); }

        Out lstr(String s) {
            byte[] b = s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
            return u8(b.length).bytes(b);
        }

        Out mac(String hex) {
            for (int i = 0; i + 2 <= hex.length() && i < 12; i += 2) {
                u8(Integer.parseInt(hex.substring(i, i + 2), 16));
            }
            return this;
        }
    }
}
