/*
 * Loads an image into an ImageView through Glide, either center-cropped with rounded corners or
 * untransformed, and shows the given error drawable if loading fails. Both methods return without
 * touching the view for a null source or for a String that does not start with "http". Other
 * source types, such as resource ids or Uris, go straight to Glide.
 */
package com.garvitor.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.garvitor.R;

public class GlideUtils {

  //加载圆角图片
  public static void loadRoundImg(Context context, Object url, ImageView img, int roundingRadius) {
    if (url == null) {
      return;
    }
    if (url instanceof String) {
      if (!((String) url).startsWith("http")) {
        return;
      }
    }
    RoundedCorners roundedCorners = new RoundedCorners(roundingRadius);
    // CenterCrop runs before RoundedCorners, so the corners are cut on the already-cropped bitmap
    // and stay visible at the view's edges.
    RequestOptions options = new RequestOptions().transform(new MultiTransformation(new CenterCrop(), roundedCorners));
    Glide.with(context).load(url).error(R.drawable.bg_f3f3f3_corner_12).apply(options).into(img);
  }


  //加载图片
  public static void loadRoundImg(Context context, Object url, ImageView img) {
    if (url == null) {
      return;
    }
    if (url instanceof String) {
      if (!((String) url).startsWith("http")) {
        return;
      }
    }
    Glide.with(context).load(url).error(R.drawable.bg_f3f3f3_corner_12).into(img);
  }
}
