/*
 * Converts dp to pixels by delegating to TKCommonUtil.dip2px.
 */
package com.aldevik.tikulibrary.tiku.util;

import android.content.Context;

/**
 * dp 与像素的换算
 */
public class TKDensityUtils {
	public static int dip2px(Context context, float dpValue) {
		return TKCommonUtil.dip2px(context, dpValue);
	}
}
