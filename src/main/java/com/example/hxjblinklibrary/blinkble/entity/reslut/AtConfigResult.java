package com.example.hxjblinklibrary.blinkble.entity.reslut;

/**
 * One piece of an AT command reply.
 */
public class AtConfigResult {
    /**
     * Number of this piece, from 1
     */
    public int numParam;

    /**
     * Number of pieces
     */
    public int totalParam;

    /**
     * Bytes of this piece, hex
     */
    public String param;

    public int getNumParam() {
        return numParam;
    }

    public int getTotalParam() {
        return totalParam;
    }

    public String getParam() {
        return param;
    }
}
