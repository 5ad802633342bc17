/*
 * Posts the card number, password, captcha, area, account and role id to the card payment endpoint
 * and maps the JSON reply onto a TorteTroCardPayListener. A msgcode of 1 means success. Any other
 * code shows a toast chosen from the message text and reports a pay failure. Replies that cannot
 * be parsed and network errors each report their own error codes.
 */
package com.tortetro.mobilesdk.cardpay;

import com.tortetro.mobilesdk.SnailErrorCode;
import com.tortetro.sdkcore.entry.SdkConfig;
import com.tortetro.sdkcore.localdata.sharedprefs.SharedReader;
import com.tortetro.sdkcore.util.AppUtil;
import com.tortetro.sdkcore.util.LogUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

public final class CardPaySubmitter {

	public void submitPay(TorteTroCardPay pay, final TorteTroCardPayListener listener) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("cardNo", pay.getCardNo());
		params.put("cardPassword", pay.getCardPassword());
		params.put("captchaValue", pay.getCaptcha());
		// Sends the id CaptchaLoader used when fetching the image, which pairs this submit with
		// that captcha request.
		params.put("random", CaptchaLoader.randomId);
		params.put("gameId", String.valueOf(SdkConfig.getInstance().getAppId()));
		params.put("imprestDestination", "2");
		params.put("areaId", pay.getAreaId());
		// The full account is read twice because the passport and retypePassport fields carry the same
		// value.
		params.put("passport", new SharedReader().getFullAccount());
		params.put("retypePassport", new SharedReader().getFullAccount());
		// The role id travels as a one-key JSON object serialized into the ext field.
		HashMap extMap = new HashMap();
		extMap.put("roleId", pay.getRoleId());
		params.put("ext", new JSONObject(extMap).toString());
		
		// With APP_ID 272 and APP_TYPE 6 the path becomes /app/272/6/ext/wncard.
		String url = String.format("https://card.api.example/app/%s/%s/ext/wncard", CaptchaLoader.APP_ID, CaptchaLoader.APP_TYPE);
		
		LogUtil.e("TorteTroCardPayRequest", "request url is " + url);
		
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String res = new String(responseBody,"UTF-8");
					LogUtil.d("TAG", "torteTroCardPay result is " + res);
					JSONObject jsonObject = new JSONObject(res);
					// optString returns an empty string for a missing key, so the contains checks
					// below never see null; a reply without msgcode falls into the final else
					// branch.
					String code = jsonObject.optString("msgcode");
					String message = jsonObject.optString("message");
					LogUtil.d("TAG", "torteTroCardPay result code is " + code);
					LogUtil.d("TAG", "torteTroCardPay result msgcode is " + message);
					if("1".equals(code)){
						listener.paySuccess();
					}else if("14101".equals(code)){
						if(message.contains("该一卡通已被使用")){
							AppUtil.showToast(message);
						}else{
							if(message.contains("52011")){
								AppUtil.showToast("充值卡类型错误.");
							}else{
								AppUtil.showToast("充值卡密码错误.");
							}
						}
						listener.payFaild(SnailErrorCode.SNAIL_COM_PLATFORM_ERROR_PAY_FAILURE);
					}else{
						if(message.contains("52011")){
							AppUtil.showToast("充值卡类型错误.");
						}else{
							AppUtil.showToast(message);
						}
						listener.payFaild(SnailErrorCode.SNAIL_COM_PLATFORM_ERROR_PAY_FAILURE);
					}
				} catch (Exception e) {
					// Reached on a JSON parse error or an unsupported encoding, and reported as
					// OPERATION_FAILED rather than as a pay failure.
					LogUtil.e("TAG", e.getMessage(), e);
					listener.payFaild(SnailErrorCode.SNAIL_COM_PLATFORM_ERROR_OPERATION_FAILED);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,	byte[] responseBody, Throwable error) {
				LogUtil.e("TAG", error.getMessage(), error);
				// Network and HTTP status failures report NETWORK_ERROR, and the toast appears
				// after the listener has run.
				listener.payFaild(SnailErrorCode.SNAIL_COM_PLATFORM_ERROR_NETWORK_ERROR);
				AppUtil.showToast("访问失败");
			}
		});
	}
	

}
