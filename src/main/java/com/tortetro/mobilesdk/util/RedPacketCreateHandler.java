/*
 * Handles the async HTTP reply to the red-packet creation request. On success it decodes the body
 * as UTF-8 JSON and, only when "code" is 0, takes the "item" object as a string. It stores that
 * string in the SdkConfig singleton and then passes it to GameSdkServerUtil.analyseRedPacketJson
 * with the activity given at construction. A non-zero code does nothing, and any parse or lookup
 * error is only logged.
 */
package com.tortetro.mobilesdk.util;

import android.app.Activity;

import com.tortetro.sdkcore.entry.SdkConfig;
import com.tortetro.sdkcore.util.LogUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

final class RedPacketCreateHandler extends AsyncHttpResponseHandler {
	/**
	 * Kept only to be passed on to analyseRedPacketJson.
	 */
	private Activity activity;

	RedPacketCreateHandler(Activity act) {
		activity = act;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		JSONObject jsonData;
		try {
			// Throws if responseBody is null. That exception falls into the catch below and is
			// only logged.
			String result = new String(responseBody, "UTF-8");
			LogUtil.d("GameSDKServerUtil", "createRed result is " + result);
			jsonData = new JSONObject(result);
			// getInt throws when "code" is missing or not numeric, so such replies skip storage
			// and are logged as a data error.
			if (jsonData.getInt("code") == 0) {// 成功获得红包数据
				JSONObject item = jsonData.getJSONObject("item");
				String jsonString = item.toString();
				// The JSON is saved before analysis runs, so it stays stored even if the analysis
				// that follows fails.
				SdkConfig.getInstance().setRedPacketJson(jsonString);
				GameSdkServerUtil.analyseRedPacketJson(activity, jsonString);
			}
		} catch (Exception e) {
			LogUtil.e("GameSDKServerUtil", "createdRed data error");
			LogUtil.e("GameSDKServerUtil", e.getMessage(), e);
		}

	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		// The superclass handler runs first, then the failure is logged. Nothing is stored and
		// nothing is retried.
		super.onFailure(statusCode, headers, responseBody, error);
		LogUtil.e("GameSDKServerUtil", "creatRed onFailure");
		LogUtil.e("GameSDKServerUtil", error.getMessage(), error);

	}

}
