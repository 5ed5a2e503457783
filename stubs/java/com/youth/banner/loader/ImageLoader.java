// Stand-in for youth Banner 1.4 (com.youth.banner.loader.ImageLoader): loads one banner image.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    /**
     * The library's ImageLoader also has createImageView, which returns a plain ImageView; this
     * stub has no such method.
     */
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
