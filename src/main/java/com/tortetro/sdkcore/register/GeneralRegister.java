/*
 * Registers an account with a password through SnailRegisterManager, using the configured game id
 * as the app key, and turns the asynchronous reply into a RegisterListener success or failure. A
 * reply with data is parsed as JSON. A msgcode of 1 means success, and any other code is forwarded
 * with the reply's message. Malformed JSON and replies without data both report -18.
 */
package com.tortetro.sdkcore.register;

import com.tortetro.sdkcore.entry.SdkConfig;
import com.tortetro.sdkcore.util.AppUtil;
import com.tortetro.sdkcore.util.LogUtil;
import com.snaillogin.SnailRegisterManager;
import com.snaillogin.SnailSDK;

import org.json.JSONObject;

public final class GeneralRegister extends BaseRegister {
	private String TAG;

	public final void registerGeneral(String account, String password,
			final RegisterListener listener) {
		int gameId = SdkConfig.getInstance().getGameId();
		// A game id of 0 means none is configured, so the fixed key "36" is used; for example, id
		// 1024 gives "1024".
		String appKey = gameId != 0 ? String.valueOf(gameId) : "36";
		LogUtil.d("TAG", "general register gameid is " + appKey);
		SnailRegisterManager.register(SdkConfig.getInstance().getContext(), account,
				password, appKey, new SnailSDK.Callback() {

					@Override
					public void onCallback(boolean jsonHasData,
							String jsonString, String[] jsonArray,
							String errMessage) {
						if (jsonHasData) {
							try {
								LogUtil.d("AccountRegisterRequest", "generalRig result is " + jsonString);
								JSONObject json = new JSONObject(jsonString);
								// getInt throws if msgcode is missing or not numeric, which sends
								// the flow to the catch block.
								int resultCode = json.getInt("msgcode");
								if (resultCode == 1) {
									listener.onSuccess();
								} else {
									// getString also throws when message is absent, which turns a
									// plain failure into the -18 parse error.
									String message = json.getString("message");
									listener.onFailure(resultCode, message);
								}
							} catch (Exception e) {
								LogUtil.e("AccountRegisterRequest", e.getMessage(), e.getCause());
								// The listener is called without a null check on every path, so
								// callers must supply one.
								listener.onFailure(-18,
										"服务器返回数据异常" + AppUtil.formatBracketed(108));
							}
						} else {
							LogUtil.e("AccountRegisterRequest", "========generalRegister failure: " +
											errMessage);
							// The library's error text is passed on unchanged as the reason.
							listener.onFailure(
									-18,
									errMessage);
						}
					}
				});
	}
}
