/*
 * Screen for entering a real name, an identity number and a phone number for the account passed in
 * its arguments. On submit the three trimmed fields are checked for emptiness and sent through
 * SnailLoginManager.updateEPS; UpdateEpsCallback turns the reply into either a success report to
 * AntiAddictionManager followed by closing the activity, or a toast that leaves the form open for
 * another try. The "close" argument chooses which back layout is visible, and onSetup reports a
 * cancellation with code 4.
 */
package com.tortetro.mobilesdk.antiaddiction;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.tortetro.mobilesdk.aas.ui.SnailFragment;
import com.tortetro.sdkcore.util.AppUtil;
import com.tortetro.sdkcore.util.LogUtil;
import com.snaillogin.SnailLoginManager;
import com.snaillogin.SnailSDK;

import org.json.JSONException;
import org.json.JSONObject;

public class SnailAntiAddictionFragment extends SnailFragment implements View.OnClickListener {
    /**
     * Keys read from getArguments(); the fragment needs an arguments bundle holding the account.
     */
    private static String ARG_ACCOUNT = "account";
    private static String ARG_CLOSE = "close";
    private View authButton;
    private View btnBack;
    private LinearLayout backLayout;
    private LinearLayout noBackLayout;
    public boolean isClose;
    private ProgressBar progressBar;
    private EditText realNameInput;
    private EditText identityInput;
    private EditText phoneInput;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.d("TAG", "SnailAntiAddictionFragment onCreateView");
        return inflater.inflate(AppUtil.getLayoutResId(getActivity(), "snail_anti_addiction_fragment"), container, false);
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtil.d("TAG", "SnailAntiAddictionFragment onActivityCreated");
        backLayout = (LinearLayout) findViewByName("back_btn");
        noBackLayout = (LinearLayout) findViewByName("back_btn_noback");
        // Looks up the same "back_btn" view as backLayout, so clicks on the visible back layout
        // reach onClick.
        btnBack = findViewByName("back_btn");
        btnBack.setOnClickListener(this);
        progressBar = (ProgressBar) findViewByName("progressbar");
        realNameInput = (EditText) findViewByName("snail_antiaddiction_input_realname");
        identityInput = (EditText) findViewByName("snail_antiaddiction_input_identity");
        phoneInput = (EditText) findViewByName("snail_antiaddiction_input_phoneno");
        authButton = findViewByName("snail_antiaddiction_auth");
        // Defaults to true when the argument is absent, so the back layout is shown.
        isClose = getArguments().getBoolean(ARG_CLOSE, true);
        if (isClose) {
            backLayout.setVisibility(View.VISIBLE);
            noBackLayout.setVisibility(View.GONE);
        } else {
            backLayout.setVisibility(View.GONE);
            noBackLayout.setVisibility(View.VISIBLE);
        }
        hideProgress();
        authButton.setOnClickListener(this);
    }

    private void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Stops at the first empty field in the order name, identity, phone, using that field's hint
     * as the toast text; nothing is sent until all three are filled.
     */
    private void submit() {
        String realname = realNameInput.getText().toString().trim();
        String identity = identityInput.getText().toString().trim();
        String phoneNumber = phoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(realname)) {
            AppUtil.showToast(realNameInput.getHint().toString());
            return;
        }else if(TextUtils.isEmpty(identity)){
            AppUtil.showToast(identityInput.getHint().toString());
            return;
        }else if(TextUtils.isEmpty(phoneNumber)){
            AppUtil.showToast(phoneInput.getHint().toString());
            return;
        }
        String account = getArguments().getString(ARG_ACCOUNT);
        SnailLoginManager.updateEPS(mainActivity, account, phoneNumber, realname, identity, new UpdateEpsCallback());
    }

    @Override public void onClick(View v) {
        // Views are compared by identity, so only the two stored views trigger an action.
        if (v.equals(authButton)) {
            submit();
        }else if(v.equals(btnBack)){
            mainActivity.onBackPressed();
        }
    }

    /**
     * Reports code 4, which AntiAddictionManager passes to onFailure and then clears its listener.
     */
    @Override protected final void onSetup() {
        AntiAddictionManager.notifyResult(4, "用户取消认证");
    }

    private class UpdateEpsCallback implements SnailSDK.Callback{

        @Override public void onCallback(boolean isSuc, String result, String[] returnStr, String error) {
            try {
                if (isSuc) {
                    JSONObject jo = new JSONObject(result);
                    // optInt yields 0 when "msgcode" is missing, so such a reply is treated as a
                    // failure and shown as a toast.
                    int msgcode = jo.optInt("msgcode");
                    String message = jo.optString("message");
                    if (msgcode == 1) {
                        // Success is reported before the hosting activity finishes; any other code
                        // leaves the form open.
                        AntiAddictionManager.notifyResult(0, "");
                        mainActivity.finish();
                    } else {
                        LogUtil.d("antiAddictionFragment", msgcode + ":" + message);
                        AppUtil.showToast(message);
                    }
                } else {
                    LogUtil.d("antiAddictionFragment-noSuccess", error + ":" + result);
                    JSONObject jo = new JSONObject(error);
                    // Missing keys give an empty message and code 0, which fall to the default
                    // toast.
                    String errorMsg = jo.optString("errormsg","");
                    int errcode = jo.optInt("errorcode", 0);
                    switch (errcode) {
                        // Codes -10005 and -10004 get fixed prompts asking for a valid identity
                        // number and a correct name; any other code shows the server's message.
                        case -10005:
                            AppUtil.showToast("请输入有效的身份证号");
                            break;
                        case -10004:
                            AppUtil.showToast("请输入正确的姓名");
                            break;

                        default:
                            AppUtil.showToast(errorMsg);
                            break;
                    }

                }
            } catch (JSONException e) {
                LogUtil.e("TAG",e.getMessage(),e.getCause());
                AppUtil.showToast("无法连接验证服务器");
            }
        }
    }
}
