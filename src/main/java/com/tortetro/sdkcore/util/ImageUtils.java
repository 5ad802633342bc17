/*
 * Prepares images for upload and display: decodeSampledBitmap reads a file at a reduced sample
 * size, then compressBitmap lowers JPEG quality until the data fits a size limit and, when a
 * prefix is given, writeBytesToPng stores the compressed bytes in a timestamped file. ImageInfo
 * carries the source path, prefix, current bitmap and resulting cache path along that chain.
 * Separate helpers convert bitmaps to and from Base64 text, save a bitmap into an activity's cache
 * directory, and download image bytes asynchronously, reporting to a DownLoadPicListener.
 */
package com.tortetro.sdkcore.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.tortetro.sdkcore.open.DownLoadPicListener;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.Header;

public final class ImageUtils {

    private static String TAG = "ImageUtils";

    /**
     * Fields are package-private so the static methods here set them directly; from outside only
     * the cache path can be read, and it stays null unless a prefix was given.
     */
    public static final class ImageInfo {

        String path;
        String cachePath;
        Bitmap bitmap;
        String prefix;
        private String label;

        private String getPath() {
            return path;
        }

        private void setPath(String path) {
            this.path = path;
        }

        public final String getCachePath() {
            return cachePath;
        }

        private void setCachePath(String cachePath) {
            this.cachePath = cachePath;
        }

        private Bitmap getBitmap() {
            return bitmap;
        }

        private ImageInfo setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        private String getPrefix() {
            return prefix;
        }

        private void setPrefix(String prefix) {
            this.prefix = prefix;
        }

        private String getLabel() {
            return label;
        }

        private void setLabel(String label) {
            this.label = label;
        }
    }

    /**
     * 图片进行压缩
     *
     * @param path      图片路径
     * @param maxWidth  最大宽 大于0时按照此最大宽压缩
     * @param maxHeight 最大高 最大宽不大于0时按照此最大高压缩
     * @param maxKb     最大KB
     * @param prefix    压缩后缓存文件路径前缀，为null时不写缓存文件
     * @return 返回ImageInfo
     */
    public static ImageInfo decodeSampledBitmap(String path, float maxWidth, float maxHeight, int maxKb,
            String prefix) {
        ImageInfo info = new ImageInfo();
        info.prefix = prefix;
        info.path = path;
        final BitmapFactory.Options opt = new BitmapFactory.Options();
        // The first decode only fills outWidth and outHeight without allocating pixels; if the
        // file cannot be decoded they are -1, and the later full decode returns null.
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opt);
        opt.inJustDecodeBounds = false;
        int decodeWidth, decodeHeight;
        decodeWidth = opt.outWidth;
        decodeHeight = opt.outHeight;
        // With neither limit set, width defaults to 1024; maxKb defaults to 200 only when it is
        // exactly 0.
        if (maxWidth <= 0 && maxHeight <= 0) {
            maxWidth = 1024;
        }
        if (maxKb == 0) {
            maxKb = 200;
        }
        int be = 1;
        // The width limit takes precedence and the ratio is truncated, e.g. 4000 pixels wide with
        // maxWidth 1024 gives 3. The decoder rounds inSampleSize down to a power of two, so 3
        // decodes at half size, 2000 pixels wide, which can still exceed the limit.
        if (maxWidth > 0) {
            be = (int) (decodeWidth / maxWidth);
        } else if (maxHeight > 0) {
            be = (int) (decodeHeight / maxHeight);
        }
        LogUtil.d("TAG", "imageutil be is " + be);
        // A ratio below 1 means the image is already within the limit, so it is decoded at full
        // size.
        if (be <= 1) {
            be = 1;
        }
        opt.inSampleSize = be;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opt);
        if (bitmap == null) {
            return null;
        }
        info.setBitmap(bitmap);
        return compressBitmap(info, maxKb);
    }

    /**
     * 图片进行压缩
     *
     * @param info  ImageInfo
     * @param maxKb 最大KB
     * @return
     */
    private static ImageInfo compressBitmap(ImageInfo info, int maxKb) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        info.bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 100;
        // Qualities tried are 100, 90 and so on down to 0, stopping at the first result whose
        // whole kilobytes do not exceed maxKb, or keeping the quality-0 output if none does.
        // Because of integer division, with maxKb 200 anything up to 205,823 bytes passes.
        while (baos.toByteArray().length / 1024 > maxKb && options >= 0) {
            baos.reset();
            info.bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;
        }
        // If writing fails, cachePath falls back to the original file path, so callers still get a
        // usable path.
        if (info.prefix != null) {
            info.cachePath = writeBytesToPng(info.prefix + System.currentTimeMillis(), baos.toByteArray());
            if (info.cachePath == null) {
                info.cachePath = info.path;
            }
        }
        // The returned bitmap is re-decoded from the compressed bytes, so it shows the JPEG
        // quality loss rather than the sampled original.
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        Bitmap image = BitmapFactory.decodeStream(isBm, null, null);
        info.bitmap = image;
        return info;
    }

    /**
     * 将Bitmap转化成base64 string
     *
     * @param bitmap Bitmap
     * @return
     */
    public static String bitmapToBase64(Bitmap bitmap) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument is ignored and the output size is not bounded.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

        byte[] bitmapBytes = baos.toByteArray();
        return Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
    }

    /**
     * 将base64 string转化成bitmap
     *
     * @param base64String String
     * @return
     */
    public static Bitmap base64ToBitmap(String base64String) {
        // Base64.decode throws IllegalArgumentException on malformed input; decodeByteArray
        // returns null when the bytes are not an image.
        byte[] bitmapArray = Base64.decode(base64String, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
    }

    private static String writeBytesToPng(String path, byte[] datas) {
        // The extension is appended to whatever path the caller built. Any failure, including a
        // path with no parent directory, is caught and reported as null.
        File f = new File(path + ".png");
        try {
            if (!f.getParentFile().exists()) {
                f.getParentFile().mkdirs();
            }
            f.createNewFile();
            FileOutputStream fos = new FileOutputStream(f);
            fos.write(datas);
            fos.flush();
            fos.close();
            return f.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 存到本地cache
     *
     * @param name
     * @param suffix
     * @param bitmap
     */
    public static boolean saveBitmapToCache(Activity activity, Bitmap bitmap, String name, String suffix) {
        boolean ret = false;
        // Null or empty arguments return false without touching the file system.
        if (bitmap == null || TextUtils.isEmpty(name) || TextUtils.isEmpty(suffix)) {
            LogUtil.w(TAG, "saveImageInCache==null params");
            return ret;
        }
        Bitmap.CompressFormat compressFormat = null;
        // The format comes from a substring match, and the suffix is appended to the name as
        // given, so it should include the dot: "avatar" and ".jpg" give avatar.jpg, while ".jpeg"
        // matches neither and returns false.
        if (suffix.contains("jpg")) {
            compressFormat = Bitmap.CompressFormat.JPEG;
        } else if (suffix.contains("png")) {
            compressFormat = Bitmap.CompressFormat.PNG;
        }
        if (compressFormat == null) {
            LogUtil.w(TAG, "saveImageInCache==null Bitmap.CompressFormat");
            return ret;
        }

        FileOutputStream fos = null;
        File f = new File(activity.getCacheDir(), name + suffix);
        // An existing file of that name is removed first so the new image fully replaces it.
        if (f.exists()) {
            f.delete();
        }

        try {
            fos = new FileOutputStream(f);
            // Returns compress's own success flag; if opening the stream fails, the catch below
            // reports false instead.
            ret = bitmap.compress(compressFormat, 100, fos);
            LogUtil.d(TAG, "saveImageInCache==save img:" + name + " saved:" + ret);
        } catch (FileNotFoundException e) {
            LogUtil.w(TAG, "saveImageInCache==FileNotFoundException");
            LogUtil.w(TAG, e);
            ret = false;
        } finally {
            // Runs on both paths; a flush or close failure is only logged and does not change the
            // returned result.
            try {
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
            } catch (IOException e) {
                LogUtil.w(TAG, "saveImageInCache==IOException");
                LogUtil.w(TAG, e);
            }
        }

        return ret;
    }

    /**
     * 下载负责的图片文件
     *
     * @param url
     * @param listener
     */
    public synchronized static void downloadPic(String url, final DownLoadPicListener listener) {
        // An empty url returns without ever calling the listener.
        if (TextUtils.isEmpty(url)) {
            LogUtil.w(TAG, "downloadPic===url is null");
            return;
        }
        // A new client is created per call; synchronized only serializes setting up and queueing
        // the request, while the callbacks run later, after the lock is released.
        AsyncHttpClient client = new AsyncHttpClient();
        LogUtil.d(TAG, "downloadPic url: " + url);
        client.addHeader("Referer", "http://app.vendor.example");
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                LogUtil.d(TAG, "downloadPic onSucess ");
                // The listener must be non-null, since both callbacks call it.
                listener.result(responseBody);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                LogUtil.e(TAG, "downloadPic failed");
                LogUtil.e(TAG, error.getMessage(), error);
                // Failures report the HTTP status and error message through a different result
                // overload than success uses.
                listener.result(statusCode, error.getMessage());
            }
        });
    }

}
