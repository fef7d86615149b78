/*
 * Validates, decrypts and routes raw notification packets. onDataReceived checks the length and a
 * trailing two-byte checksum, then asks resolveString for the key that matches the index at offset
 * 5. It decrypts the bytes between the seven-byte header and the checksum and hands the result to
 * dispatch, which calls exactly one ResponseHandler method. Subclasses supply the handlers and the
 * key lookup, and toResponse turns a formatted packet into a Response for them.
 */
package om.example.hxjblinklibrary.callback;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.example.hxjblinklibrary.blinkble.entity.Response;
import com.example.hxjblinklibrary.blinkble.profile.data.CommandData;
import com.example.hxjblinklibrary.blinkble.profile.data.FormattedData;
import com.example.hxjblinklibrary.blinkble.profile.data.HXData;

import java.util.Arrays;

import no.nordicsemi.android.ble.callback.profile.ProfileDataCallback;
import no.nordicsemi.android.ble.data.Data;

import om.example.hxjblinklibrary.crypto.Decryptor;
import om.example.hxjblinklibrary.crypto.Checksum;
import om.example.hxjblinklibrary.result.ResultParser;

public abstract class RawNotifyDataCallback implements ProfileDataCallback, ResponseHandler,DeviceStringResolver {
    @Override
    public void onDataReceived(BluetoothDevice device, Data data) {
        HXData hxData = new HXData(data.getValue());
        // A packet shorter than 7 bytes cannot hold the two-byte key index at offset 5, so it is
        // rejected before any parsing.
        if(hxData.size()<7){
            onInvalidDataReceived(device, data);
            return;
        }
        // 末尾两字节为校验值（格式 18）
        int crc = hxData.getIntValue(HXData.FORMAT_UINT16,hxData.size()-2);
        // The checksum covers every byte except the last two. A mismatch, or any exception during
        // key lookup or decryption, falls through to onInvalidDataReceived at the end.
        int realCrc = Checksum.calculate(Arrays.copyOfRange(hxData.getValue(),0,data.size()-2));
        if(crc==realCrc){
            try{
                // The key index is the UINT16 at offsets 5–6. It selects the decryption key and is
                // also passed on to dispatch.
                Integer liKeyIndex = hxData.getIntValue(HXData.FORMAT_UINT16,5);
                String  key= resolveString(device, liKeyIndex);
                // The ciphertext runs from offset 7 up to the checksum. For example, a 20-byte
                // packet decrypts bytes 7 through 17, which is 11 bytes.
                byte[] decrypted=Decryptor.decrypt(key,
                        Arrays.copyOfRange(hxData.getValue(),7,hxData.getValue().length-2));
                HXData hxDataShell=new HXData(decrypted);
                FormattedData formattedData = new FormattedData(device, hxDataShell);
                dispatch(device, formattedData, liKeyIndex);
                // Returning here keeps a packet that was dispatched from also being reported as
                // invalid.
                return;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        onInvalidDataReceived(device, data);

    }

    /**
     * 分发解密后的数据
     *
     * @param device     设备信息
     * @param data       解析后的数据
     * @param liKeyIndex 密钥索引
     */
    public final void dispatch(BluetoothDevice device, FormattedData data, Integer liKeyIndex) {
        Log.i("HRawNotifyDataCallBack","receive-"+"commonParse() called with: device = [" + device + "], hxData = [" + data + "]"+", protocolFlags = [" + liKeyIndex + "]");

        // Key index 7 bypasses command routing entirely and reports an error Response for the
        // session-id command with status 224.
        if (liKeyIndex==7){
            onResponse(device, Response.error(CommandData.CMD_SESSION_ID,224));
            return;
        }

        switch (data.getCmd()) {
            case CommandData.CMD_AUTHOR:
                onControl(device,data);
                break;
            case CommandData.CMD_SESSION_ID:
                handleSessionPackage(device,data, liKeyIndex);
                break;
            case CommandData.CMD_DYNAMIC_KEY:
                onAesKeyPackage(device,data, liKeyIndex);
                break;
            case CommandData.CMD_EVENT_REPORT:
                onProtocolData(device,data);
                break;
            default:
                onFormattedData(device,data);
                break;
        }
    }


    public Response toResponse(FormattedData formattedData){
        HXData hxData=formattedData.getBody();
        int cmd=formattedData.getCmd();
        int cmdVersion=formattedData.getCmdVersion();
        int status=formattedData.getStatus();
        // Only statuses 0x01, 0x10, 0x11 and 0x0f count as success and get their body parsed by
        // command and version. Any other status yields an error Response; for example, status 0x02
        // gives Response.error(cmd, 2).
        if(status == 0x01 || status == 0x10 || status == 0x11 || status == 0x0f)
            return Response.response(cmd,status,ResultParser.parseByType(cmd,cmdVersion,hxData));
        else
            return Response.error(cmd,status);
    }
}
