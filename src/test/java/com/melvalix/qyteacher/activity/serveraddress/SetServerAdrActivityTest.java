/*
 * Checks the manual server-address screen. Valid addresses and ports must be saved, returned as
 * the result, used for URLManageUtil's URLs and shown in the form on a second launch. An address
 * without a scheme, or an empty API address, must instead give a toast, leave the screen open and
 * leave the URLs unchanged.
 */
package com.melvalix.qyteacher.activity.serveraddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.melvalix.qyteacher.R;
import com.melvalix.qyteacher.model.serveraddress.SchoolUrlBean;
import com.melvalix.qyteacher.util.URLManageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J4: typed addresses and ports are checked, then saved and used. */
@RunWith(RobolectricTestRunner.class)
public class SetServerAdrActivityTest {

    /**
     * Fills all four fields and presses confirm. Each call replaces every value, so no case
     * inherits text from the one before it.
     */
    private static void type(Activity a, String server, String port, String api, String apiPort) {
        ((EditText) a.findViewById(R.id.edt_server_address)).setText(server);
        ((EditText) a.findViewById(R.id.edt_server_port)).setText(port);
        ((EditText) a.findViewById(R.id.edt_api_address)).setText(api);
        ((EditText) a.findViewById(R.id.edt_api_port)).setText(apiPort);
        a.findViewById(R.id.tv_positive).performClick();
    }

    @Test
    public void saveTypedAddresses() {
        Activity a = Robolectric.buildActivity(SetServerAdrActivity.class).setup().get();
        type(a, "http://127.0.0.1", "8080", "http://127.0.0.1", "8081");
        assertTrue(a.isFinishing());
        SchoolUrlBean bean = (SchoolUrlBean) shadowOf(a).getResultIntent().getSerializableExtra("school_info");
        assertEquals("8081", bean.getApi_port());
        assertEquals("http://127.0.0.1:8080", URLManageUtil.getInstance().getBaseUrl());
        // The login URL is built on the API address and its port 8081, not on the server's 8080.
        assertEquals("http://127.0.0.1:8081/user/login", URLManageUtil.getInstance().getLoginURl());

        // A fresh instance shows the saved API port, so the values outlive the first activity.
        Activity again = Robolectric.buildActivity(SetServerAdrActivity.class).setup().get();
        assertEquals("8081", ((EditText) again.findViewById(R.id.edt_api_port)).getText().toString());
    }

    @Test
    public void malformedOrEmptyAddressRefused() {
        // Sets known URLs first, so the last assertion can show that neither refused submission
        // changed them.
        URLManageUtil.getInstance().updateUrl("http://127.0.0.1:1", "http://127.0.0.1:1");
        Activity a = Robolectric.buildActivity(SetServerAdrActivity.class).setup().get();
        type(a, "127.0.0.1", "", "http://127.0.0.1", "");
        assertEquals("请输入正确地址！", ShadowToast.getTextOfLatestToast());
        // With the server address now well formed, an empty API address gives the empty-address
        // toast, and the screen must stay open.
        type(a, "http://127.0.0.1", "", "", "");
        assertEquals("服务器地址不为空！", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertEquals("http://127.0.0.1:1", URLManageUtil.getInstance().getBaseUrl());
    }
}
