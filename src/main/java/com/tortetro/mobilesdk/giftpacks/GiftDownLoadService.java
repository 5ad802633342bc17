/*
 * Downloads one APK in the background, shows its progress in an ongoing notification, and reports
 * start, finish and install events to a server. onStartCommand accepts only the download action
 * with a non-empty url extra, only while external storage was mounted when the service was
 * created, and only if no task exists yet. It then builds the notification, starts DownloadTask
 * and reports status 0. The task streams the file into the cache directory and publishes progress,
 * which updateProgress draws, then hands the file to showResult. showResult replaces the
 * notification with either an error notice or an install prompt. A package-added receiver
 * registered in onCreate reports status 2 and stops the service when one specific package is
 * installed.
 */
package com.tortetro.mobilesdk.giftpacks;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.tortetro.sdkcore.aas.logic.SdkServerUtil;
import com.tortetro.sdkcore.entry.SdkConfig;
import com.tortetro.sdkcore.util.AppUtil;
import com.tortetro.sdkcore.util.LogUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public class GiftDownLoadService extends Service {
	/**
	 * onStartCommand requires this intent action; intents with any other action are ignored.
	 */
	private static String downloadAction = "com.tortetro.giftdownload";
	private static String urlExtraKey = "url";
	
	/**
	 * Set once a download has begun and never reset, so every later start command is ignored for
	 * the life of this service instance.
	 */
	private DownloadTask downloadTask;
	
	private NotificationManager notificationManager;  
    private Notification notification;
    
    private String url;
    /**
     * Read once when the service object is constructed, so storage mounted afterwards is not seen
     * by this instance.
     */
    private boolean sdCardMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    
    private PackageAddedReceiver packageReceiver;
    
	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound, so binding returns no interface.
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// The receiver stays registered for the whole service lifetime, and onDestroy unregisters
		// it, so these two calls must stay paired.
		packageReceiver = new PackageAddedReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addDataScheme("package");
		registerReceiver(packageReceiver, filter);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(packageReceiver);
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, a second start while downloadTask is set, or a different action falls
		// through without starting anything and without stopping the service.
		if (intent != null && downloadTask == null && downloadAction.equals(intent.getAction())) {
			url = intent.getStringExtra(urlExtraKey);
			// Without a URL or mounted storage the service stops itself at once.
			if (!TextUtils.isEmpty(url) && sdCardMounted) {
				initNotification();
				downloadTask = new DownloadTask();
				// The task ignores its argument; the URL comes from the url field.
				downloadTask.execute("");
				reportDownloadStatus(0);
			} else {
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
    /**
     * Builds the ongoing notification from a layout and view ids looked up by name at run time, so
     * the layout must define a view named title. Nothing is posted here; the notification first
     * appears on the first updateProgress call.
     */
    private void initNotification() {  
    	int titleId = AppUtil.getResId(this, "title", "id");
        notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);  
  
        int iconId = AppUtil.getResId(this, "snail_notification_smail", "drawable");  
        notification = new Notification(iconId, "开始下载", System.currentTimeMillis());  
        notification.flags = Notification.FLAG_ONGOING_EVENT;  
          
        RemoteViews contentView = new RemoteViews(getPackageName(),AppUtil.getLayoutResId(this, "snail_download_progress"));
        contentView.setTextViewText(titleId, String.format("正在下载%s", "免商店"));
        notification.contentView = contentView;  
          
        Intent completingIntent = new Intent();  
        // FLAG_UPDATE_CURRENT refreshes an existing matching PendingIntent instead of creating a
        // new one, and FLAG_IMMUTABLE keeps its intent unmodifiable by the receiver.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, completingIntent,  PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);  
        notification.contentIntent = contentIntent;   
    }
    
    /**
     * Writes the percentage into the views named pt and pb and reposts notification id 1. It
     * relies on initNotification having run first, which onStartCommand guarantees by calling it
     * before the task starts.
     */
    private void updateProgress(int progress) {
    	int progressTextId = AppUtil.getResId(this, "pt", "id");
    	int progressbarId = AppUtil.getResId(this, "pb", "id");
    	
    	notification.contentView.setTextViewText(progressTextId, progress + "%");
		notification.contentView.setProgressBar(progressbarId, 100, progress, false);  
        notificationManager.notify(1, notification); 
    }
    
    /**
     * A null file, or a name not ending in apk, counts as failure and gets an error notice.
     * Otherwise status 1 is reported and a sound-enabled notice is posted that opens the installer
     * when tapped. Both branches cancel the progress notice and reuse id 1, so only one entry for
     * this download remains.
     */
    private void showResult(File f) {
    	int iconId = AppUtil.getResId(this, "snail_notification_smail", "drawable");
    	if (f == null || !f.toString().endsWith("apk")) {
    		notificationManager.cancel(1);
    		Notification downloadNotification = new Notification.Builder(getBaseContext()).setSmallIcon(iconId)
    				.setTicker("网络发生错误，已经取消下载,请重新下载").setContentTitle("免商店")
    				.setContentText("网络发生错误，已经取消下载,请重新下载").build();
    		// Auto-cancel replaces the ongoing flag, so the user can dismiss this notice.
    		downloadNotification.flags = Notification.FLAG_AUTO_CANCEL;  
    	    notificationManager.notify(1, downloadNotification);  
    	} else {
    		reportDownloadStatus(1);
    		notificationManager.cancel(1);
    		Notification downloadNotification = new Notification();
    		downloadNotification.flags = Notification.FLAG_AUTO_CANCEL;  
    		downloadNotification.icon = iconId;
    		downloadNotification.tickerText = "免商店";
    		// ACTION_VIEW with the APK MIME type and a file Uri hands the downloaded file to the
    		// system installer. NEW_TASK is needed because the activity is started from outside an
    		// activity context.
    		Intent installApkIntent = new Intent(Intent.ACTION_VIEW);
    		installApkIntent.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");
    		installApkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, installApkIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    		downloadNotification.defaults = Notification.DEFAULT_SOUND;  
    		downloadNotification.audioStreamType = Notification.STREAM_DEFAULT;   
    		// recoverBuilder turns the hand-filled notification back into a Builder, carrying over
    		// its icon, flags and sound defaults while the title, text and tap intent are added.
    		downloadNotification = Notification.Builder.recoverBuilder(getBaseContext(), downloadNotification)
    				.setContentTitle("免商店").setContentText("下载已完成，请点击安装").setContentIntent(pendingIntent).build();
    	    notificationManager.notify(1, downloadNotification);  
    	    
    	    Toast.makeText(getApplicationContext(), "下载已完成，您可以点击通知栏进行安装。", Toast.LENGTH_SHORT).show();
    	}
    }
	
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
    public void onTaskRemoved(Intent rootIntent) {
		// The manager exists only after a download has started. When the app's task is swiped
		// away, the progress notice is removed.
		if (notificationManager != null){            
           notificationManager.cancel(1);
        }            
        super.onTaskRemoved(rootIntent); 
    }
	
	/**
	 * Runs the download on a worker thread. Progress updates and the final result are delivered on
	 * the main thread, where notifications are updated.
	 */
	final class DownloadTask extends AsyncTask<String, Integer, File> {

		@Override
		protected File doInBackground(String... params) {
			return downloadFreestore();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Guards against an empty varargs array before the first value is read.
			if (values == null || values.length == 0) {
				return;
			}
			updateProgress(values[0]);
		}

		@Override
		protected void onPostExecute(File result) {
			super.onPostExecute(result);
			showResult(result);
		}
	
	/**
	 * Saves to a fixed file name in the cache directory, so each download overwrites the previous
	 * file.
	 */
	private File downloadFreestore() {
		return download(url, getCachePath() + "freestore.apk");
	}
	
	/**
	 * Streams the HTTP GET body into saveFileName and returns that file only for status 200. Any
	 * other status, an IOException or an empty url yields null. The output file is opened before
	 * the request is sent.
	 */
	private File download(String url, String saveFileName) {
		if (url.equals("")) {
			return null;
		}
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			int curSize = 0;
			File saveFile = new File(saveFileName);
			fos = new FileOutputStream(saveFile);
			HttpParams httpParameters = new BasicHttpParams();
			httpParameters.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);

			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpGet getReq = new HttpGet(url);
			HttpResponse res = httpClient.execute(getReq);
			if (res != null && res.getStatusLine().getStatusCode() == 200) {
				is = res.getEntity().getContent();

				byte[] buf = new byte[4096];

				int len;
				int fullSize = (int) res.getEntity().getContentLength();
				int lastPro = 0;
				while ((len = is.read(buf)) != -1) {
					curSize += len;
					// The long multiplication keeps curSize * 100 from overflowing int. For
					// example, 524288 bytes of 2097152 gives 52428800 / 2097152 = 25.
					int pro = (int) (curSize * 100L / fullSize);
					// Only even percentages above the last published one are sent, such as 24 then
					// 26, which limits notification updates. A step that lands on an odd value,
					// such as 24 to 27, publishes nothing until 28.
					if (pro % 2 == 0 && pro > lastPro) {
						publishProgress(pro);
						lastPro = pro;
					}
					fos.write(buf, 0, len);

				}
				return saveFile;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Both streams are closed on every path, and a failure while closing is ignored.
			try {
				if (fos != null) {
					fos.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
			}
		}
		return null;
	}
	}
	
	/**
	 * Prefers the app's external cache directory and falls back to the
	 * Android/data/<package>/cache path when that is unavailable. Either result ends in a
	 * separator, so a file name can be appended directly.
	 */
	private String getCachePath() {
		File cacheDir = getExternalCacheDir();

		if(cacheDir == null) {
			return Environment.getExternalStorageDirectory() + "/Android/data/"
					+ getPackageName() + "/cache/";
		} else {
			return cacheDir.getPath() + File.separator;
		}
	}
	
	/**
	 * Receives every package-added broadcast but acts only on one fixed package name. It reports
	 * status 2 and stops the service, and the resulting onDestroy also unregisters this receiver.
	 */
	final class PackageAddedReceiver extends BroadcastReceiver {
	     public void onReceive(Context context, Intent intent) {
	             String packageName = intent.getData().getSchemeSpecificPart();
	             if (packageName.equals("com.tortetro.cjg")) {
	                  reportDownloadStatus(2);
	                  stopSelf();
	             }
	     }
	}
	
	// status: 0 = download started, 1 = download finished, 2 = package installed
	private void reportDownloadStatus(int status) {
		// Sends a fire-and-forget POST with a new client per call, identifying the app, device,
		// network type and status. The reply is only logged and failures are ignored, so a lost
		// report is not retried.
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// Concatenating with an empty string sends the app id as text; the same value is sent
		// again as source.
		params.put("iAppId", SdkConfig.getInstance().getAppId() + "");
		params.put("cImei", AppUtil.getCIMEI(this));
		params.put("cStatus", String.valueOf(status));
		params.put("iNetCate", getNetworkConnection(this));
		params.put("iPlatformId", SdkServerUtil.getPlatformId());
		params.put("cChannel",  SdkServerUtil.getChannel());
        params.put("source", SdkConfig.getInstance().getAppId() + "");
		asyncHttpClient.post("http://api.gamestore.example/store/platform/app/user/download", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				super.onSuccess(statusCode, headers, response);
				try {
					String info = new String(response, "UTF-8");
					LogUtil.d("TAG", "downloadinfo  " + info);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				super.onFailure(statusCode, headers, errorResponse, e);
			}
		});
	}
	
	/**
	 * Maps the connection to a code string. Mobile data that is connected gives 0, and it is
	 * checked first, so it wins when both networks are up. Connected Wi-Fi alone gives 1. No
	 * connection, or any exception, gives 2.
	 */
	private static String getNetworkConnection(Context context) {
		String state = "";
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo gprsNetwork = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (gprsNetwork != null) {
				NetworkInfo.State gprsState = gprsNetwork.getState();
				if (gprsState == NetworkInfo.State.CONNECTED) {
					state = "0";
					return state;
				}
			}
			NetworkInfo wifiNetwork = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (wifiNetwork != null) {
				NetworkInfo.State wifiState = wifiNetwork.getState();
				if (wifiState != NetworkInfo.State.CONNECTED) {
					state = "2";
				} else {
					state = "1";
				}

			} else {
				state = "2";
			}
		} catch (Exception e) {
			state = "2";
		}

		return state;
	}
}
