/*
 * Shows the logged-in user's account name, avatar and balance, and links to account-management
 * screens. After a login check, the name and avatar are read from SharedReader and the stored
 * balance is shown. AccountManager is then asked for a fresh balance unless needsBalanceRefresh
 * was cleared, and the progress view gives way to the scroll view either when that reply arrives
 * or at once. The bind-mobile and change-password entries clear needsBalanceRefresh, so a later
 * onActivityCreated on this instance shows the stored balance without a new query. The pay entry
 * is hidden when payment is disabled in SdkConfig, and the exchange entry when no app key is set.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortetro.mobilesdk.SnailCommplatform;
import com.tortetro.mobilesdk.realname.SnailRealNameFragment;
import com.tortetro.mobilesdk.util.GameSdkServerUtil;
import com.tortetro.sdkcore.aas.logic.AccountManager;
import com.tortetro.sdkcore.entry.SdkConfig;
import com.tortetro.sdkcore.localdata.sharedprefs.SharedReader;
import com.tortetro.sdkcore.open.QueryBalanceListener;
import com.tortetro.sdkcore.util.AppUtil;
import com.tortetro.sdkcore.util.LogUtil;

/**
 * 用户中心
 *
 */
public class SnailFragmentUserCenter extends SnailFragment {
    private static final String TAG = "SnailFragmentUserCenter";
    private ImageView avatarView;
    /**
     * Cleared before opening bind-mobile or change-password and never set back to true in this
     * class, so once it is cleared this instance does not query again.
     */
    private Boolean needsBalanceRefresh = true;
    /**
     * Last balance received, clamped to zero or more; it is shown at once on each
     * onActivityCreated, before any query finishes.
     */
    private int balance = 0;

    public SnailFragmentUserCenter() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        LogUtil.d(TAG, "SnailFragmentUserCenter onCreateView");
        return inflater.inflate(getLayoutResId("snail_user_center_layout"), container, false);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtil.d(TAG, "SnailFragmentUserCenter onActivityCreated");

        // Without a login the screen is left right away and none of the views below are filled or
        // wired.
        if (!isLoggedIn()) {
            mainActivity.onBackPressed();
            return;
        }

        SharedReader reader = new SharedReader();

        TextView account = (TextView) findViewByName("account_textview");
        account.setText(reader.getLoginAccount());

        avatarView =
                (ImageView) findViewByName("account_imageView");
        Bitmap avatar = reader.getHeadIcon();
        if (null != avatar) {
            avatarView.setImageBitmap(avatar);
        }

        final TextView balanceView = (TextView) findViewByName("snail_account_money");
        // Shows 0 on first display, or the last fetched value after that.
        balanceView.setText(String.valueOf(balance));

        if (needsBalanceRefresh) {
            AccountManager.getInstance().queryBalance(mainActivity, new QueryBalanceListener() {
                @Override
                public void onResult(final int resultCode, final int money, final int moneyQuan) {
                    // The reply can arrive after the fragment is detached or while the activity is
                    // finishing; in that case the views are left alone.
                    if (getActivity() == null || mainActivity.isFinishing()) {
                        return;
                    }
                    // Result code 1008 shows an expired-login toast and leaves the screen; the
                    // balance and the progress view stay as they were.
                    if (1008 == resultCode) {
                        AppUtil.showToast("登录状态已失效，请重新登录");
                        mainActivity.onBackPressed();
                        return;
                    }
                    /*
                     * 如果余额小于0，给默认值0
                     */
                    int tempMoney = money;
                    // For example, a money value of -50 is stored and shown as 0.
                    if (tempMoney < 0) {
                        tempMoney = 0;
                    }
                    balance = tempMoney;
                    if (null != balanceView) {
                        balanceView.setText(String.valueOf(tempMoney));
                    }
                    // Once a balance reply arrives the progress gives way to the content.
                    View progressView = findViewByName("usercenter_progress");
                    if (null != progressView) {
                        progressView.setVisibility(View.GONE);
                    }
                    View scrollView = findViewByName
                            ("usercenter_scrollview");
                    if (null != scrollView) {
                        scrollView.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            // No query runs, so the cached balance is shown at once.
            findViewByName("usercenter_progress").setVisibility(View.GONE);
            findViewByName("usercenter_scrollview").setVisibility(View.VISIBLE);
        }
        LinearLayout back =
                (LinearLayout) findViewByName("back_btn");
        LinearLayout pay =
                (LinearLayout) findViewByName("snail_user_center_pay");
        LinearLayout changeMobile =
                (LinearLayout) findViewByName("snail_user_center_bind_mobile");
        LinearLayout changePwd =
                (LinearLayout) findViewByName("snail_user_center_change_pwd");
        LinearLayout changeEmail =
                (LinearLayout) findViewByName("snail_user_center_bind_email");
        LinearLayout recommend =
                (LinearLayout) findViewByName("snail_user_center_recommend");
        LinearLayout exchange =
                (LinearLayout) findViewByName("snail_user_center_exchange");
        LinearLayout realname = (LinearLayout)findViewByName("snail_user_center_realname");
        Button logoffButton = (Button) findViewByName("snail_user_center_logout");
        // The label switches to "注销" only when the platform has a logout listener; otherwise the
        // layout's text stays. A tap calls exitConfirm with false either way.
        if (!SnailCommplatform.getInstance().logoutListenerIsNull()) {
            logoffButton.setText("注销");
        }
        if (!SdkConfig.getInstance().isPayEnabled()) {
            pay.setVisibility(View.GONE);
        }

        // A null or empty app key in SdkConfig hides the exchange entry.
        if (TextUtils.isEmpty(SdkConfig.getInstance().getAppKey())) {
            exchange.setVisibility(View.GONE);
        }

        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                mainActivity.onBackPressed();
            }
        });

        pay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                GameSdkServerUtil.openPaymentChooser(mainActivity);
            }
        });

        changeMobile.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Cleared before navigating, so any later onActivityCreated on this instance skips
                // the balance query.
                needsBalanceRefresh = false;
                mainActivity.showFragment(SnailFragmentBindMobile.class);
            }
        });

        changePwd.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                needsBalanceRefresh = false;
                mainActivity.showFragment(SnailFragmentChangePwd.class);
            }
        });

        // 注销账号
        logoffButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                SnailCommplatform.getInstance().exitConfirm(mainActivity, false);
            }
        });

        // 绑定邮箱
        changeEmail.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                mainActivity.showFragment(SnailFragmentBindEmail.class);
            }
        });

        recommend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The recommend screen opens only if the named string resource yields non-empty
                // text. A lookup that throws is logged and leaves recomText empty, which gives the
                // "nothing to recommend" toast.
                String recomText = "";
                try {
                    recomText = getStringByName("freestore_recommend_text");
                } catch (Exception e) {
                    LogUtil.w(TAG, "there is no recommend text");
                }
                if (TextUtils.isEmpty(recomText)) {
                    AppUtil.showToast("暂无可推荐内容");
                } else {
                    mainActivity.showFragment(SnailRecommendFragment.class);
                }
            }
        });

        exchange.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // 兑换时显示兑换界面
                mainActivity.showFragment(SnailFragmentExchange.class);
            }
        });

        realname.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.showFragment(SnailRealNameFragment.class);
            }
        });
    }
}
