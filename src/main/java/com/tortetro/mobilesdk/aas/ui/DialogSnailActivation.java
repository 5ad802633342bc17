/*
 * Shows a dialog holding a WebView that loads the activation page from SdkConfig, or a fixed
 * fallback address when none is configured. The constructor sizes the window, sets the layout,
 * registers a dismiss listener that runs the SDK's default game login, and only then calls
 * setupWebView. setupWebView stores the page address in url, which isActivationHost later compares
 * link hosts against, then configures the WebView, writes the login cookies and loads the page.
 * Page script reaches the host through FreeStoreInterface, whose finish method dismisses the
 * dialog and so also triggers the login call.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tortetro.mobilesdk.util.PhoneUtilities;
import com.tortetro.sdkcore.aas.logic.SdkServerUtil;
import com.tortetro.sdkcore.entry.SdkConfig;
import com.tortetro.sdkcore.localdata.sharedprefs.SharedReader;
import com.tortetro.sdkcore.util.AppUtil;
import com.tortetro.sdkcore.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 激活码
 *
 */
public class DialogSnailActivation extends Dialog {
	private static final String TAG = "DialogSnailActivation";
	/**
	 * Page address chosen in setupWebView; isActivationHost compares the host of each clicked link
	 * against this one.
	 */
	private String url;
	private WebView webView;
	/**
	 * Host activity, used to start external views, read system services and pass to the login call
	 * on dismiss.
	 */
	private Activity activity;
	
	public DialogSnailActivation(Activity activity) {
		super(activity, AppUtil.getResId(activity, "SnailActivation", "style"));
		this.activity = activity;
		
		DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		int width = displayMetrics.widthPixels;
		int height = displayMetrics.heightPixels;
		
		LogUtil.d("TAG", String.format("width is %s height is %s", width, height));
		// Keeps a 4:3 shape within 80% of the shorter screen side: landscape 1920x1080 gives
		// height 864 and width 1152, portrait 1080x1920 gives width 864 and height 1152.
		if (width > height) {
			layoutParams.height = (int) (height * 0.8f);
			layoutParams.width = (int) (height * 0.8f * 4 / 3f);
		} else {
			layoutParams.width = (int) (width * 0.8f);
			layoutParams.height = (int) (width * 0.8f * 4 / 3f);
		}
		getWindow().setAttributes(layoutParams);
		
		setContentView(AppUtil.getLayoutResId(activity, "snail_activation_dialog"));
		setCancelable(true);
		// Runs on every dismissal, whether cancelled by back press or closed by the page calling
		// finish, so the default login follows the dialog closing.
		setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				LogUtil.d(TAG, "OnDismissListener enter");
				SdkServerUtil.gameLoginDefault(DialogSnailActivation.this.activity);
			}
		});
		
		setupWebView();
	}
	
	private void setupWebView() {
		url = SdkConfig.getInstance().getActivationUrl();
		if (TextUtils.isEmpty(url)) {
			url = "https://app.vendor.example";
		}
		webView = (WebView) findViewById(AppUtil.getResId(getContext(), "webview", "id"));
		configureWebView();
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtil.d("TAG", "webViewClient url is " + url);
				if (isActivationHost(url)) {
					view.loadUrl(url);
				} else {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						activity.startActivity(intent);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				return true;
			}

		});
		webView.setWebChromeClient(new WebChromeClient());
		
		LogUtil.d("TAG", "url is " + url);
		// Cookies are written before loadUrl so the first request already carries them.
		syncCookies(getContext(), url);
		LogUtil.d(TAG, url);
		webView.loadUrl(url);
	}
	
	private boolean isActivationHost(String target) {
		if (TextUtils.isEmpty(target)) {
			return false;
		}
		// Comparison ignores case and path, so another path on the same host matches; a configured
		// address with no host never matches.
		String baseHost = Uri.parse(url).getHost();
		String targetHost = Uri.parse(target).getHost();
		return baseHost != null && baseHost.equalsIgnoreCase(targetHost);
	}
	
	/**
	 * Clears session cookies, then sets nUserId, cIdentity and nAppId on the scheme-and-host part
	 * of the address, using the same stored values getLoginInfo hands to script, and flushes them
	 * with CookieSyncManager.
	 */
	private static void syncCookies(Context context, String url) {
    	SharedReader sharedReader = new SharedReader();
    	CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.removeSessionCookie();
		cookieManager.setCookie(getBaseUrl(url), "nUserId=" + sharedReader.getUid());
		cookieManager.setCookie(getBaseUrl(url), "cIdentity="
				+ sharedReader.getSessionId());
		cookieManager.setCookie(getBaseUrl(url), "nAppId="
				+ SdkConfig.getInstance().getAppId());
		CookieSyncManager.getInstance().sync();
    }
	
    private static String getBaseUrl(String url) {
        if(url != null && !url.isEmpty()) {
            for(int i = 0; i < url.length(); i++){
                if(url.charAt(i) == '/') {
                    if (i < url.length() - 1 && url.charAt(i+1) != '/') {
                        return url.substring(0, i);
                    } else if (i < url.length() - 1 && url.charAt(i+1) == '/'){
                        i++;
                    }
                }
            }
            return url;
        } else {
            return null;
        }
    }
	
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" }) 
	private void configureWebView() {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setUserAgentString("freestore");
		webView.addJavascriptInterface(new FreeStoreInterface(), "FreeStoreInterface");
		webView.setHorizontalScrollBarEnabled(true);
	}
	
	/**
	 * Methods the loaded page calls from script; WebView runs them on a background thread, not the
	 * UI thread.
	 */
	final class FreeStoreInterface {
		
		@JavascriptInterface
		public String getLoginInfo() {
			SharedReader sharedReader = new SharedReader();
			StringBuilder builder = new StringBuilder();
			builder.append("nUserId=");
            builder.append(sharedReader.getUid());
            builder.append("&");
            builder.append("cIdentity=");
            builder.append(sharedReader.getSessionId());
            builder.append("&");
            builder.append("nAppId=");
            builder.append(SdkConfig.getInstance().getAppId());
            LogUtil.d("TAG", "getLoginInfo is requested");
			return builder.toString();
		}
        
        @JavascriptInterface
        public String getDeviceInfo() {
            return PhoneUtilities.getDeviceInfo(activity);
        }

        @JavascriptInterface
        public void finish() {
        	DialogSnailActivation.this.dismiss();
        }

        @JavascriptInterface
        public String getNetStatus() {
            ConnectivityManager cm = (ConnectivityManager) activity
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null) {
                return "NONE";
            }
            String typeName = info.getTypeName();
            if (typeName.equalsIgnoreCase("mobile")) {
                TelephonyManager manager = (TelephonyManager) activity
                        .getSystemService(Context.TELEPHONY_SERVICE);
                // Maps the radio type to a generation, for example HSPAP to 3G and LTE to 4G; any
                // type not listed gives UNKNOWN.
                switch (manager.getNetworkType()) {
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return "2G";
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        return "3G";
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return "4G";
                    default:
                        return "UNKNOWN";
                }
            } else if (typeName.equalsIgnoreCase("wifi")) {
                return "WIFI";
            } else {
                return "UNKNOWN";
            }
        }
		
        @JavascriptInterface
        public String getUserInfo() {
            SharedReader sharedReader = new SharedReader();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("woniutongxingzheng",sharedReader.getFullAccount());
                jsonObject.put("displayAccount",sharedReader.getLoginAccount());
                jsonObject.put("nickName",sharedReader.getNickName());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject.toString();
        }

        @JavascriptInterface
        public void openLocalPage(String type, String pageTitle, int animType,
                String args) {
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(args);
                intent.setData(content_url);
                activity.startActivity(intent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @JavascriptInterface
        public void copyToClipboard(String content) {
        	ClipboardManager cmb = (ClipboardManager) activity
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(content); 
        }


	}

	private DialogSnailActivation(Context context, int theme) {
		super(context, theme);
	}
	
}
