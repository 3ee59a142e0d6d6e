/*
 * Resolves color lists, drawables and dimensions from resources, using the theme-aware overloads
 * on Android M (API 23) and later and the unthemed calls below that.
 */
package com.melvalix.qyteacher.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;

public class

ResourceUtil {
    public static ColorStateList getColorStateList(Context context, int id) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? context.getResources().getColorStateList(id, context.getTheme()) : context.getResources().getColorStateList(id);
    }

    public static Drawable getDrawable(Context context, int id) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? context.getResources().getDrawable(id, context.getTheme()) : context.getResources().getDrawable(id);
    }

    public static float getDimensionWithId(Context context, int id) {
        // -1 stands for "no dimension" and is returned without a resource lookup; any other id
        // gives the pixel size, already rounded to an int by getDimensionPixelSize, widened to
        // float.
        if (id == -1) {
            return -1;
        }
        return context.getResources().getDimensionPixelSize(id);
    }
}
