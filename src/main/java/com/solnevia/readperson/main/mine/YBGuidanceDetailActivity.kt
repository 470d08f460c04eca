/*
 * Shows one guidance entry, received as JSON under the "Detail" extra as sent by
 * YBGuidanceListActivity. The title comes from its subtitle, and the text and image views start
 * hidden, each shown only when its field is non-empty. The image is first fetched as a bitmap to
 * size the view, then loaded into it.
 */
package com.solnevia.readperson.main.mine

import android.graphics.Bitmap
import android.view.View
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ScreenUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.solnevia.readperson.R
import com.solnevia.readperson.base.YBBaseActivity
import com.solnevia.readperson.config.Api
import com.solnevia.readperson.main.mine.model.YBGuidanceM
import com.solnevia.readperson.utils.loadImageUrl
import kotlinx.android.synthetic.main.activity_guidance_detail.*

class YBGuidanceDetailActivity : YBBaseActivity() {

    private var detail: YBGuidanceM.Sublist? = null

    override fun initView() {
        super.initView()

        // If detail is null, the title stays empty and both views stay hidden, since every read
        // below goes through detail?.
        detail = GsonUtils.fromJson(intent.getStringExtra("Detail"), YBGuidanceM.Sublist::class.java)
        tv_nav_title.text = detail?.subtitle
        iv_nav_back.setOnClickListener { finish() }

        tv_content.visibility = View.GONE
        iv_preview.visibility = View.GONE

        if (detail?.content.isNullOrEmpty() == false) {
            tv_content.visibility = View.VISIBLE
            tv_content.text = detail?.content
        }

        if (detail?.imgPath.isNullOrEmpty() == false) {
            iv_preview.visibility = View.VISIBLE
            Glide.with(this).asBitmap().load(Api.imageUrl(detail?.imgPath)).skipMemoryCache(true).into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    // Scale the preview height to the screen width, capped at 4096
                    if (resource.width != 0 && resource.height != 0) {
                        val params = iv_preview.layoutParams
                        // The height keeps the image's aspect ratio at screen width. A 1080-wide
                        // screen and an 800x1600 image give 1080*1600/800 = 2160, and a 500x5000
                        // image gives 10800, which is cut to 4096. The zero check above keeps a
                        // zero width out of the division.
                        val height = (1.0 * ScreenUtils.getAppScreenWidth() * resource.height / resource.width).toInt()
                        params.height = if (height > 4096) 4096 else height
                        iv_preview.layoutParams = params
                    }
                    // Runs even when the size was left unchanged, so a bitmap with a zero side is
                    // still loaded into the view.
                    iv_preview.loadImageUrl(Api.imageUrl(detail?.imgPath))
                }
            })
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_guidance_detail
    }
}
