/*
 * Small static helpers for the gift pack code: converting density-independent pixels to screen
 * pixels, hashing a string to hex MD5, and building a path inside the app's cache directory.
 */
package com.tortetro.mobilesdk.giftpacks.util;

import android.content.Context;
import android.util.TypedValue;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 工具类
 * 
 */
public final class GiftUtils {

    /**
     * 将dp转换为px
     */
    public static int dpToPx(float dpValue, Context context) {
        // The float result is truncated, not rounded: 3 dp at density 1.5 gives 4.5, which returns
        // 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context
                .getResources().getDisplayMetrics());
    }

    private static MessageDigest md5Digest;
    
    /**
     * 计算并返回给定字符串的MD5摘要(大写十六进制),val为null时返回空串
     */
    public static synchronized String md5(final String val) {
        try {
            if (val == null) {
                return "";
            }
            // The bytes come from the platform default charset.
            byte[] value = val.getBytes();
            
            // The digest is created lazily and shared, so callers take turns on the class lock.
            if (md5Digest == null) {
                md5Digest = MessageDigest.getInstance("MD5");
            }
            byte[] raw = md5Digest.digest(value);
            StringBuilder builder = new StringBuilder();
            for (byte b : raw) {
                // Each byte becomes exactly two uppercase hex digits, so a successful result is 32
                // characters long.
                builder.append(String.format("%02X", b));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Joins the cache directory and the name with the platform separator, which is the same path
     * ImageLoader builds for downloaded image files.
     */
    public static String getCachePath(Context context, String fileName) {
        return context.getCacheDir().getPath() + File.separator + fileName;
    }
}
