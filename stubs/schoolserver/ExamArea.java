/*
 * Part of the school-server stand-in (see SchoolServer): exam tasks (test papers). A teacher's list of
 * the tasks published to a class (paged, newest first, grouped by day, optionally by subject), deleting
 * a task from a class, the wrong-question list of a task computed from the students' stored answers,
 * and each paper's .xep package (a ZIP holding document.json, built from the paper data). Data keys:
 * "exams" (one task each, published to "teamIds"), "papers" (document.json content, each question
 * with its full "score") and "examAnswers" (one student's answers to one task, each with its "score").
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class ExamArea implements SchoolServer.Area {

    static final String XEP_PATH = "/upload/exam/paper/";

    @Override
    public void register(SchoolServer server) {
        for (JsonElement p : server.getState().getAsJsonArray("papers")) {
            JsonObject paper = p.getAsJsonObject();
            server.putFile(XEP_PATH + paper.get("paperId").getAsInt() + ".xep", xep(paper));
        }

        server.route("/exam/teacher/task/listByTeam", call -> {
            int schoolId = call.intParam("schoolId", -1), teamId = call.intParam("relateId", -1);
            int page = call.intParam("pageNumber", 1), size = call.intParam("pageSize", 10);
            String subject = call.param("subjectCode");
            JsonObject team = SchoolArea.team(call.state, schoolId, teamId);
            if (team == null || page < 1 || size < 1) return SchoolServer.Call.fail("060112", "数据参数异常");
            List<JsonObject> tasks = new ArrayList<>();
            for (JsonElement e : call.state.getAsJsonArray("exams")) {
                JsonObject exam = e.getAsJsonObject();
                if (SchoolArea.contains(exam.getAsJsonArray("teamIds"), teamId)
                        && (subject == null || subject.equals(exam.get("subjectCode").getAsString()))) tasks.add(exam);
            }
            return SchoolServer.Call.ok(byDay(tasks, "publishTime", page, size, "question", exam -> child(call, exam, team)));
        });

        server.route("/exam/teacher/task/deteleByTeam", call -> {
            String publishId = call.param("microPublishId");
            int examId = call.intParam("examId", -1), teamId = call.intParam("relateId", -1);
            for (JsonElement e : call.state.getAsJsonArray("exams")) {
                JsonObject exam = e.getAsJsonObject();
                if (exam.get("microPublishId").getAsString().equals(publishId) && exam.get("examId").getAsInt() == examId) {
                    JsonArray teams = exam.getAsJsonArray("teamIds");
                    for (int i = 0; i < teams.size(); i++) {
                        if (teams.get(i).getAsInt() == teamId) {
                            teams.remove(i);
                            return SchoolServer.Call.ok(new com.google.gson.JsonPrimitive(true));
                        }
                    }
                }
            }
            return SchoolServer.Call.ok(new com.google.gson.JsonPrimitive(false));
        });

        server.route("/exam/task/wrong/list", call -> {
            JsonObject exam = exam(call.state, call.intParam("taskId", -1));
            int teamId = call.intParam("teamId", -1);
            if (exam == null || !SchoolArea.contains(exam.getAsJsonArray("teamIds"), teamId)) return SchoolServer.Call.fail("060112", "数据参数异常");
            List<Integer> gradeStudents = new ArrayList<>(), teamStudents = new ArrayList<>();
            for (JsonElement g : call.state.getAsJsonArray("grades")) {
                JsonArray teams = g.getAsJsonObject().getAsJsonArray("teamList");
                boolean ourGrade = false;
                for (JsonElement t : teams) ourGrade |= t.getAsJsonObject().get("teamId").getAsInt() == teamId;
                if (!ourGrade) continue;
                for (JsonElement t : teams) {
                    JsonObject team = t.getAsJsonObject();
                    if (!SchoolArea.contains(exam.getAsJsonArray("teamIds"), team.get("teamId").getAsInt())) continue;
                    for (JsonElement s : team.getAsJsonArray("studentIds")) {
                        gradeStudents.add(s.getAsInt());
                        if (team.get("teamId").getAsInt() == teamId) teamStudents.add(s.getAsInt());
                    }
                }
            }
            JsonObject notes = new JsonObject();
            notes.add("teamList", wrongList(call.state, exam, teamStudents, gradeStudents));
            notes.add("gradeList", wrongList(call.state, exam, gradeStudents, gradeStudents));
            return SchoolServer.Call.ok(notes);
        });
    }

    /** Makes the entry a list shows for one of its items. */
    interface Child {
        JsonObject of(JsonObject item) throws Exception;
    }

    /**
     * One page of the items, newest first by their timeKey ("yyyy-MM-dd ..."), grouped by day:
     * [{time: day, listKey: [the child of each item]}].
     */
    static JsonArray byDay(List<JsonObject> items, String timeKey, int page, int size, String listKey, Child child) throws Exception {
        items.sort((x, y) -> y.get(timeKey).getAsString().compareTo(x.get(timeKey).getAsString()));
        JsonArray groups = new JsonArray();
        JsonObject group = null;
        for (JsonObject item : items.subList(Math.min(items.size(), (page - 1) * size), Math.min(items.size(), page * size))) {
            String day = item.get(timeKey).getAsString().substring(0, 10);
            if (group == null || !group.get("time").getAsString().equals(day)) {
                group = new JsonObject();
                group.addProperty("time", day);
                group.add(listKey, new JsonArray());
                groups.add(group);
            }
            group.getAsJsonArray(listKey).add(child.of(item));
        }
        return groups;
    }

    /** One TestPaperChild: the task as seen from one class. */
    private static JsonObject child(SchoolServer.Call call, JsonObject exam, JsonObject team) throws Exception {
        JsonObject c = new JsonObject();
        for (String key : new String[]{"taskId", "examId", "paperId", "microPublishId", "title", "subjectName",
                "publisherId", "publisherName", "startTime", "finishTime"}) {
            c.add(key, exam.get(key));
        }
        c.add("relateId", team.get("teamId"));
        c.add("teamName", team.get("teamName"));
        SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        Date now = new Date();
        c.addProperty("status", now.before(f.parse(exam.get("startTime").getAsString())) ? 0
                : now.before(f.parse(exam.get("finishTime").getAsString())) ? 1 : 2);
        c.addProperty("url", call.origin() + XEP_PATH + exam.get("paperId").getAsInt() + ".xep");
        return c;
    }

    /**
     * The questions some of these students lost marks on, each with its scoring rate among them
     * (scores over full scores of the students who submitted) and its difficulty (the rate over the grade).
     */
    private static JsonArray wrongList(JsonObject state, JsonObject exam, List<Integer> students, List<Integer> grade) {
        JsonArray list = new JsonArray();
        for (JsonObject[] q : questions(paper(state, exam.get("paperId").getAsInt()))) {
            double rate = rate(state, exam, q[0], students);
            if (Double.isNaN(rate) || rate >= 1) continue;
            JsonObject d = new JsonObject();
            d.add("questionUuid", q[0].get("questionId"));
            d.add("content", q[0].get("content"));
            d.add("questionType", q[0].get("type"));
            d.addProperty("isComplex", q[1] != null);
            if (q[1] != null) d.add("complexTitle", q[1].get("content"));
            d.add("paperAnswer", q[0].has("answer") ? q[0].get("answer") : new JsonArray());
            d.add("correctAnswer", q[0].get("correctAnswer"));
            d.add("explanation", q[0].get("explanation"));
            d.addProperty("scoringRate", rate);
            d.addProperty("difficulty", rate(state, exam, q[0], grade));
            list.add(d);
        }
        return list;
    }

    private static double rate(JsonObject state, JsonObject exam, JsonObject question, List<Integer> students) {
        double got = 0, full = 0;
        for (JsonElement e : state.getAsJsonArray("examAnswers")) {
            JsonObject sheet = e.getAsJsonObject();
            if (sheet.get("taskId").getAsInt() != exam.get("taskId").getAsInt() || !students.contains(sheet.get("userId").getAsInt())) continue;
            for (JsonElement a : sheet.getAsJsonArray("answers")) {
                JsonObject answer = a.getAsJsonObject();
                if (!answer.get("questionId").equals(question.get("questionId"))) continue;
                got += answer.get("score").getAsDouble();
                full += question.get("score").getAsDouble();
            }
        }
        return full == 0 ? Double.NaN : got / full;
    }

    /** The paper's answerable questions in order, each as {question, its group or null}. */
    static List<JsonObject[]> questions(JsonObject paper) {
        List<JsonObject[]> out = new ArrayList<>();
        for (JsonElement e : paper.getAsJsonArray("questions")) {
            JsonObject q = e.getAsJsonObject();
            if (q.has("questions")) {
                for (JsonElement sub : q.getAsJsonArray("questions")) out.add(new JsonObject[]{sub.getAsJsonObject(), q});
            } else if (q.has("questionId")) {
                out.add(new JsonObject[]{q, null});
            }
        }
        return out;
    }

    static JsonObject exam(JsonObject state, int taskId) {
        for (JsonElement e : state.getAsJsonArray("exams")) {
            if (e.getAsJsonObject().get("taskId").getAsInt() == taskId) return e.getAsJsonObject();
        }
        return null;
    }

    static JsonObject paper(JsonObject state, int paperId) {
        for (JsonElement e : state.getAsJsonArray("papers")) {
            if (e.getAsJsonObject().get("paperId").getAsInt() == paperId) return e.getAsJsonObject();
        }
        return null;
    }

    private static byte[] xep(JsonObject paper) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry("document.json"));
                zip.write(paper.toString().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            return bytes.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
