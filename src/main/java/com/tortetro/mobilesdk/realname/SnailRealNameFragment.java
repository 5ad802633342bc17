/*
 * Shows the real-name certification form. If isLoggedIn() is false it closes itself at once;
 * otherwise it prefills name, id number and phone from stored values. Opened without arguments, or
 * with no pending RealNameFlow listener, it queries the server itself and shows either the form or
 * a status notice. Opened from RealNameFlow, it shows the form directly and offers the back button
 * only when the close argument is true. Submitting validates the fields, saves them and calls
 * updateCertification. When the fragment detaches with the back layout visible, it reports 2 or 1
 * to RealNameFlow, depending on whether a submission succeeded.
 */
package com.tortetro.mobilesdk.realname;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tortetro.mobilesdk.aas.ui.SnailFragment;
import com.tortetro.sdkcore.localdata.sharedprefs.LoginPrefsStore;
import com.tortetro.sdkcore.localdata.sharedprefs.SharedReader;
import com.tortetro.sdkcore.util.AppUtil;
import com.tortetro.sdkcore.util.JsonUtil;
import com.tortetro.sdkcore.util.LogUtil;
import com.snaillogin.SnailLoginManager;
import com.snaillogin.SnailSDK;

import org.json.JSONObject;

public class SnailRealNameFragment extends SnailFragment implements View.OnClickListener {

    private String TAG;
    private static String STATE_KEY = "state";
    private static String CLOSE_KEY = "close";

    private EditText realNameInput, identityInput, phoneInput;
    private View authButton, btnBack;
    LinearLayout backButtonLayout, noBackButtonLayout;
    private ProgressBar progressBar;
    View certificationLayout, certificationOkLayout;
    TextView emptyText, failTipText;
    /**
     * Set only by a submission that returns msgcode 1; onDetach then reports 2 instead of 1.
     */
    public boolean authenticated = false;
    /**
     * Set to true on every path that shows backButtonLayout, and on the early close when no user
     * is logged in.
     */
    public boolean isClose;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.d("TAG", "SnailRealNameFragment onCreateView");
        return inflater.inflate(AppUtil.getLayoutResId(getActivity(), "snail_certification_fragment"), container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtil.d("TAG", "SnailRealNameFragment onActivityCreated");

        if (!isLoggedIn()) {
            // onBackPressed does nothing while isClose is false
            isClose = true;
            mainActivity.onBackPressed();
            return;
        }

        backButtonLayout = (LinearLayout) findViewByName("back_btn");
        noBackButtonLayout = (LinearLayout) findViewByName("back_btn_noback");

        // Looked up on the activity's view hierarchy rather than through findViewByName, using the
        // same resource name as backButtonLayout.
        btnBack = getActivity().findViewById(AppUtil.getResId(getActivity(), "back_btn", "id"));
        btnBack.setOnClickListener(this);

        progressBar = (ProgressBar) findViewByName("progressbar");
        certificationLayout = findViewByName("certification_layout");
        certificationOkLayout = findViewByName("certification_ok_layout");

        realNameInput = (EditText) findViewByName("snail_certification_input_realname");
        identityInput = (EditText) findViewByName("snail_certification_input_identity");
        phoneInput = (EditText) findViewByName("snail_certification_phoneno");

        SharedReader sharedReader = new SharedReader();

        realNameInput.setText(sharedReader.getCertName());
        identityInput.setText(sharedReader.getCertCode());
        phoneInput.setText(sharedReader.getCertNumber());

        authButton = findViewByName("snail_certification_auth");
        emptyText = (TextView) findViewByName("txt_empty");
        failTipText = (TextView) findViewByName("txt_fail_tip");

        Bundle bundle = getArguments();
        LogUtil.d("TAG", "bundle===" + bundle);
        // Without arguments or a pending listener, the form was not opened by RealNameFlow's
        // pending request. Back is then always offered and the current status is fetched from the
        // server.
        if (bundle == null || !RealNameFlow.hasListener()) {
            isClose = true;
            backButtonLayout.setVisibility(View.VISIBLE);
            noBackButtonLayout.setVisibility(View.GONE);
            queryCertificationStatus();
        } else {
            // The close argument decides whether the user may leave before certifying. When it is
            // false, the back layout stays hidden and onDetach reports nothing.
            isClose = bundle.getBoolean(CLOSE_KEY, false);
            if (isClose) {
                backButtonLayout.setVisibility(View.VISIBLE);
                noBackButtonLayout.setVisibility(View.GONE);
            } else {
                backButtonLayout.setVisibility(View.GONE);
                noBackButtonLayout.setVisibility(View.VISIBLE);
            }
            hideProgress();
            certificationLayout.setVisibility(View.VISIBLE);
            String state = bundle.getString(STATE_KEY);
            // A state of 4, the value RealNameFlow names FAILED, shows the failure tip. A
            // non-numeric state would throw from parseInt.
            if (!TextUtils.isEmpty(state) && Integer.parseInt(state) == 4) {
                failTipText.setVisibility(View.VISIBLE);
            }

        }

        authButton.setOnClickListener(this);
    }

    final void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void queryCertificationStatus() {
        RealNameQuery.queryCertification(new QueryRealNameCallback() {

            @Override
            public final void result(int status) {
                hideProgress();
                switch (status) {
                    // Falls through into case 1, so status 4 shows the tip as well as the form.
                    case 4:
                        failTipText.setVisibility(View.VISIBLE);
                    case 1:
                        certificationOkLayout.setVisibility(View.GONE);
                        certificationLayout.setVisibility(View.VISIBLE);
                        break;
                    // Statuses 3 and 2 both replace the form with certificationOkLayout; only the
                    // notice text in emptyText differs.
                    case 3:
                        emptyText.setText(AppUtil.getResId(mainActivity,
                                "snail_notice_certification_ok", "string"));
                        certificationLayout.setVisibility(View.GONE);
                        certificationOkLayout.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        emptyText.setText(AppUtil.getResId(mainActivity,
                                "snail_notice_certification_checking", "string"));
                        certificationLayout.setVisibility(View.GONE);
                        certificationOkLayout.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
    }

    private void submitCertification() {
        String trueName = realNameInput.getText().toString().trim();
        String identity = identityInput.getText().toString().trim();
        String number = phoneInput.getText().toString().trim();

        // Fields are checked in the order name, id, phone. The first empty one has its hint shown
        // as a toast, and nothing is saved or sent.
        if (TextUtils.isEmpty(trueName)) {
            AppUtil.showToast(realNameInput.getHint().toString());
            return;
        }
        if (TextUtils.isEmpty(identity)) {
            AppUtil.showToast(identityInput.getHint().toString());
            return;
        }
        if (TextUtils.isEmpty(number)) {
            AppUtil.showToast(phoneInput.getHint().toString());
            return;
        }
        LoginPrefsStore prefsStore = new LoginPrefsStore();
        // Saved before the request, so the entries are kept even when the server rejects them.
        prefsStore.saveCredentials(trueName, identity, number);
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        // The form is hidden while the request runs; the callback makes it visible again before it
        // looks at the result.
        certificationLayout.setVisibility(View.GONE);

        SharedReader sharedReader = new SharedReader();
        SnailLoginManager.updateCertification(mainActivity, sharedReader.getAccountId(), number,
                trueName, identity, new SnailSDK.Callback() {
                    @Override
                    public void onCallback(boolean success, String json, String[] errorArgs, String message) {
                        try {
                            hideProgress();
                            certificationLayout.setVisibility(View.VISIBLE);
                            if (success) {
                                JSONObject object = new JSONObject(json);
                                // Only msgcode 1 counts as success; a missing msgcode defaults to
                                // -1 and shows the message, or a fixed fallback text.
                                int msgcode = JsonUtil.getInt(object, "msgcode", -1);
                                if (msgcode == 1) {
                                    // Enabling back here makes onDetach send 2, which RealNameFlow
                                    // turns into onAuthentication.
                                    isClose = true;
                                    authenticated = true;
                                    emptyText.setText(AppUtil.getResId(mainActivity,
                                            "snail_notice_certification_checking", "string"));
                                    certificationOkLayout.setVisibility(View.VISIBLE);
                                    certificationLayout.setVisibility(View.GONE);
                                    backButtonLayout.setVisibility(View.VISIBLE);
                                    noBackButtonLayout.setVisibility(View.GONE);
                                } else {
                                    String errormsg = JsonUtil.getString(object, "message", "未知错误.");
                                    AppUtil.showToast(errormsg);
                                }
                            } else {
                                // On failure, message is parsed as JSON. Error codes -10004 and
                                // -10005 get fixed texts; any other code shows errormsg, which is
                                // empty when absent. A message that is not JSON throws and reaches
                                // the catch.
                                JSONObject jsonObject = new JSONObject(message);
                                final String errorMsg = jsonObject.optString("errormsg", "");
                                final int errorcode = jsonObject.optInt("errorcode", 0);
                                switch (errorcode) {
                                    case -10004:
                                        AppUtil.showToast("请输入正确的姓名");
                                        break;
                                    case -10005:
                                        AppUtil.showToast("请输入有效的身份证号");
                                        break;
                                    default:
                                        AppUtil.showToast(errorMsg);
                                        break;
                                }
                            }
                        } catch (Exception e) {
                            // Catches a json that cannot be parsed on success, or a message that
                            // cannot be parsed on failure; the form is already visible again at
                            // that point.
                            AppUtil.showToast("服务器返回数据异常" + AppUtil.formatBracketed(114));
                            LogUtil.e("TAG", e.getMessage(), e.getCause());
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v.equals(authButton)) {
            submitCertification();
        } else if (v.equals(btnBack)) {
            mainActivity.onBackPressed();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // backButtonLayout is null when the form closed itself before the view lookup
        if (backButtonLayout != null && backButtonLayout.getVisibility() == View.VISIBLE) {
            // For example, a form opened with close set to false and never submitted reports
            // nothing. The same form, after a successful submission, reports 2. A form opened with
            // close set to true and left without success reports 1, which reaches onFailure(1).
            RealNameFlow.dispatchResult(authenticated ? 2 : 1);
        }
    }
}
