// Small replacement for the platform utilities' build settings (com.nornetia.gameplus), which no
// registry serves.
package com.nornetia.gameplus.config;

public class Assembly {
    public static boolean showDebugLog = true;
}
