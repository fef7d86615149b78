package com.example.hxjblinklibrary.blinkble.profile.data.common;

import android.content.Context;

/**
 * Messages for the lock's reply statuses and the library's own codes.
 */
public final class StatusCode {

    private StatusCode() {
    }

    /**
     * @param code    a reply status or library code
     * @param context unused; kept for callers that localize
     * @return an English message, "unknown status N" for codes not listed
     */
    public static String parse(int code, Context context) {
        switch (code) {
            case 0x01:
                return "ok";
            case 0x02:
                return "not found";
            case 0x03:
                return "refused";
            case 0x04:
                return "bad parameter";
            case 4082:
                return "disconnected";
            case 4083:
                return "connected";
            case 65280:
                return "no DNA key";
            case 65281:
                return "session id is 0";
            case 65282:
                return "empty session key";
            case 65284:
                return "timeout";
            default:
                return "unknown status " + code;
        }
    }
}
