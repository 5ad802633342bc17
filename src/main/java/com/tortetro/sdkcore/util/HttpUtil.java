/*
 * Runs HTTP requests and builds download paths on external storage. get and post each start a new
 * thread that calls doHttpAction. It picks an HttpURLConnection GET when there is no parameter
 * string and an HttpClient form POST otherwise, then posts onSuccess or onFailure to the main
 * looper through the shared handler. sendPostRequest, sendPostRequestTime and sendGetRequest
 * block, so they belong on a background thread. download checks external storage and starts a
 * DownloadTask, and getFullPath joins getDirPath and getFileName into one path.
 */
package com.tortetro.sdkcore.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpUtil {

	public static final String TAG = "HttpUtil";

	// 当前类用到的主线程handler
	private static Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * get请求
	 * 
	 * @param urlAddress
	 *            请求地址
	 * @param listener
	 *            回调接口
	 */
	public static void get(final String urlAddress,
			final HttpCallbackListener listener) {
		// A fresh thread per call with no pool or limit; the listener runs on the main thread, not
		// on this one.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Passing a null parameter string is what makes doHttpAction choose GET.
				doHttpAction(urlAddress, null, listener);
			}
		}).start();
	}

	/**
	 * post请求
	 * 
	 * @param urlAddress
	 *            请求地址
	 * @param parameter
	 *            请求参数（以key=value&key2=value2）
	 * @param listener
	 *            回调接口
	 */
	public static void post(final String urlAddress, final String parameter,
			final HttpCallbackListener listener) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				// post needs a non-null parameter string holding at least one key=value; null
				// would switch the request to GET.
				doHttpAction(urlAddress, parameter, listener);
			}
		}).start();

	}

	/**
	 * 下载(异步)
	 * 
	 * @param context
	 *            应用上下文
	 * @param address
	 *            下载地址
	 * @param toDir
	 *            下载到的路径
	 * @param versionName
	 *            文件版本号
	 * @param listener
	 *            下载监听
	 * @return 下载Task对象
	 */
	public static DownloadTask download(Context context, String address,
			String toDir, String versionName, HttpDownloadListener listener) {
		// Without mounted external storage a toast is shown and null returned, so callers must
		// check for null before using the task.
		if (!isMountedSDCard()) {
            AppUtil.showToast("未发现SD卡");
			return null;
		}
		DownloadTask task = new DownloadTask(listener);

		// The three strings reach doInBackground as params[0] to params[2] in this order.
		task.execute(new String[] { address, toDir, versionName });

		return task;
	}

	private static void doHttpAction(final String urlAddress,
			final String parameter, final HttpCallbackListener listener) {
		// Declared final so the main-thread runnables can capture it; each branch assigns it
		// exactly once.
		final String result;
		try {
			if (parameter == null) {
				result = sendGetRequest(urlAddress);
			} else {
				result = sendPostRequest(urlAddress, parameter);
			}
			// Both outcomes are posted to the main looper, so listeners may touch the UI; with a
			// null listener the result is dropped.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (listener != null) {
						listener.onSuccess(result);
					}
				}
			});
		} catch (final Exception e) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (listener != null) {
						// An exception's message can be null, so onFailure may receive a null
						// error string.
						listener.onFailure(e.getMessage(), e);
					}
				}
			});
		}
	}

	/**
	 * httpClient post
	 */
	public static String sendPostRequest(String urlAddress, String parameter)
			throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// With '&', each piece is split on '=': 'a=1&b=&c' gives a=1, b='' and c='' because split
		// drops trailing empty strings, and 'k=x=y' keeps only x as the value.
		if (parameter.contains("&")) {
			String[] keyValuePairs;
			if ((keyValuePairs = parameter.split("&")) != null
					&& keyValuePairs.length > 0) {
				for (String keyValuePair : keyValuePairs) {
					String[] paramsArr;
					String key;
					String value;
					if ((paramsArr = keyValuePair.split("=")).length == 1) {
						key = paramsArr[0];
						value = "";
					} else {
						key = paramsArr[0];
						value = paramsArr[1];
					}
					params.add(new BasicNameValuePair(key, value));
				}
			}
		} else {
			// Without '&' the string must be key=value with a non-empty value: for 'a=' or 'a',
			// paramsArr has one entry and reading [1] throws, which doHttpAction reports through
			// onFailure.
			String[] paramsArr;
			String key = (paramsArr = parameter.split("="))[0];
			String value = paramsArr[1];
			params.add(new BasicNameValuePair(key, value));
		}

		// Keys and values are URL-encoded here as UTF-8, so they must be passed raw; because
		// splitting happens first, a raw '&' or '=' cannot appear inside a value.
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,
				HTTP.UTF_8);
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost request = new HttpPost(urlAddress);
		request.setEntity(entity);
		// 15 seconds to connect and 20 seconds between reads, both given in milliseconds.
		httpClient.getParams().setParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);
		httpClient.getParams().setParameter(
				CoreConnectionPNames.SO_TIMEOUT, 20000);
		HttpResponse response = httpClient.execute(request);

		// The body is returned whatever the status code, so an error page comes back as a normal
		// result.
		return EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
	}

    /**
     * httpClient post
     */
    public static String sendPostRequestTime(String urlAddress, String parameter,int connTime,int readTime)
            throws Exception {
        // Parses the parameter string exactly as sendPostRequest does; only the timeouts differ.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        if (parameter.contains("&")) {
            String[] keyValuePairs;
            if ((keyValuePairs = parameter.split("&")) != null
                    && keyValuePairs.length > 0) {
                for (String keyValuePair : keyValuePairs) {
                    String[] paramsArr;
                    String key;
                    String value;
                    if ((paramsArr = keyValuePair.split("=")).length == 1) {
                        key = paramsArr[0];
                        value = "";
                    } else {
                        key = paramsArr[0];
                        value = paramsArr[1];
                    }
                    params.add(new BasicNameValuePair(key, value));
                }
            }
        } else {
            String[] paramsArr;
            String key = (paramsArr = parameter.split("="))[0];
            String value = paramsArr[1];
            params.add(new BasicNameValuePair(key, value));
        }

        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,
                HTTP.UTF_8);
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost request = new HttpPost(urlAddress);
        request.setEntity(entity);
        // connTime and readTime are in milliseconds; HttpClient treats 0 as no timeout.
        httpClient.getParams().setParameter(
                CoreConnectionPNames.CONNECTION_TIMEOUT, connTime);
        httpClient.getParams().setParameter(
                CoreConnectionPNames.SO_TIMEOUT, readTime);
        HttpResponse response = httpClient.execute(request);

        return EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
    }

	/**
	 * httpUrlConnection get
	 */
	public static String sendGetRequest(String urlAddress) throws Exception {

		HttpURLConnection connection = null;

		BufferedReader reader = null;
		try {
			URL url;
			url = new URL(urlAddress);

			connection = (HttpURLConnection) url.openConnection();
			// A form Content-Type is set even though a GET sends no body.
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(20000);
			connection.connect();

			// For a status of 400 or above this throws IOException, which doHttpAction turns into
			// onFailure.
			InputStream in = connection.getInputStream();

			// Bytes are decoded with the platform default charset, unlike the POST path, which
			// uses UTF-8.
			reader = new BufferedReader(new InputStreamReader(in));

			StringBuilder response = new StringBuilder();
			String line = "";

			// readLine strips line breaks, so a body with lines 'a' and 'b' comes back as 'ab'.
			while ((line = reader.readLine()) != null) {
				response.append(line);
			}

			return response.toString();
		} finally {
			// Running in finally closes the stream and disconnects whether the method returns or
			// throws.
			if (reader != null) {
				reader.close();
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * 是否装载SD卡
	 */
	public static boolean isMountedSDCard() {
		if (Environment.MEDIA_MOUNTED
				.equals(Environment.getExternalStorageState())) {
			return true;
		}
		return false;
	}

	/**
	 * 获取全路径
	 * 
	 * @param toDir
	 *            路径
	 * @param urlPath
	 *            下载地址
	 * @param versionName
	 *            文件的版本号
	 * @return 全路径
	 */
	public static String getFullPath(String toDir, String urlPath,
			String versionName) {
		// Example: toDir 'dl', a URL ending in '/game.apk' and version '1.2' give the external
		// root plus '/dl/game-1.2.apk'; getDirPath also creates the directory.
		String fullPath = getDirPath(toDir) + "/"
				+ getFileName(urlPath, versionName);
		// Collapses a doubled slash such as the one produced when toDir ends with '/'.
		fullPath = fullPath.replace("//", "/");

		return fullPath;
	}

	/**
	 * 异步下载类
	 * 
	 * */
	public static final class DownloadTask extends
			AsyncTask<String, Integer, String> {

		private HttpDownloadListener listener;

		private Exception error;

		private boolean interrupted;

		public DownloadTask(HttpDownloadListener listener) {
			this.listener = listener;
		}

		@Override
		protected String doInBackground(String... params) {
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Only the first value is forwarded as the progress count.
			int count = values[0];

			if (listener != null) {
				listener.onProgress(count);
			}
		}

		/**
		 * Runs on the main thread with doInBackground's return value; a null result reports
		 * nothing, not even onFailure.
		 */
		@Override
		protected void onPostExecute(String result) {
			// 下载完成回调结果地址
			if (result != null && listener != null) {
				listener.onCompleted(result);
			}
		}

		/**
		 * 回调下载完成结果
		 * */
		private void reportCompleted(String result) {
			// Same check as onPostExecute, but the listener runs on whichever thread calls this.
			if (result != null && listener != null) {
				listener.onCompleted(result);
			}
		}

		/**
		 * 更新下载状态
		 * */
		private void reportProgress(Integer... values) {
			// Like onProgressUpdate, forwards only the first value, on the calling thread.
			int count = values[0];

			if (listener != null) {
				listener.onProgress(count);
			}
		}

		private void interrupt() {
		}

		private static String defaultResult() {
			return null;
		}

	}

	/**
	 * 获取文件名
	 * 
	 * @param urlPath
	 *            下载地址
	 * @return 文件名
	 */
	public static String getFileName(String urlPath, String versionName) {
		String fileName = null;
		if (TextUtils.isEmpty(urlPath)) {
			return fileName;
		}
		int startIndex = urlPath.lastIndexOf("/");
		int endIndex = urlPath.lastIndexOf(".");

		if (startIndex == -1 || endIndex < startIndex) {
			return fileName;
		}

		String fileString = urlPath.substring(startIndex + 1, endIndex);
		String extString = urlPath.substring(endIndex);

		fileName = fileString + "-" + versionName + extString;

		return fileName;
	}

	/**
	 * 存放图片的文件夹名
	 */
	public static final String PIC_DIR = "pic";

	/**
	 * 获取存放文件夹的地址
	 * 
	 * @param dirName
	 *            (外部存储器下)文件夹名
	 * @return 完整文件夹的地址
	 */
	public static String getDirPath(String dirName) {
		// The directory sits under the external storage root, and the path is returned whether or
		// not mkdirs succeeds.
		String dir = Environment.getExternalStorageDirectory().getPath() + "/"
				+ dirName;
		File dirFile = new File(dir);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		return dir;
	}

	/**
	 * http请求回调接口
	 */
	public static interface HttpCallbackListener {

		/** 成功结果 */
		void onSuccess(String result);

		/** 回调失败结果 */
		void onFailure(String error, Throwable e);

	}

	/**
	 * 下载回调接口
	 */
	public static interface HttpDownloadListener {

		/** 下载进度 */
		void onProgress(int progress);

		/** 下载完成 */
		void onCompleted(String filePath);

		/** 下载失败 */
		void onFailure(String error, Throwable e);
	}
}
