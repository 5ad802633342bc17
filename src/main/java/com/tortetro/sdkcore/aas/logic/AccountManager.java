/*
 * Queries the balance of the saved user. queryBalance builds a GET with the app id from SdkConfig
 * and the user id and session from SharedReader, then hands the outcome to the listener. A reply
 * with code 0 yields val and isVirtual, and any other code is passed through with zero amounts. An
 * unreadable reply or a missing field yields -17, and a transport failure yields -16. The instance
 * is a lazily created singleton behind a synchronized getter.
 */
package com.tortetro.sdkcore.aas.logic;

import android.app.Activity;

import com.tortetro.sdkcore.entry.SdkConfig;
import com.tortetro.sdkcore.localdata.sharedprefs.SharedReader;
import com.tortetro.sdkcore.open.QueryBalanceListener;
import com.tortetro.sdkcore.util.LogUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 账号相关的服务端请求（用户中心余额）
 */
public final class AccountManager {
    private static final String TAG = "AccountManager";
    private static AccountManager instance;

    private AccountManager() {
    }

    public static synchronized AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    public static AccountManager getAccountMgr() {
        return getInstance();
    }

    /**
     * 查询当前账号余额，结果在发起请求的线程（主线程）回调：0 成功，1008 登录状态失效，
     * 其他为服务端错误码，-16 网络异常，-17 数据异常
     */
    public void queryBalance(Activity activity, final QueryBalanceListener listener) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        SharedReader sharedReader = new SharedReader();
        // The int app id is turned into text by concatenating it with an empty string.
        params.put("nAppId", SdkConfig.getInstance().getAppId() + "");
        params.put("nUserId", sharedReader.getUid());
        params.put("cIdentity", sharedReader.getSessionId());
        LogUtil.d(TAG, "queryBalance params is " + params.toString());

        client.get("https://api.gameplatform.example/store/platform/sdk/user/balance", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String result = new String(responseBody, "UTF-8");
                    LogUtil.d(TAG, "queryBalance result is " + result);
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        // val is required, so a missing val throws into the catch below and gives
                        // -17; isVirtual falls back to 0.
                        listener.onResult(0, jsonObject.getInt("val"), jsonObject.optInt("isVirtual", 0));
                    } else {
                        listener.onResult(code, 0, 0);
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, e.getMessage(), e);
                    listener.onResult(-17, 0, 0);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                LogUtil.e(TAG, "queryBalance error", error);
                // The library routes connection errors and non-2xx statuses here, and the response
                // body is ignored.
                listener.onResult(-16, 0, 0);
            }
        });
    }
}
