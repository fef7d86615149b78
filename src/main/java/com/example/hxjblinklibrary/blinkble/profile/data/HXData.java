package com.example.hxjblinklibrary.blinkble.profile.data;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Parcel;
import android.os.Parcelable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 自定义的Data类管理数据，方便扩充和统一
 */
public class HXData implements Parcelable {

    /**
     * May be null. size() then reports 0, so the readers return null or "" instead of throwing.
     */
    public byte[] mValue;

    /** Hex digits used by toHexString() and toString(). */
    public static char[] HEX_ARRAY     = "0123456789ABCDEF".toCharArray();
    /**
     * This format represents an 8-bit unsigned integer.
     */
    public static final int FORMAT_UINT8 = 0x11;

    /**
     * This format represents a 16-bit unsigned integer.
     */
    public static final int FORMAT_UINT16 = 0x12;

    /**
     * This format represents a 24-bit unsigned integer.
     */
    public static final int FORMAT_UINT24 = 0x13;

    /**
     * This format represents a 32-bit unsigned integer.
     */
    public static final int FORMAT_UINT32 = 0x14;

    /**
     * This format represents a 40-bit unsigned integer.
     */
    public static final int FORMAT_UINT40 = 0x15;

    /**
     * This format represents a 48-bit unsigned integer.
     */
    public static final int FORMAT_UINT48 = 0x16;

    /**
     * This format represents a 56-bit unsigned integer.
     */
    public static final int FORMAT_UINT56 = 0x17;

    /**
     * This format represents a 64-bit unsigned integer.
     */
    public static final int FORMAT_UINT64 = 0x18;

    /**
     * This format represents an 8-bit signed integer.
     */
    public static final int FORMAT_SINT8 = 0x21;

    /**
     * This format represents a 16-bit signed integer.
     */
    public static final int FORMAT_SINT16 = 0x22;

    /**
     * This format represents a 24-bit signed integer.
     */
    public static final int FORMAT_SINT24 = 0x23;

  /**
   * This format represents a 32-bit signed integer.
   */
  public static final int FORMAT_SINT32 = 0x24;

  /**
   * This format represents a 40-bit signed integer.
   */
  public static final int FORMAT_SINT40 = 0x25;

  /**
   * This format represents a 48-bit signed integer.
   */
  public static final int FORMAT_SINT48 = 0x26;

  /**
   * This format represents a 56-bit signed integer.
   */
  public static final int FORMAT_SINT56 = 0x27;

  /**
   * This format represents a 64-bit signed integer.
   */
  public static final int FORMAT_SINT64 = 0x28;



  /**
   * This format represents a 16-bit float.
   */
  public static final int FORMAT_SFLOAT = 0x32;

  /**
   * This format represents a 32-bit float.
   */
  public static final int FORMAT_FLOAT = 0x34;

  public HXData() {
        mValue = null;
    }

    /**
     * The array is kept by reference, so later changes to it show through this object.
     */
    public HXData(byte[] value) {
        mValue = value;
    }

    public static HXData from(final BluetoothGattCharacteristic characteristic) {
        return new HXData(characteristic.getValue());
    }

    public static HXData from(final BluetoothGattDescriptor descriptor) {
        return new HXData(descriptor.getValue());
    }

    /**
     * getBytes uses the platform default charset.
     */
    public static HXData from(final String value) {
        return new HXData(value.getBytes());
    }

    /**
     * Reads the array in the same form writeToParcel writes it.
     */
    public HXData(final Parcel in) {
        mValue = in.createByteArray();
    }

    public byte[] getValue() {
        return mValue;
    }

    public int size() {
        return mValue != null ? mValue.length : 0;
    }

    /**
     * Multi-byte fields are read big-endian, with the byte at offset the most significant: {0x12,
     * 0x34} as UINT16 gives 0x1234 = 4660. Returns null when the field would run past the end or
     * the format is not one of the 8- to 32-bit integer ones.
     */
    public Integer getIntValue(@ValueFormat final int formatType, final int offset) {
        if (offset + getTypeLen(formatType) > size()) return null;
        switch (formatType) {
            case FORMAT_UINT8:
                return unsignedByteToInt(mValue[offset]);

            case FORMAT_UINT16:
                return unsignedBytesToInt(mValue[offset + 1], mValue[offset]);

            case FORMAT_UINT24:
                return unsignedBytesToInt(mValue[offset + 2], mValue[offset + 1],
                        mValue[offset], (byte) 0);

            case FORMAT_UINT32:
                return unsignedBytesToInt(mValue[offset + 3], mValue[offset + 2],
                        mValue[offset + 1], mValue[offset]);
          


            // Signed formats sign-extend from the field width: SINT8 0xFF gives -1, and SINT16
            // {0x80, 0x00} gives -32768.
            case FORMAT_SINT8:
                return unsignedToSigned(unsignedByteToInt(mValue[offset]), 8);

            case FORMAT_SINT16:
                return unsignedToSigned(unsignedBytesToInt(mValue[offset + 1], mValue[offset]), 16);

            case FORMAT_SINT24:
                return unsignedToSigned(unsignedBytesToInt(mValue[offset + 2], mValue[offset + 1],
                        mValue[offset], (byte) 0), 24);

            case FORMAT_SINT32:
                return unsignedToSigned(unsignedBytesToInt(mValue[offset + 3], mValue[offset + 2],
                        mValue[offset + 1], mValue[offset]), 32);

        }
        return null;
    }

    /**
     * @param offset  offset at which the string value starts
     * @return the string value from given offset to the end or <code>null</code>
     * if there is no value or offset is out of bounds
     */
    public String getStringValue(final int offset) {
        // An offset equal to the length gives an empty string; only an offset beyond it gives
        // null. Bytes are decoded with the platform default charset.
        if (mValue == null || offset > mValue.length) return null;

        byte[] strBytes = new byte[mValue.length - offset];
        for (int i = 0; i != mValue.length - offset; ++i) strBytes[i] = mValue[offset + i];
        return new String(strBytes);
    }


    /**
     * Same big-endian layout as getIntValue, for the 40- to 64-bit formats; any other format gives
     * null. UINT40 bytes 01 00 00 00 00 give 4294967296.
     */
    public Long getLongValue(@ValueFormat final int formatType, final int offset) {
        if (offset + getTypeLen(formatType) > size()) return null;
        switch (formatType) {
            case FORMAT_UINT40:
                return unsignedBytesToLong(mValue[offset + 4], mValue[offset + 3],
                        mValue[offset + 2], mValue[offset + 1], mValue[offset], (byte) 0);

            case FORMAT_UINT48:
                return unsignedBytesToLong(mValue[offset + 5], mValue[offset + 4],
                        mValue[offset + 3], mValue[offset + 2], mValue[offset + 1], mValue[offset]);

            // UINT56 pads a zero top byte and goes through the eight-byte helper.
            case FORMAT_UINT56:
                return unsignedBytesToLong(mValue[offset + 6], mValue[offset + 5],
                        mValue[offset + 4], mValue[offset + 3], mValue[offset + 2], mValue[offset + 1],
                        mValue[offset], (byte) 0);

            case FORMAT_UINT64:
                return unsignedBytesToLong(mValue[offset + 7], mValue[offset + 6], mValue[offset + 5],
                        mValue[offset + 4], mValue[offset + 3], mValue[offset + 2], mValue[offset + 1],
                        mValue[offset]);



            case FORMAT_SINT40:
                return unsignedToSigned(unsignedBytesToLong(mValue[offset + 4], mValue[offset + 3],
                        mValue[offset + 2], mValue[offset + 1], mValue[offset], (byte) 0), 40);
            case FORMAT_SINT48:
                return unsignedToSigned(unsignedBytesToLong(mValue[offset + 5], mValue[offset + 4],
                        mValue[offset + 3], mValue[offset + 2], mValue[offset + 1], mValue[offset]), 48);
            case FORMAT_SINT56:
                return unsignedToSigned(unsignedBytesToLong(mValue[offset + 6], mValue[offset + 5],
                        mValue[offset + 4], mValue[offset + 3], mValue[offset + 2], mValue[offset + 1],
                        mValue[offset], (byte) 0), 56);
            case FORMAT_SINT64:
                return unsignedToSigned(unsignedBytesToLong(mValue[offset + 7], mValue[offset + 6],
                        mValue[offset + 5], mValue[offset + 4], mValue[offset + 3], mValue[offset + 2],
                        mValue[offset + 1], mValue[offset]), 64);
        }
        return null;
    }

  /**
   * Returns the raw signed byte, or null past the end.
   */
  public Byte getByte(final int offset) {
    if (offset + 1 > size()) return null;
    else {
      return  mValue[offset];
    }
  }


    /**
     * Converts a 16-bit SFLOAT (12-bit mantissa, 4-bit exponent) to float.
     */
    public static float bytesToFloat(byte b0, byte b1) {
        // Mantissa is the low 12 bits with b0 as the low byte, and the exponent is the high nibble
        // of b1, both signed. b0=0x72, b1=0xF0 gives 114 × 10^-1 = 11.4.
        final int mantissa = unsignedToSigned(unsignedByteToInt(b0)
                + ((unsignedByteToInt(b1) & 0x0F) << 8), 12);
        final int exponent = unsignedToSigned(unsignedByteToInt(b1) >> 4, 4);
        return (float) (mantissa * Math.pow(10, exponent));
    }

    /**
     * Converts a 32-bit FLOAT (24-bit mantissa, 8-bit exponent) to float.
     */
    public static float bytesToFloat(byte b0, byte b1, byte b2, byte b3) {
        // b3 is used directly as a signed exponent: b0=0x01, b1=b2=0x00, b3=0xFE gives 1 × 10^-2.
        final int mantissa = unsignedToSigned(unsignedByteToInt(b0)
                + (unsignedByteToInt(b1) << 8)
                + (unsignedByteToInt(b2) << 16), 24);
        return (float) (mantissa * Math.pow(10, b3));
    }


    /**
     * Masking drops sign extension: (byte) 0xFF gives 255, not -1.
     */
    public static int unsignedByteToInt(byte b) {
        return b & 0xFF;
    }

    /**
     * 0xFFL keeps the result a long so later shifts past 31 bits do not wrap.
     */
    public static long unsignedByteToLong(byte b) {
        return b & 0xFFL;
    }

    /**
     * b0 is the least significant byte. getIntValue passes bytes in reverse to read big-endian.
     */
    public static int unsignedBytesToInt(byte b0, byte b1) {
        return unsignedByteToInt(b0) + (unsignedByteToInt(b1) << 8);
    }

    /**
     * A set top bit in b3 makes the int negative.
     */
    public static int unsignedBytesToInt(byte b0, byte b1, byte b2, byte b3) {
        return unsignedByteToInt(b0) + (unsignedByteToInt(b1) << 8)
                + (unsignedByteToInt(b2) << 16) + (unsignedByteToInt(b3) << 24);
    }

    public static long unsignedBytesToLong(byte b0, byte b1, byte b2, byte b3,
                                            byte b4, byte b5, byte b6, byte b7) {
        return (unsignedByteToLong(b0) + (unsignedByteToLong(b1) << 8)
                + (unsignedByteToLong(b2) << 16) + (unsignedByteToLong(b3) << 24)
                + (unsignedByteToLong(b4) << 32) + (unsignedByteToLong(b5) << 40)
                + (unsignedByteToLong(b6) << 48) + (unsignedByteToLong(b7) << 56));
    }

    /**
     * Six-byte form for 40- and 48-bit reads; a 40-bit read passes 0 as b5.
     */
    private Long unsignedBytesToLong(byte b0, byte b1, byte b2, byte b3,
                                     byte b4, byte b5) {
        return (unsignedByteToLong(b0) + (unsignedByteToLong(b1) << 8)
                + (unsignedByteToLong(b2) << 16) + (unsignedByteToLong(b3) << 24)
                + (unsignedByteToLong(b4) << 32) + (unsignedByteToLong(b5) << 40));

    }

    /**
     * "1 << size - 1" parses as 1 << (size - 1). When that bit is set, the result is -(2^(size-1)
     * - lower bits): for size 12, 0x800 gives -2048 and 0xFFF gives -1.
     */
    public static int unsignedToSigned(int unsigned, int size) {
        if ((unsigned & (1 << size - 1)) != 0) {
            unsigned = -1 * ((1 << size - 1) - (unsigned & ((1 << size - 1) - 1)));
        }
        return unsigned;
    }
    /**
     * 1L keeps the shift valid for sizes above 31, up to 64.
     */
    public static long unsignedToSigned(long unsigned, int size) {
        if ((unsigned & (1L << size - 1)) != 0) {
            unsigned = -1 * ((1L << size - 1) - (unsigned & ((1L << size - 1) - 1)));
        }
        return unsigned;
    }

    /**
     * The low nibble of a format code is its byte length: 0x14 gives 4, 0x32 gives 2, 0x18 gives
     * 8.
     */
    public static int getTypeLen(final int formatType) {
        return formatType & 0xF;
    }

    /**
     * Returns a string of 2*length chars. Each byte is decoded into 2 chars in hex format. The value
     * may be null or empty. In such a case, an empty string is returned.
     * <p>
     * The byte array is as big endian, so given the input: <code>{0x0A, 0x0B}</code> the output string would be: "0A0B".
     * <p>
     * This method can be also used instead of <code>"" + value.getIntValue(HXData.FORMAT_UINT16, 1)</code> if the
     * integer value is greater than 127. Calling <code>"" + value.getValue()</code> uses the built-in method of Java to
     * convert byte (signed) to string, while this method converts unsigned byte array to string correctly.
     *
     * @return the HEX string.
     */

    public String toHexString() {
        if (size() == 0) return "";
        final int len = mValue.length;
        final char[] hexChars = new char[len * 2];

        for (int i = 0; i < len; i++) {
            final int v = mValue[i] & 0xFF;
            hexChars[i * 2] = HEX_ARRAY[v >>> 4];
            hexChars[i * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }
        return new String(hexChars);
    }

    @Override
    public String toString() {
        // Bytes are joined with '-', hence 3n-1 chars. {0x0A, 0x0B} gives "(0x) 0A-0B", and an
        // empty value gives "" without the prefix.
        if (size() == 0) return "";
        final int len = mValue.length;
        final char[] hexChars = new char[len * 3 - 1];

        for (int i = 0; i < len; i++) {
            final int v = mValue[i] & 0xFF;
            hexChars[i * 3] = HEX_ARRAY[v >>> 4];
            hexChars[i * 3 + 1] = HEX_ARRAY[v & 0x0F];
            if (i != len - 1)
                hexChars[i * 3 + 2] = '-';
        }
        return "(0x) " + new String(hexChars);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must stay in step with the Parcel constructor, which reads back this one array.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeByteArray(mValue);
    }

    /**
     * Parcelable needs this static CREATOR to rebuild instances from a Parcel.
     */
    @SuppressWarnings("unused")
    public static final Creator<HXData> CREATOR = new Creator<HXData>() {
        @Override
        public HXData createFromParcel(final Parcel in) {
            return new HXData(in);
        }

        @Override
        public HXData[] newArray(final int size) {
            return new HXData[size];
        }
    };

    /**
     * Integer format types used in getIntValue().
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface IntFormat {
    }


    /**
     * Format types used to specify Data field formats when reading a value.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ValueFormat {
    }

  /**
   * Float format types.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface FloatFormat {
  }

  /**
   * Long format types used in getLongValue().
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface LongFormat {
  }
}
