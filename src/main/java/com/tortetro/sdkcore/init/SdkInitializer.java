/*
 * Sends one signed GET to a fixed init URL and stores the reply's smsTimeout in the SdkConfig
 * singleton when it is positive. The headers carry the app id and a signature built from the
 * current time and the app key. The reply is handled later on the client's callback, so
 * sendInitRequest returns before the timeout changes.
 */
package com.tortetro.sdkcore.init;

import android.util.Log;

import com.tortetro.sdkcore.entry.SdkConfig;
import com.tortetro.sdkcore.util.LogUtil;
import com.tortetro.sdkcore.util.Md5Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * SDK初始化
 */
public final class SdkInitializer {
    private String TAG;
    /**
	 * 发送初始化请求
     * @param appId 平台提供的应用ID
     * @param appKey 平台提供的应用key
	 */
	public final void sendInitRequest(String appId, String appKey) {
		AsyncHttpClient client = new AsyncHttpClient();
		long currentTime = System.currentTimeMillis();

		StringBuilder builder = new StringBuilder();
		// The signature is the lowercased Md5Utils.encrypt result of the millisecond time text
		// followed by the key; for example, time 1000 and key "k" hash "1000k".
		String sign = Md5Utils.encrypt(currentTime + appKey).toLowerCase(Locale.getDefault());
		// The header value is "sign,time", so the time used in the hash travels with it.
		builder.append(sign).append(",").append(currentTime);
		
		client.addHeader("X-WN-Id", appId);
		client.addHeader("X-WN-Sign", builder.toString());

		String url = "https://dls.app.example/api/1.0/sdk/init";
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public final void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String result = new String(responseBody, "UTF-8");
					LogUtil.d("InitRequset", "getSmsTime result: " + result);
					JSONObject object = new JSONObject(result);
					int value = 0;
					// Zero or negative values leave the stored timeout unchanged; a missing key or
					// a non-JSON body throws and lands in the catch below.
					if ((value = object.getInt("smsTimeout")) > 0) {
						SdkConfig.getInstance().setSmsTimeout(value);
					}
				} catch (Exception e) {
					Log.e("InitRequset", "getSmsTime error");
					e.printStackTrace();
				}
			}

			@Override
			public final void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Log.e("InitRequset", "getSmsTime onFailure");
				error.printStackTrace();
			}
		});
	}
}
