/*
 * Wraps the Universal Image Loader singleton. The first getInstance call configures the global
 * ImageLoader with a small frequency-limited memory cache, three low-priority threads, LIFO
 * ordering and network timeouts. ImageLoader(...) turns the URI into a loadable form, sets the
 * placeholder and rounding on a shared options builder, and displays the image through a listener
 * that fades in the first display of each URI. release drops the wrapper and the listener's record
 * but leaves the global loader and its caches in place.
 */
package com.melvalix.qyteacher.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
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

/**
 * 使用ImageLoader加载网络图片 封装好，获取图片使用ImageLoader(String, ImageView, int, int)即可
 * 
 */
public class ImageLoaderUtil {
	/**
	 * Created lazily without synchronization and set back to null by release.
	 */
	private static ImageLoaderUtil instance;
	private DisplayImageOptions options;
	private AnimateFirstDisplayListener mAnimateFirstDisplayListener = new AnimateFirstDisplayListener();

	/**
	 * Shared by every display call. Each call overwrites the placeholders and displayer before
	 * building, so only the cache and scale settings here stay the same across calls.
	 */
	DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).resetViewBeforeLoading(true);

	public static ImageLoaderUtil getInstance(Context context) {
		if (instance == null) {
			// Passes the application context, so the singleton does not keep the caller's Context.
			instance = new ImageLoaderUtil(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * The configuration goes to the global ImageLoader singleton, so it applies to every display
	 * made through ImageLoader in the app, not only to calls made through this wrapper.
	 */
	public ImageLoaderUtil(Context context) {
		// The memory cache holds 2 * 1024 * 1024 bytes (2 MB) of images decoded at no more than
		// 800x800. LIFO ordering loads the most recently requested images first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).memoryCacheExtraOptions(800, 800).threadPoolSize(3).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory().memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024)).memoryCacheSize(2 * 1024 * 1024).tasksProcessingOrder(QueueProcessingType.LIFO)
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple()).imageDownloader(new BaseImageDownloader(context, 10000, 30000)) // connectTimeout (10 s), readTimeout (30 s)
				.writeDebugLogs() // Remove for release app
				.build();

		ImageLoader.getInstance().init(config);
	}

	/**
	 * 使用ImageLoader加载网络图片 用法为：直接new出一个实例getInstance()，然后getMemoryCache()获取内存缓存、getDiskCache()获取硬盘缓存
	 * 
	 * @param uri
	 *            图片 url，非http开头时按本地文件加载
	 * @param imgView
	 *            要显示的ImageView
	 * @param cornerRadius
	 *            图片圆角 <=0 不显示圆角，其他 圆角
	 * @param defaultImg
	 *            加载中、地址为空及加载失败时显示的图片资源id
	 */
	public void ImageLoader(String uri, ImageView imgView, int cornerRadius, int defaultImg) {
		if (uri == null || TextUtils.isEmpty(uri)) {
			uri = "";
		}
		if (!uri.startsWith("http") && !uri.startsWith("file://")) {
			uri = "file:///" + uri;
		}
		builder.showImageOnLoading(defaultImg).showImageForEmptyUri(defaultImg).showImageOnFail(defaultImg);
		// The displayer must be set on every call because the builder is shared. Otherwise a
		// rounded displayer left from an earlier call would apply to a later call that uses radius
		// 0.
		if (cornerRadius > 0) {
			// 设置圆角显示
			builder.displayer(new RoundedBitmapDisplayer(cornerRadius));

		} else {
			builder.displayer(new SimpleBitmapDisplayer());
		}

		options = builder.build();
		ImageLoader.getInstance().displayImage(uri, imgView, options, mAnimateFirstDisplayListener);
	}

	public MemoryCache getMemoryCache() {

		return ImageLoader.getInstance().getMemoryCache();
	}

	public DiskCache getDiskCache() {
		return ImageLoader.getInstance().getDiskCache();
	}

	/**
	 * Empties the fade-in record and drops the listener. The global ImageLoader and its caches are
	 * not touched.
	 */
	public void insideRelease() {
		if (mAnimateFirstDisplayListener != null) {
			mAnimateFirstDisplayListener.release();
			mAnimateFirstDisplayListener = null;
		}
	}

	/**
	 * After this, the next getInstance builds a new wrapper and runs the configuration again.
	 */
	public static void release() {
		if (instance != null) {
			instance.insideRelease();
			instance = null;
		}
	}

	private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Remembers URIs that have already faded in. The synchronized wrapper guards single
		 * operations, and contains is a linear scan.
		 */
		private List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				List<String> images = displayedImages;
				// The null check covers a listener whose list was released. A URI not yet recorded
				// fades in over 1000 ms and is then recorded, so later loads of it show without
				// the animation.
				boolean firstDisplay = images != null && !images.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 1000);
					images.add(imageUri);
				}
			}
		}

		public void release() {
			if (displayedImages != null) {
				displayedImages.clear();
				displayedImages = null;
			}
		}
	}

}
