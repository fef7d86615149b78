package om.example.hxjblinklibrary.callback;

import android.bluetooth.BluetoothDevice;

import com.example.hxjblinklibrary.blinkble.entity.Response;
import com.example.hxjblinklibrary.blinkble.profile.data.FormattedData;

/**
 * Receivers for decrypted packets. RawNotifyDataCallback.dispatch calls exactly one of these per
 * packet, picked by the command value. The Flagged variants also get the key index from byte 5 as
 * protocolFlags.
 */
public interface ResponseHandler {
    /**
     * 指令响应
     * @param device
     * @param response
     */
    void onResponse(BluetoothDevice device, Response response);

    /**
     * 格式化数据
     * @param device
     * @param hxData
     */
    void onFormattedData(BluetoothDevice device, FormattedData hxData);

    /**
     * 已校验的格式化数据
     * @param device
     * @param hxData
     * @param protocolFlags
     */
    void onFormattedDataFlagged(BluetoothDevice device, FormattedData hxData, Integer protocolFlags);

    /**
     * 载荷数据
     * @param device
     * @param hxData
     */
    void onPayload(BluetoothDevice device, FormattedData hxData);

    /**
     * 已校验的载荷数据
     * @param device 设备信息
     * @param hxData  解析后的数据
     * @param protocolFlags
     */
    void onPayloadFlagged(BluetoothDevice device, FormattedData hxData, Integer protocolFlags);

    /**
     * 设备产生控制数据
     * @param device 设备信息
     * @param hxData  解析后的数据
     */
    void onControl(BluetoothDevice device, FormattedData hxData);
}
