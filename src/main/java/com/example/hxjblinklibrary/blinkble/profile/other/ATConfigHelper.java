/*
 * Runs a fixed chain of AT commands over the BLE client and reports the IMSI, IMEI and signal
 * value it collects through ATCallBack. startSetting sends an action of type 1, then the chain
 * runs the IMSI query, the IMEI query and the signal query. Each query sends type 3 with its token
 * through one shared ATConfigAction that every step changes in place. A reply can arrive in
 * fragments: each step appends them to the shared param buffer until the fragment number reaches
 * the total, then decodes and parses the whole text. A step whose parsed value is unusable
 * reschedules itself after a short delay, and all steps share the count limit. The chain ends with
 * an exit action of type 2: on success the caller hears back only after the exit reply, while on
 * error onError fires at once.
 */
package com.example.hxjblinklibrary.blinkble.profile.other;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.example.hxjblinklibrary.blinkble.entity.Response;
import com.example.hxjblinklibrary.blinkble.entity.requestaction.ATConfigAction;
import com.example.hxjblinklibrary.blinkble.entity.requestaction.BlinkyAuthAction;
import com.example.hxjblinklibrary.blinkble.entity.reslut.AtConfigResult;
import com.example.hxjblinklibrary.blinkble.profile.client.FunCallback;
import com.example.hxjblinklibrary.blinkble.profile.data.common.StatusCode;
import com.example.hxjblinklibrary.blinkble.utils.ByteUtil;

import om.example.hxjblinklibrary.blinky.BlinkCommands;

/**
 * T only constrains the constructor argument; the client is stored and used as a plain
 * BlinkCommands.
 */
public class ATConfigHelper<T extends BlinkCommands> {
    public static final String TAG = "ATConfigHelper";
    public BlinkCommands mHxjBleClient;
    public Context mContext;
    /**
     * rssi, imsi and imei are written by the three query steps and read by registerNb.
     * startSetting does not clear them, so values from an earlier run stay until they are
     * overwritten.
     */
    public int rssi;
    public String imsi;
    public String imei;
    /**
     * One retry counter shared by the three query steps. It is reset when a run starts and when a
     * step succeeds, so each step gets up to 10 attempts.
     */
    public int count;
    /**
     * Accumulates the hex fragments of the current reply. It is emptied before every query step
     * and before the exit, so fragments from different commands are never joined.
     */
    public String param;
    /**
     * Created fresh in startSetting, then reused and changed by every later step, including the
     * exit sent from returnErr.
     */
    public ATConfigAction atConfigAction; //重复调用四个AT命令

    public ATCallBack mAtCallBack;

    public ATConfigHelper(Context context, T bleClient) {
        mContext = context;
        mHxjBleClient = bleClient;
    }


    /**
     * Resets the retry count, builds a new action on top of the caller's auth action and sends
     * type 1 with timeout 255. Only a successful reply starts the IMSI step; any other outcome
     * goes through returnErr, which also sends the exit.
     */
    public void startSetting(BlinkyAuthAction bleBeaseActionBuilder, ATCallBack atCallBack) {
        this.mAtCallBack = atCallBack;
        count = 0;

        //开始AT命令
        Log.i(TAG, "startSetting");
        atConfigAction = new ATConfigAction();
        atConfigAction.setBaseAuthAction(bleBeaseActionBuilder);
        atConfigAction.setAtType(1);
        atConfigAction.setAtModeTimeOut(255);
        mHxjBleClient.setATConfig(atConfigAction, new FunCallback<AtConfigResult>() {
            @Override
            public void onResponse(Response<AtConfigResult> response) {
                if (response.isSuccessful()) {
                    startGetCardNUm(atConfigAction);
                } else {
                    returnErr(StatusCode.parse(response.code(), mContext));
                }
            }

            @Override
            public void onFailure(Throwable t) {
                returnErr(t.getMessage());
            }
        });
    }

    /**
     * IMSI step: sends the AT+CIMI token and keeps the parsed reply as imsi when it passes the
     * prefix check.
     */
    private void startGetCardNUm(final ATConfigAction atConfigAction) {
        Log.i(TAG, "startGetCardNUm-->");
        atConfigAction.setAtType(3);
        atConfigAction.setAtModeTimeOut(255);
        atConfigAction.setAtToken("AT+CIMI\r\n");
        param = "";//每次获取数据前需要清空之前的数据

        mHxjBleClient.setATConfig(atConfigAction, new FunCallback<AtConfigResult>() {
            @Override
            public void onResponse(Response<AtConfigResult> response) {
                // Only a missing body counts as an error in this step; the response's success flag
                // is not consulted here, unlike the other two steps.
                if (response.body() != null) {
                            // A fragment whose number is below the total is appended and the step
                            // waits for the next reply. The first fragment whose number reaches
                            // the total completes the text and triggers parsing.
                            if (response.body().getNumParam() < response.body().getTotalParam()) {
                                param = param + response.body().getParam();
                            } else {
                                param = param + response.body().getParam();
                                // An empty header always matches, so the whole second line of the
                                // reply is kept, with quotes and spaces removed.
                                String sCardNum = getParasedParam("", param);
                                Log.d(TAG, "onResponse() called with: startGetCardNUm = [" + sCardNum + "]");

                                // Any other value counts as a miss, including the empty string
                                // returned when the reply has fewer than two lines.
                                if (sCardNum.startsWith("46")) {
                                    imsi = sCardNum;
                                    startGetIMEINUm(atConfigAction);
                                    count = 0;
                                } else {
                                    count++;
                                    // The tenth miss in a row raises count to 10 and ends the run
                                    // with the reply's status code.
                                    if (count < 10) {
                                        // The Handler is bound to the calling thread's Looper. The
                                        // retry resends the same action after 20 ms and clears
                                        // param again.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                startGetCardNUm(atConfigAction);
                                            }
                                        }, 20);
                                    } else {
                                        returnErr(StatusCode.parse(response.code(), mContext));
                                    }
                                }
                            }

                } else {
                    returnErr(StatusCode.parse(response.code(), mContext));
                }
            }

            @Override
            public void onFailure(Throwable t) {
                returnErr(t.getMessage());

            }
        });
    }


    private void startGetIMEINUm(final ATConfigAction atConfigAction) {
        Log.i(TAG, "startGetIMEINUm-->");

        atConfigAction.setAtType(3);
        atConfigAction.setAtModeTimeOut(255);
        atConfigAction.setAtToken("AT+CGSN=1\r\n");
        param = "";

        mHxjBleClient.setATConfig(atConfigAction, new FunCallback<AtConfigResult>() {
            @Override
            public void onResponse(Response<AtConfigResult> response) {
                // Here both the success flag and a body are required before any fragment is used.
                if (response.isSuccessful() && response.body() != null) {
                            //判断参数是否获取成功
                            if (response.body().getNumParam() < response.body().getTotalParam()) {
                                param = param + response.body().getParam();

                            } else {
                                param = param + response.body().getParam();
                                // The "+CGSN:" prefix, quotes and spaces are removed. For example,
                                // a second line of +CGSN: "123" yields 123, while a line without
                                // the prefix yields an empty string and a retry.
                                String sImei = getParasedParam("+CGSN:", param);
                                if (!TextUtils.isEmpty(sImei)) {
                                    Log.d(TAG, "onResponse() called with: response = [" + (response.body()) + "]");
                                    imei = sImei;
                                    startGetCSQNUm(atConfigAction);
                                    count = 0;
                                } else {
                                    count++;
                                    if (count < 10) {
                                        // The IMEI retry waits 10 ms, shorter than the 20 ms of
                                        // the other two steps.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                startGetIMEINUm(atConfigAction);
                                            }
                                        }, 10);
                                    } else {
                                        returnErr(StatusCode.parse(response.code(), mContext));
                                    }
                                }
                            }

                } else {
                    returnErr(StatusCode.parse(response.code(), mContext));
                }
            }

            @Override
            public void onFailure(Throwable t) {
                returnErr(t.getMessage());
            }
        });
    }


    /* 获取RSSI */
    private void startGetCSQNUm(final ATConfigAction atConfigAction) {
        atConfigAction.setAtType(3);
        atConfigAction.setAtModeTimeOut(255);
        atConfigAction.setAtToken("AT+CSQ\r\n");
        param = "";


        mHxjBleClient.setATConfig(atConfigAction, new FunCallback<AtConfigResult>() {

            @Override
            public void onResponse(Response<AtConfigResult> response) {
                //判断参数是否获取成功
                if (response.isSuccessful() && response.body() != null) {
                        if (response.body().getNumParam() < response.body().getTotalParam()) {
                            param = param + response.body().getParam();

                        } else {
                            param = param + response.body().getParam();
                            // For a second line "+CSQ: 23,99", stripping gives "23,99" and the
                            // first comma field gives "23". An empty parse splits into one empty
                            // element, so index 0 stays valid and the step takes the retry path.
                            String RSSI = getParasedParam("+CSQ:", param).split(",")[0];
                            Log.d(TAG, "onResponse() called with: startGetCSQNUm = [" + RSSI + "]");

                            if (!TextUtils.isEmpty(RSSI)) {
                                // rssi is stored now, but the caller is told only after the exit
                                // reply arrives, through registerNb.
                                rssi = Integer.parseInt(RSSI);
                                //停止AT命令
                                exitAtConfig(atConfigAction, true);
                                count = 0;
                            } else {
                                count++;
                                if (count < 10) {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            startGetCSQNUm(atConfigAction);
                                        }
                                    }, 20);
                                } else {
                                    returnErr(StatusCode.parse(response.code(), mContext));
                                }
                            }
                        }

                } else {
                    returnErr(StatusCode.parse(response.code(), mContext));
                }
            }

            @Override
            public void onFailure(Throwable t) {
                returnErr(t.getMessage());
            }
        });
    }

    /**
     * Sends the exit with success false and reports the error immediately, without waiting for the
     * exit reply. This relies on atConfigAction, which startSetting creates before any command
     * goes out.
     */
    private void returnErr(String error) {
        exitAtConfig(atConfigAction, false);
        if (mAtCallBack != null) {
            mAtCallBack.onError(error);
        }
    }

    /**
     * Reports success only when a callback is set, rssi is non-zero and both strings are
     * non-empty. If any check fails, neither onAtGetSuccess nor onError is called. A signal
     * reading of 0 counts as missing.
     */
    private void registerNb() {
        if (mAtCallBack == null || rssi == 0 || imsi.isEmpty() || imei.isEmpty()) {
            return;
        }
        mAtCallBack.onAtGetSuccess(rssi, imsi, imei);
    }


    //退出at命令
    private void exitAtConfig(final ATConfigAction atConfigAction, final boolean success) {
        //停止AT命令
        atConfigAction.setAtType(2);
        // The exit uses type 2 with a 60 timeout instead of the 255 used by the other steps, and
        // clears param like the query steps.
        atConfigAction.setAtModeTimeOut(60);
        param = "";

        mHxjBleClient.setATConfig(atConfigAction, new FunCallback<AtConfigResult>() {
            @Override
            public void onResponse(Response<AtConfigResult> response) {
                // A failed or empty exit reply turns a success into onError.
                if (response.isSuccessful() && response.body() != null) {
                    if (success) {
                        registerNb();
                    }
                } else if (success && mAtCallBack != null) {
                    mAtCallBack.onError(StatusCode.parse(response.code(), mContext));
                }
            }

            // An exit failure after returnErr is ignored, which keeps it from looping back into
            // another exit.
            @Override
            public void onFailure(Throwable t) {
                if (success && mAtCallBack != null) {
                    mAtCallBack.onError(t.getMessage());
                }
            }
        });
    }

    /**
     * Decodes the accumulated hex text into bytes and then into a string, and splits it on CRLF.
     * Only the second line is checked: it must contain the header, which is then removed along
     * with quotes and spaces. Fewer than two lines, or a second line without the header, gives an
     * empty string.
     */
    private String getParasedParam(String header, String data) {
        String params = "";
        byte[] bytes = ByteUtil.hexStr2Byte(data);
        String str = ByteUtil.bytesToString(bytes);
        String[] lines = str.split("\r\n");
        //判断参数
        for (int j = 0; j < lines.length; j++) {
            // The loop stops at index 1, so it amounts to a direct check of lines[1] when that
            // line exists.
            if (j == 1) {
                //判断是否包含回复固定字段
                if (lines[1].contains(header)) {
                    //去除所有空格
                    params = lines[j].replace(header, "");
                    Log.e(TAG, "getParasedParam: " + params);
                    params = params.replace("\"", "");
                    params = params.replace(" ", "");
                }
                break;
            }
        }
        return params;
    }

    /**
     * onAtGetSuccess fires only after a successful exit reply with all three values present.
     * onError comes either from returnErr or from a failed exit after the last step succeeded.
     */
    public interface ATCallBack {
        void onAtGetSuccess(int rssi, String imsi, String imei);

        void onError(String message);
    }
}
