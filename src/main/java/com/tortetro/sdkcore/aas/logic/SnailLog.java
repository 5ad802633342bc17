/*
 * Records login, enter, exit, logout and error events as SDK log lines only. The Context arguments
 * and session ids are never written out, and error entries are logged only while needCollectError
 * is set. The public static fields are shared state that other code writes and reads directly.
 */
package com.tortetro.sdkcore.aas.logic;

import android.content.Context;

import com.tortetro.sdkcore.util.LogUtil;

import java.util.Arrays;

/**
 * 行为统计：登录、进入、退出、注销与异常。统计服务端不在SDK内，记录写入SDK日志
 */
public final class SnailLog {
    private static final String TAG = "SnailLog";

    /** 登录开始时间（毫秒），0 表示未在登录中 */
    public static long loginStartTime;
    /** SDK初始化时间（毫秒） */
    public static long usedStartTime;
    /** 是否收集异常，由服务端配置 isCollectError 决定 */
    public static boolean needCollectError;

    private SnailLog() {
    }

    public static void collectLogin(Context context, long ms, int flag) {
        LogUtil.i(TAG, "login " + flag + " in " + ms + "ms");
    }

    public static void collectEnter(Context context, int appId, String sessionId, String uid) {
        LogUtil.i(TAG, "enter app " + appId + " user " + uid);
    }

    public static void collectOut(Context context, int appId, String sessionId, String uid) {
        LogUtil.i(TAG, "out app " + appId + " user " + uid);
    }

    public static void collectLogout(Context context, long seconds) {
        LogUtil.i(TAG, "logout after " + seconds + "s");
    }

    public static void collectOnCatchError(Context context, Exception e) {
        // Passes a null location, which shows up as "error null" in the log line.
        collectOnCatchError(context, e, null);
    }

    public static void collectOnCatchError(Context context, Exception e, String where) {
        // When collection is off, the exception is dropped silently.
        if (needCollectError) {
            LogUtil.e(TAG, "error " + where, e);
        }
    }

    public static void collectOnLoginFaild(Context context, String... details) {
        // Arrays.toString prints the details as a bracketed list, for example "[a, b]".
        LogUtil.i(TAG, "login failed " + Arrays.toString(details));
    }
}
