/*
 * Resolves Android resource ids by name and copies the logged-in session into the WebView cookie
 * store for a URL's scheme and host. The three getters pass a type string from ResourceNames to
 * AppUtil.getResId. syncCookies depends on SdkConfig already holding the login uin, session id and
 * app id, and on getDomain to cut the URL down before each cookie is set.
 */
package com.tortetro.mobilesdk.util;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.tortetro.sdkcore.entry.SdkConfig;
import com.tortetro.sdkcore.util.AppUtil;

public final class CookieUtil {
    /**
     * 获得布局资源的id
     */
    public static int getLayoutId(Context context, String layoutResName) {
        // The result is whatever AppUtil.getResId returns for the name under the "layout" type.
        // Nothing here checks that the id exists.
        return AppUtil.getResId(context, layoutResName, ResourceNames.LAYOUT_TYPE);
    }

    /**
     * 通过名称获取id
     */
    public static int getIdResId(Context context, String name) {
        // The lookup uses the "id" type, so the name must be a view id, not a layout or drawable
        // name.
        return AppUtil.getResId(context, name, ResourceNames.ID_TYPE);
    }

    public static int getDrawableResId(Context context, String name) {
        // Same lookup under the "drawable" type.
        return AppUtil.getResId(context, name, ResourceNames.DRAWABLE_TYPE);
    }

    /**
     * Writes three cookies for the same domain and then flushes them, so a WebView opened
     * afterwards can send the session with its requests.
     */
    public static void syncCookies(Context context, String url) {
        // 让WebView能够保存cookie
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        SdkConfig config = SdkConfig.getInstance();
        // getDomain is run once per cookie. A null or empty url gives a null domain for all three
        // cookies.
        cookieManager.setCookie(getDomain(url), "nUserId=" + SdkConfig.getLoginUin());
        cookieManager.setCookie(getDomain(url), "cIdentity=" + SdkConfig.getSessionId());
        cookieManager.setCookie(getDomain(url), "nAppId=" + config.getAppId());

        // Pushes the cookies just set to storage.
        CookieSyncManager.getInstance().sync();
    }

    /**
     * 获得域名
     */
    public static String getDomain(String url) {
        // Returns null for a null or empty url, never the empty string.
        if (url == null || url.isEmpty()) {
            return null;
        }
        for (int i = 0; i < url.length(); i++) {
            if (url.charAt(i) == '/') {
                if (i < url.length() - 1 && url.charAt(i + 1) != '/') {
                    return url.substring(0, i);
                } else if (i < url.length() - 1 && url.charAt(i + 1) == '/') {
                    i++;
                }
            }
        }
        // Reached when no single '/' is followed by another character, so a url with no path is
        // returned whole.
        return url;
    }

    /**
     * 去掉空格和“-”
     */
    @SuppressWarnings("unused")
    private static String stripSpacesAndDashes(String str) {
        // Null and empty input both give null. Otherwise every space and hyphen is removed, so "a
        // b-c" becomes "abc".
        if (str == null || str.isEmpty()) {
            return null;
        }
        return str.replace(" ", "").replace("-", "");
    }
}
