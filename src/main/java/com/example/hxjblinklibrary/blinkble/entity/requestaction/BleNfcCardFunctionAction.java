/*
 * Holds the arguments of the NFC card function command. CommandData.dataNfcCardFunction writes
 * functionType as one byte, then the bytes decoded from functionParam.
 */
package com.example.hxjblinklibrary.blinkble.entity.requestaction;

/**
 * Runs an NFC card function.
 */
public class BleNfcCardFunctionAction extends BlinkyAction {
    /**
     * Function type
     */
    private int functionType;
    /**
     * Function parameters, hex
     */
    private String functionParam;

    public int getFunctionType() {
        return functionType;
    }

    public void setFunctionType(int functionType) {
        this.functionType = functionType;
    }

    public String getFunctionParam() {
        return functionParam;
    }

    /**
     * A null parameter adds no bytes, so the function type is the whole payload.
     */
    public void setFunctionParam(String functionParam) {
        this.functionParam = functionParam;
    }
}
