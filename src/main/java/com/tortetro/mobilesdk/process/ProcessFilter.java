/*
 * Decides which running processes to leave alone: null names, system and android package
 * processes, this app's own process, and the launcher processes that ProcessCollector has
 * collected.
 */
package com.tortetro.mobilesdk.process;

import android.app.Application;

/**
 * 加速时不结束的进程：系统进程、桌面进程与本应用
 */
public final class ProcessFilter {

    public static boolean isImportantProcess(String processName) {
        return processName == null
                || "system".equals(processName)
                || processName.startsWith("android.")
                || processName.startsWith("com.android.")
                || processName.equals(Application.getProcessName())
                || (ProcessCollector.launcherProcessNames != null
                        && ProcessCollector.launcherProcessNames.contains(processName));
    }
}
