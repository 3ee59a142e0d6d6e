/*
 * Part of the school-server stand-in (see SchoolServer): peer review of a study file's exam units
 * (StudyFileMutualCommentSettingActivity, StudyFileCommentDetailsActivity). Data: "peerReviewUnits",
 * one entry per exam unit of a task (taskId, unitId, unitName, teamId, submitted student ids,
 * isInterscore, startTime, finishTime, opened, pairs {evaluating, evaluated, done}). Students are the
 * team's studentIds in "grades", names from "users". Opening review the first time pairs the
 * submitters two by two (each reviews the other); an odd one out is a bye.
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class PeerReviewArea implements SchoolServer.Area {

    @Override
    public void register(SchoolServer server) {
        server.route("/learningPlan/task/exam/list", call -> {
            int taskId = call.intParam("taskId", -1);
            JsonArray units = new JsonArray();
            int total = 0;
            for (JsonElement e : call.state.getAsJsonArray("peerReviewUnits")) {
                JsonObject u = e.getAsJsonObject();
                if (u.get("taskId").getAsInt() != taskId) continue;
                total = teamStudents(call.state, u.get("teamId").getAsInt()).size();
                JsonObject s = new JsonObject();
                for (String key : new String[]{"unitId", "unitName", "isInterscore", "startTime", "finishTime"}) {
                    s.add(key, u.get(key));
                }
                s.addProperty("submitCount", u.getAsJsonArray("submitted").size());
                s.addProperty("interscoreCount", countPairs(u, true));
                units.add(s);
            }
            JsonObject data = new JsonObject();
            data.addProperty("totalCount", total);
            data.add("units", units);
            return SchoolServer.Call.ok(data);
        });

        server.route("/learningPlan/task/interscore/isInterscore", call -> {
            JsonObject u = unit(call);
            if (u == null) return SchoolServer.Call.fail("020101", "没有相关数据！");
            int submitted = u.getAsJsonArray("submitted").size();
            JsonObject data = new JsonObject();
            data.addProperty("isFirst", u.get("opened").getAsBoolean() ? 0 : 1);
            data.addProperty("inExam", submitted);
            data.addProperty("missExam", teamStudents(call.state, u.get("teamId").getAsInt()).size() - submitted);
            data.addProperty("interscore", countPairs(u, true));
            data.addProperty("notInterscore", countPairs(u, false));
            data.addProperty("inEmpty", u.get("opened").getAsBoolean() ? submitted - u.getAsJsonArray("pairs").size() : submitted % 2);
            return SchoolServer.Call.ok(data);
        });

        server.route("/learningPlan/task/interscore/start", call -> {
            JsonObject u = unit(call);
            if (u == null) return SchoolServer.Call.fail("020101", "没有相关数据！");
            if (call.intParam("isInterscore", 0) == 1) {
                String start = u.get("startTime").getAsString().isEmpty() ? call.param("startTime") : u.get("startTime").getAsString();
                String finish = call.param("finishTime");
                Date startDate = parse(start), finishDate = parse(finish);
                if (startDate == null || finishDate == null) return SchoolServer.Call.fail("060112", "数据参数异常");
                if (finishDate.before(startDate)) return refuse("互评结束时间不得早于开始时间");
                JsonArray submitted = u.getAsJsonArray("submitted");
                if (!u.get("opened").getAsBoolean()) {
                    if (submitted.size() < 2) return refuse("交卷人数不足2人，无法开启互评");
                    JsonArray pairs = new JsonArray();
                    for (int i = 0; i + 1 < submitted.size(); i += 2) {
                        pairs.add(pair(submitted.get(i), submitted.get(i + 1)));
                        pairs.add(pair(submitted.get(i + 1), submitted.get(i)));
                    }
                    u.add("pairs", pairs);
                    u.addProperty("opened", true);
                }
                u.addProperty("startTime", start);
                u.addProperty("finishTime", finish);
            }
            u.addProperty("isInterscore", call.intParam("isInterscore", 0) == 1 ? 1 : 0);
            JsonObject data = new JsonObject();
            data.addProperty("success", true);
            return SchoolServer.Call.ok(data);
        });

        server.route("/learningPlan/task/interscore/details", call -> {
            JsonObject u = unit(call);
            if (u == null) return SchoolServer.Call.fail("020101", "没有相关数据！");
            JsonArray done = new JsonArray(), notDone = new JsonArray(), missed = new JsonArray();
            for (JsonElement p : u.getAsJsonArray("pairs")) {
                JsonObject pair = p.getAsJsonObject();
                JsonObject evaluating = user(call.state, pair.get("evaluating").getAsInt());
                JsonObject evaluated = user(call.state, pair.get("evaluated").getAsInt());
                JsonObject item = new JsonObject();
                item.add("evaluateingIcon", evaluating.get("iconUrl"));
                item.add("evaluateingName", evaluating.get("name"));
                item.add("evaluatedIcon", evaluated.get("iconUrl"));
                item.add("evaluatedName", evaluated.get("name"));
                (pair.get("done").getAsBoolean() ? done : notDone).add(item);
            }
            for (int id : teamStudents(call.state, u.get("teamId").getAsInt())) {
                if (u.getAsJsonArray("submitted").contains(new com.google.gson.JsonPrimitive(id))) continue;
                JsonObject student = user(call.state, id);
                JsonObject item = new JsonObject();
                item.add("userIcon", student.get("iconUrl"));
                item.add("userName", student.get("name"));
                missed.add(item);
            }
            JsonObject data = new JsonObject();
            data.add("evaluationList", done);
            data.add("notEvaluationList", notDone);
            data.add("missExam", missed);
            return SchoolServer.Call.ok(data);
        });
    }

    /** A refusal the app shows as the server's message (result 000007 with info.msg). */
    private static JsonObject refuse(String msg) {
        JsonObject reply = SchoolServer.Call.fail("000007", msg);
        reply.getAsJsonObject("info").addProperty("msg", msg);
        return reply;
    }

    private static JsonObject pair(JsonElement evaluating, JsonElement evaluated) {
        JsonObject p = new JsonObject();
        p.add("evaluating", evaluating);
        p.add("evaluated", evaluated);
        p.addProperty("done", false);
        return p;
    }

    private static int countPairs(JsonObject unit, boolean done) {
        int n = 0;
        for (JsonElement p : unit.getAsJsonArray("pairs")) {
            if (p.getAsJsonObject().get("done").getAsBoolean() == done) n++;
        }
        return n;
    }

    private static JsonObject unit(SchoolServer.Call call) {
        int taskId = call.intParam("taskId", -1), unitId = call.intParam("unitId", -1);
        for (JsonElement e : call.state.getAsJsonArray("peerReviewUnits")) {
            JsonObject u = e.getAsJsonObject();
            if (u.get("taskId").getAsInt() == taskId && u.get("unitId").getAsInt() == unitId) return u;
        }
        return null;
    }

    static List<Integer> teamStudents(JsonObject state, int teamId) {
        List<Integer> ids = new ArrayList<>();
        for (JsonElement g : state.getAsJsonArray("grades")) {
            for (JsonElement t : g.getAsJsonObject().getAsJsonArray("teamList")) {
                if (t.getAsJsonObject().get("teamId").getAsInt() != teamId) continue;
                for (JsonElement s : t.getAsJsonObject().getAsJsonArray("studentIds")) ids.add(s.getAsInt());
            }
        }
        return ids;
    }

    static JsonObject user(JsonObject state, int userId) {
        return UserArea.find(state, "userId", String.valueOf(userId));
    }

    private static Date parse(String time) {
        if (time == null) return null;
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time);
        } catch (ParseException e) {
            return null;
        }
    }
}
