/*
 * Wraps core registration calls so their results reach the SDK's own listener types. Quick
 * registration first needs a readable subscriber id and then runs a one-key uplink state query.
 * Phone and account registration pass their credentials to SmsRegister and GeneralRegister, and
 * the downlink SMS request forwards its code-only result. Each wrapper relays success unchanged
 * and passes failure codes through, while quick registration substitutes its own fixed message.
 */
package com.tortetro.sdklogic.regist;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.tortetro.sdkcore.aas.logic.LoginCallbackListener;
import com.tortetro.sdkcore.login.uplink.OneKeyUplinkLogin;
import com.tortetro.sdkcore.register.DownlinkSmsListener;
import com.tortetro.sdkcore.register.GeneralRegister;
import com.tortetro.sdkcore.register.RegisterListener;
import com.tortetro.sdkcore.register.SmsRegister;
import com.tortetro.sdkcore.sms.SmsSenderHolder;
import com.tortetro.sdkcore.util.AppUtil;
import com.tortetro.sdklogic.open.listener.DownlinkSmsResultListener;
import com.tortetro.sdklogic.open.listener.RegisterResultListener;

/**
 * Handles registration flows: quick register, phone register, account register.
 */
public final class RegistrationHelper {

	private static void quickRegister(Activity context, final RegisterResultListener listener) {
		String imsi = AppUtil.getSubscriberId(context);
		// A null or empty subscriber id fails with code -8 and shows a toast with the same
		// message, and no request is made.
		if (TextUtils.isEmpty(imsi)) {
			listener.onFailure(-8, "\u68c0\u6d4bsim\u5361\u5931\u8d25,\u65e0\u6cd5\u5b8c\u6210\u624b\u673a\u53f7\u6ce8\u518c!");
			Toast.makeText(context, "\u68c0\u6d4bsim\u5361\u5931\u8d25,\u65e0\u6cd5\u5b8c\u6210\u624b\u673a\u53f7\u6ce8\u518c!", Toast.LENGTH_SHORT).show();
			return;
		}

		OneKeyUplinkLogin loginRequest = new OneKeyUplinkLogin();
		loginRequest.queryLoginState(context, new LoginCallbackListener() {
			@Override
			public void end(int endState, int errorCode) {
				// endState is dropped; the failure carries the core error code with a fixed
				// message, and the SMS sender holder is unregistered on both outcomes.
				SmsSenderHolder.unregister();
				listener.onFailure(errorCode, "\u5feb\u901f\u6ce8\u518c\u5931\u8d25");
			}

			@Override
			public void forwardTo() {
				SmsSenderHolder.unregister();
				listener.onSuccess();
			}
		});
	}

	private static void sendDownlinkSms(String phoneNumber, final DownlinkSmsResultListener listener) {
		SmsRegister smsRegister = new SmsRegister();
		smsRegister.requestSmsCode(phoneNumber, new DownlinkSmsListener() {
			@Override
			public void onSuccess() {
				listener.onSuccess();
			}

			@Override
			public void onFailure(int code) {
				// DownlinkSmsListener failures carry only a code, so no message is added.
				listener.onFailure(code);
			}
		});
	}

	private static void registerWithPhone(String phoneNumber, String code, String password, final RegisterResultListener listener) {
		SmsRegister smsRegister = new SmsRegister();
		smsRegister.registerBySms(phoneNumber, code, password, new RegisterListener() {
			@Override
			public void onSuccess() {
				listener.onSuccess();
			}

			@Override
			public void onFailure(int errCode, String errMsg) {
				// The server message is passed through as it is, unlike in quick registration.
				listener.onFailure(errCode, errMsg);
			}
		});
	}

	private static void registerAccount(String username, String password, final RegisterResultListener listener) {
		GeneralRegister generalRegister = new GeneralRegister();
		generalRegister.registerGeneral(username, password, new RegisterListener() {
			@Override
			public void onSuccess() {
				listener.onSuccess();
			}

			@Override
			public void onFailure(int errCode, String errMsg) {
				listener.onFailure(errCode, errMsg);
			}
		});
	}
}
