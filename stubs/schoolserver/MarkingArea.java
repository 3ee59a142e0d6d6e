/*
 * Part of the school-server stand-in (see SchoolServer): combined marking of a study file
 * (BatchPaperActivity). A task's paper units with their questions (state key "markingUnits", by
 * taskId; a question also holds its correctScore and correctAnswer), the students' answers (state key
 * "markingAnswers": taskId, unitId, questionUuid, userId, studentAnswer, score, files), a class's
 * answers to one question a page at a time, and the teacher's submitted scores and marked pictures,
 * which come back on the next fetch. The answer pictures named in the data (files[].fileId) are drawn
 * as PNGs at start (FileArea.picture) and stored through FileArea, so they are found by md5 like uploads.
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

class MarkingArea implements SchoolServer.Area {

    @Override
    public void register(SchoolServer server) {
        try {
            for (JsonElement a : array(server.getState(), "markingAnswers")) {
                for (JsonElement f : array(a.getAsJsonObject(), "files")) {
                    JsonObject file = f.getAsJsonObject();
                    file.addProperty("sourceFileUuid", FileArea.store(server, FileArea.picture(file.get("fileId").getAsString()), ".png")
                            .get("fileUuid").getAsString());
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }

        server.route("/learningPlan/task/unit/paper/get", call -> {
            if (call.param("taskId") == null) return SchoolServer.Call.fail("060111", "缺少必要参数");
            JsonArray units = new JsonArray();
            JsonObject task = UserArea.find(array(call.state, "markingUnits"), "taskId", call.param("taskId"));
            if (task != null) {
                for (JsonElement u : task.getAsJsonArray("units")) {
                    JsonObject unit = u.getAsJsonObject().deepCopy();
                    for (JsonElement q : unit.getAsJsonArray("questions")) {
                        q.getAsJsonObject().remove("correctScore");
                        q.getAsJsonObject().remove("correctAnswer");
                    }
                    units.add(unit);
                }
            }
            JsonObject data = new JsonObject();
            data.add("units", units);
            return SchoolServer.Call.ok(data);
        });

        server.route("/learningPlan/task/correct/listByQuestion", call -> {
            int taskId = call.intParam("taskId", -1), unitId = call.intParam("unitId", -1);
            String uuid = call.param("questionUuid");
            JsonObject question = question(call.state, taskId, unitId, uuid);
            if (question == null) return SchoolServer.Call.fail("020101", "没有相关数据！");
            int page = call.intParam("pageNumber", 1), size = call.intParam("pageSize", 50);
            JsonArray students = students(call.state, call.intParam("teamId", -1), taskId, unitId, uuid);
            JsonArray answers = new JsonArray();
            for (int i = (page - 1) * size; i >= 0 && i < Math.min(students.size(), page * size); i++) {
                int userId = students.get(i).getAsInt();
                JsonObject user = UserArea.user(call.state, userId);
                JsonObject row = answer(call.state, taskId, unitId, uuid, userId);
                JsonObject out = new JsonObject();
                out.addProperty("userId", String.valueOf(userId));
                out.add("studentName", user.get("name"));
                out.add("studentIcon", user.get("iconUrl"));
                out.add("studentAnswer", row != null && row.has("studentAnswer") ? row.get("studentAnswer") : new JsonArray());
                out.addProperty("score", row != null && row.has("score") ? row.get("score").getAsDouble() : 0);
                JsonArray files = new JsonArray();
                for (JsonElement f : array(row, "files")) files.add(fileBean(call, f.getAsJsonObject()));
                out.add("files", files);
                answers.add(out);
            }
            JsonObject data = new JsonObject();
            data.add("correctScore", question.get("correctScore"));
            data.add("correctAnswer", question.get("correctAnswer"));
            data.add("answers", answers);
            return SchoolServer.Call.ok(data);
        });

        server.route("/learningPlan/task/correct/finish", call -> {
            int taskId = call.intParam("taskId", -1), unitId = call.intParam("unitId", -1);
            String uuid = call.param("questionUuid"), students = call.param("students");
            JsonObject question = question(call.state, taskId, unitId, uuid);
            if (question == null || students == null) return SchoolServer.Call.fail("060111", "缺少必要参数");
            double full = question.get("correctScore").getAsDouble();
            JsonArray list = JsonParser.parseString(students).getAsJsonArray();
            JsonArray marked = call.param("files") == null ? new JsonArray() : JsonParser.parseString(call.param("files")).getAsJsonArray();
            for (JsonElement s : list) {
                double score = s.getAsJsonObject().get("score").getAsDouble();
                if (score < 0 || score > full) return SchoolServer.Call.fail("060112", "评分超出此题满分");
                for (JsonElement f : array(s.getAsJsonObject(), "files")) marked.add(f);
            }
            for (JsonElement f : marked) {
                String fileUuid = string(f.getAsJsonObject(), "markedFileUuid");
                if (fileUuid != null && FileArea.find(call.state, "fileUuid", fileUuid) == null) {
                    return SchoolServer.Call.fail("060112", "文件不存在");
                }
            }
            for (JsonElement s : list) {
                JsonObject student = s.getAsJsonObject();
                int userId = student.get("userId").getAsInt();
                JsonObject row = answer(call.state, taskId, unitId, uuid, userId);
                if (row == null) {
                    row = new JsonObject();
                    row.addProperty("taskId", taskId);
                    row.addProperty("unitId", unitId);
                    row.addProperty("questionUuid", uuid);
                    row.addProperty("userId", userId);
                    call.state.getAsJsonArray("markingAnswers").add(row);
                }
                row.add("score", student.get("score"));
                for (JsonElement f : array(row, "files")) {
                    for (JsonElement m : marked) {
                        String fileUuid = string(m.getAsJsonObject(), "markedFileUuid");
                        if (fileUuid != null && f.getAsJsonObject().get("fileId").getAsString().equals(string(m.getAsJsonObject(), "fileId"))) {
                            f.getAsJsonObject().addProperty("markedFileUuid", fileUuid);
                        }
                    }
                }
            }
            return SchoolServer.Call.ok(JsonNull.INSTANCE);
        });
    }

    /** What the app's PaperDetail.FilesBean reads, with absolute urls of the stored source and marked pictures. */
    private static JsonObject fileBean(SchoolServer.Call call, JsonObject file) {
        JsonObject bean = new JsonObject();
        bean.add("fileId", file.get("fileId"));
        JsonObject source = FileArea.find(call.state, "fileUuid", string(file, "sourceFileUuid"));
        bean.addProperty("sourceFileUrl", call.origin() + source.get("path").getAsString());
        bean.add("sourceFileMd5", source.get("md5"));
        JsonObject marked = FileArea.find(call.state, "fileUuid", string(file, "markedFileUuid"));
        if (marked != null) {
            bean.addProperty("markedFileUrl", call.origin() + marked.get("path").getAsString());
            bean.add("markedFileMd5", marked.get("md5"));
            bean.add("markedFileUuid", marked.get("fileUuid"));
        }
        return bean;
    }

    private static JsonObject question(JsonObject state, int taskId, int unitId, String uuid) {
        JsonObject task = UserArea.find(array(state, "markingUnits"), "taskId", String.valueOf(taskId));
        JsonObject unit = task == null ? null : UserArea.find(task.getAsJsonArray("units"), "unitId", String.valueOf(unitId));
        return unit == null || uuid == null ? null : UserArea.find(unit.getAsJsonArray("questions"), "questionUuid", uuid);
    }

    private static JsonObject answer(JsonObject state, int taskId, int unitId, String uuid, int userId) {
        for (JsonElement e : array(state, "markingAnswers")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("taskId").getAsInt() == taskId && a.get("unitId").getAsInt() == unitId
                    && a.get("questionUuid").getAsString().equals(uuid) && a.get("userId").getAsInt() == userId) {
                return a;
            }
        }
        return null;
    }

    /** The class's students; without a known class, the students who answered the question. */
    private static JsonArray students(JsonObject state, int teamId, int taskId, int unitId, String uuid) {
        JsonObject team = SchoolArea.team(state, teamId);
        if (team != null) return team.getAsJsonArray("studentIds");
        JsonArray ids = new JsonArray();
        for (JsonElement e : array(state, "markingAnswers")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("taskId").getAsInt() == taskId && a.get("unitId").getAsInt() == unitId
                    && a.get("questionUuid").getAsString().equals(uuid)) ids.add(a.get("userId"));
        }
        return ids;
    }

    private static JsonArray array(JsonObject o, String key) {
        return o != null && o.has(key) ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static String string(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() && !o.get(key).getAsString().isEmpty() ? o.get(key).getAsString() : null;
    }
}
