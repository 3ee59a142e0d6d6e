/*
 * Stand-in for the aigestudio downloader's manager (cn.aigestudio.downloader.bizs.DLManager):
 * downloads a URL over HTTP into dir/name on a background thread, reporting progress to the
 * listener on the main thread; dlCancel stops it. Each download starts the file afresh.
 */
package cn.aigestudio.downloader.bizs;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.aigestudio.downloader.interfaces.SimpleDListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DLManager {

    private static DLManager instance;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, Thread> tasks = new ConcurrentHashMap<>();

    public static synchronized DLManager getInstance(Context context) {
        if (instance == null) instance = new DLManager();
        return instance;
    }

    /**
     * This stub ignores resume and always rewrites the file from its first byte. The library
     * itself is a resuming downloader that can continue from bytes already saved.
     */
    public void dlStart(final String url, final String dir, final String name, final boolean resume,
                        final SimpleDListener listener) {
        if (tasks.containsKey(url)) return;
        main.post(listener::onPrepare);
        Thread t = new Thread(() -> run(url, new File(dir, name), listener), "DLManager");
        tasks.put(url, t);
        t.start();
    }

    public void dlCancel(String url) {
        Thread t = tasks.remove(url);
        if (t != null) t.interrupt();
    }

    private void run(String url, File file, SimpleDListener l) {
        HttpURLConnection conn = null;
        int done = 0;
        try {
            file.getParentFile().mkdirs();
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            int code = conn.getResponseCode();
            if (code != 200) {
                post(() -> l.onError(code, "HTTP " + code));
                return;
            }
            final int total = conn.getContentLength();
            final String real = conn.getURL().toString();
            post(() -> l.onStart(file.getName(), real, total));
            try (InputStream in = conn.getInputStream(); FileOutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    if (Thread.currentThread().isInterrupted()) {
                        final int at = done;
                        post(() -> l.onStop(at));
                        return;
                    }
                    out.write(buf, 0, n);
                    done += n;
                    final int at = done;
                    post(() -> l.onProgress(total, at));
                }
            }
            post(() -> l.onFinish(file));
        } catch (Exception e) {
            final int at = done;
            if (Thread.currentThread().isInterrupted()) post(() -> l.onStop(at));
            else post(() -> l.onError(-1, e.toString()));
        } finally {
            if (conn != null) conn.disconnect();
            tasks.remove(url, Thread.currentThread());
        }
    }

    private void post(Runnable r) {
        main.post(r);
    }
}
