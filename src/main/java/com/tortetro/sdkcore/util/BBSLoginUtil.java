/*
 * Carries a sign-in ticket over to web sites through cookies and, separately, snapshots which
 * installed components answer a set of system broadcasts and intents. For sign-in, LoginTask
 * exchanges the ticket for a token at the SSO endpoint off the main thread. It then sends the
 * token to one or both site endpoints with fetchPage, which sends and stores cookies in the
 * WebView CookieManager. On success it syncs CookieSyncManager, then reports both sites' msgcode
 * values. The task shares and resets the outer instance's bbsMsgCode and appMsgCode.
 * loadResolvedComponents fills public static lists of ResolveInfo and their process names.
 */
package com.tortetro.sdkcore.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class BBSLoginUtil {

	private static BBSLoginUtil instance;

	private Context context;

	private String ssoUrlFormat;

	private String bbsUrlFormat;

	private int bbsMsgCode;

	private int appMsgCode;
	
	/**
	 * Keeps the context of the first caller; later calls ignore their argument and return the same
	 * object.
	 */
	private static BBSLoginUtil getInstance(Context context) {
		if (instance == null) {
			instance = new BBSLoginUtil(context);
		}
		return instance;
	}

	private BBSLoginUtil(Context context) {
		// The format takes one %s, filled with the ticket.
		ssoUrlFormat = "https://mall.sdk.example/site/ssocookie?ticket=%s";
		// Takes a host and then a token, so one format serves both sites: host H and token T give
		// a request to H's plugin page with token=T.
		bbsUrlFormat = "https://%s/plugin.php?id=snail_passport:sso&action=cas&mobile=&redirect_to=&token=%s&cli=1";
		bbsMsgCode = 0;
		appMsgCode = 0;

		// Keeps the application context rather than the caller's, so the long-lived singleton
		// holds no Activity.
		this.context = context.getApplicationContext();
		CookieSyncManager.createInstance(context);
	}

	/**
	 * fetchPage uses none of the fields, so it behaves the same on an object made this way.
	 */
	public BBSLoginUtil() {
	}

	/**
	 * 登陆bbs
	 */
	private void login(String ticket, boolean loginBbs, boolean loginApp,
			BBSLoginListener listener) {

		CookieManager cm;
		cm = CookieManager.getInstance();
		// Cookies must be accepted before the task runs, since fetchPage both reads and writes
		// them through this manager.
		cm.setAcceptCookie(true);

		LoginTask task = new LoginTask(loginBbs, loginApp, listener);
		// Only params[0], the ticket, is read by doInBackground.
		task.execute(new String[] { ticket });
	}

	private static void setCookie(String url, String value) {
		CookieManager.getInstance().setCookie(url, value);
	}

	/**
	 * Sends a POST with no body and 15-second connect and read timeouts, and returns the body
	 * decoded as UTF-8, or null on any exception.
	 */
	public final String fetchPage(String url, boolean withCookie) {

		try {
			HttpClient client = new DefaultHttpClient();
			HttpPost httpReq = new HttpPost(url);

			if (withCookie) {
				// Whatever cookies CookieManager holds for this URL, including ones stored by
				// earlier fetchPage calls, are sent with the request.
				String cookie = CookieManager.getInstance().getCookie(url);
				httpReq.addHeader("Cookie", cookie);
			}

			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);
			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 15000);

			HttpResponse response = client.execute(httpReq);
			Header[] headers = response.getAllHeaders();
			for (Header header : headers) {
				// The header name is matched case-insensitively, and each Set-Cookie value is
				// stored against the request URL so that the next fetch to that site sends it
				// back.
				if ("Set-Cookie".equalsIgnoreCase(header.getName())) {
					String cookie = header.getValue();
					setCookie(url, cookie);
				}
			}

			return EntityUtils.toString(response.getEntity(),	HTTP.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	// 登陆类,AsyncTask中3个泛型参数分别是要执行的任务的参数类型,进度类型和返回类型
	final class LoginTask extends AsyncTask<String, Void, Boolean> {

		private BBSLoginListener loginListener;
		/**
		 * syncBbs and syncApp choose which site requests run; the public constructor always
		 * overwrites these defaults.
		 */
		private boolean syncBbs = true;
		private boolean syncApp = true;

		private LoginTask() {
			this(true, true, null);
		}

		public LoginTask(boolean syncBbs, boolean syncApp,
				BBSLoginListener loginListener) {
			this.syncBbs = syncBbs;
			this.syncApp = syncApp;
			this.loginListener = loginListener;
			// Only the codes for sites this task will contact are reset to 0, so a site left out
			// keeps its code from an earlier run, and that value still reaches the listener.
			if (syncApp) {
				appMsgCode = 0;
			}
			if (syncBbs) {
				bbsMsgCode = 0;
			}
		}

		// 表示开始一个运行线程
		// 因为是异步加载，所以在doInBackground是另外再从线程Thread中去调用它的
		@Override
		protected Boolean doInBackground(String... params) {

			// With no ticket the result is false, which skips the cookie sync, but the listener is
			// still called.
			if (params.length == 0) {
				return false;
			}

			String ticket = params[0];
			JSONObject js;
			try {
				String urlSSO = String.format(ssoUrlFormat, ticket);
				String cookie = fetchPage(urlSSO, false);

				// A null or non-JSON reply throws here and is caught by the outer handler, giving
				// false.
				js = new JSONObject(cookie);

				LogUtil.d("TAG", "requst token ::" + js.toString());

				// A reply without a token key throws JSONException, also handled by the outer
				// catch.
				String token = js.getString("token");
				if (syncBbs) {
					String urlBBS = String.format(bbsUrlFormat, "bbs.sdk.example",
							token);
					String bbsResult = fetchPage(urlBBS, true);
					
					try {
						JSONObject bbsJs = new JSONObject(bbsResult);
						// A reply without a numeric msgcode leaves bbsMsgCode at 0, and the app
						// request still runs.
						bbsMsgCode = bbsJs.getInt("msgcode");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// The app site receives token2 when the bbs step ran, and the first token when
					// it did not: with syncBbs false and syncApp true, the app request carries
					// token.
					token = js.getString("token2");
				}
				if (syncApp) {
					String appSSO = String.format(bbsUrlFormat,
							"app.sdk.example/bbs", token);
					String appResult = fetchPage(appSSO, true);
					try {
						JSONObject appJS = new JSONObject(appResult);
						appMsgCode = appJS.getInt("msgcode");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				// A failure before or between the site requests leaves the codes as last set and
				// makes the result false.
				return false;
			}

			return true;
		}

		// 这个放在在doInBackground执行完毕后执行
		// onPostExecute()可以对UI进行操作
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				// Cookies written by fetchPage are flushed to storage only after a successful run.
				CookieSyncManager.createInstance(context).sync();
			}

			if (loginListener != null) {
				// Called on success and failure alike, with the app code before the bbs code; a 0
				// can come from a site's reply or from the reset in the constructor.
				loginListener.onBBSLoginLintener(context, appMsgCode, bbsMsgCode);
			}
		}

	}

	public interface BBSLoginListener {
		void onBBSLoginLintener(Context context, int appMsgCode, int bbsMsgCode);
	}

	/**
	 * Filled by loadResolvedComponents; null until it runs, and replaced rather than appended to
	 * on each call.
	 */
	public static List<ResolveInfo> timezoneReceivers;
	public static List<ResolveInfo> launcherReceivers;
	public static List<String> launcherProcessNames;

	public static List<String> widgetProcessNames;
	public static List<ResolveInfo> widgetReceivers;

	/**
	 * Every query includes disabled components.
	 */
	private static final int flags = PackageManager.GET_DISABLED_COMPONENTS;

	private static final String smsReceivedAction = "android.provider.Telephony.SMS_RECEIVED";
	private static final String newOutgoingCallAction = "android.intent.action.NEW_OUTGOING_CALL";
	private static final String uninstallShortcutAction = "com.android.launcher.action.UNINSTALL_SHORTCUT";
	private static final String appWidgetUpdateAction = "android.appwidget.action.APPWIDGET_UPDATE";

	/**
	 * Each list starts as the list returned by the first query and grows with addAll, so nothing
	 * is deduplicated: a receiver that handles three of these actions appears three times.
	 */
	public static void loadResolvedComponents(Context context) {
		PackageManager pm = context.getApplicationContext().getPackageManager();

		Intent timezone = new Intent(Intent.ACTION_TIMEZONE_CHANGED);
		timezoneReceivers = new ArrayList<ResolveInfo>();
		timezoneReceivers = pm.queryBroadcastReceivers(timezone, flags);

		timezone = new Intent(Intent.ACTION_TIME_CHANGED);
		timezoneReceivers.addAll(pm.queryBroadcastReceivers(timezone, flags));

		timezone = new Intent(Intent.ACTION_TIME_TICK);
		timezoneReceivers.addAll(pm.queryBroadcastReceivers(timezone, flags));

		timezone = new Intent(Intent.ACTION_DATE_CHANGED);
		timezoneReceivers.addAll(pm.queryBroadcastReceivers(timezone, flags));

		Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
		launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		launcherReceivers = new ArrayList<ResolveInfo>();
		launcherReceivers = pm.queryBroadcastReceivers(launcherIntent, flags);

		launcherIntent = new Intent(uninstallShortcutAction);
		launcherReceivers.addAll(pm.queryBroadcastReceivers(launcherIntent, flags));

		launcherIntent = new Intent(smsReceivedAction);
		launcherReceivers.addAll(pm.queryBroadcastReceivers(launcherIntent,	flags));

		launcherIntent = new Intent(newOutgoingCallAction);
		launcherReceivers.addAll(pm.queryBroadcastReceivers(launcherIntent,	flags));

		launcherIntent = new Intent(Intent.ACTION_WALLPAPER_CHANGED);
		launcherReceivers.addAll(pm.queryBroadcastReceivers(launcherIntent,	flags));

		launcherIntent = new Intent(Intent.ACTION_POWER_CONNECTED);
		launcherReceivers.addAll(pm.queryBroadcastReceivers(launcherIntent,	flags));

		launcherIntent = new Intent(Intent.ACTION_PROVIDER_CHANGED);
		launcherReceivers.addAll(pm.queryBroadcastReceivers(launcherIntent,	flags));

		launcherIntent = new Intent(Intent.ACTION_SHUTDOWN);
		launcherReceivers.addAll(pm.queryBroadcastReceivers(launcherIntent,	flags));

		launcherIntent = new Intent("android.intent.action.GTALK_CONNECTED");
		launcherReceivers.addAll(pm.queryBroadcastReceivers(launcherIntent, flags));

		launcherIntent = new Intent(Intent.ACTION_SCREEN_OFF);
		launcherReceivers.addAll(pm.queryBroadcastReceivers(launcherIntent,	flags));

		launcherIntent = new Intent(Intent.ACTION_INPUT_METHOD_CHANGED);
		launcherReceivers.addAll(pm.queryBroadcastReceivers(launcherIntent,	flags));

		launcherIntent = new Intent(Intent.ACTION_PACKAGE_DATA_CLEARED);
		launcherReceivers.addAll(pm.queryBroadcastReceivers(launcherIntent,	flags));

		// 重启
		launcherIntent = new Intent("android.intent.action.REBOOT");
		launcherReceivers.addAll(pm.queryBroadcastReceivers(launcherIntent,	flags));

		launcherIntent = new Intent(Intent.ACTION_CALL);
		// Activities, not receivers, are queried for the call and home intents, yet they go into
		// the same list.
		launcherReceivers.addAll(pm.queryIntentActivities(launcherIntent, flags));

		// 打开桌面
		launcherIntent = new Intent(Intent.ACTION_MAIN);
		launcherIntent.addCategory(Intent.CATEGORY_HOME);
		launcherReceivers.addAll(pm.queryIntentActivities(launcherIntent, flags));

		Intent widgetIntent = new Intent(appWidgetUpdateAction);
		widgetReceivers = new ArrayList<ResolveInfo>();
		widgetReceivers = pm.queryBroadcastReceivers(widgetIntent, flags);
		// widgetReceivers also takes in every timezone result, so widgetProcessNames covers both
		// groups.
		widgetReceivers.addAll(timezoneReceivers);

		// 收集相关进程名
		launcherProcessNames = new ArrayList<String>();
		widgetProcessNames = new ArrayList<String>();

		// One process name is added per ResolveInfo in list order, so duplicates repeat;
		// activityInfo is filled both for receiver and for activity query results.
		for (int i = 0; i < launcherReceivers.size(); i++) {
			launcherProcessNames.add(launcherReceivers.get(i).activityInfo.processName);
		}
		for (int i = 0; i < widgetReceivers.size(); i++) {
			widgetProcessNames.add(widgetReceivers.get(i).activityInfo.processName);
		}
	}

}
