/*
 * Main-thread Handler that holds its Activity only weakly. It drops every message and posted
 * Runnable once the Activity has been collected or is finishing, so late callbacks never reach a
 * closed screen.
 */
package download;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 弱引用Activity的Handler：Activity结束后不再分发消息
 */
public class TikuWeakHandler extends Handler {

    private final WeakReference<Activity> activityReference;

    public TikuWeakHandler(Activity activity) {
        super(Looper.getMainLooper());
        activityReference = new WeakReference<Activity>(activity);
    }

    @Override
    public void dispatchMessage(Message msg) {
        Activity activity = activityReference.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        super.dispatchMessage(msg);
    }
}
