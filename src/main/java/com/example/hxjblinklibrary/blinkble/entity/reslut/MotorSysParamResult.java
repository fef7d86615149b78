package com.example.hxjblinklibrary.blinkble.entity.reslut;

/**
 * Motor parameters.
 */
public class MotorSysParamResult {
    /**
     * Motor direction
     */
    public int motorDirection;

    /**
     * Motor turn time
     */
    public int motorTurnTime;

    /**
     * Motor power
     */
    public int motorPower;
}
