package om.example.hxjblinklibrary.callback;

import android.bluetooth.BluetoothDevice;

import com.example.hxjblinklibrary.blinkble.entity.Response;
import com.example.hxjblinklibrary.blinkble.profile.data.FormattedData;

/**
 * Receivers for decrypted packets. RawNotifyDataCallback.dispatch calls exactly one of these per
 * packet, picked by the command value. The session and AES key packages also get the key index from
 * byte 5.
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
     * AES key package (cmd 241)
     * @param device
     * @param hxData
     * @param keyIndex
     */
    void onAesKeyPackage(BluetoothDevice device, FormattedData hxData, Integer keyIndex);

    /**
     * Protocol data the lock sends on its own (cmd 10)
     * @param device
     * @param hxData
     */
    void onProtocolData(BluetoothDevice device, FormattedData hxData);

    /**
     * Session package (cmd 240)
     * @param device 设备信息
     * @param hxData  解析后的数据
     * @param keyIndex
     */
    void handleSessionPackage(BluetoothDevice device, FormattedData hxData, Integer keyIndex);

    /**
     * 设备产生控制数据
     * @param device 设备信息
     * @param hxData  解析后的数据
     */
    void onControl(BluetoothDevice device, FormattedData hxData);
}
