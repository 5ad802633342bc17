/*
 * Handles SMS-based registration in two steps. First, requestSmsCode asks the server to send a
 * code to the phone. Then registerBySms submits that code with a password and the game app key.
 * Both methods turn the library's asynchronous callback into listener calls, with unreadable
 * replies mapped to -7 and replies without data mapped to -16.
 */
package com.tortetro.sdkcore.register;

import com.tortetro.sdkcore.entry.SdkConfig;
import com.tortetro.sdkcore.util.LogUtil;
import com.snaillogin.SnailRegisterManager;
import com.snaillogin.SnailSDK;

import org.json.JSONObject;

public final class SmsRegister extends BaseRegister {
	private String TAG;

	public final void requestSmsCode(String phoneNumber,
			final DownlinkSmsListener listener) {
		// Uses the context that BaseRegister captured at construction.
		SnailRegisterManager.requestSMSForRegister(context, phoneNumber, new SnailSDK.Callback() {
			@Override
			public void onCallback(boolean jsonHasData, String jsonString,
					String[] jsonArray, String message) {
				if (jsonHasData) {
					try {
						LogUtil.d("DownlinkRegisterRequest", "requestSmsCode data : " + jsonString);
						// The reply here is a bare number, not JSON. For example, "1" is success
						// and "-3" is forwarded as failure code -3, while non-numeric text throws
						// and reports -7.
						int resultCode = Integer.parseInt(jsonString);
						if (resultCode == 1) {
							listener.onSuccess();
						} else {
							listener.onFailure(resultCode);
						}
					} catch (Exception e) {
						LogUtil.e("DownlinkRegisterRequest", "requestSmsCode analyerror: " + e);
						listener.onFailure(-7);
					}
				} else {
					// The library's message is not passed on; the listener only receives -16.
					listener.onFailure(-16);
				}
			}
		});
	}

	public final void registerBySms(String phoneNumber,
			String smsCode, String password, 
			final RegisterListener listener) {
		int gameId = SdkConfig.getInstance().getGameId();
		// A game id of 0 falls back to the key "36"; any other id is used as its decimal string.
		String appKey = gameId != 0 ? String.valueOf(gameId) : "36";
		LogUtil.d("TAG", "general register gameid is " + appKey);

		SnailRegisterManager.registerBySMS(context, phoneNumber,
				smsCode, password, appKey,
				new SnailSDK.Callback() {
					@Override
					public void onCallback(boolean successfulWithData,
							String message, String[] args, String otherInfo) {
						if (successfulWithData) {
							try {
								LogUtil.d("DownlinkRegisterRequest", "downlinkRegister result: " + message);
								JSONObject json = new JSONObject(message);
								// optInt returns 0 for a missing or non-numeric msgcode, so such a
								// reply is reported as failure 0 rather than a parse error, unlike
								// in GeneralRegister.
								int resultCode = json.optInt("msgcode");
								if (resultCode == 1) {
									listener.onSuccess();
								} else {
									// optString falls back to an empty reason, so a reply without
									// a message still reaches onFailure with its code.
									String err = json.optString("message", "");
									listener.onFailure(resultCode, err);
								}
							} catch (Exception e) {
								LogUtil.e("DownlinkRegisterRequest","downlinkRegister analyerror: " + e);
								// Only JSON that cannot be parsed reaches this point, and it gives
								// -7 with an empty reason.
								listener.onFailure(-7, "");
							}
						} else {
							listener.onFailure(
									-16,
									"");
						}
					}
				});
	}
}
