/*
 * Builds request parameters that carry a signature over their own values. The constructor adds app
 * id, login uin, server id and server name through addParam, so those values enter signBuffer;
 * cIdentity is put directly and stays out of the signature. Callers add their fields with
 * addParam, then call addSign last. addSign encrypts the concatenated values under a 16-character
 * key derived from the device IMEI and stores the hex result as "sign". Values are joined in call
 * order with no separators, and anything added after addSign is not covered.
 */
package com.tortetro.mobilesdk.upload;

import com.tortetro.sdkcore.entry.SdkConfig;
import com.tortetro.sdkcore.util.AppUtil;
import com.loopj.android.http.RequestParams;

public final class SignedParams extends RequestParams {

	private StringBuilder  signBuffer   = new StringBuilder();

	protected SignedParams() {
		addParam("nAppId", String.valueOf(SdkConfig.getInstance().getAppId()));
		addParam("nUserId", SdkConfig.getLoginUin());
		addParam("iServerId", String.valueOf(UploadConfig.serverId));
		addParam("sServerName", UploadConfig.serverName);
		put("cIdentity", SdkConfig.getSessionId());
	}

	/**
	 * Both sends the value and appends it to the signed string, so call order here fixes the
	 * signature.
	 */
	public final void addParam(String name, String value) {
		super.put(name, value);
		signBuffer.append(value);
	}

	/**
	 * Forces the key string to exactly 16 characters; e.g. a 15-character id gains one "@", and a
	 * 20-character id is cut to its first 16.
	 */
	private static String paddedImei() {
		String cImei = AppUtil.getCIMEI(SdkConfig.getInstance().getContext());
		int imeiLength = cImei.length();
		if (imeiLength > 16)
			cImei = cImei.substring(0, 16);
		else if (imeiLength < 16) {
			int defict = 16 - imeiLength;
			for (int i = 0; i < defict; i++) {
				cImei += "@";
			}

		}
		return cImei;
	}

	public final void addSign() {
		String paramString = signBuffer.toString();
		String key = paddedImei();
		// UploadEncrypt.encrypt returns null when encryption fails, and that null is what gets
		// passed as the sign value.
		put("sign",
				UploadEncrypt.encrypt(paramString, key, "AES"));
	}
}
