/*
 * Part of the school-server stand-in (see SchoolServer): a study file's learning activities
 * (ActivitySituationActivity). Data: "activityUnits" (a learning plan's units: learningPlanId, unitId,
 * unitName, unitType, unitContent HTML), "learningActivities" (what a student handed in for a task's
 * unit: taskId, teamId, unitId, studentId, content, files, createTime) and "studentSex" (userId -> "1"
 * boy / "2" girl). Every picture path in "learningActivities" is served as a generated PNG.
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

class ActivityArea implements SchoolServer.Area {

    @Override
    public void register(SchoolServer server) {
        for (JsonElement a : server.getState().getAsJsonArray("learningActivities")) {
            for (JsonElement f : a.getAsJsonObject().getAsJsonArray("files")) {
                server.putFile(f.getAsString(), FileArea.picture(f.getAsString()));
            }
        }

        server.route("/learningPlan/activity/list", call -> {
            int planId = call.intParam("learningPlanId", -1);
            String type = call.param("unitType");
            JsonArray units = new JsonArray();
            for (JsonElement e : call.state.getAsJsonArray("activityUnits")) {
                JsonObject u = e.getAsJsonObject();
                if (u.get("learningPlanId").getAsInt() != planId || (type != null && !type.equals(u.get("unitType").getAsString()))) continue;
                JsonObject unit = new JsonObject();
                unit.add("unitId", u.get("unitId"));
                unit.add("unitName", u.get("unitName"));
                units.add(unit);
            }
            return SchoolServer.Call.ok(units);
        });

        server.route("/learningPlan/task/activity/list", call -> {
            int taskId = call.intParam("taskId", -1), unitId = call.intParam("unitId", -1);
            JsonObject unit = null;
            for (JsonElement e : call.state.getAsJsonArray("activityUnits")) {
                if (e.getAsJsonObject().get("unitId").getAsInt() == unitId) unit = e.getAsJsonObject();
            }
            if (unit == null) return SchoolServer.Call.fail("020101", "没有相关数据！");
            Map<String, JsonArray> days = new LinkedHashMap<>();
            Map<Integer, Boolean> finished = new LinkedHashMap<>();
            int teamId = -1;
            for (JsonElement e : call.state.getAsJsonArray("learningActivities")) {
                JsonObject a = e.getAsJsonObject();
                if (a.get("taskId").getAsInt() != taskId || a.get("unitId").getAsInt() != unitId) continue;
                teamId = a.get("teamId").getAsInt();
                int studentId = a.get("studentId").getAsInt();
                finished.put(studentId, true);
                JsonObject child = student(call.state, studentId);
                child.add("content", a.get("content"));
                JsonArray files = new JsonArray();
                for (JsonElement f : a.getAsJsonArray("files")) files.add(call.origin() + f.getAsString());
                child.add("files", files);
                child.add("createTime", a.get("createTime"));
                String day = a.get("createTime").getAsString().substring(0, 10);
                days.computeIfAbsent(day, d -> new JsonArray()).add(child);
            }
            JsonArray done = new JsonArray(), notDone = new JsonArray();
            for (JsonElement s : SchoolArea.students(call.state, teamId)) {
                (finished.containsKey(s.getAsInt()) ? done : notDone).add(student(call.state, s.getAsInt()));
            }
            JsonArray groups = new JsonArray();
            days.entrySet().stream().sorted((x, y) -> y.getKey().compareTo(x.getKey())).forEach(d -> {
                JsonObject g = new JsonObject();
                g.addProperty("time", d.getKey());
                g.add("activityList", d.getValue());
                groups.add(g);
            });
            JsonObject data = new JsonObject();
            data.add("unitContent", unit.get("unitContent"));
            data.add("finishedStudents", done);
            data.add("unfinishedStudents", notDone);
            data.add("activities", groups);
            return SchoolServer.Call.ok(data);
        });
    }

    /** What ActivityStudent / ActivityChild read of a student: sex, iconUrl, studentName. */
    private static JsonObject student(JsonObject state, int id) {
        JsonObject user = UserArea.user(state, id);
        JsonObject s = new JsonObject();
        JsonObject sex = state.getAsJsonObject("studentSex");
        s.addProperty("sex", sex.has(String.valueOf(id)) ? sex.get(String.valueOf(id)).getAsString() : "0");
        s.add("iconUrl", user.get("iconUrl"));
        s.add("studentName", user.get("name"));
        return s;
    }
}
