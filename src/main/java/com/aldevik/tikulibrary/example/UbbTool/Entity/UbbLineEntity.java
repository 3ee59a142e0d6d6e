/*
 * Plain holder for one laid-out line's offsets, height and text. The setters do no checking, so
 * nothing keeps startIndex at or below endIndex or lineContent matching that range.
 */
package com.aldevik.tikulibrary.example.UbbTool.Entity;

/**
 * One laid-out line: its [start, end) offsets in the content, its height and its text.
 */
public class UbbLineEntity {
	private int startIndex;
	/**
	 * Exclusive end: a line covering chars 3 through 7 stores start 3 and end 8.
	 */
	private int endIndex;
	private float lineHeight;
	private String lineContent;

	public int getStartIndex() {
		return startIndex;
	}

	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	public int getEndIndex() {
		return endIndex;
	}

	public void setEndIndex(int endIndex) {
		this.endIndex = endIndex;
	}

	public float getLineHeight() {
		return lineHeight;
	}

	public void setLineHeight(float lineHeight) {
		this.lineHeight = lineHeight;
	}

	public String getLineContent() {
		return lineContent;
	}

	public void setLineContent(String lineContent) {
		this.lineContent = lineContent;
	}
}
