/*
 * One action feeds two different bodies. CommandData.dataSetSysParam reads only normallyOpen,
 * isSound, sysVolume and isTamperWarn, and CommandData.dataSetMotorSysParameter reads only the
 * three motor fields. Whichever body is built ignores the other group, and cmdType is written into
 * neither body.
 */
package com.example.hxjblinklibrary.blinkble.entity.requestaction;

/**
 * Sets system parameters (cmdType 2: the motor parameters).
 */
public class SetSysParamAction extends BlinkyAction {
    /**
     * 2 for the motor parameters, else the system parameters
     */
    private int cmdType;
    /**
     * Normally-open mode
     */
    private int normallyOpen;
    /**
     * Sound on
     */
    private int isSound;
    /**
     * Volume
     */
    private int sysVolume;
    /**
     * Tamper alarm on
     */
    private int isTamperWarn;
    /**
     * Motor direction
     */
    private int motorDirection;
    /**
     * Motor turn time
     */
    private int motorTurnTime;
    /**
     * Motor power
     */
    private int motorPower;

    public int getCmdType() {
        return cmdType;
    }

    public void setCmdType(int cmdType) {
        this.cmdType = cmdType;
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

    /**
     * Sent as one byte, like the other three system fields, so a volume above 255 wraps.
     */
    public void setSysVolume(int sysVolume) {
        this.sysVolume = sysVolume;
    }

    public int getIsTamperWarn() {
        return isTamperWarn;
    }

    public void setIsTamperWarn(int isTamperWarn) {
        this.isTamperWarn = isTamperWarn;
    }

    public int getMotorDirection() {
        return motorDirection;
    }

    /**
     * This is the first byte of the motor payload, ahead of motorTurnTime and motorPower.
     */
    public void setMotorDirection(int motorDirection) {
        this.motorDirection = motorDirection;
    }

    public int getMotorTurnTime() {
        return motorTurnTime;
    }

    /**
     * This is the only two-byte motor field. It is sent big-endian as its low 16 bits, so 1500
     * goes out as 0x05 0xDC.
     */
    public void setMotorTurnTime(int motorTurnTime) {
        this.motorTurnTime = motorTurnTime;
    }

    public int getMotorPower() {
        return motorPower;
    }

    public void setMotorPower(int motorPower) {
        this.motorPower = motorPower;
    }
}
