package com.aldevik.tikulibrary.example.UbbTool.Entity;

/**
 * The rectangle an image takes on screen, with its source and the local file it is (or will be) cached in.
 */
public class UbbImageBoundEntity {
	private int left;
	private int top;
	private int right;
	private int bottom;
	private String imageSource;
	private String localUrl;

	public UbbImageBoundEntity(int left, int top, int right, int bottom, String imageSource, String localUrl) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		this.imageSource = imageSource;
		this.localUrl = localUrl;
	}

	/**
	 * Whether the point lies inside the rectangle (edges included).
	 */
	public boolean isSetout(int x, int y) {
		return x >= left && x <= right && y >= top && y <= bottom;
	}

	public int getLeft() {
		return left;
	}

	public int getTop() {
		return top;
	}

	public int getRight() {
		return right;
	}

	public int getBottom() {
		return bottom;
	}

	public String getImageSource() {
		return imageSource;
	}

	public String getLocalUrl() {
		return localUrl;
	}
}
