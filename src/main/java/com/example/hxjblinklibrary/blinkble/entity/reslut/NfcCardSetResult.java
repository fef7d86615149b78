/*
 * Holds a computed simulation data string and its byte length as two independent fields. Nothing
 * here derives dataLength from simulationData, so whoever fills the object must set both
 * consistently.
 */
package com.example.hxjblinklibrary.blinkble.entity.reslut;

/**
 * 计算CRC模拟数据
 */
public class NfcCardSetResult {

    /**
     * 计算结果
     */
    public String simulationData;


    /**
     * 计算数据字节长度
     */
    public int dataLength;

    public NfcCardSetResult() {
    }

    public String getSimulationData() {
        return simulationData;
    }

    public void setSimulationData(String simulationData) {
        this.simulationData = simulationData;
    }

    public int getDataLength() {
        return dataLength;
    }

    public void setDataLength(int dataLength) {
        this.dataLength = dataLength;
    }
}
