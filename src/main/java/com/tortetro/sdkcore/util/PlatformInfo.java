/*
 * Looks up three platform values (version, channel and id) for the running app from JSON files on
 * external storage and caches all three in static fields. The getters return a non-empty cached
 * value first. Otherwise resolveValue reads the sdcard data file, finds the entry in its "list"
 * array whose package name matches the SDK context's package, and fills all three caches from it.
 * In MODE_SMS, or when that file cannot be read, readFromFreeStore reads a second file that holds
 * one flat JSON object. Read or parse failures are logged and give the empty string.
 */
package com.tortetro.sdkcore.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.tortetro.sdkcore.entry.SdkConfig;
import com.tortetro.sdkcore.open.LoginMode;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于处理读取商店sdcard内文件
 */
public final class PlatformInfo {
    private static final String TAG = "StoreFileUtil";

    /**
     * Holds one flat JSON object with the three fields, read by readFromFreeStore.
     */
    private static final String freeStoreDataPath = Environment.getExternalStorageDirectory()
            + "/FreeStore" + "/snail_data";
    /**
     * Holds a JSON object whose "list" array has one entry per package, read by resolveValue.
     */
    private static final String sdcardDataPath = Environment
            .getExternalStorageDirectory()
            + "/snail"
            + "/snail_data_v1";

    /**
     * Field names shared by both files; packageNameKey is only read from entries of the sdcard
     * list.
     */
    private static final String platformVersionKey = "CPlatformVersion";
    private static final String channelKey = "CChannel";
    private static final String platformIdKey = "IPlatformId";
    private static final String packageNameKey = "CPackageName";

    /**
     * The three caches are filled together whenever a record is parsed, so one lookup also serves
     * later calls for the other two keys; an empty value counts as not cached and triggers a new
     * file read.
     */
    private static String cachedPlatformVersion = "";
    private static String cachedChannel = "";
    private static String cachedPlatformId = "";

    /**
     * 获取商店版本号
     *
     * @return 商店版本号
     */
    public static String getPlatformVersion() {
        if (!TextUtils.isEmpty(cachedPlatformVersion)) {
            return cachedPlatformVersion;
        }
        return lookupValue(platformVersionKey);
    }

    /**
     * 获取商店渠道号
     *
     * @return 渠道号
     */
    public static String getChannel() {
        if (!TextUtils.isEmpty(cachedChannel)) {
            return cachedChannel;
        }
        return lookupValue(channelKey);
    }

    /**
     * 获取商店id
     *
     * @return 商店id
     */
    public static String getPlatformId() {
        if (!TextUtils.isEmpty(cachedPlatformId)) {
            return cachedPlatformId;
        }
        return lookupValue(platformIdKey);
    }

    /**
     * @param key 键值
     * @return 键值对应的真实值
     */
    private static String lookupValue(final String key) {
        return resolveValue(key);
    }

    /**
     * @param key 键值
     * @return 键值对应的真实值
     */
    private static String resolveValue(final String key) {
        String retStr = "";
        if (SdkSettings.sdkMode == LoginMode.MODE_SMS) {// 手游SDK只读取商店的数据文件
            return readFromFreeStore(key);
        }
        String sdCardText = "";
        try {
            sdCardText = readFileText(sdcardDataPath);
        } catch (IOException e) {
            // Only a failure to open or read the sdcard file falls back to the store file; a file
            // that opens but has no matching entry returns "" without trying it.
            return readFromFreeStore(key);
        }
        if (!TextUtils.isEmpty(sdCardText)) {
            try {
                JSONObject jsonObj = new JSONObject(sdCardText);
                JSONArray jsonArray = jsonObj.getJSONArray("list");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Entries for other packages are skipped. The first match fills all three
                    // caches and returns the requested one, so key "CChannel" returns that entry's
                    // channel.
                    if (jsonObject.getString(packageNameKey).equals(
                            SdkConfig.getInstance().getContext().getPackageName())) {
                        LogUtil.d(TAG, jsonObject.toString());
                        cachedPlatformVersion = jsonObject
                                .getString(platformVersionKey);
                        cachedChannel = jsonObject.getString(channelKey);
                        cachedPlatformId = jsonObject.getString(platformIdKey);
                        if (platformVersionKey.equals(key)) {
                            return cachedPlatformVersion;
                        }
                        if (channelKey.equals(key)) {
                            return cachedChannel;
                        }
                        if (platformIdKey.equals(key)) {
                            return cachedPlatformId;
                        }
                    }
                }
            } catch (Exception e1) {
                // getString throws when a field is missing, so an entry lacking a field ends the
                // search with ""; fields read before the failure stay cached.
                Log.w(TAG, "warn 3");
            }
        }
        return retStr;
    }

    private static String readFromFreeStore(String key) {
        String retStr = "";
        String freeStoreText = "";
        try {
            freeStoreText = readFileText(freeStoreDataPath);
        } catch (IOException e1) {
            Log.w(TAG, "warn 5");
        }
        if (!TextUtils.isEmpty(freeStoreText)) {
            try {
                JSONObject jsonObj = new JSONObject(freeStoreText);
                // All three fields must be present: a missing one throws JSONException and the
                // result stays "".
                cachedPlatformVersion = jsonObj
                        .getString(platformVersionKey);
                cachedChannel = jsonObj.getString(channelKey);
                cachedPlatformId = jsonObj.getString(platformIdKey);
                // The checks are independent, so retStr ends as the value of whichever of the
                // three keys matches; any other key gives "".
                if (platformVersionKey.equals(key)) {
                    retStr = cachedPlatformVersion;
                }
                if (channelKey.equals(key)) {
                    retStr = cachedChannel;
                }
                if (platformIdKey.equals(key)) {
                    retStr = cachedPlatformId;
                }
            } catch (JSONException e) {
                Log.w(TAG, "warn 4");
            }
        }
        return retStr;
    }


    private static void writeFileSdcard(final String fileName, final String message) {
        try {
            // Writes the string's bytes in the platform default charset, replacing any existing
            // file; an IOException is only logged.
            FileOutputStream fout = new FileOutputStream(fileName);
            byte[] bytes = message.getBytes();
            fout.write(bytes);
            fout.close();
        } catch (IOException e) {
            Log.w(TAG, "warn 6");
        }
    }

    /**
     * A missing file throws FileNotFoundException, which is an IOException; the callers use it to
     * choose their fallback.
     */
    private static String readFileText(final String fileName) throws IOException {
        // 打开文件
        FileInputStream fin = new FileInputStream(fileName);
        // 获取文件长度
        int length = fin.available();

        // The buffer is sized from available() and filled by a single read call, then decoded as
        // UTF-8.
        byte[] buffer = new byte[length];
        fin.read(buffer);

        String res = EncodingUtils.getString(buffer, "UTF-8");
        fin.close();
        return res;
    }
}
