/*
 * Second step of the share flow, which receives the bytes of the main share picture. A null byte
 * array does nothing, and bytes that do not decode into a bitmap show a toast. A decoded bitmap is
 * saved to cache under the owner's picName and picSuffix. Only if that save succeeds does it open
 * a ShareRedDialog, built from the bitmap and the owner's red-packet JSON, share info and share
 * content.
 */
package com.tortetro.mobilesdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tortetro.mobilesdk.share.ShareRedDialog;
import com.tortetro.sdkcore.open.DownLoadPicListener;
import com.tortetro.sdkcore.util.AppUtil;
import com.tortetro.sdkcore.util.ImageUtils;

final class ShareBitmapListener implements DownLoadPicListener {

	/**
	 * Supplies the activity, file name parts and share data. Its shareInfo may already carry the
	 * icon bitmap set in the first step.
	 */
	private ShareInfoDownloadListener owner;

	ShareBitmapListener(ShareInfoDownloadListener helper) {
		owner = helper;
	}

	@Override
	public void result(byte[] bytes) {
		if (bytes != null) {
			Bitmap bitmap = BitmapFactory
					.decodeByteArray(bytes, 0, bytes.length);
			if (bitmap == null) {
				// The text equals UiTexts.UI_TEXT_34 but is written out here.
				AppUtil.showToast("无法解析资源");
			} else {
				boolean result = ImageUtils.saveBitmapToCache(owner.activity,
						bitmap, owner.picName, owner.picSuffix);
				// When saveBitmapToCache reports false, no dialog is shown and no message is
				// given.
				if (result) {
					// 红包分享对话框
                    ShareRedDialog dialog = new ShareRedDialog(owner.activity,
                            bitmap, owner.redPacketJson, owner.shareInfo,
                            owner.shareContent);
					dialog.show();
				}
			}
		}
	}

	/**
	 * The status callback ignores its arguments, so no toast or dialog comes from this path.
	 */
	@Override
	public void result(int result, String msg) {

	}

}
