/*
 * Changes the logged-in account's password by old and new password through the SDK, then reads the
 * reply's msgcode to update stored login data and notify a LoginCallbackListener. On success, the
 * new password's hash and the returned session id are saved and forwardTo is called. Failures call
 * end, which gets 13107 as its second argument only when the server supplied a fresh session id.
 */
package com.tortetro.sdkcore.changepwd.change;

import android.text.TextUtils;

import com.tortetro.sdkcore.aas.logic.LoginCallbackListener;
import com.tortetro.sdkcore.aas.logic.SdkServerUtil;
import com.tortetro.sdkcore.changepwd.ForgetPwdHelper;
import com.tortetro.sdkcore.localdata.sharedprefs.LoginPrefsStore;
import com.tortetro.sdkcore.localdata.sharedprefs.SharedReader;
import com.tortetro.sdkcore.util.AppUtil;
import com.tortetro.sdkcore.util.LogUtil;
import com.tortetro.sdkcore.util.Md5Utils;
import com.snaillogin.SnailLoginManager;
import com.snaillogin.SnailSDK;
import com.snaillogin.session.base.BillingEncode;

import org.json.JSONException;
import org.json.JSONObject;

public final class ChangePwdHelper extends ForgetPwdHelper {

    public final void changePwd(final String oldPwd, final String newPwd, final LoginCallbackListener listener) {
        LogUtil.d("TAG", "changing password");
        // These three lines only log the stored uuid and its GBK-encoded form; nothing from them
        // is passed to the SDK.
        SharedReader reader = new SharedReader();
        LogUtil.d("TAG", "uuid === " + reader.getUuid());
        LogUtil.d("TAG", "uuid encode === " + BillingEncode.enCode(reader.getUuid(), "GBK"));
        SnailLoginManager.modifyPwdByOldPwd(this.context, oldPwd, newPwd, true, new SnailSDK.Callback() {
            public void onCallback(boolean isSuccess, String resp, String[] datas, String e) {
                if (isSuccess) {
                    ChangePwdHelper.handleChangePwdResult(resp, newPwd, listener);
                    return;
                }
                // On a transport failure, the SDK's error message e is shown as the toast text.
                AppUtil.showToast(e);
                if (listener != null) {
                    listener.end(0, 0);
                }
            }
        });
    }

    /**
     * Runs inside the SDK callback. getString throws JSONException when sessionId is absent, so a
     * reply with msgcode 1 but no sessionId stores nothing and reports end(0, 0) from the catch.
     */
    private static void handleChangePwdResult(String resp, String newPwd, LoginCallbackListener listener) {
        LogUtil.d("TAG", "ChangePwd result is " + resp);
        LoginPrefsStore store = new LoginPrefsStore();
        try {
            JSONObject json = new JSONObject(resp);
            int ret = json.getInt("msgcode");
            String sessionId;
            switch (ret) {
                case 1:
                    sessionId = json.getString("sessionId");
                    // The new password is stored as its upper-cased MD5 hash, both in the password
                    // field and in the saved login info for the current account.
                    String md5Pwd = Md5Utils.encrypt(newPwd).toUpperCase();
                    store.setPassword(md5Pwd);
                    store.setSessionId(sessionId);
                    SharedReader reader = new SharedReader();
                    store.saveLoginInfo(reader.getLoginAccount(), md5Pwd, false);
                    AppUtil.showToast("密码已经修改，请用新密码登录！");
                    if (listener != null) {
                        listener.forwardTo();
                    }
                    return;
                case 13126:
                    AppUtil.showToast("您当前的登录状态无法修改密码，请重新登录");
                    store.setMobileHint(true);
                    if (listener != null) {
                        listener.end(0, 0);
                        return;
                    }
                    // Reached only when listener is null; control leaves the switch and the method
                    // returns with nothing more done.
                    break;
                case 13107:
                    sessionId = json.getString("sessionId");
                    // getString never returns null, so this check only separates an empty session
                    // id, which logs the user out, from a usable one that is kept.
                    if (!TextUtils.isEmpty(sessionId)) {
                        store.setSessionId(sessionId);
                        if (listener != null) {
                            listener.end(0, 13107);
                        }
                    } else {
                        SdkServerUtil.logout();
                        if (listener != null) {
                            listener.end(0, 0);
                        }
                    }
                    AppUtil.showToast("旧密码不正确，请确认后重试");
                    return;
                default:
                    AppUtil.showToast("修改密码失败");
                    if (listener != null) {
                        listener.end(0, 0);
                        return;
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.end(0, 0);
            }
        }
    }
}
