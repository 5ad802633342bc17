/*
 * Sends a form POST claiming the award of one announcement for the current user and reports the
 * outcome to a NoticeAwardListener. The user id and session come from SharedReader and the app id
 * from SdkConfig. The reply is JSON: a "code" of 0 means success, and its "val" is passed on to
 * the listener.
 */
package com.tortetro.mobilesdk.notice;

import com.tortetro.sdkcore.entry.SdkConfig;
import com.tortetro.sdkcore.localdata.sharedprefs.SharedReader;
import com.tortetro.sdkcore.util.LogUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

final class NoticeAwardRequest {
	private String URL = "https://api.notice-service.example/store/platform/announcement/user/award";
	private String TAG = "NoticeRequest";

	public final void requestAward(final String announcementId,
			final NoticeAwardListener listener) {
		AsyncHttpClient client = new AsyncHttpClient();

		RequestParams params = new RequestParams();
		SharedReader sr = new SharedReader();
		params.put("nUserId", sr.getUid());
		params.put("cIdentity", sr.getSessionId());
		params.put("nAppId", SdkConfig.getInstance().getAppId() + "");
		params.put("iAnnouncementId", announcementId);
		client.post(URL, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Decoding errors, JSON parsing errors and a listener.onSuccess that throws all
				// land in the catch below, which then calls onFailure.
				try {
					String result = new String(responseBody, "UTF-8");
					LogUtil.d(TAG, "getAward result is " + result);
					JSONObject jsonData = new JSONObject(result);
					// A missing "code" reads as -1, so a reply such as {"val":"x"} counts as a
					// failure; with code 0 and no "val", the listener gets an empty string.
					if (jsonData.optInt("code", -1) == 0) {
                        String val = jsonData.optString("val", "");
						listener.onSuccess(val);
					} else {
						listener.onFailure();
					}

				} catch (Exception e) {
					LogUtil.w(TAG, "getAward data error");
					LogUtil.e(TAG, e.getMessage(), e);
					listener.onFailure();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// The status code and body are not read here; every failure the client reports
				// becomes a bare onFailure().
				LogUtil.w(TAG, "getAward onFailure");
				LogUtil.e(TAG, error.getMessage(), error);
				listener.onFailure();
			}

		});
	}

}
