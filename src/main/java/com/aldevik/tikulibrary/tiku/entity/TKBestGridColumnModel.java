/*
 * Holds one grid layout result as four ints: column count, usable width, cell width and gap. Only
 * the count can be read back; the other three can only be written.
 */
package com.aldevik.tikulibrary.tiku.entity;

/**
 * 格子布局结果：列数、可用宽度、格子宽度、间隙
 */
public class TKBestGridColumnModel {
	private int count;
	private int bound;
	private int item;
	private int space;

	public TKBestGridColumnModel(int count, int bound, int item, int space) {
		this.count = count;
		this.bound = bound;
		this.item = item;
		this.space = space;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setBound(int bound) {
		this.bound = bound;
	}

	public void setItem(int item) {
		this.item = item;
	}

	public void setSpace(int space) {
		this.space = space;
	}
}
