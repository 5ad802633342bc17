/*
 * Change-password screen with two tabs that share one FrameLayout. Selecting a tab clears the
 * container, and each show method inflates a fresh frame and wires its submit button. The account
 * tab checks the new password locally and sends the change through ChangePwdLogic, going back on
 * success; the phone tab only opens the retrieve-password fragment. onActivityCreated must find
 * the container before its final call to showAccountFrame.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tortetro.mobilesdk.util.ResourceNames;
import com.tortetro.sdkcore.localdata.sharedprefs.SharedReader;
import com.tortetro.sdkcore.util.AppUtil;
import com.tortetro.sdkcore.util.LogUtil;
import com.tortetro.sdklogic.changepwd.ChangePwdLogic;
import com.tortetro.sdklogic.open.listener.RegisterResultListener;

/**
 * 修改密码：账号页用原密码修改，手机页转到通过绑定手机重置密码
 */
public class SnailFragmentChangePwd extends SnailFragment implements ResourceNames {
    private static final String TAG = "SnailFragmentChangePwd";
    /**
     * Holds one tab frame at a time, because selectTab removes every child before a show method
     * adds its frame.
     */
    private FrameLayout content;

    public SnailFragmentChangePwd() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        LogUtil.d(TAG, "SnailFragmentChangePwd onCreateView");
        return inflater.inflate(getLayoutResId(CHANGEPWD_LAYOUT), container, false);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must be set before showAccountFrame below, since both show methods add their frame to
        // it.
        content = (FrameLayout) findViewByName(CHANGEPWD_CONTENT_ID);
        findViewByName(BACK_BTN_ID).setOnClickListener(new ChangePwdFragmentBackListener(this));
        findViewByName(B1_MESSAGE_LAYOUT_ID).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                showAccountFrame();
            }
        });
        findViewByName(B2_MESSAGE_LAYOUT_ID).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                showPhoneFrame();
            }
        });
        showAccountFrame();
    }

    /**
     * 切换页签：选中的页签显示下划线
     */
    private void selectTab(boolean accountTab) {
        // INVISIBLE rather than GONE keeps the unselected underline's space, so the tab row does
        // not shift.
        findViewByName(CHANGEPWD_IMG1_ID).setVisibility(accountTab ? View.VISIBLE : View.INVISIBLE);
        findViewByName(CHANGEPWD_IMG2_ID).setVisibility(accountTab ? View.INVISIBLE : View.VISIBLE);
        ((TextView) findViewByName(CHANGEPWD_TEXT1_ID)).setSelected(accountTab);
        ((TextView) findViewByName(CHANGEPWD_TEXT2_ID)).setSelected(!accountTab);
        content.removeAllViews();
    }

    private void showAccountFrame() {
        selectTab(true);
        View frame = inflateLayout(CHANGEPWD_ACCOUNT_FRAME_LAYOUT, content);
        content.addView(frame);

        TextView account = (TextView) findChildViewByName(frame, ACCOUNT_TEXTVIEW_ID);
        // The account string resource holds a format placeholder that receives the saved login
        // account.
        account.setText(String.format(getStringByName(DEFAULT_ACCOUNT_ID), new SharedReader().getLoginAccount()));
        final EditText oldInput = (EditText) findChildViewByName(frame, PWD_INPUT_OLD_ID);
        final EditText newInput = (EditText) findChildViewByName(frame, PWD_INPUT_NEW_ID);
        final EditText againInput = (EditText) findChildViewByName(frame, PWD_INPUT_NEW_AGAIN_ID);
        findChildViewByName(frame, SUBMIT_ID).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                String oldPwd = oldInput.getText().toString();
                String newPwd = newInput.getText().toString();
                // Checks run in order and stop at the first failure: the format, then a match with
                // the repeated entry, then a difference from the old password. For example, new
                // abc12345 with repeat abc12346 shows the mismatch message and never reaches the
                // server call.
                if (!isPasswordValid(newPwd)) {
                    AppUtil.showToast(getStringByName(PASS_FORMAT_ID));
                } else if (!newPwd.equals(againInput.getText().toString())) {
                    AppUtil.showToast(getStringByName(REPASSWORD_DIFFERENT_ID));
                } else if (newPwd.equals(oldPwd)) {
                    AppUtil.showToast(getStringByName(REPASSWORD_SAME_ID));
                } else {
                    // 原密码可为空：此时用保存的密码（见 ChangePwdLogic）；结果提示由 ChangePwdHelper 给出
                    ChangePwdLogic.changePassword(oldPwd, newPwd, new RegisterResultListener() {
                        @Override
                        public void onSuccess() {
                            // The server answer can arrive after the fragment has left its
                            // activity; getActivity is then null and the back step is skipped.
                            if (getActivity() != null) {
                                mainActivity.onBackPressed();
                            }
                        }

                        @Override
                        public void onFailure(int errorCode, String err) {
                            // Failures are only logged here, and the screen stays open so the
                            // player can try again.
                            LogUtil.w(TAG, "change password failed " + errorCode);
                        }
                    });
                }
            }
        });
    }

    private void showPhoneFrame() {
        selectTab(false);
        View frame = inflateLayout(CHANGEPWD_PHONE_FRAME_LAYOUT, content);
        content.addView(frame);
        findChildViewByName(frame, SUBMIT_ID).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                mainActivity.showFragment(SnailRetrievePwdFragment.class);
            }
        });
    }

    // 8到16位，至少包含一个数字和一个字母（同重置密码）
    private static boolean isPasswordValid(String password) {
        // The length must be 8 to 16, and the two lookaheads require at least one digit and one
        // ASCII letter anywhere in the password; other characters are allowed. For example,
        // abcdefg1 passes, 12345678 fails for lacking a letter, and abc123 fails on length.
        return !TextUtils.isEmpty(password) && password.length() >= 8 && password.length() <= 16
                && password.matches("^(?=.*[0-9].*)(?=.*[a-zA-Z].*).*$");
    }
}
