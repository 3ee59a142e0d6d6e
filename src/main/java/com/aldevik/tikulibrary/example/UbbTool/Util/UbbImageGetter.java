/*
 * Resolves an image source string to a cache-folder file named by the text after its last '/', and
 * fetches the image in the background when no decodable copy is there. A static map from source to
 * UI-update listeners, shared by every instance and locked on itself, records fetches in flight,
 * so a repeat request joins that list instead of starting another fetch. Fetches run on a static
 * pool of five threads; each one downloads over HTTP GET, saves the image as PNG and calls
 * updateUi on a copy of the listeners. Every exit of a fetch clears the source's mark, so a failed
 * source is tried again on the next request.
 */
package com.aldevik.tikulibrary.example.UbbTool.Util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;
import android.view.View;

import com.aldevik.tikulibrary.example.UbbTool.Interface.UbbImageGetterInterface;
import com.aldevik.tikulibrary.example.UbbTool.Listener.UbbUpdateUiListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class UbbImageGetter implements UbbImageGetterInterface {
	private String content;
	private View showView;
	private Context mContext;
	private static HashMap<String, ArrayList<UbbUpdateUiListener>> downLoadAddressMap = new HashMap<String, ArrayList<UbbUpdateUiListener>>();// 用来记录正在下载，与自己的更新UBB接口
	private static Executor executor = Executors.newFixedThreadPool(5);// 5个下载文件 的线程
	/**
	 * Unlike the map, this list is per instance; it stops one getter from adding its view twice
	 * for a source that is already in flight.
	 */
	private ArrayList<String> downLoadAddressList = new ArrayList<String>();// 记录正在下载列表
	/**
	 * Stays null when the constructor gets a null path; every cache path is built from this
	 * folder, so one is needed before any request.
	 */
	private File cahceFolder = null;

	public UbbImageGetter(Context mContext, String content, View showView, String cahceFolderPath) {
		super();
		this.mContext = mContext;
		this.showView = showView;
		this.content = content;
		if (cahceFolderPath != null) {
			this.cahceFolder = new File(cahceFolderPath);
		}
	}

	@Override
	public File getLoaclImageFile(String source) {
		// Only the part after the last '/' names the file: a source ending in "/x/p1.png" maps to
		// p1.png in the cache folder.
		File file = new File(cahceFolder.getAbsoluteFile() + File.separator
				+ source.substring(source.lastIndexOf("/") + 1));

		synchronized (downLoadAddressMap) {
		if (!downLoadAddressMap.containsKey(source)) {// 不存在要下载的图片
			if (file.exists()) { // 该图片已经存在
				// isImageCanBeUse returns true when bounds decoding fails, so this returns a file
				// that does decode and otherwise deletes it and fetches it again.
				if (!isImageCanBeUse(file.getAbsolutePath())) {
					return file; // 该图片可用
				} else {
					file.delete();
				}
			}
			// First request for this source: register a listener list holding this view, mark the
			// source for this instance, then queue the fetch.
			ArrayList<UbbUpdateUiListener> updateList = new ArrayList<UbbUpdateUiListener>();
			updateList.add(new UbbUpdateUiListener(showView));
			downLoadAddressMap.put(source, updateList);
			downLoadAddressList.add(source);
			executor.execute(new TakePictureRunnable(source, content, showView));
		} else {
			ArrayList<UbbUpdateUiListener> updateList = downLoadAddressMap
					.get(source);
			if (updateList != null) {
				// Another getter's fetch is in flight; this getter adds its view once, and its
				// later calls for the same source add nothing.
				if (!downLoadAddressList.contains(source)) {
					downLoadAddressList.add(source);
					updateList.add(new UbbUpdateUiListener(showView));
				}
			}
		}
		}
		// The path is returned even while the fetch runs, so the file may not exist yet; the
		// listener updates the view once the file is written.
		return file;
	}

	class TakePictureRunnable implements Runnable {
		private File mFile;
		private String source;

		public TakePictureRunnable(String target, String content,
				final View showView) {
			this.source = target;
			mFile = new File(cahceFolder.getAbsoluteFile() + File.separator
					+ target.substring(target.lastIndexOf("/") + 1));
		}

		@Override
		public void run() {
			// Without mounted external storage nothing is written, and the map entry for this
			// source is cleared so a later request retries.
			if (!isSDCardExist()) {
				removeDownloadMark(source);
				return;
			}
			HttpURLConnection openConnection = null;
			try {
				if (mFile.exists()) {
					mFile.delete();
				}

				URL url = new URL(source);
				openConnection = (HttpURLConnection) url
						.openConnection();
				// The 8000 ms limit covers connecting and each read.
				openConnection.setConnectTimeout(8000);
				openConnection.setReadTimeout(8000);
				openConnection.setRequestMethod("GET");
				if (openConnection.getResponseCode() == 200) {
					// 获取远程输入流
					long downLoadSize = openConnection.getContentLength();// 文件大小

					// getContentLength is -1 when the size is unknown, so the check passes.
					// Returning here first clears the source's download mark.
					if (!isEnoughForDownload(downLoadSize)) {// 存储不够
						removeDownloadMark(source);
						return;
					}

					InputStream inStream = openConnection.getInputStream();

					ByteArrayOutputStream outStream = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];
					int len = 0;

					try {
						while ((len = inStream.read(buffer)) != -1) {
							outStream.write(buffer, 0, len);
						}
					} finally {
						inStream.close();
					}
					outStream.close();
					byte[] data = outStream.toByteArray();
					// The body is decoded and then saved again as PNG; if the bytes do not decode,
					// bm is null, compress throws, and the catch below clears the mark and deletes
					// the file.
					Bitmap bm = BitmapFactory.decodeByteArray(data, 0,
							data.length);

					FileOutputStream fos = new FileOutputStream(
							mFile.getAbsolutePath());
					try {
						bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
					} finally {
						fos.close();
					}

					// Listeners are copied under the lock and called outside it, so updateUi runs
					// without holding the shared map.
					ArrayList<UbbUpdateUiListener> updateList = null;
					synchronized (downLoadAddressMap) {
						if (downLoadAddressMap.containsKey(source)
								&& downLoadAddressMap.get(source) != null) {
							updateList = new ArrayList<UbbUpdateUiListener>(
									downLoadAddressMap.get(source));
						}
					}
					if (updateList != null && updateList.size() > 0) {
						for (UbbUpdateUiListener itemListener : updateList) {
							itemListener.updateUi();
						}
					}
				}
				// 正在下载的不存在，正在下载列表也不包含
				removeDownloadMark(source);
			} catch (Exception e) {
				removeDownloadMark(source);
				if (mFile.exists()) { // 图片获取失败就删除图片
					mFile.delete();
				}
			} finally {
				if (openConnection != null) {
					openConnection.disconnect();
				}
			}
		}
	}

	private void removeDownloadMark(String source) {
		synchronized (downLoadAddressMap) {
			downLoadAddressMap.remove(source);
			downLoadAddressList.remove(source);
		}
	}

	/**
	 * Free bytes are available blocks times block size: 1000 blocks of 4096 bytes give 4096000, so
	 * a 5000000-byte body returns false.
	 */
	private boolean isEnoughForDownload(long downLoadSize) {
		// 保存地址的磁盘路径
		String savePath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();

		long blockSize = 0; // SD卡的每个扇区大小
		long availableBlocks = 0; // SD卡可用扇区数量
		StatFs stat = new StatFs(savePath);

		// 获取SD卡信息
		blockSize = stat.getBlockSize();
		availableBlocks = stat.getAvailableBlocks();
		// 计算可用容量 单位是Byte
		long availableSize = availableBlocks * blockSize;

		if (availableSize < downLoadSize) {
			return false;
		}

		return true;
	}

	private boolean isSDCardExist() {
		boolean flag = false;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			flag = true;
		}
		return flag;
	}

	private boolean isImageCanBeUse(String iamgePath) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(iamgePath, opt);
		// With inJustDecodeBounds set, only the size is read; an outWidth or outHeight of -1 means
		// the file did not decode, so true marks an unusable file.
		return opt.mCancel || opt.outWidth == -1 || opt.outHeight == -1;
	}
}
