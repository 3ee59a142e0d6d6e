/*
 * Constant groups live in nested holder classes: default text paint values, the minimum image
 * size, image type codes with their string forms, style codes, per-type margins and marker
 * characters.
 */
package com.aldevik.tikulibrary.example.UbbTool.Constant;

import android.graphics.Color;

public class UbbConstant {
	
	public static final class TextAttribute {
	    /**
	     * 文字默认颜色为黑色，不透明
	     */
	    public static final int DEFAULT_TEXTCOLOR = Color.BLACK;
	    public static final int DEFAULT_ALPHA = 255;
	    /**
	     * 默认字体大小
	     */
	    public static final float DEFAULT_TEXTSIZE = 32f;
	}
	
	public static final class ImageAttribute {
		public static final int MIN_IMAGE_WIDTH = 30;
		public static final int MIN_IMAGE_HEIGHT = 30;
	}
	
	/**
	 * Codes 1 to 3 pair with the string values below: latex is 1, eq is 2 and table is 3;
	 * COMMENT_TYPE has no string form.
	 */
	public static final class ImageType {
		public static final int COMMENT_TYPE = 0;
		public static final int FORMULA_TYPE_LATEX = 1;
		public static final int FORMULA_TYPE_EQ = 2;
		public static final int FORMULA_TYPE_TABLE = 3;

		public static final String FORMULA_LATEX_TYPE_VALUE = "latex";
		public static final String FORMULA_EQ_TYPE_VALUE = "eq";
		public static final String FORMULA_TABLE_TYPE_VALUE = "table";
	}
	
	public static final class Style {
		public static final int INVALID_STYLE = -1;
		public static final int TEXT_STYLE = 0;
		public static final int BOLD_STYLE = 1;
		public static final int ITALIC_STYLE = 2;
		public static final int UNDERLINE_STYLE = 3;
		public static final int IMAGE_STYLE = 4;
	}
	
	public static final class Margin {
		public static final float TABLE = 8f;
		public static final float EQ = 8f;
		public static final float LATEX = 0f;
	}

	public static final class Identifier {
		/**
		 * Both identifiers hold the same single character, so their values alone cannot tell an
		 * image marker from a wrap marker.
		 */
		public static final String IMAGE_IDENTIFIER = "\ufeff";
		public static final String WRAP_IDENTIFIER = "\ufeff";
	}
	
}
