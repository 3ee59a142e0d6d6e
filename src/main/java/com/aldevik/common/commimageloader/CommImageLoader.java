/*
 * Gives the app one shared image loader. On its first call, getInstance builds an
 * ImageLoaderWrapper from BaseApp's application context, using double-checked locking on a
 * volatile field. Later calls return that same object, so displayImage calls go through it. The
 * base displayImage does nothing.
 */
package com.aldevik.common.commimageloader;

import android.widget.ImageView;

import com.aldevik.common.commapp.BaseApp;

/**
 * 统一图片加载类，实现类可以任意的选择，如Glide/Picasso/UIL等等，添加在图片加载工具库中
 */
public abstract class CommImageLoader {

    private static volatile CommImageLoader instance;

    public static CommImageLoader getInstance() {
        if (instance == null) {
            synchronized (CommImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoaderWrapper(BaseApp.getInstance().getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * @param url
     * @param imageView
     * @Title: displayImage
     * @Description: TODO(显示图片抽象方法，异步,成功后显示，其他进行处理)
     */
    public void displayImage(String url, ImageView imageView) {

    }
}
