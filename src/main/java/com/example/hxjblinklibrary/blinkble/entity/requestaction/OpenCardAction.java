/*
 * Holds the cabinet to open. CommandData.dataopenCard sends only the low byte of cabinetNo, so
 * numbers above 255 wrap.
 */
package com.example.hxjblinklibrary.blinkble.entity.requestaction;

/**
 * Opens a cabinet.
 */
public class OpenCardAction extends BlinkyAction {
    /**
     * Cabinet number
     */
    private int cabinetNo;

    public int getCabinetNo() {
        return cabinetNo;
    }

    public void setCabinetNo(int cabinetNo) {
        this.cabinetNo = cabinetNo;
    }
}
