package com.aldevik.tikulibrary.tiku.entity;

/**
 * A picture attached to a question's answer: its file path and the picture's uuid.
 */
public class TKPictureInQuestionModel {
	private String path;
	private String uuid;

	public TKPictureInQuestionModel(String path, String uuid) {
		this.path = path;
		this.uuid = uuid;
	}

	public String getPath() {
		return path;
	}

	public String getUuid() {
		return uuid;
	}
}
