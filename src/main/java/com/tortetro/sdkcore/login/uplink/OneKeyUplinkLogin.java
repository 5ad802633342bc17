/*
 * Runs a one-key login over an uplink SMS channel. queryLoginState asks the server for the
 * device's state. If no SMS is needed and an account id is stored locally, it logs in directly
 * through performOneKeyLogin. Otherwise it saves mode, status and target number on the
 * LoginSession singleton, optionally confirms with a dialog, and sends the SMS. After that it
 * polls from a main-looper handler until the server reports a mobile number, which leads to
 * OneKeyRegister, startOneKeyLogin or a failure. Each failure or cancel path ends the listener,
 * when present, with end(0, negativeCode).
 */
package com.tortetro.sdkcore.login.uplink;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tortetro.sdkcore.aas.logic.LoginCallbackListener;
import com.tortetro.sdkcore.aas.logic.SnailLog;
import com.tortetro.sdkcore.localdata.sharedprefs.SharedReader;
import com.tortetro.sdkcore.login.LoginResultHandler;
import com.tortetro.sdkcore.login.LoginSession;
import com.tortetro.sdkcore.register.OneKeyRegister;
import com.tortetro.sdkcore.util.AppUtil;
import com.tortetro.sdkcore.util.LogUtil;
import com.snaillogin.SnailLoginManager;
import com.snaillogin.SnailSDK;
import com.snaillogin.utils.CommonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 一键登录业务请求类，请求成功后通过 parseLoginResult 解析返回的数据
 */
public final class OneKeyUplinkLogin extends LoginResultHandler {
    private String mobile;
    /**
     * Poll budget shared by the polling callbacks: an empty-mobile reply adds 1 and a failed
     * request adds 3, with 8 as the limit. If every request fails, counts go 0, 3, 6, 9, so at
     * most three requests go out. If every reply is empty, counts go 0 to 7, so eight requests go
     * out before the count of 8 ends polling with -10.
     */
    byte pollCount = 0;
    /**
     * Set only by scheduleOneKeyLogin; pollLoginResult reuses it for every retry, so polling must
     * start through that method.
     */
    Handler       handler;

    public OneKeyUplinkLogin() {
        // TAG is not declared here, so it is an inherited field; this value labels this class's
        // log lines.
        TAG = "UplinkLoginRequest";
    }

    /**
     * 发送注册短信，成功后开始轮询登录结果
     */
    final void sendRegisterSms(final Activity activity, final LoginCallbackListener listener) {
        // Sends to the account that queryLoginState stored on LoginSession, so that query has to
        // have run first.
        SnailLoginManager.oneKeyLoginSend(activity, LoginSession.getInstance().getAccount(),
                new SnailSDK.Callback() {
                    @Override
                    public void onCallback(boolean success, String result, String[] params, String message) {
                        if (success) {
                            // A successful send does not log the user in; the outcome is learned
                            // only by polling.
                            scheduleOneKeyLogin(activity, listener);
                        } else {
                            reportLoginFailure(context, "false", result, "注册短信发送失败");
                            LogUtil.w(TAG, "sendRegSMS failed=====" + message);
                            AppUtil.showToast("注册短信发送失败");
                            if (listener != null) {
                                // -4 means the SMS request itself failed.
                                listener.end(0, -4);
                            }
                        }
                    }
                });
    }

    private void scheduleOneKeyLogin(final Activity activity, final LoginCallbackListener listener) {
        // A fresh handler on the main looper replaces any earlier one, so the delayed polls run on
        // the UI thread.
        handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // First poll runs 1500 ms after the send succeeds.
                pollLoginResult(activity, listener);
            }
        }, 1500);
    }

    private void showSmsConfirmDialog(final Activity activity, final LoginCallbackListener listener) {
        try {
            // Reads the string resource as an integer. Only 1 shows the confirm dialog, and any
            // other number sends at once. A missing resource or non-numeric text throws and
            // reaches the catch, which also sends at once; for example "0" sends without asking.
            int value = Integer.parseInt(activity.getResources().getString(AppUtil.getResId(activity, "snail_isonekeyDialog", "string")));
            LogUtil.d("TAG", "状态码：" + value);
            if (value == 1) {
                // 弹出短信发送对话框，用户确认
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(AppUtil.getResId(activity, "snail_dialogTitle_txing", "string"))
                        .setMessage(AppUtil.getResId(activity, "snail_sendmsg_notice", "string"))
                        .create();
                builder.setPositiveButton(activity.getResources().getString(android.R.string.ok), new DialogInterface
                        .OnClickListener() {     //设置确定按钮
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming is the only way the dialog path sends the SMS.
                        sendRegisterSms(activity, listener);
                    }
                });
                builder.setNegativeButton(activity.getResources().getString(android.R.string.no),
                        new DialogInterface
                                .OnClickListener() {     //设置取消按钮
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (listener != null) {
                                    // Cancelling ends with -2 and sends nothing.
                                    listener.end(0, -2);
                                }
                            }
                        });
                builder.show();
            } else {
                sendRegisterSms(activity, listener);
            }
        } catch (Exception e) {
            LogUtil.w(TAG, "can not find snail_isonekeyDialog");
            LogUtil.w(TAG, e);
            // Without a readable setting the flow proceeds as if no confirmation were wanted.
            sendRegisterSms(activity, listener);
        }
    }

    /**
     * Labels each value and forwards it to SnailLog. Callers pass "true" when the server call
     * itself succeeded but its content led to failure, and "false" when the call failed.
     */
    public static void reportLoginFailure(Context context, String isSuccess, String result, String toastMessage) {
        SnailLog.collectOnLoginFaild(context,
                "isSuccess = " + isSuccess,
                "result = " + result, "toastMessage = " + toastMessage);
    }

    public final void queryLoginState(final Activity activity, final LoginCallbackListener listener) {
        // Entry point of the flow; everything else here starts from this callback.
        SnailLoginManager.oneKeyLoginInit(activity, new SnailSDK.Callback() {
            @Override
            public void onCallback(boolean success, String result, String[] params, String error) {
                if (success) {
                    try {
                        LogUtil.d("TAG", "queryState result is " + result);
                        JSONObject jsonObject = new JSONObject(result);
                        // Only msgcode 1 is treated as usable data; any other code ends with -8.
                        int ret = jsonObject.getInt("msgcode");
                        if (ret == 1) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            if (jsonArray.length() > 0) {
                                JSONObject jo = jsonArray.getJSONObject(0);
                                // A direct login needs both sendSms false and a stored account id.
                                // If sendSms is false but no id is saved, the SMS path is taken.
                                boolean showHint = jo.getBoolean("sendSms");
                                SharedReader sp = new SharedReader();
                                if (!showHint && sp.hasAccountId()) {
                                    String deviceId = CommonUtil.getUUIDBySim();
                                    LogUtil.d("TAG", "begin to one key login");
                                    performOneKeyLogin(activity, sp.getAccountId(), deviceId, listener);
                                } else {
                                    int mode = jo.getInt("sendState");
                                    int status = jo.getInt("receiveState");
                                    String account = jo.getString("targetNumber");
                                    // receiveState is later checked by isOneKeyAvailable, and
                                    // targetNumber is the account sendRegisterSms sends to.
                                    LoginSession.getInstance().setStatus(status);
                                    LoginSession.getInstance().setLoginMode(mode);
                                    LoginSession.getInstance().setAccount(account);
                                    LogUtil.d("TAG", "begin to send sms");
                                    // sendState 1 means the uplink channel is open; any other
                                    // value ends with -6.
                                    if (mode == 1) {
                                        showSmsConfirmDialog(activity, listener);
                                    } else {
                                        reportLoginFailure(context, "true", result, "上行通道已关闭");
                                        AppUtil.showToast("上行通道已关闭");
                                        if (listener != null) {
                                            listener.end(0, -6);
                                        }
                                    }
                                }
                            } else {
                                // An empty data array ends with -7.
                                reportLoginFailure(context, "true", result, "服务器返回数据异常"
                                        + AppUtil.formatBracketed(1071));
                                AppUtil.showToast("服务器返回数据异常" + AppUtil.formatBracketed(1071));
                                if (listener != null) {
                                    listener.end(0, -7);
                                }
                            }
                        } else {
                            reportLoginFailure(context, "true", result, "服务器返回数据异常操作失败");
                            AppUtil.showToast("操作失败");
                            if (listener != null) {
                                listener.end(0, -8);
                            }
                        }
                    } catch (Exception e) {
                        // Bad JSON or a missing key also ends with -7, but the toast suffix is 107
                        // instead of 1071, which tells the two cases apart.
                        SnailLog.collectOnCatchError(activity, e);
                        e.printStackTrace();
                        AppUtil.showToast("服务器返回数据异常" + AppUtil.formatBracketed(107));
                        if (listener != null) {
                            listener.end(0, -7);
                        }
                    }
                } else {
                    // A failed request ends with -9 and toasts the SDK's error text.
                    reportLoginFailure(context, "false", result, error);
                    AppUtil.showToast(error);
                    if (listener != null) {
                        listener.end(0, -9);
                    }
                }
            }
        });
    }

    /**
     * 号码类型不为空且会话状态为 1 时可以快速注册
     */
    private static boolean isOneKeyAvailable(String mobile) {
        // Callers pass the mobileType field from the poll reply. status is the receiveState saved
        // by queryLoginState, so both must hold for registration.
        int status = LoginSession.getInstance().getStatus();
        return !TextUtils.isEmpty(mobile) && status == 1;
    }

    public final void pollLoginResult(final Activity activity, final LoginCallbackListener listener) {
        // Once the budget is used up, the else branch ends polling with -10.
        if (pollCount < 8) {
            SnailLoginManager.oneKeyLoginPre(activity, new SnailSDK.Callback() {
                @Override
                public void onCallback(boolean success, String result, String[] params, String error) {
                    if (success) {
                        try {
                            LogUtil.d("TAG", "loop result is " + result);
                            JSONObject jsonObject = new JSONObject(result);
                            // An empty mobile means the server has not matched the SMS yet. A
                            // missing key throws into the catch instead.
                            String mobile = jsonObject.getString("mobile");
                            if (TextUtils.isEmpty(mobile)) {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The count rises inside the delayed task, just before the
                                        // next request.
                                        pollCount++;
                                        pollLoginResult(activity, listener);
                                    }
                                }, 3000);
                                // Stops this reply's handling so only the scheduled retry
                                // continues.
                                return;
                            }
                            // Any decisive reply resets pollCount, so the same instance can later
                            // poll again with the full budget.
                            boolean uuidAuth = jsonObject.getBoolean("uuidAuth");
                            if (uuidAuth) {
                                //loop login success, the status is uuid authorized now
                                pollCount = 0;
                                LoginSession.getInstance().setAlias(mobile);
                                String aid = jsonObject.getString("aid");
                                // The session is marked pending before branching, so both
                                // registration and login see it.
                                LoginSession.getInstance().setUplinkPending(true);
                                // An empty aid means no account exists for this number yet, so the
                                // code tries to register one; if that is not possible it ends with
                                // -20.
                                if (TextUtils.isEmpty(aid)) {
                                    String mobileType = jsonObject.getString("mobileType");
                                    if (isOneKeyAvailable(mobileType)) {
                                        OneKeyRegister register = new OneKeyRegister();
                                        register.registerOneKey(activity, mobile, false, listener);
                                    } else {
                                        reportLoginFailure(context, "true", result, "无法完成快速注册");
                                        AppUtil.showToast("无法完成快速注册");
                                        if (listener != null) {
                                            listener.end(0, -20);
                                        }
                                    }
                                } else {
                                    // With an existing account, login goes through the SDK call
                                    // that takes no aid or device id.
                                    OneKeyUplinkLogin.this.startOneKeyLogin(activity, listener);
                                }
                            } else {
                                pollCount = 0;
                                // uuidAuth false ends with -19, and the user is told to log in by
                                // account first.
                                reportLoginFailure(context, "true", result, "快速登录状态已过期，请于账号登录后再使用");
                                AppUtil.showToast("快速登录状态已过期，请于账号登录后再使用");
                                if (listener != null) {
                                    listener.end(0, -19);
                                }
                            }
                        } catch (Exception e) {
                            // A malformed poll reply ends with -7 after resetting the budget.
                            pollCount = 0;
                            SnailLog.collectOnCatchError(activity, e);
                            e.printStackTrace();
                            AppUtil.showToast("服务器返回数据异常" + AppUtil.formatBracketed(106));
                            if (listener != null) {
                                listener.end(0, -7);
                            }
                        }
                    } else {
                        // A failed request retries after 3 s but costs 3 of the 8 rounds.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pollCount += 3;
                                pollLoginResult(activity, listener);
                            }
                        }, 3000);  // 定时轮询，3秒轮询1次
                    }
                }
            });
        } else {
            // Resetting here, and on every other end of the polling, lets a later attempt on this
            // same instance start with the full 8 rounds.
            pollCount = 0;
            // isSuccess is empty here because exhaustion is not tied to any single server reply.
            reportLoginFailure(context, "", "未轮询到服务器结果", "快速注册失败");
            AppUtil.showToast("快速注册失败");
            if (listener != null) {
                listener.end(0, -10);
            }
        }
    }

    /**
     * strAid must parse as an int. Text such as "abc" throws NumberFormatException into the catch,
     * which ends with -11, the same code as an SDK failure but with a generic toast.
     */
    public final void performOneKeyLogin(final Activity activity, String strAid, String deviceid, final
    LoginCallbackListener listener) {
        try {
            int aid = Integer.parseInt(strAid);
            SnailLoginManager.oneKeyLogin(activity, aid, deviceid, new SnailSDK.Callback() {
                @Override
                public void onCallback(boolean success, String result, String[] params, String error) {
                    if (success) {
                        // The raw result goes to the inherited parseLoginResult with fixed flags,
                        // the same call startOneKeyLogin makes.
                        parseLoginResult(activity, result, true, false, "", "", false, listener);
                    } else {
                        reportLoginFailure(context, "false", result, error);
                        AppUtil.showToast(error);
                        if (listener != null) {
                            listener.end(0, -11);
                        }
                    }
                }
            });
        } catch (Exception e) {
            SnailLog.collectOnCatchError(activity, e);
            AppUtil.showToast("登录失败");
            if (listener != null) {
                listener.end(0, -11);
            }
        }
    }

    public final void startOneKeyLogin(final Activity activity, final LoginCallbackListener listener) {
        // The start time is recorded in SnailLog before the request, and SDK logging is switched
        // on for it.
        SnailLog.loginStartTime = System.currentTimeMillis();
        SnailLoginManager.setLogOpen(true);
        // This SDK overload takes no aid or device id, unlike the one in performOneKeyLogin.
        SnailLoginManager.oneKeyLogin(activity, new SnailSDK.Callback() {
            @Override
            public void onCallback(boolean success, String result, String[] params, String error) {
                if (success) {
                    parseLoginResult(activity, result, true, false, "", "", false, listener);
                } else {
                    reportLoginFailure(context, "false", result, error);
                    AppUtil.showToast(error);
                    if (listener != null) {
                        // -11 is shared with performOneKeyLogin, so the listener cannot tell the
                        // two login routes apart by code.
                        listener.end(0, -11);
                    }
                }
            }
        });
    }

}
