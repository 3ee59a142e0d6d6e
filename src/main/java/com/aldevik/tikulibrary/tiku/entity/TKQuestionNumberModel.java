/*
 * Immutable record of a question that a picture can be attached to: the question id plus three
 * ints, set once in the constructor and read through getters.
 */
package com.aldevik.tikulibrary.tiku.entity;

/**
 * 可以附加图片的题目序号（填空题、解答题）
 */
public class TKQuestionNumberModel {
	private String questionId;
	private int num;
	private int index;
	private int sum;

	public TKQuestionNumberModel(String questionId, int num, int index, int sum) {
		this.questionId = questionId;
		this.num = num;
		this.index = index;
		this.sum = sum;
	}

	public String getQuestionId() {
		return questionId;
	}

	public int getNum() {
		return num;
	}

	public int getIndex() {
		return index;
	}

	public int getSum() {
		return sum;
	}
}
