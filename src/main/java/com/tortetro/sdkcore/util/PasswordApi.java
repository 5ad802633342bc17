/*
 * Declares three password-recovery endpoint templates, each with two %s slots for String.format,
 * plus the request parameter names they share.
 */
package com.tortetro.sdkcore.util;

/**
 * api定义类
 */
public interface PasswordApi {
    String QUERY_PASSPORT_MOBILE_URL = "https://security.accounts.example/api/%s/%s/querypassportmobile";//查询通行证绑定手机
    String SEND_SMS_CODE_URL = "https://security.accounts.example/api/%s/%s/sendsmscode";//发送短信验证码
    String RESET_PASSWORD_URL = "https://security.accounts.example/api/%s/%s/resetpassword";//新密码
    // 查询验证码公共参数
    String ACCOUNT = "account";
    String ACCESS_TYPE_KEY = "accessType";
    String ACCESS_ID_KEY = "accessId";
    String SIGN_KEY = "sign";
    // 发送短信验证码公共参数
    String SMS_CODE_KEY = "smscode";
    // 修改密码公共参数
    String NEW_PASSWORD_KEY = "newPassword";
}
