/*
 * Connects a phone to a lock over Bluetooth LE and sends it one authenticated command at a time,
 * reporting the result to a caller's FunCallback. Most command methods store their callback, build
 * a payload with CommandData and pass both to authAndSend. authAndSend then calls trySendCmd,
 * which does one of three things: reuses the current link, connects to a known device or MAC, or
 * scans for the device first. Every path ends in sendCmdAfterConnect, which gives the stored
 * payload to BlinkyManager.authenticate. The callback, mutableData and pendingAction fields are
 * single shared slots, so each new command replaces the previous one's callback and payload.
 */
package om.example.hxjblinklibrary.blinky;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;

import com.example.hxjblinklibrary.R;
import com.example.hxjblinklibrary.blinkble.entity.Response;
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
import com.example.hxjblinklibrary.blinkble.entity.reslut.AddLockKeyResult;
import com.example.hxjblinklibrary.blinkble.entity.reslut.AtConfigResult;
import com.example.hxjblinklibrary.blinkble.entity.reslut.DnaInfo;
import com.example.hxjblinklibrary.blinkble.entity.reslut.ExpirationTimeResult;
import com.example.hxjblinklibrary.blinkble.entity.reslut.GetDeviceStateResult;
import com.example.hxjblinklibrary.blinkble.entity.reslut.LockInsideStateResult;
import com.example.hxjblinklibrary.blinkble.entity.reslut.LockKeyMessageResult;
import com.example.hxjblinklibrary.blinkble.entity.reslut.LockKeyResult;
import com.example.hxjblinklibrary.blinkble.entity.reslut.LockRecordDataResult;
import com.example.hxjblinklibrary.blinkble.entity.reslut.MotorSysParamResult;
import com.example.hxjblinklibrary.blinkble.entity.reslut.NfcCardReadNumResult;
import com.example.hxjblinklibrary.blinkble.entity.reslut.NfcCardReadResult;
import com.example.hxjblinklibrary.blinkble.entity.reslut.NfcCardSetResult;
import com.example.hxjblinklibrary.blinkble.entity.reslut.NfcFileDownLoadResult;
import com.example.hxjblinklibrary.blinkble.entity.reslut.NfcIssuerUrlResult;
import com.example.hxjblinklibrary.blinkble.entity.reslut.RfSignRegResult;
import com.example.hxjblinklibrary.blinkble.entity.reslut.SysParamResult;
import com.example.hxjblinklibrary.blinkble.parser.open.EventPostDataParser;
import com.example.hxjblinklibrary.blinkble.profile.client.FunCallback;
import com.example.hxjblinklibrary.blinkble.profile.client.LinkCallBack;
import com.example.hxjblinklibrary.blinkble.profile.data.CommandData;
import com.example.hxjblinklibrary.blinkble.profile.data.FormattedData;
import com.example.hxjblinklibrary.blinkble.profile.data.HXData;
import com.example.hxjblinklibrary.blinkble.profile.data.HXMutableData;
import com.example.hxjblinklibrary.blinkble.profile.data.common.HxbleError;
import com.example.hxjblinklibrary.blinkble.scanner.HxjBluetoothDevice;
import com.example.hxjblinklibrary.blinkble.utils.Utils;

import java.util.List;

import om.example.hxjblinklibrary.device.BlinkyManager;

import no.nordicsemi.android.ble.DisconnectRequest;
import no.nordicsemi.android.ble.callback.BeforeCallback;
import no.nordicsemi.android.ble.callback.FailCallback;
import no.nordicsemi.android.ble.callback.InvalidRequestCallback;
import no.nordicsemi.android.ble.callback.SuccessCallback;
import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

/**
 * Wraps one BlinkyManager and implements BlinkCommands on top of it; GATT events come back through
 * the anonymous BlinkyCallbacks set in the constructor.
 */
public class BleClientImpl implements BlinkCommands {

    private static final String TAG = "HxjBleClientImpl";

    /**
     * Application context taken from the constructor argument, used for the Bluetooth system
     * service and for error strings.
     */
    private final Context context;
    /**
     * Created once in the constructor and never reassigned in this class.
     */
    private BlinkyManager bleManager;
    /**
     * Payload of the most recent command, set only by authAndSend and null for onlyConnectAuth. It
     * is read lazily when authentication runs and when a timeout builds an error Response from its
     * unsigned byte at offset 6.
     */
    private HXMutableData mutableData;
    /**
     * Single callback slot that every command method overwrites. Responses from onResponse, errors
     * from onError and connect failures all go to whichever callback was stored last.
     */
    private FunCallback callback;
    /**
     * Scan timeout in milliseconds; scanTimeoutTask is posted this long after a scan starts.
     */
    private final int SCAN_DURARTION = 10000;

    /**
     * True from startScan until stopScanAndNotify runs, which lets stopScanAndNotify return early
     * when called twice.
     */
    private boolean scanning;
    /**
     * Auth action of the device last targeted by a connect or scan. isSameDevice compares against
     * its MAC, and the scan callback reads it to find and connect the device.
     */
    private BlinkyAuthAction pendingAction;
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so the constructor
     * must run on a thread that has a Looper.
     */
    private Handler handler;
    /**
     * Set by onDeviceConnecting and cleared on connect, disconnect, link loss and connect failure;
     * while it is true, trySendCmd will not start a scan.
     */
    private boolean connecting;
    /**
     * Set when the manager reports disconnecting, cleared when it reports connecting or
     * disconnected.
     */
    private boolean disconnecting;
    /**
     * Request built by disConnectBle when a link exists; it is kept here after being enqueued.
     */
    private DisconnectRequest disconnectRequest;

    /**
     * Optional listener for link and event-report notifications; while it is null those
     * notifications are dropped.
     */
    LinkCallBack linkCallBack = null;

    /**
     * Builds the manager and routes its GATT events. Link-state events go to linkCallBack, and
     * command results and errors go to the stored command callback.
     */
    public BleClientImpl(Context context) {
        this.context = context.getApplicationContext();
        // Must be created before any scan so scanTimeoutTask can be posted and removed on it.
        this.handler = new Handler();
        bleManager = new BlinkyManager(this.context);
        bleManager.setGattCallbacks(new BlinkyCallbacks() {
            // A link loss also ends any connect in progress, so the connecting flag is cleared to
            // allow a later scan.
            @Override
            public void onLinkLossOccurred(@NonNull BluetoothDevice device) {
                connecting = false;
                if (linkCallBack != null) {
                    linkCallBack.onLinkLossOccurred(device);
                }
            }

            @Override
            public void onDeviceReady(@NonNull BluetoothDevice device) {
                if (linkCallBack != null) {
                    linkCallBack.onDeviceReady(device);
                }
            }

            @Override
            public void onBondingRequired(@NonNull BluetoothDevice device) {

            }

            @Override
            public void onBonded(@NonNull BluetoothDevice device) {

            }

            @Override
            public void onBondingFailed(@NonNull BluetoothDevice device) {

            }

            // An error reaches both listeners; the command callback gets an HxbleError carrying
            // the same code.
            @Override
            public void onError(@NonNull BluetoothDevice device, @NonNull String message, int errorCode) {
                if (linkCallBack != null) {
                    linkCallBack.onError(device, message, errorCode);
                }
                if (callback != null) {
                    callback.onFailure(new HxbleError(errorCode));
                }
            }

            // Entering the connecting state cancels any disconnecting state, and trySendCmd
            // refuses to scan until this flag clears.
            @Override
            public void onDeviceConnecting(@NonNull BluetoothDevice device) {
                connecting = true;
                disconnecting = false;
                if (linkCallBack != null) {
                    linkCallBack.onDeviceConnecting(device);
                }
            }

            @Override
            public void onDeviceConnected(@NonNull BluetoothDevice device) {
                connecting = false;
                if (linkCallBack != null) {
                    linkCallBack.onDeviceConnected(device);
                }
            }

            // Disconnecting ends any connect attempt, so connecting is cleared here.
            @Override
            public void onDeviceDisconnecting(@NonNull BluetoothDevice device) {
                connecting = false;
                disconnecting = true;
                if (linkCallBack != null) {
                    linkCallBack.onDeviceDisconnecting(device);
                }
            }

            @Override
            public void onDeviceDisconnected(@NonNull BluetoothDevice device) {
                connecting = false;
                disconnecting = false;
                if (linkCallBack != null) {
                    linkCallBack.onDeviceDisconnected(device);
                }

            }

            @Override
            public void onServicesDiscovered(@NonNull BluetoothDevice device, boolean optionalServicesFound) {

            }

            @Override
            public void onDeviceNotSupported(@NonNull BluetoothDevice device) {
                if (linkCallBack != null) {
                    linkCallBack.onDeviceNotSupported(device);
                }
            }

            // Forwards lock-initiated event data to the link listener together with a device id
            // built from the peer address.
            @Override
            public void onProtocolData(@NonNull BluetoothDevice device, @NonNull FormattedData data) {
                // Normalises the address to the same lower-case, colon-free form used for MAC
                // comparisons, e.g. "AA:BB:CC:DD:EE:FF" becomes "aabbccddeeff".
                String deviceId = device.getAddress().replace(":", "").toLowerCase();
                // From command version 12 upward the first 10 hex characters (5 bytes) are cut off
                // before reporting, and EventPostDataParser.parseNull runs afterwards. Older
                // versions report the full hex string. Both happen only when a listener is set.
                if (data.getCmdVersion() >= 12) {
                    if (linkCallBack != null) {
                        linkCallBack.onEventReport(data.getBaseHexData().substring(10), data.getCmdVersion(), deviceId);
                        EventPostDataParser.parseNull();
                    }
                } else {
                    if (linkCallBack != null) {
                        linkCallBack.onEventReport(data.getBaseHexData().substring(0), data.getCmdVersion(), deviceId);
                    }
                }
            }

            // Results of authenticated commands arrive here and go to the most recently stored
            // command callback.
            @Override
            public void onResponse(@NonNull BluetoothDevice device, @NonNull Response response) {
                if (callback != null) {
                    callback.onResponse(response);
                }
            }

            @Override
            public void onDataReceived(@NonNull BluetoothDevice device, @NonNull FormattedData data) {

            }
        });
    }


    /**
     * Starts authentication on the current link and passes a supplier for the command payload. The
     * lambda reads the mutableData field when the manager invokes it, not when this method is
     * called, so a command issued in between changes the payload that is sent.
     */
    private void sendCmdAfterConnect(@NonNull BlinkyAuthAction blinkyAction) {
        Log.e(TAG, "callback->sendCmd: " + mutableData);
        bleManager.authenticate(() -> {
            // With no payload, as after onlyConnectAuth, the caller gets success code 4083 with no
            // body and the supplier returns null.
            if (mutableData == null) {
                if (callback != null) {
                    callback.onResponse(Response.success(4083, null));
                }
                return null;
            }
            return mutableData;
        }, blinkyAction);
    }

    /**
     * Connects to the device carried by the action's auth action and reports code 4083 "connected"
     * on success. It reports through the callback argument rather than the callback field, so the
     * field keeps its earlier value. The device object must already be set on the auth action; no
     * MAC lookup or scan is tried here.
     */
    @Override
    public void connectBle(BlinkyAction action, FunCallback callback) {
        if (bleManager != null) {
            if (!bleManager.isConnected()) {
                bleManager.connect(action.getBaseAuthAction().getHxjBluetoothDevice().getDevice())
                        .done(device -> {
                            Log.e(TAG, "connect done = [" + device + "]");
                            if (callback != null) {
                                callback.onResponse(Response.success(4083, "connected"));
                            }
                        })
                        .fail(new FailCallback() {
                            @Override
                            public void onRequestFailed(@NonNull BluetoothDevice device, int status) {
                                Log.e(TAG, "connect fail device = [" + device + "]" + status);
                                if (callback != null) {
                                    // A timeout reaches the caller as an error Response with 65284
                                    // and either getIntValue(HXData.FORMAT_UINT8, 6) of the current packet or 4083
                                    // when there is none. Every other status goes to onFailure.
                                    if (status == FailCallback.REASON_TIMEOUT) {
                                        if (mutableData != null) {
                                            callback.onResponse(Response.error(mutableData.getIntValue(HXData.FORMAT_UINT8, 6), 65284));
                                        } else {
                                            callback.onResponse(Response.error(4083, 65284));
                                        }
                                    } else {
                                        callback.onFailure(new HxbleError(status));
                                    }
                                }
                            }
                        })
                        .invalid(new InvalidRequestCallback() {
                            @Override
                            public void onInvalidRequest() {
                                Log.e(TAG, "connect invalid");
                                if (callback != null) {
                                    callback.onFailure(new HxbleError(-2));
                                }
                            }
                        })
                        .before(new BeforeCallback() {
                            @Override
                            public void onRequestStarted(@NonNull BluetoothDevice device) {
                                Log.e(TAG, "connect before = [" + device + "]");
                            }
                        })
                        .timeout(15 * 1000)
                        .retry(10, 200)
                        .useAutoConnect(false).enqueue();
            } else {
                // When already connected, even to the same device, the link is dropped first;
                // ReconnectCallback then connects to the action's device once the disconnect
                // completes.
                bleManager.disconnect().done(new ReconnectCallback(this, action, callback)).enqueue();
            }
        }
    }

    /**
     * Reflects only the manager's current link state.
     */
    @Override
    public boolean isConnect() {
        if (bleManager != null) {
            return bleManager.isConnected();
        }
        return false;
    }

    /**
     * Always stops a running scan first, without reporting a scan result. Without a link it still
     * enqueues a disconnect and reports success code 4082 after 200 ms; with a link it reports
     * 4082 on completion or the failure status on error. A null cb is allowed and nothing is
     * reported.
     */
    @Override
    public void disConnectBle(FunCallback cb) {
        stopScanAndNotify(false);
        if (!bleManager.isConnected()) {
            Log.d(TAG, "没有连接= [" + cb + "]");
            bleManager.disconnect().enqueue();
            // A new Handler on the calling thread, which therefore needs a Looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (cb != null) {
                        cb.onResponse(Response.success(4082, null));
                    }
                }
            }, 200);
        } else {
            Log.d(TAG, "disConnectBle cmd= [" + cb + "]");
            disconnectRequest = bleManager.disconnect()
                    .done(new SuccessCallback() {
                        @Override
                        public void onRequestCompleted(@NonNull BluetoothDevice device) {
                            Log.d(TAG, "disConnectBle cmd onRequestCompleted with: device = [" + device + "]");
                            if (cb != null) {
                                cb.onResponse(Response.success(4082, null));
                            }
                        }
                    })
                    .fail(new FailCallback() {
                        @Override
                        public void onRequestFailed(@NonNull BluetoothDevice device, int status) {
                            Log.d(TAG, "disConnectBle cmd onRequestFailed: device = [" + device + "], status = [" + status + "]");
                            if (cb != null) {
                                cb.onFailure(new HxbleError(status));
                            }
                        }
                    });
            disconnectRequest.enqueue();

        }
    }

    /**
     * Stores the listener for link events and event reports; passing null stops those
     * notifications.
     */
    @Override
    public void setLinkCallBack(LinkCallBack call) {
        if (bleManager == null) {
            Log.e("ERR", "setLinkCallBack: we init?");
            return;
        }
        this.linkCallBack = call;
    }

    /**
     * Every command method that follows has this shape. It overwrites the shared callback, builds
     * its payload with the matching CommandData builder, and hands both to authAndSend, which
     * decides whether to reuse, connect or scan.
     */
    @Override
    public void addLockKey(AddLockKeyAction action, FunCallback<AddLockKeyResult> callback) {
        this.callback = callback;
        authAndSend(action, CommandData.dataAddLockKey(action));
    }

    @Override
    public void modifyLockKey(ModifyKeyAction action, FunCallback callback) {
        this.callback = callback;
        authAndSend(action, CommandData.dataModifyLockKey(action));
    }

    @Override
    public void liftGoNumber(LiftGoNumberAction action, FunCallback callback) {
        this.callback = callback;
        authAndSend(action, CommandData.dataLiftGoNumber(action));
    }

    @Override
    public void turnOffAlarm(TurnOffAlramAction action, FunCallback callback) {
        this.callback = callback;
        authAndSend(action, CommandData.dataTurnOffAlarm(action));
    }

    @Override
    public void cabinetLockWorkMode(CabinetLockWorkModeAction action, FunCallback callback) {
        this.callback = callback;
        authAndSend(action, CommandData.dataCabinetLockWorkMode(action));
    }

    @Override
    public void syncLockKey(SyncLockKeyAction action, FunCallback<LockKeyResult> callback) {
        this.callback = callback;
        authAndSend(action, CommandData.dataSyncKeyList(action));
    }

    @Override
    public void enableLockKey(EnableLockKeyAction action, FunCallback callback) {
        this.callback = callback;
        authAndSend(action, CommandData.dataEnableLockKey(action));
    }

    /**
     * Only the protocol version from the action goes into the payload; the rest of the action is
     * used for connection and authentication.
     */
    @Override
    public void getSysParam(BlinkyAction action, FunCallback<SysParamResult> callback) {
        this.callback = callback;
        authAndSend(action, CommandData.dataGetSysParam(action.getBleProtocolVer()));
    }

    /**
     * Command type 2 selects the motor system-parameter payload; every other type uses the general
     * system-parameter payload.
     */
    @Override
    public void setSysParam(SetSysParamAction action, FunCallback callback) {
        this.callback = callback;
        HXMutableData data;
        if (action.getCmdType() == 2) {
            data = CommandData.dataSetMotorSysParameter(action);
        } else {
            data = CommandData.dataSetSysParam(action);
        }
        authAndSend(action, data);
    }

    /**
     * The payload takes no fields from the action, which serves only to locate and authenticate
     * the device.
     */
    @Override
    public void getMotorSysParam(BlinkyAction action, FunCallback<MotorSysParamResult> callback) {
        this.callback = callback;
        authAndSend(action, CommandData.dataGetMotorSysParameter());
    }

    @Override
    public void delLockKey(DelLockKeyAction action, FunCallback callback) {
        this.callback = callback;
        authAndSend(action, CommandData.dataDelLockKey(action));
    }

    @Override
    public void changeLockKeyPwd(ChangeKeyPwdAction action, FunCallback callback) {
        this.callback = callback;
        authAndSend(action, CommandData.dataChangeLockKeyPwd(action));
    }

    /**
     * The payload comes from dataUnlockWithMac built from this action; the result is delivered as
     * a String callback.
     */
    @Override
    public void openLock(OpenLockAction action, FunCallback<String> callback) {
        this.callback = callback;
        authAndSend(action, CommandData.dataUnlockWithMac(action));
    }

    @Override
    public void syncLockRecord(SyncLockRecordAction action, FunCallback<LockRecordDataResult> callback) {
        this.callback = callback;
        authAndSend(action, CommandData.dataSyncLockRecord(action));
    }

    @Override
    public void getRecordNum(BlinkyAction action, FunCallback<Integer> callback) {
        this.callback = callback;
        authAndSend(action, CommandData.dataGetRecordNum(action));
    }

    @Override
    public void syncLockTime(BlinkyAction action, FunCallback callback) {
        this.callback = callback;
        authAndSend(action, CommandData.dataSyncLockTime(action));
    }

    /**
     * Sends a null payload, so the device is only connected and authenticated. sendCmdAfterConnect
     * then reports success code 4083 directly.
     */
    @Override
    public void onlyConnectAuth(BlinkyAction action, FunCallback callback) {
        this.callback = callback;
        authAndSend(action, null);
    }

    @Override
    public void openCard(OpenCardAction action, FunCallback<String> callback) {
        this.callback = callback;
        authAndSend(action, CommandData.dataopenCard(action));
    }

    @Override
    public void closeCard(CloseCardAction action, FunCallback<String> callback) {
        this.callback = callback;
        authAndSend(action, CommandData.dataCloseCard(action));
    }

    @Override
    public void getDna(BlinkyAction action, FunCallback<DnaInfo> callback) {
        this.callback = callback;
        authAndSend(action, CommandData.dataGetDna(action));
    }

    /**
     * Only the given MAC goes into the payload; the action decides which lock is connected.
     */
    @Override
    public void rfModulePairing(BlinkyAction action, String mac, FunCallback callback) {
        this.callback = callback;
        authAndSend(action, CommandData.dataRfModulePairing(mac));
    }

    /**
     * The payload is built from signKey alone; the action only selects and authenticates the
     * device.
     */
    @Override
    public void dataDelTempKey(BlinkyAction action, String signKey, FunCallback callback) {
        this.callback = callback;
        authAndSend(action, CommandData.dataCmdDelTempKey(signKey));
    }

    @Override
    public void bleCheckDeviceState(BleCheckDeviceStateAction action, FunCallback<GetDeviceStateResult> callback) {
        this.callback = callback;
        authAndSend(action, CommandData.dataCheckDeviceState(action));
    }

    @Override
    public void bleSetInsideLockEle(BleLockInsideAction action, FunCallback<LockInsideStateResult> callback) {
        this.callback = callback;
        authAndSend(action, CommandData.dataSetInsideLockEle(action));
    }

    @Override
    public void bleNfcCardFunction(BleNfcCardFunctionAction action, FunCallback callback) {
        this.callback = callback;
        authAndSend(action, CommandData.dataNfcCardFunction(action));
    }

    @Override
    public void nfcFileUpdate(NfcFileUpdateAction action, FunCallback callback) {
        this.callback = callback;
        authAndSend(action, CommandData.dataCardIssuerUpdateFile(action));
    }

    @Override
    public void nfcFileDownLoad(NfcFileDownLoadAction action, FunCallback<NfcFileDownLoadResult> callback) {
        this.callback = callback;
        authAndSend(action, CommandData.dataCardIssuerDownloadFile(action));
    }

    @Override
    public void nfcIssuerUrl(NfcIssuerUrlAction action, FunCallback<NfcIssuerUrlResult> callback) {
        this.callback = callback;
        authAndSend(action, CommandData.dataCardIssuerFileUrl(action));
    }

    @Override
    public void nfcCardRead(NfcCardReadAction action, FunCallback<NfcCardReadResult> callback) {
        this.callback = callback;
        authAndSend(action, CommandData.dataNfcCardRead(action));
    }

    @Override
    public void nfcCardWrite(NfcCardWriteAction action, FunCallback callback) {
        this.callback = callback;
        authAndSend(action, CommandData.dataNfcCardWrite(action));
    }

    /**
     * Payload built without any action fields, like getMotorSysParam, getKeyDetail and
     * getExpirationTime.
     */
    @Override
    public void nfcCardReadNum(BlinkyAction action, FunCallback<NfcCardReadNumResult> callback) {
        this.callback = callback;
        authAndSend(action, CommandData.dataNfcCardReadNum());
    }

    @Override
    public void nfcCardSet(NfcCardSetAction action, FunCallback<NfcCardSetResult> callback) {
        this.callback = callback;
        authAndSend(action, CommandData.dataNfcCardSet(action));
    }

    /**
     * Like rfModulePairing, the payload carries only the given MAC.
     */
    @Override
    public void rfModuleReg(BlinkyAction action, String mac, FunCallback<RfSignRegResult> callback) {
        this.callback = callback;
        authAndSend(action, CommandData.dataRfModuleReg(mac));
    }

    @Override
    public void bleTransferRf(BleTransferRfAction action, FunCallback<HXData> callback) {
        this.callback = callback;
        authAndSend(action, CommandData.bleTransferRfMsg(action));
    }

    @Override
    public void getKeyDetail(BlinkyAction action, FunCallback<LockKeyMessageResult> callback) {
        this.callback = callback;
        authAndSend(action, CommandData.getLocalKeyDetail());
    }

    @Override
    public void bleInstallGWIp(BleInstallGwAction action, FunCallback<HXData> callback) {
        this.callback = callback;
        authAndSend(action, CommandData.dataBleInstallGWIp(action));
    }

    @Override
    public void dataSetZoneValue(SetZoneValueAction action, FunCallback callback) {
        this.callback = callback;
        authAndSend(action, CommandData.dataSetZoneValue(action));
    }

    @Override
    public void setHeartbeat(HeartbeatAction action, FunCallback callback) {
        this.callback = callback;
        authAndSend(action, CommandData.dataSetHeartbeat(action));
    }

    @Override
    public void getExpirationTime(BlinkyAction action, FunCallback<ExpirationTimeResult> callback) {
        this.callback = callback;
        authAndSend(action, CommandData.dataGetExpirationTime());
    }

    @Override
    public void setExpirationTime(SetExpirationTimeAction action, FunCallback callback) {
        this.callback = callback;
        authAndSend(action, CommandData.dataSetExpirationTime(action));
    }

    /**
     * Sent through the same authenticate-then-send path as any other command, so it also replaces
     * the stored callback and payload.
     */
    @Override
    public void abortCurrentCmd(BlinkyAction action, FunCallback callback) {
        this.callback = callback;
        authAndSend(action, CommandData.dataCmdAbort(action));
    }

    @Override
    public void setATConfig(ATConfigAction action, FunCallback<AtConfigResult> callback) {
        this.callback = callback;
        authAndSend(action, CommandData.dataSetATConfig(action));
    }

    /**
     * Bypasses authAndSend and trySendCmd. It checks neither Bluetooth state nor pendingAction,
     * leaves mutableData untouched and requires the device object to be set already. After
     * connecting it calls startAuth with the given timeout instead of authenticate.
     */
    @Override
    public void addDevice(BlinkyAuthAction action, int timeout, FunCallback callback) {
        this.callback = callback;
        bleManager.connect(action.getHxjBluetoothDevice().getDevice())
                .done(device -> onAddDeviceDone(action, timeout, device))
                .fail((device, status) -> onConnectFailed(device, status))
                .invalid(() -> failInvalidRequest())
                .timeout(15 * 1000)
                .retry(10, 200)
                .useAutoConnect(false).enqueue();
    }

    /**
     * The timeout from addDevice is passed to startAuth unchanged; the connected device argument
     * is not used.
     */
    private void onAddDeviceDone(@NonNull BlinkyAuthAction action, int timeout, BluetoothDevice device) {
        bleManager.startAuth(action, timeout);
    }

    /**
     * Every failure status, including a timeout, goes to onFailure here, unlike the command
     * connect paths that turn a timeout into an error Response.
     */
    private void onConnectFailed(@NonNull BluetoothDevice device, int status) {
        connecting = false;
        if (callback != null) {
            callback.onFailure(new HxbleError(status));
        }
    }

    /**
     * Invalid connect requests are reported with code -2, the same code used in connectBle and
     * connectThenSend.
     */
    private void failInvalidRequest() {
        connecting = false;
        if (callback != null) {
            callback.onFailure(new HxbleError(-2));
        }
    }

    @Override
    public void delDevice(BlinkyAction action, FunCallback callback) {
        this.callback = callback;
        authAndSend(action, CommandData.dataDelDeviceReq(action));
    }

    /**
     * The accept flag and the protocol version are the only inputs to the pairing indication
     * payload.
     */
    @Override
    public void pairSuccessInd(BlinkyAction action, boolean bAccept, FunCallback callback) {
        this.callback = callback;
        authAndSend(action, CommandData.dataPairSuccessInd(action.getBleProtocolVer(), bAccept));
    }

    /**
     * Common entry for stored-payload commands. It stores the payload and triggers connection and
     * sending, and it ignores trySendCmd's return value.
     */
    private void authAndSend(BlinkyAction action, HXMutableData mutableData) {
        // A null action is only logged; the callback is never invoked, so the caller gets no
        // result.
        if (action == null) {
            Log.e(TAG, "authSever: blinkAction == null");
            return;
        }
        if (Utils.isBleEnabled()) {
            // The payload is stored only when Bluetooth is on; on the disabled path the previous
            // payload stays in place.
            this.mutableData = mutableData;
            trySendCmd(action.getBaseAuthAction());
        } else {
            // Reports code -100 with the Bluetooth-disabled message. The callback field is
            // dereferenced without a null check, so a command must be given a non-null callback.
            callback.onFailure(new HxbleError(-100, context.getString(R.string.ble_disable)));
        }
    }

    /**
     * Stops the scanner, cancels the pending timeout and clears the flag, in that order, so a late
     * timeout cannot fire after a match. With the flag true, as passed only by scanTimeoutTask, it
     * also reports the timeout error.
     */
    private void stopScanAndNotify(boolean needRetrueResult) {
        if (!scanning) {
            return;
        }
        final BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
        scanner.stopScan(scanCallback);
        handler.removeCallbacks(scanTimeoutTask);
        scanning = false;
        Log.d(TAG, "stopLeScan() called with: needRetrueResult = [" + needRetrueResult + "]");
        if (needRetrueResult) {
            if (callback != null) {
                // The first error value is the unsigned byte at offset 6 of the stored payload, or
                // 4083 when there is none; the second is always 65284, matching the
                // connect-timeout responses.
                callback.onResponse(Response.error(mutableData != null ? mutableData.getIntValue(HXData.FORMAT_UINT8, 6) : 4083, 65284));
            }
        }
    }

    /**
     * Decides whether an open link can carry the command. With no pendingAction yet the link is
     * reused as is; otherwise the MAC strings must be equal.
     */
    private boolean isSameDevice(BlinkyAuthAction authAction) {
        if (pendingAction != null) {
            if (authAction.getMac().equals(pendingAction.getMac())) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Chooses one of three routes: send on the current link, connect to a known device or MAC, or
     * scan for the device and connect when it is found. It returns true only when an already
     * running scan has its timer reset; every other path, including a successful send, returns
     * false.
     */
    private boolean trySendCmd(BlinkyAuthAction authAction) {
        if (authAction == null) {
            return false;
        }
        if (isConnect()) {
            Log.e(TAG, "isConnect");
        }
        // The link is reused only when connected to the same MAC as pendingAction; a different
        // target falls to the connect branch below.
        if (isConnect() && isSameDevice(authAction)) {//没有断开连接  ；是同一个连接
            Log.w(TAG, "sendCmdData" + authAction.getMac());
            sendCmdAfterConnect(authAction);
        } else {
            // A device object already on the action skips MAC parsing and scanning and goes
            // straight to connect.
            if (authAction.getHxjBluetoothDevice() != null) {
                Log.w(TAG, "trySendCmd: connect->device" + authAction.getMac());
            } else {
                if (authAction.getMac() != null) {
                    Log.w(TAG, "trySendCmd: connect->mac  " + authAction.getMac());
                    // With a MAC but no device, the device is built from the adapter without
                    // scanning.
                    BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
                    if (bluetoothManager == null) {
                        return false;
                    }
                    BluetoothAdapter adapter = bluetoothManager.getAdapter();
                    // Turn the bare hex MAC into the colon-separated form
                    StringBuilder sb = new StringBuilder(authAction.getMac().toUpperCase());
                    // Inserting from the highest index down keeps the lower indexes valid.
                    // "a1b2c3d4e5f6" becomes "A1B2C3D4E5:F6", then "A1B2C3D4:E5:F6", and finally
                    // "A1:B2:C3:D4:E5:F6". This assumes a 12-character hex MAC; getRemoteDevice
                    // throws IllegalArgumentException for an address it cannot parse.
                    sb.insert(10, ":");
                    sb.insert(8, ":");
                    sb.insert(6, ":");
                    sb.insert(4, ":");
                    sb.insert(2, ":");
                    BluetoothDevice device = adapter.getRemoteDevice(sb.toString());
                    // Attached to the action so a later command with the same action object takes
                    // the device branch directly.
                    authAction.setHxjBluetoothDevice(new HxjBluetoothDevice(device));
                } else {
                    // Scan route. The action is remembered so the scan callback can match results
                    // against it and connect once the device is found.
                    pendingAction = authAction;
                    Log.e(TAG, "trySendCmd: setHxjBluetoothDevice is null，scan->connect->send" + authAction.getMac());
                    //检查蓝牙是否打开
                    if (!Utils.isBleEnabled()) {
                        // The Bluetooth check is repeated here because this path can start a scan,
                        // which needs the adapter on.
                        callback.onFailure(new HxbleError(-100, context.getString(R.string.ble_disable)));
                        return false;
                    }
                    //检查定位服务是否打开
                    if (Utils.isLocationRequired(context) && !Utils.isLocationEnabled(context)) {
                        // Where location must be on for scanning but is off, the caller gets code
                        // 208 with the scan-timeout message.
                        callback.onFailure(new HxbleError(208, context.getString(R.string.ble_scan_timeout)));
                        return false;
                    }
                    // Drops any current link and stops any running scan before scanning; the null
                    // callback means nothing is reported for that disconnect.
                    disConnectBle(null);
                    // While a connect is in progress the method returns without scanning and
                    // without calling the callback.
                    if (connecting) {
                        return false;
                    }
                    if (scanning) {
                        handler.removeCallbacks(scanTimeoutTask);
                        handler.postDelayed(scanTimeoutTask, SCAN_DURARTION);
                        Log.e(TAG, "trySendCmd:正在扫描中，重置扫描时间 ");
                        return true;
                    }
                    final BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
                    // Low-latency scanning with a 1000 ms report delay, so matches arrive in
                    // batches through onBatchScanResults about once a second; setLegacy(false)
                    // also reports extended advertisements.
                    final ScanSettings scanSettings = new ScanSettings.Builder()
                            .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                            .setLegacy(false)
                            .setReportDelay(1000)
                            .setUseHardwareBatchingIfSupported(false)
                            .build();
                    //扫描所有蓝牙设备，找到对应的才开启连接
                    Log.i(TAG, "没有连过-->扫描");
                    // No filters are passed, so every nearby device is reported and matching is
                    // done by MAC in the callback.
                    scanner.startScan(null, scanSettings, scanCallback);
                    // Arms the timeout so the scan ends and reports an error if the device is not
                    // seen in time.
                    handler.postDelayed(scanTimeoutTask, SCAN_DURARTION);
                    scanning = true;
                    return false;
                }
            }
            // Both the device and MAC routes end here: the target becomes the pending device, and
            // the command is sent after the connection completes.
            pendingAction = authAction;
            connectThenSend(authAction);
        }
        return false;
    }

    /**
     * Connects to the action's device and sends the stored payload on success. It retries up to 10
     * times 500 ms apart, where the other connect paths wait 200 ms. A timeout becomes an error
     * Response built like the scan-timeout one; other statuses go to onFailure.
     */
    private void connectThenSend(@NonNull BlinkyAuthAction authAction) {
        Log.d(TAG, "connect-->sendCmd" + mutableData);
        bleManager.connect(authAction.getHxjBluetoothDevice().getDevice())
                .timeout(15 * 1000)
                .retry(10, 500)
                .done(device -> {
                    onConnected(authAction, device);
                })
                .fail(new FailCallback() {
                    @Override
                    public void onRequestFailed(@NonNull BluetoothDevice device, int status) {
                        Log.d(TAG, "连接失败 with: device = [" + device + "], status = [" + status + "]");
                        if (callback != null) {
                            // mutableData is read when the failure happens, so it reflects the
                            // latest command rather than the one that started this connect.
                            if (status == FailCallback.REASON_TIMEOUT) {
                                if (mutableData != null) {
                                    callback.onResponse(Response.error(mutableData.getIntValue(HXData.FORMAT_UINT8, 6), 65284));
                                } else {
                                    callback.onResponse(Response.error(4083, 65284));
                                }
                            } else {
                                callback.onFailure(new HxbleError(status));
                            }
                        }
                    }
                })
                .invalid(new InvalidRequestCallback() {
                    @Override
                    public void onInvalidRequest() {
                        if (callback != null) {
                            callback.onFailure(new HxbleError(-2));
                        }
                    }
                })
                .useAutoConnect(false).enqueue();
    }

    /**
     * Called from connectThenSend's success path; the device argument is not used, and
     * authentication uses the action that started the connect.
     */
    private void onConnected(@NonNull BlinkyAuthAction authAction, BluetoothDevice device) {//连接成功
        Log.d(TAG, "连接成功 done = [" + authAction + "]");
        sendCmdAfterConnect(authAction);
    }

    /**
     * Posted on the handler when a scan starts and removed by stopScanAndNotify; if it runs, the
     * scan stops and the caller receives the timeout error.
     */
    public final Runnable scanTimeoutTask = new Runnable() {
        @Override
        public void run() {
            stopScanAndNotify(true);
        }
    };

    /**
     * Only failure and batch results are handled, which fits the report delay set in trySendCmd
     * that makes the scanner deliver batches.
     */
    private final ScanCallback scanCallback = new ScanCallback() {

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            // The scan and its timeout end here. Scanner error codes are reported offset by 100,
            // so scanner error 2 arrives as 102.
            stopScanAndNotify(false);
            if (callback != null) {
                // Every scan failure uses the scan-timeout message, whatever the scanner's error
                // code.
                callback.onFailure(new HxbleError(errorCode + 100, context.getString(R.string.ble_scan_timeout)));
            }
        }

        @Override
        public void onBatchScanResults(@NonNull List<ScanResult> results) {
            for (ScanResult result : results) {
                // Normalised the same way as in onProtocolData, so a match needs the pending MAC
                // in lower-case, colon-free form, e.g. "AA:BB:CC:DD:EE:FF" must equal
                // "aabbccddeeff".
                final String deviceAddress = result.getDevice().getAddress().replace(":", "").toLowerCase();
                Log.d(TAG, "SDK SCAN = [" + result.getDevice().getAddress() + "]");
                if (deviceAddress.equals(pendingAction.getMac())) {
                    Log.d(TAG, "onBatchScanResults = [" + pendingAction.getMac() + "]" + scanning);
                    // The first match stops the scan and clears the flag, so any later match in
                    // the same or a later batch takes the else branch, where stopScanAndNotify
                    // returns at once.
                    if (scanning) {
                        // The device is built from the scan result and attached to the pending
                        // action so connectThenSend can use it.
                        pendingAction.setHxjBluetoothDevice(new HxjBluetoothDevice(result));
                        stopScanAndNotify(false);
                        // Connects 100 ms after stopping the scan, on a new Handler for the
                        // callback's thread; pendingAction is read when the task runs.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                connectThenSend(pendingAction);
                            }
                        }, 100);
                    } else {
                        stopScanAndNotify(false);
                    }
                }
            }
        }
    };

    /**
     * Failure handler for the reconnect in ReconnectCallback. It maps failures the same way as
     * connectBle: a timeout becomes an error Response, and anything else goes to onFailure. It is
     * a static class, so it reaches the client's payload through the reference kept in
     * ReconnectCallback.
     */
    private static class ConnectFailHandler implements FailCallback {

        private final ReconnectCallback reconnect;

        private ConnectFailHandler(final ReconnectCallback reconnect) {
            this.reconnect = reconnect;
        }

        @Override
        public void onRequestFailed(@NonNull final BluetoothDevice device,
                                    int status) {
            Log.e(TAG, "connect fail device = [" + device + "]");
            if (reconnect.callback != null) {
                // The payload byte at offset 6 comes from the client's current mutableData, which
                // may belong to a later command than the one that requested the reconnect.
                if (status == FailCallback.REASON_TIMEOUT) {
                    if (reconnect.client.getMutableData() != null) {
                        reconnect.callback.onResponse(Response.error(reconnect.client.getMutableData().getIntValue(HXData.FORMAT_UINT8, 6), 65284));
                    } else {
                        reconnect.callback.onResponse(Response.error(4083, 65284));
                    }
                } else {
                    reconnect.callback.onFailure(new HxbleError(status));
                }
            }
        }
    }

    /**
     * Reports an invalid reconnect request to the caller's callback.
     */
    private static class InvalidRequestHandler implements InvalidRequestCallback {
        /**
         * Gives access to the callback passed to connectBle for this reconnect.
         */
        private final ReconnectCallback reconnect;

        public InvalidRequestHandler(final ReconnectCallback reconnectCallback) {
            this.reconnect = reconnectCallback;
        }

        /**
         * Reports code -2 to the reconnect caller, matching the inline invalid handler in
         * connectBle.
         */
        @Override
        public void onInvalidRequest() {
            Log.e(TAG, "connect invalid");
            if (reconnect.callback != null) {
                reconnect.callback.onFailure(new HxbleError(-2));
            }
        }
    }

    /**
     * Class executed when the device has been disconnected and now is reconnecting.
     */
    private static class ReconnectCallback implements SuccessCallback {
        /**
         * The callback passed to connectBle, used instead of the client's shared callback field.
         */
        private FunCallback callback;
        private BleClientImpl client;
        private BlinkyAction action;

        /**
         * Captures everything needed to reconnect after the disconnect finishes, because the
         * static class has no outer instance.
         */
        public ReconnectCallback(BleClientImpl bleClient, BlinkyAction blinkyAction, FunCallback cb) {
            this.client = bleClient;
            this.action = blinkyAction;
            this.callback = cb;
        }

        /**
         * Runs once the disconnect completes and connects to the action's device, which may differ
         * from the device just disconnected. It uses the same 15-second timeout and 10 retries 200
         * ms apart as connectBle.
         */
        @Override
        public void onRequestCompleted(@NonNull final BluetoothDevice device) {
            Log.d(TAG, "disconnect = [" + device + "]");
            // The action's auth action must already hold a device object, as in connectBle.
            client.getBleManager().connect(action.getBaseAuthAction().getHxjBluetoothDevice().getDevice())
                    .done(device1 -> {
                        Log.e(TAG, "connect done = [" + device1 + "]");
                        if (callback != null) {
                            callback.onResponse(Response.success(4083, "connected"));
                        }
                    })
                    .fail(new ConnectFailHandler(this))
                    .invalid(new InvalidRequestHandler(this))
                    .before(new BeforeCallback() {
                        @Override
                        public void onRequestStarted(@NonNull BluetoothDevice device) {
                            Log.e(TAG, "connect before = [" + device + "]");
                        }
                    })
                    .timeout(15 * 1000)
                    .retry(10, 200)
                    .useAutoConnect(false).enqueue();
        }
    }

    /**
     * Accessor used by ConnectFailHandler to read the current payload when a reconnect times out.
     */
    private HXMutableData getMutableData() {
        return mutableData;
    }

    /**
     * Accessor used by ReconnectCallback to issue the reconnect on the client's manager.
     */
    private BlinkyManager getBleManager() {
        return bleManager;
    }
}
