/*
 * Logs the session length from the stored login time, then logs out through the server utility and
 * SnailLoginManager, and finally removes all WebView cookies. The SnailLoginManager result is only
 * written to the log and does not change the steps after it.
 */
package com.tortetro.sdklogic.login;

import android.content.Context;
import android.preference.PreferenceManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.tortetro.sdkcore.aas.logic.SdkServerUtil;
import com.tortetro.sdkcore.aas.logic.SnailLog;
import com.tortetro.sdkcore.localdata.sharedprefs.SharedPrefsHelper;
import com.tortetro.sdkcore.util.LogUtil;
import com.snaillogin.SnailLoginManager;
import com.snaillogin.SnailSDK;

/**
 * Handles logout flow.
 */
public final class LogoutHelper {

	public void logout(Context context) {
		long now = System.currentTimeMillis();
		long loginTime = PreferenceManager.getDefaultSharedPreferences(context).getLong("login_time", 0L);
		// The key is cleared before the check, so a repeated logout reads 0 and logs no duration.
		SharedPrefsHelper.clear(context, "login_time");

		// An unset time or one in the future is skipped; otherwise the duration is in whole
		// seconds, e.g. 90,500 ms elapsed gives 90.
		if (loginTime > 0 && loginTime < now) {
			SnailLog.collectLogout(context, (now - loginTime) / 1000L);
		}

		SdkServerUtil.logout();

		// Log out of SnailLoginManager
		SnailLoginManager.logout(context, new SnailSDK.Callback() {
			@Override
			public void onCallback(boolean isSuccess, String response, String[] args, String errMsg) {
				if (isSuccess) {
					LogUtil.d("Logout", "========logout success: " + response);
				} else {
					LogUtil.e("Logout", "========logout failed: " + errMsg);
				}
			}
		});

		// Clear WebView cookies
		CookieSyncManager.createInstance(context);
		CookieManager.getInstance().removeAllCookie();
	}
}
