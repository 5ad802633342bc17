/*
 * Handles the submit button on the bind-email screen by checking the email and code fields on the
 * owner fragment and then sending one of three verification requests, chosen by the owner's
 * actionType. Each request's callback parses the JSON result. Depending on the result code, it
 * then either leaves the screen via the activity's back handling, switches the owner to its
 * rebinding view, or restores the owner's views. Validation failures show a toast and return
 * before any request is made.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.text.TextUtils;
import android.view.View;

import com.tortetro.sdkcore.localdata.sharedprefs.SharedReader;
import com.tortetro.sdkcore.localdata.sharedprefs.LoginPrefsStore;
import com.tortetro.sdkcore.util.EmailValidator;
import com.tortetro.sdkcore.util.AppUtil;
import com.snaillogin.SnailLoginManager;
import com.snaillogin.SnailSDK;

import org.json.JSONObject;

/**
 * 类说明：绑定邮箱界面的按钮点击事件监听类
 */
final class SnailFragmentBindEmailClickListener implements View.OnClickListener {

    /**
     * Fragment whose fields are read on every click and whose view methods the callbacks call once
     * the server replies.
     */
    private final SnailFragmentBindEmail owner;

    SnailFragmentBindEmailClickListener(SnailFragmentBindEmail owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // Used only by the unbind and rebind branches, which send the stored full account rather
        // than anything typed by the user.
        final SharedReader sharedReader = new SharedReader();

        // 邮箱输入框内容有空的情况
        if (null == owner.emailEditText || TextUtils.isEmpty(owner.emailEditText.getText().toString())) {
            // A null field counts the same as empty text, so no request is sent in either case.
            AppUtil.showToast("邮箱不能为空！");
            return;
        }
        // 验证码输入框有空的情况
        if (null == owner.codeEditText || TextUtils.isEmpty(owner.codeEditText.getText().toString())) {
            AppUtil.showToast("验证码不能为空！");
            return;
        }

        // 新绑定邮箱的流程
        if (owner.actionType == SnailFragmentBindEmail.actionToBind) {
            // 邮箱地址输入错的情况
            if (!EmailValidator.isValidEmail(owner.emailEditText.getText().toString())) {
                AppUtil.showToast("您输入的邮箱格式不正确！");
                return;
            }
            // Only the new-bind branch shows loading; the unbind and rebind branches call no
            // loading method.
            owner.showLoading();
            SnailLoginManager.verifyEmailByCode(owner.mainActivity, owner.emailEditText.getText().toString(), owner.codeEditText.getText().toString(), new SnailSDK.Callback() {
                public void onCallback(boolean isOK, String result, String[] returnStrings, String errStr) {
                    if (isOK) {
                        try {
                            // getString and getInt throw if the key is missing or the result is
                            // not valid JSON; the catch below then falls through to
                            // restoreViewData and the generic failure toast.
                            JSONObject jsonObject = new JSONObject(result);
                            // 将sessionId存入SharedPreference
                            String sessionId = jsonObject.optString("sessionId", "");
                            // A missing or empty sessionId leaves the stored session id unchanged.
                            if (!TextUtils.isEmpty(sessionId)) {
                                new LoginPrefsStore().setSessionId(sessionId);
                            }
                            // 弹窗提示结果
                            AppUtil.showToast(jsonObject.getString("message"));
                            // The server message is toasted first; msgcode 1 leaves the screen,
                            // and any other value restores the view without a second toast.
                            if (jsonObject.getInt("msgcode") == 1) {
                                // 绑定成功后返回上一页
                                owner.mainActivity.onBackPressed();
                                return;
                            } else {
                                owner.restoreViewData();
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Reached when isOK is false or parsing threw.
                    owner.restoreViewData();
                    AppUtil.showToast("绑定邮箱失败");
                }

            });
            // 旧邮箱验证的流程
        } else if (owner.actionType == SnailFragmentBindEmail.actionUnbind) {
            // Only the code field is sent here, so the email field is neither validated nor used
            // for this step.
            SnailLoginManager.verifyOldEmailByCode(owner.mainActivity, sharedReader.getFullAccount(), owner.codeEditText.getText().toString(), new SnailSDK.Callback() {
                public void onCallback(boolean isOK, String result, String[] returnStrings, String errStr) {
                    if (isOK) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // This reply is checked on "code", not "msgcode"; a value of 1 clears
                            // the email field so a new address can be typed in the rebinding view.
                            if (jsonObject.getInt("code") == 1) {
                                owner.emailEditText.setText("");
                                owner.showRebindingView();
                                return;
                            } else {
                                owner.restoreUnbindViewData();
                                AppUtil.showToast(jsonObject.getString("message"));
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The failure path restores the unbind views, not the bind views.
                    owner.restoreUnbindViewData();
                    AppUtil.showToast("绑定邮箱失败");
                }
            });
            // 重新绑定新邮箱的流程
        } else if (owner.actionType == SnailFragmentBindEmail.actionRebind) {
            // 邮箱地址输入错的情况
            if (!EmailValidator.isValidEmail(owner.emailEditText.getText().toString())) {
                // Format is checked here because the typed email is sent as the new address.
                AppUtil.showToast("您输入的邮箱格式不正确！");
                return;
            }
            SnailLoginManager.verifyNewEmailByCode(owner.mainActivity, sharedReader.getFullAccount(), owner.emailEditText.getText().toString(), owner.codeEditText.getText().toString(), new SnailSDK.Callback() {
                public void onCallback(boolean isOK, String result, String[] returnStrings, String errStr) {
                    if (isOK) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            AppUtil.showToast(jsonObject.getString("message"));
                            if (jsonObject.getInt("code") == 1) {
                                // 绑定成功后返回上一页
                                owner.mainActivity.onBackPressed();
                                return;
                            } else {
                                // A non-1 code keeps the user on the rebinding view to retry,
                                // after the server message is toasted.
                                owner.showRebindingView();
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Unlike the other branches, this catch shows its own failure toast
                            // and returns, so the toast is not shown a second time.
                            AppUtil.showToast("绑定邮箱失败");
                            return;
                        }
                    }
                    // Reached only when isOK is false.
                    owner.showRebindingView();
                    AppUtil.showToast("绑定邮箱失败");
                }
            });
        }
    }
}
