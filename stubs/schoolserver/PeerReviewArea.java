/*
 * Part of the school-server stand-in (see SchoolServer): peer review of a study file's exam units
 * (StudyFileMutualCommentSettingActivity, StudyFileCommentDetailsActivity). Data: "peerReviewUnits",
 * one entry per exam unit of a task (taskId, unitId, unitName, teamId, submitted student ids,
 * isInterscore, startTime, finishTime, opened, pairs {evaluating, evaluated, done}). Students are the
 * team's studentIds in "grades", names from "users". Opening review the first time pairs the
 * submitters two by two (each reviews the other); an odd one out is a bye. ExamMarkArea's peer marking
 * uses the same pairing, counting, details, refusal and time parsing from here.
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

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
                total = SchoolArea.students(call.state, u.get("teamId").getAsInt()).size();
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
            data.addProperty("missExam", SchoolArea.students(call.state, u.get("teamId").getAsInt()).size() - submitted);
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
                    u.add("pairs", pairs(submitted, "evaluating", "evaluated"));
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
            JsonArray missed = new JsonArray();
            for (JsonElement s : SchoolArea.students(call.state, u.get("teamId").getAsInt())) {
                if (!u.getAsJsonArray("submitted").contains(s)) missed.add(s);
            }
            return SchoolServer.Call.ok(details(call.state, u.getAsJsonArray("pairs"), "evaluating", "evaluated", missed));
        });
    }

    /** A refusal the app shows as the server's message (result 000007 with info.msg). */
    private static JsonObject refuse(String msg) {
        return refuse(msg, msg);
    }

    /** A refusal with a short info.detail beside the info.msg the app shows. */
    static JsonObject refuse(String detail, String msg) {
        JsonObject reply = SchoolServer.Call.fail("000007", detail);
        reply.getAsJsonObject("info").addProperty("msg", msg);
        return reply;
    }

    /**
     * The students paired off in turn, each reviewing the other; with an odd count the last one has a bye.
     * A pair names its reviewer and the one reviewed under the given keys, and is not done.
     */
    static JsonArray pairs(JsonArray students, String evaluatingKey, String evaluatedKey) {
        JsonArray pairs = new JsonArray();
        for (int i = 0; i + 1 < students.size(); i += 2) {
            for (int k = 0; k < 2; k++) {
                JsonObject pair = new JsonObject();
                pair.add(evaluatingKey, students.get(i + k));
                pair.add(evaluatedKey, students.get(i + 1 - k));
                pair.addProperty("done", false);
                pairs.add(pair);
            }
        }
        return pairs;
    }

    /** What CommentDetails reads: the pairs done and not yet done (who reviews whom), and the missed students. */
    static JsonObject details(JsonObject state, JsonArray pairs, String evaluatingKey, String evaluatedKey, JsonArray missed) {
        JsonArray done = new JsonArray(), notDone = new JsonArray(), missExam = new JsonArray();
        for (JsonElement p : pairs) {
            JsonObject pair = p.getAsJsonObject();
            JsonObject evaluating = UserArea.user(state, pair.get(evaluatingKey).getAsInt());
            JsonObject evaluated = UserArea.user(state, pair.get(evaluatedKey).getAsInt());
            JsonObject item = new JsonObject();
            item.add("evaluateingIcon", evaluating.get("iconUrl"));
            item.add("evaluateingName", evaluating.get("name"));
            item.add("evaluatedIcon", evaluated.get("iconUrl"));
            item.add("evaluatedName", evaluated.get("name"));
            (pair.get("done").getAsBoolean() ? done : notDone).add(item);
        }
        for (JsonElement s : missed) {
            JsonObject student = UserArea.user(state, s.getAsInt());
            JsonObject item = new JsonObject();
            item.add("userIcon", student.get("iconUrl"));
            item.add("userName", student.get("name"));
            missExam.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("evaluationList", done);
        data.add("notEvaluationList", notDone);
        data.add("missExam", missExam);
        return data;
    }

    static int countPairs(JsonObject unit, boolean done) {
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

    /** A time written yyyy-MM-dd HH:mm (as the app sends it), or null for anything else. */
    static Date parse(String time) {
        if (time == null) return null;
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        f.setLenient(false);
        try {
            return f.parse(time);
        } catch (ParseException e) {
            return null;
        }
    }
}
