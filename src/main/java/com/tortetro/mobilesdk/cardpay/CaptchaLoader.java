/*
 * Requests a captcha image over HTTP and tells a GetTorteTroCardCaptchaListener one of three
 * things: an image came back, none is needed, or the request failed. The randomId sent as
 * accountid is also read by CardPaySubmitter, so the captcha fetch and the later payment submit
 * carry the same id.
 */
package com.tortetro.mobilesdk.cardpay;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tortetro.sdkcore.util.AppUtil;
import com.tortetro.sdkcore.util.LogUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.UUID;

import org.apache.http.Header;

public final class CaptchaLoader {

	static final String APP_TYPE = "6";
	static final String APP_ID = "272";
	/**
	 * Generated once when the class loads and never reassigned, so every captcha request and
	 * submit in the process shares it.
	 */
	public static String randomId = UUID.randomUUID().toString();

	public void loadCaptcha(final GetTorteTroCardCaptchaListener listener) {
		AsyncHttpClient httpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("accountid", randomId);
		params.put("asid", APP_ID);
		params.put("asty", APP_TYPE);

		httpClient.get("https://card.api.example/Captcha.jpg", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				// a "show_<id>_<type>" header of "1" means no captcha is required
				String key = String.format("show_%s_%s", APP_ID, APP_TYPE);
				// The header name is matched case-insensitively and only the first match counts. A
				// value other than 1, or no such header at all, falls through to decoding the body
				// as the captcha image.
				for (final Header header : headers) {
					if (key.equalsIgnoreCase(header.getName())) {
						if ("1".equals(header.getValue())) {
							listener.notCaptcha();
							return;
						} else {
							break;
						}
					}
				}
				listener.hasCaptcha(Bytes2Bimap(body));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				LogUtil.e("TAG",error.getMessage(),error);
				listener.getCaptchaError();
				AppUtil.showToast("访问失败");
			}
		});
	}

	/**
	 * An empty body yields null, which hasCaptcha receives as is; BitmapFactory also returns null
	 * for bytes it cannot decode.
	 */
	private static Bitmap Bytes2Bimap(byte[] b) {
		if (b.length != 0) {
			return BitmapFactory.decodeByteArray(b, 0, b.length);
		}
		return null;
	}
}
