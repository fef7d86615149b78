/*
 * Holds a snapshot of a lock's system parameters as public mutable fields, each also reachable
 * through a getter and setter that copy the value straight in or out with no range checks. Most
 * states are plain ints whose values are listed in the field comments, such as lockOpen 0 to 3 and
 * normallyOpen 0 or 1. The two long fields hold function flag sets. toString lists all 25 fields
 * in declaration order for logging.
 */
package com.example.hxjblinklibrary.blinkble.entity.reslut;

/**
 * 锁系统参数
 */
public class SysParamResult {

    /**
     * 执行命令成功与否(0-待层,1-上锁,2-开锁,3-胁迫报警)
     */
    public int lockOpen;
    /**
     * 0-常开关,1-开启常开器
     */
    public int normallyOpen;
    /**
     * 声音
     */
    public int isSound;
    /**
     * 音量
     */
    public int sysVolume;
    /**
     *防撬报警
     */
    public int isTamperWarn;
    /**
     *电量不足报警
     */
    public int isLockCoreWarn;
    /**
     * 锁舌状态
     */
    public int isLock;
    /**
     * 电池盖
     */
    public int isLockCap;
    /**
     * 初始化状态
     */
    public int initStatus;
    /**
     * 系统时间
     */
    public String sysTime;
    /**
     * 系统时间与格林尼治时间相差的时区
     */
    public int TimezoneOffset;
    /**
     * 电量
     */
    public int electricNum;
    /**
     * These two ints have no documented values in this class; they are stored and returned
     * unchanged and read 0 until set.
     */
    public int noPowerOpenNo;
    public int noOpenKey;
    /**
     * 常开器状态
     */
    public int normallyOpenFlag;
    /**
     * None of these six flags lists its values here, and each defaults to 0, so a 0 cannot be told
     * apart from a flag that was never filled in.
     */
    public int isLockFlag;
    public int bigBoltFlag;
    public int boltFlag;
    public int isNoOpenFlag;
    public int isCover;
    public int isClose;
    /**
     * 撞锁报警
     */
    public int coreFlag;
    /**
     * 系统默认语音
     */
    public int systemLanguage;

    /**
     * 锁系统功能
     */
    public long lockSystemFunction;


    /**
     * 锁系统功能2
     */
    public long lockNetSystemFunction2;

    /**
     * A new SysParamResult already reads lockOpen as 0, which the field comment gives a meaning,
     * so an unfilled object looks like a real 0 state.
     */
    public int getLockOpen() {
        return lockOpen;
    }

    public void setLockOpen(int lockOpen) {
        this.lockOpen = lockOpen;
    }

    public int getNormallyOpen() {
        return normallyOpen;
    }

    public void setNormallyOpen(int normallyOpen) {
        this.normallyOpen = normallyOpen;
    }

    public int getIsSound() {
        return isSound;
    }

    public void setIsSound(int isSound) {
        this.isSound = isSound;
    }

    public int getSysVolume() {
        return sysVolume;
    }

    public void setSysVolume(int sysVolume) {
        this.sysVolume = sysVolume;
    }

    public int getIsTamperWarn() {
        return isTamperWarn;
    }

    public void setIsTamperWarn(int isTamperWarn) {
        this.isTamperWarn = isTamperWarn;
    }

    public int getIsLockCoreWarn() {
        return isLockCoreWarn;
    }

    public void setIsLockCoreWarn(int isLockCoreWarn) {
        this.isLockCoreWarn = isLockCoreWarn;
    }

    public int getIsLock() {
        return isLock;
    }

    public void setIsLock(int isLock) {
        this.isLock = isLock;
    }

    public int getIsLockCap() {
        return isLockCap;
    }

    public void setIsLockCap(int isLockCap) {
        this.isLockCap = isLockCap;
    }

    public int getInitStatus() {
        return initStatus;
    }

    public void setInitStatus(int initStatus) {
        this.initStatus = initStatus;
    }

    public String getSysTime() {
        return sysTime;
    }

    /**
     * The time is kept as text exactly as given; no parsing or format check happens here.
     */
    public void setSysTime(String sysTime) {
        this.sysTime = sysTime;
    }

    public int getTimezoneOffset() {
        return TimezoneOffset;
    }

    /**
     * This writes the capitalized field TimezoneOffset without this., relying on the parameter's
     * lower-case first letter to tell the two apart.
     */
    public void setTimezoneOffset(int timezoneOffset) {
        TimezoneOffset = timezoneOffset;
    }

    public int getElectricNum() {
        return electricNum;
    }

    public void setElectricNum(int electricNum) {
        this.electricNum = electricNum;
    }

    public int getNoPowerOpenNo() {
        return noPowerOpenNo;
    }

    public void setNoPowerOpenNo(int noPowerOpenNo) {
        this.noPowerOpenNo = noPowerOpenNo;
    }

    public int getNoOpenKey() {
        return noOpenKey;
    }

    public void setNoOpenKey(int noOpenKey) {
        this.noOpenKey = noOpenKey;
    }

    public int getNormallyOpenFlag() {
        return normallyOpenFlag;
    }

    public void setNormallyOpenFlag(int normallyOpenFlag) {
        this.normallyOpenFlag = normallyOpenFlag;
    }

    public int getIsLockFlag() {
        return isLockFlag;
    }

    public void setIsLockFlag(int isLockFlag) {
        this.isLockFlag = isLockFlag;
    }

    public int getBigBoltFlag() {
        return bigBoltFlag;
    }

    public void setBigBoltFlag(int bigBoltFlag) {
        this.bigBoltFlag = bigBoltFlag;
    }

    public int getBoltFlag() {
        return boltFlag;
    }

    public void setBoltFlag(int boltFlag) {
        this.boltFlag = boltFlag;
    }

    public int getIsNoOpenFlag() {
        return isNoOpenFlag;
    }

    public void setIsNoOpenFlag(int isNoOpenFlag) {
        this.isNoOpenFlag = isNoOpenFlag;
    }

    public int getIsCover() {
        return isCover;
    }

    public void setIsCover(int isCover) {
        this.isCover = isCover;
    }

    public int getIsClose() {
        return isClose;
    }

    public void setIsClose(int isClose) {
        this.isClose = isClose;
    }

    public int getCoreFlag() {
        return coreFlag;
    }

    public void setCoreFlag(int coreFlag) {
        this.coreFlag = coreFlag;
    }

    public int getSystemLanguage() {
        return systemLanguage;
    }

    public void setSystemLanguage(int systemLanguage) {
        this.systemLanguage = systemLanguage;
    }

    /**
     * Test flag bits with a long mask such as 1L << n; an int mask wraps once n reaches 32, so bit
     * 40 would be read as bit 8.
     */
    public long getLockSystemFunction() {
        return lockSystemFunction;
    }

    public void setLockSystemFunction(long lockSystemFunction) {
        this.lockSystemFunction = lockSystemFunction;
    }

    public long getLockNetSystemFunction2() {
        return lockNetSystemFunction2;
    }

    public void setLockNetSystemFunction2(long lockNetSystemFunction2) {
        this.lockNetSystemFunction2 = lockNetSystemFunction2;
    }

    /**
     * String concatenation prints a null sysTime as sysTime='null', and the longs print in
     * decimal, so flag bits must be decoded by hand.
     */
    @Override
    public String toString() {
        return "SysParamResult{" +
                "lockOpen=" + lockOpen +
                ", normallyOpen=" + normallyOpen +
                ", isSound=" + isSound +
                ", sysVolume=" + sysVolume +
                ", isTamperWarn=" + isTamperWarn +
                ", isLockCoreWarn=" + isLockCoreWarn +
                ", isLock=" + isLock +
                ", isLockCap=" + isLockCap +
                ", initStatus=" + initStatus +
                ", sysTime='" + sysTime + '\'' +
                ", TimezoneOffset=" + TimezoneOffset +
                ", electricNum=" + electricNum +
                ", noPowerOpenNo=" + noPowerOpenNo +
                ", noOpenKey=" + noOpenKey +
                ", normallyOpenFlag=" + normallyOpenFlag +
                ", isLockFlag=" + isLockFlag +
                ", bigBoltFlag=" + bigBoltFlag +
                ", boltFlag=" + boltFlag +
                ", isNoOpenFlag=" + isNoOpenFlag +
                ", isCover=" + isCover +
                ", isClose=" + isClose +
                ", coreFlag=" + coreFlag +
                ", systemLanguage=" + systemLanguage +
                ", lockSystemFunction=" + lockSystemFunction +
                ", lockNetSystemFunction2=" + lockNetSystemFunction2 +
                '}';
    }
}
