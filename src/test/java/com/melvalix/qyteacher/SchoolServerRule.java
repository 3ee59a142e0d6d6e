package com.melvalix.qyteacher;

import static org.junit.Assert.assertTrue;

import com.melvalix.qyteacher.util.URLManageUtil;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import schoolserver.SchoolServer;

/**
 * The stand-in school server (stubs/school-data.json on a free HTTP port) for one test: started before
 * the test's own @Before methods, stopped after its @After methods.
 */
public class SchoolServerRule extends ExternalResource {

    /** A condition polled by {@link #await}. */
    public interface Condition {
        boolean met() throws Exception;
    }

    private final SchoolServer server = new SchoolServer();
    private final boolean https443;
    private final boolean pointUrls;

    /** HTTP only, with URLManageUtil pointed at it (both URLs). */
    public SchoolServerRule() {
        this(false, true);
    }

    /** HTTP, plus HTTPS on port 443 if {@code https443}; URLManageUtil is left as it is. */
    public SchoolServerRule(boolean https443) {
        this(https443, false);
    }

    private SchoolServerRule(boolean https443, boolean pointUrls) {
        this.https443 = https443;
        this.pointUrls = pointUrls;
    }

    public SchoolServer server() {
        return server;
    }

    @Override
    protected void before() throws Throwable {
        server.start(new File("stubs/school-data.json"), 0, https443 ? 443 : null);
        if (pointUrls) {
            String school = "http://127.0.0.1:" + server.getHttpPort();
            URLManageUtil.getInstance().updateUrl(school, school);
        }
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Idles the main looper until {@code done} holds; fails with "timed out" after 15 s. */
    public static void await(Condition done) throws Exception {
        await(15000, done);
    }

    /** Idles the main looper until {@code done} holds; fails with "timed out" after {@code millis}. */
    public static void await(long millis, Condition done) throws Exception {
        for (long end = System.currentTimeMillis() + millis; !done.met(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
        }
    }
}
