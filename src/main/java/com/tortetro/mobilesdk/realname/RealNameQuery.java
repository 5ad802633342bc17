/*
 * Posts a certification query for the stored account id and reduces the response to one integer
 * for a QueryRealNameCallback. When msgcode is 1, the response's "state" string is parsed into
 * that integer. Any other msgcode is passed on as is and its message is shown as a toast. A body
 * that cannot be parsed gives -7, and a transport failure gives -9.
 */
package com.tortetro.mobilesdk.realname;

import com.tortetro.sdkcore.aas.logic.JsonRequestParams;
import com.tortetro.sdkcore.localdata.sharedprefs.SharedReader;
import com.tortetro.sdkcore.util.AppUtil;
import com.tortetro.sdkcore.util.LogUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public final class RealNameQuery {

    private static String TAG = "RealNameRequest";

    public static void queryCertification(final QueryRealNameCallback callback) {
        String aid = new SharedReader().getAccountId();
        AsyncHttpClient client = new AsyncHttpClient();

        JsonRequestParams params = new JsonRequestParams();
        params.addDataField("aid", aid);
        params.addDataField("serverId", "");
        params.addDataField("gameId", "36");
        params.addDataField("type", "2");
        params.buildSecureRequest();
        LogUtil.d(TAG, "queryUserCertification data: " + params.toString());
        client.post("https://idcard.api.example/fbi/account/isCertification.do", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                try {
                    // A body that is not JSON, or that lacks "message" or "msgcode", throws and is
                    // handled by the catch below.
                    String responseString = new String(responseBody, "UTF-8");
                    LogUtil.d("TAG", "queryUserCertification + is " + responseString);
                    JSONObject obj = new JSONObject(responseString);
                    String msg = obj.getString("message");
                    int msgcode = obj.getInt("msgcode");
                    if (msgcode == 1) {
                        // The state comes as a string, so a non-numeric value throws
                        // NumberFormatException and ends in -7.
                        int state = Integer.parseInt(obj.getString("state"));
                        callback.result(state);
                    } else {
                        // The callback runs before the toast is shown.
                        callback.result(msgcode);
                        AppUtil.showToast(msg);
                    }
                } catch (Exception e) {
                    AppUtil.showToast("服务器返回数据异常" + AppUtil.formatBracketed(113));
                    LogUtil.e("TAG", e.getMessage(), e.getCause());
                    callback.result(-7);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                LogUtil.e(TAG, "queryUserCertification onFailure: " + error.getMessage(), error);
                // RealNameFlow treats -9 as a failed request and falls back to its cached status.
                callback.result(-9);
            }
        });
    }
}
