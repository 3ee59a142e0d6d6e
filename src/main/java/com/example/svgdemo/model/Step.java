/*
 * Holds two strings, srouce and record, which the constructor sets together and which getters and
 * setters read or replace.
 */
package com.example.svgdemo.model;

/**
 * 笔画步骤实体类
 */

public class Step {

    /** 绘制步骤 */
    private String srouce;

    /** 撤回步骤 */
    private String record;

    public Step(String s, String r) {
        setSrouce(s);
        setRecord(r);
    }

    public String getSrouce() {
        return srouce;
    }

    public void setSrouce(String srouce) {
        this.srouce = srouce;
    }

    public String getRecord() {
        return record;
    }

    public void setRecord(String record) {
        this.record = record;
    }

}
