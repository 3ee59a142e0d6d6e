/*
 * Holds the server addresses the app calls and, for each endpoint, builds the full URL and a new
 * loopj RequestParams with the form fields that endpoint takes. A shared instance keeps two
 * mutable prefixes, baseUrl and baseUrlWithApi, which start at the default constants and can be
 * replaced through updateUrl or the setters. Most getters append a fixed path to one of them at
 * call time, so a change affects every URL built afterwards. The app-update and school-lookup URLs
 * use the constants directly and ignore such changes.
 */
package com.melvalix.qyteacher.util;

import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

public class URLManageUtil {


    /** 基础地址
     *
     */
    public static final String BASE_URL_DEFAULT = "https://www.edu-platform.example";
    /**
     * Besides seeding baseUrlWithApi, this constant is read directly by getQuerySchoolBaseUrl.
     */
    public static final String BASE_URL_API_DEFAULT = "https://api.edu-platform.example";

    /**
     * Site prefix, read on every call by the task-statistics, exam-statistics, file-check and
     * upload getters; it is public, so direct assignment works as well as the setters.
     */
    public String baseUrl = BASE_URL_DEFAULT;
    /**
     * API prefix used by most endpoint getters, from login through the interscore detail queries.
     */
    public String baseUrlWithApi = BASE_URL_API_DEFAULT;

    /**
     * Set on the first getInstance call and shared from then on.
     */
    private static URLManageUtil instance;

    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private URLManageUtil() {
    }

    public void updateUrl(String base_url, String base_url_with_api) {
        this.baseUrl = base_url;
        this.baseUrlWithApi = base_url_with_api;
    }

    /**地址请求
     */
    //查询应用最新版地址
    private String getUpdateApplicationUrl = "/public/app/release/getCurrent";
    //查询学校基础配置地址
    private String querySchoolBaseUrlByKey = "/school/serverAddress/list";
    //登录地址
    private String loginUrl = "/user/login";
    //获取用户角色信息地址
    private String roleInfoUrl = "/user/role/get";
    //获取用户信息地址
    private String userInfoUrl = "/user/infomation/get";
    //查询用户是否有授权管理专业数
    private String hasPermissionUrl = "/res/school/hasPermission/learningDesgin/add";
    //查询教师所在班级列表
    private String teamListUrl = "/school/teacher/team/list";
    //获取教材目录 获取目录地址
    private String textbookCatalogTreeListUrl = "/res/textbook/catalog/tree/list";
    //查询学校下的教材列表 获取教材地址
    private String textbookSchoolListUrl = "/res/textbook/school/list";
    //获取学习方案任务列表地址
    private String learningPlanTaskListByTeamUrl = "/learningPlan/task/listByTeam";
    /***********学习方案******************/
    //获取任务单元列表地址
    private String learningPlanTaskCatalogAndUnitListUrl = "/learningPlan/task/catalogAndUnit/list";
    //删除任务地址
    private String learningPlanTaskDeleteUrl = "/learningPlan/task/delete";
    //考试列表地址
    private String examTeacherTaskListByTeamUrl = "/exam/teacher/task/listByTeam";
    //考试删除地址
    private String examTeacherTaskDeleteByTeam = "/exam/teacher/task/deteleByTeam";
    //学习方案 考试列表
    private String learningPlanTaskExamListUrl = "/learningPlan/task/exam/list";
    //查询班级下考试任务列表地址
    private String examListByTeam = "/exam/task/correct/listByTeam";
    //查询答题卡列表地址
    private String examListByLearner = "/exam/task/correct/listByLearner";
    //查询任务完成信息
    private String learningPlanTaskStatistics = "/learningPlan/task/statistics/h5";
    //获取前段展示内容单元列表
    private String learningActivityListUrl = "/learningPlan/activity/list";
    //获取单元展示列表地址
    private String learningTaskActivityListUrl = "/learningPlan/task/activity/list";
    //考试统计信息地址
    private String examStatisticsIndex = "/examStatistics/index/h5";
    //校验文件是否存在地址
    private final String existByFilesURl = "/uploader/existByFiles";
    //上传图片地址
    private String uploadFileUrl = "/file/common/file/upload";
    //任务单元第一次进来,题目为错误题目,地址
    private String examTaskWrongListUrl = "/exam/task/wrong/list";
    //考试任务互评开始设置
    private String examTaskIntersoreStart = "/exam/task/interscore/start";
    //考试任务互评开启状态查询地址
    private String examTaskIntersoreIsIntersore = "/exam/task/interscore/isInterscore";
    //考试互评学生详情地址
    private String examTaskIntersoreDetails = "/exam/task/interscore/details";
    //查询任务单元界面列表地址
    private String taskUnitListUrl = "/learningPlan/task/unit/paper/get";
    //查询任务单元列表下学生答题情况列表地址
    private String listByQuestionUrl = "/learningPlan/task/correct/listByQuestion";
    //学习方案批阅完成地址
    private String finishUrl = "/learningPlan/task/correct/finish";
    //学习方案考试任务互评开始设置
    private String learningPlanTaskIntersoreStart = "/learningPlan/task/interscore/start";
    //学习方案考试任务互评开启状态查询地址
    private String learningPlanTaskIntersoreIsIntersore = "/learningPlan/task/interscore/isInterscore";
    //学习方案考试互评学生详情地址
    private String learningPlanTaskIntersoreDetails = "/learningPlan/task/interscore/details";


    public String getBaseUrl() {
        return baseUrl;
    }
    /**
     * Only the site prefix changes; URLs built on the API prefix keep their current host.
     */
    public void setBaseUrl(String url) {
        this.baseUrl = url;
    }

    public String getBaseUrlWithApi() {
        return baseUrlWithApi;
    }
    public void setBaseUrlWithApi(String url) {
        // Only the API prefix changes; site-based URLs are unaffected.
        this.baseUrlWithApi = url;
    }

    //查询应用最新版
    public String getUpdateApplicationUrl() {
        // Built from BASE_URL_DEFAULT rather than baseUrl, so it stays on the default host after
        // updateUrl or setBaseUrl.
        return BASE_URL_DEFAULT + getUpdateApplicationUrl;
    }
    public RequestParams getUpdateApplicationUrlParams() {
        // The release query sends no fields, so an empty params object is returned.
        RequestParams params = new RequestParams();
        return params;
    }

    //查询学校基本配置信息
    public String getQuerySchoolBaseUrl() { return BASE_URL_API_DEFAULT + querySchoolBaseUrlByKey; }
    //查询学校基本配置信息参数
    public RequestParams getQuerySchoolBaseUrlParams(String schoolName) {
        // Pairs with getQuerySchoolBaseUrl, which always targets the default API host; the school
        // name is added exactly as passed.
        RequestParams params = new RequestParams();
        params.put("schoolName", schoolName);
        return params;
    }
    //登录请求地址
    public String getLoginURl() {
        // Read at call time, so login goes to whatever API prefix is current when the URL is
        // requested.
        return baseUrlWithApi
                + loginUrl;
    }
    //登录请求地址参数
    public RequestParams getLoginParams(String username, String password) {
        // Both credentials are added exactly as passed, under the field names username and
        // password.
        RequestParams params = new RequestParams();
        params.put("username", username);
        params.put("password", password);
        return params;
    }

    //获取用户角色信息
    public String getRoleInfoUrl() {
        return baseUrlWithApi
                + roleInfoUrl;
    }
    //获取用户角色信息参数
    public RequestParams getRoleInfoParams(int userId) {
        RequestParams params = new RequestParams();
        // The int id goes through RequestParams' int overload, which stores its decimal text.
        params.put("userId", userId);
        return params;
    }

    //获取登录用户个人信息
    public String getUserInfoUrl() {
        return baseUrlWithApi
                + userInfoUrl;
    }
    //获取登录用户个人信息参数
    public RequestParams getUserInfoParams(String username) {
        RequestParams params = new RequestParams();
        // This profile lookup is keyed by username rather than by the numeric user id used by the
        // role query.
        params.put("username", username);
        return params;
    }

    //查询用户是否有授权管理专业数地址
    public String getHasPermissionUrl() {
        return baseUrlWithApi
                + hasPermissionUrl;
    }
    //查询用户是否有授权管理专业数参数
    public RequestParams getHasPermissionParams(int schoolId, int userId) {
        RequestParams params = new RequestParams();
        params.put("schoolId", schoolId);
        params.put("userId", userId);
        return params;
    }

    //查询教师所在班级列表地址
    public String getTeamListUrl() {
        return baseUrlWithApi
                + teamListUrl;
    }
    //查询教师所在班级列表参数
    public RequestParams getTeamListParams(int userId, int schoolId, String schoolYear, String role) {
        // schoolYear and role are strings passed through unchanged, so their format has to match
        // what the server accepts.
        RequestParams params = new RequestParams();
        params.put("userId", userId);
        params.put("schoolId", schoolId);
        params.put("schoolYear", schoolYear);
        params.put("role", role);
        return params;
    }

    //获取教材目录 获取目录地址
    public String getTextbookCatalogTreeListUrl() {
        return baseUrlWithApi + textbookCatalogTreeListUrl;
    }
    //获取教材目录 获取目录地址参数
    public RequestParams getTextbookCatalogTreeListParams(int textbookId) {
        RequestParams params = new RequestParams();
        // A single textbook id selects which catalog tree comes back.
        params.put("textbookId", textbookId);
        return params;
    }

    //查询学校下的教材列表 获取教材地址
    public String getTextbookSchoolListUrl() {
        return baseUrlWithApi + textbookSchoolListUrl;
    }
    //查询学校下的教材列表 获取教材地址参数
    public RequestParams getTextbookSchoolListParams(int schoolId) {
        RequestParams params = new RequestParams();
        params.put("schoolId", schoolId);
        return params;
    }

    //获取学习方案任务列表地址
    public String getLearningPlanTaskListByTeamUrl() {
        return baseUrlWithApi + learningPlanTaskListByTeamUrl;
    }
    //获取学习方案任务列表参数
    public RequestParams getLearningPlanTaskListByTeamParams(int userId, int schoolId, String subjectCode,
                                                             int teamId, int pageNumber, int pageSize) {
        // Paging values are sent as given with no range check; pageNumber and pageSize together
        // select one page of tasks.
        RequestParams params = new RequestParams();
        params.put("userId", userId);
        params.put("schoolId", schoolId);
        params.put("subjectCode", subjectCode);
        params.put("teamId", teamId);
        params.put("pageNumber", pageNumber);
        params.put("pageSize", pageSize);
        return params;
    }

    //获取任务单元列表地址 getLearningPlanTaskCatalogAndUnitListUrl
    public String getLearningPlanTaskCatalogAndUnitListUrl() {
        return baseUrlWithApi + learningPlanTaskCatalogAndUnitListUrl;
    }
    //获取任务单元地址列表参数
    public RequestParams getLearningPlanTaskCatalogAndUnitListParams(int userId, int learningPlanId, int taskId) {
        RequestParams params = new RequestParams();
        params.put("userId", userId);
        params.put("learningPlanId", learningPlanId);
        params.put("taskId", taskId);
        return params;
    }

    // 删除任务地址
    public String getLearningPlanTaskDeleteUrl() {
        return baseUrlWithApi + learningPlanTaskDeleteUrl;
    }
    //删除任务参数
    public RequestParams getLearningPlanTaskDeleteParams(int taskId) {
        RequestParams params = new RequestParams();
        params.put("taskId", taskId);
        return params;
    }

    //考试列表地址getExamTeacherTaskListByTeamUrl
    public String getExamTeacherTaskListByTeamUrl() { return baseUrlWithApi + examTeacherTaskListByTeamUrl; }
    //考试列表地址 获取参数
    public RequestParams getExamTeacherTaskListByTeamParams(
            int schoolId, int teamId, int userId, int pageNumber, int pageSize, String subjectCode) {
        RequestParams params = new RequestParams();
        params.put("schoolId", schoolId);
        // The teamId argument goes out under the field name relateId.
        params.put("relateId", teamId);
        params.put("userId", userId);
        params.put("pageNumber", pageNumber);
        params.put("pageSize", pageSize);
        params.put("subjectCode", subjectCode);
        return params;
    }
    //考试列表删除 地址
    public String getExamTeacherTaskDeleteByTeamUrl() {
        return baseUrlWithApi + examTeacherTaskDeleteByTeam;
    }
    //考试列表删除 获取参数
    public RequestParams getExamTeacherTaskDeleteByTeamParams(
            String groupId, int examId,int teamId) {
        RequestParams params = new RequestParams();
        // Argument and field names differ here: groupId is sent as microPublishId and teamId as
        // relateId, while examId keeps its name.
        params.put("microPublishId", groupId);
        params.put("examId", examId);
        params.put("relateId", teamId);
        return params;
    }

    //查询班级下考试任务列表地址getExamListByTeamUrl
    public String getExamListByTeamUrl() { return baseUrlWithApi + examListByTeam; }
    //查询班级下考试任务列表获取参数
    public RequestParams getExamListByTeamParams(String sid, int tid) {
        RequestParams params = new RequestParams();
        // The String sid is sent as taskId and the int tid as teamId.
        params.put("taskId", sid);
        params.put("teamId", tid);
        return params;
    }
    //查询答题卡列表地址 getExamListByLearnerUrl getExamListByLearnerParams
    public String getExamListByLearnerUrl() { return baseUrlWithApi + examListByLearner; }
    //查询答题卡列表获取参数
    public RequestParams getExamListByLearnerParams(String userId, String taskId) {
        RequestParams params = new RequestParams();
        // The parameters come in the order userId, taskId; fields are keyed by name, so the order
        // of the put calls has no effect, but callers must pass the user id first.
        params.put("taskId", taskId);
        params.put("userId", userId);
        return params;
    }
    //查询任务完成信息 getLearningPlanTaskStatisticsUrl
    public String getLearningPlanTaskStatisticsUrl() {
        // Built on the site prefix rather than the API prefix, like getExamStatisticsIndexUrl.
        return baseUrl + learningPlanTaskStatistics;
    }

    //getLearningActivityListUrl getLearningActivityListParams 学习方案 获取单元内容 学习活动列表
    public String getLearningActivityListUrl() {
        return baseUrlWithApi + learningActivityListUrl;
    }
    //getLearningActivityListParams 学习方案 获取单元内容 学习活动列表
    public RequestParams getLearningActivityListParams(int studyId, String showType) {
        RequestParams params = new RequestParams();
        // studyId is sent as learningPlanId and showType as unitType.
        params.put("learningPlanId", studyId);
        params.put("unitType", showType);
        return params;
    }
    //getLearningTaskActivityListUrl getLearningTaskActivityListParams 学习方案 任务单元展示列表获取列表地址
    public String getLearningTaskActivityListUrl() {
        return baseUrlWithApi + learningTaskActivityListUrl;
    }
    //getLearningTaskActivityListParams 学习方案 任务单元展示列表获取参数
    public RequestParams getLearningTaskActivityListParams(int userId, int unitId, int taskId) {
        RequestParams params = new RequestParams();
        // The same three-id shape as the catalog request, with unitId in place of learningPlanId.
        params.put("userId", userId);
        params.put("unitId", unitId);
        params.put("taskId", taskId);
        return params;
    }

    // 考试统计地址 任务完成情况地址
    public String getExamStatisticsIndexUrl() {
        // Also built on the site prefix.
        return baseUrl + examStatisticsIndex;
    }
    //getExamFinishUrl getExamFinishParams 考试提交完成地址信息
    public String getExamFinishUrl() {
        // examFinish is declared below this method; instance field initializers run during
        // construction, so the path is set before any method can read it.
        return baseUrlWithApi + examFinish;
    }
    //getExamFinishParams 考试提交完成参数
    public RequestParams getExamFinishParams(String userId, String taskId, String data) {
        RequestParams params = new RequestParams();
        params.put("userId", userId);
        params.put("taskId", taskId);
        // data is added as a single string field, in whatever form the caller serialized it.
        params.put("data", data);
        return params;
    }
    private String examFinish = "/exam/task/correct/finish";

    //校验文件是否存在
    public String getExistByFilesURl() { return baseUrl + existByFilesURl; }
    //校验文件是否存在参数
    public RequestParams getExistByFilesParams(String md5, String fileType) {
        RequestParams params = new RequestParams();
        // md5 is sent as fileMd5 and fileType as source; like the upload URL, this check targets
        // the site prefix.
        params.put("fileMd5", md5);
        params.put("source", fileType);
        return params;
    }

    //上传文件地址
    public String getUploadFileUrl() {
        // Uploads go to the site prefix, not the API prefix.
        return baseUrl + uploadFileUrl;
    }
    //上传图片参数
    public RequestParams getUploadFileParams(File file) {
        RequestParams params = new RequestParams();
        try {
            // RequestParams.put with a File throws FileNotFoundException when the file does not
            // exist; the exception is swallowed, so the caller gets params with no file field and
            // no error.
            params.put("file", file);
        } catch (FileNotFoundException e) {
            // 文件不存在时不附加文件
        }
        return params;
    }

    //任务单元第一次进来,题目为错误题目,地址 getExamTaskWrongListUrl getExamTaskWrongListUrlParams
    public String getExamTaskWrongListUrl() {
        return baseUrlWithApi + examTaskWrongListUrl;
    }
    //任务单元第一次进来,题目为错误题目,参数 getExamTaskWrongListUrlParams
    public RequestParams getExamTaskWrongListUrlParams(int sid, int tid) {
        RequestParams params = new RequestParams();
        // Here sid and tid are ints, while getExamListByTeamParams takes the task id as a String
        // for the same field names.
        params.put("taskId", sid);
        params.put("teamId", tid);
        return params;
    }

    //考试任务互评开始设置getExamTaskIntersoreStartUrl getExamTaskIntersoreStartParams
    public String getExamTaskIntersoreStartUrl() {
        return baseUrlWithApi + examTaskIntersoreStart;
    }
    //考试任务互评开始设置getExamTaskIntersoreStartParams
    public RequestParams getExamTaskIntersoreStartParams(int isCredible, int sid, int tid, String startTime, String endTime) {
        RequestParams params = new RequestParams();
        // isCredible is sent as isInterscore and endTime as finishTime; both times are strings
        // passed through without formatting.
        params.put("isInterscore", isCredible);
        params.put("taskId", sid);
        params.put("teamId", tid);
        params.put("startTime", startTime);
        params.put("finishTime", endTime);
        return params;
    }

    //考试任务互评开启状态查询地址 getExamTaskIntersoreIsIntersoreUrl getExamTaskIntersoreIsIntersoreParams
    public String getExamTaskIntersoreIsIntersoreUrl() {
        return baseUrlWithApi + examTaskIntersoreIsIntersore;
    }
    //考试任务互评开启状态查询参数 getExamTaskIntersoreIsIntersoreParams
    public RequestParams getExamTaskIntersoreIsIntersoreParams(int isCredible, int sid, int tid) {
        RequestParams params = new RequestParams();
        // The same flag and ids as the start request, without the time window.
        params.put("isInterscore", isCredible);
        params.put("taskId", sid);
        params.put("teamId", tid);
        return params;
    }

    //考试互评学生详情地址 getExamTaskIntersoreDetailsUrl getExamTaskIntersoreDetailsParams
    public String getExamTaskIntersoreDetailsUrl() {
        return baseUrlWithApi + examTaskIntersoreDetails;
    }
    //考试互评学生详情参数 getExamTaskIntersoreDetailsParams
    public RequestParams getExamTaskIntersoreDetailsParams(int sid, int tid) {
        RequestParams params = new RequestParams();
        // The task and team ids alone identify which interscore details are returned.
        params.put("taskId", sid);
        params.put("teamId", tid);
        return params;
    }


    //查询任务单元界面列表地址 getTaskUnitListUrl getTaskUnitListParams
    public String getTaskUnitListUrl() {
        return baseUrlWithApi + taskUnitListUrl;
    }
    //查询任务单元界面列表参数 getTaskUnitListParams
    public RequestParams getTaskUnitListParams(int sid, String subjectCode) {
        RequestParams params = new RequestParams();
        // sid is sent as taskId next to the subject code.
        params.put("taskId", sid);
        params.put("subjectCode", subjectCode);
        return params;
    }

    //查询任务单元列表下学生答题情况列表地址 getListByQuestionUrl getListByQuestionParams
    public String getListByQuestionUrl() {
        return baseUrlWithApi + listByQuestionUrl;
    }
    //参数
    public RequestParams getListByQuestionParams(int sid, int tid, int kid, String name, int mosicount, int pageSize) {
        RequestParams params = new RequestParams();
        // sid is sent as taskId, tid as unitId, kid as teamId, name as questionUuid and mosicount
        // as pageNumber, while pageSize keeps its name. Here tid is a unit id, unlike the exam
        // methods where tid is a team id.
        params.put("taskId", sid);
        params.put("unitId", tid);
        params.put("teamId", kid);
        params.put("questionUuid", name);
        params.put("pageNumber", mosicount);
        params.put("pageSize", pageSize);
        return params;
    }

    //学习方案批阅完成地址 getFinishUrl getFinishParams
    public String getFinishUrl() { return baseUrlWithApi + finishUrl; }
    //参数 getFinishParams
    public RequestParams getFinishParams(String result, int sid, int tid, String name, String qid) {
        RequestParams params = new RequestParams();
        // result is sent as students and qid as files; both go out as the strings the caller
        // prepared.
        params.put("students", result);
        params.put("taskId", sid);
        params.put("unitId", tid);
        params.put("questionUuid", name);
        params.put("files", qid);
        return params;
    }

    //学习方案 考试列表 getLearningPlanTaskExamListUrl  getLearningPlanTaskExamLisParams
    public String getLearningPlanTaskExamListUrl() {
        return baseUrlWithApi + learningPlanTaskExamListUrl;
    }
    //学习方案 考试列表 getLearningPlanTaskExamLisParams
    public RequestParams getLearningPlanTaskExamLisParams(int take) {
        RequestParams params = new RequestParams();
        // take is sent as taskId.
        params.put("taskId", take);
        return params;
    }

    //学习方案考试任务互评开始设置 getLearningPlanTaskIntersoreStartUrl getLearningPlaTaskIntersoreStartParams
    public String getLearningPlanTaskIntersoreStartUrl() {
        return baseUrlWithApi + learningPlanTaskIntersoreStart;
    }
    //学习方案考试任务互评开始设置 getLearningPlaTaskIntersoreStartParams
    public RequestParams getLearningPlaTaskIntersoreStartParams(
            int isCredible, int sid, int kid, String startTime, String endTime) {
        RequestParams params = new RequestParams();
        // Unlike the exam version, the third id here is sent as unitId, not teamId.
        params.put("isInterscore", isCredible);
        params.put("taskId", sid);
        params.put("unitId", kid);
        params.put("startTime", startTime);
        params.put("finishTime", endTime);
        return params;
    }

    //学习方案考试任务互评开启状态查询地址 getLearningPlanTaskIntersoreIsIntersoreUrl getLearningPlaTaskIntersoreIsIntersoreParams
    public String getLearningPlanTaskIntersoreIsIntersoreUrl() {
        return baseUrlWithApi + learningPlanTaskIntersoreIsIntersore;
    }
    //学习方案考试任务互评开启状态查询参数 getLearningPlaTaskIntersoreIsIntersoreParams
    public RequestParams getLearningPlaTaskIntersoreIsIntersoreParams(int sid, int tid) {
        RequestParams params = new RequestParams();
        // Unlike the exam status query, no isInterscore flag is sent, only taskId and unitId.
        params.put("taskId", sid);
        params.put("unitId", tid);
        return params;
    }

    //学习方案考试互评学生详情地址 getLearningPlanTaskIntersoreDetailsUrl getLearningPlanTaskIntersoreDetailsParams
    public String getLearningPlanTaskIntersoreDetailsUrl() {
        return baseUrlWithApi + learningPlanTaskIntersoreDetails;
    }
    //学习方案考试互评学生详情参数 getLearningPlanTaskIntersoreDetailsParams
    public RequestParams getLearningPlanTaskIntersoreDetailsParams(int sid, int tid) {
        RequestParams params = new RequestParams();
        // The same fields as the status query, with tid going out as unitId.
        params.put("taskId", sid);
        params.put("unitId", tid);
        return params;
    }

    /**
     * Creates the instance on the first call. Every caller then shares the same prefixes, so an
     * updateUrl call anywhere redirects all requests built after it.
     */
    public static URLManageUtil getInstance() {
        if (instance == null) {
            instance = new URLManageUtil();
        }
        return instance;
    }


}
