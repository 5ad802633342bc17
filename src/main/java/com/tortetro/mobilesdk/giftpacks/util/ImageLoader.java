/*
 * Loads images from HTTP URLs into ImageViews through three levels: an in-memory LRU of decoded
 * bitmaps, files in the app cache directory named by the MD5 of the URL, and finally the network.
 * display checks memory on the calling thread. On a miss it puts a DownloadDrawable on the view
 * that weakly refers to a background BitmapLoadTask. The view's current drawable is what ties the
 * view to its task, so a later request for the same view cancels the old task, and a finished task
 * shows its result only if the view still points to it. Decoded images are downsampled toward the
 * requested size and can be cropped to a circle.
 */
package com.tortetro.mobilesdk.giftpacks.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

import com.tortetro.sdkcore.entry.SdkConfig;

/**
 * 抽象的图片加载类
 * 
 */
public final class ImageLoader {

    /**
     * 图片数据块大小
     */
    private static final int bufferSize = 4096;

    /**
     * Created on the first getInstance call and reused afterwards; the memory cache lives on this
     * instance.
     */
    private static ImageLoader instance = null;

    /**
     * 图片内存缓存(最多15个单位,每张图片计为1个单位)
     */
    private LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(15) {

        private int unitSize() {
            return 1;
        }

        // Every bitmap counts as one unit whatever its byte size, so the limit of 15 caps the
        // number of entries, not the memory used.
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return unitSize();
        }

    };

    /**
     * 获得ImageLoader的唯一实例
     */
    public static ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    private static void clearInstance() {
        instance = null;
    }

    /**
     * 在imageView中加载并显示Url指向的图片(不使用默认图片,placeholderResId未被使用)
     */
    public final void display(String url, ImageView view, int placeholderResId, int newWidth,
            int newHeight) {
        // The placeholder id is replaced with 0, so a pending download shows an empty
        // DownloadDrawable, and every call uses the rectangular shape.
        displayWithPlaceholder(url, view, 0, newWidth, newHeight, ShapeType.RECT);
    }

    /**
     * 自带默认图片的图片加载
     */
    private void displayWithPlaceholder(String url, ImageView imageView, int placeholderResId,
            int newWidth, int newHeight, int shapeType) {
        // Accepts any string that contains "http" anywhere; null returns first, so the later
        // checks never see null.
        if (url == null || url.indexOf("http") < 0 || url.length() <= 0) {
            return;
        }

        // The MD5 hex of the URL is both the memory-cache key and the file name in the cache
        // directory, so both caches use the same name for a given URL.
        String key = GiftUtils.md5(url);
        Bitmap bitmap = getCachedBitmap(key);
        // A memory hit is shown at once, with no fade and no task.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }

        // When a task for the same URL is already bound to this view, nothing new starts and the
        // current drawable stays.
        if (cancelPotentialWork(url, imageView)) {
            BitmapLoadTask task = new BitmapLoadTask(imageView, newWidth, newHeight, shapeType);
            Bitmap defaultImage = null;
            // Only positive resource ids are decoded; an OutOfMemoryError leaves the placeholder
            // null, which gives a drawable with no image.
            if (placeholderResId > 0) {
                defaultImage = getCachedBitmap(String.valueOf(placeholderResId));
                if (defaultImage == null) {
                    try {
                        defaultImage = BitmapFactory.decodeResource(imageView.getResources(),
                                placeholderResId);
                    } catch (OutOfMemoryError e) {
                        System.gc();
                    }
                }
            }
            // The drawable must be set before execute, because the task finds its view only while
            // the view's drawable still points to that task.
            DownloadDrawable downloadedDrawable = new DownloadDrawable(imageView.getResources(),
                    defaultImage, task);
            imageView.setImageDrawable(downloadedDrawable);
            // The two arguments reach loadBitmap as params[0] and params[1].
            task.execute(url, key);
        }
    }

    /**
     * 尝试取消当前异步加载,若正在执行的任务需要加载的url与给定url相同,则返回false
     */
    private static boolean cancelPotentialWork(String url, ImageView imageView) {
        // Returns true when the caller should start a new task.
        BitmapLoadTask task = getBitmapLoadTask(imageView);
        if (task != null) {
            // data is filled only once loadBitmap runs on the background thread, so a task that
            // has not started yet reads as null and is cancelled even for the same URL.
            String urlOfTask = task.data;
            if (urlOfTask == null || !urlOfTask.equals(url)) {
                // cancel(true) also asks for the worker thread to be interrupted; the task checks
                // isCancelled before downloading.
                task.cancel(true);
            } else {
                // 目标已经在加载了,不要再开新的task了
                return false;
            }
        }
        return true;
    }

    private static BitmapLoadTask getBitmapLoadTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            // Any other drawable, including a finished fade-in, means no task is bound to the
            // view.
            if (drawable instanceof DownloadDrawable) {
                DownloadDrawable downloadedDrawable = (DownloadDrawable) drawable;
                // This can be null once the task is garbage collected, because the drawable holds
                // it only weakly.
                return downloadedDrawable.getBitmapLoadTask();
            }
        }
        return null;
    }

    /**
     * 以连续变色的形式显示drawable,使图片淡入
     */
    private static void fadeInDrawable(ImageView view, Drawable drawable) {
        // The transparent first layer makes the picture fade in over 300 ms instead of appearing
        // at once.
        @SuppressWarnings("deprecation")
        TransitionDrawable td = new TransitionDrawable(new Drawable[] {
                new ColorDrawable(Color.TRANSPARENT), drawable });

        // 设置淡入图片
        view.setImageDrawable(td);
        td.startTransition(300);
    }

    /**
     * 将urlString指向的数据下载到输出流中,成功时返回true
     */
    private static boolean downloadToStream(String urlString, OutputStream outputStream) {
        BufferedOutputStream out = null;
        InputStream in = null;
        boolean ret = true;
        // Each call builds a fresh client with HTTP/1.1 and a 3 second connect timeout, and the
        // finally block shuts its connection manager down.
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpConnectionParams.setConnectionTimeout(params, 3000);
        HttpClient client = new DefaultHttpClient(params);
        HttpGet getHttp = new HttpGet(urlString);
        try {
            HttpResponse response = null;
            try {
                response = client.execute(getHttp);
            } catch (ConnectTimeoutException e) {
                e.printStackTrace();
                // One retry after a connect timeout; a second timeout reaches the outer catch and
                // the method returns false.
                response = client.execute(getHttp);
            }
            // Only status 200 counts as success; any other status writes nothing.
            if (response == null
                    || response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                ret = false;
            } else {
                in = response.getEntity().getContent();
                out = new BufferedOutputStream(outputStream, bufferSize);
                int length = 0;
                int totalLength = 0;
                byte[] buffer = new byte[bufferSize];
                // A value of -1 means the server sent no length, and then any amount read is
                // accepted.
                long contentLength = response.getEntity().getContentLength();
                while ((length = in.read(buffer)) != -1) {
                    out.write(buffer, 0, length);
                    totalLength += length;
                }
                // A body shorter or longer than the declared Content-Length counts as failure, and
                // the caller deletes the bytes already written.
                if (contentLength != -1 && totalLength != contentLength) {
                    ret = false;
                }
            }
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            ret = false;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            ret = false;
        } catch (IOException e) {
            e.printStackTrace();
            ret = false;
        } finally {
            try {
                // Closing the buffered wrapper flushes it and closes the passed stream; with no
                // wrapper the passed stream is closed directly, so the caller never has to close
                // it.
                if (out != null)
                    out.close();
                else
                    outputStream.close();
                if (in != null)
                    in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            client.getConnectionManager().shutdown();
        }
        return ret;
    }

    /**
     * 解码图片,根据给定的宽高对图片进行缩放处理,shape为CIRCLE时裁剪为圆形
     */
    public static Bitmap decodeSampledBitmap(String imagePath, int newWidth, int newHeight,
            int shape) {
        // 获取图片大小
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only reads the bounds into outWidth and outHeight, without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);

        // 计算采样率(缩略倍数)
        options.inSampleSize = calculateInSampleSize(options, newWidth, newHeight);

        // 开始解码
        options.inJustDecodeBounds = false;
        Bitmap decodedBitmap = null;
        try {
            // The result is null if the file cannot be decoded or both attempts run out of memory;
            // cropCircle passes null through.
            decodedBitmap = BitmapFactory.decodeFile(imagePath, options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
            try {
                // One retry after asking for a garbage collection.
                decodedBitmap = BitmapFactory.decodeFile(imagePath, options);
            } catch (OutOfMemoryError e2) {
                System.gc();
                e2.printStackTrace();
            }
        }
        if (ShapeType.CIRCLE == shape) {
            decodedBitmap = cropCircle(decodedBitmap);
        }
        return decodedBitmap;
    }

    private static Bitmap cropCircle(final Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        final int bitmapWidth = bitmap.getWidth();
        final int bitmapHeight = bitmap.getHeight();
        // The diameter is the shorter side, and the source is the centered square of that size:
        // 200x100 gives diameter 100 and source rect (50, 0, 150, 100).
        final int circleDiameter = bitmapWidth > bitmapHeight ? bitmapHeight : bitmapWidth;

        final Bitmap circleBitmap = Bitmap.createBitmap(circleDiameter, circleDiameter,
                Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(circleBitmap);
        final Paint paint = new Paint();
        final Rect rectSrc = new Rect((bitmapWidth - circleDiameter) / 2, bitmapHeight / 2
                - circleDiameter / 2, bitmapWidth / 2 + circleDiameter / 2, bitmapHeight / 2
                + circleDiameter / 2);
        final Rect rectdst = new Rect(0, 0, circleDiameter, circleDiameter);
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(circleDiameter / 2, circleDiameter / 2, circleDiameter / 2, paint);
        // SRC_IN keeps bitmap pixels only where the white circle was drawn, which leaves the
        // corners transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rectSrc, rectdst, paint);
        return circleBitmap;
    }

    /**
     * 计算图片采样率(缩略倍数)
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int newWidth,
            int newHeight) {
        // 获取图片原始大小(采样率为1时)
        final int rawHeight = options.outHeight;
        final int rawWidth = options.outWidth;
        int inSampleSize = 1;

        // A target of 0 or less means no limit on that side; if neither side is limited or the
        // image already fits, the rate stays 1.
        if ((rawHeight > newHeight && newHeight > 0) || (rawWidth > newWidth && newWidth > 0)) {
            // With both sides set, the smaller rounded ratio wins.
            if (newHeight > 0 && newWidth > 0) {
                final int heightRatio = Math.round((float) rawHeight / (float) newHeight);
                final int widthRatio = Math.round((float) rawWidth / (float) newWidth);

                // 取缩略倍数较小的那个
                inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
            } else if (newHeight > 0) {
                inSampleSize = Math.round((float) rawHeight / (float) newHeight);
            } else if (newWidth > 0) {
                inSampleSize = Math.round((float) rawWidth / (float) newWidth);
            }

            // The rate then grows until the sampled area is at most twice the requested area; with
            // one side unset the area is 0 and this step is skipped. For raw 1000x1000 and target
            // 300x100 the ratios are 10 and 3, so the rate starts at 3. 1000000/9 and 1000000/16 =
            // 62500 both exceed 60000, so the result is 5, giving 40000.
            final float requireArea = newWidth * newHeight;
            final float rawArea = rawWidth * rawHeight;
            final float inSampleSizeTotalArea = requireArea * 2;

            while ((rawArea / (inSampleSize * inSampleSize)) > inSampleSizeTotalArea
                    && inSampleSizeTotalArea > 0) {
                inSampleSize++;
            }
        }

        return inSampleSize;
    }

    /**
     * 缓存一个图片到内存缓存
     */
    public final void cacheBitmap(String key, Bitmap bitmap) {
        // Null keys or bitmaps are ignored; an existing key is replaced.
        if (key == null || bitmap == null) {
            return;
        }

        if (memoryCache != null) {
            memoryCache.put(key, bitmap);
        }
    }

    private Bitmap getCachedBitmap(String key) {
        return memoryCache != null ? memoryCache.get(key) : null;
    }

    private void trimMemory() {
        if (memoryCache != null) {
            memoryCache.trimToSize(-1);
            System.gc();
        }
    }

    /**
     * 当图片被绑定到异步加载时附加此drawable
     * 
     */
    static final class DownloadDrawable extends BitmapDrawable {
        /**
         * This is weak, so the view's drawable does not keep a finished or abandoned task alive.
         */
        private final WeakReference<BitmapLoadTask> taskRef;

        public DownloadDrawable(Resources res, Bitmap defaultBitmap, BitmapLoadTask task) {
            super(res, defaultBitmap);
            taskRef = new WeakReference<BitmapLoadTask>(task);
        }

        /**
         * @return 与该Drawable绑定的异步Task
         */
        public BitmapLoadTask getBitmapLoadTask() {
            return taskRef.get();
        }
    }

    /**
     * 异步加载任务
     * 
     * 
     */
    final class BitmapLoadTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * This is weak, so the task does not keep a detached view alive.
         */
        private final WeakReference<ImageView> imageViewRef;
        /**
         * The URL being loaded; it is written on the background thread and read by
         * cancelPotentialWork.
         */
        protected String data;
        private int width = 0;
        private int height = 0;
        private int shapeType = ShapeType.RECT;

        public BitmapLoadTask(ImageView imageView, int width, int height, int shapeType) {
            imageViewRef = new WeakReference<ImageView>(imageView);
            this.width = width;
            this.height = height;
            this.shapeType = shapeType;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            return loadBitmap(params);
        }

        private Bitmap loadBitmap(String... params) {
            // Expects the URL then the key, as passed by displayWithPlaceholder.
            if (params.length < 2) {
                return null;
            }
            Bitmap bitmap = null;
            data = params[0];
            String key = params[1];

            // Stops early if the view has been collected or is now bound to another task.
            ImageView imageView = getAttachedImageView();
            if (imageView == null) {
                return null;
            }
            Context context = imageView.getContext();

            // 先尝试从存储空间加载
            String path = context.getCacheDir().getPath() + File.separator + key;
            // This is the same path that GiftUtils.getCachePath gives for this key.
            File file = new File(path);
            // A cached file that fails to decode falls through to a fresh download, which
            // overwrites it.
            if (file.exists()) {
                bitmap = decodeSampledBitmap(path, width, height, shapeType);
            }

            // 如果上述步骤无法取得图片,再尝试从网络获取
            if (bitmap == null && !isCancelled() && getAttachedImageView() != null) {
                try {
                    // downloadToStream closes the FileOutputStream; on failure the partial file is
                    // deleted so a later call does not decode it as a cache hit.
                    if (downloadToStream(data, new FileOutputStream(path))) {
                        bitmap = decodeSampledBitmap(path, width, height, shapeType);
                    } else {
                        file.delete();
                    }
                } catch (FileNotFoundException e) {
                    // Thrown when the cache file cannot be opened for writing; the result stays
                    // null.
                    e.printStackTrace();
                }
            }

            if (bitmap != null) {
                // The bitmap goes into memory even if the view has moved on, so a later display of
                // the same URL hits the memory cache.
                cacheBitmap(key, bitmap);
            }
            return bitmap;
        }

        @Override
        protected final void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            // A cancelled task's result is discarded.
            if (isCancelled()) {
                bitmap = null;
            }

            ImageView imageView = getAttachedImageView();
            // Shown only if the view still holds this task's DownloadDrawable; otherwise the view
            // now belongs to another request.
            if (bitmap != null && imageView != null) {
                fadeInDrawable(imageView, new BitmapDrawable(imageView.getResources(), bitmap));
            }
        }

        private ImageView getAttachedImageView() {
            ImageView imageView = imageViewRef.get();

            // A collected view gives a null task here, which never equals this, so null is
            // returned.
            if (this == getBitmapLoadTask(imageView)) {
                return imageView;
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
        
    }
    
    /**
     * 图片形状
     */
    public static final class ShapeType {
        /**
         * Plain int constants; BitmapLoadTask defaults to RECT, and only CIRCLE changes decoding.
         */
        public static final int RECT = 1;
        public static final int CIRCLE = 2;
        private static final int[] VALUES = {RECT, CIRCLE};

        private static int[] values() {
            return VALUES.clone();
        }

        private ShapeType() {
        }
    }
}
