/*
 * Drives password changes and resets through core helpers and keeps stored login data in step with
 * the outcome. changePassword fills in a missing old password from stored preferences for
 * fast-registered accounts, asks ChangePwdHelper to change it, and clears the fast-registration
 * flag on success. The reset path first checks the mobile through ForgetPwdHelper, then resets
 * through ResetPwdHelper and stores the new password's uppercase MD5 hex.
 */
package com.tortetro.sdklogic.changepwd;

import android.text.TextUtils;

import com.tortetro.sdkcore.aas.logic.LoginCallbackListener;
import com.tortetro.sdkcore.changepwd.ForgetPwdHelper;
import com.tortetro.sdkcore.changepwd.change.ChangePwdHelper;
import com.tortetro.sdkcore.changepwd.reset.ResetPwdHelper;
import com.tortetro.sdkcore.localdata.sharedprefs.LoginPrefsStore;
import com.tortetro.sdkcore.localdata.sharedprefs.SharedReader;
import com.tortetro.sdkcore.open.ResetPwdListener;
import com.tortetro.sdkcore.util.Md5Utils;
import com.tortetro.sdklogic.open.listener.RegisterResultListener;

public final class ChangePwdLogic {
    /**
     * 修改登录密码
     *
     * @param originPwd    原登陆密码,可为空
     * @param changedPwd   修改之后的密码
     */
    public static void changePassword(String originPwd, String changedPwd, final RegisterResultListener resultListener) {
        if (TextUtils.isEmpty(originPwd)) {
            SharedReader sharedReader = new SharedReader();
            String password = sharedReader.getPassword();
            // The stored password is used only when the account is marked fast-registered and a
            // password is stored. Otherwise originPwd stays empty, and the call ends with failure
            // code 0 before any request is sent.
            boolean hasPassword = sharedReader.isFastReg() && !TextUtils.isEmpty(password);
            if (hasPassword) {
                originPwd = sharedReader.getPassword();
            }
            if (TextUtils.isEmpty(originPwd)) {
                resultListener.onFailure(0, "密码不能为空");
                return;
            }
        }
        ChangePwdHelper helper = new ChangePwdHelper();
        helper.changePwd(originPwd, changedPwd, new LoginCallbackListener() {
            @Override
            public void end(int endState, int errorCode) {
                // Every end is reported as a failure: endState is dropped and only errorCode is
                // passed on.
                resultListener.onFailure(errorCode, "修改密码失败");
            }

            @Override
            public void forwardTo() {
                LoginPrefsStore store = new LoginPrefsStore();
                // Cleared only on success, so after a failed change a fast-registered account can
                // still have its stored password filled in on the next attempt.
                store.setIsFastReg(false);
                resultListener.onSuccess();
            }
        });
    }

    /**
     * 请求重置密码
     *
     * @param mobile 手机号
     */
    private static void requestPwdReset(String mobile, final RegisterResultListener resultListener) {
        ForgetPwdHelper forgetPwdHelper = new ForgetPwdHelper();
        forgetPwdHelper.checkMobileBound(mobile, new ResetPwdListener() {
            @Override
            public void result(int stateCode) {
                // Only 0 counts as success; any other code, negative ones included, is reported as
                // failure with the same message.
                if (stateCode == 0) {
                    resultListener.onSuccess();
                }else{
                    resultListener.onFailure(stateCode, "暂时无法获取验证码");
                }
            }
        });
    }

    /**
     * @param mobile          手机号
     * @param verificationPwd 验证码
     * @param newPassword     新密码
     */
    private static void resetPassword(String mobile, String verificationPwd, final String newPassword, final RegisterResultListener resultListener) {
        ResetPwdHelper resetPwdHelper = new ResetPwdHelper();
        resetPwdHelper.resetPwd(mobile, verificationPwd, newPassword, new ResetPwdListener() {
            @Override
            public void result(int stateCode) {
                if (stateCode == 0) {
                    LoginPrefsStore store = new LoginPrefsStore();
                    // Stores the hex MD5 of the new password rather than the plain text. encrypt
                    // returns an empty string if MD5 is unavailable, and in that case the empty
                    // string is stored.
                    store.setPassword(Md5Utils.encrypt(newPassword).toUpperCase());
                    store.setIsFastReg(false);
                    resultListener.onSuccess();
                } else {
                    resultListener.onFailure(stateCode, "重置密码失败");
                }
            }
        });
    }
}
