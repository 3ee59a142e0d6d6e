/*
 * Download listener for the app update package that forwards every callback to SimpleDListener
 * first and then logs start, stop, finish and error under the "appUpdate" tag. Prepare and
 * progress only pass through to the superclass and log nothing.
 */
package com.melvalix.qyteacher.util;

import android.util.Log;

import cn.aigestudio.downloader.interfaces.SimpleDListener;

import java.io.File;

public class ApkDownLoadListener extends SimpleDListener {
	@Override
	public void onPrepare() {
		super.onPrepare();
	}

	@Override
	public void onStart(String fileName, String realUrl, int fileLength) {
		super.onStart(fileName, realUrl, fileLength);
		Log.i("appUpdate", "apk下载开始");
	}

	@Override
	public void onProgress(int total, int progress) {
		super.onProgress(total, progress);
	}

	@Override
	public void onStop(int progress) {
		super.onStop(progress);
		Log.i("appUpdate", "apk下载停止");
	}

	@Override
	public void onFinish(File file) {
		super.onFinish(file);
		Log.i("appUpdate", "apk下载完成");
	}

	@Override
	public void onError(int errorCode, String errorMessage) {
		super.onError(errorCode, errorMessage);
		// Only the message goes into the log; errorCode is passed to the superclass but not
		// written out.
		Log.i("appUpdate", "apk下载错误---" + errorMessage);
	}
}
