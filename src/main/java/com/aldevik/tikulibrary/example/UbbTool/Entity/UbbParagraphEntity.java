/*
 * Holds a paragraph's text with start and end indices stored as given; length is measured from the
 * text, not from the indices.
 */
package com.aldevik.tikulibrary.example.UbbTool.Entity;

public class UbbParagraphEntity {
	private String content;
    private int startIndex;
    private int endIndex;
    
	public UbbParagraphEntity(String content, int start, int end) {
		super();
		this.content = content;
		this.startIndex = start;
		this.endIndex = end;
	}
	
	public int getStart() {
		return startIndex;
	}
	public int getEnd() {
		return endIndex;
	}
	public int getLength() {
		// Null content reports a length of 0.
		return content != null ? content.length() : 0;
	}

	public String getContent() {
		return content;
	}

}
