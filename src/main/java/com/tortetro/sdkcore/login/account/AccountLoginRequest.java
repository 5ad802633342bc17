/*
 * Logs in with a username and password through SnailLoginManager, taking them from the caller or
 * from the account stored in SharedReader. A successful callback hands the raw result, credentials
 * and remember flag to the inherited parseLoginResult. A parse exception becomes error -7, and a
 * failed callback toasts the message and ends the listener with (1, -11).
 */
package com.tortetro.sdkcore.login.account;

import android.app.Activity;

import com.tortetro.sdkcore.aas.logic.LoginCallbackListener;
import com.tortetro.sdkcore.aas.logic.SnailLog;
import com.tortetro.sdkcore.localdata.sharedprefs.SharedReader;
import com.tortetro.sdkcore.login.LoginResultHandler;
import com.tortetro.sdkcore.util.AppUtil;
import com.tortetro.sdkcore.util.LogUtil;
import com.snaillogin.SnailLoginManager;
import com.snaillogin.SnailSDK;

public final class AccountLoginRequest extends LoginResultHandler {

    public AccountLoginRequest() {
        TAG = "AccountLoginRequest";
    }

    /**
     * The third flag comes from isFastReg, not from a stored remember setting, so the
     * saved-account path passes that value as remember.
     */
    public final void loginWithSavedAccount(final Activity activity, LoginCallbackListener listener) {
        SharedReader reader = new SharedReader();
        loginWithAccount(activity, reader.getLoginAccount(), reader.getPassword(),
                reader.isFastReg(), listener);
    }

    public final void loginWithAccount(final Activity activity, final String username,
            final String password, final boolean remember, final LoginCallbackListener listener) {
        // 记录开始时间
        SnailLog.loginStartTime = System.currentTimeMillis();

        // Only the username is logged; the password is replaced by a fixed run of asterisks.
        LogUtil.d(TAG, "acc ===== " + username + " === pwd is ===== " + "******");

        // The fourth argument is always true here, so the caller's remember flag never reaches
        // SnailLoginManager and only goes on to parseLoginResult.
        SnailLoginManager.login(activity, username, password, true, new SnailSDK.Callback() {

            @Override
            public void onCallback(boolean callBackResult, String result, String[] params, String message) {
                if (callBackResult) {
                    try {
                        parseLoginResult(activity, result, false, false, username, password, remember, listener);
                    } catch (Exception ex) {
                        LogUtil.e(TAG, "========accountlogin analysis failed");
                        SnailLog.collectOnCatchError(activity, ex, result);
                        ex.printStackTrace();
                        // Any exception thrown while parsing is reported through reportLoginError
                        // with code -7 and the raw result, using a fixed message with 104 in
                        // brackets.
                        reportLoginError("\u670d\u52a1\u5668\u8fd4\u56de\u6570\u636e\u5f02\u5e38" + AppUtil.formatBracketed(104), -7, false, listener, result);
                    }
                } else {
                    LogUtil.e(TAG, "========accountlogin failed: " + message);
                    AppUtil.showToast(message);
                    // With a null listener, the failure is shown only as a toast.
                    if (listener != null) {
                        listener.end(1, -11);
                    }
                }
            }
        });
    }


}
