/*
 * Pairs a payload of any type with an int code and a long timestamp. result() is a static factory
 * that only calls the constructor, and body() and code() return the stored fields.
 */
package com.example.hxjblinklibrary.blinkble.entity.reslut;

public final class LockRecordResult<E> {
    public E data;
    /**
     * The -1 and 0 initializers are always replaced at construction by the values passed to the
     * only constructor.
     */
    public int code = -1;
    public long timeStamp = 0;

    public LockRecordResult(E data, int code, long timeStamp) {
        this.data = data;
        this.code = code;
        this.timeStamp = timeStamp;
    }

    public static <E> LockRecordResult<E> result(E data, int code, long timeStamp) {
        return new LockRecordResult<>(data, code, timeStamp);
    }

    public E body() {
        return data;
    }

    public int code() {
        return code;
    }

}
