package com.solnevia.readperson.utils

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer

/**
 * Player of the audio unit screen: a StandardGSYVideoPlayer whose thumb is a cover image.
 */
class SampleCoverVideo : StandardGSYVideoPlayer {

    private val coverImage = ImageView(context)
    private var coverUrl: String? = null
    private var defaultRes = 0

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    init {
        coverImage.scaleType = ImageView.ScaleType.CENTER_CROP
        setThumbImageView(coverImage)
    }

    /**
     * A defaultRes of 0 shows no placeholder while the cover loads.
     */
    fun loadCoverImage(url: String, defaultRes: Int) {
        coverUrl = url
        this.defaultRes = defaultRes
        coverImage.loadImageUrl(url, defaultRes)
    }

    // The full-window player is a new instance, so it loads the same cover.
    override fun startWindowFullscreen(context: Context, actionBar: Boolean, statusBar: Boolean): GSYVideoPlayer {
        val player = super.startWindowFullscreen(context, actionBar, statusBar)
        coverUrl?.let { (player as SampleCoverVideo).loadCoverImage(it, defaultRes) }
        return player
    }
}
