/*
 * Sets up the process-wide Universal Image Loader once and displays network images into ImageView
 * widgets with a placeholder drawable and optional rounded corners. The first getInstance call
 * builds the configuration and initialises the shared ImageLoader. After that, ImageLoader()
 * builds per-call display options and hands the load to the library. A single listener owned by
 * the instance fades each URI in only the first time it finishes loading. The static release()
 * drops that listener and the singleton, so the next getInstance call builds and initialises
 * everything again.
 */
package com.aldevik.tikulibrary.tiku.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class TKImageLoaderUtil {

    // 单例
    private static TKImageLoaderUtil instance = null;

    // 图片显示设置
    private DisplayImageOptions options;

    /**
     * Builds the configuration for the global ImageLoader: decoded bitmaps kept in memory are
     * capped at 800x800 pixels. The memory cache is limited to 2 * 1024 * 1024 = 2,097,152 bytes.
     * Three download threads run at priority Thread.NORM_PRIORITY - 2, which is 5 - 2 = 3.
     */
    public TKImageLoaderUtil(Context context) {
        // LIFO order serves the most recently requested image first, and
        // denyCacheImageMultipleSizesInMemory keeps one cached size per URI. The downloader's
        // timeouts are 10 * 1000 = 10000 ms to connect and 30 * 1000 = 30000 ms to read.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context)
                .memoryCacheExtraOptions(800, 800)
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(
                        new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(
                        DisplayImageOptions.createSimple())
                .imageDownloader(
                        new BaseImageDownloader(context, 10 * 1000, 30 * 1000))
                .writeDebugLogs().build();
        // Initialises the library's own singleton, so every ImageLoader.getInstance() call in the
        // process uses this configuration.
        ImageLoader.getInstance().init(config);
    }

    /**
     * The context is used only when no instance exists yet. Later calls return the existing
     * instance and ignore the context they pass.
     */
    public static TKImageLoaderUtil getInstance(Context context) {
        if (instance == null) {
            instance = new TKImageLoaderUtil(context);
        }
        return instance;
    }

    /**
     * One listener serves every load made through this instance, so its record of shown URIs spans
     * all ImageViews.
     */
    private AnimateFirstDisplayListener mAnimateFirstDisplayListener = new AnimateFirstDisplayListener();

    /**
     * 加载图片
     *
     * @param url      网络图片的地址
     * @param imageView 将图片显示在主界面上去
     * @param corners   图片的弧度
     * @param R_drawable 图片资源ID
     */
    public void ImageLoader(String url, ImageView imageView, int corners,
                            int R_drawable) {

        // Null and empty URLs are both turned into "", which the library treats as an empty URI
        // and answers with the showImageForEmptyUri drawable.
        if (url == null || TextUtils.isEmpty(url)) {
            url = "";
        }
        // The same drawable covers the loading, empty and failed states. resetViewBeforeLoading
        // clears the view first, so a reused view does not keep showing its previous image while
        // the new one loads.
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder()
                .showImageOnLoading(R_drawable).showImageForEmptyUri(R_drawable)
                .showImageOnFail(R_drawable).cacheInMemory(true)
                .cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
                .resetViewBeforeLoading(true);
        // A positive corners value is the corner radius in pixels, e.g. 10 gives a 10 px rounding.
        // A value of 0 or less shows the bitmap unchanged.
        if (corners > 0) {
            optionsBuilder.displayer(new RoundedBitmapDisplayer(corners));
        } else {
            optionsBuilder.displayer(new SimpleBitmapDisplayer());
        }
        // The options are rebuilt on every call and stored in the field, so each call overwrites
        // the previous call's options.
        options = optionsBuilder.build();
        ImageLoader.getInstance().displayImage(url, imageView, options,
                mAnimateFirstDisplayListener);
    }

    private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        private List<String> displayedImages = Collections
                .synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
            // After release() the list is null, so a load completing afterwards skips the fade.
            if (loadedImage != null && displayedImages != null) {
                ImageView imageView = (ImageView) view;
                // For example, the first completion of URI "a" fades over 1000 ms and records "a".
                // A second completion of "a" is shown without the fade.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 1000);
                    displayedImages.add(imageUri);
                }
            }
        }

        public void release() {
            if (null != displayedImages) {
                displayedImages.clear();
                displayedImages = null;
            }
        }

    }

    /**
     * 内部清理
     */
    public void insideRelease() {
        // After this the instance no longer holds a listener object; the static release() also
        // drops the instance itself.
        if (null != mAnimateFirstDisplayListener) {
            mAnimateFirstDisplayListener.release();
            mAnimateFirstDisplayListener = null;
        }
    }

    /**
     * 清理所有资源
     */
    public static void release() {
        if (null != instance) {
            instance.insideRelease();
            instance = null;
        }
    }
}
