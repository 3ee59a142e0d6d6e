/*
 * Starts the download service and the image download service when the application is created, and
 * stops both in onTerminate.
 */
package download;

import android.app.Application;
import android.content.Intent;

public class TikuApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		startService(new Intent(this, TikuDownloadService.class));
		startService(new Intent(this, TikuImageDownloadService.class));
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		stopService(new Intent(this, TikuDownloadService.class));
		stopService(new Intent(this, TikuImageDownloadService.class));
	}
}
