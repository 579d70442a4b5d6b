/* Stand-in for youth Banner 1.4.x (com.youth.banner.loader.ImageLoader): the app's loader puts an
 * image into the ImageView that Banner creates for each page. Does the real work. */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, ImageView imageView);

    public ImageView createImageView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }
}
