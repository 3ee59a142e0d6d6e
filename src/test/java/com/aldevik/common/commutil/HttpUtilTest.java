/*
 * Robolectric test of HttpUtil's get, post, file upload and cancel calls against the local server
 * that SchoolServerRule starts, plus the Basic* JSON wrappers and both ServerResult classes. Each
 * call reports through a listener into the shared replies list. reply() waits for and removes the
 * oldest entry, so each request is read back in order before the next is sent.
 */
package com.aldevik.common.commutil;

import static com.melvalix.qyteacher.SchoolServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.aldevik.common.apijson.BasicList;
import com.aldevik.common.apijson.BasicObject;
import com.aldevik.common.apijson.BasicTDList;
import com.aldevik.common.commhttp.AbsJsonHttpListener;
import com.aldevik.common.commhttp.AbsTextHttpListener;
import com.google.gson.JsonPrimitive;
import com.loopj.android.http.RequestParams;
import com.melvalix.qyteacher.SchoolServerRule;
import com.melvalix.qyteacher.model.LoginInfo;
import com.melvalix.qyteacher.model.UserRoleInfo;
import com.melvalix.qyteacher.util.ServerResult;
import com.melvalix.qyteacher.util.Tool;
import com.melvalix.qyteacher.util.URLManageUtil;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import schoolserver.SchoolServer;

/** J31: HttpUtil over AsyncHttpClientImpl against the stand-in server, the Basic* parsers and both ServerResult classes. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

    @Rule
    public final SchoolServerRule schoolServer = new SchoolServerRule();

    /**
     * Filled by the listeners and drained one entry at a time by reply().
     */
    private final List<Object> replies = new ArrayList<>();

    private final AbsTextHttpListener text = new AbsTextHttpListener() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            replies.add(responseString);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            // A failure records only the status code, so reply() hands back that number as text
            // instead of a body.
            replies.add(statusCode);
        }
    };

    private String reply() throws Exception {
        // Blocks until a listener has added something; taking the first entry keeps replies in
        // arrival order.
        await(() -> !replies.isEmpty());
        return String.valueOf(replies.remove(0));
    }

    @Test
    public void getPostAndCancelReachTheServer() throws Exception {
        URLManageUtil urls = URLManageUtil.getInstance();
        Context ctx = RuntimeEnvironment.getApplication();

        // The password goes through Tool.getMD5 before it becomes a login parameter.
        RequestParams login = urls.getLoginParams("zhanglaoshi", Tool.getMD5("123456{GZXTJY}"));
        HttpUtil.post(ctx, urls.getLoginURl(), login, text);
        BasicObject<LoginInfo> info = new BasicObject<LoginInfo>();
        info.fromJson(reply(), LoginInfo.class);
        assertTrue(ServerResult.isRequestSuccess(info.getResult()));
        assertEquals(1001, info.getData().getUserId());
        // Checked after sending: by then the params object passed to post carries appKey.
        assertTrue(login.has("appKey"));

        HttpUtil.post(ctx, urls.getRoleInfoUrl(), urls.getRoleInfoParams(1001), text);
        BasicList<UserRoleInfo> roles = new BasicList<UserRoleInfo>();
        roles.fromJson(reply(), UserRoleInfo.class);
        // The first entry of the role list should carry the school name for user 1001.
        assertEquals("第一实验中学", roles.getData().get(0).getSchoolName());

        RequestParams who = urls.getUserInfoParams("zhanglaoshi");
        HttpUtil.get(ctx, urls.getUserInfoUrl(), who, new AbsJsonHttpListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                replies.add(response);
            }
        });
        // The JSON listener stores a JSONObject; reply() turns it back into text, which is parsed
        // again here.
        assertEquals("张老师", new JSONObject(reply()).getJSONObject("data").getString("name"));
        assertTrue(who.has("appKey"));

        File marked = new File(ctx.getFilesDir(), "marked.png");
        // Four bytes are enough, because only acceptance of the upload and the 32-character string
        // it returns are checked.
        java.nio.file.Files.write(marked.toPath(), new byte[]{1, 2, 3, 4});
        HttpUtil.postFile(ctx, urls.getUploadFileUrl(), urls.getUploadFileParams(marked), text);
        BasicObject<String> uploaded = new BasicObject<String>();
        uploaded.fromJson(reply(), String.class);
        assertTrue(ServerResult.isRequestSuccess(uploaded.getResult()));
        assertEquals(32, uploaded.getData().length());

        // The upload gives the shared client its form Content-Type back for later calls.
        schoolServer.server().route("/echo/type", call -> SchoolServer.Call.ok(
                new JsonPrimitive(String.valueOf(call.exchange.getRequestHeaders().getFirst("Content-Type")))));
        // Built from the rule's live port, so the call reaches the route just registered.
        HttpUtil.get(ctx, "http://127.0.0.1:" + schoolServer.server().getHttpPort() + "/echo/type", text);
        uploaded.fromJson(reply(), String.class);
        assertEquals("application/x-www-form-urlencoded", uploaded.getData());

        // A form post after the upload still carries its parameters.
        HttpUtil.post(ctx, urls.getLoginURl(), urls.getLoginParams("zhanglaoshi", "wrong"), text);
        info.fromJson(reply(), LoginInfo.class);
        assertFalse(ServerResult.isRequestSuccess(info.getResult()));
        assertEquals("31002", info.getResult());
        assertEquals("密码错误", info.getInfo().getDetail());

        // LoginActivity cancels a pending login: no callback follows.
        HttpUtil.post(ctx, urls.getLoginURl(), login, text);
        HttpUtil.cancelAllRequests();
        // The wait, plus idling the main looper, gives any callback already queued a chance to run
        // before checking that none arrived. replies is empty going in because reply() consumed
        // every earlier entry.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertTrue(replies.isEmpty());
    }

    @Test
    public void parsingAndResultMessages() {
        BasicTDList<Integer> rows = new BasicTDList<Integer>();
        rows.fromJson("{\"result\":\"0\",\"info\":{\"detail\":\"ok\"},\"data\":[[1,2],[3]]}", Integer.class);
        // data [[1,2],[3]] parses to two rows, so row 1, column 0 is 3.
        assertEquals(3, (int) rows.getData().get(1).get(0));
        BasicObject<LoginInfo> broken = new BasicObject<LoginInfo>();
        broken.fromJson("<html>502</html>", LoginInfo.class);
        // Text that isn't JSON leaves result null rather than throwing.
        assertNull(broken.getResult());

        assertTrue(ServerResult.isRequestSuccess(" 0 "));
        // Surrounding spaces are ignored but "00" fails, so the success check compares text, not
        // numbers.
        assertFalse(ServerResult.isRequestSuccess("00"));
        assertFalse(ServerResult.isRequestSuccess(null));
        Context ctx = RuntimeEnvironment.getApplication();
        assertEquals("缺少必要参数", ServerResult.getResult(ctx, "060111"));
        // An empty code maps to the same no-data message that the library class gives for null.
        assertEquals("服务器无返回数据", ServerResult.getResult(ctx, ""));

        // The library's ServerResult needs no Context, unlike the app's one above.
        assertEquals("没有相关数据", com.aldevik.common.apijson.ServerResult.getResult("020101"));
        assertEquals("服务器无返回数据", com.aldevik.common.apijson.ServerResult.getResult(null));
        assertEquals("020101", com.aldevik.common.apijson.ServerResult.getResultCode("{\"result\":\"020101\"}"));
        // Text that isn't JSON gives the code 000001.
        assertEquals("000001", com.aldevik.common.apijson.ServerResult.getResultCode("oops"));
    }
}
