/*
 * Picks a phone-based login route and falls back to uplink login through OneKeyUplinkLogin
 * whenever a step cannot go on. queryImsiLogin first reads the subscriber id and, if there is one,
 * calls SnailLoginManager.queryIMSI. A reply with msgcode 1 and a non-empty aid leads to
 * loginByImsi, while an empty aid registers the derived phone number through OneKeyRegister.
 * loginByImsi stores the phone number, marks the shared LoginSession as uplink pending, and hands
 * the result to the inherited parseLoginResult.
 */
package com.tortetro.sdkcore.login.imsi;

import android.app.Activity;
import android.text.TextUtils;

import com.tortetro.sdkcore.aas.logic.LoginCallbackListener;
import com.tortetro.sdkcore.localdata.sharedprefs.LoginPrefsStore;
import com.tortetro.sdkcore.login.LoginResultHandler;
import com.tortetro.sdkcore.login.LoginSession;
import com.tortetro.sdkcore.login.uplink.OneKeyUplinkLogin;
import com.tortetro.sdkcore.register.OneKeyRegister;
import com.tortetro.sdkcore.util.AppUtil;
import com.tortetro.sdkcore.util.DebugLog;
import com.tortetro.sdkcore.util.LogUtil;
import com.snaillogin.SnailLoginManager;
import com.snaillogin.SnailSDK;
import com.snaillogin.utils.CommonUtil;

import org.json.JSONObject;

public final class ImsiLoginRequest extends LoginResultHandler {

    public ImsiLoginRequest() {
        TAG = "ImsiLoginRequest";
    }

    public final void queryImsiLogin(final Activity activity, final LoginCallbackListener listener) {
        // The id is read from the context field rather than the activity argument, and an empty or
        // null id skips the query entirely.
        String IMSI = AppUtil.getSubscriberId(context);
        LogUtil.d(TAG, "IMSI is " + IMSI);

        if (TextUtils.isEmpty(IMSI)) {
            /* 尝试进行uplink */
            new OneKeyUplinkLogin().queryLoginState(activity, listener);
            return;
        }

        SnailLoginManager.queryIMSI(activity, new SnailSDK.Callback() {

            @Override
            public void onCallback(boolean callBackResult, String result, String[] params, String message) {
                LogUtil.d(TAG, "ImsiQuery callback:" + callBackResult + " ,"
                        + result + ", " + message);
                if (callBackResult) {
                    try {
                        // PN is derived before the JSON is parsed, and any exception from here on
                        // (bad JSON, missing msgcode) lands in the catch and goes to uplink.
                        String PN = CommonUtil.updataThreeString(result);
                        LogUtil.d(TAG, "ImsiQuery PN:" + PN);

                        JSONObject json = new JSONObject(result);
                        int msgCode = json.getInt("msgcode");
                        if (msgCode == 1) {
                            // getString throws when aid is absent, which reaches uplink through
                            // the catch, while a present but empty aid takes the
                            // register-or-uplink branch.
                            String aid = json.getString("aid");
                            if (!TextUtils.isEmpty(aid)) {
                                LogUtil.d(TAG, "ImsiQuery aid is " + aid);
                                // PN is passed on as is on this branch, with no emptiness check.
                                loginByImsi(activity, PN, listener);

                            } else {
                                if (TextUtils.isEmpty(PN)) {
                                    LogUtil.d(TAG, "ImsiQuery phone is null");
                                    /* 尝试进行uplink */
                                    new OneKeyUplinkLogin().queryLoginState(activity, listener);
                                } else {
                                    LogUtil.d(TAG, "ImsiQuery phone is " + PN);
                                    // For example, msgcode 1 with an empty aid and a non-empty PN
                                    // registers that number instead of logging in.
                                    new OneKeyRegister().registerOneKey(activity, PN, true, listener);
                                }
                            }
                        } else {
                            LogUtil.d(TAG, "ImsiQuery code is " + msgCode);
                            /* 尝试进行uplink */
                            new OneKeyUplinkLogin().queryLoginState(activity, listener);
                        }
                    } catch (Exception ex) {
                        LogUtil.w(TAG, "ImsiQuery data error");
                        LogUtil.w(TAG, ex);
                        /* 异常，尝试进行uplink */
                        new OneKeyUplinkLogin().queryLoginState(activity, listener);
                    }
                } else {
                    LogUtil.w(TAG, "ImsiQuery false");
                    /* 尝试进行uplink */
                    new OneKeyUplinkLogin().queryLoginState(activity, listener);
                }
            }
        });
    }

    public final void loginByImsi(final Activity activity, final String phoneNumber, final LoginCallbackListener listener) {
        DebugLog.d(TAG, "imsiLogin PN:" + phoneNumber);

        SnailLoginManager.loginByIMSI(activity, phoneNumber, "",
                new SnailSDK.Callback() {
                    @Override
                    public void onCallback(boolean callBackResult, String result, String[] params, String message) {
                        if (callBackResult) {
                            // 将获取的手机号码以SharedPreference的形式保存
                            LoginPrefsStore loginPrefsStore = new LoginPrefsStore();
                            // The number is saved and the uplink-pending flag is set before
                            // parseLoginResult runs, so both already hold when the result is
                            // parsed.
                            loginPrefsStore.setPhoneNumber(phoneNumber);
                            LoginSession.getInstance().setUplinkPending(true);
                            // An empty username and password and a false remember flag are passed
                            // on this path.
                            parseLoginResult(activity, result, true, true, "", "",
                                    false, listener);
                        } else {
                            // Unlike the account login, a failed IMSI login is not reported to the
                            // listener here; it falls back to uplink, which receives the same
                            // listener.
                            LogUtil.w(TAG, "imsiLogin onFailure:" + message);
                            /* 尝试进行uplink */
                            new OneKeyUplinkLogin().queryLoginState(activity, listener);
                        }
                    }
                });
    }

}
