/*
 * Bridges a uni-app page to a Bluetooth lock client through three JS-callable entry points:
 * opening the lock, reading its operation records, and pushing a firmware file over the air. Each
 * entry point reads its options, fetches the shared MyBleClient for the page's Activity, builds a
 * BlinkyAuthAction from the same option keys, and then chains asynchronous client calls whose
 * callbacks report back with invokeAndKeepAlive. The callback stays alive, so one JS call can
 * receive several results, each a JSON object whose "code" tells the page which stage it is at.
 * The fields sInstance, authAction, uniJSCallback, localFilePath and hasGetInfoCount are shared,
 * so every later entry call overwrites what the callbacks of an earlier call still read.
 * Disconnects, reads and OTA retries run on Handler delays, so the order of results depends on
 * timed posts rather than on the caller.
 */
package com.selretor.eastcampus_module;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.example.hxjblinklibrary.blinkble.entity.Response;
import com.example.hxjblinklibrary.blinkble.entity.requestaction.BlinkyAction;
import com.example.hxjblinklibrary.blinkble.entity.requestaction.BlinkyAuthAction;
import com.example.hxjblinklibrary.blinkble.entity.requestaction.OpenLockAction;
import com.example.hxjblinklibrary.blinkble.entity.requestaction.SyncLockRecordAction;
import com.example.hxjblinklibrary.blinkble.entity.reslut.DnaInfo;
import com.example.hxjblinklibrary.blinkble.entity.reslut.LockLogV2;
import com.example.hxjblinklibrary.blinkble.entity.reslut.LockRecordDataResult;
import com.example.hxjblinklibrary.blinkble.entity.reslut.SysParamResult;
import com.example.hxjblinklibrary.blinkble.parser.open.EventSyncLogParser;
import com.example.hxjblinklibrary.blinkble.profile.client.FunCallback;
import com.example.hxjblinklibrary.blinkble.profile.data.common.HxbleError;
import com.example.hxjblinklibrary.blinkble.scanner.HxjBluetoothDevice;
import com.example.hxjblinklibrary.blinkble.scanner.HxjScanCallback;
import com.example.hxjblinklibrary.blinkble.scanner.HxjScanner;
import com.talnevik.bleoad.BleOadHelper;
import com.talnevik.bleoad.IOtaListener;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

public class OpenLockModule extends UniModule {
    String TAG = "OpenLockModule";
    public static int REQUEST_CODE = 0x03E8;
    /**
     * Set by startConnectLock and handleUpdateOTA; oadConnectAuth, onRetry and requestOad read it
     * later, so the firmware retry path always uses whatever the last of those two calls built.
     */
    BlinkyAuthAction authAction;
    /**
     * Only getLockRecordLogs and handleUpdateOTA store their callback here, and their async
     * handlers read this field rather than a captured parameter, so a newer call redirects the
     * results of an older one still running.
     */
    UniJSCallback uniJSCallback;
    /**
     * Path of the firmware image; read on every connect attempt in oadConnectAuth, including each
     * retry, so the file must stay in place until the upgrade finishes.
     */
    String localFilePath = "";
    /**
     * Reassigned by each entry point; the helper methods dereference it, so they rely on an entry
     * point having run first.
     */
    MyBleClient sInstance = null;
    /**
     * Running total of records received in the current record sync, compared with the lock's
     * reported count to compute progress and decide when to disconnect.
     */
    int hasGetInfoCount = 0 ;


    /**
     * Option keys that are absent give null from getString and 0 from getIntValue; isUpdate is
     * dereferenced in startConnectLock, so it has to be present.
     */
    @UniJSMethod(uiThread = true)
    public void openLockAsyncFunc(JSONObject options, UniJSCallback callback){
        String authCode = options.getString("authCode");// 授权码
        String aesKey = options.getString("aesKey");// aesKey
        String blueMac = options.getString("lockMac");// 蓝牙MAC地址
        String curHardwareVision = options.getString("hardware");// 当前硬件版本
        String curSoftwareVision = options.getString("firmware");//当前软件版本
        String isUpdate = options.getString("isUpdate");// 是否检测更新1是0否
        int keyGroupId = options.getIntValue("keyGroupId");
        int bleVer = options.getIntValue("bleVer");
        // The cast assumes the page context is an Activity; the instance fetched here is what
        // startConnectLock and its callbacks use.
        sInstance =  MyBleClient.getInstance((Activity) mUniSDKInstance.getContext());
        this.startConnectLock(blueMac,authCode,aesKey,keyGroupId,curHardwareVision,curSoftwareVision,isUpdate,bleVer,callback);
    }

    private void startScan(String bleMac,String authCode,String aesKey,int keyGroupId,UniJSCallback jsCallback) {
        if(mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity){
            HxjScanner.getInstance().startScan(5000, (Activity) mUniSDKInstance.getContext(), new HxjScanCallback() {
                @Override
                public void onHxjScanResults(List<HxjBluetoothDevice> results) {
                    super.onHxjScanResults(results);
                    if (results.size() > 0) {
                        for (HxjBluetoothDevice device : results) {
                            if (bleMac.equals(device.getMac())) {
                                stopScan();
                                //连接及开锁
                                openLock(device,authCode,aesKey,keyGroupId, jsCallback);
                            }
                        }
                    } else {
                        JSONObject info = new JSONObject();
                        info.put("code",0);
                        info.put("msg","\u83b7\u53d6\u4e0d\u5230\u76f8\u5173\u8bbe\u5907\u4fe1\u606f");
                        jsCallback.invokeAndKeepAlive(info);
                    }
                }

                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    super.onScanResult(callbackType, result);
                    HxjBluetoothDevice device = new HxjBluetoothDevice(result);
                    if (bleMac.equals(device.getMac())) {
                        Log.e(TAG, "startScan onScanResult");
                    }
                }

                @Override
                public void onScanFailed(int errorCode) {
                    super.onScanFailed(errorCode);
                    Log.e(TAG, "onScanFailed errorCode：" + errorCode );
                    JSONObject info = new JSONObject();
                    info.put("code",-1);
                    info.put("msg","onScanFailed errorCode：" + errorCode);
                    jsCallback.invokeAndKeepAlive(info);
                }
            });
        }
    }

    private void stopScan() {
        HxjScanner.getInstance().stopScan();
    }

    // 连接及开门
    private  void openLock(HxjBluetoothDevice device,String authCode,String aesKey,int keyGroupId, UniJSCallback uniJSCallback) {
        OpenLockAction openlockAction = new OpenLockAction();
        openlockAction.setBaseAuthAction(getAuthFromNet(device, authCode, aesKey, keyGroupId));
        FunCallback<String> funCallback = new FunCallback<String>() {
            @Override
            public void onResponse(Response<String> data) {
                Log.e(TAG, "disConnectBle:" + data);
                JSONObject info1 = new JSONObject();
                info1.put("code",1);
                info1.put("msg","\u8bbe\u5907\u5f00\u9501\u6210\u529f");
                uniJSCallback.invokeAndKeepAlive(info1);
                MyBleClient.getInstance((Activity) mUniSDKInstance.getContext()).disConnectBle(new FunCallback() {
                    @Override
                    public void onResponse(Response data) {
                    }

                    @Override
                    public void onFailure(Throwable t) {

                    }
                });
            }

            @Override
            public void onFailure(Throwable t) {
                if (t instanceof HxbleError) {
                    HxbleError error = (HxbleError) t;
                }
            }
        };

        sInstance.openLock(openlockAction, funCallback);
    }

    private BlinkyAuthAction getAuthFromNet(HxjBluetoothDevice hxjBluetoothDevice, String authKey, String aesKey, int keyGroupId) {

        BlinkyAuthAction.Builder builder = new BlinkyAuthAction.Builder();
        return builder
                .authCode(authKey)
                .dnaKey(aesKey)
                .keyGroupId(keyGroupId)
                .bleProtocolVer(22)
                .hxjBluetoothDevice(hxjBluetoothDevice)
                .build();
    }



    /**
     * Both branches open the lock with the same authAction. On success they go on to getSysParam,
     * and on an unsuccessful response, of the version read too, they disconnect and report code "0".
     */
    private void startConnectLock(String blueMac,String authKey,String aesKey,int keyGroupId,String hardware,String software,String isUpdate,int bleVer,UniJSCallback uniJSCallback) {
        // The auth action is built from the lock MAC rather than a scanned device, and bleVer is
        // passed through unchanged as the protocol version.
        BlinkyAuthAction.Builder builder = new BlinkyAuthAction.Builder();
        authAction = builder
                .authCode(authKey)
                .dnaKey(aesKey)
                .keyGroupId(keyGroupId)
                .bleProtocolVer(bleVer)
                .mac(blueMac)
                .build();
        BlinkyAction action = new BlinkyAction();
        action.setBaseAuthAction(authAction);

        // Only the exact string "1" turns on the firmware version check; any other value goes
        // straight to opening.
        if(isUpdate.equals("1")){
            sInstance.getDna(action, new FunCallback<DnaInfo>() {
                @Override
                public void onResponse(Response<DnaInfo> data) {
                    if (data.isSuccessful()) {
                        DnaInfo dnaInfo = data.body();
                        // The firmware strings are compared lexicographically, character by
                        // character: with software "2.1" and a lock reporting "1.9", '2' > '1'
                        // gives a positive result, so the page gets code "100" and the lock is not
                        // opened. A different hardware version always skips this prompt.
                        if (hardware.equals(dnaInfo.hardWareVer) && software.compareTo(dnaInfo.softWareVer) > 0) {
                            JSONObject info = new JSONObject();
                            info.put("code","100");
                            info.put("msg","\u5f53\u524d\u68c0\u6d4b\u5230\u84dd\u7259\u56fa\u4ef6\u7248\u672c\u6709\u5347\u7ea7\uff0c\u8bf7\u70b9\u51fb\u4e0b\u8f7d\u5347\u7ea7!!");
                            uniJSCallback.invokeAndKeepAlive(info);
                            return;
                        }
                        OpenLockAction openLockAction = new OpenLockAction();
                        openLockAction.setBaseAuthAction(authAction);
                        // Opening reuses the authAction field rather than a local copy, so
                        // getSysParam below receives the same object.
                        sInstance.openLock(openLockAction, new FunCallback() {

                            @Override
                            public void onResponse(Response response) {
                                if (response.isSuccessful()) {
                                    // The lock has opened here; the success report waits until the
                                    // parameter read finishes or fails.
                                    getSysParam(authAction,uniJSCallback);
                                } else {
                                    disConnectAndDoNext();
                                    JSONObject info = new JSONObject();
                                    info.put("code","0");
                                    info.put("msg","\u84dd\u7259\u8bbe\u5907\u9501\u5f00\u9501\u5931\u8d25\uff0c\u8bf7\u60a8\u91cd\u8bd5!!");
                                    uniJSCallback.invokeAndKeepAlive(info);
                                }
                            }

                            @Override
                            public void onFailure(Throwable t) {
                                // Only HxbleError failures send a result to the page; other
                                // throwables return without a callback.
                                if (t instanceof HxbleError) {
                                    HxbleError error = (HxbleError) t;
                                    JSONObject info = new JSONObject();
                                    info.put("code"," -1");
                                    info.put("msg","\u84dd\u7259\u8bbe\u5907\u9501\u641c\u7d22\u53d1\u751f\u9519\u8bef\uff0c\u9519\u8bef\u4fe1\u606f\u4e3a\uff1a"+ error);
                                    uniJSCallback.invokeAndKeepAlive(info);
                                }
                            }
                        });
                    } else {
                        // A failed version read, such as a wrong authCode, fails the opening.
                        disConnectAndDoNext();
                        JSONObject info = new JSONObject();
                        info.put("code","0");
                        info.put("msg","\u84dd\u7259\u8bbe\u5907\u9501\u5f00\u9501\u5931\u8d25\uff0c\u8bf7\u60a8\u91cd\u8bd5!!");
                        uniJSCallback.invokeAndKeepAlive(info);
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    // This failure of the version read reports an int code 0 without scheduling a
                    // disconnect, unlike the unsuccessful-response branch.
                    if (t instanceof HxbleError) {
                        HxbleError error = (HxbleError) t;
                        JSONObject info = new JSONObject();
                        info.put("code",0);
                        info.put("msg","\u84dd\u7259\u8bbe\u5907\u9501\u641c\u7d22\u53d1\u751f\u9519\u8bef\uff0c\u9519\u8bef\u4fe1\u606f\u4e3a\uff1a"+ error);
                        uniJSCallback.invokeAndKeepAlive(info);
                    }
                }
            });
        }
        // 不需要检查更新版本直接发起开锁
        else{
            OpenLockAction openLockAction = new OpenLockAction();
            openLockAction.setBaseAuthAction(authAction);
            // Same open-and-continue sequence as the version-checked branch, minus the firmware
            // comparison.
            sInstance.openLock(openLockAction, new FunCallback() {

                @Override
                public void onResponse(Response response) {
                    if (response.isSuccessful()) {
                        getSysParam(authAction,uniJSCallback);
                    } else {
                        disConnectAndDoNext();
                        JSONObject info = new JSONObject();
                        info.put("code","0");
                        info.put("msg","\u84dd\u7259\u8bbe\u5907\u9501\u5f00\u9501\u5931\u8d25\uff0c\u8bf7\u60a8\u91cd\u8bd5!!");
                        uniJSCallback.invokeAndKeepAlive(info);
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    if (t instanceof HxbleError) {
                        HxbleError error = (HxbleError) t;
                        JSONObject info = new JSONObject();
                        info.put("code"," -1");
                        info.put("msg","\u84dd\u7259\u8bbe\u5907\u9501\u641c\u7d22\u53d1\u751f\u9519\u8bef\uff0c\u9519\u8bef\u4fe1\u606f\u4e3a\uff1a"+ error);
                        uniJSCallback.invokeAndKeepAlive(info);
                    }
                }
            });

        }



    }

    /**
     *  开锁然后再次连接一下设备去拿锁的参数数据。
     * @param authAction
     */
    private void getSysParam(BlinkyAuthAction authAction,UniJSCallback uniJSCallback) {
        // The no-argument Handler binds to the Looper of the thread that runs this method, so that
        // thread must have one.
        Handler handler = new Handler();
        // The parameter read is posted 500 ms after the open succeeds, on the same connection that
        // opened the lock.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BlinkyAction action = new BlinkyAction();
                action.setBaseAuthAction(authAction);
                sInstance.getSysParam(action, new FunCallback<SysParamResult>() {
                    @Override
                    public void onResponse(Response<SysParamResult> data) {
                        // All three outcomes report int code 1, because the lock is already open;
                        // only a successful read adds electricNum and noPowerOpenNo to the
                        // payload.
                        if (data.isSuccessful()) {
                            Log.e(TAG, "\u6d4b\u8bd5\u7ed3\u679c" + data.body());
                            SysParamResult sysParamResult = data.body();

                            JSONObject info = new JSONObject();
                            info.put("code",1);
                            info.put("msg","\u8bbe\u5907\u5f00\u9501\u6210\u529f");
                            info.put("electricNum",sysParamResult.electricNum);
                            info.put("noPowerOpenNo",sysParamResult.noPowerOpenNo);
                            // The page is told first and the disconnect follows, which itself
                            // waits another second.
                            uniJSCallback.invokeAndKeepAlive(info);
                            disConnectAndDoNext();
                        } else {
                            JSONObject info = new JSONObject();
                            info.put("code",1);
                            info.put("msg","\u8bbe\u5907\u5f00\u9501\u6210\u529f");
                            uniJSCallback.invokeAndKeepAlive(info);
                            disConnectAndDoNext();

                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        JSONObject info = new JSONObject();
                        info.put("code",1);
                        info.put("msg","\u8bbe\u5907\u5f00\u9501\u6210\u529f");
                        uniJSCallback.invokeAndKeepAlive(info);
                        disConnectAndDoNext();
                    }
                });
            }
        }, 500);
    }

    /**
     * Waits 1000 ms and then drops the Bluetooth link; a failed disconnect is only logged and
     * never reaches the page.
     */
    private void disConnectAndDoNext() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Uses whichever client instance sInstance holds when the delay expires, not the
                // one current when the delay was scheduled.
                sInstance.disConnectBle(new FunCallback() {
                    @Override
                    public void onResponse(Response data) {
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        Log.e(TAG, "onFailure() called with: t = [" + t + "]");
                    }
                });
            }
        }, 1000);
    }

    /**
     * Reads the record count first and then syncs records; several progress results can arrive on
     * one callback before the link is closed.
     */
    @UniJSMethod(uiThread = true)
    public void getLockRecordLogs(JSONObject options, UniJSCallback uniJSCallback){
        String blueMac = options.getString("lockMac");// 蓝牙MAC地址
        String authCode = options.getString("authCode");// 授权码
        String aesKey = options.getString("aesKey");// aesKey
        int keyGroupId = options.getIntValue("keyGroupId");
        int bleVer = options.getIntValue("bleVer");
        // Stored in the field because the nested handlers below report through
        // OpenLockModule.this.uniJSCallback.
        this.uniJSCallback = uniJSCallback;
        sInstance =  MyBleClient.getInstance((Activity) mUniSDKInstance.getContext());
        BlinkyAuthAction.Builder builder = new BlinkyAuthAction.Builder();
        BlinkyAuthAction blinkyAuthAction = builder.authCode(authCode).dnaKey(aesKey).keyGroupId(keyGroupId).bleProtocolVer(bleVer).mac(blueMac).build();
        final BlinkyAction blinkyAction = new BlinkyAction();
        blinkyAction.setBaseAuthAction(blinkyAuthAction);
        hasGetInfoCount = 0 ;// 每次使用的时候置为0
        // The count request is posted 500 ms later, on the Looper of the UI thread this method
        // runs on.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // An unsuccessful count response is sent to this callback's own onFailure, which
                // reports code "0" and disconnects.
                sInstance.getRecordNum(blinkyAction, new FunCallback<Integer>() {
                    @Override
                    public void onResponse(Response<Integer> data) {
                        if (data.isSuccessful()) {
                            int recordCount = data.body();
                            Log.e(TAG, "\u83b7\u53d6\u9501\u64cd\u4f5c\u8bb0\u5f55\u6570\u91cf" + recordCount);
                            // The sync action is built from 0 and the count just read, and carries
                            // the same auth action as the count request.
                            SyncLockRecordAction recordAction = new SyncLockRecordAction(0, recordCount);
                            recordAction.setBaseAuthAction(blinkyAuthAction);
                            sInstance.syncLockRecord(recordAction, new FunCallback<LockRecordDataResult>() {
                                @Override
                                public void onResponse(Response<LockRecordDataResult> data) {
                                    if (!data.isSuccessful()) {
                                        // Routing an unsuccessful response through onFailure gives
                                        // it the same code "0" report and disconnect as a thrown
                                        // failure.
                                        onFailure(new HxbleError(data.code()));
                                        return;
                                    }
                                    final List<LockLogV2> lockLogV2List = data.body().getLockLogV2List();
                                    int listSize = lockLogV2List.size();
                                    StringBuilder sb = new StringBuilder();
                                    // Builds a comma-separated run of JSON objects with no
                                    // enclosing brackets; two logs of types 1 and 2 give
                                    // {"recordType":1,"timestamp":t1},{"recordType":2,"timestamp":t2},
                                    // and an empty list gives an empty string.
                                    for (int i = 0; i < listSize; i++) {
                                        LockLogV2 item = lockLogV2List.get(i);
                                        int recordType = item.getRecordType();
                                        int timestamp = item.getTimestamp();
                                        EventSyncLogParser.paraseUnlock(item);
                                        if (i != listSize - 1) {
                                            sb.append(String.format("{\"recordType\":%d,\"timestamp\":%d},", recordType
                                                    , timestamp));
                                        } else {
                                            sb.append(String.format("{\"recordType\":%d,\"timestamp\":%d}", recordType
                                                    , timestamp));
                                        }
                                    }
                                    String resultStrs = sb.toString();
                                    Log.e(TAG, sb.toString());
                                    // Accumulates across responses, so with 30 records sent in
                                    // batches of 10 the totals go 10, 20, 30 and progress goes 0,
                                    // 0, 1.
                                    hasGetInfoCount += listSize;
                                    JSONObject info = new JSONObject();
                                    info.put("code","1");
                                    info.put("msg","\u6b63\u5728\u8bfb\u53d6\u6570\u636e\u4e2d...");
                                    info.put("totalCount",recordCount);
                                    // The division is between two ints, so progress is always a
                                    // whole number; a lock with no records has been read in full.
                                    info.put("progress",recordCount == 0 ? 1 : hasGetInfoCount / recordCount);
                                    info.put("data",resultStrs);
                                    // Each batch is sent as its own result with code "1"; the page
                                    // must join the data strings itself.
                                    OpenLockModule.this.uniJSCallback.invokeAndKeepAlive(info);
                                    // The link is closed once every record has been read.
                                    if (hasGetInfoCount >= recordCount) {
                                        disConnectAndDoNext();
                                    }
                                }

                                @Override
                                public void onFailure(Throwable t) {
                                    System.out.print(t);
                                    JSONObject info = new JSONObject();
                                    info.put("code","0");
                                    info.put("msg","\u6570\u636e\u8bfb\u53d6\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
                                    OpenLockModule.this.uniJSCallback.invokeAndKeepAlive(info);
                                    disConnectAndDoNext();
                                }
                            });
                        } else {
                            onFailure(new HxbleError(data.code()));
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // 基础信息读取失败，请您稍后重试
                        JSONObject info = new JSONObject();
                        info.put("code","0");
                        info.put("msg","\u57fa\u7840\u4fe1\u606f\u8bfb\u53d6\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
                        OpenLockModule.this.uniJSCallback.invokeAndKeepAlive(info);
                        disConnectAndDoNext();
                    }
                });
            }
        }, 500);
    }

    /**
     * Stores the callback, auth action and file path in fields, because the connect, retry and
     * transfer steps all read them later.
     */
    @UniJSMethod(uiThread = true)
    public void handleUpdateOTA(JSONObject options, UniJSCallback uniJSCallback){
        this.uniJSCallback = uniJSCallback;
        String authCode = options.getString("authCode");// 授权码
        String aesKey = options.getString("aesKey");// aesKey
        String blueMac = options.getString("lockMac");// 蓝牙MAC地址
        int keyGroupId = options.getIntValue("keyGroupId");
        int bleVer = options.getIntValue("bleVer");

        sInstance =  MyBleClient.getInstance((Activity) mUniSDKInstance.getContext());
        BlinkyAuthAction.Builder builder = new BlinkyAuthAction.Builder();
        authAction = builder
                .authCode(authCode)
                .dnaKey(aesKey)
                .keyGroupId(keyGroupId)
                .bleProtocolVer(bleVer)
                .mac(blueMac)
                .build();
        // No check is made here; a missing path or file surfaces in oadConnectAuth as a code "0"
        // report.
        localFilePath = options.getString("localFilePath");


        oadConnectAuth();
    }

    /**
     * Reached from transFailed, so each failed transfer disconnects, waits 2000 ms and runs the
     * whole connect-and-transfer sequence again; no retry count is kept, so this repeats as long
     * as transfers keep failing.
     */
    void onRetry() {
        Log.d(TAG, "onRetry() called");

        // A null callback is passed, so the outcome of this disconnect is not observed before the
        // delayed reconnect.
        sInstance.disConnectBle(null);  //先断开连接后再重连
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                oadConnectAuth();
            }
        }, 2000);
    }

    /**
     * Connects and authenticates with the stored authAction; only after a successful response does
     * it open the firmware file and hand the stream to requestOad.
     */
    void oadConnectAuth() {
        OpenLockAction openLockAction = new OpenLockAction();
        openLockAction.setBaseAuthAction(authAction);
        sInstance.onlyConnectAuth(openLockAction, new FunCallback<String>() {

            @Override
            public void onResponse(Response<String> response) {
                if (!response.isSuccessful()) {
                    // An unsuccessful response is sent through the same onFailure, so the page
                    // gets code "0" with the error's string form as the message.
                    onFailure(new HxbleError(response.code()));
                    return;
                }
                try {
                    // A missing file throws FileNotFoundException, which is an IOException and is
                    // caught below and reported.
                    InputStream inputStream = new FileInputStream(localFilePath);
                    // The stream is opened afresh on every attempt, so a retry always restarts
                    // from the beginning of the file.
                    requestOad(inputStream);
                } catch (IOException e) {
                    e.printStackTrace();
                    onFailure(e);
                }
            }

            // A failed connect, auth or file open ends the upgrade with code "0".
            @Override
            public void onFailure(Throwable t) {
                JSONObject info = new JSONObject();
                info.put("code","0");
                info.put("msg",String.valueOf(t));
                uniJSCallback.invokeAndKeepAlive(info);
            }
        });
    }

    /**
     * Hands the stream to BleOadHelper together with the MAC taken from authAction; results come
     * back as code "2" for progress, "1" for completion and "-1" for a failed transfer.
     */
    void requestOad(InputStream inputStream) {
        BleOadHelper.getInstance().hxOadStart(authAction.getMac(), (Activity) mUniSDKInstance.getContext(), inputStream, new IOtaListener() {
            @Override
            public void onOtaRequeSuccess() {
                Log.d(TAG, "onOtaRequeSuccess() called");
            }

            // Completion reports code "1" but does not disconnect or refresh the lock's details
            // itself.
            @Override
            public void onComplete() {
                Log.d(TAG, "onComplete() called");
                JSONObject info = new JSONObject();
                info.put("code","1");
                info.put("msg","\u5347\u7ea7\u5b8c\u6210\uff0c\u7b49\u5f85\u8bbe\u5907\u91cd\u542f\uff0c\u6b63\u5728\u66f4\u65b0\u8bbe\u5907\u4fe1\u606f!");
                uniJSCallback.invokeAndKeepAlive(info);
            }

            @Override
            public void onUpdataProgress(float progress) {
                Log.d(TAG, "onUpdataProgress() called with: percent = [" + progress + "]");
                JSONObject info = new JSONObject();
                info.put("code","2");
                info.put("msg","\u6b63\u5728\u5347\u7ea7...");
                // The listener's value is divided by 100 before it is sent, so 45.0 reaches the
                // page as 0.45, matching the 0–1 scale of the record sync progress.
                info.put("progress", progress/100);
                uniJSCallback.invokeAndKeepAlive(info);
            }

            @Override
            public void onConnected() {
                Log.d(TAG, "onConnected() called");
            }

            @Override
            public void onDisconnect() {
                Log.d(TAG, "onDisconnect() called");
            }

            @Override
            public void logPrint(String log) {
                Log.d(TAG, "logPrint() called with: info = [" + log + "]");
            }

            // The page first receives code "-1", and then onRetry starts a new attempt with the
            // same stored auth action and file path.
            @Override
            public void transFailed() {
                JSONObject info = new JSONObject();
                info.put("code","-1");
                info.put("msg","\u56fa\u4ef6\u5347\u7ea7\u5931\u8d25\uff0c\u6b63\u5728\u4e3a\u60a8\u5c1d\u8bd5\u91cd\u65b0\u5347\u7ea7");
                uniJSCallback.invokeAndKeepAlive(info);
                onRetry();
            }
        });
    }
}
