/*
 * Adapts the core login callback to an OnLoginListener, unregistering the SMS sender holder on
 * both outcomes. On failure it also records the login duration and clears the session.
 */
package com.tortetro.sdklogic.login;

import com.tortetro.sdkcore.aas.logic.LoginCallbackListener;
import com.tortetro.sdkcore.aas.logic.SnailLog;
import com.tortetro.sdkcore.entry.SdkConfig;
import com.tortetro.sdkcore.login.LoginSession;
import com.tortetro.sdkcore.sms.SmsSenderHolder;
import com.tortetro.sdklogic.open.listener.OnLoginListener;

/**
 * Login callback that forwards the result to an OnLoginListener.
 */
final class LoginResultListener implements LoginCallbackListener {

	private OnLoginListener listener;

	public LoginResultListener(OnLoginListener listener) {
		this.listener = listener;
	}

	@Override
	public void end(int endState, int errorCode) {
		SmsSenderHolder.unregister();
		// A zero start time means no timing is pending; resetting it to 0 afterwards stops a later
		// failure from logging the same login twice.
		if (SnailLog.loginStartTime != 0) {
			long time = System.currentTimeMillis() - SnailLog.loginStartTime;
			SnailLog.collectLogin(SdkConfig.getInstance().getContext(), time, 0);
			SnailLog.loginStartTime = 0;
		}
		LoginSession.clearData();
		listener.onFailure(errorCode, "");
	}

	@Override
	public void forwardTo() {
		SmsSenderHolder.unregister();
		listener.onSuccess();
	}
}
