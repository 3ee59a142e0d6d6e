/*
 * Part of the school-server stand-in (see SchoolServer): schools. The school search on the fixed API
 * host (SearchSchoolActivity: SchoolBean with its serverAddress as a JSON string of SchoolUrlBean), the
 * learning-design permission, a teacher's grades and classes (teams), and a school's textbooks.
 * A port written "${port}" in the data file's server addresses is this server's own HTTP port.
 * Other areas find a class (team) and its students here.
 */
package schoolserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class SchoolArea implements SchoolServer.Area {

    @Override
    public void register(SchoolServer server) {
        server.route("/school/serverAddress/list", call -> {
            String key = call.param("schoolName");
            if (key == null) return SchoolServer.Call.fail("060111", "缺少必要参数");
            String port = String.valueOf(server.getHttpPort());
            JsonArray list = new JsonArray();
            for (JsonElement e : call.state.getAsJsonArray("schools")) {
                JsonObject school = e.getAsJsonObject();
                if (!school.get("schoolName").getAsString().contains(key.trim())) continue;
                JsonObject bean = new JsonObject();
                bean.add("schoolId", school.get("schoolId"));
                bean.add("schoolName", school.get("schoolName"));
                bean.addProperty("serverAddress", new Gson().toJson(school.get("serverAddress")).replace("${port}", port));
                list.add(bean);
            }
            return SchoolServer.Call.ok(list);
        });

        server.route("/res/school/hasPermission/learningDesgin/add", call -> {
            JsonObject permission = new JsonObject();
            permission.addProperty("hasPermission", hasRole(call, "SCHOOL_LEADER"));
            return SchoolServer.Call.ok(permission);
        });

        server.route("/school/teacher/team/list", call -> {
            int schoolId = call.intParam("schoolId", -1), userId = call.intParam("userId", -1);
            String year = call.param("schoolYear");
            boolean all = "SCHOOL_LEADER".equals(call.param("role")) && hasRole(call, "SCHOOL_LEADER");
            JsonArray grades = new JsonArray();
            for (JsonElement e : call.state.getAsJsonArray("grades")) {
                JsonObject grade = e.getAsJsonObject();
                if (grade.get("schoolId").getAsInt() != schoolId
                        || year != null && !year.equals(grade.get("schoolYear").getAsString())) continue;
                JsonArray teams = new JsonArray();
                for (JsonElement t : grade.getAsJsonArray("teamList")) {
                    JsonObject team = t.getAsJsonObject();
                    if (!all && !contains(team.getAsJsonArray("teacherIds"), userId)) continue;
                    JsonObject out = new JsonObject();
                    out.add("teamId", team.get("teamId"));
                    out.add("teamName", team.get("teamName"));
                    out.add("gradeId", grade.get("gradeId"));
                    teams.add(out);
                }
                if (teams.size() == 0) continue;
                JsonObject out = new JsonObject();
                out.add("gradeId", grade.get("gradeId"));
                out.add("gradeName", grade.get("gradeName"));
                out.add("schoolYear", grade.get("schoolYear"));
                out.add("teamList", teams);
                grades.add(out);
            }
            return SchoolServer.Call.ok(grades);
        });

        server.route("/res/textbook/school/list", call -> {
            int schoolId = call.intParam("schoolId", -1);
            JsonArray list = new JsonArray();
            for (JsonElement e : call.state.getAsJsonArray("textbooks")) {
                JsonObject book = e.getAsJsonObject();
                if (!contains(book.getAsJsonArray("schoolIds"), schoolId)) continue;
                JsonObject out = book.deepCopy();
                out.remove("schoolIds");
                list.add(out);
            }
            return SchoolServer.Call.ok(list);
        });
    }

    /** Whether the user (param userId) has a role with this code at the school (param schoolId). */
    private static boolean hasRole(SchoolServer.Call call, String code) {
        JsonObject user = UserArea.user(call.state, call.intParam("userId", -1));
        if (user == null) return false;
        for (JsonElement r : user.getAsJsonArray("roles")) {
            JsonObject role = r.getAsJsonObject();
            if (role.get("code").getAsString().equals(code) && role.get("schoolId").getAsInt() == call.intParam("schoolId", -1)) {
                return true;
            }
        }
        return false;
    }

    static boolean contains(JsonArray ids, int id) {
        if (ids != null) for (JsonElement e : ids) if (e.getAsInt() == id) return true;
        return false;
    }

    /** The class with this id in any school's grades, or null. */
    static JsonObject team(JsonObject state, int teamId) {
        return team(state, null, teamId);
    }

    /** The class with this id in one of the school's grades (any school's if schoolId is null), or null. */
    static JsonObject team(JsonObject state, Integer schoolId, int teamId) {
        for (JsonElement g : state.getAsJsonArray("grades")) {
            if (schoolId != null && g.getAsJsonObject().get("schoolId").getAsInt() != schoolId) continue;
            for (JsonElement t : g.getAsJsonObject().getAsJsonArray("teamList")) {
                if (t.getAsJsonObject().get("teamId").getAsInt() == teamId) return t.getAsJsonObject();
            }
        }
        return null;
    }

    /** The ids of the class's students; none for an unknown class. */
    static JsonArray students(JsonObject state, int teamId) {
        JsonObject team = team(state, teamId);
        return team == null ? new JsonArray() : team.getAsJsonArray("studentIds");
    }
}
