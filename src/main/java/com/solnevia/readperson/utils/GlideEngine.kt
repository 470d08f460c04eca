/*
 * Implements PictureSelector's ImageEngine by handing every load to Glide, which ties each request
 * to the given Context. Only the preview path makes a choice, between a plain ImageView and a
 * subsampling view. Being a Kotlin object, the engine is one stateless instance.
 */
package com.solnevia.readperson.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.listener.OnImageCompleteCallback
import com.luck.picture.lib.widget.longimage.ImageSource
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView

/**
 * Image loading for PictureSelector, done with Glide.
 */
object GlideEngine : ImageEngine {

    /**
     * Returns the single object instance, so every call gives the same engine.
     */
    fun createGlideEngine(): GlideEngine {
        return this
    }

    override fun loadImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }

    /**
     * The preview shows a long picture in longImageView and any other in imageView; the image
     * goes to whichever of the two is visible.
     */
    override fun loadImage(context: Context, url: String, imageView: ImageView, longImageView: SubsamplingScaleImageView?, callback: OnImageCompleteCallback?) {
        // The choice rests on visibility set before this call. A null or hidden long view sends
        // the image to imageView.
        if (longImageView != null && longImageView.visibility == View.VISIBLE) {
            // The subsampling view takes an ImageSource and not a Drawable, so the image is
            // decoded as a Bitmap and delivered through a custom target.
            Glide.with(context).asBitmap().load(url).into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    longImageView.setImage(ImageSource.bitmap(resource))
                }

                // Nothing is removed from longImageView when Glide clears this target, so the view
                // keeps the last bitmap it was given.
                override fun onLoadCleared(placeholder: Drawable?) {}
            })
        } else {
            Glide.with(context).load(url).into(imageView)
        }
    }

    override fun loadFolderImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }

    override fun loadGridImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }
}
