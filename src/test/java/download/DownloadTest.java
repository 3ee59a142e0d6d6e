/*
 * Starts the services the application recorded, then drives three download controllers the way the
 * app's adapters do: check state, add, attach a listener and start. Two listener objects turn each
 * callback into a code from 0 to 4. The code is sent to a TikuWeakHandler on an activity, which
 * asserts it is on the main thread and records the code in whats. The test then checks code order,
 * progress count, file size, and the state each controller reports after a success and after an
 * error.
 */
package download;

import static com.melvalix.qyteacher.SchoolServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Message;

import com.aldevik.tikulibrary.common.download.UbbCommonDownloadController;
import com.aldevik.tikulibrary.common.download.UbbCommonDownloadService;
import com.aldevik.tikulibrary.common.download.model.UbbCommonDownloadTaskInfo;
import com.aldevik.tikulibrary.common.download.mould.UbbCommonDownloadStateListener;
import com.melvalix.qyteacher.SchoolServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import download.listener.TikuDownloadStateListener;
import download.model.TikuDownloadTaskInfo;
import schoolserver.SchoolServer;

/** J29: the three services MyApplication starts; tasks queued as the adapters queue them report to a TikuWeakHandler. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    @Rule
    public final SchoolServerRule schoolServer = new SchoolServerRule();

    /**
     * Codes in arrival order, cleared between the three parts of the test.
     */
    private final List<Integer> whats = new ArrayList<>();
    /**
     * Assigned only after the activity exists, so no listener may call send before that, or
     * sendMessage is called on null.
     */
    private TikuWeakHandler handler;

    /** Codes 0-4 (start, progress, stop, error, success) as the adapters' listeners send them. */
    private final TikuDownloadStateListener tiku = new TikuDownloadStateListener() {
        public void onStart(TikuDownloadTaskInfo i) { send(0, i); }
        public void onProgress(TikuDownloadTaskInfo i) { send(1, i); }
        public void onStop(TikuDownloadTaskInfo i) { send(2, i); }
        public void onError(TikuDownloadTaskInfo i) { send(3, i); }
        public void onSuccess(TikuDownloadTaskInfo i) { send(4, i); }
    };

    private final UbbCommonDownloadStateListener ubb = new UbbCommonDownloadStateListener() {
        public void onStart(UbbCommonDownloadTaskInfo i) { send(0, i); }
        public void onProgress(UbbCommonDownloadTaskInfo i) { send(1, i); }
        public void onStop(UbbCommonDownloadTaskInfo i) { send(2, i); }
        public void onError(UbbCommonDownloadTaskInfo i) { send(3, i); }
        public void onSuccess(UbbCommonDownloadTaskInfo i) { send(4, i); }
    };

    /**
     * Builds a new Message for each callback, because Android refuses to send a Message that is
     * already in use.
     */
    private void send(int what, Object info) {
        Message message = new Message();
        message.what = what;
        message.obj = info;
        handler.sendMessage(message);
    }

    /** Waits for code {@code what}, which must be the last one sent. */
    private void awaitLast(int what) throws Exception {
        // The check after the wait makes the test fail if any code has arrived after 'what' by the
        // time it runs.
        await(() -> whats.contains(what));
        assertEquals(what, (int) whats.get(whats.size() - 1));
    }

    @Test
    public void queuedTasksReportStartProgressSuccessAndErrors() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric only records startService calls, so each recorded intent's service class is
        // built and created here before any getController call.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            Robolectric.buildService(Class.forName(started.getComponent().getClassName()).asSubclass(Service.class), started).create();
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Every delivered message lands in this anonymous subclass, on the activity's main thread.
        handler = new TikuWeakHandler(activity) {
            @Override
            public void handleMessage(Message msg) {
                assertTrue(Thread.currentThread() == activity.getMainLooper().getThread());
                whats.add(msg.what);
            }
        };
        SchoolServer server = schoolServer.server();
        // The URL and the expected byte size both come from the release entry in the server's JSON
        // state.
        String url = "http://127.0.0.1:" + server.getHttpPort() + server.getState().getAsJsonObject("release").get("apkPath").getAsString();
        int size = server.getState().getAsJsonObject("release").get("apkSize").getAsInt();
        String dir = new File(app.getFilesDir(), "LDBTEACHERDownload").getPath();

        // A paper package through TikuDownloadService, in the callers' order.
        TikuDownloadController papers = TikuDownloadService.getController();
        // 1 before adding means the task may be added. Once it is queued, the same call gives 0.
        assertEquals(1, papers.getState(url, dir, "p.apk"));
        assertEquals(1, papers.addTask(url, dir, "p.apk"));
        assertEquals(0, papers.getState(url, dir, "p.apk")); // queued: a second caller is turned away
        assertTrue(papers.addStateListener("key", url, dir, "p.apk", tiku));
        assertTrue(papers.startTask(url, dir, "p.apk"));
        awaitLast(4);
        assertEquals(0, (int) whats.get(0));
        // Expects one progress code for each full 4096 bytes. For a 10000-byte file that is 2,
        // since integer division drops the last 1808 bytes.
        assertEquals(size / 4096, whats.stream().filter(w -> w == 1).count());
        assertEquals(size, new File(dir, "p.apk").length());
        assertEquals(1, papers.getState(url, dir, "p.apk")); // finished: off the list

        // A fill-in question's image through UbbCommonDownloadService.
        whats.clear();
        // A second service with the same URL and directory but a new file name, so this is a
        // separate task.
        UbbCommonDownloadController images = UbbCommonDownloadService.getController();
        assertEquals(1, images.addTask(url, dir, "i.png"));
        assertTrue(images.addStateListener("TKBlank", url, dir, "i.png", ubb));
        assertTrue(images.startTask(url, dir, "i.png"));
        awaitLast(4);
        assertEquals(size, new File(dir, "i.png").length());
        // The task may still be listed when success arrives, so the state is read only after the
        // list is empty.
        await(() -> images.getAllTaskInfo().isEmpty());
        assertEquals(-1, images.getState(url, dir, "i.png")); // already on disk: not fetched again

        // A missing file through TikuImageDownloadService: error, and the task may be queued again.
        whats.clear();
        // The server has no file at this path, so the download must fail.
        String missing = "http://127.0.0.1:" + server.getHttpPort() + "/no/such.png";
        TikuDownloadController pictures = TikuImageDownloadService.getController();
        assertEquals(1, pictures.addTask(missing, dir, "m.png"));
        assertTrue(pictures.addStateListener("CommonListAdapter", missing, dir, "m.png", tiku));
        assertTrue(pictures.startTask(missing, dir, "m.png"));
        awaitLast(3);
        // Exactly start then error: the missing file must produce no progress or success code.
        assertEquals(Arrays.asList(0, 3), whats);
        assertEquals(1, pictures.getState(missing, dir, "m.png"));
    }
}
