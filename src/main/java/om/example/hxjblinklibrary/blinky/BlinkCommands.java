/*
 * Declares the command set an implementation offers for a Bluetooth device: connecting and
 * disconnecting, setup and pairing, lock keys and records, NFC card work, system and motor
 * parameters, expiration time, alarms and data forwarded from a backend. Each command takes an
 * action object that carries its arguments, sometimes with plain extras such as a MAC string, a
 * timeout or a boolean flag. It reports back through a FunCallback instead of a return value. The
 * callback's type parameter names the result type, while a raw FunCallback marks commands with no
 * typed result. isConnect is the only member that answers directly, and setLinkCallBack registers
 * a LinkCallBack apart from the per-command callbacks.
 */
package om.example.hxjblinklibrary.blinky;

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
import com.example.hxjblinklibrary.blinkble.profile.client.FunCallback;
import com.example.hxjblinklibrary.blinkble.profile.client.LinkCallBack;
import com.example.hxjblinklibrary.blinkble.profile.data.HXData;

/**
 * Apart from isConnect, every method returns void. A caller learns of completion, failure or
 * returned data only when the implementation invokes the supplied FunCallback, so any follow-up
 * step must run from inside that callback. All commands except disConnectBle take an action from
 * the requestaction package as their first argument, and disConnectBle takes only a callback.
 */
public interface BlinkCommands {

    /**
     * Stores the listener that is separate from the FunCallback given to each command. The
     * interface offers no getter and no way to add a second listener, so what a repeated call does
     * to an earlier one is left to the implementation.
     */
    void setLinkCallBack(LinkCallBack linkCallBack);

    /**
     * 恢复出厂设置
     */
    void delDevice(final BlinkyAction arg,final FunCallback callback);

    /**
     * 设置升降机到几号
     */
    void liftGoNumber(final LiftGoNumberAction arg,final FunCallback callback);

    /**
     * 获取设备dna
     */
    void getDna(final BlinkyAction arg, final FunCallback<DnaInfo> callback);


    /**
     * 判断是否连接
     *
     * @return 是否连接
     */
    boolean isConnect();

    /**
     * 初始化设备
     */
    void addDevice(BlinkyAuthAction arg, final int timeout,final FunCallback<DnaInfo> callback);


    /**
     * 通知设备配对是否成功
     */
    void pairSuccessInd(BlinkyAction arg, final boolean isSuc, final FunCallback callback);

	/**
     * rf模块注册
     *
     * @param func 回调
     */
    void rfModuleReg(final BlinkyAction action, final String rfMac, final FunCallback<RfSignRegResult> func);

    /**
     * nfc卡设置
     *
     * @param func 回调
     */
     void nfcCardSet(final NfcCardSetAction action, final FunCallback<NfcCardSetResult> func);
    /**
     * nfc卡写入用户区
     *
     * @param func 回调
     */
    void nfcCardWrite(final NfcCardWriteAction action, final FunCallback func);
    /**
     * nfc卡读用户区
     *
     * @param func 回调
     */
    void nfcCardRead(final NfcCardReadAction action, final FunCallback<NfcCardReadResult> func);
    /**
     * nfc发卡平台地址设置
     *
     * @param func 回调
     */
    void nfcIssuerUrl(final NfcIssuerUrlAction action, final FunCallback<NfcIssuerUrlResult> func);
    /**
     * nfc属性配置及文件操作命令
     *
     * @param func 回调
     */
    void bleNfcCardFunction(final BleNfcCardFunctionAction action, final FunCallback func);
    /**
     * nfc卡片读次数
     */
    void nfcCardReadNum(BlinkyAction arg, final FunCallback<NfcCardReadNumResult> callback);

    /**
     * nfc文件下载
     *
     * @param func 回调
     */
    void nfcFileDownLoad(final NfcFileDownLoadAction action, final FunCallback<NfcFileDownLoadResult> func);
    /**
     * nfc文件更新
     *
     * @param func 回调
     */
    void nfcFileUpdate(final NfcFileUpdateAction action, final FunCallback func);

    /**
     * 推杆电机配置（获取）
     */
    void getMotorSysParam(BlinkyAction arg, FunCallback<MotorSysParamResult> callback);

    /**
     * 从后台转发的数据
     */
    void bleTransferRf(final BleTransferRfAction action, final FunCallback<HXData> callback);

    /**
     * 安装网关
     */
    void bleInstallGWIp(final BleInstallGwAction action, final FunCallback<HXData> callback);

    /**
     * 关闭报警
     */
    void turnOffAlarm(TurnOffAlramAction arg, final FunCallback<AtConfigResult> callback);

    /**
     * 增加锁配置key
     */
    void addLockKey(final AddLockKeyAction arg,final FunCallback<AddLockKeyResult> callback);

    /**
     * 其它通道锁控开启关闭
     */
    void bleSetInsideLockEle(final BleLockInsideAction arg,final FunCallback<LockInsideStateResult> callback);

    /**
     * 删除锁配置key
     */
    void delLockKey(final DelLockKeyAction arg,final FunCallback callback);

    /**
     * 启用锁key
     */
    void enableLockKey(EnableLockKeyAction arg,final FunCallback callback);

    /**
     * 修改锁key密码
     */
    void changeLockKeyPwd(ChangeKeyPwdAction arg, final FunCallback callback);


    /**
     * 同步锁key
     */
    void syncLockKey(final SyncLockKeyAction arg,final FunCallback<LockKeyResult> callback);

    /**
     * 开锁
     */
    void openLock(final OpenLockAction arg, final FunCallback<String> callback);

    /**
     * 同步锁记录
     */
    void syncLockRecord(SyncLockRecordAction arg, final FunCallback<LockRecordDataResult> callback);

    /**
     * 修改锁key
     */
    void modifyLockKey(final ModifyKeyAction arg, final FunCallback callback);

    /**
     * 开柜门
     */
    void openCard(final OpenCardAction arg, final FunCallback<String> callback);

    /**
     * 工作模式
     */
    void cabinetLockWorkMode(CabinetLockWorkModeAction action, final FunCallback callback);

    /**
     * 读取lockkey配置信息
     */
    void getKeyDetail(BlinkyAction arg, final FunCallback<LockKeyMessageResult> callback);

    /**
     * 获取系统参数
     */
    void getSysParam(BlinkyAction arg,final FunCallback<SysParamResult> callback);

    /**
     * 设置基础参数
     */
    void setSysParam(SetSysParamAction arg,final FunCallback callback);

    /**
     * 停止当前指令的发送
     */

    void abortCurrentCmd(BlinkyAction arg,final FunCallback callback);

    /**
     * 获取当前配置的到期时间
     */
    void getExpirationTime(BlinkyAction arg,final FunCallback<ExpirationTimeResult> callback);

    /**
     * 设置到期时间
     */
    void setExpirationTime(SetExpirationTimeAction arg,final FunCallback callback);

    /**
     * 设置zone值
     */
    void dataSetZoneValue(SetZoneValueAction arg,final FunCallback callback);

    /**
     * 临时key删除
     */
    void dataDelTempKey(BlinkyAction arg,String isDelAll,final FunCallback callback);


    /**
     * 断开蓝牙连接
     */
    void disConnectBle(final FunCallback callback);

    /**
     * 同步时间
     */
    void syncLockTime(BlinkyAction arg, final FunCallback callback);

    /**
     * at配置
     */
    void setATConfig(ATConfigAction arg, final FunCallback<AtConfigResult> callback);

    /**
     * 连接蓝牙
     */
    void connectBle(final BlinkyAction arg,final FunCallback callback);

    /**
     * 获取锁记录数量
     */
    void getRecordNum(final BlinkyAction arg,final FunCallback<Integer> callback);

    /**
     * 设置心跳
     */
    void setHeartbeat(HeartbeatAction arg,final FunCallback callback);

    /**
     * 无线模块配对
     */
    void rfModulePairing(BlinkyAction arg,String mac,final FunCallback callback);

    /**
     * Has the same callback shape as openCard: a card-specific action in, a String result out
     * through the callback.
     */
    void closeCard(CloseCardAction arg,final FunCallback<String> callback);

    /**
     * Takes a dedicated BleCheckDeviceStateAction and delivers a GetDeviceStateResult. By
     * contrast, getSysParam and getMotorSysParam read their results using only a plain
     * BlinkyAction.
     */
    void bleCheckDeviceState(BleCheckDeviceStateAction arg, final FunCallback<GetDeviceStateResult> callback);

    /**
     * Takes a plain BlinkyAction and a raw FunCallback, the same parameter shape as connectBle, so
     * it signals success without a typed result.
     */
    void onlyConnectAuth(BlinkyAction arg,final FunCallback callback);
}
