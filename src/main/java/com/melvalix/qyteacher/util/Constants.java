/*
 * Shared constant values: on-device directory paths, preference keys, role and sex codes, folder
 * and file names, upload and question type codes, option letters and question type names. ROOT_DIR
 * is computed once, when the class is first initialized, from Tool.getSdcardPath(), and
 * FILE_APK_DIR is built from it. Most codes are Strings compared by text, but QuestionType uses
 * ints, so values from the two groups cannot be mixed or compared directly.
 */
package com.melvalix.qyteacher.util;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * 常量类：sp配置文件保存的key等
 */
public class Constants {

    /**
     * 文件根目录
     */
    public static final String ROOT_DIR = Tool.getSdcardPath() + File.separator + "qyteacher";

    /**
     * apk文件目录
     */
    public static final String FILE_APK_DIR = ROOT_DIR + File.separator + "apkFile";

    /**
     * 用户角色
     */
    public static class UserRole {
        /**
         * 老师
         */
        public static final String TEACHER = "TEACHER";

//		班主任
        public static final String CLASS_MASTER = "CLASS_MASTER";
//		校长
        public static final String SCHOOL_MASTER = "SCHOOL_MASTER";
//		学校管理层
        public static final String SCHOOL_LEADER = "SCHOOL_LEADER";
//		学生
        public static final String STUDENT = "STUDENT";
//		家长
        public static final String PARENT = "PARENT";
//      科任老师
        public static final String SUBJECT_TEACHER = "SUBJECT_TEACHER";
    }

    /**
     * The codes are Strings, not numbers, so compare them with equals against values such as "1",
     * not with == against ints.
     */
    public static class Sex {
        public static final String MALE = "1"; //		男生
        public static final String FEMALE = "2"; //		女生
        public static final String UNKNOWN = "0"; //		未知
        public static final String UNSTATED = "9"; //未说明的性别
    }

    /**
     * 登录账户
     */
    public static final String LOGIN_ACCOUNT = "login_account";
    /**
     * 登录密码
     */
    public static final String LOGIN_PASSWORD = "login_password";

    /**
     * 登录baseUrl（不带api地址的url）
     */
    public static final String BASE_URL = "base_url";
    /**
     * 登录baseUrl端口（不带api地址的url端口）
     */
    public static final String BASE_URL_PORT = "base_url_port";


    /**
     * 登录baseUrl（带api地址的url）
     */
    public static final String BASE_WITH_API_URL = "base_with_api_url";

    /**
     * 登录baseUrl端口（带api地址的url端口）
     */
    public static final String BASE_WITH_API_URL_PORT = "base_with_api_url_port";

    /**
     * 学校名称
     */
    public static final String SCHOOL_NAME = "school_name";

    /**
     * 密码加密后缀
     */
    public static final String LG_PWD = "{GZXTJY}";

    /**
     * 跳转参数(information)
     */
    public static final String INFORMATION = "com.melvalix.qyteacher.information";


    /**
     * 下载本地文件夹路径
     */
    public static final String DL_LOCAL_FOLDER_PATH = "LDBTEACHERDownload";

    /**
     * Bare folder name with no separator; callers must join it onto a parent directory themselves.
     */
    public static final String XEP_IMAGE_FOLDER = "images";

    /**
     * Also a bare name, not joined with ROOT_DIR in this class.
     */
    public static final String XEP_DATA_FOLDER = "LDBTEACHERXEPData";

    /**
     * A file name only, with no folder part.
     */
    public static final String XEP_DOCUMENT = "document.json";

    /**
     * Bare folder name, separate from DL_LOCAL_FOLDER_PATH.
     */
    public static final String IMAGE_DL_LOCAL_FOLDER_PATH = "LDBTEACHERImageDownload";

    /**
     * 文件上传格式
     */
    public static class StudyFileUintType {
        /**
         * 文本
         */
        public static final String TEXT = "1";
        /**
         * 试卷
         */
        public static final String EXAM = "2";
        /**
         * 微课 课件
         */
        public static final String WEIKE = "3";
        /**
         * 文档 文件
         */
        public static final String DOCUMENT = "4";
    }

    /**
     * These are int codes 1 to 4, while StudyFileUintType uses the String codes "1" to "4"; a
     * QUESTION_TYPE_STUDY_FILE of 4 never equals the String "4".
     */
    public static class QuestionType {
        /**
         * 作业
         */
        public static final int QUESTION_TYPE_HOME_WORK = 1;
//		考试
        public static final int QUESTION_TYPE_EXAM = 2;
//		课堂练习
        public static final int QUESTION_TYPE_EXERCISE = 3;
//		学习文件
        public static final int QUESTION_TYPE_STUDY_FILE = 4;

    }

    /**
     * 字母
     */
    public static class Letter {
        /**
         * 拆分选项
         */
        public static final String[] RADIO_OPTIONS_ARRAY = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
                "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
        /**
         * Arrays.asList gives a fixed-size view backed by RADIO_OPTIONS_ARRAY: add and remove
         * throw UnsupportedOperationException, and a write to an array element shows in the list
         * too. indexOf maps a letter to its option position, for example "C" to 2, and returns -1
         * for a lowercase or unknown letter.
         */
        public static final List<String> RADIO_OPTIONS_LIST = Arrays.asList(RADIO_OPTIONS_ARRAY);


    }

    //	视频学习记录key
    public static class VideoRecordKey {
        //	    用户id
        public static final String USER_ID = "userId";
        //		文件url地址
        public static final String URL = "url";
        //		学习状态
        public static final String STUDY_STATE = "studyState";
    }

    /**
     * 题型
     */
    public static class QuestionTypeString {
        //多选
        public final static String QUESTIONTYPE_CHECKBOX = "checkbox";
        //判断
        public final static String QUESTIONTYPE_TRUEORFALSE = "trueOrFalse";
        //填空
        public final static String QUESTIONTYPE_BLANK = "blank";
        //单选
        public final static String QUESTIONTYPE_RADIO = "radio";
        //简答
        public final static String QUESTIONTYPE_WORD = "word";
        //综合
        public final static String QUESTIONTYPE_COMPLEX = "complex";
        //备注题
        public final static String QUESTIONTYPE_MEMO = "memo";

    }
}
