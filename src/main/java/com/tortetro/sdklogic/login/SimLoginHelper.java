/*
 * Clears the saved account id and starts an IMSI login query. It unregisters the SMS sender holder
 * on both outcomes and forwards success, or failure with a null message, to the listener.
 */
package com.tortetro.sdklogic.login;

import android.app.Activity;

import com.tortetro.sdkcore.aas.logic.LoginCallbackListener;
import com.tortetro.sdkcore.localdata.sharedprefs.SharedWriter;
import com.tortetro.sdkcore.login.imsi.ImsiLoginRequest;
import com.tortetro.sdkcore.sms.SmsSenderHolder;
import com.tortetro.sdkcore.util.AppUtil;
import com.tortetro.sdklogic.open.listener.OnLoginListener;

/**
 * Handles SIM-based (IMSI) login.
 */
public final class SimLoginHelper {

	private static void loginWithImsi(Activity context, final OnLoginListener listener) {
		new SharedWriter().clearAccountId();
		ImsiLoginRequest request = new ImsiLoginRequest();
		AppUtil.getSubscriberId(context);
		request.queryImsiLogin(context, new LoginCallbackListener() {
			@Override
			public void end(int endState, int errorCode) {
				SmsSenderHolder.unregister();
				// endState is dropped; only the error code reaches the caller.
				listener.onFailure(errorCode, null);
			}

			@Override
			public void forwardTo() {
				SmsSenderHolder.unregister();
				listener.onSuccess();
			}
		});
	}
}
