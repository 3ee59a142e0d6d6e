package com.aldevik.tikulibrary.example.UbbTool.Util;

import android.text.Html;
import android.text.Spanned;

import com.aldevik.tikulibrary.example.UbbTool.Interface.UbbImageGetterInterface;

/**
 * The same markup as UbbHtml, for UbbCommonView / UbbCommonContainer: each blank is only marked with its
 * UbbInputSpan (the compose util draws a box there, or lays an edit box over it), and images carry just
 * their source, type and size (the compose util finds them in its image folder). Callers pass nulls.
 */
public class UbbHtml2 {

	public static Spanned fromHtml(String source, UbbImageGetterInterface imageGetter, Html.TagHandler tagHandler) {
		return UbbHtml.parse(source, imageGetter, tagHandler, false);
	}
}
