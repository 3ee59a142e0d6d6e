/*
 * Drives the update dialog that LoginActivity raises at startup, first closing it with the later
 * button and then downloading through it. launch grants the storage permission, builds
 * LoginActivity and polls with await until the latest dialog is an AppUpdateDialog. The test calls
 * launch twice, resetting ShadowDialog in between so the second wait sees only the new dialog.
 * After Download it waits for a started activity, then checks the install intent, the single file
 * in the APK directory and that the intent's content URI opens to the same size.
 */
package com.melvalix.qyteacher.activity;

import static com.melvalix.qyteacher.SchoolServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.TextView;

import com.melvalix.qyteacher.R;
import com.melvalix.qyteacher.util.Constants;
import com.melvalix.qyteacher.view.AppUpdateDialog;

import com.melvalix.qyteacher.SchoolServerRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;


/** J2: the update check on the fixed release host (HTTPS) offers the newer version; Download fetches it and asks to install it. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

    /**
     * Built with true here, while LoginActivityTest builds the same rule with false.
     */
    @Rule
    public final SchoolServerRule schoolServer = new SchoolServerRule(true);

    private Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the activity is set up, so the permission is already held when
        // LoginActivity starts.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The dialog only appears once the asynchronous update check answers, so the test polls
        // instead of reading the latest dialog at once.
        await(() -> ShadowDialog.getLatestDialog() instanceof AppUpdateDialog);
        return login;
    }

    @Test
    public void laterClosesThenDownloadInstalls() throws Exception {
        launch();
        Dialog later = ShadowDialog.getLatestDialog();
        later.findViewById(R.id.btnDownloadLater).performClick();
        assertFalse(later.isShowing());
        // Forgets the dismissed dialog, so getLatestDialog during the second launch cannot return
        // it.
        ShadowDialog.reset();

        Activity login = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View content = dialog.findViewById(R.id.tvMessage).getRootView();
        assertTrue("dialog " + content.getWidth() + " px wide",
                content.getWidth() >= 320 * login.getResources().getDisplayMetrics().density);
        assertEquals("1. 修复已知问题\n2. 优化批阅体验", ((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString());
        View agree = dialog.findViewById(R.id.checkBox);
        // Clicked only when shown, so the test works whether or not the dialog displays the
        // agreement box.
        if (agree.isShown()) agree.performClick();

        dialog.findViewById(R.id.btnDownload).performClick();
        // The progress block must be visible right after the click, before the download has
        // finished.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.llDownloadProgress).getVisibility());
        // Starting the install activity marks the end of the download, so it is what the test
        // waits for.
        await(() -> shadowOf(login).peekNextStartedActivity() != null);

        assertFalse(dialog.isShowing());
        // The dialog is already closed, but its progress text keeps the last value written.
        assertEquals("100%", ((TextView) dialog.findViewById(R.id.tvProgress)).getText().toString());
        Intent install = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.melvalix.qyteacher.provider", install.getData().getAuthority());
        File[] apks = new File(Constants.FILE_APK_DIR).listFiles();
        // Exactly one file is expected, so any other file left in the APK directory fails the
        // test.
        assertEquals(1, apks.length);
        assertEquals(262144, apks[0].length());
        assertEquals(apks[0].getName(), install.getData().getLastPathSegment());
        // Resolving the URI through the content resolver must reach the same 262144-byte file that
        // lies on disk.
        try (ParcelFileDescriptor apk = login.getContentResolver().openFileDescriptor(install.getData(), "r")) {
            assertEquals(262144, apk.getStatSize());
        }
    }
}
