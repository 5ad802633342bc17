/*
 * Static checks for email and mobile-number formats, plus extraction of a file suffix from a URL.
 */
package com.tortetro.sdkcore.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 邮箱、手机号格式校验
 */
public final class EmailValidator {
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$");
    /**
     * Accepts exactly 11 digits, where the first is 1 and the second is 3 to 9.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    private EmailValidator() {
    }

    public static boolean isValidEmail(String text) {
        // The text is trimmed first, so surrounding spaces still match; null or empty text gives
        // false.
        return !TextUtils.isEmpty(text) && EMAIL.matcher(text.trim()).matches();
    }

    public static boolean isMobileNumber(String text) {
        return !TextUtils.isEmpty(text) && MOBILE.matcher(text.trim()).matches();
    }

    /**
     * @return 地址中文件名的后缀（含点），如 ".png"；没有时为空串
     */
    public static String getFileSuffix(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String name = url.substring(url.lastIndexOf('/') + 1);
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot);
    }
}
