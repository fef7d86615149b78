/*
 * Holds the cabinet to close. CommandData.dataCloseCard sends only the low byte of cabinetNo, so
 * numbers above 255 wrap.
 */
package com.example.hxjblinklibrary.blinkble.entity.requestaction;

/**
 * Closes a cabinet.
 */
public class CloseCardAction extends BlinkyAction {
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
