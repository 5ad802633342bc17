/*
 * Handles the submit tap on the phone-binding screen and routes it by the fragment's currentType
 * into one of three flows: binding a phone with MobileBindLogic.bindMobile, verifying the current
 * phone by SMS code before an unbind, or verifying a new phone during a rebind. Every flow first
 * requires non-empty phone and code fields. Each flow reads the inputs from the held fragment and
 * reports results back through it: refreshBindStatus, onVerifyOldPhoneFailed, showReBindFragment,
 * or back navigation on its activity. A successful old-phone check calls showReBindFragment, so
 * the rebind flow follows the unbind check.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.tortetro.sdkcore.util.AppUtil;
import com.tortetro.sdkcore.util.EmailValidator;
import com.tortetro.sdklogic.bind.MobileBindLogic;
import com.tortetro.sdklogic.open.listener.OnBindMobileListener;
import com.snaillogin.SnailLoginManager;
import com.snaillogin.SnailSDK;

import org.json.JSONObject;

/**
 * 手机绑定点击事件响应实现类。
 */
final class BindMobileClickListener implements View.OnClickListener {

    /**
     * The screen whose edit fields, currentType and mainActivity are read on each tap, and which
     * receives every result.
     */
    final SnailFragmentBindMobile fragment;

    BindMobileClickListener(SnailFragmentBindMobile fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Phone is checked before code, so with both empty only the phone toast appears; a null
        // view is treated like empty text.
        if (null == fragment.phoneEdit || TextUtils.isEmpty(fragment.phoneEdit.getText().toString())) {
            AppUtil.showToast("手机号码不能为空！");
            return;
        }

        if (null == fragment.codeEdit || TextUtils.isEmpty(fragment.codeEdit.getText().toString())) {
            AppUtil.showToast("验证码不能为空！");
            return;
        }

        // A currentType matching none of the three constants makes the tap do nothing after the
        // empty-field checks.
        if (fragment.currentType == SnailFragmentBindMobile.TYPE_BIND) {
            if (EmailValidator.isMobileNumber(fragment.phoneEdit.getText().toString())) {
                // The loading indicator is shown only in this flow; onFailure hides it unless the
                // error code is 10.
                fragment.showLoading();
                MobileBindLogic.bindMobile(fragment.phoneEdit.getText().toString(),
                        fragment.codeEdit.getText().toString(), new OnBindMobileListener() {
                    @Override
                    public final void onSuccess() {
                        AppUtil.showToast("手机绑定成功");
                        // The phone text is read again when the callback runs, so it reflects the
                        // field's content at that moment.
                        fragment.refreshBindStatus(fragment.phoneEdit.getText().toString());
                        fragment.mainActivity.setResult(Activity.RESULT_OK);
                    }

                    @Override
                    public final void onFailure(int error, String errrorMsg) {
                        // Error 10 leaves the screen through back navigation instead of hiding the
                        // loading indicator; in both branches the server's message is then
                        // toasted.
                        if (error == 10) {
                            fragment.mainActivity.onBackPressed();
                        } else {
                            fragment.hideLoading();
                        }
                        AppUtil.showToast(errrorMsg);
                    }
                });
            } else {
                AppUtil.showToast("您输入的手机号码格式不正确！");
            }
        } else if (fragment.currentType == SnailFragmentBindMobile.TYPE_UNBIND) {
            // No mobile-format check is applied here; the entered number and code are sent
            // unchanged.
            SnailLoginManager.verifyOldPhoneBySMS(fragment.mainActivity,
                    fragment.phoneEdit.getText().toString(), fragment.codeEdit.getText().toString(), new SnailSDK.Callback() {
                @Override
                public final void onCallback(boolean isNet, String content, String[] bindsql, String errorInfo) {
                    // A false isNet, unparsable content, or a missing key all fall through to the
                    // generic failure below; for example content "{}" makes getInt throw, the
                    // exception is caught, and onVerifyOldPhoneFailed runs with the generic toast.
                    if (isNet) {
                        try {
                            JSONObject json = new JSONObject(content);
                            // The returns keep both parsed outcomes from also reaching the generic
                            // failure after the try block.
                            if (json.getInt("msgcode") == 1) {
                                // 验证旧手机成功
                                fragment.showReBindFragment();
                                return;
                            } else {
                                fragment.onVerifyOldPhoneFailed();
                                AppUtil.showToast(json.getString("message"));
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    fragment.onVerifyOldPhoneFailed();
                    AppUtil.showToast("绑定手机失败");
                }
            });
        } else if (fragment.currentType == SnailFragmentBindMobile.TYPE_REBIND) {
            String newPhoneNum = fragment.phoneEdit.getText().toString();
            if (EmailValidator.isMobileNumber(newPhoneNum)) {
                SnailLoginManager.verifyNewPhoneBySMS(fragment.mainActivity, newPhoneNum,
                        fragment.codeEdit.getText().toString(), new SnailSDK.Callback() {
                    @Override
                    public final void onCallback(boolean isNet, String content, String[] bindsql, String errorInfo) {
                        if (isNet) {
                            try {
                                JSONObject json = new JSONObject(content);
                                // The message is toasted before msgcode is checked, so success and
                                // failure both show the server text; if "message" exists but
                                // "msgcode" does not, the generic toast follows it.
                                String message = json.getString("message");
                                AppUtil.showToast(message);
                                // Any msgcode other than 1 returns to the rebind view so the user
                                // can try again.
                                if (json.getInt("msgcode") == 1) {
                                    // 验证新手机成功
                                    fragment.mainActivity.onBackPressed();
                                    return;
                                } else {
                                    fragment.showReBindFragment();
                                    return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        fragment.showReBindFragment();
                        AppUtil.showToast("绑定手机失败");
                    }
                });
            } else {
                AppUtil.showToast("您输入的手机号码格式不正确！");
            }
        }
    }
}
