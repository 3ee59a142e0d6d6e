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

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

class ActivityArea implements SchoolServer.Area {

    @Override
    public void register(SchoolServer server) {
        for (JsonElement a : server.getState().getAsJsonArray("learningActivities")) {
            for (JsonElement f : a.getAsJsonObject().getAsJsonArray("files")) {
                server.putFile(f.getAsString(), picture(f.getAsString()));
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
            for (int id : PeerReviewArea.teamStudents(call.state, teamId)) {
                (finished.containsKey(id) ? done : notDone).add(student(call.state, id));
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
        JsonObject user = PeerReviewArea.user(state, id);
        JsonObject s = new JsonObject();
        JsonObject sex = state.getAsJsonObject("studentSex");
        s.addProperty("sex", sex.has(String.valueOf(id)) ? sex.get(String.valueOf(id)).getAsString() : "0");
        s.add("iconUrl", user.get("iconUrl"));
        s.add("studentName", user.get("name"));
        return s;
    }

    /** A small PNG, one colour per path, with a darker frame. */
    private static byte[] picture(String path) {
        try {
            BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            Color c = new Color(0x808080 | (path.hashCode() & 0x7f7f7f));
            g.setColor(c.darker());
            g.fillRect(0, 0, 160, 120);
            g.setColor(c);
            g.fillRect(8, 8, 144, 104);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
