/*
 * Collects device and connection facts for the SDK. getDeviceInfo is the main entry point. It
 * gathers the model, CPU name and core count, RAM and storage totals, screen resolution, OS
 * release and two identifiers into one JSON string. The byte totals go through formatSize to
 * become readable strings. getNetworkType separately classifies the active connection as NONE,
 * WIFI, 2G, 3G, 4G or UNKNOWN. The helpers read system services, /proc and /sys, keep no state
 * between calls, and several fall back to an empty string on failure.
 */
package com.tortetro.mobilesdk.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.tortetro.sdkcore.util.AppUtil;
import com.tortetro.sdkcore.util.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public final class PhoneUtilities {

	private static final String TAG = "PhoneUtilities";

	private static float getScreenWidth(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.widthPixels;
	}

	private static float getScreenHeight(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.heightPixels;
	}

	private static int getSimState(Context context) {

		return ((TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE)).getSimState();
	}

	/**
	 * Returns "-" instead of a null or empty subscriber ID, the same placeholder getDeviceInfo
	 * uses for an empty IMEI.
	 */
	private static String getSubscriberId(Context context) {
		String subscriberId = ((TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE))
				.getSubscriberId();
		if (TextUtils.isEmpty(subscriberId)) {
			subscriberId = "-";
		}
		return subscriberId;
	}

	/**
	 * 获取设备联网类型
	 * 
	 * @param context
	 * @return
	 */
	public static String getNetworkType(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the method answers "NONE" before any type check.
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo == null) {
			return "NONE";
		}
		// The type name is compared case-insensitively and only WIFI and MOBILE are handled, so
		// any other type, such as Ethernet, falls through to the final UNKNOWN.
		String activeNetworkType = activeNetInfo.getTypeName();
		if (activeNetworkType.equalsIgnoreCase("WIFI")) {
			return "WIFI";
		}
		if (activeNetworkType.equalsIgnoreCase("MOBILE")) {
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Mobile subtypes are grouped by generation: LTE is 4G; the HSPA, UMTS, EVDO and eHRPD
			// family is 3G; EDGE, GPRS, CDMA, 1xRTT and iDEN are 2G. Any other subtype, including
			// ones from later API levels, is UNKNOWN.
			switch (telephonyManager.getNetworkType()) {
			case TelephonyManager.NETWORK_TYPE_LTE:
				return "4G";
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EHRPD:
				return "3G";
			case TelephonyManager.NETWORK_TYPE_IDEN:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				return "2G";
			default:
				return "UNKNOWN";
			}

		}
		return "UNKNOWN";

	}

	/**
	 * Long form keeps two decimals for values under 100.
	 */
	private static String formatFileSize(Context context, long fileSize) {
		return formatSize(context, fileSize, false);
	}

	/**
	 * Short form uses one decimal under 10 and none from 10 up to 100.
	 */
	private static String formatShortFileSize(Context context, long number) {
		return formatSize(context, number, true);
	}

	/**
	 * Divides by 1024 while the value is above 900, so the unit switches before the number reaches
	 * 1000, and the printed number is at most 900 except in PB. Example: 2,000,000 bytes becomes
	 * 1953.125 KB, then 1.907 MB; that is under 10 and not short, so it prints "1.91MB". A null
	 * context gives an empty string.
	 */
	private static String formatSize(Context context,
			long bytes, boolean isShort) {

		if (context == null) {
			return "";
		}

		String unit = "B";
		float result = bytes;
		if (result > 900) {
			unit = "KB";
			result = result / 1024;
		}
		if (result > 900) {
			unit = "MB";
			result = result / 1024;
		}
		if (result > 900) {
			unit = "GB";
			result = result / 1024;
		}
		if (result > 900) {
			unit = "TB";
			result = result / 1024;
		}
		if (result > 900) {
			unit = "PB";
			result = result / 1024;
		}
		// Precision falls as the value grows: values under 1 always get two decimals and values
		// from 100 up always get one. String.format uses the default locale, so the decimal
		// separator may be a comma.
		String value;
		if (result < 1)
			value = String.format("%.2f", result);
		else if (result < 10) {
			if (!isShort)
				value = String.format("%.2f", result);
			else
				value = String.format("%.1f", result);
		} else if (result < 100) {
			if (isShort)
				value = String.format("%.0f", result);
			else
				value = String.format("%.2f", result);
		} else
			value = String.format("%.1f", result);
		return value + unit;
	}

	/** 获取设备信息 */
	public static String getDeviceInfo(Activity curActivity) {
		// Fields are put in order. If a put throws, the stack trace is printed and the JSON built
		// so far is still returned, so callers may receive fewer keys.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("deviceModel", android.os.Build.MODEL);// 手机型号
			jsonObj.put("cpuName", getCpuName());// CPU 名称
			jsonObj.put("ramSize", getRamSpace(curActivity)); // 内存大小
			jsonObj.put("romSize", getRomSpace(curActivity)); // 磁盘空间
			jsonObj.put("screenResolution", getDisplayResolution(curActivity)); // 分辨率
			jsonObj.put("systemVersion", "Android " + android.os.Build.VERSION.RELEASE); // 系统版本
			jsonObj.put("coreNumber", getCpuCoreNumber()); // CPU核数
			jsonObj.put("deviceId", AppUtil.getDeviceUUID(curActivity)); // deviceID
			// An empty IMEI is stored as "-".
			jsonObj.put("IMEICode", TextUtils.isEmpty(AppUtil.getIMEICode(curActivity))?"-":AppUtil.getIMEICode(curActivity)); 
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj.toString();
	}

	/** 获取设备CPU名称 */
	private static String getCpuName() {
		// Only the first two lines of /proc/cpuinfo are read. From the first line the words after
		// the label and colon are kept; from the second, the words after a two-word label and
		// colon. Each kept word is followed by a space, so results end with a trailing space.
		String path = "/proc/cpuinfo";
		String line = "";
		String cpuInfo[] = { "", "" };

		try {
			FileReader fr = new FileReader(path);
			BufferedReader reader = new BufferedReader(fr, 8192);
			line = reader.readLine();
			String[] tokens = line.split("\\s+");
			for (int i = 2; i < tokens.length; i++) {
				cpuInfo[0] = cpuInfo[0] + tokens[i] + " ";
			}
			line = reader.readLine();
			tokens = line.split("\\s+");
			if (tokens.length > 2) {
				for (int i = 3; i < tokens.length; i++) {
					cpuInfo[1] = cpuInfo[1] + tokens[i] + " ";
				}
			}
			reader.close();
		} catch (IOException e) {
			return "";
		}

		// When the first line is of the form "processor : 0", the first result is "0 ", so the
		// second line's words are returned instead.
		if (cpuInfo[0].startsWith("0")) {
			return cpuInfo[1];
		} else {
			return cpuInfo[0];
		}
	}

	/** CPU核数 */
	private static String getCpuCoreNumber() {
		// Counts entries named cpu0, cpu1 and up under sysfs. Any failure, such as listFiles
		// returning null, yields "".
		try {
			class CpuFilter implements FileFilter {
				@Override
				public final boolean accept(File pathname) {
					// Matches only cpu followed by digits, so sibling entries like cpufreq or
					// cpuidle are not counted.
					if (Pattern.matches("cpu[0-9]+", pathname.getName())) {
						return true;
					}
					return false;
				}
			}
			File dir = new File("/sys/devices/system/cpu/");
			File[] files = dir.listFiles(new CpuFilter());
			return files.length + "";
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/** 获取内存大小 */
	@TargetApi(16)
	private static String getRamSpace(Activity context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		// MemoryInfo.totalMem exists only from API 16, so older systems get an empty string.
		if (Build.VERSION.SDK_INT < 16) {
			return "";
		}
		am.getMemoryInfo(mi);
		String data = formatFileSize(context, mi.totalMem);
		LogUtil.d(TAG, "getRamSpace data is " + data);
		return data;
	}

	/** 获取磁盘空间 */
	@SuppressLint("NewApi")
	private static String getRomSpace(Activity context) {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		// Below API 18 the int getters are used and widened to long; from API 18 on, the long
		// getters are read directly.
		long blockCount = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 ? stat.getBlockCount()
				: stat.getBlockCountLong();
		long blockSize = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 ? stat.getBlockSize()
				: stat.getBlockSizeLong();

		File file = Environment.getExternalStorageDirectory();

		StatFs statFs = new StatFs(file.getPath());
		long blockCount2 = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 ? statFs.getBlockCount()
				: statFs.getBlockCountLong();
		long blockSize2 = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 ? statFs.getBlockSize()
				: statFs.getBlockSizeLong();

		// This sums the data partition and the external storage; emulated external storage lies on
		// the data partition and is counted once.
		long totalSize = blockCount * blockSize
				+ (Environment.isExternalStorageEmulated() ? 0 : blockCount2 * blockSize2);

		String data = formatFileSize(context, totalSize);
		LogUtil.d(TAG, "getRomSpace data is " + data);
		return data;
	}

	/** 获取分辨率 */
	private static String getDisplayResolution(Activity context) {
		String data = "";
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		// Formatted as width*height in pixels, for example 1080*1920.
		data = screenWidth + "*" + screenHeight;
		LogUtil.d(TAG, "getDisplayMetrics data is " + data);
		return data;
	}
}
