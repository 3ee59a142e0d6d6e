/*
 * Compile-time constants for picker debugging, with debugging turned off.
 */
package com.melvalix.qyteacher.view.pickerview;

/**
 * App配置类，放置所有有更改功能的配置
 *
 */
public class AppConfig {
    public static final boolean DEBUG_ENABLE = false;
    public static final String DEBUG_TAG = "pickerdebug";
}
