package com.tencent.cloud.tuikit.engine.room.internal.utils;

/**
 * Loads the engine's native libraries.
 */
public class SoLoader {
    public static void loadAllLibraries() {
        // This must run before any native engine call. Otherwise that call throws
        // UnsatisfiedLinkError.
        System.loadLibrary("room_engine");
    }
}
