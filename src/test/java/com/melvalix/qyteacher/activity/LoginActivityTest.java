/*
 * Logs in through LoginActivity, first with failing inputs and then with a valid account, and
 * follows into MainActivity. The test points the app's shared preferences at the server's local
 * HTTP port before building the activity and turns the update check off through an intent extra.
 * login fills both fields and presses the button without waiting. Each failing case waits for its
 * toast; the successful one waits for the activity to finish, checks the saved user id and
 * account, then builds MainActivity from the started intent and checks its lists, a function click
 * and the double back-press exit.
 */
package com.melvalix.qyteacher.activity;

import static com.melvalix.qyteacher.SchoolServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aldevik.tikulibrary.tiku.entity.TKUser;
import com.melvalix.qyteacher.R;
import com.melvalix.qyteacher.model.Team;
import com.melvalix.qyteacher.util.User;

import com.melvalix.qyteacher.SchoolServerRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;



/** J5 and J6: the login checks and six-request chain against the school server, then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Built with false, unlike AppUpdateTest, which passes true.
     */
    @Rule
    public final SchoolServerRule schoolServer = new SchoolServerRule(false);

    /**
     * Callers must check or await the outcome themselves, since the click's effect may arrive
     * asynchronously.
     */
    private static void login(Activity a, String account, String password) {
        ((EditText) a.findViewById(R.id.actAccount)).setText(account);
        ((EditText) a.findViewById(R.id.etPassword)).setText(password);
        a.findViewById(R.id.btnLogin).performClick();
    }

    @Test
    public void wrongPasswordThenLoginReachesMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String port = String.valueOf(schoolServer.server().getHttpPort());
        // Both base URLs and their ports go to the loopback address and the server's port; apply
        // updates the in-memory preferences at once, so the activity built next reads them.
        app.getSharedPreferences("com.melvalix.qyteacher.information", 0).edit()
                .putString("base_url", "http://127.0.0.1").putString("base_url_port", port)
                .putString("base_with_api_url", "http://127.0.0.1").putString("base_with_api_url_port", port)
                .putString("school_name", "第一实验中学").apply();
        // With the update check off, no update dialog comes up during login.
        Intent start = new Intent(app, LoginActivity.class).putExtra(LoginActivity.NEED_TO_CHECK_UPDATE, false);
        Activity login = Robolectric.buildActivity(LoginActivity.class, start).setup().get();

        login(login, "zhanglaoshi", "12345");
        // A five-character password is refused locally, so its toast is there at once without
        // awaiting.
        assertEquals(login.getString(R.string.login_password_more_than_six), ShadowToast.getTextOfLatestToast());
        login(login, "zhanglaoshi", "1234567");
        // A seven-character password passes the local length check, so the refusal comes from the
        // server and has to be awaited.
        await(() -> login.getString(R.string.login_http_Login_PWD).equals(ShadowToast.getTextOfLatestToast()));
        login(login, "jiazhang", "123456");
        // This account is refused because of its role, again only after a server reply.
        await(() -> login.getString(R.string.login_role_error).equals(ShadowToast.getTextOfLatestToast()));

        login(login, "zhanglaoshi", "123456");
        // The activity finishing marks the end of the whole request chain.
        await(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1001", TKUser.getUserId());
        assertEquals("zhanglaoshi", app.getSharedPreferences("com.melvalix.qyteacher.information", 0).getString("login_account", null));

        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("张老师", ((TextView) main.findViewById(R.id.tvUserName)).getText().toString());
        assertEquals("第一实验中学", ((TextView) main.findViewById(R.id.tvSchoolName)).getText().toString());
        ListView classes = main.findViewById(R.id.lvClass);
        // Two classes are listed; item 1 is the second class.
        assertEquals(2, classes.getAdapter().getCount());
        assertEquals("初一(2)班", ((Team) classes.getAdapter().getItem(1)).getTeamName());
        ListView functions = main.findViewById(R.id.lvFunction);
        assertEquals(2, functions.getAdapter().getCount());
        // Function item 1 must open the test-paper management screen.
        shadowOf(functions).performItemClick(1);
        assertEquals(TestPaperManagementActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The first back press only shows a toast; the second finishes the activity and clears the
        // user info to null.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
        assertEquals(null, User.getInstance().getUserInfo());
    }
}
