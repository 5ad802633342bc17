/*
 * Static helpers over the app's default SharedPreferences, plus a small plain-text file store on
 * external storage. Each save opens an editor, puts one value and commits synchronously; each read
 * returns the caller's default when the key is absent. The file pair maps a key to a file under a
 * fixed folder, writing and reading the whole value. It does nothing, or returns null, when that
 * storage is not mounted. Cookie clearing wipes the WebView cookie store as a whole.
 */
package com.tortetro.sdkcore.localdata.sharedprefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

/**
 * SharedPreferences存取帮助类
 */
public final class SharedPrefsHelper {
	/**
	 * 存储一个boolean值
	 * 
	 * @param context
	 *            上下文
	 * @param key
	 *            参数
	 * @param value
	 *            值
	 */
	public static void save(Context context, String key, boolean value) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();

		editor.putBoolean(key, value);
		// commit writes synchronously and its success flag is dropped, so a failed write goes
		// unnoticed.
		editor.commit();
	}

	/**
	 * Private, like the float read, so float values cannot be reached from outside this class.
	 */
	private static void save(Context context, String key, float value) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();

		editor.putFloat(key, value);
		editor.commit();
	}

	/**
	 * 存储int值
	 * 
	 * @param context
	 *            上下文
	 * @param key
	 *            参数
	 * @param value
	 *            值
	 */
	public static void save(Context context, String key, int value) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();

		editor.putInt(key, value);
		editor.commit();
	}

	public static void save(Context context, String key, long value) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();

		editor.putLong(key, value);
		editor.commit();
	}

	/**
	 * 存储String值
	 * 
	 * @param context
	 *            上下文
	 * @param key
	 *            参数
	 * @param value
	 *            值
	 */
	public static void save(Context context, String key, String value) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();

		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * 读取boolean值
	 * 
	 * @param context
	 *            上下文
	 * @param key
	 *            参数
	 * @param defValue
	 *            默认值
	 * 
	 * @return boolean值
	 */
	public static boolean read(Context context, String key, boolean defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
	}

	private static float read(Context context, String key, float defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getFloat(key, defValue);
	}

	/**
	 * 读取Int值
	 * 
	 * @param context
	 *            上下文
	 * @param key
	 *            参数
	 * @param defValue
	 *            默认值
	 * 
	 * @return int值
	 */
	public static int read(Context context, String key, int defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defValue);
	}

	public static long read(Context context, String key, long defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getLong(key, defValue);
	}

	/**
	 * 读取String值
	 * 
	 * @param context
	 *            上下文
	 * @param key
	 *            参数
	 * @param defValue
	 *            默认值
	 * 
	 * @return the String
	 */
	public static String read(Context context, String key, String defValue) {
		// Only this read guards a null context, and it returns "" rather than defValue; the other
		// reads pass null straight to PreferenceManager.
		if (context == null)
			return "";
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue);
	}

	/**
	 * 读取文件
	 */
	public static String readFile(String key, String defValue) {
		// Returns null when storage isn't mounted, the file is missing, or reading fails.
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			File file = getFile(key);

			if (file.exists()) {

				BufferedReader br = null;
				try {
					br = new BufferedReader(new FileReader(file));
					StringBuilder builder = new StringBuilder();
					String line;
					// readLine drops line breaks, so "a\nb" on disk comes back as "ab".
					while ((line = br.readLine()) != null)
						builder.append(line);

					br.close();
					return builder.toString();
				} catch (IOException ex) {
					ex.printStackTrace();
				}

			}
		}

		return null;
	}

	public static void writeFile(String key, String value) {
		String state = Environment.getExternalStorageState();

		if (state.equals(Environment.MEDIA_MOUNTED)) {
			File file = getFile(key);

			// Creates the folder chain first so that createNewFile and the stream below have a
			// parent; a key containing slashes adds subfolders.
			file.getParentFile().mkdirs();

			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			FileOutputStream fOut = null;
			try {
				// Opening the stream truncates earlier content, so each successful write replaces
				// the whole previous value.
				fOut = new FileOutputStream(file);

				// Encoded with the platform default charset, the same one FileReader uses when
				// reading it back.
				fOut.write(value.getBytes());

				fOut.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}

	public static File getFile(String key) {
		// The key is appended verbatim to a fixed path under the external storage root; for
		// example, key "x" gives <root>/snail/mobilesdk/x.
		String savePath = Environment.getExternalStorageDirectory() + "/snail/mobilesdk/" + key;
		File file = new File(savePath);
		return file;
	}

	/**
	 * 清除指定Key值
	 * 
	 * @param context
	 *            上下文
	 * @param key
	 *            参数
	 */
	public static void clear(Context context, String key) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();

		editor.remove(key);
		editor.commit();
	}

	public static void clearCookie(Context context) {
		// The sync manager instance is created before CookieManager is used; removeAllCookie then
		// clears every cookie, not just those of one site.
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
	}
}
