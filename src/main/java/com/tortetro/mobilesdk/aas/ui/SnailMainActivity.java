/*
 * Single full-screen activity that hosts SDK screens as fragments. The static start methods put a
 * fragment class name under KEY, plus an optional argument bundle under DATA, into an intent for
 * this activity. onCreate reads them back, builds the fragment by reflection and places it in the
 * "layout_show" container. Later screens are swapped in through showFragment, and each replacement
 * joins the back stack. onBackPressed pops that stack and finishes the activity when one entry is
 * left, but blocks back on real-name and anti-addiction screens that are not closable.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.tortetro.mobilesdk.antiaddiction.SnailAntiAddictionFragment;
import com.tortetro.mobilesdk.cardpay.TorteTroCardPay;
import com.tortetro.mobilesdk.cardpay.TorteTroCardPayFragment;
import com.tortetro.mobilesdk.charge.SnailFragmentChoosePayment;
import com.tortetro.mobilesdk.notice.SnailNoticeFragment;
import com.tortetro.mobilesdk.realname.SnailRealNameFragment;
import com.tortetro.sdkcore.aas.logic.AccountManager;
import com.tortetro.sdkcore.entry.SdkConfig;
import com.tortetro.sdkcore.util.AppUtil;
import com.tortetro.sdkcore.util.LogUtil;

public class SnailMainActivity extends FragmentActivity {
    private static final String TAG = "SnailMainActivity";
    private FragmentManager fragmentManager;
    /**
     * 标示出启动那个全屏Actiivy fragment class
     */
    private static String KEY = "FRA_CLASS";
    /**
     * 封装启动的Fragment的参数
     */
    private static String DATA = "DATA_BUNDLE";

    private AccountManager aasLogic;

    /**
     * Static, and in the shown code set only by startLaunch and startStoreAccountLogin.
     */
    protected static Activity currentActivity;

    /**
     * startLaunch : 启动 SnailFragmentLaunch
     *
     * @param activity
     */
    public static void startLaunch(final Activity activity) {
        currentActivity = activity;
        startFragmentClass(activity, SnailFragmentLaunch.class);
    }

    /**
     * 选择角色
     *
     * @param activity
     */
    public static void startChooseRole(Context activity) {
        startFragmentClass(activity, SnailFragmentChooseRole.class);
    }

    public static void startNotice(Context activity) {
        startFragmentClass(activity, SnailNoticeFragment.class);
    }

    /**
     * 修改密码 启动页
     */
    private static void startChangePwd(Context activity) {

        startFragmentClass(activity, SnailFragmentChangePwd.class);
    }

    public static void startUserCenter(Context activity) {

        startFragmentClass(activity, SnailFragmentUserCenter.class);
    }

    public static void startContact(Context activity) {
        startFragmentClass(activity, SnailFragmentContact.class);
    }

    /**
     * 启动礼包的webview
     */
    public static void startGiftWeb(Context activity, String url) {
        Bundle bd = new Bundle();
        bd.putString("url", url);
        launchFragment(activity, SnailGiftWebFragment.class, bd);
    }
    /**
     * 启动充值卡
     */
    public static void startCardPay(Context activity, TorteTroCardPay cardPay) {
        Bundle bd = new Bundle();
        bd.putParcelable("gameCardPay", cardPay);
        launchFragment(activity, TorteTroCardPayFragment.class, bd);
    }
    /**
     * 启动选择支付方式Fragment
     *
     */
    public static void startChoosePayment(Context activity, Bundle bundle) {
        launchFragment(activity, SnailFragmentChoosePayment.class, bundle);
    }

    /**
     * 启动商店账号登录
     *
     * @param activity
     * @param intent
     */
    public static void startStoreAccountLogin(Activity activity, Bundle intent) {
        currentActivity = activity;
        launchFragment(activity, SnailFragmentStoreAccountLogin.class, intent);
    }

    public static void startRealName(Activity activity, String state, boolean isWlClose) {
        Bundle bd = new Bundle();
        bd.putString("state", state);
        bd.putBoolean("close", isWlClose);
        launchFragment(activity, SnailRealNameFragment.class, bd);
    }

    public static void startAntiAddiction(Context activity, String account, boolean isWlClose) {
        Bundle bd = new Bundle();
        bd.putString("account", account);
        bd.putBoolean("close", isWlClose);
        launchFragment(activity, SnailAntiAddictionFragment.class, bd);
    }

    /**
     * 启动Fragment
     *
     * @param activity
     * @param fc
     */
    private static void startFragmentClass(Context activity, Class<?> fc) {

        launchFragment(activity, fc, null);
    }

    /**
     * 启动Fragment
     */
    private static void launchFragment(Context activity, Class<?> fc, Bundle args) {
        // An explicit intent to this same activity; onCreate reads the class name back from KEY.
        Intent intent = new Intent(activity, SnailMainActivity.class);
        intent.putExtra(KEY, fc.getName());

        // With null args no DATA extra is added, so getBundleExtra in onCreate returns null and no
        // arguments are set.
        if (args != null) {
            intent.putExtra(DATA, args);
        }
        activity.startActivity(intent);
    }

    /**
     * 绑定手机号入口
     *
     */
    public static void startBindMobile(Activity activity, int requestCode) {
        // Unlike launchFragment, this uses startActivityForResult, so the caller gets a result
        // under requestCode; no argument bundle is sent.
        Intent intent = new Intent(activity, SnailMainActivity.class);
        intent.putExtra(KEY, SnailFragmentBindMobile.class.getName());
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String className = getIntent().getStringExtra(KEY);
        LogUtil.d(TAG, " loading class is" + className);
        // Without a class name there is nothing to show, so the activity closes before any window
        // setup.
        if (TextUtils.isEmpty(className)) {
            finish();
        } else {

            AccountManager.getAccountMgr();
            // Window features have to be requested before setContentView, so this call must stay
            // ahead of it.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(SdkConfig.getInstance().getScreenOrientation());
            setContentView(AppUtil.getLayoutResId(this, "snail_activity_frame"));
            // The manager is kept in a field and is only assigned on this path; replaceFragment,
            // goBack and onBackPressed all depend on it.
            fragmentManager = getSupportFragmentManager();
            String frsClassName = getIntent().getStringExtra(KEY);
            Bundle args = getIntent().getBundleExtra(DATA);
            showFragmentByName(frsClassName, args);

        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * @param frsClassName
     *            要显示的Fragment
     */
    private void showFragmentByName(String frsClassName, Bundle args) {
        try {
            LogUtil.d(TAG, "class name is " + frsClassName);
            // The class needs an accessible no-argument constructor and must extend SnailFragment.
            // A failed lookup or instantiation only prints a trace and leaves the frame empty,
            // while a wrong type throws ClassCastException, which none of these catch blocks
            // handles.
            Class<?> cl = Class.forName(frsClassName);
            SnailFragment sf = (SnailFragment) cl.newInstance();
            // Empty bundles are skipped, so the fragment sees null arguments rather than an empty
            // bundle.
            if (args != null && args.size() > 0) {
                sf.setArguments(args);
            }
            replaceFragment(sf);
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Used by fragments and listeners to move to another screen within this activity, such as the
     * contacts listener opening SnailSecContactFragment.
     */
    public final void showFragment(Class<?> cls) {
        showFragmentWithArgs(cls, null);
    }

    public final void showFragmentWithArgs(Class<?> cls, Bundle args) {
        try {
            LogUtil.d(TAG, "from class name is " + cls.getName());
            SnailFragment sf = (SnailFragment) cls.newInstance();
            if (args != null && args.size() > 0) {
                sf.setArguments(args);
            }
            replaceFragment(sf);
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every fragment, including the first, is added to the back stack, so after launch the count
     * is 1. commitAllowingStateLoss lets the commit run even after the state is saved, at the risk
     * of losing the transaction on restore.
     */
    private void replaceFragment(SnailFragment fragment) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(getResId("layout_show"), fragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * goBack : 后退一个fragment
     */
    public final void goBack() {
        // Unlike onBackPressed, this pops even the last entry and never calls finish.
        fragmentManager.popBackStack();
    }

    @Override
    public void onBackPressed() {

        // The fragment now in the container decides whether back is allowed. Real-name and
        // anti-addiction screens whose isClose is false swallow the press entirely.
        Fragment fg = fragmentManager.findFragmentById(getResId("layout_show"));
        // 实名认证不能关闭返回
        if (fg instanceof SnailRealNameFragment && ((SnailRealNameFragment) fg).isClose == false) {
            return;
        }else if(fg instanceof SnailAntiAddictionFragment && !((SnailAntiAddictionFragment) fg).isClose){
            return;
        }

        if (fg instanceof SnailFragment) {
            SnailFragment sf = (SnailFragment) fg;
            // onSetup runs on the screen being left, before the stack is popped.
            sf.onSetup();
        }

        // Launched with one fragment, the count is 1, so back finishes the activity. After
        // showFragment adds a second, the count is 2, so back pops to the first.
        if (fragmentManager.getBackStackEntryCount() <= 1) {
            finish();
        } else {
            fragmentManager.popBackStack();
        }
    }

    /**
     * Looks up an "id" resource by its name at runtime through AppUtil rather than through a
     * compiled resource constant.
     */
    private int getResId(String name) {
        return AppUtil.getResId(this, name, "id");
    }

}
