package com.example.hxjblinklibrary.blinkble.entity.requestaction;

/**
 * Sends a lift to a floor.
 */
public class LiftGoNumberAction extends BlinkyAction {
    /**
     * Floor number
     */
    private int floorNumber;

    public int getFloorNumber() {
        return floorNumber;
    }

    public void setFloorNumber(int floorNumber) {
        this.floorNumber = floorNumber;
    }
}
