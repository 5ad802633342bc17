/*
 * Process-wide static settings that the login screens read; both fields are public and mutable.
 */
package com.tortetro.sdkcore.util;

/**
 * SDK形态与登录界面参数
 */
public final class SdkSettings {
    /** SDK形态，取值见 LoginMode（MODE_PHONE 为游戏SDK），由初始化设置 */
    public static int sdkMode;

    /** 已保存密码在密码框中的占位长度 */
    public static int savedPasswordLength = 10;

    private SdkSettings() {
    }
}
