/*
 * Picks one login path from saved preferences, with every path reporting through a single
 * LoginResultListener that wraps the caller's listener. When getOkFlag(true) is set it tries, in
 * order, IMSI login by saved phone number, one-key uplink login by saved account id, then an IMSI
 * query if a subscriber id can be read. Otherwise it tries saved-account login. Random
 * registration is the fallback in both branches.
 */
package com.tortetro.sdklogic.login;

import android.app.Activity;

import com.tortetro.sdkcore.aas.logic.SdkServerUtil;
import com.tortetro.sdkcore.localdata.sharedprefs.SharedReader;
import com.tortetro.sdkcore.login.account.AccountLoginRequest;
import com.tortetro.sdkcore.login.imsi.ImsiLoginRequest;
import com.tortetro.sdkcore.login.uplink.OneKeyUplinkLogin;
import com.tortetro.sdkcore.util.AppUtil;
import com.tortetro.sdklogic.open.listener.OnLoginListener;

/**
 * Handles auto-login flow.
 */
public final class AutoLoginHelper {

	private static void autoLogin(Activity context, final OnLoginListener listener) {
		SharedReader reader = new SharedReader();
		LoginResultListener callback = new LoginResultListener(listener);

		if (reader.getOkFlag(true)) {
			// SIM or uplink login
			if (reader.hasPhoneNumber() && reader.isIdentityLogin() && reader.hasCachedUuid()) {
				new ImsiLoginRequest().loginByImsi(context, reader.getPhoneNumber(), callback);
				return;
			}

			// Reached only when the phone-number checks above failed; a cached uuid is still
			// required.
			if (reader.hasAccountId() && reader.hasCachedUuid()) {
				new OneKeyUplinkLogin().performOneKeyLogin(context, reader.getAccountId(), reader.getUuid(), callback);
				return;
			}

			// Try IMSI fallback
			String imsi = AppUtil.getSubscriberId(context);
			// Only null skips the IMSI query; an empty subscriber id still takes this path.
			if (imsi != null) {
				new ImsiLoginRequest().queryImsiLogin(context, callback);
				return;
			}

			// Fall through to random register
			SdkServerUtil.randomRegister(context, callback);
		} else {
			// Account login
			if (reader.hasFullAccount() && reader.hasPassword()) {
				new AccountLoginRequest().loginWithSavedAccount(context, callback);
				return;
			}

			// Fall through to random register
			SdkServerUtil.randomRegister(context, callback);
		}
	}
}
