package com.tortetro.sdkcore.util;

import android.os.Environment;
import android.util.Log;

import com.tortetro.sdkcore.entry.SdkConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Date;

/**
 * Levels run from 1 (verbose) to 6 (nothing). A message goes to logcat when logLevel is at or
 * below its level, otherwise to the log file. At the default of 6, every message goes to the file.
 */
public class LogUtil {
    private static String APPLICATION_NAME = ""; //Define your application name
    private static int VERBOSE = 1;
    private static int INFO = 2;
    private static int DEBUG = 3;
    private static int WARN = 4;
    private static int ERROR = 5;
    private static int NOTHING = 6;

    protected static int logLevel = NOTHING;

    /**
     * Debug mode prints everything. Otherwise only warn and error are printed and the rest are
     * filed.
     */
    private static void setDebugMode(final boolean debug) {
        if (debug) {
            logLevel = VERBOSE;
        } else {
            logLevel = WARN;
        }
    }

    /**
     * Send a {@link Log#VERBOSE} log message.
     *
     * @param tag    tag
     * @param detail verbose text
     */
    public static void v(final String tag, final String detail) {
        if (logLevel <= VERBOSE) {
            Log.v(tag + "", detail);
        } else {
            saveToFile("verbose", tag, detail, null);
        }
    }

    /**
     * Send a {@link Log#VERBOSE} log message and log the exception.
     *
     * @param tag    tag
     * @param detail verbose text
     * @param thr    throwable
     */
    private static void v(final String tag, final String detail, final Throwable thr) {
        if (logLevel <= VERBOSE) {
            Log.v(tag + "", detail, thr);
        } else {
            saveToFile("verbose", tag, detail, thr);
        }
    }

    /**
     * Send an {@link Log#INFO} log message.
     *
     * @param tag    tag
     * @param detail info text
     */
    public static void i(final String tag, final String detail) {
        if (logLevel <= INFO) {
            Log.i(tag + "", detail);
        } else {
            saveToFile("info", tag, detail, null);
        }
    }

    /**
     * Send a {@link Log#INFO} log message and log the exception.
     *
     * @param tag    tag
     * @param detail info text
     * @param thr    throwable
     */
    private static void i(final String tag, final String detail, final Throwable thr) {
        if (logLevel <= INFO) {
            Log.i(tag + "", detail, thr);
        } else {
            saveToFile("info", tag, detail, thr);
        }
    }

    /**
     * Send a {@link Log#DEBUG} log message.
     *
     * @param tag    tag
     * @param detail debug text
     */
    public static void d(final String tag, final String detail) {
        if (logLevel <= DEBUG) {
            Log.d(tag + "", detail);
        } else {
            saveToFile("debug", tag, detail, null);
        }
    }

    /**
     * Send a {@link Log#DEBUG} log message and log the exception.
     *
     * @param tag    tag
     * @param detail debug text
     * @param thr    throwable
     */
    public static void d(final String tag, final String detail, final Throwable thr) {
        if (logLevel <= DEBUG) {
            Log.d(tag + "", detail, thr);
        } else {
            saveToFile("debug", tag, detail, thr);
        }
    }

    /**
     * Send a {@link Log#WARN} log message.
     *
     * @param tag    tag
     * @param detail warnning text
     */
    public static void w(final String tag, final String detail) {
        if (logLevel <= WARN) {
            Log.w(tag + "", detail);
        } else {
            saveToFile("warn", tag, detail, null);
        }
    }

    /**
     * Send a {@link Log#WARN} log message.
     *
     * @param tag tag
     * @param thr warning throwable
     */
    public static void w(final String tag, final Throwable thr) {
        if (logLevel <= WARN) {
            Log.w(tag + "", thr);
        } else {
            saveToFile("warn", tag, "", thr);
        }
    }

    /**
     * Send a {@link Log#ERROR} log message.
     *
     * @param tag    tag
     * @param detail error text
     */
    public static void e(final String tag, final String detail) {
        if (logLevel <= ERROR) {
            Log.e(tag + "", detail);
        } else {
            saveToFile("error", tag, detail, null);
        }
    }

    /**
     * Send a {@link Log#ERROR} log message and log the exception.
     *
     * @param tag    tag
     * @param detail error text
     * @param thr    error throwable
     */
    public static void e(final String tag, final String detail, final Throwable thr) {
        if (logLevel <= ERROR) {
            Log.e(tag + "", detail, thr);
        } else {
            saveToFile("error", tag, detail, thr);
        }
    }

    /* writes messages below the log level to the log file */
    private static void saveToFile(final String level, final String tag, final String detail, final Throwable thr) {
        if (thr == null) {
            // The date format follows the device locale.
            saveToFile(new Date().toLocaleString() + " " + level + " " + tag + " " + detail);
        } else {
            // With a throwable only its stack trace is saved, not the detail text. It is decoded
            // with the platform charset.
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            thr.printStackTrace(new PrintStream(buf));
            String exception = new String(buf.toByteArray());
            saveToFile(new Date().toLocaleString() + " " + level + " " + tag + " " + exception);
        }

    }

    /**
     * Skipped when external storage is not mounted. Each entry is prefixed with the app id.
     */
    private static void saveToFile(String log) {
        String sdStatus = Environment.getExternalStorageState();
        if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {// 检测sd是否可用
            try {
                LogFileWriter logFileWriter = LogFileWriter.open(new File(Environment
                        .getExternalStorageDirectory()
                        + "/snail/sdklog/"));
                if (logFileWriter != null) {
                    try {
                        logFileWriter.addOneLog("appid=" + SdkConfig.getInstance().getAppId() + " " + log);
                    } catch (OutOfMemoryError e) {
                        logFileWriter.close();
                    }
                }
            } catch (Exception e) {
                // Exceptions are only printed and never reach the caller.
                e.printStackTrace();
            }
        }
    }

}
