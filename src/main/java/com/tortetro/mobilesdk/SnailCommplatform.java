package com.tortetro.mobilesdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tortetro.mobilesdk.aas.ui.SnailMainActivity;
import com.tortetro.mobilesdk.util.GameSdkServerUtil;
import com.tortetro.sdkcore.aas.logic.SdkServerUtil;
import com.tortetro.sdkcore.aas.logic.SnailLog;
import com.tortetro.sdkcore.entry.SdkConfig;
import com.tortetro.sdkcore.init.SdkInitializer;
import com.tortetro.sdkcore.localdata.sharedprefs.SharedReader;
import com.tortetro.sdkcore.open.LoginMode;
import com.tortetro.sdkcore.util.AccountKeys;
import com.tortetro.sdkcore.util.SdkConfig2;

/**
 * SDK入口，游戏通过 getInstance() 调用
 */
public class SnailCommplatform {
    private static SnailCommplatform instance;

    final Handler handler = new Handler(Looper.getMainLooper());
    private ProgressDialog progressDialog;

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
        SdkConfig config = SdkConfig.getInstance();
        config.setContext(activity);
        config.setAppId(appId);
        config.setAppKey(appKey);
        config.setGameId(gameId);
        config.setScreenOrientation(screenOrientation);
        SdkConfig2.appId = LoginMode.MODE_PHONE;
        SnailLog.usedStartTime = System.currentTimeMillis();
        SdkServerUtil.INIT_STATE = 0;

        progressDialog = ProgressDialog.show(activity, null, "正在初始化…", true, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                GameSdkServerUtil.queryConfig();
                new SdkInitializer().sendInitRequest(String.valueOf(SdkConfig.getInstance().getAppId()), appKey);
                SdkServerUtil.verifyAppInfo();
            }
        }).start();
        new Thread(new SnailCommplatform$17(this, activity, listener)).start();
    }

    void cancelDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public Context getContext() {
        return SdkConfig.getInstance().getContext();
    }

    public String getSessionId() {
        return SdkConfig.getSessionId();
    }

    /**
     * 登录，结果回调 listener.finishLoginProcess
     */
    public void snailLogin(Activity activity, OnLoginProcessListener listener) {
        SnailMiscCallbackListener.setOnLoginProcessListener(activity, listener);
        if (SdkServerUtil.INIT_STATE != 1) {
            listener.finishLoginProcess(SnailErrorCode.SNAIL_COM_PLATFORM_ERROR_UNINIT);
            return;
        }
        if (new SharedReader().isLoggedIn()) {
            handler.post(new SnailCommplatform$19(this, activity));
            return;
        }
        Bundle extras = activity.getIntent().getExtras();
        if (extras != null && extras.containsKey(AccountKeys.ACCOUNT_ID_KEY)) {
            SnailMainActivity.startStoreAccountLogin(activity, extras);
        } else {
            SnailMainActivity.startLaunch(activity);
        }
    }

    void verifyRole(Activity activity, ProgressDialog dialog) {
        SdkServerUtil.getRoleData(activity, new SnailCommplatform$2(this, dialog, activity));
    }

    /**
     * 登录成功后提示当前账号，切换账号时注销并重新打开登录界面
     */
    public void changeAccountPopup(final Activity activity) {
        new android.app.AlertDialog.Builder(activity)
                .setMessage("当前账号：" + new SharedReader().getLoginAccount())
                .setPositiveButton("切换账号", new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        SdkServerUtil.logout();
                        SnailMainActivity.startLaunch(activity);
                    }
                })
                .setNegativeButton("进入游戏", null)
                .show();
    }
}
