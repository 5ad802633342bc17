/*
 * Runs the first half of a forgotten-password flow. checkMobileBound asks the SDK whether a mobile
 * number is bound, and only when the reply says it is does it go on to sendResetSms, which
 * requests a reset SMS code. Each path reports through listener.result: 0 when the SMS request is
 * accepted and -1 otherwise. Every call is guarded, so a null listener is allowed. Failures also
 * show a toast, and parse errors append a bracketed number that differs per call site. Subclasses
 * reuse the shared context for their own SDK calls.
 */
package com.tortetro.sdkcore.changepwd;

import android.content.Context;

import com.tortetro.sdkcore.entry.SdkConfig;
import com.tortetro.sdkcore.open.ResetPwdListener;
import com.tortetro.sdkcore.util.AppUtil;
import com.tortetro.sdkcore.util.LogUtil;
import com.snaillogin.SnailLoginManager;
import com.snaillogin.SnailSDK;

import org.json.JSONObject;

public class ForgetPwdHelper {

    /**
     * Taken from the SdkConfig singleton when the helper is constructed, so SdkConfig must already
     * hold a context at that point; subclasses pass it to their SDK calls.
     */
    protected Context context = SdkConfig.getInstance().getContext();
    protected String TAG;

    public final void checkMobileBound(final String mobile, final ResetPwdListener listener) {
        SnailLoginManager.forgetPwdQueryMobile(this.context, mobile, new SnailSDK.Callback() {
            public void onCallback(boolean isSuccess, String resp, String[] datas, String e) {
                if (isSuccess) {
                    try {
                        LogUtil.d("TAG", "queryPassPortMobile + is " + resp);
                        JSONObject json = new JSONObject(resp);
                        // A reply code other than 1 means the bind state could not be read, so the
                        // user is told and -1 is reported.
                        if (json.getInt("code") == 1) {
                            int state = json.getInt("bindState");
                            // Only bindState 1 goes on to the SMS request; any other value ends
                            // the flow with -1 and a toast.
                            if (state == 1) {
                                ForgetPwdHelper.this.sendResetSms(mobile, listener);
                                return;
                            }
                            if (listener != null) {
                                listener.result(-1);
                            }
                            AppUtil.showToast("您的账号尚未绑定手机！");
                            return;
                        }
                        AppUtil.showToast("暂时无法获取绑定手机号");
                        if (listener != null) {
                            listener.result(-1);
                        }
                    } catch (Exception exception) {
                        if (listener != null) {
                            listener.result(-1);
                        }
                        AppUtil.showToast("服务器返回数据异常" + AppUtil.formatBracketed(102));
                        LogUtil.e("TAG", exception.getMessage(), exception.getCause());
                    }
                    return;
                }
                if (listener != null) {
                    listener.result(-1);
                }
                AppUtil.showToast("网络连接异常");
            }
        });
    }

    /**
     * Called by checkMobileBound once the number is confirmed bound, but it is public and can be
     * called on its own. It reports 0 only when the reply's code is 1.
     */
    public final void sendResetSms(String mobile, final ResetPwdListener listener) {
        SnailLoginManager.requestSMSForResetPwd(this.context, mobile, new SnailSDK.Callback() {
            public void onCallback(boolean isSuccess, String resp, String[] datas, String e) {
                if (isSuccess) {
                    try {
                        LogUtil.d("TAG", "sendSmsCode + is " + resp);
                        JSONObject json = new JSONObject(resp);
                        if (json.getInt("code") == 1) {
                            if (listener != null) {
                                listener.result(0);
                            }
                        } else {
                            AppUtil.showToast("暂时无法获取验证码");
                            if (listener != null) {
                                listener.result(-1);
                            }
                        }
                    } catch (Exception exception) {
                        if (listener != null) {
                            listener.result(-1);
                        }
                        AppUtil.showToast("服务器返回数据异常" + AppUtil.formatBracketed(103));
                        LogUtil.e("TAG", exception.getMessage(), exception.getCause());
                    }
                    return;
                }
                if (listener != null) {
                    listener.result(-1);
                }
                AppUtil.showToast("网络连接异常");
            }
        });
    }
}
