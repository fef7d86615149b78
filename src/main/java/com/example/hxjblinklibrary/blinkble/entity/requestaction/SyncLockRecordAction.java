/*
 * Holds the record window for the sync command. CommandData.dataSyncLockRecord writes start and
 * then count, each as two big-endian bytes.
 */
package com.example.hxjblinklibrary.blinkble.entity.requestaction;

/**
 * Reads lock records.
 */
public class SyncLockRecordAction extends BlinkyAction {
    /**
     * Index of the first record
     */
    private int start;
    /**
     * Number of records
     */
    private int count;

    /**
     * There is no no-argument constructor, so every instance names its window; (0, 10) asks for
     * ten records starting at index 0.
     */
    public SyncLockRecordAction(int start, int count) {
        this.start = start;
        this.count = count;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
