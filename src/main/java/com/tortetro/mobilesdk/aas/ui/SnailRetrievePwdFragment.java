/*
 * A password-reset screen where the user enters an account, requests a verification code, then
 * submits the code and a new password typed twice. A static TimerCountTask, shared by every
 * instance of this fragment, drives the get-code countdown. onActivityCreated makes the current
 * instance its listener so notifyUIRefresh and notifyCountFinish update the live views, and
 * onDestroyView detaches it. The account of the last code request is also kept statically, so a
 * recreated view refills it and resumes showing the countdown. A successful reset clears the
 * running flag and leaves the screen through the host activity.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tortetro.sdkcore.changepwd.ForgetPwdHelper;
import com.tortetro.sdkcore.changepwd.reset.ResetPwdHelper;
import com.tortetro.sdkcore.entry.SdkConfig;
import com.tortetro.sdkcore.open.ResetPwdListener;
import com.tortetro.sdkcore.util.AppUtil;
import com.tortetro.sdkcore.util.LogUtil;
import com.tortetro.sdkcore.util.TimerCountTask;

public class SnailRetrievePwdFragment extends SnailFragment implements TimerCountTask.OnTimerTaskListener {
    /**
     * Static so the countdown keeps running across fragment recreation; it is created once and
     * later instances only swap themselves in as its listener.
     */
    static TimerCountTask countTask;
    private static final String TAG = "SnailRetrievePwdFragment";
    private Button okButton;
    private View backButton;
    EditText accountInput;
    EditText checkCodeInput;
    EditText pwdInput;
    EditText pwdAgainInput;
    Button getCodeButton;
    TextView getCodeTimerText;
    /**
     * Static so the account used for the last code request is refilled into the account input of a
     * new instance.
     */
    static String lastAccount;
    /**
     * The %s placeholder receives the remaining seconds as an int, from the configured total, a
     * tick value or sTimeLeft.
     */
    String timerFormat = "%s秒后再获取";
    ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.d(TAG, "onCreateView");
        return inflater.inflate(getLayoutResId("snail_resetpwd_layout"), container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LogUtil.d(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        if (countTask == null) {
            countTask = new TimerCountTask();
        }
        // Must happen before any tick reaches this instance, otherwise the countdown would keep
        // updating views of a destroyed instance.
        countTask.setOnTimerTaskListener(this);
        initViews();        
    }

    private void initViews() {
        accountInput = (EditText) findViewByName("snail_resetpwd_account");
        if (!TextUtils.isEmpty(lastAccount)) {
            accountInput.setText(lastAccount);
        }
        checkCodeInput = (EditText) findViewByName("snail_resetpwd_checkcode");
        pwdInput = (EditText) findViewByName("snail_resetpwd_pwd");
        pwdAgainInput = (EditText) findViewByName("snail_resetpwd_pwdagain");
        getCodeButton = (Button) findViewByName("snail_resetpwd_getcode");
        getCodeTimerText = (TextView) findViewByName("snail_resetpwd_getcode_timer");
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = accountInput.getText().toString();
                if (TextUtils.isEmpty(account)) {
                    AppUtil.showToast("账号不能为空！");
                    return;
                }
                // Saved before the request so the account survives even if the view is rebuilt
                // while the check is pending.
                lastAccount = account;
                getCodeButton.setVisibility(View.GONE);
                getCodeTimerText.setText(String.format(timerFormat, SdkConfig.getInstance().getCodeCountdownSeconds()));
                getCodeTimerText.setVisibility(View.VISIBLE);
                // isRun is set before counting starts because the restore check in initViews
                // requires both isRun and a positive sTimeLeft.
                countTask.isRun=true;
                countTask.startCount(SdkConfig.getInstance().getCodeCountdownSeconds(), null);
                // The countdown starts before the check answers; a non-zero result rolls the UI
                // back and zeroes isRun and sTimeLeft so a rebuilt view does not restore a stale
                // countdown.
                new ForgetPwdHelper().checkMobileBound(account, new ResetPwdListener() {

                    @Override
                    public void result(int code) {
                        if (code != 0) {
                            resetCodeButton();
                            countTask.isRun = false;
                            countTask.sTimeLeft=0;
                        }
                    }
                });
            }

        });
        // Restores a countdown still in progress, e.g. sTimeLeft 37 with isRun true hides the
        // button and shows the label with 37 until the next tick.
        if (countTask.sTimeLeft > 0 && countTask.isRun) {
            getCodeButton.setVisibility(View.GONE);
            getCodeTimerText.setVisibility(View.VISIBLE);
            getCodeTimerText.setText(String.format(timerFormat, countTask.sTimeLeft));
        }

        okButton = (Button) findViewByName("snail_resetpwd_ok");
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: account, code, password, confirmation present, confirmation
                // equal, password format; the first failure toasts and returns, so no request is
                // sent.
                String account = accountInput.getText().toString();
                if (TextUtils.isEmpty(account)) {
                    AppUtil.showToast("账号不能为空！");
                    return;
                }

                String checkCode = checkCodeInput.getText().toString();
                if (TextUtils.isEmpty(checkCode)) {
                    AppUtil.showToast("验证码不能为空！");
                    return;
                }
                String pwd = pwdInput.getText().toString();
                if (TextUtils.isEmpty(pwd)) {
                    AppUtil.showToast("用户名密码不能为空");
                    return;
                }
                String pwdAgain = pwdAgainInput.getText().toString();
                if (TextUtils.isEmpty(pwdAgain)) {
                    AppUtil.showToast("用户名密码不能为空");
                    return;
                } else if (!pwd.equals(pwdAgain)) {
                    AppUtil.showToast("两次密码不一致");
                    return;
                } else if (!isPasswordValid(pwd)) {
                	AppUtil.showToast(getStringByName("snail_pass_format"));
                	return;
                }
                showDialog();
                // The dialog is dismissed for every result code, but only 0 leaves the screen;
                // other codes keep the form filled so the user can retry.
                new ResetPwdHelper().resetPwd(account, checkCode, pwd, new ResetPwdListener() {

                    @Override
                    public void result(int code) {
                        cancelDialog();
                        LogUtil.d("TAG", "resetpwd code is " + code);
                        if (code == 0) {
                            AppUtil.showToast("密码已经重置，请用新密码登录！");
                            // Cleared so that reopening the screen does not restore the countdown
                            // from the finished request.
                            countTask.isRun=false;
                            mainActivity.onBackPressed();
                        }
                    }
                });

            }
        });
        backButton = findViewByName("back_btn");
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mainActivity.onBackPressed();
            }
        });
	}
    
    // 8 to 16 characters, containing at least one digit and one letter
    private static boolean isPasswordValid(String password) {
        // Null or empty input returns false; "abc12345" passes (8 chars, digit and letter),
        // "abcdefgh" fails the digit lookahead, "abc1234" fails the length check at 7.
        boolean isValid = false;
		if (!TextUtils.isEmpty(password)) {
			isValid = (password.length() >= 8 && password.length() <= 16)
					&& password.matches("^(?=.*[0-9].*)(?=.*[a-zA-Z].*).*$");
		}
		return isValid;
	}

    private void showDialog() {
        // A new dialog is created each time; the field keeps only the latest, which is the one
        // cancelDialog dismisses.
        progressDialog = new ProgressDialog(mainActivity);
        progressDialog.setMessage("正在通信...");
        progressDialog.show();
    }

    private void cancelDialog() {
        // Guards against a result arriving before any dialog was created.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    final void resetCodeButton() {
        getCodeButton.setVisibility(View.VISIBLE);
        getCodeTimerText.setVisibility(View.GONE);
    }

    @Override
    public void notifyUIRefresh(int value , String tag) {        
        // Called per tick with the seconds left; only the label text changes, visibility was
        // already switched when counting started.
        getCodeTimerText.setText(String.format(timerFormat, value));        
    }

    @Override
    public void notifyCountFinish(String tag) {
        // At the end of the countdown the button returns and the timer label is hidden.
        resetCodeButton();        
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The static timer outlives this view; onActivityCreated points it at the next one.
        countTask.removeTimeTaskListener();
    }
}
