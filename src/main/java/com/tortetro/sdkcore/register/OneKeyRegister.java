/*
 * Performs one-key registration for an account and, once the server confirms it, logs the new
 * account in. On msgcode 1 it schedules a login 2.5 seconds later on the main thread. The login is
 * chosen by useImsi: an uplink one-key login that uses the returned aid and a UUID from the SIM,
 * or an IMSI login with the original account. Each failure shows a toast and ends the listener
 * with -10 for a rejected or failed request, or with -7 for an unreadable reply.
 */
package com.tortetro.sdkcore.register;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.tortetro.sdkcore.aas.logic.LoginCallbackListener;
import com.tortetro.sdkcore.entry.SdkConfig;
import com.tortetro.sdkcore.login.imsi.ImsiLoginRequest;
import com.tortetro.sdkcore.login.uplink.OneKeyUplinkLogin;
import com.tortetro.sdkcore.util.AppUtil;
import com.tortetro.sdkcore.util.LogUtil;
import com.snaillogin.SnailRegisterManager;
import com.snaillogin.SnailSDK;
import com.snaillogin.utils.CommonUtil;

import org.json.JSONObject;

public final class OneKeyRegister extends BaseRegister {

	public OneKeyRegister() {
		super();
		// Set after super() so that this instance's logs use this tag instead of the base one.
		TAG = "PhoneRegister";
	}

	public final void registerOneKey(final Activity activity, final String account,
			final boolean useImsi, final LoginCallbackListener listener) {
		int gameId = SdkConfig.getInstance().getGameId();
		// A game id of 0 falls back to the key "36", the same rule the other register classes use.
		String appKey = gameId != 0 ? String.valueOf(gameId) : "36";
		LogUtil.d(TAG, "oneKeyRegister register gameid is " + appKey);

		SnailRegisterManager.oneKeyRegister(activity, account,
				appKey, new SnailSDK.Callback() {

					@Override
					public void onCallback(boolean jsonHasData,
							String jsonString, String[] jsonArray,
							String message) {
							
						if (jsonHasData) {
							try {
								LogUtil.d("TAG", "oneKeyRegister result is " +
												jsonString);
								JSONObject json = new JSONObject(jsonString);
								// getInt throws on a missing or non-numeric msgcode, which lands
								// in the catch block and reports -7.
								int resultCode = json.getInt("msgcode");
								if (resultCode == 1) {
									// This is read before scheduling, so a missing aid fails at
									// once as a parse error (-7) instead of inside the delayed
									// task.
									final String aid = json.getString("aid");
									// Log in with the new account after a short delay on the main thread
									new Handler(Looper.getMainLooper())
											.postDelayed(new Runnable() {
												@Override
												public void run() {
													// Only the uplink path uses the aid; the IMSI path
													// logs in with the account string passed to this
													// method.
													if (!useImsi) {
														new OneKeyUplinkLogin()
																.performOneKeyLogin(activity,
																		aid,
																		CommonUtil.getUUIDBySim(),
																		listener);
													} else {
														new ImsiLoginRequest().loginByImsi(activity, account, listener);
													}
												}

											}, 2500);
									
								} else {
									AppUtil.showToast("快速注册失败");
									
									if (listener != null) {
										// A null listener is allowed here; the user still sees the
										// toast, but no end code is delivered.
										listener.end(0, -10);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								AppUtil.showToast("服务器返回数据异常" + AppUtil.formatBracketed(109));
								
								if (listener != null) {
									// An unreadable reply ends with -7, which matches the
									// server-response error code, rather than the -10 used for a
									// rejected request.
									listener.end(0, -7);
								}
							}
						} else {
							LogUtil.w(TAG, "oneKeyRegister failed====== " + message);
							AppUtil.showToast("快速注册失败");
							
							if (listener != null) {
								listener.end(0, -10);
							}
						}
						
					}
				});
	}

}
