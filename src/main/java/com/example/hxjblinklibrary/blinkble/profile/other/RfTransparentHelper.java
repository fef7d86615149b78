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
 * Wraps RF pass-through commands. The client is static, so the latest constructor call decides
 * which client every instance uses.
 */
public class RfTransparentHelper<T extends BlinkCommands> {
    public static final int NFC_CARD_SEARCH_RSSI = 0xd3;
    public final Context mContext;
    public static BlinkCommands mHxjBleClient;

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
     */
    public void get433Rssi(BlinkyAuthAction bleBaseActionBuilder, long longs, int maxRssi, int minRssi) {
        String simData = RfTransparentData.dataRfSearchRssi(minRssi, maxRssi, longs, bleBaseActionBuilder.getKeyGroupId());
        belRfTrans(bleBaseActionBuilder, simData, new FunCallback<HXData>() {
            @Override
            public void onResponse(Response<HXData> response) {
                // A successful response is not forwarded. Only the failure paths reach returnErr.
                if (!response.isSuccessful()) {
                    returnErr(StatusCode.parse(response.code(), mContext));
                }
            }

            @Override
            public void onFailure(Throwable t) {
                returnErr(t.getMessage());
            }
        });
    }

    private void returnErr(String error) {

    }


    /**
     * Binds the hex payload to the auth settings of the caller's action before sending it through
     * the static client.
     */
    private void belRfTrans(BlinkyAuthAction bleBaseActionBuilder, String simData, FunCallback<HXData> callback) {
        BleTransferRfAction bleTransferRfAction = new BleTransferRfAction();
        bleTransferRfAction.setBaseAuthAction(bleBaseActionBuilder);
        bleTransferRfAction.setSimData(simData);
        mHxjBleClient.bleTransferRf(bleTransferRfAction, callback);
    }
}
