// Small replacement for the platform utilities' logger (com.nornetia.gameplus), which no registry
// serves: it logs while Assembly.showDebugLog is true.
package com.nornetia.gameplus.log;

import android.util.Log;

import com.nornetia.gameplus.config.Assembly;

public class LogDebugger {
    private static final String TAG = "GHome";

    public static void println(String msg) {
        if (Assembly.showDebugLog) {
            Log.d(TAG, msg);
        }
    }

    public static void exception(String msg) {
        if (Assembly.showDebugLog) {
            Log.e(TAG, String.valueOf(msg));
        }
    }
}
