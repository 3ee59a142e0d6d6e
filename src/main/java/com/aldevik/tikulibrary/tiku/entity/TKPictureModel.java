/*
 * Ties a picture file path to the question numbers it belongs to, under a uuid string. The
 * two-argument constructor makes a fresh random UUID; the three-argument one keeps the caller's
 * uuid as given.
 */
package com.aldevik.tikulibrary.tiku.entity;

import java.util.ArrayList;
import java.util.UUID;

/**
 * 答题图片：图片路径以及它所属的题目序号
 */
public class TKPictureModel {
	private String uuid;
	private String path;
	/**
	 * The list is stored and returned as the same reference, so changes made through
	 * getQuestionNumbers show in this model.
	 */
	private ArrayList<TKQuestionNumberModel> questionNumbers;

	public TKPictureModel(String path, ArrayList<TKQuestionNumberModel> questionNumbers) {
		this(UUID.randomUUID().toString(), path, questionNumbers);
	}

	public TKPictureModel(String uuid, String path, ArrayList<TKQuestionNumberModel> questionNumbers) {
		this.uuid = uuid;
		this.path = path;
		this.questionNumbers = questionNumbers;
	}

	public String getUuid() {
		return uuid;
	}

	public String getPath() {
		return path;
	}

	public ArrayList<TKQuestionNumberModel> getQuestionNumbers() {
		return questionNumbers;
	}
}
