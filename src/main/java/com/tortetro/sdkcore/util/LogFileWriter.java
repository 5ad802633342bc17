/*
 * Keeps a log file in one directory with one encrypted entry per line, shared through a single
 * static instance that open creates. Each entry is AES-encrypted to hex with CryptoUtils and
 * appended as one line, and a plain copy is also kept in cachedLogs. On open, an existing file is
 * decrypted into the cache; if a line cannot be decrypted, the file is rewritten from what was
 * read so far. Rewrites go to a temporary file that is then renamed over the log, and the cache is
 * trimmed to the newest 50 entries once it reaches 100.
 */
package com.tortetro.sdkcore.util;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public final class LogFileWriter implements Closeable {
    private static String LOG_FILE_NAME = "sdklogfile";
    private static String TMP_LOG_FILE_NAME = "sdklogfile.tmp";

    private final File logDir;

    private final File logFile;

    /**
     * Plain-text copy of the entries, used to rebuild the file on rewrite; it grows with each
     * addOneLog until trimmed.
     */
    private List<String> cachedLogs = new ArrayList<String>();

    /**
     * Append-mode writer on logFile; it is null before open finishes and after close, and
     * addOneLog drops entries while it is null.
     */
    private Writer logWriter;

    private static LogFileWriter instance;

    private static final int BUFFER_SIZE = 8192;

    private final File tmpLogFile;

    /**
     * If the file exists, it is loaded and reopened for appending. If that throws an IOException,
     * the directory contents are deleted and a new empty log is created below.
     */
    public static synchronized LogFileWriter open(final File directory) throws IOException {
        if (instance == null) {
            instance = new LogFileWriter(directory);
            if (instance.logFile.exists()) {
                try {
                    instance.loadLogs();
                    instance.logWriter = new BufferedWriter(new FileWriter(instance.logFile, true),
                            BUFFER_SIZE);
                    return instance;
                } catch (IOException e) {
                    instance.delete();
                }
            }
            directory.mkdirs();
            // Replaces the failed or missing instance with one whose cache is empty;
            // rewriteLogFile then creates an empty log file and opens the append writer.
            instance = new LogFileWriter(directory);
            instance.rewriteLogFile();
        }
        return instance;
    }

    /* 私有方法：防止class外引用 */
    private LogFileWriter(final File directory) {
        this.logDir = directory;
        this.logFile = new File(directory, LOG_FILE_NAME);
        this.tmpLogFile = new File(directory, TMP_LOG_FILE_NAME);
    }

    private void delete() throws IOException {
        close();
        deleteContents(logDir);
    }

    /**
     * Recursively delete everything in {@code dir}.
     */
    private static void deleteContents(final File dir) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            // listFiles returns null when dir is not a directory or cannot be read, which is
            // reported here as IllegalArgumentException.
            throw new IllegalArgumentException("not a directory: " + dir);
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Subdirectories are emptied first because File.delete fails on a directory that
                // still has contents.
                deleteContents(file);
            }
            if (!file.delete()) {
                throw new IOException("failed to delete file: " + file);
            }
        }
    }

    private synchronized void rewriteLogFile() throws IOException {
        // The append writer is closed before the file is replaced, and a new one is opened on the
        // renamed file at the end.
        if (logWriter != null) {
            logWriter.close();
        }
        // Cached entries are written to the temporary file first, one encrypted hex line each, and
        // only then moved over logFile.
        Writer cacheLogFileWriter = new BufferedWriter(new FileWriter(tmpLogFile), BUFFER_SIZE);
        if (cachedLogs != null && cachedLogs.size() > 0) {
            for (String log : cachedLogs) {
                cacheLogFileWriter.write(CryptoUtils.aesEncryptHex(log, "YOUR_16_BYTE_KEY") + '\n');
            }
        }
        cacheLogFileWriter.close();
        tmpLogFile.renameTo(logFile);
        logWriter = new BufferedWriter(new FileWriter(logFile, true), BUFFER_SIZE);
    }

    private void loadLogs() throws IOException {
        InputStream in = new BufferedInputStream(new FileInputStream(logFile), BUFFER_SIZE);
        try {
            // Lines are read until readAsciiLine signals end of file with EOFException, which ends
            // the loop normally.
            while (true) {
                String encryptLog = readAsciiLine(in);
                String log = CryptoUtils.aesDecryptHex(encryptLog, "YOUR_16_BYTE_KEY");
                cachedLogs.add(log);
            }
        } catch (EOFException e) {
            // reach the end of the file
        } catch (Exception e) {// unreadable content: rewrite the file from the cache
            // Any other failure, such as a line that will not decrypt, keeps the entries read so
            // far and rewrites the file from them, dropping the rest.
            rewriteLogFile();
        } finally {
            closeQuietly(in);
        }
    }

    public final synchronized void addOneLog(final String jsonString) throws IOException {
        if (logWriter == null) {
            return;
        }
        cachedLogs.add(jsonString);
        // Below 100 entries the new one is appended and flushed at once; a write error rebuilds
        // the file from the cache, which already holds the entry.
        if (cachedLogs.size() < 100) {
            try {
                logWriter.write(CryptoUtils.aesEncryptHex(jsonString, "YOUR_16_BYTE_KEY") + '\n');
                logWriter.flush();
            } catch (IOException e) {
                e.printStackTrace();
                rewriteLogFile();
            }
        } else {
            // keep only the newest 50 entries
            cachedLogs = new ArrayList<String>(cachedLogs.subList(cachedLogs.size() - 50, cachedLogs.size()));
            rewriteLogFile();
        }
    }

    /**
     * Reads a {@code \n} or {@code \r\n} terminated line from {@code in}.
     */
    private static String readAsciiLine(final InputStream in) throws IOException {
        StringBuilder result = new StringBuilder(80);
        while (true) {
            int c = in.read();
            // End of stream before a newline throws EOFException, so a final line without a
            // trailing newline is not returned.
            if (c == -1) {
                throw new EOFException();
            } else if (c == '\n') {
                break;
            }

            // Each byte becomes one char, which matches the ASCII hex text these lines hold.
            result.append((char) c);
        }
        int length = result.length();
        // A trailing carriage return is stripped so that CRLF lines read the same as LF lines.
        if (length > 0 && result.charAt(length - 1) == '\r') {
            result.setLength(length - 1);
        }
        return result.toString();
    }

    /**
     * Closes 'closeable', ignoring any checked exceptions.
     */
    private static void closeQuietly(final Closeable closeable) {
        try {
            closeable.close();
        } catch (RuntimeException rethrown) {
            throw rethrown;
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void close() throws IOException {
        if (logWriter == null) {
            return;
        }
        logWriter.close();
        logWriter = null;
        // Clearing the singleton lets the next open start over from the file on disk.
        instance = null;
    }
}
