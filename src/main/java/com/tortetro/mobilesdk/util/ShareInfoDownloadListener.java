/*
 * First step of the share flow, which receives the bytes of the share icon. When the bytes decode,
 * the bitmap is set on the ShareInfo and cached under picName + "_icon" with iconSuffix. Whether
 * or not the icon worked, it then starts the download of picUrl with a ShareBitmapListener that
 * reads this object's package-private fields. Those fields are therefore shared state between the
 * two listeners and must be set before the chain starts.
 */
package com.tortetro.mobilesdk.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.snail.share.ShareInfo;
import com.tortetro.sdkcore.open.DownLoadPicListener;
import com.tortetro.sdkcore.util.ImageUtils;

final class ShareInfoDownloadListener implements DownLoadPicListener {
	/**
	 * The package-private fields are read directly by ShareBitmapListener. iconSuffix and picUrl
	 * are private because only this class uses them.
	 */
	ShareInfo shareInfo;
	Activity activity;
	String picName;
	private String iconSuffix;
	private String picUrl;
	String picSuffix;
	String redPacketJson;
	String shareContent;

	ShareInfoDownloadListener(ShareInfo info, Activity act, String name,
			String iconSuffix, String pUrl, String picSuffix, String redPacketJson, String content) {
		shareInfo = info;
		activity = act;
		picName = name;
		this.iconSuffix = iconSuffix;
		picUrl = pUrl;
		this.picSuffix = picSuffix;
		this.redPacketJson = redPacketJson;
		shareContent = content;
	}

	@Override
	public void result(byte[] bytes) {
		if (bytes != null) {
			Bitmap bitmap = BitmapFactory
					.decodeByteArray(bytes, 0, bytes.length);
			if (bitmap != null) {
				shareInfo.setBitmap(bitmap);
				// The "_icon" suffix on the name keeps the icon's cache name apart from the main
				// picture, which ShareBitmapListener saves under plain picName.
				ImageUtils.saveBitmapToCache(activity, bitmap, picName + "_icon",
						iconSuffix);
			}
		}
		// Runs even when bytes are null or the icon fails to decode, so the main picture is always
		// requested after this callback.
		ImageUtils.downloadPic(picUrl, new ShareBitmapListener(this));
	}

	/**
	 * Empty, so a status-only callback does not start the picture download that result(byte[])
	 * would.
	 */
	@Override
	public void result(int result, String msg) {

	}

}
