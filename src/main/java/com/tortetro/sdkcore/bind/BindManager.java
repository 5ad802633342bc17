/*
 * Wraps two login-library calls used for phone binding and turns their JSON replies into numeric
 * codes for a BindCallbackListener. Both methods map a failed call to 16, read msgcode, treat 1 as
 * success and map 13126 to 10. A reply that cannot be parsed maps to ERROR. context is taken from
 * SdkConfig when the object is built.
 */
package com.tortetro.sdkcore.bind;

import android.content.Context;
import android.text.TextUtils;

import com.tortetro.sdkcore.entry.SdkConfig;
import com.tortetro.sdkcore.open.BindCallbackListener;
import com.tortetro.sdkcore.util.LogUtil;
import com.snaillogin.SnailLoginManager;
import com.snaillogin.SnailSDK;

import org.json.JSONObject;

/**
 * 绑定基础类：发送绑定验证码、查询已绑定的手机号
 */
public class BindManager {

    /**
     * Captured once at construction, so SdkConfig must already hold a context; a context set later
     * is not seen.
     */
    protected Context context = SdkConfig.getInstance().getContext();

    /**
     * 向待绑定的手机发送验证码
     */
    public final void requestMobileCode(String mobile, final BindCallbackListener listener) {
        SnailLoginManager.requestSMSForBindPhone(this.context, mobile, new SnailSDK.Callback() {
            public void onCallback(boolean isSuccess, String resp, String[] datas, String errorMsg) {
                if (!isSuccess) {
                    // 16 marks a failed library call, reported before any reply is read.
                    listener.onResult(16);
                    return;
                }
                try {
                    LogUtil.d("TAG", "requestMobileCode result is " + resp);
                    JSONObject json = new JSONObject(resp);
                    // For example, msgcode 54067 gives 13, 54070 gives 14, and any other code,
                    // such as 0, gives 15.
                    switch (json.getInt("msgcode")) {
                        case 1:
                            listener.onResult(BindCallbackListener.SUCCESS);
                            return;
                        case 13126:
                            listener.onResult(10);
                            return;
                        case 54067:
                            listener.onResult(13);
                            return;
                        case 54070:
                            listener.onResult(14);
                            return;
                        default:
                            listener.onResult(15);
                            return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Reached for a reply that is not JSON or has no numeric msgcode.
                    listener.onResult(BindCallbackListener.ERROR);
                }
            }
        });
    }

    /**
     * 查询绑定的手机号：已绑定时 onResult(4, 手机号)，未绑定时 onResult(3)
     */
    public final void queryBindMobile(final BindCallbackListener listener) {
        SnailLoginManager.requestBindInfo(this.context, new SnailSDK.Callback() {
            public void onCallback(boolean isSuccess, String resp, String[] datas, String errorMsg) {
                if (!isSuccess) {
                    listener.onResult(16);
                    return;
                }
                try {
                    LogUtil.d("TAG", "queryBindMobile result is " + resp);
                    JSONObject json = new JSONObject(resp);
                    int msgCode = json.getInt("msgcode");
                    if (msgCode == 1) {
                        JSONObject info = json.getJSONObject("info");
                        String mobile = info.optString("mobile", "");
                        // Only an isMobileAuthed value of 1 together with a non-empty number
                        // counts as bound; a number without that flag still reports 3.
                        if (info.optInt("isMobileAuthed", 0) == 1 && !TextUtils.isEmpty(mobile)) {
                            listener.onResult(BindCallbackListener.SUCCESS, mobile);
                        } else {
                            listener.onResult(3);
                        }
                    } else if (msgCode == 13126) {
                        listener.onResult(10);
                    } else {
                        // Unlike requestMobileCode, unknown codes here map to ERROR rather than
                        // 15.
                        listener.onResult(BindCallbackListener.ERROR);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onResult(BindCallbackListener.ERROR);
                }
            }
        });
    }
}
