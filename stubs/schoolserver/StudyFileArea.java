/*
 * Part of the school-server stand-in (see SchoolServer): study files (learning-plan tasks). A class's
 * tasks (paged, newest first, grouped by day, optionally by subject), deleting a task, a task's
 * catalogs with their units (knowledge summary, exam paper, videos, documents), the files the units
 * link to, and the two statistics pages (study task, exam task) as HTML computed from the state.
 * Data key "studyTasks": one task each, published to "teamId" by "userId", with "finishedStudentIds"
 * and "catalogs" of units; an exam unit names a paper of "papers" (its .xep is ExamArea's), a video or
 * document item names its "file" path and "size" (bytes made up from its title).
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

class StudyFileArea implements SchoolServer.Area {

    @Override
    public void register(SchoolServer server) {
        for (JsonElement t : server.getState().getAsJsonArray("studyTasks")) {
            for (JsonObject unit : units(t.getAsJsonObject())) {
                for (JsonElement d : unit.getAsJsonArray("data")) {
                    JsonObject item = d.getAsJsonObject();
                    if (item.has("file")) server.putFile(item.get("file").getAsString(), bytes(item));
                }
            }
        }

        server.route("/learningPlan/task/listByTeam", call -> {
            int teamId = call.intParam("teamId", -1);
            int page = call.intParam("pageNumber", 1), size = call.intParam("pageSize", 10);
            String subject = call.param("subjectCode");
            JsonObject team = SchoolArea.team(call.state, call.intParam("schoolId", -1), teamId);
            if (team == null || page < 1 || size < 1) return SchoolServer.Call.fail("060112", "数据参数异常");
            List<JsonObject> tasks = new ArrayList<>();
            for (JsonElement e : call.state.getAsJsonArray("studyTasks")) {
                JsonObject task = e.getAsJsonObject();
                if (task.get("teamId").getAsInt() == teamId
                        && (subject == null || subject.equals(task.get("subjectCode").getAsString()))) tasks.add(task);
            }
            return SchoolServer.Call.ok(ExamArea.byDay(tasks, "createTime", page, size, "taskList", task -> child(call.state, task, team)));
        });

        server.route("/learningPlan/task/delete", call -> {
            JsonArray tasks = call.state.getAsJsonArray("studyTasks");
            int taskId = call.intParam("taskId", -1);
            JsonObject result = new JsonObject();
            result.addProperty("success", false);
            for (int i = 0; i < tasks.size(); i++) {
                if (tasks.get(i).getAsJsonObject().get("taskId").getAsInt() == taskId) {
                    tasks.remove(i);
                    result.addProperty("success", true);
                    break;
                }
            }
            return SchoolServer.Call.ok(result);
        });

        server.route("/learningPlan/task/catalogAndUnit/list", call -> {
            JsonObject task = task(call.state, call.intParam("taskId", -1));
            if (task == null || task.get("learningPlanId").getAsInt() != call.intParam("learningPlanId", -1)) {
                return SchoolServer.Call.fail("060112", "数据参数异常");
            }
            JsonArray catalogs = new JsonArray();
            for (JsonElement c : task.getAsJsonArray("catalogs")) {
                JsonObject catalog = new JsonObject();
                catalog.add("title", c.getAsJsonObject().get("title"));
                JsonArray units = new JsonArray();
                for (JsonElement u : c.getAsJsonObject().getAsJsonArray("units")) units.add(unit(call, u.getAsJsonObject()));
                catalog.add("units", units);
                catalogs.add(catalog);
            }
            return SchoolServer.Call.ok(catalogs);
        });

        server.page("/learningPlan/task/statistics/h5", call -> {
            JsonObject task = task(call.state, call.intParam("taskId", -1));
            if (task == null) return html("统计情况", "<p>没有这个学习文件</p>");
            JsonObject team = SchoolArea.team(call.state, task.get("teamId").getAsInt());
            StringBuilder rows = new StringBuilder();
            int finished = 0;
            for (JsonElement s : team.getAsJsonArray("studentIds")) {
                boolean done = task.getAsJsonArray("finishedStudentIds").contains(s);
                if (done) finished++;
                rows.append("<tr><td>").append(userName(call.state, s.getAsInt())).append("</td><td>")
                        .append(done ? "已完成" : "未完成").append("</td></tr>");
            }
            return html(task.get("title").getAsString(), "<p>" + team.get("teamName").getAsString() + "　完成 " + finished + " / "
                    + team.getAsJsonArray("studentIds").size() + " 人（" + percent(call.state, task, team) + "%）</p>"
                    + "<table><tr><th>学生</th><th>状态</th></tr>" + rows + "</table>");
        });

        server.page("/examStatistics/index/h5", call -> {
            JsonObject exam = ExamArea.exam(call.state, call.intParam("taskId", -1));
            JsonObject team = SchoolArea.team(call.state, call.intParam("relateId", -1));
            if (exam == null || team == null) return html("试卷统计", "<p>没有这次考试</p>");
            double full = 0;
            for (JsonObject[] q : ExamArea.questions(ExamArea.paper(call.state, exam.get("paperId").getAsInt()))) {
                full += q[0].get("score").getAsDouble();
            }
            StringBuilder rows = new StringBuilder();
            int submitted = 0;
            double total = 0;
            for (JsonElement s : team.getAsJsonArray("studentIds")) {
                JsonObject sheet = null;
                for (JsonElement a : call.state.getAsJsonArray("examAnswers")) {
                    JsonObject sh = a.getAsJsonObject();
                    if (sh.get("taskId").getAsInt() == exam.get("taskId").getAsInt() && sh.get("userId").equals(s)) sheet = sh;
                }
                String score = "未提交";
                if (sheet != null) {
                    double got = 0;
                    for (JsonElement a : sheet.getAsJsonArray("answers")) got += a.getAsJsonObject().get("score").getAsDouble();
                    submitted++;
                    total += got;
                    score = fmt(got);
                }
                rows.append("<tr><td>").append(userName(call.state, s.getAsInt())).append("</td><td>").append(score).append("</td></tr>");
            }
            return html(exam.get("title").getAsString(), "<p>" + team.get("teamName").getAsString() + "　提交 " + submitted + " / "
                    + team.getAsJsonArray("studentIds").size() + " 人　满分 " + fmt(full) + "　平均分 "
                    + (submitted == 0 ? "-" : fmt(Math.round(total * 10 / submitted) / 10.0)) + "</p>"
                    + "<table><tr><th>学生</th><th>得分</th></tr>" + rows + "</table>");
        });
    }

    /** One StudyFileChild: the task as its class sees it. */
    private static JsonObject child(JsonObject state, JsonObject task, JsonObject team) {
        JsonObject c = new JsonObject();
        for (String key : new String[]{"taskId", "learningPlanId", "title", "subjectName", "createTime", "dataChange"}) {
            c.add(key, task.get(key));
        }
        c.add("className", team.get("teamName"));
        c.addProperty("userName", userName(state, task.get("userId").getAsInt()));
        c.addProperty("finishPercent", percent(state, task, team));
        return c;
    }

    /** Share of the class's students who finished the task, e.g. "66.7". */
    private static String percent(JsonObject state, JsonObject task, JsonObject team) {
        JsonArray students = team.getAsJsonArray("studentIds");
        int finished = 0;
        for (JsonElement s : students) if (task.getAsJsonArray("finishedStudentIds").contains(s)) finished++;
        return students.size() == 0 ? "0" : fmt(Math.round(finished * 1000.0 / students.size()) / 10.0);
    }

    /** One StudyFileDetailsChild, with links on this server and an exam unit's paper title and full score. */
    private static JsonObject unit(SchoolServer.Call call, JsonObject unit) {
        JsonObject u = new JsonObject();
        u.addProperty("id", unit.get("id").getAsString());
        u.add("title", unit.get("title"));
        u.add("unitType", unit.get("unitType"));
        JsonArray data = new JsonArray();
        for (JsonElement d : unit.getAsJsonArray("data")) {
            JsonObject item = d.getAsJsonObject().deepCopy();
            if (item.has("paperId")) {
                JsonObject paper = ExamArea.paper(call.state, item.get("paperId").getAsInt());
                double full = 0;
                for (JsonObject[] q : ExamArea.questions(paper)) full += q[0].get("score").getAsDouble();
                item.addProperty("url", call.origin() + ExamArea.XEP_PATH + item.remove("paperId").getAsInt() + ".xep");
                item.add("title", paper.get("paperTitle"));
                item.addProperty("score", fmt(full));
            }
            if (item.has("file")) {
                item.addProperty("url", call.origin() + item.remove("file").getAsString());
                item.remove("size");
            }
            data.add(item);
        }
        u.add("data", data);
        return u;
    }

    private static List<JsonObject> units(JsonObject task) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement c : task.getAsJsonArray("catalogs")) {
            for (JsonElement u : c.getAsJsonObject().getAsJsonArray("units")) out.add(u.getAsJsonObject());
        }
        return out;
    }

    private static JsonObject task(JsonObject state, int taskId) {
        for (JsonElement e : state.getAsJsonArray("studyTasks")) {
            if (e.getAsJsonObject().get("taskId").getAsInt() == taskId) return e.getAsJsonObject();
        }
        return null;
    }

    private static String userName(JsonObject state, int userId) {
        JsonObject user = UserArea.user(state, userId);
        return user == null ? "" : user.get("name").getAsString();
    }

    private static String fmt(double d) {
        return d == Math.floor(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
    }

    /** A file's bytes: its title repeated up to its size. */
    private static byte[] bytes(JsonObject item) {
        byte[] line = (item.get("title").getAsString() + "\n").getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int size = item.get("size").getAsInt();
        while (out.size() < size) out.write(line, 0, Math.min(line.length, size - out.size()));
        return out.toByteArray();
    }
}
