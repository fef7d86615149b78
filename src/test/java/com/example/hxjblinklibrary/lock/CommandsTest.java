package com.example.hxjblinklibrary.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.example.hxjblinklibrary.blinkble.entity.Response;
import com.example.hxjblinklibrary.blinkble.entity.requestaction.*;
import com.example.hxjblinklibrary.blinkble.entity.reslut.*;
import com.example.hxjblinklibrary.blinkble.profile.data.HXData;
import com.example.hxjblinklibrary.stub.lock.LockProtocol;

import org.junit.Test;

import java.util.List;

import om.example.hxjblinklibrary.crypto.Checksum;

/**
 * Device setup, opening, keys, records and time, parameters, NFC, RF and gateway through
 * BleClientImpl against the stand-in lock; one session per test.
 */
public class CommandsTest extends LockTestBase {

    @Test
    public void deviceSetup() {
        lock.f0KeyIndex = 1; // a new lock: the app does not know the DNA key yet
        // addDevice gets the lock's auth code, MAC and Bluetooth device but no DNA key; the
        // DnaInfo reply below is where that key comes from in this flow.
        BlinkyAuthAction add = new BlinkyAuthAction.Builder().authCode(lock.authCode).mac(MAC)
                .hxjBluetoothDevice(authWithDevice().getHxjBluetoothDevice()).build();
        DnaInfo dna = ok(cb -> client.addDevice(add, 8000, cb));
        assertEquals(MAC, dna.mac);
        assertEquals(lock.hardWareVer, dna.hardWareVer);
        assertEquals(lock.softWareVer, dna.softWareVer);
        assertEquals(lock.dnaKey, dna.dnaAes128Key);
        // This second read goes through with(), which does carry the DNA key, and must return the
        // same key that addDevice reported.
        DnaInfo again = ok(cb -> client.getDna(with(new BlinkyAction()), cb));
        assertEquals(dna.dnaAes128Key, again.dnaAes128Key);
        ok(cb -> client.pairSuccessInd(with(new BlinkyAction()), true, cb));
        assertTrue(lock.paired);
        // This key exists only to be removed: after delDevice the detail query expects zero used
        // keys, so delDevice must clear the lock's keys.
        ok(cb -> client.addLockKey(key(3, "246810"), cb));
        ok(cb -> client.delDevice(with(new BlinkyAction()), cb));
        LockKeyMessageResult detail = ok(cb -> client.getKeyDetail(with(new BlinkyAction()), cb));
        assertEquals(0, detail.usedKeyNum);
    }

    @Test
    public void opening() {
        assertEquals("opened", ok(cb -> client.openLock(with(new OpenLockAction()), cb)));
        OpenCardAction openCard = with(new OpenCardAction());
        openCard.setCabinetNo(4);
        assertEquals("cabinet 4 opened", ok(cb -> client.openCard(openCard, cb)));
        CloseCardAction closeCard = with(new CloseCardAction());
        closeCard.setCabinetNo(4);
        assertEquals("cabinet 4 closed", ok(cb -> client.closeCard(closeCard, cb)));
        // The open, openCard and closeCard calls above each leave one record, with types 1, 2 and
        // 3 in call order.
        assertEquals(List.of(1, 2, 3), lock.records.stream().map(r -> r.recordType).collect(java.util.stream.Collectors.toList()));
        CabinetLockWorkModeAction mode = with(new CabinetLockWorkModeAction());
        mode.setWorkMode(2);
        ok(cb -> client.cabinetLockWorkMode(mode, cb));
        assertEquals(2, lock.cabinetWorkMode);
        BleLockInsideAction inside = with(new BleLockInsideAction());
        inside.setChannel(3);
        inside.setEnable(1);
        // The reply echoes the requested channel, and the enable flag as state.
        LockInsideStateResult state = ok(cb -> client.bleSetInsideLockEle(inside, cb));
        assertEquals(3, state.channel);
        assertEquals(1, state.state);
        LiftGoNumberAction lift = with(new LiftGoNumberAction());
        lift.setFloorNumber(12);
        ok(cb -> client.liftGoNumber(lift, cb));
        assertEquals(12, lock.floorNumber);
    }

    @Test
    public void keys() {
        // Two keys of different types, type 3 with a numeric password and type 1 with a card-like
        // one, both with the validity window from key().
        AddLockKeyResult first = ok(cb -> client.addLockKey(key(3, "135790"), cb));
        AddLockKeyResult second = ok(cb -> client.addLockKey(key(1, "card-0042"), cb));
        // With key type 0 the sync sends one reply per stored key, so replies() waits for two
        // responses instead of one.
        List<Response> both = replies(2, cb -> client.syncLockKey(syncKeys(), cb));
        assertEquals("135790", ((LockKeyResult) both.get(0).body()).password);
        // keyNum follows the number of keys the lock holds: 2 here, and 1 after the delete below.
        assertEquals(2, ((LockKeyResult) both.get(1).body()).keyNum);
        assertEquals(second.lockKeyId, ((LockKeyResult) both.get(1).body()).lockKeyId);

        // del is kept so the same request can be sent again at the end, once the key is gone.
        DelLockKeyAction del = with(new DelLockKeyAction());
        del.setKeyType(3);
        del.setLockKeyId(first.lockKeyId);
        ok(cb -> client.delLockKey(del, cb));
        EnableLockKeyAction enable = with(new EnableLockKeyAction());
        enable.setKeyType(1);
        enable.setLockKeyId(second.lockKeyId);
        enable.setEnable(0);
        ok(cb -> client.enableLockKey(enable, cb));
        ChangeKeyPwdAction change = with(new ChangeKeyPwdAction());
        change.setKeyType(1);
        change.setLockKeyId(second.lockKeyId);
        change.setNewPassword("card-0043");
        ok(cb -> client.changeLockKeyPwd(change, cb));
        ModifyKeyAction modify = with(new ModifyKeyAction());
        modify.setKeyType(1);
        modify.setLockKeyId(second.lockKeyId);
        modify.setValidStartTime(1800000000L);
        modify.setValidEndTime(1900000000L);
        ok(cb -> client.modifyLockKey(modify, cb));
        // Only the type 1 key is left, so a single reply carries its new enable flag, password and
        // end time.
        LockKeyResult left = ok(cb -> client.syncLockKey(syncKeys(), cb));
        assertEquals(1, left.keyNum);
        assertEquals(0, left.enable);
        assertEquals("card-0043", left.password);
        assertEquals(1900000000L, left.validEndTime);
        LockKeyMessageResult detail = ok(cb -> client.getKeyDetail(with(new BlinkyAction()), cb));
        assertEquals(100, detail.maxKeyNum);
        assertEquals(1, detail.usedKeyNum);

        // dataDelTempKey removes the remaining key by its password, which empties the lock.
        ok(cb -> client.dataDelTempKey(with(new BlinkyAction()), "card-0043", cb));
        assertTrue(lock.keys.isEmpty());
        // Repeating the earlier delete for a key that no longer exists returns status 2.
        assertEquals(2, error(cb -> client.delLockKey(del, cb)));
    }

    @Test
    public void recordsAndTime() {
        ok(cb -> client.syncLockTime(with(new BlinkyAction()), cb));
        // The lock's clock is compared with the host's in seconds, with 60 s of slack for the time
        // the call takes.
        long now = System.currentTimeMillis() / 1000;
        assertTrue(Math.abs(lock.time - now) < 60);
        ok(cb -> client.openLock(with(new OpenLockAction()), cb));
        ok(cb -> client.openLock(with(new OpenLockAction()), cb));
        int count = ok(cb -> client.getRecordNum(with(new BlinkyAction()), cb));
        assertEquals(2, count);
        // The action is built from 0 and the count getRecordNum reported, and logNum must match
        // that count of 2.
        LockRecordDataResult records = ok(cb -> client.syncLockRecord(with(new SyncLockRecordAction(0, count)), cb));
        assertEquals(2, records.logNum);
        // Entry 1 is the second open: type 1 as in opening(), stamped with the lock's clock as set
        // by syncLockTime.
        assertEquals(1, records.lockLogV2List.get(1).getRecordType());
        assertEquals(lock.time, records.lockLogV2List.get(1).getTimestamp());
    }

    @Test
    public void parameters() {
        // cmdType 1 writes the general parameters; the motor ones need a second SetSysParamAction
        // with cmdType 2, and each set is read back by its own getter.
        SetSysParamAction sys = with(new SetSysParamAction());
        sys.setCmdType(1);
        sys.setNormallyOpen(1);
        sys.setIsSound(0);
        sys.setSysVolume(5);
        sys.setIsTamperWarn(1);
        ok(cb -> client.setSysParam(sys, cb));
        SetZoneValueAction zone = with(new SetZoneValueAction());
        // A negative zone value is accepted and comes back unchanged as TimezoneOffset.
        zone.setZoneValue(-300);
        ok(cb -> client.dataSetZoneValue(zone, cb));
        SysParamResult params = ok(cb -> client.getSysParam(with(new BlinkyAction()), cb));
        assertEquals(1, params.normallyOpen);
        assertEquals(0, params.isSound);
        assertEquals(5, params.sysVolume);
        assertEquals(-300, params.TimezoneOffset);
        // sysTime is reported as a decimal string of the lock's seconds, not as a number.
        assertEquals(String.valueOf(lock.time), params.sysTime);

        SetSysParamAction motor = with(new SetSysParamAction());
        motor.setCmdType(2);
        motor.setMotorDirection(1);
        motor.setMotorTurnTime(800);
        motor.setMotorPower(3);
        ok(cb -> client.setSysParam(motor, cb));
        MotorSysParamResult motorParams = ok(cb -> client.getMotorSysParam(with(new BlinkyAction()), cb));
        assertEquals(800, motorParams.motorTurnTime);
        assertEquals(3, motorParams.motorPower);

        SetExpirationTimeAction expiry = with(new SetExpirationTimeAction());
        // The expiry is set relative to the lock's clock, so the exact 7200 read back relies on
        // lock.time not moving between the two calls.
        expiry.setExpirationTime(lock.time + 7200);
        expiry.setPromptDays(7);
        ok(cb -> client.setExpirationTime(expiry, cb));
        ExpirationTimeResult left = ok(cb -> client.getExpirationTime(with(new BlinkyAction()), cb));
        assertEquals(7200, left.remainingTime);
        assertEquals(7, left.promptDays);

        HeartbeatAction heartbeat = with(new HeartbeatAction());
        heartbeat.setHeartbeatInterval(30);
        ok(cb -> client.setHeartbeat(heartbeat, cb));
        assertEquals(30, lock.heartbeatInterval);

        // With bit 2 set, alarmState reads 1 << 2 = 4; turning off alarm type 2 clears it to 0,
        // and a second turn-off with nothing raised returns status 2.
        lock.alarms = 1 << 2;
        GetDeviceStateResult before = ok(cb -> client.bleCheckDeviceState(with(new BleCheckDeviceStateAction()), cb));
        assertEquals(4, before.alarmState);
        TurnOffAlramAction alarm = with(new TurnOffAlramAction());
        alarm.setAlarmType(2);
        ok(cb -> client.turnOffAlarm(alarm, cb));
        GetDeviceStateResult after = ok(cb -> client.bleCheckDeviceState(with(new BleCheckDeviceStateAction()), cb));
        assertEquals(0, after.alarmState);
        assertEquals(2, error(cb -> client.turnOffAlarm(alarm, cb)));
        ok(cb -> client.abortCurrentCmd(with(new BlinkyAction()), cb));
        assertEquals(1, lock.aborts);
    }

    @Test
    public void nfc() {
        NfcCardSetAction set = with(new NfcCardSetAction());
        // Four bytes as hex; the reply's simulationData is their Checksum as four upper-case hex
        // digits, and dataLength counts the bytes, 4.
        set.setSimulationData("0102A0FF");
        NfcCardSetResult simulated = ok(cb -> client.nfcCardSet(set, cb));
        assertEquals(String.format("%04X", Checksum.calculate(new byte[]{1, 2, (byte) 0xA0, (byte) 0xFF})), simulated.simulationData);
        assertEquals(4, simulated.dataLength);

        NfcCardWriteAction write = with(new NfcCardWriteAction());
        write.setBlockOffset(16);
        write.setUserData("DEADBEEF");
        ok(cb -> client.nfcCardWrite(write, cb));
        NfcCardReadAction read = with(new NfcCardReadAction());
        read.setBlockOffset(16);
        read.setReadLength(4);
        assertEquals("DEADBEEF", ((NfcCardReadResult) ok(cb -> client.nfcCardRead(read, cb))).userData);
        // The same read at block offset 126 is refused with BAD_PARAMETER, where offset 16 was
        // accepted.
        read.setBlockOffset(126);
        assertEquals(LockProtocol.BAD_PARAMETER, error(cb -> client.nfcCardRead(read, cb)));
        NfcCardReadNumResult reads = ok(cb -> client.nfcCardReadNum(with(new BlinkyAction()), cb));
        // Of the two reads, only the successful one counts, so readNum is 1.
        assertEquals(1, reads.readNum);

        NfcIssuerUrlAction url = with(new NfcIssuerUrlAction());
        url.setIssuerUrl("https://issuer.example/cards");
        assertEquals("https://issuer.example/cards", ((NfcIssuerUrlResult) ok(cb -> client.nfcIssuerUrl(url, cb))).issuerUrl);
        BleNfcCardFunctionAction function = with(new BleNfcCardFunctionAction());
        function.setFunctionType(2);
        function.setFunctionParam("0A0B");
        ok(cb -> client.bleNfcCardFunction(function, cb));
        assertEquals(2, lock.nfcFunctionType);

        NfcFileUpdateAction update = with(new NfcFileUpdateAction());
        update.setFileId(3);
        update.setFileData("00112233");
        ok(cb -> client.nfcFileUpdate(update, cb));
        NfcFileDownLoadAction download = with(new NfcFileDownLoadAction());
        download.setFileId(3);
        NfcFileDownLoadResult file = ok(cb -> client.nfcFileDownLoad(download, cb));
        assertEquals(3, file.fileId);
        assertEquals("00112233", file.fileData);
        // File 9 was never written, so downloading it returns status 2.
        download.setFileId(9);
        assertEquals(2, error(cb -> client.nfcFileDownLoad(download, cb)));
    }

    @Test
    public void rfAndGateway() {
        String module = "112233445566";
        // Pairing a module before it is registered fails with status 2; after rfModuleReg the same
        // pairing succeeds.
        assertEquals(2, error(cb -> client.rfModulePairing(with(new BlinkyAction()), module, cb)));
        RfSignRegResult registered = ok(cb -> client.rfModuleReg(with(new BlinkyAction()), module, cb));
        assertEquals(module, registered.rfModuleMac);
        assertEquals(1, registered.rfModuleType);
        ok(cb -> client.rfModulePairing(with(new BlinkyAction()), module, cb));

        BleTransferRfAction transfer = with(new BleTransferRfAction());
        transfer.setSimData("5A10D4000100");
        HXData answer = ok(cb -> client.bleTransferRf(transfer, cb));
        // The lock's answer to the forwarded frame comes back as raw HXData and is compared as a
        // hex string.
        assertEquals("5A10D4010100", answer.toHexString());

        BleInstallGwAction gateway = with(new BleInstallGwAction());
        gateway.setGatewayHost("gw.example.com");
        gateway.setGatewayPort(8883);
        // The gateway reply is HXData holding the port as an unsigned 16-bit value at offset 0 and
        // the host as a string from offset 2.
        HXData installed = ok(cb -> client.bleInstallGWIp(gateway, cb));
        assertEquals(8883, (int) installed.getIntValue(HXData.FORMAT_UINT16, 0));
        assertEquals("gw.example.com", installed.getStringValue(2));
    }

    /**
     * Every key gets the same fixed validity window; keys() later moves one key's window with
     * modifyLockKey and checks the new end.
     */
    private AddLockKeyAction key(int keyType, String password) {
        AddLockKeyAction add = with(new AddLockKeyAction());
        add.setKeyType(keyType);
        add.setValidStartTime(1700000000L);
        add.setValidEndTime(1800000000L);
        add.setPassword(password);
        return add;
    }

    /**
     * Key type 0 returns keys of both types added in keys(), type 3 and type 1.
     */
    private SyncLockKeyAction syncKeys() {
        SyncLockKeyAction sync = with(new SyncLockKeyAction());
        sync.setKeyType(0);
        return sync;
    }
}
