/*
 * A process-wide singleton holds the game's init settings and the feature switches sent by the
 * server. Setters store plain values. Feature queries look up items by name through isOn and
 * confOf, so each switch uses its own default until items is filled, and also whenever its name is
 * absent. Login state and ids are read from SharedReader on every call rather than kept here.
 */
package com.tortetro.sdkcore.entry;

import android.content.Context;
import android.content.pm.ActivityInfo;

import com.tortetro.sdkcore.localdata.sharedprefs.SharedReader;

import java.util.Map;

/**
 * SDK配置：游戏在初始化时传入的参数，以及服务端下发的功能开关（items，由 GameSdkServerUtil.queryConfig 填充）
 */
public final class SdkConfig {
    private static SdkConfig instance;

    private Context context;
    private int appId;
    private String appKey;
    private int gameId;
    private String mediaId;
    /**
     * Stays unspecified until set, and isLandscape reports false for that value.
     */
    private int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    /**
     * The default resend countdown is 60 seconds.
     */
    private int smsTimeout = 60;
    private String activeUrl = "https://app.vendor.example";
    private String appChannel;
    private String shareUrl;
    private String redPacketJson;
    private int announcementNum;
    private long lastLoginTime;

    /** 功能开关，key 为 cFuncName */
    public Map<String, ConfigItem> items;

    /**
     * ConfigItem is a non-static inner class, so each instance must be created from an SdkConfig
     * instance and holds a reference to it.
     */
    public class ConfigItem {
        public String funcName;
        public String conf;
        /**
         * A status of 1 means on; any other value means off.
         */
        public int status;
    }

    private SdkConfig() {
    }

    public static synchronized SdkConfig getInstance() {
        if (instance == null) {
            instance = new SdkConfig();
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public String getMediaId() {
        return mediaId;
    }

    public int getScreenOrientation() {
        return screenOrientation;
    }

    public void setScreenOrientation(int screenOrientation) {
        this.screenOrientation = screenOrientation;
    }

    public boolean isLandscape() {
        // Only the four landscape constants count; sensor, unspecified and the portrait values
        // return false.
        return screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
    }

    /** 短信验证码重发倒计时（秒） */
    public void setSmsTimeout(int smsTimeout) {
        this.smsTimeout = smsTimeout;
    }

    public int getCodeCountdownSeconds() {
        return smsTimeout;
    }

    public void setActiveUrl(String activeUrl) {
        this.activeUrl = activeUrl;
    }

    public String getActivationUrl() {
        return activeUrl;
    }

    public void setAppChannel(String appChannel) {
        this.appChannel = appChannel;
    }

    public String getCachedAppChannel() {
        return appChannel;
    }

    /** 开关：配置项存在时以其状态为准，否则取默认值 */
    private boolean isOn(String funcName, boolean defValue) {
        ConfigItem item = items == null ? null : items.get(funcName);
        // For example, a "pay" item with status 0 gives false even though its default is true,
        // while an absent "pay" gives true.
        return item == null ? defValue : item.status == 1;
    }

    /** 开启的配置项的内容 */
    private String confOf(String funcName) {
        ConfigItem item = items == null ? null : items.get(funcName);
        // Gives null both when the item is absent and when it is off, so callers cannot tell the
        // two cases apart.
        return item == null || item.status != 1 ? null : item.conf;
    }

    public boolean isActivationEnabled() {
        return isOn("active", false);
    }

    public boolean isRealNameRequired() {
        return isOn("espauth", false);
    }

    public boolean isPayEnabled() {
        // Payment stays allowed unless the server sends a "pay" item that is off.
        return isOn("pay", true);
    }

    public boolean isPasswordHintEnabled() {
        return isOn("pwdhint", true);
    }

    public boolean isNewChannelMode() {
        return isOn("newchannel", false);
    }

    public String getServicePhone() {
        return confOf("servicephone");
    }

    public String getExchangeParam() {
        return confOf("exchange");
    }

    public String getShareActivityId() {
        return confOf("redpacket");
    }

    /** 退出广告，JSON 数组 [{picUrl,url,isLocal},…] */
    public String getLogoutAds() {
        return confOf("logoutad");
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setRedPacketJson(String redPacketJson) {
        this.redPacketJson = redPacketJson;
    }

    public void setAnnouncementNum(int announcementNum) {
        this.announcementNum = announcementNum;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public boolean isLoggedIn() {
        // A new SharedReader is created on each call, so the result always reflects the saved
        // prefs.
        return new SharedReader().isLoggedIn();
    }

    /**
     * This getter is static, unlike isLoggedIn, so callers can use it without the instance.
     */
    public static String getLoginUin() {
        return new SharedReader().getUid();
    }

    public static String getSessionId() {
        return new SharedReader().getSessionId();
    }
}
