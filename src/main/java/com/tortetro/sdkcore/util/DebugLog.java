package com.tortetro.sdkcore.util;

import android.util.Log;

/**
 * Logs to the console only, without saving to the log file.
 */
public final class DebugLog extends LogUtil {
    /**
     * Send a {@link Log#DEBUG} log message.
     *
     * @param tag    tag
     * @param detail debug text
     */
    public static void d(final String tag, final String detail) {
        // Uses the same threshold as LogUtil, but messages below it are dropped rather than saved
        // to the log file.
        if (logLevel <= Log.DEBUG) {
            Log.d(tag, detail);
        }
    }

    /**
     * Send a {@link Log#WARN} log message.
     *
     * @param tag    tag
     * @param detail warnning text
     */
    public static void w(final String tag, final String detail) {
        // 4 is LogUtil's WARN level.
        if (logLevel <= 4) {// WARN level of LogUtil
            Log.w(tag + "", detail);
        }
    }

}
