package com.example.hxjblinklibrary.blinkble.parser.open;

/**
 * Parser of event reports (cmd 10) sent by the lock on its own.
 */
public final class EventPostDataParser {

    private EventPostDataParser() {
    }

    /**
     * An event frame with nothing to parse: always null.
     */
    public static Object parseNull() {
        return null;
    }
}
