package com.example.hxjblinklibrary.blinkble.entity.reslut;

/**
 * A registered RF module.
 */
public class RfSignRegResult {
    /**
     * Module MAC, 12 lower-case hex digits
     */
    public String rfModuleMac;

    /**
     * Module type
     */
    public int rfModuleType;
}
