/*
 * Shows an image URL in an ImageView through Glide, using the Context kept from construction, with
 * centerCrop and then fitCenter applied before loading into the view.
 */
package com.aldevik.common.commimageloader;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class GlideWrapper extends CommImageLoader{

    private Context context;

    public GlideWrapper(Context ctx) {
        context = ctx;
    }

    @Override
    public void displayImage(String url, ImageView imageView) {
        Glide.with(context)
                .load(url)
                .centerCrop()
                .fitCenter()
                .into(imageView);
    }
}
