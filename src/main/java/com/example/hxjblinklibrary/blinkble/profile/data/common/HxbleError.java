package com.example.hxjblinklibrary.blinkble.profile.data.common;

/**
 * A failure with the library's error code (-100 Bluetooth off, 208 location off, -2 invalid
 * request, 100 + scanner error, a Nordic request status, or the status of a failed reply).
 */
public class HxbleError extends Throwable {
    public final int code;

    public HxbleError(int code) {
        this(code, null);
    }

    public HxbleError(int code, String message) {
        super(message);
        this.code = code;
    }

    @Override
    public String toString() {
        return "HxbleError{code=" + code + (getMessage() != null ? ", message=" + getMessage() : "") + '}';
    }
}
