/*
 * Draws strokes described as text onto a bitmap, each stroke starting with m, followed by l, h, v
 * or c segments with coordinate pairs, and ended by z. drawSvg clears the bitmap, then repeatedly
 * calls getAction and reads pairs through nextToken and getCoordinate, which share the cursor
 * index and the last token kind. Each point is clamped to the bitmap bounds and added to a Path.
 * At z the stroke is drawn as a path, or as a dot when it never moved more than slop from its
 * start.
 */
package com.example.svgdemo.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;

import java.text.ParseException;

/**
 * 绘制SVG路径的解析类
 */

public class DrawPathParser {
	/**
	 * Cursor into svg. drawSvg resets it to 0, and the helpers only move it forward.
	 */
	private int index = -1;

	private int length = 0;

	/**
	 * Kind of the token found by the last nextToken call; getAction and getValue check it.
	 */
	private int token = -1;

	private String svg = null;

	/**
	 * Last point reached, used as the start of the next line or curve segment.
	 */
	private PointF currentPoint = new PointF();

	private float slop = 0f;

	/**
	 * Returns without touching the bitmap when bitmap or svg is null. A ParseException can leave
	 * the strokes drawn before it on the bitmap.
	 */
	public void drawSvg(String svg, float slop, Bitmap bitmap, int bgColor,
			int lineWidth, int lineColor) throws ParseException {

		if (bitmap == null) {
			return;
		}

		if (svg == null) {
			return;
		}

		currentPoint.set(0, 0);

		this.index = 0;
		this.length = svg.length();
		this.slop = slop;
		this.svg = svg;

		int bw = bitmap.getWidth(), bh = bitmap.getHeight();

		// CLEAR mode wipes every pixel to transparent, so strokes from an earlier call do not
		// remain.
		Canvas canvas = new Canvas(bitmap);

		// 清空画布
		canvas.drawColor(bgColor, PorterDuff.Mode.CLEAR);

		if (svg.trim().length() == 0) {
			return;
		}

		Path path = new Path();
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(lineColor);
		paint.setStrokeWidth(lineWidth);

		PointF cPoint = new PointF();

		int action = -1;

		// 记录当前笔画x方向的总坐标偏移值
		float dx = 0;

		// 记录当前笔画y方向的总坐标偏移值
		float dy = 0;

		// 笔画的初始坐标
		float sx = 0, sy = 0;

		// 进入数据区域
		while (index < length) {

			// Every segment must start with a letter. A number here, or only separators left at
			// the end, makes getAction throw.
			action = getAction();

			// while循环是为了避免一次操作中带多个点的情况
			// case逻辑可以根据自己的实际情况修改或者删减
			switch (action) {

			// 二次贝塞尔曲线绘制坐标点
			case 'C':
			case 'c':
				while (nextToken() == Token.VALUE) {
					getCoordinate(cPoint);

					// 处理边界
					if (cPoint.x <= 0) {
						// Points outside the bitmap are pinned to its edge. Example: (-5, 900) on
						// a 600-high bitmap becomes (0, 600).
						cPoint.x = 0;
					}
					if (cPoint.x >= bw) {
						cPoint.x = bw;
					}
					if (cPoint.y <= 0) {
						cPoint.y = 0;
					}
					if (cPoint.y >= bh) {
						cPoint.y = bh;
					}

					// dx and dy keep the largest distance from the stroke's start on each axis,
					// which z uses to choose between a path and a dot.
					float cdx = Math.abs(cPoint.x - sx), cdy = Math.abs(cPoint.y
							- sy);
					dx = Math.max(dx, cdx);
					dy = Math.max(dy, cdy);
					// The previous point is the control point and the midpoint is the end.
					// Example: from (0,0) to (10,20) this draws quadTo(0,0,5,10) and then stores
					// (10,20).
					float cx = (cPoint.x + currentPoint.x) / 2f, cy = (cPoint.y + currentPoint.y) / 2f;
					path.quadTo(currentPoint.x, currentPoint.y, cx, cy);
					currentPoint.set(cPoint);
				}

				break;

			// 直线
			case 'L':
			case 'l':
			// v and h read full x and y pairs, exactly as l does.
			case 'V':
			case 'v':
			case 'H':
			case 'h':
				while (nextToken() == Token.VALUE) {
					getCoordinate(cPoint);

					// 处理边界
					if (cPoint.x <= 0) {
						cPoint.x = 0;
					}
					if (cPoint.x >= bw) {
						cPoint.x = bw;
					}
					if (cPoint.y <= 0) {
						cPoint.y = 0;
					}
					if (cPoint.y >= bh) {
						cPoint.y = bh;
					}

					float cdx = Math.abs(cPoint.x - sx), cdy = Math.abs(cPoint.y
							- sy);
					dx = Math.max(dx, cdx);
					dy = Math.max(dy, cdy);

					path.lineTo(cPoint.x, cPoint.y);
					currentPoint.set(cPoint);
				}
				break;

			// 画笔落点坐标
			case 'M':
			case 'm':
				path.reset();
				while (nextToken() == Token.VALUE) {
					getCoordinate(cPoint);
					// 处理边界
					if (cPoint.x <= 0) {
						cPoint.x = 0;
					}
					if (cPoint.x >= bw) {
						cPoint.x = bw;
					}
					if (cPoint.y <= 0) {
						cPoint.y = 0;
					}
					if (cPoint.y >= bh) {
						cPoint.y = bh;
					}
					// Each pair after m restarts the stroke at that point and resets its start and
					// distances.
					dx = dy = 0;
					sx = cPoint.x;
					sy = cPoint.y;
					path.moveTo(cPoint.x, cPoint.y);
				}

				// With no pairs after m, cPoint still holds the previous point, and that point
				// becomes the current one.
				currentPoint.set(cPoint);
				break;

			// 结束一次路径记录
			case 'Z':
			case 'z':
				// The stroke is drawn as a path when it spans more than slop from its start
				// in x or in y, as DraftView draws it live. Otherwise only a dot is drawn at the start point.
				if (dx > slop || dy > slop) {
					canvas.drawPath(path, paint);
				} else {
					// 点
					canvas.drawPoint(sx, sy, paint);
				}

				dx = dy = 0;
				path.reset();
				break;

			default:
				break;

			}

		}
	}

	/**
	 * Returns ACTION for a letter or VALUE for a digit or '.', without consuming it. Every other
	 * character, including spaces, commas and '-', is skipped. At the end it returns -1, which
	 * equals FINISH.
	 */
	private int nextToken() {

		int result = -1;

		char c;
		while (index < length) {
			c = svg.charAt(index);
			// 字母
			if (('a' <= c && c <= 'z') || ('A' <= c && c <= 'Z')) {
				result = Token.ACTION;
				token = Token.ACTION;
				return result;
			}
			// 数字或小数点
			else if (('0' <= c && c <= '9') || c == '.') {
				result = Token.VALUE;
				token = Token.VALUE;
				return result;
			}

			index++;
		}

		// 已到达末尾
		token = Token.FINISH;
		return result;
	}

	private char getAction() throws ParseException {
		nextToken();

		if (token != Token.ACTION) {
			throw new ParseException("expected action!", index);
		}

		return svg.charAt(index++);
	}

	/**
	 * Reads digits with at most one '.'. Example: "12.5.3" gives 12.5 and leaves ".3" for the next
	 * call.
	 */
	private float getValue() throws ParseException {
		nextToken();
		if (token != Token.VALUE) {
			throw new ParseException("expected value!", index);
		}

		int p = index;

		// 小数点只允许一次
		boolean decimal = false;

		char c;
		while (p < length) {
			c = svg.charAt(p);

			if ('0' <= c && c <= '9') {

			} else if (c == '.' && !decimal) {
				decimal = true;
			} else {
				break;
			}

			p++;
		}

		// 没有找到属性值
		if (p == index) {
			throw new ParseException("expected value!", index);
		}

		float result = 0;
		String vs = svg.substring(index, p);

		try {
			result = Float.parseFloat(vs);
		} catch (NumberFormatException e) {
			// 不会出现这种情况
			throw new ParseException("expected value!", index);
		}
		index = p;
		return result;
	}

	/**
	 * Reads two values in order, x then y. A missing y throws ParseException.
	 */
	private void getCoordinate(PointF out) throws ParseException {
		if (out == null) {
			return;
		}
		out.x = getValue();
		out.y = getValue();
	}

	private class Token {

		public static final int ACTION = 1;

		public static final int VALUE = 2;

		public static final int FINISH = -1;

	}

}
