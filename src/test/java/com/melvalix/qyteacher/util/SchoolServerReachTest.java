package com.melvalix.qyteacher.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.RequestParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import schoolserver.SchoolServer;

/** The stand-in school server, reached the way the app's code addresses it: fixed host over HTTPS, school address over HTTP. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SchoolServerReachTest {

    private final SchoolServer server = new SchoolServer();

    @Before
    public void start() throws Exception {
        server.start(new File("stubs/school-data.json"), 0, 443);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void updateCheckOverHttpsAndLoginOverHttp() throws Exception {
        URLManageUtil urls = URLManageUtil.getInstance();
        JsonObject update = post(urls.getUpdateApplicationUrl(), urls.getUpdateApplicationUrlParams());
        assertEquals("0", update.get("result").getAsString());
        JsonObject release = update.getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("2.0.0", release.get("version").getAsString());
        byte[] apk = read(new URL(release.get("setupFile").getAsString()).openConnection().getInputStream());
        assertEquals(server.getState().getAsJsonObject("release").get("apkSize").getAsInt(), apk.length);

        String school = "http://127.0.0.1:" + server.getHttpPort();
        urls.updateUrl(school, school);
        JsonObject ok = post(urls.getLoginURl(), urls.getLoginParams("zhanglaoshi", md5("123456{GZXTJY}")));
        assertEquals("0", ok.get("result").getAsString());
        assertEquals(1001, ok.getAsJsonObject("data").get("userId").getAsInt());
        JsonObject wrong = post(urls.getLoginURl(), urls.getLoginParams("zhanglaoshi", md5("1234567{GZXTJY}")));
        assertEquals("31002", wrong.get("result").getAsString());
    }

    /** Posts the params as android-async-http would send them (url-encoded form). */
    private static JsonObject post(String url, RequestParams params) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            params.getEntity(null).writeTo(out);
        }
        return JsonParser.parseString(new String(read(c.getInputStream()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }

    private static String md5(String s) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
    }
}
