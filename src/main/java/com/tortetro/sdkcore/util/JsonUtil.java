/*
 * Reads JSON fields, returning the supplied default for a null object or a missing field.
 */
package com.tortetro.sdkcore.util;

import org.json.JSONObject;

/**
 * 取JSON字段，缺少或类型不符时返回默认值
 */
public final class JsonUtil {

    private JsonUtil() {
    }

    public static int getInt(JSONObject object, String name, int defValue) {
        // optInt also coerces numeric text, so "12" gives 12.
        return object == null ? defValue : object.optInt(name, defValue);
    }

    public static String getString(JSONObject object, String name, String defValue) {
        return object == null || !object.has(name) ? defValue : object.optString(name, defValue);
    }
}
