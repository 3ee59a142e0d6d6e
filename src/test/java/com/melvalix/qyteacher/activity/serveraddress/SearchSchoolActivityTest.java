/*
 * Drives the school search screen against the local server rule, built here with true. A key with
 * no match must toast "暂无数据！", and a key matching two schools fills the result list. Picking the
 * second school must finish the screen with that school as its result. The pick must also point
 * URLManageUtil at the local server and store the school name and port in shared preferences.
 */
package com.melvalix.qyteacher.activity.serveraddress;

import static com.melvalix.qyteacher.SchoolServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ListView;

import com.melvalix.qyteacher.R;
import com.melvalix.qyteacher.model.serveraddress.SchoolUrlBean;
import com.melvalix.qyteacher.util.URLManageUtil;

import com.melvalix.qyteacher.SchoolServerRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;



/** J3: the school search on the fixed API host (HTTPS), then picking a school saves its addresses. */
@RunWith(RobolectricTestRunner.class)
public class SearchSchoolActivityTest {

    @Rule
    public final SchoolServerRule schoolServer = new SchoolServerRule(true);

    @Test
    public void searchAndPickSchool() throws Exception {
        Activity a = Robolectric.buildActivity(SearchSchoolActivity.class).setup().get();
        ListView list = a.findViewById(R.id.lv_school_result);

        ((EditText) a.findViewById(R.id.edt_input_school_key)).setText("没有这所");
        a.findViewById(R.id.tv_do_search).performClick();
        // A search with no match shows only in the toast, so the wait is on the newest toast text.
        await(() -> "暂无数据！".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) a.findViewById(R.id.edt_input_school_key)).setText("实验");
        a.findViewById(R.id.tv_do_search).performClick();
        await(() -> list.getAdapter().getCount() == 2);
        // populateItems makes the list create its row views, so getChildAt(1) exists before its
        // name is read.
        shadowOf(list).populateItems();
        assertEquals("第二实验中学", ((android.widget.TextView) list.getChildAt(1).findViewById(R.id.tvSchoolName)).getText().toString());

        shadowOf(list).performItemClick(1);
        assertTrue(a.isFinishing());
        SchoolUrlBean picked = (SchoolUrlBean) shadowOf(a).getResultIntent().getSerializableExtra("school_info");
        assertEquals("第二实验中学", picked.getName());
        // Picking a school sets both URLManageUtil addresses to the local server's http address
        // with its port.
        String school = "http://127.0.0.1:" + schoolServer.server().getHttpPort();
        assertEquals(school, URLManageUtil.getInstance().getBaseUrl());
        assertEquals(school, URLManageUtil.getInstance().baseUrlWithApi);
        // Mode 0 is MODE_PRIVATE. The file name must match the one the app writes, or both reads
        // give null.
        SharedPreferences sp = a.getSharedPreferences("com.melvalix.qyteacher.information", 0);
        assertEquals("第二实验中学", sp.getString("school_name", null));
        assertEquals(String.valueOf(schoolServer.server().getHttpPort()), sp.getString("base_with_api_url_port", null));
    }
}
