/*
 * Keeps one static OnAntiAddictionListener for a real-name check and delivers a single result to
 * it. showAntiAddiction stores the listener, shows progress and queries the server for the
 * account; depending on the reply it opens the real-name screen through SnailMainActivity or
 * reports failure code 4 at once. When the screen opens, the listener stays stored until
 * notifyResult is called, for example by the real-name fragment. notifyResult clears the listener
 * after each call, so later results are dropped until showAntiAddiction stores a new one.
 */
package com.tortetro.mobilesdk.antiaddiction;

import android.app.Activity;
import android.text.TextUtils;

import com.tortetro.mobilesdk.aas.ui.SnailMainActivity;
import com.tortetro.mobilesdk.open.OnAntiAddictionListener;
import com.tortetro.mobilesdk.util.GameSdkServerUtil;
import com.tortetro.sdkcore.util.AppUtil;
import com.tortetro.sdkcore.util.LogUtil;
import com.snaillogin.SnailLoginManager;
import com.snaillogin.SnailSDK;

import org.json.JSONException;
import org.json.JSONObject;

public final class AntiAddictionManager {
    /**
     * Values match the cases in notifyResult: 0 is success, 4 is failure.
     */
    private static int SUCCESS = 0;
    private static int FAILED = 4;
    private static OnAntiAddictionListener listener;

    private static void setListener(OnAntiAddictionListener listener){
        AntiAddictionManager.listener = listener;
    }

    /**
     * 处理实名认证结果
     */
    public static void notifyResult(int state,String msg){

        if(listener != null){
            // Only state 0 calls onSuccess; 4 and every other state call onFailure with the same
            // state and message.
            switch (state) {
                case 0:
                    listener.onSuccess();
                    break;
                case 4:
                    listener.onFailure(state, msg);
                    break;
                default:
                    listener.onFailure(state, msg);
                    break;
            }

        }
        // Cleared even when it was already null, so each listener receives at most one result.
        listener = null;
    }

    public static void showAntiAddiction(final Activity activity, final String account, final boolean isClose, OnAntiAddictionListener listener) {
        AntiAddictionManager.listener = listener;
        GameSdkServerUtil.showProgress(activity, false);
        // A null or empty account never reaches the server: progress is dismissed, a toast is
        // shown and failure 4 is reported.
        if (TextUtils.isEmpty(account)) {
            GameSdkServerUtil.dismissProgress();
            AppUtil.showToast("青柠通行证不能为空");
            notifyResult(FAILED, "账号不能为空！");
        } else {
            SnailLoginManager.queryEPS(activity, account, new SnailSDK.Callback() {
                @Override
                public void onCallback(boolean isSuc, String result, String[] returnStr, String error) {
                    // Dismissed first so every reply path, including parse errors, removes the
                    // progress indicator.
                    GameSdkServerUtil.dismissProgress();
                    try {
                        if (isSuc) {
                            JSONObject jo = new JSONObject(result);
                            int msgcode = jo.getInt("msgcode");
                            String message = jo.getString("message");
                            // Codes 1 and 13113 open the real-name screen, passing isClose on;
                            // 13114 and any other code report failure with the server message, and
                            // only the latter are logged.
                            if (msgcode == 1 || msgcode == 13113) {
                                SnailMainActivity.startAntiAddiction(activity, account, isClose);
                            } else if (msgcode == 13114) {
                                notifyResult(FAILED, message);
                            } else {
                                LogUtil.d("AntiAddictionLogic", msgcode + ":" + message);
                                notifyResult(FAILED, message);
                            }

                        } else {
                            // On failure the error text is parsed as JSON and its "errormsg"
                            // becomes the failure message.
                            JSONObject jo = new JSONObject(error);
                            String msg = jo.getString("errormsg");
                            notifyResult(FAILED, msg);
                        }
                    } catch (JSONException e) {
                        LogUtil.e("TAG", e.getMessage(), e.getCause());
                        notifyResult(FAILED, "无法连接服务器");
                    }
                }
            });
        }
    }
}
