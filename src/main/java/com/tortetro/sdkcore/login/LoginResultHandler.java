/*
 * Turns the server's JSON login reply into stored login state and a callback. On msgcode 1 with a
 * non-empty session id, it fills LoginPrefsStore, updates SharedWriter data and then hands over to
 * SdkServerUtil.login. On msgcode 10016, identity logins query the uplink login state. Other codes
 * clear the session and report a mapped error. Any parse failure, including a missing key, is
 * logged and reported as -7.
 */
package com.tortetro.sdkcore.login;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.tortetro.sdkcore.aas.logic.LoginCallbackListener;
import com.tortetro.sdkcore.aas.logic.SdkServerUtil;
import com.tortetro.sdkcore.aas.logic.SnailLog;
import com.tortetro.sdkcore.entry.SdkConfig;
import com.tortetro.sdkcore.localdata.sharedprefs.LoginPrefsStore;
import com.tortetro.sdkcore.localdata.sharedprefs.SharedWriter;
import com.tortetro.sdkcore.login.uplink.OneKeyUplinkLogin;
import com.tortetro.sdkcore.util.AppUtil;
import com.tortetro.sdkcore.util.EmailValidator;
import com.tortetro.sdkcore.util.LogUtil;
import com.snaillogin.SnailSDK;

import org.json.JSONObject;

public abstract class LoginResultHandler {
	protected String TAG = "SdkLogin";
	public Context context;

	protected LoginResultHandler() {
		// The context is taken from the SdkConfig singleton once, when the handler is created.
		this.context = SdkConfig.getInstance().getContext();
	}

	public final void parseLoginResult(final Activity activity, String result, final boolean oneKeyLogin, boolean identityLogin, String inputName, String password, boolean isFastReg, final LoginCallbackListener callbackListener) {

		// 返回内容含会话信息，不写入日志
		LogUtil.d(TAG, "parseLoginResult");

		try {
			JSONObject jsonObject = new JSONObject(result);
			// getInt throws when msgcode is missing or not numeric; the exception lands in the
			// catch block and is reported as -7.
			final int msgCode = jsonObject.getInt("msgcode");
			LoginPrefsStore prefsStore = new LoginPrefsStore();
			if (msgCode == 1) {
				// 登录成功信息
				String sessionId = jsonObject.getString("sessionId");

				if (!TextUtils.isEmpty(sessionId)) {
					String adminId = jsonObject.getString("aid");
					String account = jsonObject.getString("account");
					String alias = jsonObject.getString("alias");
					prefsStore.setAlias(alias);
					prefsStore.saveMaskedAccount(account);
					if (!TextUtils.isEmpty(inputName)) {// 登录输入帐号不为空，优先用登录输入的帐号登录
						prefsStore.saveLoginInfo(inputName, password, isFastReg);
					} else {
						// With no typed name, the alias is preferred, and the server account is
						// used only when the alias is empty.
						if (!TextUtils.isEmpty(alias)) {
							prefsStore.saveLoginInfo(alias, password, isFastReg);
						} else {
							prefsStore.saveLoginInfo(account, password, isFastReg);
						}
					}
					// The id is stored here, so any later write keyed by the account id uses this
					// login's id.
					prefsStore.setAccountId(adminId);

					// The password is persisted only when the typed name matches the account or
					// the alias, ignoring case, and the password is non-empty; otherwise the
					// previously stored password stays.
					if (inputName.equalsIgnoreCase(account) || inputName.equalsIgnoreCase(alias)) {
						if (!TextUtils.isEmpty(password)) {
							prefsStore.setPassword(password);
						}
					}

					// An account login means the typed name equals the server account, ignoring
					// case, so a login by alias records false.
					if (inputName.equalsIgnoreCase(account)) {
						prefsStore.setIsAccountLogin(true);
					} else {
						prefsStore.setIsAccountLogin(false);
					}
					prefsStore.setIsFastReg(isFastReg);
					prefsStore.setOneKeyLogin(oneKeyLogin);
					if (EmailValidator.isValidEmail(inputName)) {
						prefsStore.setIsEmail(true);
					} else {
						prefsStore.setIsEmail(false);
					}
					// For one-key logins, the device UUID is saved only while LoginSession has an
					// uplink pending, and the flag is then cleared so later logins skip it. Other
					// logins clear the offline device id instead.
					if (oneKeyLogin) {
						if (LoginSession.getInstance().isUplinkPending()) {
							// 登录成功后保存设备标记
								String mark = AppUtil.getDeviceUUID(context);
								prefsStore.setDeviceMark(mark);
								LoginSession.getInstance().setUplinkPending(false);
						}

					} else {
						SharedWriter writer = new SharedWriter();
						writer.clearOfflineDeviceId();
					}

					prefsStore.setLoginUuid(SnailSDK.getLoginUUID());
					// Non-identity logins also drop the stored phone number.
					if (identityLogin) {
						prefsStore.setIsIdentityLogin(true);
					} else {
						prefsStore.setIsIdentityLogin(false);
						SharedWriter writer = new SharedWriter();
						writer.clearPhoneNumber();
					}
					// The server-side login runs after all local state is written and reports
					// through callbackListener.
					SdkServerUtil.login(adminId, SdkConfig.getInstance().getAppId(),
							sessionId, callbackListener);
				} else {
					// A success code without a session id clears the session and is reported as
					// error -11.
					SharedWriter writer = new SharedWriter();
					writer.clearSession();

					String errorDes = "登录失败";
					int errorCode = -11;
					reportLoginError(errorDes, errorCode, oneKeyLogin, callbackListener, result);
				}
			} else if (msgCode == 10016) {
				// Unlike the other failure paths, this branch leaves the stored session in place.
				if (!identityLogin) {
					reportLoginError("登录失败", -11, oneKeyLogin, callbackListener, result);
				} else {
					// 查询上行卡登录状态
					OneKeyUplinkLogin uplinkLogin = new OneKeyUplinkLogin();
					uplinkLogin.queryLoginState(activity, callbackListener);
				}
			} else {

				// The session is cleared once before mapping: for example, msgcode 13104 yields
				// -14 and any unlisted code yields -11.
				SharedWriter writer = new SharedWriter();
				writer.clearSession();
				switch (msgCode) {
					case 13101: /* 账号信息不存在 */
						reportLoginError("账号信息不存在",
								-22, oneKeyLogin,
								callbackListener, result);
						break;

					case 13104: /* 密码不正确 */
						reportLoginError("密码不正确",
								-14,
								oneKeyLogin, callbackListener, result);
						break;

					case 13105: /* 账号被锁定 */
						reportLoginError("账号被锁定",
								-13,
								oneKeyLogin, callbackListener, result);
						break;

					case 13106: /* 账号已冻结 */
						reportLoginError("账号已冻结",
								-12,
								oneKeyLogin, callbackListener, result);
						break;
						
					case 13108: /* 快速登录状态已过期，请于账号登录后再使用 */
						reportLoginError("快速登录状态已过期，请于账号登录后再使用",
								-19,
								oneKeyLogin, callbackListener, result);
						break;

					default:
						reportLoginError("登录失败",
								-11,
								oneKeyLogin, callbackListener, result);
						break;
				}

			}
		} catch (Exception e) {
			// The raw reply is attached to the collected error, and the displayed message carries
			// a bracketed suffix from AppUtil.formatBracketed.
			SnailLog.collectOnCatchError(context, e, result);
			e.printStackTrace();
			final String errorDes = "服务器返回数据异常" + AppUtil.formatBracketed(0x73);
			final int errorCode = -7;
			reportLoginError(errorDes, errorCode, oneKeyLogin, callbackListener, result);
		}
	}

	/**
	 * Logs the failure together with the raw reply and shows errorDes as a toast. It then calls
	 * end with 0 for one-key logins or 1 otherwise, plus errorCode. A null listener only skips the
	 * callback.
	 */
	protected final void reportLoginError(String errorDes, int errorCode, boolean oneKeyLogin, LoginCallbackListener callbackListener, String detail) {
		SnailLog.collectOnLoginFaild(context, "errorDes = " + errorDes, "result = " + detail);

		AppUtil.showToast(errorDes);

		if (oneKeyLogin) {
			if (null != callbackListener) {
				callbackListener.end(0, errorCode);
			}
		} else {
			if (null != callbackListener) {
				callbackListener.end(1, errorCode);
			}
		}
	}

}
