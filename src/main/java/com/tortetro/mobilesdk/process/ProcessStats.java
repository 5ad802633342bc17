/*
 * Reads Linux /proc text files through findLine, which returns the first line with a given prefix
 * or null. Memory values take the first number on that line, and CPU use compares one process's
 * ticks with the system-wide total.
 */
package com.tortetro.mobilesdk.process;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * 从 /proc 读取进程内存、CPU占用与总内存
 */
public final class ProcessStats {

    /**
     * @return 进程常驻内存（KB），读不到时为 0
     */
    public static long getProcessMemory(int pid) {
        String line = findLine("/proc/" + pid + "/status", "VmRSS:");
        return line == null ? 0 : firstNumber(line);
    }

    /**
     * @return 进程自启动以来占用的CPU，单位为百分之一个百分点（1234 即 12.34%），读不到时为 0
     */
    public long getCpuUsage(int pid) {
        String proc = readFirstLine("/proc/" + pid + "/stat");
        String total = readFirstLine("/proc/stat");
        if (proc == null || total == null) {
            return 0;
        }
        // utime 与 stime 是进程名 ")" 之后的第 12、13 项
        String[] fields = proc.substring(proc.lastIndexOf(')') + 2).split(" ");
        long procTicks = Long.parseLong(fields[11]) + Long.parseLong(fields[12]);
        long totalTicks = 0;
        // Skips the leading cpu label and sums every tick column of the first, system-wide line.
        for (String value : total.substring(3).trim().split("\\s+")) {
            totalTicks += Long.parseLong(value);
        }
        // The result is in hundredths of a percent: 150 process ticks out of 10000 total give 150
        // * 10000 / 10000 = 150, that is 1.50%.
        return totalTicks == 0 ? 0 : procTicks * 10000 / totalTicks;
    }

    /**
     * @return 总内存（KB），即 /proc/meminfo 的 MemTotal
     */
    public static long getTotalMemoryKb() {
        String line = findLine("/proc/meminfo", "MemTotal:");
        return line == null ? 0 : firstNumber(line);
    }

    private static long firstNumber(String line) {
        // Every run of non-digits becomes a space, so "VmRSS:   2048 kB" yields 2048.
        return Long.parseLong(line.replaceAll("[^0-9]+", " ").trim().split(" ")[0]);
    }

    private static String readFirstLine(String path) {
        // Every line starts with the empty prefix, so this returns the first line, or null for an
        // empty or unreadable file.
        return findLine(path, "");
    }

    private static String findLine(String path, String prefix) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith(prefix)) {
                    return line;
                }
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }
}
