/*
 * Stand-in for LitePal's LitePalApplication (org.litepal), not served by Maven Central: only the
 * member the app calls. initialize keeps the application context for database code.
 */
package org.litepal;

import android.content.Context;

public class LitePalApplication {

    private static Context context;

    public static void initialize(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }
}
