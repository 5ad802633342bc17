/*
 * Collects static helpers for device identity, telephony and network state, resource lookup, unit
 * conversion and toasts. System services are fetched lazily and kept in static fields, so the
 * Context passed on the first call decides which service instance later calls reuse. getCIMEI and
 * getDeviceUUID first return a value already stored in preferences. Otherwise they try hardware
 * identifiers in turn (IMEI then MAC, or build serial then MAC), fall back to a random UUID, and
 * write what they pick through LoginPrefsStore. SdkSettings.sdkMode selects the resource package
 * searched by getResId and decides the three mode predicates.
 */
package com.tortetro.sdkcore.util;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.tortetro.sdkcore.entry.SdkConfig;
import com.tortetro.sdkcore.localdata.sharedprefs.LoginPrefsStore;
import com.tortetro.sdkcore.localdata.sharedprefs.SharedReader;
import com.tortetro.sdkcore.open.LoginMode;

import java.io.File;
import java.util.UUID;

/**
 * 公共方法类
 * 包含一些常用的方法
 * 尽量少更改
 */
public final class AppUtil {
    /**
     * Created on first use by isNetworkAvailable and then reused; getNetworkConnection fetches its
     * own local instance instead of this one.
     */
    private static ConnectivityManager connectivityManager;
    /**
     * Shared by all telephony getters: whichever runs first creates it from its Context, and later
     * calls ignore their own Context for this lookup.
     */
    private static TelephonyManager telephonyManager;
    /**
     * One Toast is reused by both toast methods, so a new message replaces the current text
     * instead of queuing another toast.
     */
    private static Toast toast;
    private static NotificationManager noticeManager;

    /**
     * Returns the cached NotificationManager, creating it from the given Context only on the first
     * call.
     */
    private static NotificationManager getNoticeManager(final Context context) {
        if (noticeManager == null) {
            noticeManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return noticeManager;
    }

    /**
     * 手机IMEI序列号
     *
     * @return the unique device id of phone
     */
    public static String getIMEICode(final Context context) {
        if (telephonyManager == null) {
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }
        // getDeviceId may return null or an empty string; getCIMEI checks for that before trusting
        // the value.
        return telephonyManager.getDeviceId();
    }

    public static String getCIMEI(final Context context) {
        // A non-empty stored value is returned at once, before any hardware source is read.
        SharedReader reader = new SharedReader();
        String cimei = reader.getEncryptedImei();
        if (!TextUtils.isEmpty(cimei)) {
            return cimei;
        }

        LoginPrefsStore prefsStore = new LoginPrefsStore();
        // Fallback order is IMEI, then MAC, then a random UUID; each accepted value is written
        // with setEncryptedCode before it is returned.
        cimei = getIMEICode(context);
        if (!TextUtils.isEmpty(cimei)) {
            prefsStore.setEncryptedCode(cimei);
            return cimei;
        }

        cimei = getMacAddress(context);
        // The fixed address 02:00:00:00:00:00 is treated like a missing MAC, so the code falls
        // through to a random UUID.
        if (!TextUtils.isEmpty(cimei) && !"02:00:00:00:00:00".equals(cimei)) {
            prefsStore.setEncryptedCode(cimei);
            return cimei;
        }

        // Reached only when neither IMEI nor a usable MAC exists; every call that gets here
        // creates a fresh random value.
        cimei = UUID.randomUUID().toString();
        prefsStore.setEncryptedCode(cimei);
        return cimei;
    }

    /**
     * 获取手机的SIM卡串号
     *
     * @param context current context
     * @return the serial id of SIM card
     */
    public static String getSimSerial(final Context context) {
        if (telephonyManager == null) {
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }
        // Uses the shared telephonyManager created by whichever telephony getter ran first.
        return telephonyManager.getSimSerialNumber();
    }

    /**
     * 获取手机的号码
     *
     * @param context current context
     * @return phone number
     */
    public static String getPhoneNumber(final Context context) {
        if (telephonyManager == null) {
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }
        return telephonyManager.getLine1Number();
    }

    /**
     * 获取手机当前登录的 SIM 序列号，依赖于具体运营商
     * 移动用户：46000或者46002开头，联通用户：46001开头
     *
     * @param context current context
     * @return SubscriberId
     */
    public static String getSubscriberId(final Context context) {
        if (telephonyManager == null) {
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }
        // May return null or empty, which getProviderName turns into the empty string.
        return telephonyManager.getSubscriberId();
    }

    /**
     * 获取手机当前运营信息
     * 移动用户：46000或者46002开头，联通用户：46001开头
     *
     * @param context current context
     * @return 运营商信息
     */
    public static String getProviderName(final Context context) {
        if (telephonyManager == null) {
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }
        String sid = getSubscriberId(context);

        if (!TextUtils.isEmpty(sid)) {
            // Matching is by prefix of the subscriber id: "460021234..." returns "2", "46001..."
            // returns "1" and "46003..." returns "3"; any other prefix or an empty id gives "".
            if (sid.startsWith("46000") || sid.startsWith("46002")) {
                return "2";
            } else if (sid.startsWith("46001")) {
                return "1";
            } else if (sid.startsWith("46003")) {
                return "3";
            }
        }
        return "";
    }

    /**
     * 检查当前设备的网络状态是否可用
     *
     * @param context current context
     * @return true or false
     */
    private static boolean isNetworkAvailable(final Context context) {
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        // Needs an active network that is both available and connected; a null active network, as
        // with no connection at all, yields false.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isAvailable() && activeNetworkInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * gets the current client's version
     *
     * @param context current context
     * @return version info
     */
    public static String getAppVersion(final Context context) {
        String version = "";
        try {
            PackageManager manager = context.getPackageManager();
            // Flag 0 asks only for the basic package info of this app; any failure is printed and
            // leaves the empty string as the result.
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * gets the current client's mac address
     *
     * @param context current client
     * @return the MAC address of current client
     */
    public static String getMacAddress(final Context context) {
        String macAddress = "";
        // Reads the MAC of the Wi-Fi interface; if getConnectionInfo returns null, the result
        // stays the empty string.
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            macAddress = wifiInfo.getMacAddress();
            LogUtil.d("TAG", "mac address is " + macAddress);
        }
        return macAddress;
    }

    /**
     * get current package name of the application
     *
     * @param context current client
     * @return pacakge name
     */
    public static String getAppPackage(final Context context) {
        return context.getPackageName();
    }

    /**
     * gets client current IP address
     *
     * @return the IP address of current client
     */
    private static String getIPAddress(final Context context) {
        String ipAddress = "";
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            int ipInt = wifiInfo.getIpAddress();
            ipAddress = ((ipInt >>> 24) + "." + ((ipInt >> 16) & 0xFF) + "." + ((ipInt >> 8) & 0xFF) + "." + (ipInt & 0xFF));
            LogUtil.d("TAG", "ip address is " + ipAddress);
        }
        return ipAddress;
    }

    /**
     * check whether client has root privilege
     *
     * @return true or false
     */
    private static boolean isRoot() {
        boolean isRoot;
        try {
            // Root is inferred only from an su binary in one of two system paths; any exception
            // during the check counts as not rooted.
            if ((new File("/system/bin/su").exists()) || (new File("/system/xbin/su").exists())) {
                isRoot = true;
            } else {
                isRoot = false;
            }
        } catch (Exception e) {
            isRoot = false;
        }
        return isRoot;
    }

    /**
     * 将IP转换为String
     *
     * @param ip IP地址
     * @return IP地址的字符串
     */
    private static String intToIP(final int ip) {
        return ((ip >>> 24) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + (ip & 0xFF));
    }

    /**
     * @param context context
     * @param name    资产名
     * @param defType type
     * @return 获取内置资产中的id
     */
    public static int getResId(final Context context, final String name, final String defType) {
        Resources resources = context.getResources();
        int id = 0;
        // In guest mode the built-in resource package is searched first. A result of 0 means not
        // found there, so the app's own package is searched next, and 0 is returned if both miss.
        if (SdkSettings.sdkMode == LoginMode.MODE_GUEST) {
            id = resources.getIdentifier(name, defType, "com.snail.o2o00000");// sdk应用内置资产包
        }
        if (id <= 0) {
            id = resources.getIdentifier(name, defType, context.getPackageName());
        }
        return id;
    }

    /**
     * @param context context
     * @param name    name
     * @return 获取内置资产中的layout id
     */
    public static int getLayoutResId(final Context context, final String name) {
        // Same lookup order as getResId with the type fixed to layout; returns 0 when the name is
        // found in neither package.
        return getResId(context, name, "layout");
    }

    /**
     * @param context context
     * @param name    name
     * @return 获取内置资产中的 drawable id
     */
    public static int getDrawableResId(final Context context, final String name) {
        return getResId(context, name, "drawable");
    }

    /**
     * @param dpValue dp value
     * @param ctx     context
     * @return return px value of dip.
     */
    public static int dip2px(final Context ctx, final float dpValue) {
        final float scale = ctx.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 +
        // 0.5 = 5.0, which returns 5.
        return (int) (dpValue * scale + 0.5f);
    }


    /**
     * @return 当前是否为手Store
     */
    private static boolean isStoreSDK() {
        // Each mode predicate is a plain comparison of SdkSettings.sdkMode with one LoginMode
        // value, so at most one of them is true at a time.
        return SdkSettings.sdkMode == LoginMode.MODE_EMAIL;
    }


    /**
     * @return 当前是否为游戏SDK
     */
    private static boolean isGameSDK() {
        return SdkSettings.sdkMode == LoginMode.MODE_PHONE;
    }

    /**
     * @return 当前是否为手游SDK
     */
    public static boolean isHandSDK() {
        return SdkSettings.sdkMode == LoginMode.MODE_SMS;
    }

    /**
     * show toast prompt
     *
     * @param content content of toasted info
     * @param type    type
     */
    private static void showToastWithDuration(final String content, final int type) {
        if (toast == null) {
            // Without an SDK context nothing is shown and the toast stays unset, so a later call
            // tries again.
            Context context = SdkConfig.getInstance().getContext();
            if (context == null) {
                return;
            }
            toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
        } else {
            toast.setText(content);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    /**
     * show toast prompt
     *
     * @param content content of  toasted info
     */
    public static void showToast(final String content) {
        if (toast == null) {
            Context context = SdkConfig.getInstance().getContext();
            if (context == null) {
                return;
            }
            toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
        } else {
            toast.setText(content);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    public static String getDeviceUUID(final Context context) {
        LoginPrefsStore loginPrefsStore;
        // A non-empty stored id is returned directly. Otherwise the fallbacks below run in order,
        // and each writes its result with setSdkUserDataString.
        String deviceUuid = new SharedReader().getSdkDeviceUuid();
        if (!TextUtils.isEmpty(deviceUuid)) {
            LogUtil.d("SnailUtil", "getDeviceUUID from shareUtil");
            return deviceUuid;
        }
        loginPrefsStore = new LoginPrefsStore();

        String seriaID = Build.SERIAL;
        // A serial of four characters or fewer is skipped, and the MAC is tried next.
        if (!TextUtils.isEmpty(seriaID) && (seriaID.length() > 4)) {
            // 先获取设备SERIAL
            loginPrefsStore.setSdkUserDataString(seriaID);
            LogUtil.d("SnailUtil", "getDeviceUUID from SERIAL");
            return seriaID;
        } else {
            String wifiMac = getMacAddress(context);
            // Unlike getCIMEI, the fixed placeholder MAC is not excluded here, so any non-empty
            // MAC is accepted.
            if (!TextUtils.isEmpty(wifiMac)) {
                // 其次获取MAC地址
                loginPrefsStore.setSdkUserDataString(wifiMac);
                LogUtil.d("SnailUtil", "getDeviceUUID from MAC");
                return wifiMac;
            }
        }
        // 若SERIAL和MAC地址都无效的情况下，随机生成一个UUID
        seriaID = UUID.randomUUID().toString();
        loginPrefsStore.setSdkUserDataString(seriaID);
        LogUtil.d("SnailUtil", "getDeviceUUID from random");
        return seriaID;
    }

    private static String getNetworkConnection(final Context context) {
        String networkTypeName = "";
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Mobile data is checked before Wi-Fi, so when both are connected the cellular generation
        // is reported.
        NetworkInfo mGprs = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mGprs != null) {
            android.net.NetworkInfo.State state = mGprs.getState();
            if (state == NetworkInfo.State.CONNECTED) {
                int subType = mGprs.getSubtype();
                // Subtypes map to labels: LTE gives "4G", the older listed ones give "2G", and
                // every other subtype, including unknown ones, gives "3G".
                switch (subType) {
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        networkTypeName = "4G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        networkTypeName = "2G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        networkTypeName = "3G";
                        break;
                    default:
                        networkTypeName = "3G";
                        break;
                }
                return networkTypeName;
            }
        }
        // Reached only when mobile data is absent or not connected; returns "WIFI" when Wi-Fi is
        // connected and "" otherwise.
        NetworkInfo wifiNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetwork != null) {
            android.net.NetworkInfo.State state = wifiNetwork.getState();
            if (state == NetworkInfo.State.CONNECTED) {
                networkTypeName = "WIFI";
            }
        }
        return networkTypeName;
    }

    /**
     * Wraps the number in square brackets, so 42 gives "[42]".
     */
    public static String formatBracketed(final int id) {
        return "[" + id + "]";
    }
}
