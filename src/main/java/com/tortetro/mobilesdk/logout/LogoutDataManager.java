/*
 * Downloads the logout advertisement pictures listed in the JSON array from SdkConfig's logout ads
 * string and caches them as one file of Base64 images joined by a separator, then rebuilds ad
 * items from that file. updateLogoutAdCache compares the configured string with the copy saved in
 * shared prefs and with the cache file. When either differs, it deletes the old files and fetches
 * the pictures one at a time on a background thread. Each PicDownloadCallback hands the growing
 * text and the remaining URL list to the next one. The last callback writes the file and saves the
 * config string, so later calls skip the download.
 */
package com.tortetro.mobilesdk.logout;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.tortetro.sdkcore.entry.SdkConfig;
import com.tortetro.sdkcore.localdata.sharedprefs.LoginPrefsStore;
import com.tortetro.sdkcore.localdata.sharedprefs.SharedReader;
import com.tortetro.sdkcore.open.DownLoadPicListener;
import com.tortetro.sdkcore.util.AppUtil;
import com.tortetro.sdkcore.util.DebugLog;
import com.tortetro.sdkcore.util.ImageUtils;
import com.tortetro.sdkcore.util.LogUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public final class LogoutDataManager {
    private String TAG = "SNAIL_LogoutDataManager";
    private String logoutAdFileName = "logout_ad";
    private String logoutAdTmpFileName = "logout_ad.tmp";
    private String picSeparator;

	/**
	 * Returns at once when no ads are configured. It also skips the download only when the saved
	 * string is non-empty, the cache file exists and the saved string equals the configured one.
	 */
	public final void updateLogoutAdCache() {
		if (TextUtils.isEmpty(SdkConfig.getInstance().getLogoutAds())) {
			return;
		}
		if (!TextUtils.isEmpty(new SharedReader().getCachedLogoutAds()) && hasCachedAd() && SdkConfig.getInstance().getLogoutAds().equals(new SharedReader().getCachedLogoutAds())) {
			DebugLog.d(this.TAG, "==================== no need downpic");
			return;
		}
		// Deleting before the download starts makes loadLogoutAds fall back to the default picture
		// rather than pair the previous images with the new config.
		clearCachedAd();
		new Thread(new Runnable(){
			public final void run() {
				try {
					JSONArray array = new JSONArray(SdkConfig.getInstance().getLogoutAds());
					// URLs are kept in JSON order because loadLogoutAds matches image i with array
					// entry i.
					List list = new ArrayList();
					for (int i = 0; i < array.length(); i++) {
						String picUrl = array.getJSONObject(i).optString("picUrl", "");
						if (!TextUtils.isEmpty(picUrl)) {
							list.add(picUrl);
						} else {
							// any entry without a picture URL cancels the whole download
							return;
						}
					}
					if (list.isEmpty()) {
						return;
					}
					// For URLs A, B and C, A is fetched here with [B, C]. Its callback fetches B
					// with [C], and C's callback gets an empty list and writes the file.
					String firstUrl = (String) list.get(0);
					list.remove(0);
					ImageUtils.downloadPic(firstUrl, new PicDownloadCallback(null, list));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private static File getCacheDirectory() {
		File cacheDir = SdkConfig.getInstance().getContext().getCacheDir();
		// mkdirs makes sure the directory exists before file paths are built on it.
		cacheDir.mkdirs();
		return cacheDir;
	}

	/**
	 * Only the final file counts; a leftover temp file does not.
	 */
	private boolean hasCachedAd() {
		return new File(getCacheDirectory(), logoutAdFileName).exists();
	}

	private void clearCachedAd() {
		File cacheDirectory = getCacheDirectory();
		File logoutAdFile = new File(cacheDirectory, logoutAdFileName);
        File logoutAdTmpFile = new File(cacheDirectory, logoutAdTmpFileName);
		if (logoutAdFile.exists()) {
            logoutAdFile.delete();
        }
		if (logoutAdTmpFile.exists()) {
            logoutAdTmpFile.delete();
        }
	}

    /**
     * Runs the same download chain as updateLogoutAdCache but without the up-to-date check.
     */
    private void restartPicDownload() {
      clearCachedAd();
        new Thread(new Runnable(){

            public final void run() {
                try {
                    JSONArray array = new JSONArray(SdkConfig.getInstance().getLogoutAds());
                    ArrayList list = new ArrayList();

                    for(int i = 0; i < array.length(); ++i) {
                        String picUrl = array.getJSONObject(i).optString("picUrl", "");
                        if(TextUtils.isEmpty(picUrl)) {
                            return;
                        }
                        list.add(picUrl);
                    }

                    if (list.isEmpty()) {
                        return;
                    }
                    String firstUrl = (String)list.get(0);
                    list.remove(0);
                    ImageUtils.downloadPic(firstUrl, new LogoutDataManager.PicDownloadCallback(null, list));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

	/**
	 * Always returns at least one item, falling back to the bundled picture.
	 */
	final List<AdItem> loadLogoutAds() {
		List<AdItem> adItems = new ArrayList<AdItem>();
		if (hasCachedAd()) {
			try {
				FileReader fileReader = new FileReader(new File(getCacheDirectory(), logoutAdFileName));
				BufferedReader bufferedReader = new BufferedReader(fileReader);
				String line;
				StringBuffer sb = new StringBuffer();
				try {
					while ((line = bufferedReader.readLine()) != null) {
						sb.append(line);
					}
				} finally {
					bufferedReader.close();
				}

                DebugLog.d(TAG, "读取成功：" + sb.toString());

				// The separator must match the one appended in PicDownloadCallback.result.
				String[] imageStrArray = sb.toString().split("TAG_LogoutDataManager");
                JSONArray data = new JSONArray(SdkConfig.getInstance().getLogoutAds());
                DebugLog.d(TAG, "array：" + data);

				for (int w = 0; w < imageStrArray.length; w++) {
					AdItem adItem = new AdItem();
					adItem.setBitmap(ImageUtils.base64ToBitmap(imageStrArray[w]));
                    // If the config array has fewer entries than stored images, getJSONObject
                    // throws, and the items already added are kept.
                    adItem.setUrl(data.getJSONObject(w).optString("url"));
                    adItem.setType(data.getJSONObject(w).optInt("isLocal"));
                    adItems.add(adItem);

				}
			} catch (FileNotFoundException e) {
				LogUtil.w(TAG, "write pic error");
				LogUtil.w(TAG, e);
			} catch (IOException e) {
				LogUtil.w(TAG, "write pic error");
				LogUtil.w(TAG, e);
			} catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Reached when there is no cache file or every read step failed before adding an item.
        if (adItems.size() <= 0) {
            AdItem adItem = new AdItem();
            int defaultPicId = AppUtil.getDrawableResId(SdkConfig.getInstance().getContext(), "logout_default");
            adItem.setBitmap(BitmapFactory.decodeResource(SdkConfig.getInstance().getContext().getResources(), defaultPicId));
            adItem.setUrl("");
            adItems.add(adItem);
        }

        return adItems;
    }

    /**
     * Carries the accumulated Base64 text and the URLs still to fetch; a new instance is made for
     * each link of the chain.
     */
    final class PicDownloadCallback implements DownLoadPicListener {
		private StringBuilder picData;
		private List<String> pendingPicUrls;

        PicDownloadCallback(StringBuilder picData, List<String> pendingPicUrls) {
            this.picData = picData;
            this.pendingPicUrls = pendingPicUrls;
        }

		@Override
		public final void result(byte[] imageByte) {
			try {
				Bitmap bitmap = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length);
				if (picData == null) {
					picData = new StringBuilder();
				} else {
					picData.append("TAG_LogoutDataManager");
				}
				picData.append(ImageUtils.bitmapToBase64(bitmap));
			} catch (Exception e) {
				// A decode or encode failure stops the chain with no file written and no prefs
				// saved, so the next update check downloads again.
				LogUtil.w(TAG, e);
				return;
			}
			// The same list and builder are passed on, so the list shrinks by one per download.
			if (pendingPicUrls != null && pendingPicUrls.size() > 0) {
				String nextUrl = pendingPicUrls.get(0);
				pendingPicUrls.remove(0);
				ImageUtils.downloadPic(nextUrl, new PicDownloadCallback(picData, pendingPicUrls));
				return;
			}
			try {
				// Writing to a temp file and renaming it keeps hasCachedAd from seeing a
				// half-written file.
				File tmpFile = new File(getCacheDirectory(), logoutAdTmpFileName);
				BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(tmpFile), 8192);
				try {
					bufferedWriter.write(picData.toString());
				} finally {
					bufferedWriter.close();
				}
				tmpFile.renameTo(new File(getCacheDirectory(), logoutAdFileName));
                // The config string is saved only after the file is in place; it is what the next
                // update check compares against.
                new LoginPrefsStore().setCachedLogoutAds(SdkConfig.getInstance().getLogoutAds());
				DebugLog.d(TAG, "============write pic complete");
			} catch (FileNotFoundException e) {
				LogUtil.w(TAG, "write pic error");
				LogUtil.w(TAG, e);
			} catch (IOException e) {
				LogUtil.w(TAG, "write pic error");
				LogUtil.w(TAG, e);
			}
		}

		@Override
		public final void result(int errorCode, String errorMessage) {
			// A failed download ends the chain without writing the file.
			LogUtil.w(TAG, "downPic failed:" + errorMessage);
		}
	}
}
