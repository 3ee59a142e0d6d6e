package com.melvalix.qyteacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.aldevik.common.commapp.BaseApp;
import com.melvalix.qyteacher.application.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import download.TikuDownloadService;
import download.TikuImageDownloadService;

/**
 * Starts the app as Android does: Robolectric creates the Application named in the manifest, the
 * services it starts are created, then the activity the MAIN/LAUNCHER intent resolves to (loaded by
 * the name the PackageManager gives).
 * The README's start command runs startsAndShowsLoginScreen(), which also writes a PNG of the
 * screen to -Dscreenshot (default target/screenshot.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    /** Creates and starts the services the Application asked for. */
    static void startServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            Class<? extends Service> cls = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(cls, started).create().startCommand(0, 1);
        }
    }

    /** Starts the activity the MAIN/LAUNCHER intent resolves to, storage permission granted as a user would. */
    static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
        assertNotNull("no MAIN/LAUNCHER activity", info);
        Class<?> cls = Class.forName(info.activityInfo.name);
        main.setClassName(app, info.activityInfo.name).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Activity activity = Robolectric.buildActivity(cls.asSubclass(Activity.class), main).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The README's start command: the launcher screen, prefilled, then written as a PNG. */
    @Test
    public void startsAndShowsLoginScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("com.melvalix.qyteacher.information", 0).edit()
                .putString("login_account", "teacher01").putString("login_password", "secret1")
                .putString("school_name", "第一中学").apply();
        assertTrue(BaseApp.getInstance() instanceof MyApplication);
        startServices();
        assertNotNull(TikuDownloadService.getController());
        assertNotNull(TikuImageDownloadService.getController());
        Activity login = launch();

        assertEquals("teacher01", text(login, R.id.actAccount));
        assertEquals("secret1", text(login, R.id.etPassword));
        assertEquals("第一中学", text(login, R.id.tvSchoolInfo));
        assertEquals("1.0", text(login, R.id.tvVersionName));
        assertEquals(View.VISIBLE, login.findViewById(R.id.btnLogin).getVisibility());

        View decor = login.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File(System.getProperty("screenshot", "target/screenshot.png"));
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
    }

    @Test
    public void loginWithEmptyAccountAsksForIt() throws Exception {
        startServices();
        Activity login = launch();
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals(login.getString(R.string.login_enter_account), ShadowToast.getTextOfLatestToast());
    }
}
