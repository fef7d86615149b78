/*
 * Formats one LockLogV2 as English text: a fixed name for record types 1 to 3, else the raw type
 * number, then its UTC time and key id.
 */
package com.example.hxjblinklibrary.blinkble.parser.open;

import com.example.hxjblinklibrary.blinkble.entity.reslut.LockLogV2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Describes synced lock records in words.
 */
public final class EventSyncLogParser {

    private EventSyncLogParser() {
    }

    /**
     * E.g. "Bluetooth unlock at 2023-11-14 22:13:20 UTC, key 3".
     */
    public static String paraseUnlock(LockLogV2 log) {
        String type;
        switch (log.getRecordType()) {
            case 1:
                type = "Bluetooth unlock";
                break;
            case 2:
                type = "cabinet opened";
                break;
            case 3:
                type = "cabinet closed";
                break;
            default:
                type = "record type " + log.getRecordType();
        }
        // Locale.US and the UTC zone make the output independent of the phone's settings.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss 'UTC'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The mask reads the int timestamp as unsigned before multiplying by 1000, so -1 becomes
        // 4294967295 seconds, not a time before 1970.
        return type + " at " + format.format(new Date((log.getTimestamp() & 0xFFFFFFFFL) * 1000))
                + ", key " + log.lockKeyId;
    }
}
