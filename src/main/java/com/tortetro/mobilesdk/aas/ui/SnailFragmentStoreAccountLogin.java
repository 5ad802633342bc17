/*
 * Shows a one-tap login screen for an account whose alias and credentials arrive in the fragment
 * arguments, and shows the host app's icon and label read from its ApplicationInfo. Pressing the
 * store-login button copies into LoginPrefsStore either an account id and hashed name (when "o_k"
 * is true) or a phone number, hashed name and fast-registration flag, then starts a LoginDialog
 * with this fragment as its listener. The dialog reports back through result, which records login
 * timing, clears the LoginSession and picks the next screen from the jump code. The other buttons
 * switch mainActivity to the regular login or registration fragments.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortetro.mobilesdk.SnailErrorCode;
import com.tortetro.mobilesdk.entry.SnailLoginListener;
import com.tortetro.sdkcore.aas.logic.SnailLog;
import com.tortetro.sdkcore.localdata.sharedprefs.LoginPrefsStore;
import com.tortetro.sdkcore.login.LoginSession;
import com.tortetro.sdkcore.open.ProcessListenerHolder;
import com.tortetro.sdkcore.sms.SmsSenderHolder;
import com.tortetro.sdkcore.util.AppUtil;
import com.tortetro.sdkcore.util.LogUtil;

public class SnailFragmentStoreAccountLogin extends SnailFragment implements SnailLoginListener {

    private static final String TAG = "SnailFragmentStoreAccountLogin";
    /**
     * Counts taps on the game icon; it is reset to zero in each onActivityCreated and after every
     * toast.
     */
    byte iconClickCount;
    /**
     * Fragment arguments are kept here in onActivityCreated so the click listeners can read the
     * login fields later, when the button is pressed.
     */
    Bundle arguments;
    /**
     * Host application's info, set in onActivityCreated; getGameIcon and getGameName return null
     * while it is null.
     */
    private ApplicationInfo gameInfo;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.d(TAG, "onCreateView");
        return inflater.inflate(getLayoutResId("snail_storelogin_fragment"), container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LogUtil.d(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        iconClickCount = 0;
        // Must be set before getGameIcon and getGameName are called further down.
        gameInfo = mainActivity.getApplicationInfo();
        arguments = getArguments();
        String accountAlias = arguments.getString("alias");
        TextView storeAccount = (TextView) findViewByName("text_storeaccount");
        // Styling is skipped entirely when there is no alias or the layout lacks the text view, so
        // the view keeps its layout text.
        if (!TextUtils.isEmpty(accountAlias) && storeAccount != null) {
            storeAccount.setText(String.format("免商店账号:%s", accountAlias));
            CharSequence str = storeAccount.getText();
            SpannableString sp = new SpannableString(str);
            // The six-character prefix "免商店账号:" gets the tip colour and the alias after it gets
            // the button colour. For alias "abc" the text has length 9, so the spans cover 0–6 and
            // 6–9. Changing the prefix text means changing the 6 as well.
            sp.setSpan(new ForegroundColorSpan(getColorByName("editor_tip_color")), 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sp.setSpan(new ForegroundColorSpan(getColorByName("login_btn")), 6, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            storeAccount.setText(sp);
        }
        findViewByName("view_back").setOnClickListener(new SnailStoreLoginFragmentBackListener(this));
        ImageView imageView = (ImageView) findViewByName("game_icon");
        Drawable icon = getGameIcon();
        // With a null icon the image from the layout stays in place.
        if (null != icon) {
            imageView.setImageDrawable(icon);
        }
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Taps 1 to 3 only count up; the 4th tap pushes the counter to 4, shows the fixed
                // "2.0.3" toast and resets it, so every fourth tap shows the toast.
                iconClickCount++;
                // 连续点击游戏icon时显示版本号
                if (iconClickCount > 3) {
                    AppUtil.showToast("2.0.3");
                    iconClickCount = 0;
                }
            }
        });
        TextView textView = (TextView) findViewByName("game_name");
        CharSequence name = getGameName();
        if (!TextUtils.isEmpty(name)) {
            textView.setText(name);
        }
        Button btnStoreLogin = (Button) findViewByName("btn_storelogin");
        btnStoreLogin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                LoginPrefsStore store = new LoginPrefsStore();
                // "o_k" chooses which credential set is copied: true uses "a_i" and "ca_u", false
                // uses "p_n", "n_n_u" and "i_f_r_r". A missing boolean reads as false, so the
                // phone branch is the default.
                if (arguments.getBoolean("o_k")) {
                    String accountId = arguments.getString("a_i");
                    String userNameMD5 = arguments.getString("ca_u");
                    // Both values must be non-empty. On failure nothing is written and no login
                    // starts.
                    if (TextUtils.isEmpty(accountId) || TextUtils.isEmpty(userNameMD5)) {
                        AppUtil.showToast("数据有误，请使用其他登录方式！");
                        return;
                    } else {
                        // All prefs are written before the LoginDialog is created, and
                        // setOneKeyLogin records which branch was taken: true here, false in the
                        // phone branch.
                        store.setAccountId(accountId);
                        store.setLoginUuid(userNameMD5);
                        store.setOneKeyLogin(true);
                    }
                } else {
                    String phoneNum = arguments.getString("p_n");
                    String userNMD5 = arguments.getString("n_n_u");
                    boolean isFastReg = arguments.getBoolean("i_f_r_r");
                    // Same all-or-nothing check as the other branch: a missing phone number or
                    // hashed name shows the error toast and returns before any write.
                    if (TextUtils.isEmpty(phoneNum) || TextUtils.isEmpty(userNMD5)) {
                        AppUtil.showToast("数据有误，请使用其他登录方式！");
                        return;
                    } else {
                        store.saveMaskedAccount(phoneNum);
                        store.setPassword(userNMD5);
                        store.setIsFastReg(isFastReg);
                        store.setOneKeyLogin(false);
                    }
                }
                // Reached from either branch only after its prefs are filled. This fragment is
                // passed as the SnailLoginListener, so the outcome comes back through result.
                LoginDialog dialog = new LoginDialog(
                        mainActivity);
                dialog.login(SnailFragmentStoreAccountLogin.this);
            }
        });
        Button btnOtherLogin = (Button) findViewByName("btn_otherlogin");
        btnOtherLogin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                openLoginFragment();
            }
        });
        Button btnRegister = (Button) findViewByName("btn_register");
        btnRegister.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // 点击注册时显示注册界面
                mainActivity.showFragment(SnailFragmentRegister.class);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Unregisters the shared SMS sender holder when this fragment is destroyed.
        SmsSenderHolder.unregister();
        super.onDestroy();
    }

    private void initViews() {
        String accountAlias = arguments.getString("alias");
        TextView storeAccount = (TextView) findViewByName("text_storeaccount");
        if (!TextUtils.isEmpty(accountAlias) && storeAccount != null) {
            storeAccount.setText(String.format("免商店账号:%s", accountAlias));
            CharSequence str = storeAccount.getText();
            SpannableString sp = new SpannableString(str);
            sp.setSpan(new ForegroundColorSpan(getColorByName("editor_tip_color")), 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sp.setSpan(new ForegroundColorSpan(getColorByName("login_btn")), 6, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            storeAccount.setText(sp);
        }
        findViewByName("view_back").setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                mainActivity.onBackPressed();
            }
        });
        ImageView imageView = (ImageView) findViewByName("game_icon");
        Drawable icon = getGameIcon();
        if (null != icon) {
            imageView.setImageDrawable(icon);
        }
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                iconClickCount++;
                // 连续点击游戏icon时显示版本号
                if (iconClickCount > 3) {
                    AppUtil.showToast("2.0.3");
                    iconClickCount = 0;
                }
            }
        });
        TextView textView = (TextView) findViewByName("game_name");
        CharSequence name = getGameName();
        if (!TextUtils.isEmpty(name)) {
            textView.setText(name);
        }
        Button btnStoreLogin = (Button) findViewByName("btn_storelogin");
        btnStoreLogin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                LoginPrefsStore store = new LoginPrefsStore();
                if (arguments.getBoolean("o_k")) {
                    String accountId = arguments.getString("a_i");
                    String userNameMD5 = arguments.getString("ca_u");
                    if (TextUtils.isEmpty(accountId) || TextUtils.isEmpty(userNameMD5)) {
                        AppUtil.showToast("数据有误，请使用其他登录方式！");
                        return;
                    } else {
                        store.setAccountId(accountId);
                    }
                } else {
                    String phoneNum = arguments.getString("p_n");
                    String userNMD5 = arguments.getString("n_n_u");
                    boolean isFastReg = arguments.getBoolean("i_f_r_r");
                    if (TextUtils.isEmpty(phoneNum) || TextUtils.isEmpty(userNMD5)) {
                        AppUtil.showToast("数据有误，请使用其他登录方式！");
                        return;
                    } else {
                        store.saveMaskedAccount(phoneNum);
                        store.setPassword(userNMD5);
                        store.setIsFastReg(isFastReg);
                    }
                }
                LoginDialog dialog = new LoginDialog(
                        mainActivity);
                dialog.login(SnailFragmentStoreAccountLogin.this);
            }
        });
        Button btnOtherLogin = (Button) findViewByName("btn_otherlogin");
        btnOtherLogin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                openLoginFragment();
            }
        });
        Button btnRegister = (Button) findViewByName("btn_register");
        btnRegister.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // 点击注册时显示注册界面
                mainActivity.showFragment(SnailFragmentRegister.class);
            }
        });
    }

    @Override // com.tortetro.mobilesdk.aas.ui.SnailFragment
    protected final void onSetup() {
        // After the base setup runs, any pending login process is closed with the cancel error
        // code.
        super.onSetup();
        ProcessListenerHolder.finishLoginProcess(SnailErrorCode.SNAIL_COM_PLATFORM_ERROR_CANCEL);
    }

    private Drawable getGameIcon() {
        // Loading the icon catches any exception, logs it and falls through to the null return, so
        // callers only need a null check.
        if (null != gameInfo) {
            try {
                return gameInfo.loadIcon(mainActivity.getPackageManager());
            } catch (Exception e) {
                LogUtil.w(TAG, "can't load game icon");
                LogUtil.w(TAG, e);
            }
        }
        // Reached both when gameInfo is null and after a failed load.
        LogUtil.w(TAG, "getGameIcon appInfo is null!");
        return null;
    }

    private CharSequence getGameName() {
        // Same pattern as getGameIcon: any exception is logged and the method returns null, which
        // leaves the layout's name text unchanged.
        if (null != gameInfo) {
            try {
                return gameInfo.loadLabel(mainActivity.getPackageManager());
            } catch (Exception e) {
                LogUtil.w(TAG, "can't load game label");
                LogUtil.w(TAG, e);
            }
        }
        LogUtil.w(TAG, "getGameName appInfo is null!");
        return null;
    }

    final void openLoginFragment() {
        mainActivity.showFragment(SnailFragmentLogin.class);
    }

    /**
     * 登录完成后处理登录数据，并根据跳转编码切换界面
     * @param errorCode 错误号
     * @param jumpCode 跳转编码
     */
    @Override
    public void result(final int errorCode, final int jumpCode) {
        // Only a nonzero start time is reported, and resetting it to 0 keeps a second result call
        // from logging the same login again. For example, a start of 1000 with a current time of
        // 3500 passes 2500 ms to collectLogin.
        if (0 != SnailLog.loginStartTime) {
            long usedTime = System.currentTimeMillis() - SnailLog.loginStartTime;
            SnailLog.collectLogin(mainActivity, usedTime, 0);
            SnailLog.loginStartTime = 0L;
        }
        // Session data is cleared for every outcome, before any navigation.
        LoginSession.getInstance().clearData();

        // jumpCode picks the next screen: 3 goes to role choice, -1 closes the host activity, and
        // 1 returns to the login fragment. 0 returns there only for error code -19 or -21 and
        // otherwise stays here, as does any other code.
        switch (jumpCode) {
            case 3:
                mainActivity.showFragment(SnailFragmentChooseRole.class);
                break;
            case - 1:
                mainActivity.finish();
                break;
            case 1:
                openLoginFragment();
                break;
            case 0:
                if (-19 == errorCode || -21 == errorCode) {
                    openLoginFragment();
                }
                break;
            default:
                break;
        }
    }
}
