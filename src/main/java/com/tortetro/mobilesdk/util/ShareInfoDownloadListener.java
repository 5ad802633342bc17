package com.tortetro.mobilesdk.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.snail.share.ShareInfo;
import com.tortetro.sdkcore.open.DownLoadPicListener;
import com.tortetro.sdkcore.util.ImageUtils;

final class ShareInfoDownloadListener implements DownLoadPicListener {
	ShareInfo shareInfo;
	Activity activity;
	String picName;
	private String cacheDir;
	private String picUrl;
	String bitmapDir;
	String shareTitle;
	String shareContent;

	ShareInfoDownloadListener(ShareInfo info, Activity act, String name,
			String cache, String pUrl, String dir, String title, String content) {
		shareInfo = info;
		activity = act;
		picName = name;
		cacheDir = cache;
		picUrl = pUrl;
		bitmapDir = dir;
		shareTitle = title;
		shareContent = content;
	}

	@Override
	public void result(byte[] bytes) {
		if (bytes != null) {
			Bitmap bitmap = BitmapFactory
					.decodeByteArray(bytes, 0, bytes.length);
			if (bitmap != null) {
				shareInfo.setBitmap(bitmap);
				ImageUtils.saveBitmapToCache(activity, bitmap, picName + "_icon",
						cacheDir);
			}
		}
		ImageUtils.downloadPic(picUrl, new ShareBitmapListener(this));
	}

	@Override
	public void result(int result, String msg) {

	}

}
