/*
 * Posts a game order to the copy-order endpoint and reports a numeric result to a listener.
 * checkOrder sends the amount as text, together with the game order number and the order JSON, as
 * form parameters. A readable reply yields its code field. A reply that is not JSON, or has no
 * integer code, yields -7. A transport failure or a non-success status yields -2. The singleton is
 * created lazily and keeps no state between calls.
 */
package com.tortetro.sdkcore.aas.logic;

import com.tortetro.sdkcore.util.LogUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 复制订单：把当前订单交给平台的优惠活动
 */
public final class CoolPlayServerUtil {
    private static final String TAG = "CoolPlayServerUtil";
    private static final String COPY_ORDER_URL = "http://api.app1.example/store/platform/sdk/user/order/copy";

    private static CoolPlayServerUtil instance;

    /**
     * 复制订单结果：0 已复制，-1 订单不在活动范围内，-2 无法连接服务器，-3 没有优惠，其他为服务器错误码
     */
    public interface CopyOrderListener {
        void result(int errorCode);
    }

    private CoolPlayServerUtil() {
    }

    public static synchronized CoolPlayServerUtil getInstance() {
        if (instance == null) {
            instance = new CoolPlayServerUtil();
        }
        return instance;
    }

    /**
     * @param orderMoney 订单金额
     * @param orderNum   游戏订单号
     * @param orderJson  订单信息（含 nUserId、cIdentity、nAppId）
     */
    public void checkOrder(int orderMoney, String orderNum, String orderJson, final CopyOrderListener l) {
        RequestParams params = new RequestParams();
        // The amount is sent as decimal text; for example, 600 becomes "600".
        params.put("iOrderMoney", String.valueOf(orderMoney));
        params.put("cOrderNum", orderNum);
        params.put("cOrder", orderJson);
        LogUtil.d(TAG, "checkOrder data is " + params.toString());
        new AsyncHttpClient().post(COPY_ORDER_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String result = new String(responseBody, "UTF-8");
                    LogUtil.d(TAG, "checkOrder result is " + result);
                    // The server's code is passed through unchanged, so any value outside the
                    // listed ones reaches the listener as is.
                    l.result(new JSONObject(result).getInt("code"));
                } catch (Exception e) {
                    LogUtil.e(TAG, e.getMessage(), e);
                    // -7 marks a reply that could not be decoded or that lacks an integer code
                    // field.
                    l.result(-7);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                LogUtil.e(TAG, "checkOrder failed " + statusCode, error);
                // The HTTP status is logged only; the listener just receives -2.
                l.result(-2);
            }
        });
    }
}
