/*
 * Part of the school-server stand-in (see SchoolServer): users. Login (the app sends
 * MD5(password + "{GZXTJY}"), LoginActivity.doLogin), a user's roles and a user's details, with the
 * result codes LoginActivity maps to its messages (31001 no such user, 31002 wrong password, 31003
 * inactive, 31004 disabled, 31005 expired).
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

class UserArea implements SchoolServer.Area {

    static final String PASSWORD_SALT = "{GZXTJY}";

    @Override
    public void register(SchoolServer server) {
        server.route("/user/login", call -> {
            String username = call.param("username"), password = call.param("password");
            if (username == null || password == null) return SchoolServer.Call.fail("060111", "缺少必要参数");
            JsonObject user = find(call.state, "username", username);
            if (user == null) return SchoolServer.Call.fail("31001", "用户名不存在");
            if (!FileArea.md5((user.get("password").getAsString() + PASSWORD_SALT).getBytes(StandardCharsets.UTF_8)).equalsIgnoreCase(password)) {
                return SchoolServer.Call.fail("31002", "密码错误");
            }
            String status = user.has("status") ? user.get("status").getAsString() : "active";
            if (status.equals("inactive")) return SchoolServer.Call.fail("31003", "用户还没激活");
            if (status.equals("disabled")) return SchoolServer.Call.fail("31004", "用户已禁用");
            if (status.equals("expired")) return SchoolServer.Call.fail("31005", "用户已过期");
            boolean teacher = false;
            for (JsonElement role : user.getAsJsonArray("roles")) {
                String code = role.getAsJsonObject().get("code").getAsString();
                teacher |= !code.equals("STUDENT") && !code.equals("PARENT");
            }
            JsonObject info = details(user);
            info.addProperty("isTeacher", teacher);
            return SchoolServer.Call.ok(info);
        });

        server.route("/user/role/get", call -> {
            JsonObject user = user(call.state, call.intParam("userId", -1));
            JsonArray roles = new JsonArray();
            if (user != null) {
                for (JsonElement r : user.getAsJsonArray("roles")) {
                    JsonObject role = r.getAsJsonObject().deepCopy();
                    JsonObject school = find(call.state.getAsJsonArray("schools"), "schoolId",
                            role.get("schoolId").getAsString());
                    if (school != null) role.add("schoolName", school.get("schoolName"));
                    roles.add(role);
                }
            }
            return SchoolServer.Call.ok(roles);
        });

        server.route("/user/infomation/get", call -> {
            String username = call.param("username");
            if (username == null) return SchoolServer.Call.fail("060111", "缺少必要参数");
            JsonObject user = find(call.state, "username", username);
            return user == null ? SchoolServer.Call.fail("020101", "没有相关数据！") : SchoolServer.Call.ok(details(user));
        });
    }

    /** What the app's LoginInfo / UserInfo read: userId, username, name, iconUrl. */
    private static JsonObject details(JsonObject user) {
        JsonObject info = new JsonObject();
        for (String key : new String[]{"userId", "username", "name", "iconUrl"}) {
            if (user.has(key)) info.add(key, user.get(key));
        }
        return info;
    }

    static JsonObject user(JsonObject state, int userId) {
        return find(state, "userId", String.valueOf(userId));
    }

    static JsonObject find(JsonObject state, String key, String value) {
        return find(state.getAsJsonArray("users"), key, value);
    }

    /** The first object of the list (none if there is no list) whose key has this value, or null. */
    static JsonObject find(JsonArray list, String key, String value) {
        if (list != null) for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && o.get(key).getAsString().equals(value)) return o;
        }
        return null;
    }
}
