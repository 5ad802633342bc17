/*
 * Bridges the core SDK's login and payment completion callbacks to the game's listeners. Each
 * setter stores the game listener in a static field and registers a core listener that routes back
 * into finishLoginProcess or finishPayProcess. A successful login may first pass through the
 * real-name flow. It then runs the post-login steps: recording the last-login time, showing the
 * account popup, setting web cookies and showing an update dialog.
 */
package com.tortetro.mobilesdk;

import android.app.Activity;
import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.tortetro.mobilesdk.open.OnRealNameListener;
import com.tortetro.mobilesdk.realname.RealNameFlow;
import com.tortetro.mobilesdk.update.UpdateDialog;
import com.tortetro.mobilesdk.util.CookieUtil;
import com.tortetro.sdkcore.entry.SdkConfig;
import com.tortetro.sdkcore.open.LoginProcessListener;
import com.tortetro.sdkcore.open.PayProcessListener;
import com.tortetro.sdkcore.open.ProcessListenerHolder;

public class SnailMiscCallbackListener {
	/**
	 * Only one game listener of each kind is kept; setting a new one replaces the old one.
	 */
	private static OnLoginProcessListener sOnLoginProcessListener;
	private static OnPayProcessListener sOnPayProcessListener;

	/**
	 * 设置登录状态改变监听器，当登录状态改变的时候，将调用这里面的方法
	 *
	 * @param l
	 */
	public static void setOnLoginProcessListener(final Activity activity, OnLoginProcessListener l) {
		sOnLoginProcessListener = l;
		// The wrapper captures this activity, so later login results use the activity from the
		// most recent setter call.
		ProcessListenerHolder.setLoginProcessListener(new LoginProcessListener() {
			@Override
			public void finishLoginProcess(int result) {
				SnailMiscCallbackListener.finishLoginProcess(activity, result);
			}
		});
	}

	/**
	 * @param activity
	 * @param result
	 */
	public static void finishLoginProcess(final Activity activity, final int result) {
		if (result == 0) {
			// Every real-name outcome, including failure and close, forwards the original result
			// of 0, so the game still sees a successful login.
			if (SdkConfig.getInstance().isRealNameRequired()) {
				RealNameFlow.showRealName(activity, false, new OnRealNameListener() {
					@Override
					public void onAuthentication() {
						finishLoginProcessResult(activity, result);
					}

					@Override
					public void onSuccess() {
						finishLoginProcessResult(activity, result);
					}

					@Override
					public void onFailure(int errorCode) {
						finishLoginProcessResult(activity, result);
					}

					@Override
					public void onClose() {
						finishLoginProcessResult(activity, result);
					}
				});
			} else {
				finishLoginProcessResult(activity, result);
			}
		} else {
			// Failed logins go straight to the game listener and skip the post-login steps.
			if (sOnLoginProcessListener == null) {
				return;
			}
			sOnLoginProcessListener.finishLoginProcess(result);
		}
	}

	/**
	 * 设置支付状态改变监听器，当支付流程改变，将调用这里面的方法
	 *
	 * @param l
	 */
	public static void setOnPayProcessListener(OnPayProcessListener l) {
		sOnPayProcessListener = l;
		ProcessListenerHolder.setPayProcessListener(new PayProcessListener() {

			@Override
			public void finishPayProcess(int resultCode) {
				SnailMiscCallbackListener.finishPayProcess(resultCode);
			}
		});
	}

	public static void finishPayProcess(final int resultCode) {
		// Payment results are dropped when no pay listener is set.
		if (sOnPayProcessListener == null) {
			return;
		}
		sOnPayProcessListener.finishPayProcess(resultCode);
	}

	/**
	 * @param activity
	 * @param result
	 * @hide
	 */
	public static void finishLoginProcessResult(final Activity activity, final int result) {
		// Without a game listener, the post-login steps below are skipped as well.
		if (sOnLoginProcessListener == null) {
			return;
		}
		sOnLoginProcessListener.finishLoginProcess(result);
		// The remaining steps run only for result 0, and only after the game has been notified.
		if (result == 0) {
			SdkConfig.getInstance().setLastLoginTime(System.currentTimeMillis());
			SnailCommplatform.getInstance().changeAccountPopup(activity);
			Context context = SnailCommplatform.getInstance().getContext();
			// cookie
			String webUrl = "http://api.app1.example/cms/web/trade/search.html?game=";
			CookieSyncManager.createInstance(context);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			SdkConfig sdkConfig = SdkConfig.getInstance();
			// Three cookies, holding the user id, session id and app id, are set on the domain of
			// the trade search page so web views there see the login.
			cookieManager.setCookie(CookieUtil.getDomain(webUrl), "nUserId=" + SdkConfig.getLoginUin());
			cookieManager.setCookie(CookieUtil.getDomain(webUrl), "cIdentity=" + SdkConfig.getSessionId());
			cookieManager.setCookie(CookieUtil.getDomain(webUrl), "nAppId=" + sdkConfig.getAppId());
			// Sync pushes the new cookies to persistent storage for WebView use.
			CookieSyncManager.getInstance().sync();
			UpdateDialog updateDialog = new UpdateDialog();
			updateDialog.showUpdateDialog(activity);
		}
	}
}
