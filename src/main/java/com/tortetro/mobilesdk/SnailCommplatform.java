/*
 * Entry point that the game reaches through one shared instance. init copies the game's ids into
 * the shared SdkConfig, starts UpdateService, shows a progress dialog and starts two threads: one
 * runs the config query, the init request and the app check, and the other runs InitWaitTask with
 * this instance. Later calls depend on that state: snailLogin refuses with the uninit error while
 * SdkServerUtil.INIT_STATE is not 1. Login and pay store the game's listener in
 * SnailMiscCallbackListener before doing anything else, and UI work from other threads goes
 * through a main-looper handler.
 */
package com.tortetro.mobilesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.snail.pay.sdk.ChargeParams;
import com.snail.pay.sdk.SnailDirectPay;
import com.snail.pay.sdk.listener.FinishInitListener;
import com.snail.pay.sdk.listener.LoginListener;
import com.snail.pay.sdk.listener.PaymentCenterListener;
import com.snail.sdk.core.SDKType;
import com.tortetro.mobilesdk.aas.ui.SnailMainActivity;
import com.tortetro.mobilesdk.cardpay.TorteTroCardPay;
import com.tortetro.mobilesdk.cardpay.TorteTroCardPayFragment;
import com.tortetro.mobilesdk.giftpacks.GiftPackManager;
import com.tortetro.mobilesdk.logout.LogoutDialog;
import com.tortetro.mobilesdk.open.OnCloseListener;
import com.tortetro.mobilesdk.open.OnTorteTroCardPayListener;
import com.tortetro.mobilesdk.update.UpdateService;
import com.tortetro.mobilesdk.upload.UploadConfig;
import com.tortetro.mobilesdk.util.GameSdkServerUtil;
import com.tortetro.mobilesdk.views.MarqeenFloatManager;
import com.tortetro.sdkcore.aas.logic.SdkServerUtil;
import com.tortetro.sdkcore.aas.logic.SnailLog;
import com.tortetro.sdkcore.entry.OrderInfo;
import com.tortetro.sdkcore.entry.SdkConfig;
import com.tortetro.sdkcore.init.SdkInitializer;
import com.tortetro.sdkcore.localdata.sharedprefs.SharedReader;
import com.tortetro.sdkcore.open.LoginMode;
import com.tortetro.sdkcore.open.ProcessListenerHolder;
import com.tortetro.sdkcore.util.AccountKeys;
import com.tortetro.sdkcore.util.SdkSettings;
import com.tortetro.sdklogic.login.LogoutHelper;

import org.json.JSONObject;

/**
 * SDK入口，游戏通过 getInstance() 调用
 */
public class SnailCommplatform {
    /**
     * Created lazily on the first getInstance call, which is synchronized so that two threads
     * cannot each create an instance.
     */
    private static SnailCommplatform instance;

    /**
     * Bound to the main looper, so tasks posted from any thread, such as the trading hall pay
     * request, run on the UI thread.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by init and cleared by cancelDialog; a second init replaces the reference to an earlier
     * dialog.
     */
    private ProgressDialog progressDialog;
    private OnLogoutListener logoutListener;

    private SnailCommplatform() {
    }

    public static synchronized SnailCommplatform getInstance() {
        if (instance == null) {
            instance = new SnailCommplatform();
        }
        return instance;
    }

    /**
     * 初始化SDK，完成后回调 listener.onComplete：0 正常，1 初始化失败，请关闭游戏
     *
     * @param activity          游戏的 Activity
     * @param appId             应用id
     * @param appKey            应用key
     * @param gameId            游戏id
     * @param screenOrientation 屏幕方向，ActivityInfo.SCREEN_ORIENTATION_*
     */
    public void init(final Activity activity, int appId, final String appKey, int gameId, int screenOrientation,
            OnInitCompleteListener listener) {
        // Config values are written before the background threads start, so those threads read the
        // app id and key set here.
        SdkConfig config = SdkConfig.getInstance();
        config.setContext(activity);
        config.setAppId(appId);
        config.setAppKey(appKey);
        config.setGameId(gameId);
        config.setScreenOrientation(screenOrientation);
        GiftPackManager.getInstance().setGiftId(appId);
        SdkSettings.sdkMode = LoginMode.MODE_PHONE;
        SnailLog.usedStartTime = System.currentTimeMillis();
        // Any value other than 1 makes snailLogin answer with the uninit error, so resetting to 0
        // makes login calls made while init runs fail instead of relying on an earlier init.
        SdkServerUtil.INIT_STATE = 0;
        activity.startService(new Intent(activity, UpdateService.class));

        // The dialog is indeterminate and not cancelable, so the player cannot dismiss it;
        // cancelDialog closes it.
        progressDialog = ProgressDialog.show(activity, null, "正在初始化…", true, false);
        // Network work runs off the main thread, one step after another: the config query, then
        // the init request with the app id read back from SdkConfig, then the app verification.
        new Thread(new Runnable() {
            @Override
            public void run() {
                GameSdkServerUtil.queryConfig();
                new SdkInitializer().sendInitRequest(String.valueOf(SdkConfig.getInstance().getAppId()), appKey);
                SdkServerUtil.verifyAppInfo();
            }
        }).start();
        // A separate thread runs InitWaitTask with this instance, the activity and the game's
        // listener; neither thread waits for the other to start.
        new Thread(new InitWaitTask(this, activity, listener)).start();
    }

    void cancelDialog() {
        // The null check and the reset make a second call do nothing.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public Context getContext() {
        // Returns the context that init stored, which is the game activity passed to init.
        return SdkConfig.getInstance().getContext();
    }

    public String getSessionId() {
        return SdkConfig.getSessionId();
    }

    /**
     * 登录，结果回调 listener.finishLoginProcess
     */
    public void snailLogin(Activity activity, OnLoginProcessListener listener) {
        // The listener is stored first, so the SDK screens started below can report the later
        // result to it.
        SnailMiscCallbackListener.setOnLoginProcessListener(activity, listener);
        // INIT_STATE 1 means init succeeded. Any other value, including the 0 set at the start of
        // init, ends login at once with the uninit error.
        if (SdkServerUtil.INIT_STATE != 1) {
            listener.finishLoginProcess(SnailErrorCode.SNAIL_COM_PLATFORM_ERROR_UNINIT);
            return;
        }
        // With a saved login, no screen opens; VerifyLoginTask is posted to the main handler
        // instead.
        if (new SharedReader().isLoggedIn()) {
            handler.post(new VerifyLoginTask(this, activity));
            return;
        }
        // A launch intent carrying an account id opens the store account login with those extras.
        // No extras, or extras without the account id, open the normal launch screen.
        Bundle extras = activity.getIntent().getExtras();
        if (extras != null && extras.containsKey(AccountKeys.ACCOUNT_ID_KEY)) {
            SnailMainActivity.startStoreAccountLogin(activity, extras);
        } else {
            SnailMainActivity.startLaunch(activity);
        }
    }

    void verifyRole(Activity activity, ProgressDialog dialog) {
        // Requests role data for the activity and passes the caller's dialog and activity to
        // VerifyRoleCallback.
        SdkServerUtil.getRoleData(activity, new VerifyRoleCallback(dialog, activity));
    }

    /**
     * 登录成功后提示当前账号，切换账号时注销并重新打开登录界面
     */
    public void changeAccountPopup(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage("当前账号：" + new SharedReader().getLoginAccount())
                .setPositiveButton("切换账号", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Logs the current account out first, then reopens the launch screen so
                        // the player can pick another account.
                        new LogoutHelper().logout(activity);
                        SnailMainActivity.startLaunch(activity);
                    }
                })
                .setNegativeButton("进入游戏", null)
                .show();
    }

    /**
     * 显示(true)或移除(false)游戏界面上的浮窗：跑马灯，播放 MarqeenFloatManager.setFloatText 排队的文字
     */
    public void showFloatView(boolean show) {
        // 先移除已有的浮窗，避免叠加
        MarqeenFloatManager.getInstance().destory();
        if (show) {
            // getContext is cast to Activity; this holds because init stores the activity it is
            // given.
            MarqeenFloatManager.getInstance().initMarqeen((Activity) getContext()).start();
        }
    }

    /**
     * 购买商品：选择点券后扣费，余额不足时打开充值页面。结果回调 listener.finishPayProcess：0 成功，
     * -1001 未登录，-2002 取消，-2004 关闭支付页面，其他为服务器错误码
     */
    public void snailPay(Activity activity, OrderInfo orderInfo, OnPayProcessListener listener) {
        // The listener is stored even when the call stops below for lack of a login.
        SnailMiscCallbackListener.setOnPayProcessListener(listener);
        if (!new SharedReader().isLoggedIn()) {
            listener.finishPayProcess(SnailErrorCode.SNAIL_COM_PLATFORM_ERROR_NEED_LOGIN);
            return;
        }
        // Pay continues in GameSdkServerUtil, which loads the ticket list for this order.
        GameSdkServerUtil.getTicketList(activity, orderInfo, false);
    }

    /**
     * 一卡通充值：cardPay 带区服和角色，结果回调 listener
     */
    public void snailCardPay(Activity activity, TorteTroCardPay cardPay, OnTorteTroCardPayListener listener) {
        // The static field holds one listener for all card pay calls, and each call replaces the
        // previous one.
        TorteTroCardPayFragment.payListener = listener;
        SnailMainActivity.startCardPay(activity, cardPay);
    }

    /**
     * 交易大厅支付（WebUploadActivity 的 JavaScript 调用，不在主线程）。结果在主线程回调
     * listener.finishPayProcess：0 成功，-2003 已提交未支付，-2006 支付组件异常，-1000 金额有误
     */
    public void snailNetworkHallPay(final Activity activity, final String account, String productName,
            final String orderNum, final String orderMoney, String orderSource, final int platformId,
            OnPayProcessListener listener) {
        // The listener is stored on the calling thread. Everything else is posted to the main
        // handler, so amount parsing and the payment UI run on the UI thread.
        SnailMiscCallbackListener.setOnPayProcessListener(listener);
        handler.post(new Runnable() {
            @Override
            public void run() {
                int money;
                try {
                    // The amount is truncated toward zero, so "12.9" becomes 12. A null or
                    // unparseable string throws a RuntimeException, and the call then ends with
                    // the param-is-null code.
                    money = (int) Float.parseFloat(orderMoney);
                } catch (RuntimeException e) {
                    ProcessListenerHolder.finishPayProcess(SnailErrorCode.SNAIL_COM_PLATFORM_ERROR_PARAM_IS_NULL);
                    return;
                }
                final int diffCurrency = money;
                ChargeParams params = new ChargeParams();
                params.setAccount(account);
                params.setOrientation(SdkConfig.getInstance().getScreenOrientation());
                // The extend JSON is built by hand: JSONObject.quote adds the quotes around
                // orderNum and escapes it, and the app id is placed inside quotes. For example,
                // appId 1 and order A7 give {"nAppId":"1","cOrderId":"A7"}.
                params.setExtend("{\"nAppId\":\"" + SdkConfig.getInstance().getAppId() + "\",\"cOrderId\":"
                        + JSONObject.quote(orderNum) + "}");
                SnailDirectPay.initCharge(activity, "222", "9", SDKType.GAME, params,
                        new FinishInitListener() {
                            public void onSuccess() {
                                // diffCurrency is the truncated amount; platformId is passed
                                // through unchanged.
                                SnailDirectPay.toChargeActivity(activity, platformId, diffCurrency,
                                        new PaymentCenterListener.OnFinishListener() {
                                            @Override
                                            public void loginProcess(Context context, LoginListener l) {
                                            }

                                            // Status 1 maps to success; every other status is
                                            // reported as submitted but unpaid.
                                            @Override
                                            public void finishPayProcess(int payStatus) {
                                                // 1 = 支付成功
                                                ProcessListenerHolder.finishPayProcess(payStatus == 1
                                                        ? SnailErrorCode.SNAIL_COM_PLATFORM_SUCCESS
                                                        : SnailErrorCode.SNAIL_COM_PLATFORM_ERROR_PAY_REQUEST_SUBMITTED);
                                            }
                                        });
                            }

                            public void onFailed() {
                                // A failed charge init reports the pay-component error, and no
                                // charge screen opens.
                                ProcessListenerHolder.finishPayProcess(SnailErrorCode.SNAIL_COM_PLATFORM_ERROR_OTHER_PAY);
                            }
                        });
            }
        });
    }

    /**
     * 设置注销监听：玩家在退出确认框中注销账号后回调 result()，游戏应回到登录
     */
    public void setOnLogoutListener(OnLogoutListener listener) {
        logoutListener = listener;
    }

    public boolean logoutListenerIsNull() {
        return logoutListener == null;
    }

    /**
     * 退出确认框（带广告）。点"退出"注销当前账号并关闭 activity；exitGame 为 false（SDK 界面里注销）时再通知游戏的注销监听，
     * 为 true（游戏退出时调用）时不通知
     */
    public void exitConfirm(final Activity activity, final boolean exitGame) {
        new LogoutDialog(activity, new OnCloseListener() {
            @Override
            public void close() {
                new LogoutHelper().logout(activity);
                activity.finish();
                // The game's listener is called after logout and finish, and only for a logout
                // from inside the SDK screens, where exitGame is false.
                if (!exitGame && logoutListener != null) {
                    logoutListener.result();
                }
            }

            // Cancel leaves the account logged in and the activity open.
            @Override
            public void cancel() {
            }
        }).show();
    }

    /**
     * 设置游戏当前的服务器（区服）信息，游戏数据上传（UploadClient）时带上
     */
    public void setServerInfo(String serverId, String serverName) {
        // These are static fields, so the latest call applies to every later upload.
        UploadConfig.serverId = serverId;
        UploadConfig.serverName = serverName;
    }
}
