/*
 * Adapts the shared ImageLoader to CommImageLoader. Construction initializes that singleton with a
 * default configuration built from the given Context, which must happen before displayImage hands
 * it a URL and view.
 */
package com.aldevik.common.commimageloader;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * ImageLoader的包装类
 */
public class ImageLoaderWrapper extends CommImageLoader{

    ImageLoaderWrapper(Context ctx) {
        init(ctx);
    }

    private void init(Context context) {
        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(context);
        ImageLoader.getInstance().init(config);
    }

    @Override
    public void displayImage(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView);
    }
}
