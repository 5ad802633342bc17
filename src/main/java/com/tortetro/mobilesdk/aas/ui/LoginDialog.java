/*
 * Shows a non-cancelable progress dialog while it starts one of several login or register
 * requests, chosen from values read through SharedReader. Each request gets a
 * LoginCallbackWrapper, the LoginCallbackListener that passes an error code and a jump code to the
 * caller's SnailLoginListener and dismisses the dialog. The wrapper's forwardTo optionally checks
 * activation state first. It then inspects ResultTable: one row leads to a role identity check,
 * several rows report jump code 3, and none falls back to the default game login. register creates
 * the account and, 2.5 seconds after success, logs in with the hashed password.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tortetro.mobilesdk.AccountHistory;
import com.tortetro.mobilesdk.entry.SnailLoginListener;
import com.tortetro.sdkcore.aas.logic.LoginCallbackListener;
import com.tortetro.sdkcore.aas.logic.SdkServerUtil;
import com.tortetro.sdkcore.aas.model.ResultTable;
import com.tortetro.sdkcore.entry.SdkConfig;
import com.tortetro.sdkcore.localdata.sharedprefs.SharedReader;
import com.tortetro.sdkcore.login.account.AccountLoginRequest;
import com.tortetro.sdkcore.login.imsi.ImsiLoginRequest;
import com.tortetro.sdkcore.login.uplink.OneKeyUplinkLogin;
import com.tortetro.sdkcore.open.OnActiveResultListener;
import com.tortetro.sdkcore.open.RoleIdentityListener;
import com.tortetro.sdkcore.register.GeneralRegister;
import com.tortetro.sdkcore.register.RegisterListener;
import com.tortetro.sdkcore.util.AppUtil;
import com.tortetro.sdkcore.util.Md5Utils;
import com.tortetro.sdkcore.util.SdkSettings;

import java.util.HashMap;

public final class LoginDialog extends ProgressDialog
{

    /**
     * Handed to every login and register request, and used by the wrapper for the team game login.
     */
    Activity activity;

    public LoginDialog(Activity activity) {
        super(activity);
        // The back key cannot close the dialog, so it stays up until notifyResult dismisses it.
        setCancelable(false);
        this.activity = activity;
    }

    public final void login( SnailLoginListener snaillogin )
    {
        setMessage("正在登录...");
        show();
        LoginCallbackWrapper callback = new LoginCallbackWrapper(snaillogin);
        SharedReader reader = new SharedReader();
        // With the flag set, the order is: IMSI login by phone number, then one-key login with
        // account id and uuid, then IMSI query, then random registration; each branch returns
        // after starting one request.
        if (reader.getOkFlag(true))
        {
            // Needs all three: a stored phone number, the identity-login flag and a cached uuid;
            // otherwise it falls through.
            if (reader.hasPhoneNumber() && reader.isIdentityLogin() && reader.hasCachedUuid())
            {
                (new ImsiLoginRequest()).loginByImsi(activity, reader.getPhoneNumber(), callback);
                return;
            }
            if (reader.hasAccountId() && reader.hasCachedUuid())
            {
                (new OneKeyUplinkLogin()).performOneKeyLogin(activity, reader.getAccountId(), reader.getUuid(), callback);
                return;
            }
            // Only taken when AppUtil reports a subscriber id; otherwise a random account is
            // registered.
            if (AppUtil.getSubscriberId(getContext()) != null)
            {
                (new ImsiLoginRequest()).queryImsiLogin(activity, callback);
                return;
            } else
            {
                SdkServerUtil.randomRegister(activity, callback);
                return;
            }
        }
        // Without the flag, a saved account is used only if both a full account and a password are
        // stored.
        if (reader.hasFullAccount() && reader.hasPassword())
        {
            (new AccountLoginRequest()).loginWithSavedAccount(activity, callback);
            return;
        } else
        {
            SdkServerUtil.randomRegister(activity, callback);
            return;
        }
    }

    public final void loginWithAccount( SnailLoginListener snaillogin, String account, String password )
    {
        setMessage("正在登录...");
        show();
        LoginCallbackWrapper callback = new LoginCallbackWrapper(snaillogin);
        boolean remember = false;
        String loginPassword;
        // Reuses the stored value unchanged only if it is non-empty, starts with the typed
        // password, and the typed password has exactly SdkSettings.savedPasswordLength characters;
        // the assignment happens inside the test, and short-circuiting stops at the first failing
        // check.
        if (TextUtils.isEmpty(loginPassword = (new SharedReader()).getStoredValue(account)) || !loginPassword.startsWith(password) || password.length() != SdkSettings.savedPasswordLength)
        {
            // Fresh input is sent as the upper-case MD5 of the password, with remember left false;
            // for example, typing "abc" with nothing stored sends the hash of "abc".
            loginPassword = Md5Utils.encrypt(password).toUpperCase();
        }else
        {
            remember = AccountHistory.getInstance(activity).isRemembered(account);
        }
        (new AccountLoginRequest()).loginWithAccount(activity, account, loginPassword, remember, callback);
    }

    public final void register(SnailLoginListener snaillogin, final String account, final String password)
    {
        setMessage("正在注册...");
        show();
        final LoginCallbackWrapper callback = new LoginCallbackWrapper(snaillogin);
        (new GeneralRegister()).registerGeneral(account, password, new RegisterListener() {


            public final void onSuccess()
            {
                (new Handler(Looper.getMainLooper())).postDelayed(new Runnable() {

                    public final void run()
                    {
                        (new AccountLoginRequest()).loginWithAccount(activity, account, Md5Utils.encrypt(password).toUpperCase(), false, callback);
                    }


                }, 2500L);
            }

            public final void onFailure(final int errCode, final String errMsg)
            {
                // Runs on the UI thread, shows the server message, then reports state 2 with the
                // error code, which dismisses the dialog.
                activity.runOnUiThread(new Runnable() {

                    public final void run()
                    {
                        AppUtil.showToast(errMsg);
                        callback.end(2, errCode);
                    }


                });
            }

        });
    }

    final class LoginCallbackWrapper implements LoginCallbackListener
    {

        private SnailLoginListener listener;

        /**
         * The switch assigns each case its own value, so state always reaches notifyResult
         * unchanged as the jump code; end(2, 7) calls listener.result(7, 2).
         */
        public final void end(int state, int errorCode)
        {
            switch (state)
            {
                case 1:
                    state = 1;
                    break;

                case 2:
                    state = 2;
                    break;
            }
            notifyResult(errorCode, state);
        }

        public final void forwardTo()
        {
            if (SdkConfig.getInstance().isActivationEnabled())
            {
                setMessage("正在验证信息...");
                SdkServerUtil.getActiveState(new OnActiveResultListener() {

                    public final void unwantedActive()
                    {

                        checkAccountRoles();
                    }

                    public final void needActive()
                    {
                        // Reports 0 with jump code -1 and dismisses this dialog before the
                        // activation dialog opens on SnailMainActivity.currentActivity.
                        notifyResult(0, -1);
                        new DialogSnailActivation(SnailMainActivity.currentActivity).show();
                    }
                });
                return;
            } else
            {
                checkAccountRoles();
                return;
            }
        }

        final void checkAccountRoles()
        {
            HashMap<String, String> table[];
            // A null or empty table skips the role check and goes to the default game login.
            if ((table = ResultTable.getInstance().getTable()) != null && table.length > 0)
            {
                if (table.length == 1)
                {
                    setMessage("正在验证账号...");
                    // Only the single row's "nRoleUserId" value is sent for the identity check.
                    SdkServerUtil.getRoleIdentity(table[0].get("nRoleUserId"), new RoleIdentityListener() {

                        public final void result(int errcode, String[] data)
                        {
                            // The caller is notified before gameLoginByTeam receives the same
                            // error code and data.
                            notifyResult(errcode, -1);
                            SdkServerUtil.gameLoginByTeam(errcode, data, activity);
                        }

                    });
                    return;
                } else
                {
                    // Two or more rows make no server call; jump code 3 is reported with error 0.
                    notifyResult(0, 3);
                    return;
                }
            } else
            {
                notifyResult(0, -1);
                SdkServerUtil.gameLoginDefault(getContext());
                return;
            }
        }

        /**
         * The listener may be null; dismiss is skipped when the dialog is not showing, so a
         * repeated call dismisses nothing.
         */
        final void notifyResult(int errorCode, int jumpCode)
        {
            if (listener != null)
            {
                listener.result(errorCode, jumpCode);
            }
            if (isShowing())
            {
                dismiss();
            }
        }

        private LoginCallbackWrapper(SnailLoginListener snaillogin)
        {
            listener = snaillogin;
        }
    }

}
