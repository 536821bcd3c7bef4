/*
 * Sends each message to the Android log under one tag at the debug, error or warning level. It
 * then builds a timestamped line with a level letter and passes it to appendLog, which drops it.
 */
package com.lanmerio.tradeagent.utils;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FileLog {
    public static void d(String message) {
        Log.d("etst", message);
        // A new SimpleDateFormat is built on each call, so no formatter instance is shared between
        // threads.
        appendLog(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + ": d: " + message);
    }

    public static void e(String message) {
        Log.e("etst", message);
        appendLog(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + ": e: " + message);
    }

    public static void w(String message) {
        Log.w("etst", message);
        appendLog(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + ": w: " + message);
    }

    // Writing to a file is disabled; the text is discarded
    public static void appendLog(String text) {
    }
}
