/*
 * Keeps drawing history as two strings of strokes, each stroke starting with m and ending with z,
 * joined by single spaces. push appends a stroke to source and empties record. undo moves the last
 * stroke of source to the front of record, and redo moves the first stroke of record back to the
 * end of source, so a run of undos can be reversed by redos in the same order.
 */
package com.example.svgdemo.util;

import java.util.Locale;

/**
 * 笔画撤回步骤
 */

public class DraftRecordUtil {

    private final String START = "m";
    private final String END = "z";

    private final String SPACE = " ";
    /** 绘制步骤 */
    private String source = null;

    /** 撤回步骤 */
    private String record = null;

    public DraftRecordUtil() {
        source = "";
        record = "";
    }

    /**
     * Blank input is ignored, and so is text that does not start with m and end with z after
     * trimming and lowercasing. Example: "M1 2 L3 4 Z" is stored as "m1 2 l3 4 z".
     */
    public void push(String s) {

        if (s == null || s.trim().length() == 0) {
            return;
        }
        s = s.toLowerCase(Locale.US).trim();

        int start = s.indexOf(START);
        int end = s.lastIndexOf(END);
        // 必须以m开头,以z结尾
        if (start != 0 || end != s.length() - 1) {
            return;
        }

        source += SPACE;

        source += s;
        source = source.trim();

        // push只是绘制方法，所以，如果有未撤销的步骤，则会先把他清除
        record = "";

    }

    public boolean undo() {

        if (source == null || source.trim().length() == 0) {
            return false;
        }

        boolean flag = false;

        // The last m marks the start of the newest stroke. Example: source "m1 2z m3 4z" becomes
        // "m1 2z", and record gains "m3 4z" at its front.
        int si = source.lastIndexOf(START);
        // 没有找到最后一个m
        if (si < 0) {
            source = "";
        } else {

            String step = source.substring(si, source.length());
            source = source.substring(0, si).trim();

            record = step + SPACE + record;
            record = record.trim();

            flag = true;
        }
        return flag;
    }

    public boolean redo() {

        if (record == null || record.trim().length() == 0) {
            return false;
        }

        boolean flag = false;

        // The first z ends the oldest undone stroke. The rest of record, which may keep a leading
        // space, stays for later redos.
        int ei = record.indexOf(END);
        // 没有找到第一个z
        if (ei < 0) {
            record = "";
        } else {
            String step = record.substring(0, ei + 1);
            record = record.substring(ei + 1, record.length());

            source += SPACE + step;
            source = source.trim();
            flag = true;
        }

        return flag;

    }

    /**
     * Empties both histories and returns the new empty source.
     */
    public String clean() {
        source = record = "";
        return source;
    }

    public String getSource() {
        return source;
    }

    /**
     * Null or blank input is stored as "", so source is not null after this call; setRecord
     * applies the same rule.
     */
    public void setSource(String source) {
        if (source == null || source.trim().length() == 0) {
            this.source = "";
        } else {
            this.source = source;
        }

    }

    public String getRecord() {
        return record;
    }

    public void setRecord(String record) {
        if (record == null || record.trim().length() == 0) {
            this.record = "";
        } else {
            this.record = record;
        }
    }

}
