/*
 * Part of the school-server stand-in (see SchoolServer): marking exam tasks (test papers) and their peer
 * marking. A class's summary of one task (read / unread / not-joined students), one student's answer
 * sheet with its answer photos, the teacher's finished marking (scores and marked photos), and the peer
 * marking switch with its times and its pairs. Reads ExamArea's "exams", "papers" and "examAnswers" and
 * FileArea's stored files; own data keys: "examAnswerFiles" (a photo a student handed in with a sheet:
 * taskId, userId, fileId; the server draws it at start and stores it like an upload), "examMarked" (a
 * teacher's marking of a sheet: scoreFinished and the marked photos' uuids; a sheet marked with
 * scoreFinished true counts as read) and "examInterscore" (peer marking of a task in a class: isInterscore,
 * startTime, finishTime as yyyy-MM-dd HH:mm, and pairs of evaluatorId, evaluatedId, done).
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Date;

class ExamMarkArea implements SchoolServer.Area {

    private static final String FILES = "examAnswerFiles", MARKED = "examMarked", PEER = "examInterscore";

    @Override
    public void register(SchoolServer server) {
        try {
            for (JsonElement e : array(server.getState(), FILES)) {
                JsonObject file = e.getAsJsonObject();
                file.add("source", FileArea.store(server, FileArea.picture(file.get("fileId").getAsString()), ".png").get("fileUuid"));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }

        server.route("/exam/task/correct/listByTeam", call -> {
            int taskId = call.intParam("taskId", -1), teamId = call.intParam("teamId", -1);
            JsonObject team = team(call, taskId, teamId);
            if (team == null) return SchoolServer.Call.fail("060112", "数据参数异常");
            JsonArray finished = new JsonArray(), unFinished = new JsonArray(), absent = new JsonArray();
            for (JsonElement s : team.getAsJsonArray("studentIds")) {
                JsonObject sheet = sheet(call.state, taskId, s.getAsInt());
                JsonObject user = UserArea.user(call.state, s.getAsInt()), g = new JsonObject();
                g.addProperty("userId", s.getAsString());
                g.add("studentName", user.get("name"));
                g.add("iconUrl", user.get("iconUrl"));
                double score = 0;
                if (sheet != null) for (JsonElement a : sheet.getAsJsonArray("answers")) score += a.getAsJsonObject().get("score").getAsDouble();
                g.addProperty("score", score);
                JsonObject marked = find(array(call.state, MARKED), taskId, "userId", s.getAsInt());
                (sheet == null ? absent : marked != null && marked.get("scoreFinished").getAsBoolean() ? finished : unFinished).add(g);
            }
            JsonObject peer = find(array(call.state, PEER), taskId, "teamId", teamId), summary = new JsonObject();
            summary.addProperty("userCount", team.getAsJsonArray("studentIds").size());
            summary.addProperty("finishedCount", finished.size());
            summary.addProperty("interscoredCount", peer == null ? 0 : PeerReviewArea.countPairs(peer, true));
            summary.addProperty("isInterscore", peer == null ? 0 : peer.get("isInterscore").getAsInt());
            summary.addProperty("startTime", peer == null ? "" : peer.get("startTime").getAsString());
            summary.addProperty("finishTime", peer == null ? "" : peer.get("finishTime").getAsString());
            summary.add("finishedList", finished);
            summary.add("unFinishList", unFinished);
            summary.add("examineList", absent);
            return SchoolServer.Call.ok(summary);
        });

        server.route("/exam/task/interscore/isInterscore", call -> {
            int taskId = call.intParam("taskId", -1), teamId = call.intParam("teamId", -1);
            JsonObject team = team(call, taskId, teamId);
            if (team == null) return SchoolServer.Call.fail("060112", "数据参数异常");
            JsonArray in = submitted(call.state, taskId, team);
            JsonObject peer = find(array(call.state, PEER), taskId, "teamId", teamId), s = new JsonObject();
            JsonArray pairs = peer == null ? PeerReviewArea.pairs(in, "evaluatorId", "evaluatedId") : peer.getAsJsonArray("pairs");
            s.addProperty("interscore", peer == null ? 0 : PeerReviewArea.countPairs(peer, true));
            s.addProperty("notInterscore", peer == null ? pairs.size() : PeerReviewArea.countPairs(peer, false));
            s.addProperty("inEmpty", in.size() - pairs.size());
            s.addProperty("inExam", in.size());
            s.addProperty("missExam", team.getAsJsonArray("studentIds").size() - in.size());
            s.addProperty("isFirst", peer == null ? 1 : 0);
            return SchoolServer.Call.ok(s);
        });

        server.route("/exam/task/interscore/start", call -> {
            int taskId = call.intParam("taskId", -1), teamId = call.intParam("teamId", -1);
            JsonObject team = team(call, taskId, teamId);
            if (team == null) return SchoolServer.Call.fail("060112", "数据参数异常");
            JsonObject peer = find(array(call.state, PEER), taskId, "teamId", teamId);
            boolean success;
            if (call.intParam("isInterscore", 0) == 1) {
                String start = peer == null ? call.param("startTime") : peer.get("startTime").getAsString();
                String finish = call.param("finishTime");
                Date startDate = PeerReviewArea.parse(start), finishDate = PeerReviewArea.parse(finish);
                if (startDate == null || finishDate == null) return SchoolServer.Call.fail("060112", "数据参数异常");
                JsonArray in = submitted(call.state, taskId, team);
                if (in.size() < 2) return PeerReviewArea.refuse("交卷人数不足", "交卷人数不足2人，无法开启互评");
                success = finishDate.after(startDate);
                if (success) {
                    if (peer == null) {
                        peer = new JsonObject();
                        peer.addProperty("taskId", taskId);
                        peer.addProperty("teamId", teamId);
                        peer.add("pairs", PeerReviewArea.pairs(in, "evaluatorId", "evaluatedId"));
                        array(call.state, PEER).add(peer);
                    }
                    peer.addProperty("isInterscore", 1);
                    peer.addProperty("startTime", start);
                    peer.addProperty("finishTime", finish);
                }
            } else {
                success = peer != null && peer.get("isInterscore").getAsInt() == 1;
                if (success) peer.addProperty("isInterscore", 0);
            }
            JsonObject result = new JsonObject();
            result.addProperty("success", success);
            return SchoolServer.Call.ok(result);
        });

        server.route("/exam/task/interscore/details", call -> {
            int taskId = call.intParam("taskId", -1), teamId = call.intParam("teamId", -1);
            JsonObject team = team(call, taskId, teamId);
            if (team == null) return SchoolServer.Call.fail("060112", "数据参数异常");
            JsonObject peer = find(array(call.state, PEER), taskId, "teamId", teamId);
            JsonArray missing = new JsonArray();
            for (JsonElement s : team.getAsJsonArray("studentIds")) if (sheet(call.state, taskId, s.getAsInt()) == null) missing.add(s);
            JsonArray pairs = peer == null ? new JsonArray() : peer.getAsJsonArray("pairs");
            return SchoolServer.Call.ok(PeerReviewArea.details(call.state, pairs, "evaluatorId", "evaluatedId", missing));
        });

        server.route("/exam/task/correct/listByLearner", call -> {
            int taskId = call.intParam("taskId", -1), userId = call.intParam("userId", -1);
            JsonObject sheet = sheet(call.state, taskId, userId);
            if (sheet == null) return SchoolServer.Call.fail("060112", "数据参数异常");
            return SchoolServer.Call.ok(paper(call, sheet));
        });

        server.route("/exam/task/correct/finish", call -> {
            int taskId = call.intParam("taskId", -1), userId = call.intParam("userId", -1);
            JsonObject sheet = sheet(call.state, taskId, userId);
            String data = call.param("data");
            if (sheet == null || data == null) return SchoolServer.Call.fail("060112", "数据参数异常");
            JsonObject marking = JsonParser.parseString(data).getAsJsonObject();
            JsonObject paper = paper(call, sheet);
            // checked in full before anything is stored
            for (JsonElement q : marking.getAsJsonArray("questions")) {
                JsonObject answer = UserArea.find(paper.getAsJsonArray("answers"), "questionUuid", q.getAsJsonObject().get("questionUuid").getAsString());
                double score = q.getAsJsonObject().get("score").getAsDouble();
                if (answer == null || score < 0 || score > answer.get("correctScore").getAsDouble()) return SchoolServer.Call.fail("060112", "数据参数异常");
            }
            for (JsonElement f : marking.getAsJsonArray("files")) {
                JsonObject file = f.getAsJsonObject();
                String uuid = file.has("markedFileUuid") ? file.get("markedFileUuid").getAsString() : "";
                if (UserArea.find(paper.getAsJsonArray("files"), "fileId", file.get("fileId").getAsString()) == null
                        || !uuid.isEmpty() && FileArea.find(call.state, "fileUuid", uuid) == null) return SchoolServer.Call.fail("060112", "数据参数异常");
            }
            for (JsonElement q : marking.getAsJsonArray("questions")) {
                JsonObject answer = UserArea.find(sheet.getAsJsonArray("answers"), "questionId", q.getAsJsonObject().get("questionUuid").getAsString());
                if (answer == null) {
                    answer = new JsonObject();
                    answer.add("questionId", q.getAsJsonObject().get("questionUuid"));
                    answer.add("answer", new JsonArray());
                    sheet.getAsJsonArray("answers").add(answer);
                }
                answer.add("score", q.getAsJsonObject().get("score"));
            }
            JsonObject marked = find(array(call.state, MARKED), taskId, "userId", userId);
            if (marked == null) {
                marked = new JsonObject();
                marked.addProperty("taskId", taskId);
                marked.addProperty("userId", userId);
                array(call.state, MARKED).add(marked);
            }
            marked.add("scoreFinished", marking.get("scoreFinished"));
            marked.add("files", marking.getAsJsonArray("files"));
            return SchoolServer.Call.ok(paper(call, sheet));
        });
    }

    /** One PaperDetail: the sheet's answers in the paper's question order, and its photos with their marked copies. */
    private static JsonObject paper(SchoolServer.Call call, JsonObject sheet) {
        int taskId = sheet.get("taskId").getAsInt(), userId = sheet.get("userId").getAsInt();
        JsonObject exam = ExamArea.exam(call.state, taskId), detail = new JsonObject();
        JsonArray answers = new JsonArray(), files = new JsonArray();
        int pos = 0;
        for (JsonObject[] q : ExamArea.questions(ExamArea.paper(call.state, exam.get("paperId").getAsInt()))) {
            JsonObject question = q[0], a = new JsonObject();
            JsonObject answer = UserArea.find(sheet.getAsJsonArray("answers"), "questionId", question.get("questionId").getAsString());
            a.addProperty("pos", ++pos);
            a.addProperty("questionType", type(question.get("type").getAsString()));
            a.add("questionUuid", question.get("questionId"));
            a.add("answer", answer == null ? new JsonArray() : answer.get("answer"));
            a.add("correctAnswer", question.get("correctAnswer"));
            a.addProperty("score", answer == null ? 0 : answer.get("score").getAsDouble());
            a.add("correctScore", question.get("score"));
            answers.add(a);
        }
        JsonObject marked = find(array(call.state, MARKED), taskId, "userId", userId);
        for (JsonElement e : array(call.state, FILES)) {
            JsonObject file = e.getAsJsonObject();
            if (file.get("taskId").getAsInt() != taskId || file.get("userId").getAsInt() != userId) continue;
            JsonObject source = FileArea.find(call.state, "fileUuid", file.get("source").getAsString()), f = new JsonObject();
            f.add("fileId", file.get("fileId"));
            f.addProperty("sourceFileUrl", call.origin() + source.get("path").getAsString());
            f.add("sourceFileMd5", source.get("md5"));
            JsonObject done = marked == null ? null : UserArea.find(marked.getAsJsonArray("files"), "fileId", file.get("fileId").getAsString());
            JsonObject copy = done == null || !done.has("markedFileUuid") ? null : FileArea.find(call.state, "fileUuid", done.get("markedFileUuid").getAsString());
            if (copy != null) {
                f.add("markedFileUuid", copy.get("fileUuid"));
                f.addProperty("markedFileUrl", call.origin() + copy.get("path").getAsString());
                f.add("markedFileMd5", copy.get("md5"));
            }
            files.add(f);
        }
        detail.add("answers", answers);
        detail.add("files", files);
        return detail;
    }

    private static String type(String type) {
        switch (type) {
            case "radio": return "单选题";
            case "checkbox": return "多选题";
            case "trueOrFalse": return "判断题";
            case "blank": return "填空题";
            default: return "简答题";
        }
    }

    /** The class, when the task was published to it; else null. */
    private static JsonObject team(SchoolServer.Call call, int taskId, int teamId) {
        JsonObject exam = ExamArea.exam(call.state, taskId);
        if (exam == null || !SchoolArea.contains(exam.getAsJsonArray("teamIds"), teamId)) return null;
        return SchoolArea.team(call.state, teamId);
    }

    private static JsonObject sheet(JsonObject state, int taskId, int userId) {
        return find(state.getAsJsonArray("examAnswers"), taskId, "userId", userId);
    }

    private static JsonArray submitted(JsonObject state, int taskId, JsonObject team) {
        JsonArray in = new JsonArray();
        for (JsonElement s : team.getAsJsonArray("studentIds")) if (sheet(state, taskId, s.getAsInt()) != null) in.add(s);
        return in;
    }

    private static JsonArray array(JsonObject state, String key) {
        if (!state.has(key)) state.add(key, new JsonArray());
        return state.getAsJsonArray(key);
    }

    private static JsonObject find(JsonArray list, int taskId, String key, int id) {
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("taskId").getAsInt() == taskId && o.get(key).getAsInt() == id) return o;
        }
        return null;
    }

}
