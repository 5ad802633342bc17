/*
 * Returns a filesystem path for a Uri. A file Uri gives its own path; any other scheme is opened
 * through the ContentResolver and copied into one fixed cache file, whose path is returned. Every
 * copy overwrites that same file, so the next call replaces the content behind an earlier result.
 */
package com.tortetro.sdkcore.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Uri 转本地文件路径：file 直接取路径，content 复制到缓存目录后返回副本路径
 */
public final class UriUtil {

    private UriUtil() {
    }

    public static String getPathFromUri(Context context, Uri uri) throws Exception {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            // The resolver can return no stream, and in that case no file is written.
            return null;
        }
        // The fixed name means that two calls made at the same time write to the same file.
        File file = new File(context.getCacheDir(), "uri_image");
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } finally {
            // Both streams are closed even when the copy fails, and the exception still
            // propagates.
            in.close();
            out.close();
        }
        return file.getPath();
    }
}
