/*
 * Starts TikuDownloadService, TikuImageDownloadService and UbbCommonDownloadService when the application is created, after
 * initBugOut, and stops the first two in onTerminate. The image service must be running for its controller
 * to accept download tasks.
 */
package com.melvalix.qyteacher.application;

import android.content.Intent;

import com.aldevik.common.commapp.BaseApp;
import com.testin.agent.Bugout;

import com.aldevik.tikulibrary.common.download.UbbCommonDownloadService;

import download.TikuDownloadService;
import download.TikuImageDownloadService;

public class MyApplication extends BaseApp {

	@Override
	public void onCreate() {
		super.onCreate();

		initBugOut();

		// tiku service
		Intent tikuDownloadServiceIntent = new Intent(this, TikuDownloadService.class);
		startService(tikuDownloadServiceIntent);

		// 图片下载 service
		Intent tikuImageDownloadServiceIntent = new Intent(this, TikuImageDownloadService.class);
		startService(tikuImageDownloadServiceIntent);

		// 填空题图片下载 service
		startService(new Intent(this, UbbCommonDownloadService.class));
	}

	@Override
	public void onTerminate() {
		super.onTerminate();

		// 关闭tiku service
		Intent tikuDownloadServiceIntent = new Intent(this, TikuDownloadService.class);
		stopService(tikuDownloadServiceIntent);

		// 关闭图片下载 service
		Intent tikuImageDownloadServiceIntent = new Intent(this, TikuImageDownloadService.class);
		stopService(tikuImageDownloadServiceIntent);
	}

	@Override
	public void initImageLoader() {
	}

	@Override
	public void onCrash(Throwable ex) {
		// Crashes are only printed to the log.
		ex.printStackTrace();
	}

	//初始化 Bugout
	public void initBugOut() {
		Bugout.init(this, "YOUR_BUGOUT_APP_KEY");
	}
}
