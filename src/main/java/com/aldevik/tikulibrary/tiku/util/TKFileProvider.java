package com.aldevik.tikulibrary.tiku.util;

import android.support.v4.content.FileProvider;

/**
 * 题库及资料文件的FileProvider（com.aldevik.qystudent.provider）。
 * 与应用自己的 com.melvalix.qyteacher.provider 分开声明：一个FileProvider只按一个authority读取路径配置。
 */
public class TKFileProvider extends FileProvider {
}
