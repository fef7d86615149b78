package com.example.hxjblinklibrary.blinkble.profile.other;

import android.content.Context;

import com.example.hxjblinklibrary.blinkble.entity.Response;
import com.example.hxjblinklibrary.blinkble.entity.requestaction.BleTransferRfAction;
import com.example.hxjblinklibrary.blinkble.entity.requestaction.BlinkyAuthAction;
import com.example.hxjblinklibrary.blinkble.profile.client.FunCallback;
import com.example.hxjblinklibrary.blinkble.profile.data.HXData;
import com.example.hxjblinklibrary.blinkble.profile.data.common.StatusCode;

import om.example.hxjblinklibrary.blinky.BlinkCommands;

/**
 * Wraps RF pass-through commands, sent through the client given to this helper.
 */
public class RfTransparentHelper<T extends BlinkCommands> {
    public static final int NFC_CARD_SEARCH_RSSI = 0xd3;
    public final Context mContext;
    public final BlinkCommands mHxjBleClient;

    /**
     * @param context         上下文
     * @param hxjBlinkyClient 设备指令接口
     */
    public RfTransparentHelper(Context context, T hxjBlinkyClient) {
        mContext = context;
        mHxjBleClient = hxjBlinkyClient;
    }

    /**
     * 433信号交互
     *
     * @param callback gets the lock's answer, or the failure
     */
    public void get433Rssi(BlinkyAuthAction bleBaseActionBuilder, long deviceSdid, int maxRssi, int minRssi, final FunCallback<HXData> callback) {
        String simData = RfTransparentData.dataRfSearchRssi(minRssi, maxRssi, deviceSdid, bleBaseActionBuilder.getKeyGroupId());
        belRfTrans(bleBaseActionBuilder, simData, new FunCallback<HXData>() {
            @Override
            public void onResponse(Response<HXData> response) {
                // Every answer reaches the caller; a failed one also goes to returnErr.
                if (!response.isSuccessful()) {
                    returnErr(StatusCode.parse(response.code(), mContext));
                }
                callback.onResponse(response);
            }

            @Override
            public void onFailure(Throwable t) {
                returnErr(t.getMessage());
                callback.onFailure(t);
            }
        });
    }

    private void returnErr(String error) {

    }


    /**
     * Binds the hex payload to the auth settings of the caller's action before sending it through
     * the helper's client.
     */
    private void belRfTrans(BlinkyAuthAction bleBaseActionBuilder, String simData, FunCallback<HXData> callback) {
        BleTransferRfAction bleTransferRfAction = new BleTransferRfAction();
        bleTransferRfAction.setBaseAuthAction(bleBaseActionBuilder);
        bleTransferRfAction.setSimData(simData);
        mHxjBleClient.bleTransferRf(bleTransferRfAction, callback);
    }
}
