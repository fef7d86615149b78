package com.example.hxjblinklibrary.blinkble.profile.data;

import no.nordicsemi.android.ble.data.Data;

/**
 * Writable HXData: values are written big-endian, as HXData reads them. The encypt* methods stamp
 * the session fields into this plain body and frame it with CommonProtocolEncoder.
 */
public class HXMutableData extends HXData {

    public HXMutableData(byte[] data) {
        super(data);
    }

    /**
     * Writes value in the given integer format (UINT8..UINT64 0x11..0x18, SINT8..SINT64
     * 0x21..0x28) at offset; signed values are written in two's complement.
     */
    public void setValue(int value, int formatType, int offset) {
        setValue((long) value, formatType, offset);
    }

    /**
     * Long form of {@link #setValue(int, int, int)}, for unsigned 32-bit values above
     * Integer.MAX_VALUE.
     */
    public void setValue(long value, int formatType, int offset) {
        int kind = formatType & 0xF0;
        if (kind != 0x10 && kind != 0x20) {
            throw new IllegalArgumentException("not an integer format: " + formatType);
        }
        int len = getTypeLen(formatType);
        for (int i = 0; i < len; i++) {
            mValue[offset + len - 1 - i] = (byte) (value >>> (8 * i));
        }
    }

    /**
     * Copies bytes into this value at offset.
     */
    public void setBytes(byte[] bytes, int offset) {
        System.arraycopy(bytes, 0, mValue, offset, bytes.length);
    }

    /**
     * Frames this body under the default key (key index 1).
     */
    public Data encyptInit01(String key, long sessionId) {
        setValue(sessionId, FORMAT_UINT32, 0);
        return CommonProtocolEncoder.create(1, key, this);
    }

    /**
     * Frames this body under the DNA key (key index 2).
     */
    public Data encyptDna02(String key, long sessionId) {
        setValue(sessionId, FORMAT_UINT32, 0);
        return CommonProtocolEncoder.create(2, key, this);
    }

    /**
     * Frames this body under the session key (key index 3), with keyGroupId as appUserId.
     */
    public Data encyptFun03(String key, long sessionId, int keyGroupId) {
        setValue(sessionId, FORMAT_UINT32, 0);
        setValue(keyGroupId, FORMAT_UINT16, 9);
        return CommonProtocolEncoder.create(3, key, this);
    }
}
