/*
 * Static helpers that render byte arrays as uppercase hex text, with an optional 0x prefix.
 */
package com.talnevik.bleoad.bx;

public class Utils {
    private static final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();

    public static String bytesToHex(byte[] bytes, boolean showPrefix) {
        if (bytes == null) {
            return "";
        }
        return bytesToHex(bytes, 0, bytes.length, showPrefix);
    }

    /**
     * Offsets at or beyond the array end, or a count of zero or less, give ""; otherwise count is
     * clamped to the bytes that remain after offset.
     */
    public static String bytesToHex(byte[] bytes, int offset, int count, boolean showPrefix) {
        if (bytes == null || bytes.length <= offset || count <= 0) {
            return "";
        }
        count = Math.min(count, bytes.length - offset);
        char[] hexChars = new char[count * 2];
        for (int i = 0; i < count; i++) {
            int v = bytes[offset + i] & 0xFF;
            hexChars[i * 2] = HEX_ARRAY[v >>> 4];
            hexChars[i * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }
        return showPrefix ? "0x" + new String(hexChars) : new String(hexChars);
    }
}
