/*
 * Fetches an app update in a background service and shows its progress in a notification. It
 * either downloads a binary patch and applies it to the installed APK, or downloads the full APK.
 * On creation it builds cache paths and, unless UpdateDialog already holds an update model, posts
 * the package name and version code to the update server. A non-empty reply stores the last model
 * in UpdateDialog and starts a DownloadTask. A start with the download action also starts one.
 * handleDownloadResult checks the result's MD5, sets UpdateDialog's state and shows either an
 * error notification or one that opens the installer.
 */
package com.tortetro.mobilesdk.update;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.tortetro.fastdev.util.PatchUtils;
import com.tortetro.sdkcore.aas.logic.AccessRequestParams;
import com.tortetro.sdkcore.aas.logic.SdkServerUtil;
import com.tortetro.sdkcore.util.AppUtil;
import com.tortetro.sdkcore.util.LogUtil;
import com.tortetro.sdkcore.util.Md5Utils;
import com.loopj.android.http.AsyncHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;

/**
 * 更新服务类
 */
public class UpdateService extends Service {
	private static String TAG = UpdateService.class.getSimpleName();
	private static String DOWNLOAD_ACTION = "com.tortetro.download";

	/**
	 * Evaluated once, when the service object is built; if storage is not mounted, onCreate stops
	 * before any path is set.
	 */
	private boolean externalStorageMounted = Environment.getExternalStorageState().equals(
			Environment.MEDIA_MOUNTED);

	String apkPath;
	private String sourceApkPath;
	private String patchPath;

	UpdateModel updateModel = null;
	String packageName;

	private Bitmap appIcon;
	private Notification notification;
	private NotificationManager notificationManager;

	@Override
	public void onCreate() {
		super.onCreate();
		if (!externalStorageMounted) {
			this.stopSelf();
			return;
		}

		// The patched output and the full download share this one path, so a full download after a
		// failed patch overwrites it.
		apkPath = getCacheDirPath() + "update.apk";
		patchPath = getCacheDirPath() + "update.patch";
		// Path of the installed APK; its MD5 decides whether the server's patch applies, and it is
		// the base the patch is applied to.
		sourceApkPath = getApplicationContext().getPackageResourcePath();
		packageName = getPackageName();

		// 已检查过更新（再次下载时由 UpdateDialog 启动）则不再检查
		updateModel = UpdateDialog.updateModel;
		// When a model already exists nothing starts here; the download then begins only through
		// onStartCommand with the download action.
		if (updateModel == null) {
			requestPatchUpdate();
		}
	}
	/**
	 * 获取增量更新
	 * 
	 */
	private void requestPatchUpdate() {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);
			String currentVersionCode = pi.versionCode + "";
			Drawable icon = pm.getApplicationIcon(packageName);
			// Only bitmap drawables are used; for any other drawable appIcon stays null and the
			// layout keeps its own image.
			if (icon instanceof BitmapDrawable) {
				appIcon = ((BitmapDrawable) icon).getBitmap();
			}
			AsyncHttpClient ahc = new AsyncHttpClient();

			AccessRequestParams packageParams = new AccessRequestParams();
			packageParams.addParam("cPackages", packageName);
			packageParams.addParam("iVersioncodes", currentVersionCode);
			packageParams.addParam("iPlatformId", SdkServerUtil.getPlatformId());
			packageParams.addParam("cAppType", "1");
			packageParams.prepareRequest();
			LogUtil.d(TAG, "update data is " + packageParams.toString());
			ahc.post("https://api.update.example/store/platform/app/patch/list", packageParams,
					new AsyncHttpResponseHandlerParser(UpdateModel.class) {
						@Override
						protected void onSuccess(String content, BaseData bd) {
							// A missing body or list ends the service without showing a
							// notification.
							if (bd == null || bd.getListData() == null) {
								stopSelfService();
								return;
							}
							int count = bd.getListData().length;
							if (count == 0) {
								stopSelfService();
								return;
							}
							// Each iteration overwrites updateModel, so with three entries the
							// third one is used.
							for (BaseModel model : bd.getListData()) {
								updateModel = (UpdateModel) model;
							}
							if (updateModel != null) {
								// Published so that a later creation of the service finds the
								// model and skips the server request.
								UpdateDialog.updateModel = updateModel;
								// Must run before the task starts, because onProgressUpdate and
								// updateProgress use the notification and manager fields it sets.
								showDownloadNotification();
								//开启下载任务
								new DownloadTask().execute("");
							} else {
								stopSelfService();
							}
						}

						@Override
						protected void onFailure(int statusCode, String content) {
							stopSelfService();
						}

					});
		} catch (PackageManager.NameNotFoundException e) {
			// Without package info there is no version to send, so the service stops.
			LogUtil.e(TAG, e.getMessage(), e);
			this.stopSelf();
		}

	}

	/**
	 * 关闭服务
	 * 
	 */
	void stopSelfService() {
		this.stopSelf();
	}

	/**
	 * 申请一个异步任务
	 */
	final class DownloadTask extends AsyncTask<String, Integer, File> {

		@Override
		protected File doInBackground(String... params) {
			// A single value is a percentage; updateProgress(0) shows 0% with an indeterminate
			// bar. Nothing is downloaded unless cUpdate is 1.
			publishProgress(0);
			// 是否需要更新
			if (updateModel.getcUpdate() == 1) {
				// 原MD5
				String sourceMD5 = getFileMd5(new File(sourceApkPath));
				// 是否覆盖符合
				if (updateModel.getcPatch() == 1 && updateModel.getcPreMd5().equals(sourceMD5)) {
					// Taken only when the server offers a patch (cPatch 1) and its expected
					// pre-patch MD5 equals the installed APK's MD5; otherwise the full APK is
					// fetched.
					File patchFile = downloadFile(updateModel.getcDiffUrl(), patchPath);
					// The pair (100, -1) tells onProgressUpdate to show the verifying text and
					// hide the bar.
					publishProgress(100, -1);
					// A patch whose MD5 differs from cDiffMd5 is never applied; a toast is shown
					// and the full APK is downloaded instead.
					if (updateModel.getcDiffMd5().equals(getFileMd5(patchFile))) {
						// The patch tool combines the installed APK and the patch into apkPath;
						// the result is kept only if it returns 0 and the output matches cMd5.
						int ret = PatchUtils.patch(sourceApkPath, patchPath, apkPath);
						File apkFile = new File(apkPath);
						File patch = new File(patchPath);
						// The patch file is deleted whether or not the patch succeeded.
						patch.delete();
						if ((ret == 0) && (getFileMd5(apkFile).equals(updateModel.getcMd5()))) {
							return new File(apkPath);
						}
					} else {
						AppUtil.showToast("差分包下载错误，即将重新下载安装文件");
					}
					// Reached when patching fails or the output MD5 differs, so every patch
					// failure falls back to a full download.
					return downloadFile(updateModel.getcDownloadUrl(), apkPath);
				} else {
					// 直接下载apk
					return downloadFile(updateModel.getcDownloadUrl(), apkPath);
				}
			}
			// Null means no update; handleDownloadResult treats it as a failure.
			return null;
		}

		/**
		 * 下载文件到本地
		 * 
		 * @param updateUrl
		 *            网络文件路径
		 * @param fileName
		 *            下载时保存的文件路径
		 * @return 下载好的文件
		 */
		private File downloadFile(String updateUrl, String fileName) {
			// An empty URL yields null without touching the target file.
			if (updateUrl.equals("")) {
				return null;
			}
			LogUtil.d(TAG, "updateUrl:" + updateUrl);
			// The second value is a mode marker: -2 means a full APK download and -1 means a patch
			// download.
			if (updateUrl.endsWith(".apk")) {
				publishProgress(0,-2);
			} else {
				publishProgress(0,-1);
			}
			FileOutputStream fos = null;
			InputStream is = null;
			try {
				File apkFile = new File(fileName);
				if (!apkFile.getParentFile().exists()) {
					apkFile.getParentFile().mkdirs();
				}
				// The file is opened, and so truncated, before the request is sent, so a failed
				// request leaves it empty or partial.
				fos = new FileOutputStream(apkFile);
				HttpParams httpParams = new BasicHttpParams();
				httpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
				HttpClient client = new DefaultHttpClient(httpParams);
				HttpGet httpGet = new HttpGet(updateUrl); // 建立一个Get对象
				HttpResponse response = null;
				int percent = 0;
				if ((response = client.execute(httpGet)) != null) {
					// Any status other than 200 returns null, which leads to the failure
					// notification.
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						is = response.getEntity().getContent(); // 获得返回的输入流
						byte[] buf = new byte[4096];
						int len = 0;
						long total = 0;
						long lengthOfFile = response.getEntity().getContentLength();
						int oldPercent = 0;
						while ((len = is.read(buf)) != -1) {
							total += len;
							oldPercent = percent;
							// Worked example: with a length of 2,000,000 bytes, after 40,960 bytes
							// total*100/length gives 2, so 2 is published.
							percent = (int) (total * 100 / lengthOfFile);
							// Only rising values are published, so each percentage reaches the UI
							// at most once.
							if (percent != oldPercent && percent > oldPercent) {
								publishProgress(percent);
							}
							fos.write(buf, 0, len);
						}
						// The file is returned once the stream ends; its contents are judged later
						// by MD5 in handleDownloadResult.
						return apkFile;
					} else {
						return null;
					}
				} else {
					return null;
				}
			} catch (IOException e) {
				// An I/O error falls through to the final return null after the streams are
				// closed.
				e.printStackTrace();
			} finally {
				// Close errors are ignored so that they cannot replace the method's result.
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

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (values == null || values.length == 0) {
				return;
			}
			// Two-value calls come from downloadFile and doInBackground; they set the status text
			// before the percentage is applied.
			if (values.length == 2) {
				int content_tv = AppUtil.getResId(UpdateService.this, "content_tv", "id");
				int pt = AppUtil.getResId(UpdateService.this, "pt", "id");
				int pb = AppUtil.getResId(UpdateService.this, "pb", "id");
				notification.contentView.setViewVisibility(pt, View.VISIBLE);
				notification.contentView.setViewVisibility(pb, View.VISIBLE);
				if (values[1] == -1) {
					// (0, -1) labels a patch download; (100, -1) shows the verifying state and
					// returns without touching the bar.
					if (values[0] == 0) {
						notification.contentView.setTextViewText(content_tv, "正在下载增量更新包");
					} else if (values[0] == 100) {
						notification.contentView.setTextViewText(content_tv, "正在验证...");
						notification.contentView.setViewVisibility(pt, View.GONE);
						notification.contentView.setViewVisibility(pb, View.GONE);
						notificationManager.notify(1, notification);
						return;
					}
				} else if (values[1] == -2) {
					notification.contentView.setTextViewText(content_tv, "正在下载中...");
				}

			}
			// Single values, and markers other than (100, -1), update the percentage text and bar
			// and repost the notification.
			updateProgress(values[0]);
			
		}

		@Override
		protected void onPostExecute(File file) {
			super.onPostExecute(file);
			// Runs on the main thread, so handleDownloadResult may touch notifications and show a
			// toast.
			handleDownloadResult(file);
		}

	}

	/**
	 * 显示下载的Notification
	 */
	private void showDownloadNotification() {
		int title = AppUtil.getResId(UpdateService.this, "title", "id");
		int content_tv = AppUtil.getResId(UpdateService.this, "content_tv", "id");
		int time_tv = AppUtil.getResId(UpdateService.this, "time_tv", "id");

		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		/* 创建一个通知 */
		int icon = AppUtil.getResId(UpdateService.this, "snail_notification_smail", "drawable");

		notification = new Notification(icon, "开始下载", System.currentTimeMillis());
		// An ongoing event stays in the shade until it is cancelled.
		notification.flags = Notification.FLAG_ONGOING_EVENT;

		RemoteViews rv = new RemoteViews(getPackageName(), AppUtil.getLayoutResId(this, "snail_download_progress"));
		if (appIcon != null) {
			rv.setImageViewBitmap(AppUtil.getResId(UpdateService.this,"n_icon","id"), appIcon);
		}
		rv.setTextViewText(title, updateModel.getsAppName());
		rv.setTextViewText(content_tv, "准备下载中...");
		rv.setTextViewText(time_tv, new SimpleDateFormat("HH:mm").format(new Date()));
		notification.contentView = rv;
		/* 设置显示通知时的动作 */
		Intent notificationIntent = new Intent();
		// The intent is empty, so tapping the progress notification opens no specific screen. The
		// notification is first posted by updateProgress, not here.
		notification.contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

	}
	/**
	 * 更新进度条
	 * @param progress
	 */
	private void updateProgress(int progress){
		int pt = AppUtil.getResId(UpdateService.this, "pt", "id");
		int pb = AppUtil.getResId(UpdateService.this, "pb", "id");
		notification.contentView.setTextViewText(pt, progress+"%");
		// The bar is indeterminate only at 0%. Id 1 is shared with the result notifications and
		// onTaskRemoved.
		notification.contentView.setProgressBar(pb, 100, progress, progress == 0);
		notificationManager.notify(1, notification);
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			// Builds a new progress notification and task; it uses the updateModel read from
			// UpdateDialog in onCreate.
			if (DOWNLOAD_ACTION.equals(action)) {
				showDownloadNotification();
				new DownloadTask().execute("");
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		// The manager is null when no notification has been shown yet.
		if (notificationManager != null) {
			notificationManager.cancel(1);
		}
		super.onTaskRemoved(rootIntent);
	}

	/*
	 * 整理下载结果
	 */
	private void handleDownloadResult(File file) {
		int icon = AppUtil.getResId(UpdateService.this, "snail_notification_smail", "drawable");

		// Failure means no file, a name not ending in "apk", or an MD5 that differs from the
		// model's cMd5.
		if (null == file || !file.toString().endsWith("apk")
				|| !getFileMd5(file).equals(updateModel.getcMd5())) {
			//网络发生错误，已经取消下载，登录后可在 UpdateDialog 中重新下载
			UpdateDialog.updateState = 0;
			// The ongoing progress notification is cancelled first and then replaced, under the
			// same id, by one the user can dismiss.
			notificationManager.cancel(1);
			Notification notification = new Notification.Builder(getBaseContext()).setSmallIcon(icon)
					.setTicker("网络发生错误，已经取消下载,请重新下载").setContentTitle(updateModel.getsAppName())
					.setContentText("网络发生错误，已经取消下载,请重新下载").build();
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notificationManager.notify(1, notification);
		} else {
			//下载完成
			UpdateDialog.updateState = 1;
			// State 1 and the file let UpdateDialog offer installation later.
			UpdateDialog.apkFile = file;
			notificationManager.cancel(1);

			int title = AppUtil.getResId(UpdateService.this, "title", "id");
			int content_tv = AppUtil.getResId(UpdateService.this, "content_tv", "id");
			int time_tv = AppUtil.getResId(UpdateService.this, "time_tv", "id");
			int pt = AppUtil.getResId(this, "pt", "id");
			int pb = AppUtil.getResId(this, "pb", "id");

			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			/* 创建一个通知 */
			Notification notification = new Notification(icon, "下载完成", System.currentTimeMillis());
			notification.flags = Notification.FLAG_AUTO_CANCEL;

			RemoteViews rv = new RemoteViews(getPackageName(), AppUtil.getLayoutResId(this, "snail_download_progress"));
			if (appIcon != null) {
				rv.setImageViewBitmap(AppUtil.getResId(UpdateService.this,"n_icon","id"), appIcon);
			}
			rv.setTextViewText(title, updateModel.getsAppName());
			rv.setTextViewText(content_tv, "下载已完成，请点击安装");
			rv.setTextViewText(time_tv, new SimpleDateFormat("HH:mm").format(new Date()));
			rv.setViewVisibility(pt, View.GONE);
			rv.setViewVisibility(pb, View.GONE);
			notification.contentView = rv;

			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Opens the downloaded file with the package-archive MIME type, so tapping the
			// notification starts the installer.
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent contentIntent = PendingIntent.getActivity(UpdateService.this, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			
			notification.defaults = Notification.DEFAULT_SOUND;// 在通知的时候播放声音(默认的通知声音)
			notification.audioStreamType = Notification.STREAM_DEFAULT;// 使用默认的设置

			notification.contentIntent = contentIntent;
			/* 发出通知 */
			// 下载完后点击安装
			notificationManager.notify(1, notification);

			Toast.makeText(getApplicationContext(), "下载已完成，您可以点击通知栏或重启应用进行安装。", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 获取文件的md5值
	 * 
	 * @return 文件的Md5值
	 */
	static String getFileMd5(File sFile) {
		String md5 = Md5Utils.md5OfFile(sFile);
		// A null result becomes an empty string, so callers can call equals on it without a null
		// check.
		if (md5 == null) {
			return "";
		}
		return md5;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private String getCacheDirPath(){
		String cacheDirPath = null;
		File extCacheDir = getExternalCacheDir();
		// Without an app-specific external cache dir, the path is built by hand from the external
		// storage root.
		if(extCacheDir==null){
			cacheDirPath = Environment.getExternalStorageDirectory() + "/Android/data/" + getPackageName() + "/cache/";
		}else{
			cacheDirPath = extCacheDir.getPath()+File.separator;
		}

		// Always ends with a separator, so callers append file names directly.
		return cacheDirPath;
	}
}
