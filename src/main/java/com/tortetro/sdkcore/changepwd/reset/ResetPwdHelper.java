/*
 * Completes a password reset with a mobile number, SMS code and new password through the SDK. When
 * the reply's code is 1, the mobile number and the hashed new password are saved as login info and
 * the listener gets 0. Any other code, a parse error or a transport failure shows a toast and
 * reports -1.
 */
package com.tortetro.sdkcore.changepwd.reset;

import com.tortetro.sdkcore.changepwd.ForgetPwdHelper;
import com.tortetro.sdkcore.localdata.sharedprefs.LoginPrefsStore;
import com.tortetro.sdkcore.open.ResetPwdListener;
import com.tortetro.sdkcore.util.AppUtil;
import com.tortetro.sdkcore.util.LogUtil;
import com.tortetro.sdkcore.util.Md5Utils;
import com.snaillogin.SnailLoginManager;
import com.snaillogin.SnailSDK;

import org.json.JSONObject;

public final class ResetPwdHelper extends ForgetPwdHelper {

    /**
     * Expects the SMS code obtained after sendResetSms succeeded; a null listener is allowed on
     * every path.
     */
    public final void resetPwd(final String mobile, String smsCode, final String newPwd, final ResetPwdListener listener) {
        SnailLoginManager.resetPwdBySMS(this.context, mobile, newPwd, smsCode, new SnailSDK.Callback() {
            public void onCallback(boolean isSuccess, String resp, String[] datas, String e) {
                if (isSuccess) {
                    try {
                        LogUtil.d("TAG", "resetPassword + is " + resp);
                        JSONObject json = new JSONObject(resp);
                        if (json.getInt("code") == 1) {
                            LoginPrefsStore store = new LoginPrefsStore();
                            // Saves the mobile number as the account name, and saves the
                            // Md5Utils.encrypt output as returned, without the upper-casing that
                            // ChangePwdHelper applies.
                            store.saveLoginInfo(mobile, Md5Utils.encrypt(newPwd), false);
                            if (listener != null) {
                                listener.result(0);
                            }
                        } else {
                            AppUtil.showToast("重置密码失败");
                            if (listener != null) {
                                listener.result(-1);
                            }
                        }
                    } catch (Exception exception) {
                        if (listener != null) {
                            listener.result(-1);
                        }
                        AppUtil.showToast("服务器返回数据异常" + AppUtil.formatBracketed(104));
                        LogUtil.e("TAG", exception.getMessage(), exception.getCause());
                    }
                    return;
                }
                if (listener != null) {
                    listener.result(-1);
                }
                AppUtil.showToast("网络连接异常");
            }
        });
    }
}
