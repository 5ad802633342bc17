package com.tortetro.mobilesdk.aas.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tortetro.mobilesdk.OnLoginProcessListener;
import com.tortetro.mobilesdk.OnPayProcessListener;
import com.tortetro.mobilesdk.SnailCommplatform;
import com.tortetro.sdkcore.aas.logic.SdkServerUtil;
import com.tortetro.sdkcore.aas.logic.SnailLog;
import com.tortetro.sdkcore.entry.SdkConfig;
import com.tortetro.sdkcore.localdata.sharedprefs.SharedReader;
import com.tortetro.sdkcore.util.AppUtil;
import com.tortetro.sdkcore.util.ImageUtils;
import com.tortetro.sdkcore.util.ImageUtils.ImageInfo;
import com.tortetro.sdkcore.util.LogUtil;
import com.tortetro.sdkcore.util.UploadUtil;
import com.tortetro.sdkcore.util.UriUtil;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class WebUploadActivity extends SnailBasicActivity {
    /**
     * Extra key written by launch and read back in onCreate.
     */
    private static String urlExtraKey = "url";

    WebView webView;
    private String targetUrl = "";
    /**
     * Paths of resized images in the cache folder. A path's list index is the id handed to the
     * page and later passed back to UploadTask. Entries are only appended, so an id keeps pointing
     * at the same file while the activity lives.
     */
    private ArrayList<String> imagePaths = new ArrayList<String>();
    /**
     * Limits for ImageUtils.decodeSampledBitmap, set by the page through initBitmapAttribute; they
     * stay 0 until the page calls it.
     */
    private int width;
    private int height;
    private int size;
    /**
     * Absolute folder path ending in "/". It holds resize output, bounds which files
     * shouldInterceptRequest may serve, and is deleted in onDestroy.
     */
    private String imageCacheDir;
    private String pendingUrl;
    private int pendingWidth;
    private int pendingHeight;

    /**
     * The url is the only input; onCreate finishes at once if it is missing or empty.
     */
    public static void launch(Context context, String targetUrl) {
        Intent intent = new Intent(context, WebUploadActivity.class);
        intent.putExtra(urlExtraKey, targetUrl);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            targetUrl = getIntent().getStringExtra(urlExtraKey);
        }
        // Without a url there is nothing to show, so the activity closes before a WebView exists;
        // imageCacheDir then stays null, a case that onDestroy and isInImageCacheDir both check.
        if (TextUtils.isEmpty(targetUrl)) {
            finish();
            return;
        }

        imageCacheDir = getCacheDir().toString() + "/snailsdkimage/";

        webView = new WebView(this);
        // The WebView fills the showLayout container inherited from SnailBasicActivity.
        showLayout.addView(webView, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        // Settings, the bridge object and the client must be installed before loadUrl so the first
        // page already sees AndroidInterface and the extended user agent.
        configureWebView();

        webView.loadUrl(targetUrl);
    }

    @SuppressLint("NewApi")
    private void configureWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setAllowFileAccess(true);
        webView.setHorizontalScrollBarEnabled(true);
        // The page reaches this object under the global name "AndroidInterface"; only methods
        // marked @JavascriptInterface are callable.
        webView.addJavascriptInterface(new AndroidInterface(),
                "AndroidInterface");
        String ua = webView.getSettings().getUserAgentString();
        // Appends a fixed token to the default user agent, so every request from this WebView
        // carries " FreeStoreGame" at the end.
        webView.getSettings().setUserAgentString(ua + " FreeStoreGame");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the target's own host loads here, beside the bridge; other pages go to the browser.
                if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(targetUrl).getHost())) {
                    view.loadUrl(url);
                } else {
                    // If no app can open the link, startActivity throws; the exception is caught
                    // so the current page stays as it is.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Returning true in both branches tells the WebView the navigation was handled
                // here.
                return true;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view,
                    String url) {
                // Serves locally cached images referenced as http://localhost<path>
                if (url.indexOf("http://localhost") == 0) {
                    WebResourceResponse response = null;
                    try {
                        File file = new File(url.substring(16));
                        // Files outside the cache folder are not opened; response stays null and
                        // the WebView handles the request itself.
                        if (isInImageCacheDir(file)) {
                            FileInputStream fin = new FileInputStream(file);
                            // The MIME type is fixed to image/png whatever format the cached file
                            // has.
                            response = new WebResourceResponse("image/png", "UTF-8", fin);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return response;
                }
                return super.shouldInterceptRequest(view, url);
            }
        });
    }

    @Override
    protected final View findViewByName(String name) {
        // Views are looked up by resource name through AppUtil with resource type "id".
        return findViewById(getIdByName(name));
    }

    @Override
    protected final int getIdByName(String idString) {
        return AppUtil.getResId(this, idString, "id");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        WebUploadActivity activity = getActivity();
        // Request 10 comes from openImageChooser. A cancelled pick, missing data or a uri with no
        // file path falls through to the -1 callback; a found path returns early, because
        // ImageResizeTask reports the outcome later.
        if (requestCode == 10) {
            Uri uri = null;
            if (data != null && resultCode == RESULT_OK) {
                uri = data.getData();
            }
            try {
                String path = uri != null ? UriUtil.getPathFromUri(activity,
                        uri) : null;
                if (path != null) {
                    ImageResizeTask imageResizeTask = new ImageResizeTask();
                    imageResizeTask.execute(path);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            evaluateJavascript("javascript:OnImageChooser(-1,'')");
        } else if (requestCode == 11
                && resultCode == RESULT_OK) {
            if (webView != null) {
                webView.reload();
            }
        }
    }

    /**
     * Runs on the UI thread from ImageResizeTask.onPostExecute. The id is the new list index: the
     * first stored image gets 0, the second 1. Below Honeycomb the page gets only the id, because
     * WebViewClient.shouldInterceptRequest, which serves the localhost preview URL, exists only
     * from API 11.
     */
    public final void onImageChosen(ImageInfo info) {
        if (info != null && !TextUtils.isEmpty(info.getCachePath())) {
            imagePaths.add(info.getCachePath());
            int id = imagePaths.size() - 1;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                evaluateJavascript("javascript:OnImageChooser(" + id + ",'')");
            } else {
                evaluateJavascript("javascript:OnImageChooser(" + id
                        + ",'http://localhost" + info.getCachePath() + "')");
            }
        } else {
            evaluateJavascript("javascript:OnImageChooser(-1,'')");
        }
    }

    /**
     * Acts only when the base activity of the top running task belongs to this app's package. It
     * records logout logs, finishes this activity and the Activity held by SdkConfig, calls
     * SdkServerUtil.logout and then ends the process.
     */
    private void logout() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager
                .getRunningTasks(1);
        if (!runningTaskInfos.isEmpty()) {
            ActivityManager.RunningTaskInfo runningTaskInfo = runningTaskInfos
                    .get(0);
            ComponentName topActivity = runningTaskInfo.baseActivity;
            if (topActivity.getPackageName().equals(
                    getActivity().getPackageName())) {
                SdkConfig sdkConfig = SdkConfig
                        .getInstance();
                int appId = sdkConfig.getAppId();
                String sessionId = sdkConfig.getSessionId();
                SharedReader sharedReader = new SharedReader();
                String uid = sharedReader.getUid();
                SnailLog.collectOut(this, appId,
                        sessionId, uid);
                long currentTime = System
                        .currentTimeMillis();
                // The guard skips the duration log when no start time is set or it lies in the
                // future. Example: usedStartTime 10000 and now 70500 give (60500)/1000 = 60
                // seconds, since the division truncates.
                if (SnailLog.usedStartTime > 0
                        && SnailLog.usedStartTime < currentTime) {
                    long usedTime = (currentTime - SnailLog.usedStartTime) / 1000l;
                    SnailLog.collectLogout(this,
                            usedTime);
                }
                finish();
                Context launcherContext = SdkConfig
                        .getInstance().getContext();
                if (launcherContext instanceof Activity) {
                    Activity launcherActivity = (Activity) launcherContext;
                    if (!launcherActivity.isFinishing()) {
                        launcherActivity.finish();
                    }
                }
                SdkServerUtil.logout();
                // killProcess ends the whole app process one second after this point, so nothing
                // scheduled later on this process runs.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }, 1000); // 延时1000毫秒退出游戏
            }
        }
    }

    /**
     * Gives the inner classes a named handle on the enclosing activity to reach its fields and
     * methods.
     */
    private WebUploadActivity getActivity() {
        return this;
    }

    /**
     * 本地图片缩放异步类
     */
    final class ImageResizeTask extends AsyncTask<String, Void, ImageInfo> {

        /**
         * Runs off the UI thread and reads width, height and size as they are when the task runs,
         * so limits set by initBitmapAttribute after this point do not apply. No path yields null,
         * which onImageChosen reports as -1.
         */
        @Override
        protected ImageInfo doInBackground(String... params) {
            if (params.length > 0) {
                WebUploadActivity activity = getActivity();
                return ImageUtils.decodeSampledBitmap(params[0], activity.width,
                        activity.height, activity.size, activity.imageCacheDir);
            }
            return null;
        }

        @Override
        protected void onPostExecute(ImageInfo info) {
            super.onPostExecute(info);
            // onPostExecute runs on the UI thread, where calling into the WebView is allowed.
            WebUploadActivity activity = getActivity();
            activity.onImageChosen(info);
        }

    }

    /**
     * 上传文件异步类
     */
    final class UploadTask extends AsyncTask<String, Integer, String> implements
            UploadUtil.OnUploadListener {
        /**
         * Index into imagePaths chosen by the page from an earlier OnImageChooser callback.
         */
        private int id;
        /**
         * Last progress value sent to the page, used to drop repeats.
         */
        private int progress = 0;

        public UploadTask(int id) {
            this.id = id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            return uploadFile(params);
        }

        private String uploadFile(String... params) {
            if (params.length > 0) {
                // An id outside the list, such as -1 from a failed pick or 2 when only two images
                // exist, yields null, which onPostExecute reports as OnUploadFailed.
                if (id >= 0 && id < getActivity().imagePaths.size()) {
                    try {
                        String imagePath = getActivity().imagePaths.get(id);
                        String url = params[0];
                        SdkConfig config = SdkConfig.getInstance();
                        StringBuilder builder = new StringBuilder();
                        builder.append(url).append("?nUserId=")
                                .append(SdkConfig.getLoginUin())
                                .append("&cIdentity=")
                                .append(SdkConfig.getSessionId())
                                .append("&nAppId=").append(config.getAppId());

                        // This task is passed as the listener, so upload progress arrives through
                        // onUploadProgress. The returned string becomes the result in
                        // onPostExecute.
                        return UploadUtil.uploadFile(new File(imagePath),
                                builder.toString(), this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
            return null;
        }

        @Override
        public void onUploadProgress(int progress) {
            // publishProgress hands the value to onProgressUpdate on the UI thread.
            publishProgress(progress);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A cancelled task or a null or empty result counts as failure and also shows a toast.
            // JSONObject.quote turns the result into a quoted, escaped JS string literal, e.g.
            // {"a":1} becomes "{\"a\":1}".
            if (!isCancelled() && !TextUtils.isEmpty(result)) {
                LogUtil.d("TAG", result);
                WebUploadActivity activity = getActivity();
                activity.evaluateJavascript("javascript:OnUploadSuccess("
                        + id + "," + JSONObject.quote(result) + ")");
            } else {
                WebUploadActivity activity = getActivity();
                activity.evaluateJavascript("javascript:OnUploadFailed(" + id
                        + ")");
                AppUtil.showToast("上传失败！");
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (values.length > 0 && !isCancelled()) {
                // Only changes are forwarded: values 10, 10, 20 produce two OnUploadProgress
                // calls.
                if (progress != values[0]) {
                    progress = values[0];
                    WebUploadActivity activity = getActivity();
                    activity.evaluateJavascript("javascript:OnUploadProgress("
                            + id + "," + progress + ")");
                }
            }
        }
    }

    /**
     * Bridge methods are called by the WebView on a background thread, so methods that start
     * activities or tasks post their work with runOnUiThread.
     */
    final class AndroidInterface {

        public AndroidInterface() {
        }

        @JavascriptInterface
        public final String getLoginInfo() {
            SharedReader sharedReader = new SharedReader();
            SdkConfig config = SdkConfig.getInstance();
            StringBuilder builder = new StringBuilder();
            // Example result "nAppId=7&nUserId=123&cIdentity=abc", with user id and session read
            // from SharedReader rather than from SdkConfig as the upload query does.
            builder.append("nAppId=").append(config.getAppId())
                    .append("&nUserId=").append(sharedReader.getUid())
                    .append("&cIdentity=").append(sharedReader.getSessionId());
            return builder.toString();
        }

        @JavascriptInterface
        public final boolean getBssAccount() {
            // Always answers false.
            return false;
        }

        @JavascriptInterface
        public final String getAccount() {
            SharedReader sharedReader = new SharedReader();
            return sharedReader.getLoginAccount();
        }

        @JavascriptInterface
        public final String getNickName() {
            SharedReader sharedReader = new SharedReader();
            return sharedReader.getNickName();
        }

        @JavascriptInterface
        public final String getPhoneNumber() {
            // Always answers an empty string.
            return "";
        }

        @JavascriptInterface
        public final void login() {
            final WebUploadActivity activity = getActivity();
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    SnailCommplatform.getInstance().snailLogin(activity,
                            new OnLoginProcessListener() {
                                @Override
                                public void finishLoginProcess(int code) {
                                    if (code == 0) {
                                        // 设置cookie
                                        setCookies(WebUploadActivity.this,
                                                webView.getUrl());
                                        if (webView != null) {
                                            webView.reload();
                                        }
                                    }
                                }

                            });
                }
            });
        }

        @JavascriptInterface
        public final void bindPhoneNum() {
            LogUtil.d("TAG", "Role Trade need bindPhone!");
            final WebUploadActivity activity = getActivity();
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    SnailMainActivity.startBindMobile(activity,
                            11);
                }
            });
        }

        @JavascriptInterface
        public final String getDeviceId() {
            WebUploadActivity activity = getActivity();
            String deviceId = AppUtil.getIMEICode(activity);
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = AppUtil.getMacAddress(activity);
                if (TextUtils.isEmpty(deviceId)) {
                    deviceId = UUID.randomUUID().toString();
                }
            }
            return deviceId;
        }

        @JavascriptInterface
        public final void initBitmapAttribute(int width, int height, int size) {
            WebUploadActivity activity = getActivity();
            activity.setBitmapAttributes(width, height, size);
        }

        @JavascriptInterface
        public final void openImageChooser() {
            WebUploadActivity activity = getActivity();
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
                    getAlbum.addCategory(Intent.CATEGORY_OPENABLE);
                    getAlbum.setType("image/*");
                    startActivityForResult(
                            Intent.createChooser(getAlbum, null),
                            10);
                }
            });
        }

        @JavascriptInterface
        public final void uploadImage(final int id, final String url) {
            final WebUploadActivity activity = getActivity();
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    UploadTask uploadTask = new UploadTask(id);
                    uploadTask.execute(url);
                }
            });
        }

        @JavascriptInterface
        public final void snailNetworkHallPay(String account,
                String productName, String orderNum, String orderMoney,
                String orderSource, int platformId) {
            SnailCommplatform.getInstance().snailNetworkHallPay(getActivity(),
                    account, productName, orderNum, orderMoney, orderSource, platformId,
                    new OnPayProcessListener() {

                        @Override
                        public void finishPayProcess(int code) {
                            if (webView != null) {
                                StringBuilder builder = new StringBuilder();
                                builder.append(
                                        "javascript:OnSnailNetworkHallPay(")
                                        .append(code).append(")");
                                evaluateJavascript(builder.toString());
                            }
                        }
                    });
        }

        @JavascriptInterface
        public final void createTradeSuccess() {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("提示").setMessage("交易创建成功")
                    .setPositiveButton("完成", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            logout();
                        }
                    }).setCancelable(false).create().show();
        }

        @JavascriptInterface
        public final void finish() {
            final Activity activity = getActivity();
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    activity.finish();
                }
            });
        }

    }


    @Override
    protected void onDestroy() {
        if (imageCacheDir != null) {
            File cacheDir = new File(imageCacheDir);
            if (cacheDir.exists()) {
                deleteRecursively(cacheDir);
            }
        }
        super.onDestroy();
    }

    /**
     * Deletes children before their folder, since File.delete fails on a non-empty directory. If
     * listFiles returns null on an I/O error, only the folder delete is tried.
     */
    private void deleteRecursively(File file) {
        if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null || files.length == 0) {
                file.delete();
                return;
            }

            for (File f : files) {
                deleteRecursively(f);
            }
            file.delete();
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links, so "/…/snailsdkimage/../x" fails the check.
     * The added separator stops a sibling such as "snailsdkimage2/a.png" from matching the prefix.
     */
    private boolean isInImageCacheDir(File file) throws IOException {
        if (imageCacheDir == null) {
            return false;
        }
        String base = new File(imageCacheDir).getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    private void setBitmapAttributes(int width, int height, int size) {
        this.width = width;
        this.height = height;
        if (size > 0) {
            this.size = size;
        }
    }

    @SuppressLint("NewApi")
    public final void evaluateJavascript(final String script) {
        if (webView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript(script, null);
            } else {
                webView.loadUrl(script);
            }
        }
    }

    private static void noOp() {
    }

    /**
     * Writes three separate cookies, nUserId, cIdentity and nAppId, for the origin returned by
     * getCookieDomain, clearing the builder between them. CookieSyncManager.createInstance must
     * run before getInstance, and sync is called at the end.
     */
    private static void setCookies(Context context, String url) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        SdkConfig sdkConfig = SdkConfig.getInstance();
        StringBuilder builder = new StringBuilder();
        cookieManager.setCookie(getCookieDomain(url), builder.append(
                "nUserId=").append(SdkConfig.getLoginUin()).toString());
        builder.setLength(0);

        cookieManager.setCookie(getCookieDomain(url),
                builder.append("cIdentity=").append(SdkConfig.getSessionId())
                        .toString());

        builder.setLength(0);
        cookieManager.setCookie(
                getCookieDomain(url),
                builder.append("nAppId=").append(sdkConfig.getAppId())
                        .toString());

        CookieSyncManager.getInstance().sync();
    }

    // Returns the URL up to the first single '/' after the scheme's "//"
    static String getCookieDomain(String url) {
        // A null or empty url gives null.
        if (url == null || url.isEmpty()) {
            return null;
        }

        for (int i = 0; i < url.length(); ++i) {
            if (url.charAt(i) == '/') {
                if (i < url.length() - 1 && url.charAt(i + 1) != '/') {
                    return url.substring(0, i);
                }
                if (i < url.length() - 1 && url.charAt(i + 1) == '/') {
                    ++i;
                }
            }
        }
        return url;
    }

}
