/*
 * Reports game events to the server endpoints listed in UploadConfig: level, task, cost, rank,
 * friend count and online time. Each method checks login first, builds SignedParams with its own
 * fields, signs them, and posts asynchronously. For the five methods that take a callback, the
 * response handler reads the integer "code" from the JSON body and forwards it. They also report
 * local codes: -1001 when not logged in, -16 on HTTP failure, and -7 when the body is unreadable
 * or has no integer "code". reportOnline skips empty input, takes no callback and only logs the
 * code.
 */
package com.tortetro.mobilesdk.upload;

import android.text.TextUtils;

import com.tortetro.mobilesdk.OnCommitCallback;
import com.tortetro.sdkcore.entry.SdkConfig;
import com.tortetro.sdkcore.util.LogUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public final class UploadClient {

	/**
	 * Log tag shared by every method in this class.
	 */
	private String TAG = "UpLoadRequest";

	/**
	 * A null callback is allowed; the result is then dropped.
	 */
	private static void commitCallBack(OnCommitCallback back, int code) {
		if (back != null)
			back.result(code);
	}

	/**
	 * The callback fires once: immediately with -1001 when not logged in, otherwise after the post
	 * completes.
	 */
	public final void snailLevelUpload(final int iGameLevel,
			final String sRoleName,
			final OnCommitCallback callback) {
		SdkConfig sdkConfig = SdkConfig.getInstance();

		if (sdkConfig.isLoggedIn()) {

			AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
			SignedParams params = new SignedParams();
			// Added after the base parameters, so the signed string is the base values, then the
			// level, then the role name.
			params.addParam("iGameLevel", String.valueOf(iGameLevel));
			params.addParam("sRoleName", sRoleName);

			// Must follow the last addParam, because only values already in the buffer are signed.
			params.addSign();

			LogUtil.d(TAG, "snailLevelUpload params is " + params.toString());

			asyncHttpClient.post(UploadConfig.levelUrl,
					params,
					new AsyncHttpResponseHandler() {
						@Override
						public final void onSuccess(int statusCode,
								Header[] headers,
								byte[] responseBody) {
							try {
								String json = new String(responseBody, "UTF-8");
								JSONObject jsonObject = new JSONObject(json);
								// getInt throws JSONException when "code" is missing or not
								// numeric, which reports -7.
								int code = jsonObject.getInt("code");
								commitCallBack(callback, code);
							} catch (UnsupportedEncodingException e) {
								commitCallBack(callback, -7);
								e.printStackTrace();
							} catch (JSONException e) {
								commitCallBack(callback, -7);
								e.printStackTrace();
							}
						}

						@Override
						public final void onFailure(int statusCode,
								Header[] headers,
								byte[] responseBody,
								Throwable error) {
							// Any failure reports -16, whatever the status code; the server's code
							// is not read here.
							commitCallBack(callback, -16);
							LogUtil.e(TAG,
									"snailLevelUpload error is "
											+ error.getMessage(),
									error);
						}
					});
		} else {
			commitCallBack(callback, -1001);
		}
	}

	/**
	 * Same flow as snailLevelUpload, posting task id then task name to taskUrl.
	 */
	public final void snailSubmitTask(final int iTaskID,
			final String sTaskName,
			final OnCommitCallback callback) {
		SdkConfig sdkConfig = SdkConfig.getInstance();

		if (sdkConfig.isLoggedIn()) {

			AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
			SignedParams params = new SignedParams();
			params.addParam("iTaskID", String.valueOf(iTaskID));
			params.addParam("sTaskName", sTaskName);
			params.addSign();
			LogUtil.d(TAG, "snailSubmitTask params is " + params.toString());
			asyncHttpClient.post(UploadConfig.taskUrl,
					params,
					new AsyncHttpResponseHandler() {
						@Override
						public final void onSuccess(int statusCode,
								Header[] headers,
								byte[] responseBody) {
							try {
								String json = new String(responseBody, "UTF-8");
								JSONObject jsonObject = new JSONObject(json);
								int code = jsonObject.getInt("code");
								commitCallBack(callback, code);
							} catch (UnsupportedEncodingException e) {
								commitCallBack(callback, -7);
								e.printStackTrace();
							} catch (JSONException e) {
								commitCallBack(callback, -7);
								e.printStackTrace();
							}
						}

						@Override
						public final void onFailure(int statusCode,
								Header[] headers,
								byte[] responseBody,
								Throwable error) {
							commitCallBack(callback, -16);
							LogUtil.e(TAG,
									"snailSubmitTask error is "
											+ error.getMessage(),
									error);
						}
					});
		} else {
			commitCallBack(callback, -1001);
		}
	}

	/**
	 * Same flow as snailLevelUpload, with the single signed field iCost posted to costUrl.
	 */
	public final void snailCost(final int iCost, final OnCommitCallback callback) {
		SdkConfig sdkConfig = SdkConfig.getInstance();
		if (sdkConfig.isLoggedIn()) {
			AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
			SignedParams params = new SignedParams();
			params.addParam("iCost", String.valueOf(iCost));
			params.addSign();
			LogUtil.d(TAG, "snailCost params is " + params.toString());
			asyncHttpClient.post(UploadConfig.costUrl,
					params,
					new AsyncHttpResponseHandler() {
						@Override
						public final void onSuccess(int statusCode,
								Header[] headers,
								byte[] responseBody) {
							try {
								String json = new String(responseBody, "UTF-8");
								JSONObject jsonObject = new JSONObject(json);
								int code = jsonObject.getInt("code");
								commitCallBack(callback, code);
							} catch (UnsupportedEncodingException e) {
								commitCallBack(callback, -7);
								e.printStackTrace();
							} catch (JSONException e) {
								commitCallBack(callback, -7);
								e.printStackTrace();
							}
						}

						@Override
						public final void onFailure(int statusCode,
								Header[] headers,
								byte[] responseBody,
								Throwable error) {
							commitCallBack(callback, -16);
							LogUtil.e(TAG,
									"snailCost error is " + error.getMessage(),
									error);
						}
					});
		} else {
			commitCallBack(callback, -1001);
		}
	}

	/**
	 * Same flow as snailLevelUpload, with the single signed field iRank posted to rankUrl.
	 */
	public final void snailRank(final int iRank, final OnCommitCallback callback) {
		SdkConfig sdkConfig = SdkConfig.getInstance();
		if (sdkConfig.isLoggedIn()) {
			AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
			SignedParams params = new SignedParams();
			params.addParam("iRank", String.valueOf(iRank));
			params.addSign();
			LogUtil.d(TAG, "snailRank params is " + params.toString());

			asyncHttpClient.post(UploadConfig.rankUrl,
					params,
					new AsyncHttpResponseHandler() {
						@Override
						public final void onSuccess(int statusCode,
								Header[] headers,
								byte[] responseBody) {
							try {
								String json = new String(responseBody, "UTF-8");
								JSONObject jsonObject = new JSONObject(json);
								int code = jsonObject.getInt("code");
								commitCallBack(callback, code);
							} catch (UnsupportedEncodingException e) {
								commitCallBack(callback, -7);
								e.printStackTrace();
							} catch (JSONException e) {
								commitCallBack(callback, -7);
								e.printStackTrace();
							}
						}

						@Override
						public final void onFailure(int statusCode,
								Header[] headers,
								byte[] responseBody,
								Throwable error) {
							commitCallBack(callback, -16);
							LogUtil.e(TAG,
									"snailRank error is " + error.getMessage(),
									error);
						}
					});
		} else {
			commitCallBack(callback, -1001);
		}
	}

	/**
	 * Same flow as snailLevelUpload, with the single signed field iFriends posted to friendUrl.
	 */
	public final void snailFriendNum(final int iFriends,
			final OnCommitCallback callback) {
		SdkConfig sdkConfig = SdkConfig.getInstance();
		if (sdkConfig.isLoggedIn()) {
			AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
			SignedParams params = new SignedParams();
			params.addParam("iFriends", String.valueOf(iFriends));
			params.addSign();
			LogUtil.d(TAG, "snailFriendNum params is " + params.toString());
			asyncHttpClient.post(UploadConfig.friendUrl,
					params,
					new AsyncHttpResponseHandler() {
						@Override
						public final void onSuccess(int statusCode,
								Header[] headers,
								byte[] responseBody) {
							try {
								String json = new String(responseBody, "UTF-8");
								JSONObject jsonObject = new JSONObject(json);
								int code = jsonObject.getInt("code");
								commitCallBack(callback, code);
							} catch (UnsupportedEncodingException e) {
								commitCallBack(callback, -7);
								e.printStackTrace();
							} catch (JSONException e) {
								commitCallBack(callback, -7);
								e.printStackTrace();
							}
						}

						@Override
						public final void onFailure(int statusCode,
								Header[] headers,
								byte[] responseBody,
								Throwable error) {
							commitCallBack(callback, -16);
							LogUtil.e(TAG,
									"snailFriendNum error is "
											+ error.getMessage(),
									error);
						}
					});
		} else {
			commitCallBack(callback, -1001);
		}
	}


	/**
	 * Fire-and-forget report of an online value passed as text; results are only logged.
	 */
	public final void reportOnline(final String online){

		SdkConfig config = SdkConfig.getInstance();
		// A null or empty value sends nothing.
		if(TextUtils.isEmpty(online)){
			return;
		}
		// When not logged in, nothing is sent and nothing is reported.
		if (config.isLoggedIn()) {
			AsyncHttpClient client = new AsyncHttpClient();
			SignedParams params = new SignedParams();
			params.addParam("iOnline", online);

			params.addSign();

			LogUtil.d(TAG, "snailOnlineTime params is " + params.toString());
			client.post(UploadConfig.onlineUrl,
					params,
					new AsyncHttpResponseHandler() {
						@Override
						public final void onSuccess(int statusCode,
								Header[] headers,
								byte[] responseBody) {
							try {
								String json = new String(responseBody, "UTF-8");
								JSONObject jsonObject = new JSONObject(json);
								int code = jsonObject.getInt("code");
								// The server code is only logged; a parse failure is printed and
								// otherwise ignored.
								LogUtil.d(TAG, "online code："+ code);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public final void onFailure(int statusCode,
								Header[] headers,
								byte[] responseBody,
								Throwable error) {
							LogUtil.e(TAG,
									"snailOnlineTime error is "
											+ error.getMessage(),
									error);
						}
					});
		}

	}
}
