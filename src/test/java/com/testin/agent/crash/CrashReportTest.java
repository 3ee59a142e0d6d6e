package com.testin.agent.crash;

import static com.melvalix.qyteacher.SchoolServerRule.await;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.testin.agent.data.ReportStore;
import com.testin.agent.model.ReportPayload;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    @Test
    public void uncaughtExceptionIsStoredAndReachesOnCrash() throws Exception {
        // MyApplication.onCreate ran Bugout.init, whose init thread installs the crash handler.
        await(() -> Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        CrashHandler handler = (CrashHandler) Thread.getDefaultUncaughtExceptionHandler();

        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed, true));
        try {
            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("crash-for-test");
            });
            crashing.start();
            crashing.join();
        } finally {
            System.setErr(err);
        }

        // The report could not be sent (nothing listens), so it is stored.
        ReportPayload stored = new ReportStore(handler.context).getStoredPayload();
        assertNotNull(stored);
        assertTrue(stored.getData().getString("et").contains("crash-for-test"));
        // The handler installed before it, the app's own, passed it to MyApplication.onCrash, which prints it.
        assertTrue(printed.toString().contains("IllegalStateException: crash-for-test"));
    }
}
