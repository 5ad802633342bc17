/*
 * Streams one file as a single multipart part over HttpURLConnection and returns the reply body,
 * blocking the caller. The exact body length is computed up front for fixed-length streaming, so
 * the head, file bytes and tail must add up to it. Progress is reported after each chunk of up to
 * 4096 bytes. A reply other than 200 gives null, and I/O errors propagate to the caller.
 */
package com.tortetro.sdkcore.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * 文件上传：以 multipart/form-data 的 file 字段 POST 到 url，阻塞调用，返回服务器应答，失败返回 null
 */
public final class UploadUtil {

    public interface OnUploadListener {
        /** 上传进度，0-100 */
        void onUploadProgress(int percent);
    }

    private UploadUtil() {
    }

    public static String uploadFile(File file, String url, OnUploadListener listener) throws Exception {
        // A random boundary makes it unlikely that the delimiter also appears inside the file
        // bytes.
        String boundary = UUID.randomUUID().toString();
        String head = "--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\n";
        String tail = "\r\n--" + boundary + "--\r\n";
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        InputStream in = null;
        try {
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            // For example, a 150-byte head, a 10000-byte file and a 44-byte tail give 10194. If
            // the file changes size during the upload, the byte counts disagree and the connection
            // rejects the write.
            conn.setFixedLengthStreamingMode(head.getBytes("UTF-8").length + file.length()
                    + tail.getBytes("UTF-8").length);
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            out.write(head.getBytes("UTF-8"));
            in = new FileInputStream(file);
            byte[] buf = new byte[4096];
            long total = file.length();
            long sent = 0;
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
                sent += len;
                if (listener != null && total > 0) {
                    // For example, after 4096 of 10000 bytes the listener receives 40; an empty
                    // file reports nothing.
                    listener.onUploadProgress((int) (sent * 100 / total));
                }
            }
            out.write(tail.getBytes("UTF-8"));
            out.flush();
            // The request body must be complete before getResponseCode sends it and waits for the
            // reply.
            out.close();
            // Any other status, including 201, gives null without reading the reply.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            while ((len = is.read(buf)) != -1) {
                reply.write(buf, 0, len);
            }
            is.close();
            return reply.toString("UTF-8");
        } finally {
            if (in != null) {
                in.close();
            }
            conn.disconnect();
        }
    }
}
