/*
 * Removes login state from the default shared preferences through SharedPrefsHelper.clear, one key
 * per call, each with its own commit. clearSession drops a fixed set of ten session and profile
 * keys. removeStoredValue passes a lowercased key to AccountHistory, matching how
 * SharedReader.getStoredValue looks it up.
 */
package com.tortetro.sdkcore.localdata.sharedprefs;

import android.text.TextUtils;

import com.tortetro.mobilesdk.AccountHistory;

/**
 * sharedPrefs 写类
 */
public final class SharedWriter extends SharedPrefsBase {

    public final void clearAccountId() {
        // Only the account id key is removed; the account parts and the password stay.
        SharedPrefsHelper.clear(context, "a_i");
    }

    private void clearAlias() {
        SharedPrefsHelper.clear(context, "alias");
    }

    private void clearLoginIdentifier() {
        SharedPrefsHelper.clear(context, "i_f_l");
    }

    public final void clearPhoneNumber() {
        SharedPrefsHelper.clear(context, "i_p_n");
    }

    public final void clearOfflineDeviceId() {
        SharedPrefsHelper.clear(context, "o_d_m");
    }

    public final void removeStoredValue(String key) {
        // An empty or null key returns without touching AccountHistory.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        key = key.toLowerCase();
        AccountHistory instance = AccountHistory.getInstance(context);
        instance.removeAccount(this.context, key);
    }

    /**
     * Clears session and profile keys but keeps the account id, account parts, password and alias.
     */
    public final void clearSession() {
        // Each key commits separately, so an exception partway leaves the earlier keys already
        // removed.
        SharedPrefsHelper.clear(context, "t_k");
        SharedPrefsHelper.clear(context, "s_i");
        SharedPrefsHelper.clear(context, "sso_s_i");
        SharedPrefsHelper.clear(context, "sso");
        SharedPrefsHelper.clear(context, "u_d");
        SharedPrefsHelper.clear(context, "r_a_u");
        SharedPrefsHelper.clear(context, "r_o_s");
        SharedPrefsHelper.clear(context, "i_em");
        SharedPrefsHelper.clear(context, "c_p");
        SharedPrefsHelper.clear(context, "n_n");
    }

}
