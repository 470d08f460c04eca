/*
 * Loads each banner image with Glide, stretched to fill its view; earlier requests on that view
 * are cleared first so a reused view shows no stale image.
 */
package com.solnevia.readperson.utils

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.youth.banner.loader.ImageLoader

class GlideImageLoader : ImageLoader() {
    override fun displayImage(context: Context, path: Any, imageView: ImageView) {
        Glide.with(context).clear(imageView)
        imageView.scaleType = ImageView.ScaleType.FIT_XY
        Glide.with(context).load(path).into(imageView)
    }

}
