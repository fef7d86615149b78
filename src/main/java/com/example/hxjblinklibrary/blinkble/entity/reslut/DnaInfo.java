/*
 * Holds the hardware details and capability values reported for one lock as a plain mutable
 * object. Every field is public and starts at 0, 0L or null until something assigns it. Most
 * fields also have a getter and setter that read or write that same field directly, with no checks
 * or conversion, so a value written one way is seen the other way. The mac field has no such pair
 * and is used only as a field. Several int and long fields are described as bit sets, so callers
 * test single bits rather than compare whole values, and toString reports only the MAC.
 */
package com.example.hxjblinklibrary.blinkble.entity.reslut;

/**
 * 锁硬件信息
 */
public class DnaInfo {

    /**
     * 产品 Mac 地址
     */
    public String mac;
    /**
     * 代理协议版本
     */
    public int protocolVer;
    /**
     * 硬件版本
     */
    public String hardWareVer;
    /**
     * 软件版本
     */
    public String softWareVer;
    /**
     * 菜单功能
     */
    public int menuFeature;
    /**
     *0-蓝牙钥匙
     1-卡
     2-指纹
     3-密码
     */
    @Deprecated
    public int keyAddMenuType;
    /**
     * 门锁功能标记
     */
    public long lockSystemFunction;
    /**
     * 无线模块类型
     */
    public int rFMoudleType;
    /**
     * 门锁联网系统功能标记，按位表示
     */
    public long lockNetSystemFunction;
    /**
     *0门把手，1斜舌，2锁体
     */
    public int lockFunctionType;
    /**
     * 模块功能
     */
    public int MoudleFunction;
    /**
     * The module versions are plain ints, while hardWareVer and softWareVer are Strings, so
     * comparing a module version with the lock's own version needs an explicit conversion; an
     * unset module version reads as 0.
     */
    public int ModuleHardwareVer;
    public int  ModuleSoftwareVer;
    /**
     * 合并蓝牙动态口令其版本
     */
    public int OfflinePasswordVer;

    /**
     * 蓝牙二代锁型号
     */
    public int deviceType;

    /**
     * 蓝牙二代锁的支持的命令集
     */
    public int appCmdSets;

    /**
     * 二代锁初始化标志
     */
    public String initTag;

    /**
     * projectID is a long, so it can hold values beyond the int range; it stays 0 until it is
     * assigned.
     */
    public long projectID;

    /**
     * 电机工作状态
     */
    public int motorDriverMode;

    /**
     * 电机设置菜单功能支持情况
     */
    public int motorSetMenuFunction;

    /**
     * 功能标记，按位表示
     */
    @Deprecated
    public int functionFlag;

    /**
     * 系统语言
     */
    @Deprecated
    public int sysLanguage;

    /**
     * 系统支持的语言情况，按位表示
     */
    public int supportSystemLanguage;

    /**
     * 门锁能录入的最大用户数
     */
    public  int maximumUserNum;

    /**
     * 指纹已录入数量
     */
    public  int fingerPrintfNum;

    /**
     * 长密码范围
     */
    public int passwordNumRange;

    /**
     * 蓝牙NFC模拟卡信息
     */
    public int bleSmartCardNfcFunction;

    /**
     * NFC授权管理员卡
     */
    public String authorizedRoot;

    /**
     * NFC授权普通用户卡
     */
    public String authorizedUser;

    /**
     * NFC授权临时用户卡
     */
    public String authorizedTempUser;

    /**
     * RFModuleMac is text like mac but kept separate from it; setting one never changes the other.
     */
    public String RFModuleMac;

    /**
     * The field name is capitalized, and setBleActiveTimes assigns it without this. because its
     * parameter differs only in case; renaming the parameter to the field's exact name would turn
     * that line into a self-assignment that leaves the field at 0.
     */
    public int BleActiveTimes ;

    /**
     * 标明产品是否支持宾馆功能
     */
    public int hotelFunctionEn;

    /**
     * 标明产品是否支持学校功能（即常开模式锁门后限制身份钥匙开门功能）
     */
    public int schoolOpenNormorl;

    /**
     * 标明产品是否支持第三方模块
     */
    public int wisapartmentCardFunction;

    /**
     * DNA AES128 密钥
     */
    public String dnaAes128Key;

    /**
     * 表示锁最大音量
     */
    public int maximumVolume;

    /**
     * 智能柜锁支持的功能
     */
    public int cabinetLock;

    public String getRFModuleMac() {
        return RFModuleMac;
    }

    /**
     * The parameter has exactly the field's name, so this. is what makes the assignment reach the
     * field rather than the parameter.
     */
    public void setRFModuleMac(String RFModuleMac) {
        this.RFModuleMac = RFModuleMac;
    }

    public int getBleSmartCardNfcFunction() {
        return bleSmartCardNfcFunction;
    }

    public void setBleSmartCardNfcFunction(int bleSmartCardNfcFunction) {
        this.bleSmartCardNfcFunction = bleSmartCardNfcFunction;
    }

    public String getAuthorizedRoot() {
        return authorizedRoot;
    }

    public void setAuthorizedRoot(String authorizedRoot) {
        this.authorizedRoot = authorizedRoot;
    }

    public String getAuthorizedUser() {
        return authorizedUser;
    }

    public void setAuthorizedUser(String authorizedUser) {
        this.authorizedUser = authorizedUser;
    }

    public String getAuthorizedTempUser() {
        return authorizedTempUser;
    }

    public void setAuthorizedTempUser(String authorizedTempUser) {
        this.authorizedTempUser = authorizedTempUser;
    }

    public int  getBleActiveTimes() {
        return BleActiveTimes;
    }

    public void setBleActiveTimes(int  bleActiveTimes) {
        BleActiveTimes = bleActiveTimes;
    }

    public String getInitTag() {
        return initTag;
    }

    public void setInitTag(String initTag) {
        this.initTag = initTag;
    }

    public int getProtocolVer() {
        return protocolVer;
    }

    public void setProtocolVer(int protocolVer) {
        this.protocolVer = protocolVer;
    }

    /**
     * Treat the value as a bit set and test bits with a long mask, (value & (1L << n)) != 0; with
     * an int mask, 1 << 35 wraps to 1 << 3, which is 8, so bit 35 would be read as bit 3.
     */
    public long getLockSystemFunction() {
        return lockSystemFunction;
    }

    public void setLockSystemFunction(long lockSystemFunction) {
        this.lockSystemFunction = lockSystemFunction;
    }

    public int getKeyAddMenuType() {
        return keyAddMenuType;
    }

    public void setKeyAddMenuType(int keyAddMenuType) {
        this.keyAddMenuType = keyAddMenuType;
    }

    public int getMenuFeature() {
        return menuFeature;
    }

    public void setMenuFeature(int menuFeature) {
        this.menuFeature = menuFeature;
    }

    public String getHardWareVer() {
        return hardWareVer;
    }

    public void setHardWareVer(String hardWareVer) {
        this.hardWareVer = hardWareVer;
    }

    /**
     * The accessor names copy the field rFMoudleType exactly, with a lower-case r after get or
     * set, so callers must use that spelling.
     */
    public int getrFMoudleType() {
        return rFMoudleType;
    }

    public void setrFMoudleType(int rFMoudleType) {
        this.rFMoudleType = rFMoudleType;
    }

    /**
     * The same long-mask rule applies here; this set is stored apart from lockSystemFunction and
     * neither is derived from the other.
     */
    public long getLockNetSystemFunction() {
        return lockNetSystemFunction;
    }

    public void setLockNetSystemFunction(long lockNetSystemFunction) {
        this.lockNetSystemFunction = lockNetSystemFunction;
    }

    public int getLockFunctionType() {
        return lockFunctionType;
    }

    public void setLockFunctionType(int lockFunctionType) {
        this.lockFunctionType = lockFunctionType;
    }

    public int getMoudleFunction() {
        return MoudleFunction;
    }

    /**
     * This assigns the capitalized field MoudleFunction without this., relying on the parameter's
     * lower-case first letter; the module version setters and setOfflinePasswordVer follow the
     * same pattern.
     */
    public void setMoudleFunction(int moudleFunction) {
        MoudleFunction = moudleFunction;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getModuleHardwareVer() {
        return ModuleHardwareVer;
    }

    public void setModuleHardwareVer(int moduleHardwareVer) {
        ModuleHardwareVer = moduleHardwareVer;
    }

    public int getModuleSoftwareVer() {
        return ModuleSoftwareVer;
    }

    public void setModuleSoftwareVer(int moduleSoftwareVer) {
        ModuleSoftwareVer = moduleSoftwareVer;
    }

    public int getOfflinePasswordVer() {
        return OfflinePasswordVer;
    }

    public void setOfflinePasswordVer(int offlinePasswordVer) {
        OfflinePasswordVer = offlinePasswordVer;
    }

    public int getAppCmdSets() {
        return appCmdSets;
    }

    public void setAppCmdSets(int appCmdSets) {
        this.appCmdSets = appCmdSets;
    }

    public long getProjectID() {
        return projectID;
    }

    public void setProjectID(long projectID) {
        this.projectID = projectID;
    }

    public int getFunctionFlag() {
        return functionFlag;
    }

    public void setFunctionFlag(int functionFlag) {
        this.functionFlag = functionFlag;
    }

    public int getSysLanguage() {
        return sysLanguage;
    }

    public void setSysLanguage(int sysLanguage) {
        this.sysLanguage = sysLanguage;
    }

    public int getSupportSystemLanguage() {
        return supportSystemLanguage;
    }

    public void setSupportSystemLanguage(int supportSystemLanguage) {
        this.supportSystemLanguage = supportSystemLanguage;
    }

    public int getMaximumUserNum() {
        return maximumUserNum;
    }

    public void setMaximumUserNum(int maximumUserNum) {
        this.maximumUserNum = maximumUserNum;
    }

    public int getFingerPrintfNum() {
        return fingerPrintfNum;
    }

    public void setFingerPrintfNum(int fingerPrintfNum) {
        this.fingerPrintfNum = fingerPrintfNum;
    }

    public int getPasswordNumRange() {
        return passwordNumRange;
    }

    public void setPasswordNumRange(int passwordNumRange) {
        this.passwordNumRange = passwordNumRange;
    }

    public int getHotelFunctionEn() {
        return hotelFunctionEn;
    }

    public void setHotelFunctionEn(int hotelFunctionEn) {
        this.hotelFunctionEn = hotelFunctionEn;
    }

    public String getSoftWareVer() {
        return softWareVer;
    }

    public void setSoftWareVer(String softWareVer) {
        this.softWareVer = softWareVer;
    }

    public int getSchoolOpenNormorl() {
        return schoolOpenNormorl;
    }

    public void setSchoolOpenNormorl(int schoolOpenNormorl) {
        this.schoolOpenNormorl = schoolOpenNormorl;
    }

    public int getWisapartmentCardFunction() {
        return wisapartmentCardFunction;
    }

    public void setWisapartmentCardFunction(int wisapartmentCardFunction) {
        this.wisapartmentCardFunction = wisapartmentCardFunction;
    }

    /**
     * The key string is returned exactly as it was stored; no length, format or encoding checks
     * happen in this class.
     */
    public String getDnaAes128Key() {
        return dnaAes128Key;
    }

    public void setDnaAes128Key(String dnaAes128Key) {
        this.dnaAes128Key = dnaAes128Key;
    }

    public int getCabinetLock() {
        return cabinetLock;
    }

    public void setCabinetLock(int cabinetLock) {
        this.cabinetLock = cabinetLock;
    }

    public int getMaximumVolume() {
        return maximumVolume;
    }

    public void setMaximumVolume(int maximumVolume) {
        this.maximumVolume = maximumVolume;
    }

    public int getMotorDriverMode() {
        return motorDriverMode;
    }

    public void setMotorDriverMode(int motorDriverMode) {
        this.motorDriverMode = motorDriverMode;
    }

    public int getMotorSetMenuFunction() {
        return motorSetMenuFunction;
    }

    public void setMotorSetMenuFunction(int motorSetMenuFunction) {
        this.motorSetMenuFunction = motorSetMenuFunction;
    }

    /**
     * Only mac is printed, so logging a DnaInfo shows no key, versions or flags, and a null mac
     * prints as mac='null'.
     */
    @Override
    public String toString() {
        return "DnaInfo{" +
                "mac='" + mac + '\'' +
                '}';
    }
}
