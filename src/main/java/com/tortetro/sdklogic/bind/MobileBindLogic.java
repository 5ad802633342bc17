/*
 * Wraps three MobileBindHelper requests: send a verification code, bind a number, and query the
 * bound number. Each method turns the numeric state the helper reports through
 * BindCallbackListener into a call on a caller-supplied listener, with a Chinese message for every
 * failure. Every method builds a fresh helper and keeps no state. The listener must be non-null,
 * because it is dereferenced inside the callback. Sending and binding react only to the
 * single-argument onResult and leave the two-argument form empty. The query passes the msg of the
 * two-argument form straight on as the bound number.
 */
package com.tortetro.sdklogic.bind;

import com.tortetro.sdkcore.bind.mobile.MobileBindHelper;
import com.tortetro.sdkcore.open.BindCallbackListener;
import com.tortetro.sdklogic.open.listener.OnBindMobileListener;
import com.tortetro.sdklogic.open.listener.OnGetBindMobileNumListener;
import com.tortetro.sdklogic.open.listener.OnGetMobileCodeListener;

public final class MobileBindLogic {
    /**
     * 发送手机验证码
     *
     * @param mobile       手机号
     * @param codeListener 验证码发送结果回调
     */
    public static void sendMobileCode(String mobile, final OnGetMobileCodeListener codeListener) {
        MobileBindHelper helper = new MobileBindHelper();
        helper.requestMobileCode(mobile, new BindCallbackListener() {
            @Override
            public void onResult(int stateCode, String msg) {

            }

            @Override
            public void onResult(int stateCode) {
                // Codes not listed here, such as 11 or 12, fall to default and get the same
                // generic send-failure text as code 15.
                switch (stateCode) {
                    case 15:
                        codeListener.onFailure(stateCode, "验证码发送失败！");
                        break;
                    case BindCallbackListener.SUCCESS:
                        codeListener.onSuccess();
                        break;
                    // ERROR and code 9 share the "temporarily unable to get a code" text, so the
                    // caller can tell them apart only by stateCode.
                    case BindCallbackListener.ERROR:
                        codeListener.onFailure(stateCode, "暂时无法获取验证码");
                        break;
                    case 9:
                        codeListener.onFailure(stateCode, "暂时无法获取验证码");
                        break;
                    case 13:
                        codeListener.onFailure(stateCode, "帐号已绑定手机,请勿重复绑定.");
                        break;
                    case 10:
                        codeListener.onFailure(stateCode, "登录存在异常,请尝试重新登录");
                        break;
                    case 17:
                        codeListener.onFailure(stateCode, "无法获取设备唯一号");
                        break;
                    case 16:
                        codeListener.onFailure(stateCode, "网络连接异常");
                        break;
                    case 14:
                        codeListener.onFailure(stateCode, "手机号已达到允许的绑定账号上限");
                        break;
                    default:
                        codeListener.onFailure(stateCode, "验证码发送失败！");
                        break;
                }
            }
        });
    }

    /**
     * 向服务器绑定手机
     *
     * @param mobile       手机号
     * @param mobileCode   验证码
     * @param bindListener 绑定手机回调
     */
    public static void bindMobile(String mobile, String mobileCode, final OnBindMobileListener bindListener) {
        MobileBindHelper helper = new MobileBindHelper();
        helper.bindMobile(mobile, mobileCode, new BindCallbackListener() {
            @Override
            public void onResult(int stateCode, String msg) {

            }

            @Override
            public void onResult(int stateCode) {
                switch (stateCode) {
                    // default is written first but still only catches codes that match no label
                    // below. It reuses the same text as the fallback in sendMobileCode.
                    default:
                        bindListener.onFailure(stateCode, "验证码发送失败！");
                        break;
                    case BindCallbackListener.SUCCESS:
                        bindListener.onSuccess();
                        break;
                    // Codes 18 to 20 appear only in the bind path; 10, 14, 16 and 17 share their
                    // texts with the send path.
                    case 19:
                        bindListener.onFailure(stateCode, "手机验证失败");
                        break;
                    case 18:
                        bindListener.onFailure(stateCode, "手机已认证");
                        break;
                    case 20:
                        bindListener.onFailure(stateCode, "绑定手机失败");
                        break;
                    case 10:
                        bindListener.onFailure(stateCode, "登录存在异常,请尝试重新登录");
                        break;
                    case 17:
                        bindListener.onFailure(stateCode, "无法获取设备唯一号");
                        break;
                    case 16:
                        bindListener.onFailure(stateCode, "网络连接异常");
                        break;
                    case 14:
                        bindListener.onFailure(stateCode, "手机号已达到允许的绑定账号上限");
                        break;
                    case BindCallbackListener.ERROR:
                        bindListener.onFailure(stateCode, "访问失败");
                        break;
                }

            }
        });

    }


    /**
     * 获取绑定手机号
     *
     * @param numberListener 绑定手机号查询回调
     */
    public static void getBindMobileNumber(final OnGetBindMobileNumListener numberListener) {
        MobileBindHelper helper = new MobileBindHelper();
        helper.queryBindMobile(new BindCallbackListener() {
            @Override
            public void onResult(int stateCode, String msg) {
                // stateCode is ignored in this form. msg is handed on as the bound number without
                // any check of the code.
                numberListener.onBind(msg);
            }

            @Override
            public void onResult(int stateCode) {
                // Codes 3 and 11 appear only in this query. Here ERROR maps to "access failed", as
                // in bindMobile, not to the send-code text.
                switch (stateCode) {
                    case 10:
                        numberListener.onFailure(stateCode, "登录存在异常,请尝试重新登录");
                        break;
                    case 11:
                        numberListener.onFailure(stateCode, "登录状态已失效，请重新登录");
                        break;
                    case 3:
                        numberListener.onFailure(stateCode, "未查询到绑定手机号");
                        break;
                    case 16:
                        numberListener.onFailure(stateCode, "网络连接异常");
                        break;
                    case BindCallbackListener.ERROR:
                        numberListener.onFailure(stateCode, "访问失败");
                        break;
                    default:
                        // This is the last label, so the missing break causes no fall-through.
                        numberListener.onFailure(stateCode, "验证码发送失败！");
                }
            }
        });
    }
}
