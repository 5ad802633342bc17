/*
 * Starts a username/password login through AccountLoginRequest and maps its two callbacks onto the
 * listener's failure and success calls.
 */
package com.tortetro.sdklogic.login;

import android.app.Activity;

import com.tortetro.sdkcore.aas.logic.LoginCallbackListener;
import com.tortetro.sdkcore.login.account.AccountLoginRequest;
import com.tortetro.sdklogic.open.listener.OnLoginListener;

/**
 * Handles account-based login.
 */
public final class AccountLoginHelper {

	private static void accountLogin(Activity context, String username, String password, boolean isEmail, final OnLoginListener listener) {
		AccountLoginRequest request = new AccountLoginRequest();
		request.loginWithAccount(context, username, password, isEmail, new LoginCallbackListener() {
			@Override
			public void end(int endState, int errorCode) {
				// Only the error code reaches the caller; endState is dropped and the message is
				// null, not the empty string LoginResultListener sends.
				listener.onFailure(errorCode, null);
			}

			@Override
			public void forwardTo() {
				listener.onSuccess();
			}
		});
	}
}
