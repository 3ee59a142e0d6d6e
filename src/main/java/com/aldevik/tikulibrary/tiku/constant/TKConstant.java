/*
 * Groups the library's shared constants into nested holder classes: day and night mode, text size
 * levels, option letters, a refresh key, a highlight colour, upload result codes, answer grading
 * states, question type codes and intent extra keys. All values are compile-time ints and strings,
 * so callers compare against them or pass them directly.
 */
package com.aldevik.tikulibrary.tiku.constant;

import java.util.Arrays;
import java.util.List;

public class TKConstant {
    /**
     * Display mode flag: 0 means day and 1 means night.
     */
    public static class State {
        public static final int STATE_DAY = 0;
        public static final int STATE_NIGHT = 1;
    }

    /**
     * Three ascending size levels, from 0 (low) to 2 (high).
     */
    public static class TextSize {
         public static final int TEXTSIZE_LOW = 0;
         public static final int TEXTSIZE_MEDIUM = 1;
         public static final int TEXTSIZE_HEIGHT = 2;
    }

    public static class Letter {

        /**
         * The 26 uppercase letters in order, so an option index maps to its letter: index 0 gives
         * "A" and index 3 gives "D".
         */
        public static final String[] RADIO_OPTIONS_ARRAY = new String[]{
                "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
                "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
        /**
         * Arrays.asList gives a fixed-size list backed by the array above; calling add or remove
         * on it throws UnsupportedOperationException.
         */
        public static final List<String> RADIO_OPTIONS_LIST = Arrays.asList(RADIO_OPTIONS_ARRAY);
    }

    public static class Census {
        public static final String REFLESH = "CENSUS_REFLESH";
    }

    public static class Color {
        public static final String ALLOW_CHOICE_COLOR = "#6bc7ff";
    }

    /**
     * Failure codes are negative (-100 to -103) and success is 1000, so the sign alone separates
     * failure from success.
     */
    public static class UploadAnswerState {
        public static final int UPLOAD_ANSWER_FLASE = -100;
        public static final int UPLOAD_ANSWER_SERVICE_ERROR = -101;
        public static final int UPLOAD_ANSWER_AGAIN = -102;
        public static final int UPLOAD_ANSWER_TIMEOUT = -103;
        public static final int UPLOAD_ANSWER_SUCCESS =1000;
    }


    /**
     * Grading result for one answered question, as values 0 to 4; 3 marks a subjective question
     * that is not graded.
     */
    public static class AnswerState {
        /**
         * 答案错误
         */
        public static final int ANSWERSTATE_WRONG = 0;

        /**
         * 答案正确
         */
        public static final int ANSWERSTATE_RIGHT = 1;

        /**
         * 没做题
         */
        public static final int ANSWERSTATE_NOANSWER = 2;

        /**
         * 主观题 不需要批改
         */
        public static final int ANSWERSTATE_NEEDNTANSWER = 3;

        /**
         * 答案出错
         */
        public static final int ANSWERSTATE_EEROR = 4;

    }

    /**
     * 题目类型
     */
    public static class Question {
        /**
         * 未知类型
         */
        public static final int QUESTION_TYPE_INVALID = 0x00;

        /**
         * 单选题
         */
        public static final int QUESTION_TYPE_SINPLECHOICE = 0x01;

        /**
         * 多选题
         */
        public static final int QUESTION_TYPE_MULTIPLECHOICE = 0x02;

        /**
         * 判断题
         */
        public static final int QUESTION_TYPE_JUDGE = 0x03;

        /**
         * 填空题
         */
        public static final int QUESTION_TYPE_BLANK = 0x04;

        /**
         * 问答题
         */
        public static final int QUESTION_TYPE_LETTER = 0x05;

        /**
         * 记忆题
         */
        public static final int QUESTION_TYPE_MEMO = 0x06;
    }

    /**
     * String keys for intent extras; the sender and the receiver must use the same constant for
     * each value to be found.
     */
    public static class IntentParams{
        public static final String IS_RECORD_CACHE_DATA_TAG="isCacheData";
        public static final String IS_ASCENDING_TAG = "isAscending";
        public static final String LITMIT_TIME_TAG = "litmitTime";
        public static final String IS_USE_PICTURE_PICKER_TAG = "isUsePicturePicker";
        public static final String PICTURE_COUNT = "pictureCount";
        public static final String IS_USE_RESOLUTION_TAG = "isUseResolution";
        public static final String IS_UPLOAD_ABLE = "isUploadAble";
    }

}
