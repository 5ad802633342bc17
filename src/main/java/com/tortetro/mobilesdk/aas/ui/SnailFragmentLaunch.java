/*
 * Shows a launch screen that offers one-key login, a link to the normal login screen, password
 * recovery and the user terms, and routes the one-key login outcome to the next screen.
 * onActivityCreated looks up each view by resource name and attaches the click listeners, and
 * initViews repeats the same wiring. Both login buttons work only while the terms checkbox is
 * ticked. The fragment passes itself to LoginDialog as the SnailLoginListener, so the outcome
 * comes back through result(). The static retryCount is shared by every instance of this fragment
 * and persists between them.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tortetro.mobilesdk.SnailErrorCode;
import com.tortetro.mobilesdk.entry.SnailLoginListener;
import com.tortetro.sdkcore.aas.logic.SnailLog;
import com.tortetro.sdkcore.login.LoginSession;
import com.tortetro.sdkcore.open.ProcessListenerHolder;
import com.tortetro.sdkcore.sms.SmsSenderHolder;
import com.tortetro.sdkcore.util.AppUtil;
import com.tortetro.sdkcore.util.LogUtil;

/**
 * Implements SnailLoginListener so that it can be handed to LoginDialog.login and receive the
 * result(errorCode, jumpCode) callback.
 */
public class SnailFragmentLaunch extends SnailFragment implements SnailLoginListener {
    private static final String TAG = "SnailFragmentLaunch";
    private TextView commonLoginButton;
    private TextView forgotPwdButton;
    private Button loginButton;
    private TextView termsText;
    private TextView appStoreText;
    private View backButton;
    CheckBox termsCheckBox;
    private SpannableString appStoreSpan;
    /**
     * Counts taps on the app store text and goes back to 0 on every fourth tap.
     */
    int clickCount = 0;
    private boolean loginPending;
    /**
     * Static, so failures counted by one instance still count after the fragment is recreated.
     */
    private static int retryCount = 0;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        LogUtil.d(TAG, "onAttach");
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.d(TAG, "onCreateView");
        // Looks up the layout by name through getLayoutResId; attachToRoot is false because the
        // fragment's container adds the returned view itself.
        return inflater.inflate(getLayoutResId("snail_launch_layout"), container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LogUtil.d(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        // Captured as a final local so the anonymous listeners below can reach the fragment's
        // fields. The lookups run here, after super, because they need the view inflated in
        // onCreateView.
        final SnailFragmentLaunch launch = this;
        appStoreText = (TextView) launch.findViewByName("app_store_text");
        loginButton = (Button) launch.findViewByName("onekey_login_btn");
        commonLoginButton = (TextView) launch.findViewByName("common_login_btn");
        forgotPwdButton = (TextView) launch.findViewByName("forgetpwd_button");
        // Wrapping the text in <u> makes Html.fromHtml render it underlined, like a link.
        commonLoginButton.setText(Html.fromHtml("<u>" + launch.getStringByName("snail_common_login") + "</u>"));
        forgotPwdButton.setText(Html.fromHtml("<u>" + launch.getStringByName("snail_forgotpwd") + "</u>"));
        termsText = (TextView) launch.findViewByName("terms_text");
        termsCheckBox = (CheckBox) launch.findViewByName("terms_checkbox");

        // Tapping the agreement label toggles the checkbox, so the label acts as part of it. The
        // null check skips the toggle when no checkbox was found.
        launch.findViewByName("snail_agree_text").setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (launch.termsCheckBox != null) {
                    if (launch.termsCheckBox.isChecked()) {
                        launch.termsCheckBox.setChecked(false);
                    } else {
                        launch.termsCheckBox.setChecked(true);
                    }
                }
            }
        });
        backButton = launch.findViewByName("back_btn");

        termsText.setText(Html.fromHtml("<u>" + launch.getStringByName("snail_terms") + "</u>"));

        appStoreSpan = new SpannableString(appStoreText.getText());
        // The span covers only the first character (0 to 1), so appStoreText must not be empty, or
        // SpannableString.setSpan throws IndexOutOfBoundsException.
        appStoreSpan.setSpan(new ForegroundColorSpan(launch.getColorByName("title_background")), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        appStoreText.setText(appStoreSpan);

        appStoreText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Taps 1 to 3 do nothing and tap 4 shows the toast and resets the count, so taps
                // 8, 12 and so on show it again.
                clickCount++;
                if (clickCount == 4) {
                    AppUtil.showToast("2.0.3");
                    clickCount = 0;
                }
            }
        });

        termsText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                launch.mainActivity.showFragment(SnailProtocolFragment.class);
            }
        });

        // 快速登陆按钮
        launch.loginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The fragment itself is the listener, so the dialog's outcome reaches result()
                // below.
                if (launch.termsCheckBox.isChecked()) {
                    LoginDialog dialog = new LoginDialog(launch.mainActivity);
                    dialog.login(launch);
                } else {
                    // The toast tells the user to read and agree to the user agreement first. It
                    // shows whenever the box is unticked.
                    AppUtil.showToast("请先阅读并同意用户协议");
                }
            }
        });

        // 普通登陆按钮（去普通登陆界面）
        launch.commonLoginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (launch.termsCheckBox.isChecked()) {
                    launch.goToLogin();
                } else {
                    AppUtil.showToast("请先阅读并同意用户协议");
                }
            }
        });


        launch.backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Back is handed to the host activity, which decides what to show next.
                launch.mainActivity.onBackPressed();
            }
        });
        // 忘记密码
        launch.forgotPwdButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                launch.mainActivity.showFragment(SnailRetrievePwdFragment.class);
            }
        });
    }

    /**
     * Does the same lookups and listener setup as onActivityCreated, but through the fragment's
     * own members. It has the same requirement that the views already exist.
     */
    private void initViews() {
        appStoreText = (TextView) findViewByName("app_store_text");
        loginButton = (Button) findViewByName("onekey_login_btn");
        commonLoginButton = (TextView) findViewByName("common_login_btn");
        forgotPwdButton = (TextView) findViewByName("forgetpwd_button");
        commonLoginButton.setText(Html.fromHtml("<u>" + getStringByName("snail_common_login") + "</u>"));
        forgotPwdButton.setText(Html.fromHtml("<u>" + getStringByName("snail_forgotpwd") + "</u>"));
        termsText = (TextView) findViewByName("terms_text");
        termsCheckBox = (CheckBox) findViewByName("terms_checkbox");

        findViewByName("snail_agree_text").setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (termsCheckBox != null) {
                    if (termsCheckBox.isChecked()) {
                        termsCheckBox.setChecked(false);
                    } else {
                        termsCheckBox.setChecked(true);
                    }
                }
            }
        });
        backButton = findViewByName("back_btn");

        termsText.setText(Html.fromHtml("<u>" + getStringByName("snail_terms") + "</u>"));

        appStoreSpan = new SpannableString(appStoreText.getText());
        appStoreSpan.setSpan(new ForegroundColorSpan(getColorByName("title_background")), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        appStoreText.setText(appStoreSpan);

        appStoreText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                clickCount++;
                if (clickCount == 4) {
                    AppUtil.showToast("2.0.3");
                    clickCount = 0;
                }
            }
        });

        termsText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mainActivity.showFragment(SnailProtocolFragment.class);
            }
        });

        // 快速登陆按钮
        loginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (termsCheckBox.isChecked()) {
                    LoginDialog dialog = new LoginDialog(mainActivity);
                    // Qualified with SnailFragmentLaunch.this because plain this here would be the
                    // anonymous OnClickListener, which is not a SnailLoginListener.
                    dialog.login(SnailFragmentLaunch.this);
                } else {
                    AppUtil.showToast("请先阅读并同意用户协议");
                }
            }
        });

        // 普通登陆按钮（去普通登陆界面）
        commonLoginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (termsCheckBox.isChecked()) {
                    goToLogin();
                } else {
                    AppUtil.showToast("请先阅读并同意用户协议");
                }
            }
        });


        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mainActivity.onBackPressed();
            }
        });
        // 忘记密码
        forgotPwdButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mainActivity.showFragment(SnailRetrievePwdFragment.class);
            }
        });
    }

    /**
     * The single path to the normal login screen, used by the common login button and by several
     * branches of result().
     */
    final void goToLogin() {
        mainActivity.showFragment(SnailFragmentLogin.class);
    }

    private void showLoginFragment() {
        mainActivity.showFragment(SnailFragmentLogin.class);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Falls back to normal login only on the second counted failure. For example, with retryCount
     * 0 the first failure leaves it at 1 and does nothing. The next failure makes it 2, which is
     * above 1, so it resets to 0 and opens the login fragment.
     */
    private void retryLoginOnFailure() {
        retryCount++;
        if (retryCount > 1) {
            retryCount = 0;
            goToLogin();
        }
    }

    @Override
    protected final void onSetup() {
        super.onSetup();
        // After the base setup, ends the pending login process with the platform cancel error
        // code.
        ProcessListenerHolder.finishLoginProcess(SnailErrorCode.SNAIL_COM_PLATFORM_ERROR_CANCEL);
    }

    @Override
    public void result(int errorCode, int jumpCode) {
        // A loginStartTime of 0 means no timed login is pending. The elapsed time is logged once
        // and then reset, so a repeated callback does not log again. For example, a start of 1000
        // and a current time of 1750 record 750 ms.
        if (SnailLog.loginStartTime != 0) {
            long responseTime = System.currentTimeMillis() - SnailLog.loginStartTime;
            SnailLog.collectLogin(mainActivity, responseTime, 0);
            SnailLog.loginStartTime = 0;
        }
        // The login session is cleared before any navigation, whatever the outcome.
        LoginSession.getInstance().clearData();
        // jumpCode picks the destination: -1 closes the host activity, 1 opens login, 3 opens role
        // selection, and 0 depends on the error code. Any other value leaves the screen as it is.
        switch (jumpCode) {
            case -1:
                mainActivity.finish();
                break;
            case 0:
                // With jumpCode 0, errors -19 and -21 go straight to login, -15 and -4 go through
                // the retry counter, and any other code stays on this screen.
                switch (errorCode) {
                    case -19:
                    case -21:
                        goToLogin();
                        break;
                    case -15:
                    case -4:
                        retryLoginOnFailure();
                        break;
                }
                break;
            case 1:
                goToLogin();
                break;
            case 3:
                mainActivity.showFragment(SnailFragmentChooseRole.class);
                break;

            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // The SMS sender is unregistered before super.onDestroy, so it is released while the
        // fragment is still being torn down.
        SmsSenderHolder.unregister();
        super.onDestroy();
    }

}
