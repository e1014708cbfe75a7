/*
 * Holds the error codes, network-quality levels and two plain data holders that the room types and
 * the observer share. Each enum keeps its code private and offers only fromInt, which scans
 * values() for a match. These enums can be decoded from an int, but nothing here turns one back
 * into an int.
 */
package com.tencent.cloud.tuikit.engine.common;

/**
 * Types that the engine shares with its other modules. Each enum carries the int that crosses JNI.
 */
public class TUICommonDefine {

    public enum Error {
        SUCCESS(0), FAILED(-1), INVALID_PARAMETER(-1001), NOT_LOGGED_IN(-1002),
        ROOM_ID_NOT_EXIST(-2100), ROOM_ID_OCCUPIED(-2101), ALREADY_IN_ROOM(-2102), NOT_IN_ROOM(-2103),
        USER_NOT_EXIST(-2200), SEAT_INDEX_NOT_EXIST(-2300), SEAT_OCCUPIED(-2301), SEAT_LOCKED(-2302),
        ALREADY_IN_SEAT(-2303), NOT_IN_SEAT(-2304), REQUEST_ID_INVALID(-2400), SEND_MESSAGE_DISABLED(-2500),
        DEVICE_DISABLED_FOR_ALL(-2600), MICROPHONE_NOT_OPENED(-2601);

        private final int value;

        Error(int value) {
            this.value = value;
        }

        /**
         * A code that no constant carries is a general failure.
         */
        public static Error fromInt(int value) {
            // Example: fromInt(-2301) returns SEAT_OCCUPIED, while fromInt(-9999) and fromInt(-1)
            // both return FAILED, so a caller cannot tell an unmapped code from a plain failure.
            for (Error error : values()) {
                if (error.value == value) {
                    return error;
                }
            }
            return FAILED;
        }
    }

    public enum NetworkQuality {
        UNKNOWN(0), EXCELLENT(1), GOOD(2), POOR(3), BAD(4), VERY_BAD(5), DOWN(6);

        private final int value;

        NetworkQuality(int value) {
            this.value = value;
        }

        /**
         * Unlike Error, an unmatched code such as 7 falls back to UNKNOWN, the level stored as 0.
         */
        public static NetworkQuality fromInt(int value) {
            for (NetworkQuality quality : values()) {
                if (quality.value == value) {
                    return quality;
                }
            }
            return UNKNOWN;
        }
    }

    public static class NetworkInfo {
        public String userId;
        public NetworkQuality quality;
        public int upLoss;
        public int downLoss;
        public int delay;
    }

    public static class Message {
        public String messageId;
        public String message;
        public long timestamp;
        public String userId;
        public String userName;
        public String avatarUrl;
    }
}
