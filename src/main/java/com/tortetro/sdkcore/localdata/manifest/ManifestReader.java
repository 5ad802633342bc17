/*
 * Resolves the media id in three steps: a non-empty value already set in SdkConfig, then the app's
 * own manifest meta-data entry "media_id", and finally the channel id kept in shared preferences.
 * Any exception while reading the package info is logged and also ends in the channel-id fallback.
 */
package com.tortetro.sdkcore.localdata.manifest;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.tortetro.sdkcore.entry.SdkConfig;
import com.tortetro.sdkcore.localdata.sharedprefs.SharedReader;
import com.tortetro.sdkcore.util.LogUtil;

/**
 * 清单文件读取
 */
public final class ManifestReader {
    private String TAG;
    private Context context;

    public ManifestReader() {
        // The context is captured once here, so SdkConfig must already hold one before this reader
        // is built.
        this.context = SdkConfig.getInstance().getContext();
    }

    /**
     * 获取MeidaId,优先用接入层赋值
     */
    public final String getMediaId() {
        // Read up front even when an earlier source wins; SharedReader defaults it to "0" when
        // nothing is stored.
        String snailChannelId = new SharedReader().getChannelId();
        try {
            if (!TextUtils.isEmpty(SdkConfig.getInstance().getMediaId())) {
                return SdkConfig.getInstance().getMediaId();
            }

            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            
            if (appInfo.metaData  != null) {
                Object mediaId = appInfo.metaData.get("media_id");
                
                if (mediaId != null) {
                    LogUtil.e("ManifestReader", mediaId.toString());
                    return mediaId.toString();
                }
            }
            
        } catch (Exception e) {
            LogUtil.e("ManifestReader", e.getMessage(), e);
        }
      
        LogUtil.d("ManifestReader","getMediaID is channelID: "
                + snailChannelId);
        return snailChannelId;
    }
}
