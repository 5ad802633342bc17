/*
 * Holds fixed endpoint addresses and the string keys that name request parameters. Every interface
 * field is implicitly public, static and final, so each one is a compile-time constant shared by
 * any class that reads it.
 */
package com.tortetro.sdkcore.util;

public interface ApiConstants {
    String captchaUrl = "http://card.api.example/Captcha.jpg";
    /**
     * Has two %s slots that are filled in order, for example by String.format(extCardUrlTemplate,
     * first, second).
     */
    String extCardUrlTemplate = "http://card.api.example/app/%s/%s/ext/card";
    /**
     * 密值账号标识
     */
    String accountIdKey = "accountid";
    String asidKey = "asid";
    String astyKey = "asty";
    /**
     * 密值卡号
     */
    String cardNoKey = "cardNo";
    /**
     * 密值密码
     */
    String cardPasswordKey = "cardPassword";
    /**
     * 验证码
     */
    String captchaValueKey = "captchaValue";
    /**
     * 随机数
     */
    String randomKey = "random";

    String gameIdKey = "gameId";
    String imprestDestinationKey = "imprestDestination";
    String areaIdKey = "areaId";
    String passportKey = "passport";
    /**
     * 确认通行证
     */
    String retypePassportKey = "retypePassport";
    String extKey = "ext";
    String roleIdKey = "roleId";
}
