/*
 * A Runnable that LoginPrefsStore starts on its own thread: run passes the URL to
 * ImageUtils.downloadPic, decodes the returned bytes into a Bitmap and caches it in shared
 * preferences as Base64, and ignores the failure callback.
 */
package com.tortetro.sdkcore.localdata.sharedprefs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tortetro.sdkcore.open.DownLoadPicListener;
import com.tortetro.sdkcore.util.ImageUtils;

final class HeadIconDownloader implements Runnable {
    final LoginPrefsStore store;
	private String url;

    HeadIconDownloader(LoginPrefsStore store, String url) {
        this.store = store;
        this.url = url;
    }

    @Override
    public final void run() {
		ImageUtils.downloadPic(url, new DownLoadPicListener() {

					@Override
					public void result(byte[] result) {
						Bitmap bitMap = BitmapFactory.decodeByteArray(result, 0,
								result.length);
						// The key suffix is the account id read when the bytes arrive, not when
						// the thread started.
						SharedPrefsHelper.save(store.context,
								"c_headIcon" + new SharedReader().getAccountId(),
								ImageUtils.bitmapToBase64(bitMap));
					}

					@Override
					public void result(int flag, String msg) {
					}
				});
	}
}
