/*
 * Runs the account registration screen: it checks the typed account and both password fields on
 * the device, then hands the account and password to LoginDialog.register with itself as the
 * SnailLoginListener. An optional auto-register button, found only in some layouts, calls
 * LoginDialog.login instead. When SdkConfig enables it, both password fields get a two-line hint
 * in two text sizes. result logs the login time once, clears the session and navigates by jumpTo.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.tortetro.mobilesdk.entry.SnailLoginListener;
import com.tortetro.sdkcore.aas.logic.SnailLog;
import com.tortetro.sdkcore.entry.SdkConfig;
import com.tortetro.sdkcore.login.LoginSession;
import com.tortetro.sdkcore.util.AppUtil;

public class SnailFragmentRegister extends SnailFragment implements SnailLoginListener {

    private View backButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResId("snail_register_layout"), container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    private void initViews() {
        backButton = findViewByName("back_btn");
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.onBackPressed();
            }
        });

        final EditText accountInput = (EditText) findViewByName("account_input");
        final EditText passwordInput = (EditText) findViewByName("password_input");
        final EditText repasswordInput = (EditText) findViewByName("repassword_input");

        if(SdkConfig.getInstance().isPasswordHintEnabled()){

        String passwordHint = "请输入您的密码<br>(长度为8-16个字符，必须包含一个数字和字母，字母区分大小写)";
        final SpannableString spStr = new SpannableString(Html.fromHtml(passwordHint));
        // Html.fromHtml turns the four-character br tag into one newline, so the rendered text is
        // 3 characters shorter than passwordHint. brIndex is the same in both because no markup
        // comes before it. The first line gets 14dp and the text after the newline gets 10dp,
        // ending at passwordHint.length() - 3, the end of the rendered text.
        int brIndex = passwordHint.indexOf("<br>");
        final AbsoluteSizeSpan sizeForPasswd = new AbsoluteSizeSpan(14, true);
        final AbsoluteSizeSpan sizeForHint = new AbsoluteSizeSpan(10, true);
        spStr.setSpan(sizeForPasswd, 0, brIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spStr.setSpan(sizeForHint, brIndex + 1, passwordHint.length() - 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        passwordInput.setHint(new SpannedString(spStr));
        repasswordInput.setHint(new SpannedString(spStr));  

        }

        Button registerButton = (Button) findViewByName("register_button");
        registerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String account;
                // Checks run in order and stop at the first failure: empty account, account
                // shorter than 6 characters, mismatched passwords, then isPasswordValid. So a
                // mismatched pair reports the mismatch even when both passwords are too short.
                if (TextUtils.isEmpty(accountInput.getText().toString())) {
                    AppUtil.showToast("账号不能为空！");
                    return; 
                }else if(accountInput.getText().toString().length()<6){
                    AppUtil.showToast(getStringByName("snail_acc_format"));
                    return;
                }
                if (passwordInput.getText().toString().equals(repasswordInput.getText().toString())) {
                    account = accountInput.getText().toString();
                } else {
                    AppUtil.showToast(getStringByName("snail_input_repassword_different"));
                    return;
                }
                String password = passwordInput.getText().toString();
                if(!isPasswordValid(password)){                  
                  AppUtil.showToast(getStringByName("snail_pass_format"));
                  return;
                }

                LoginDialog dialog = new LoginDialog(mainActivity);
                dialog.register(SnailFragmentRegister.this, account, password);

            }
        });

        // The layout may not have this button, so it is wired only when found; it calls login
        // instead of register and sends none of the typed input.
        Button autoRegisterButton = (Button) findViewByName("autoRegister_button");
         if(autoRegisterButton != null){
        autoRegisterButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginDialog dialog = new LoginDialog(mainActivity);
                dialog.login(SnailFragmentRegister.this);
            }
        });
         }	
    }

    /**
     * jumpTo -1 closes the activity, 1 goes back one screen and 3 opens role selection.
     */
    @Override
    public void result(int code, int jumpTo) {
        // A start time is logged only when one is set, and zeroing it keeps a second callback from
        // logging again.
        if (SnailLog.loginStartTime != 0) {
            long loginInterval = System.currentTimeMillis() - SnailLog.loginStartTime;
            SnailLog.collectLogin(mainActivity, loginInterval, 0);
            SnailLog.loginStartTime = 0;
        }
        LoginSession.getInstance();
        // The session is cleared before any navigation, for every code value.
        LoginSession.clearData();
        switch (jumpTo) {
            case -1:
                mainActivity.finish();
                break;
            case 1:
                mainActivity.onBackPressed();
                break;
            case 3:
                mainActivity.showFragment(SnailFragmentChooseRole.class);
                break;
            default:
                break;
        }
    }

   /**
    * Accepts 8 to 16 characters that contain at least one digit and one ASCII letter, each
    * required by a lookahead over the whole string. For example, abcd1234 passes, abcdefgh fails
    * for lack of a digit, and a1b2c3 fails on length.
    */
   private static boolean isPasswordValid(String password) {
        if(TextUtils.isEmpty(password)){
           return false;   
        }else
        	if((password.length() < 8)||(password.length() > 16)){
            return false;
        }
        String regEx = "^(?=.*[0-9].*)(?=.*[a-zA-Z].*).*$";
        if (!password.matches(regEx)) {
            return false;
        }
        return true;
    }

}
