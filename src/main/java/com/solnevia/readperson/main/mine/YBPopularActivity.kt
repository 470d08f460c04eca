/*
 * Shows a promotion screen: a pager of poster images, a rule text with an optional preview
 * picture, and buttons that share the poster being viewed to WeChat or WeChat Moments or open it
 * full screen for face-to-face scanning. initView builds the pager adapter over imageList and
 * attaches a scroll listener that records currentIndex, then calls requestForList. requestForList
 * chains three network calls: the user's own posters, default posters when the first call yields
 * none, and then the rule. On success it fills the rule views and refreshes the adapter. imageList
 * is shared by the request chain, the adapter and the share buttons, and those buttons only act
 * once currentIndex has left -1.
 */
package com.solnevia.readperson.main.mine

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ScreenUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.solnevia.readperson.R
import com.solnevia.readperson.base.YBBaseActivity
import com.solnevia.readperson.config.Api
import com.solnevia.readperson.main.mine.model.YBPopularImageM
import com.solnevia.readperson.main.tab_fragment.model.YBRuleM
import com.solnevia.readperson.utils.GlideEngine
import com.solnevia.readperson.utils.YBStorage
import com.solnevia.readperson.utils.network.Network
import com.solnevia.readperson.utils.showError
import com.solnevia.readperson.utils.showInfo
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import io.reactivex.Single
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.json.JSONArray

class YBPopularActivity : YBBaseActivity() {

    /**
     * Assigned in initView before requestForList runs, so it is set by the time the success
     * handler calls notifyDataSetChanged on it.
     */
    lateinit var mAdapter : PagerAdapter
    var rule : YBRuleM? = null
    /**
     * Filled only by requestForList; the adapter's count and pages and the share buttons all index
     * into it.
     */
    var imageList = mutableListOf<YBPopularImageM>()
    /*
    * 当前滑到第几页
    * */
    private var currentIndex = -1
    override fun getLayoutId(): Int {
        return R.layout.popular
    }

    /**
     * Shows loading, then resolves the poster list and the rule in sequence; both the success and
     * the error path dismiss loading.
     */
    private fun requestForList() {
        showLoading()
        Network.get(Api.popularList, mapOf("userId" to YBStorage.userId), String::class.java).flatMap { response ->
            val result = response.checkResult?.resultObject
            // The result string is read as a JSON array, and only its first element's "myActivity"
            // array is turned into posters.
            val array = JSONArray(result)
            if (array.length() > 0) {
                imageList.addAll(GsonUtils.fromJson(array.optJSONObject(0)?.optJSONArray("myActivity")?.toString(), GsonUtils.getListType(YBPopularImageM::class.java)))
            }
            // With no user posters, the default list is fetched instead; otherwise the same
            // response is passed on unchanged, and the next step skips it because imageList is
            // already non-empty.
            return@flatMap if (imageList.size == 0) {
                Network.get(Api.defaultPopularList, mapOf("partencode"  to Api.partenCode), String::class.java)
            } else {
                Single.just(response)
            }
        }.flatMap { response ->
            val result = response.checkResult?.resultObject
            // This guard keeps the passed-through user response from being parsed a second time as
            // a plain poster list.
            if (imageList.size == 0) {
                imageList.addAll(GsonUtils.fromJson(result, GsonUtils.getListType(YBPopularImageM::class.java)))
            }
            // The rule request's value becomes the subscriber's result, so the posters are already
            // in imageList when the rule arrives.
            return@flatMap Network.get(Api.getRule, mapOf("partenCode"  to Api.partenCode,"dataType" to 7), YBRuleM::class.java)
        }.bindToLifecycle(this).subscribe({ result ->
            dismissLoading()
            rule = result.checkResult?.resultObject

            // All rule entries' content is joined with no separator, and an entry with null
            // content adds nothing.
            findViewById<TextView>(R.id.tv_content).text = rule?.list?.map { it.content ?: "" }?.joinToString("")

            //使用第一个图片
            val url = rule?.list?.firstOrNull()?.imgPath ?: ""
            // The preview uses only the first rule entry's image; with no entries or no path, the
            // view is hidden.
            if (url.isEmpty()) {
                findViewById<ImageView>(R.id.iv_preview).visibility = View.GONE
            } else {
                findViewById<ImageView>(R.id.iv_preview).visibility = View.VISIBLE
                Glide.with(this)
                        .asBitmap()
                        .load(Api.imageUrl(url))
                        .into(object : SimpleTarget<Bitmap>() {
                            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                // Width is the screen width less 30dp, and height keeps the
                                // bitmap's ratio in integer math, multiplying first: a 1080px
                                // screen at density 3 gives 1080-90=990, and a 600x900 bitmap
                                // gives 900*990/600=1485.
                                val width = ScreenUtils.getAppScreenWidth() - dip(30)
                                val height = resource.height * width / resource.width
                                //调整imageview的位置
                                val params = findViewById<ImageView>(R.id.iv_preview).layoutParams
                                params.width = width
                                params.height = height
                                findViewById<ImageView>(R.id.iv_preview).layoutParams = params
                                //调整图片
                                findViewById<ImageView>(R.id.iv_preview).setImageBitmap(resource)
                            }
                        })
            }
            // The pager reads its page count from imageList, so the new posters only appear after
            // this refresh.
            mAdapter.notifyDataSetChanged()
        }, { e->
            dismissLoading()
            showError(e.localizedMessage)
        })
    }

    override fun initView() {
        super.initView()

        findViewById<ImageView>(R.id.iv_nav_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_nav_title).text = "推广赚钱"

        // One page per poster; each page's inflated view also serves as its key object.
        mAdapter = object : PagerAdapter() {
            override fun getCount(): Int {
                return imageList.size
            }

            override fun isViewFromObject(view: View, obj: Any): Boolean {
                // This matches because instantiateItem returns the page view itself.
                return view == obj
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val view = LayoutInflater.from(this@YBPopularActivity).inflate(R.layout.item_pop_image, container, false)
                val imageView = view.findViewById(R.id.iv_preview) as ImageView
                // The poster is loaded without the memory cache, and the page height is set only
                // once the bitmap arrives.
                Glide
                        .with(this@YBPopularActivity)
                        .asBitmap()
                        .skipMemoryCache(true)
                        .load(Api.imageUrl(imageList[position].poster))
                        .into(object : SimpleTarget<Bitmap>() {
                            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                imageView.setImageBitmap(resource)
                                // Returns before the ratio is computed when either side is zero,
                                // so the inflated height stays.
                                if (resource.width == 0 || resource.height == 0) {
                                    return
                                }
                                val layoutParams = imageView.layoutParams
                                // Height is the full screen width times height/width in double
                                // math: on a 1080px screen an 800x1200 bitmap gives 1080*1.5=1620.
                                layoutParams.height = (ScreenUtils.getAppScreenWidth() * (resource.height *1.0 / resource.width)).toInt()
                                imageView.layoutParams = layoutParams
                            }
                        })
                (view.findViewById(R.id.btn_preview) as QMUIRoundButton).setOnClickListener {
                     // Every poster is passed to the viewer so that it opens at this page and the
                     // user can swipe through the rest.
                     val picLists = mutableListOf<LocalMedia>()
                    imageList.forEach {
                        val url = Api.imageUrl(it.poster)
                        val localMedia = LocalMedia()
                        localMedia.path = url
                        picLists.add(localMedia)
                    }
                    PictureSelector.create(this@YBPopularActivity)
                            .themeStyle(R.style.picture_default_style)
                            .isNotPreviewDownload(true)
                            .loadImageEngine(GlideEngine.createGlideEngine())
                            .openExternalPreview(position, picLists)
                }
                container.addView(view)
                return view
            }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                // Removes the same view that instantiateItem added and returned.
                container.removeView(obj as View)
            }

        }

        findViewById<ViewPager>(R.id.viewpager).adapter = mAdapter

        findViewById<ViewPager>(R.id.viewpager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // The only place currentIndex changes; during a drag, position is the leftmost
                // visible page, and until this first fires the value stays -1.
                currentIndex = position
            }

            override fun onPageSelected(position: Int) {
            }

        })

        // Called after the adapter is attached, so the refresh in the success handler reaches the
        // pager.
        requestForList()
        //微信分享
        findViewById<LinearLayout>(R.id.ll_share_wx).setOnClickListener {
            // Sharing before any scroll callback has set an index shows a notice instead of
            // reading imageList.
            if (currentIndex == -1) {
                return@setOnClickListener showInfo("暂时没有推广活动，无法分享")
            }
            // The shared image and its thumbnail are both built from the current poster's URL.
            val image = UMImage(this, Api.imageUrl(imageList[currentIndex].poster))
            image.setThumb(UMImage(this, Api.imageUrl(imageList[currentIndex].poster)))
            // The share result callbacks are empty, so success, cancel and error all end with no
            // feedback on this screen.
            ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN)
                    .withMedia(image)
                    .setCallback(object : UMShareListener {
                        override fun onResult(plat: SHARE_MEDIA?) {

                        }

                        override fun onCancel(plat: SHARE_MEDIA?) {
                        }

                        override fun onError(plat: SHARE_MEDIA?, t: Throwable?) {
                        }

                        override fun onStart(plat: SHARE_MEDIA?) {
                        }
                    })
                    .share()
        }
        findViewById<LinearLayout>(R.id.ll_share_pyq).setOnClickListener {
            if (currentIndex == -1) {
                return@setOnClickListener showInfo("暂时没有推广活动，无法分享")
            }
            val image = UMImage(this, Api.imageUrl(imageList[currentIndex].poster))
            image.setThumb(UMImage(this, Api.imageUrl(imageList[currentIndex].poster)))
            // Same flow as the WeChat button, but sent to Moments.
            ShareAction(this)
                    .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                    .withMedia(image)
                    .setCallback(object : UMShareListener {
                        override fun onResult(plat: SHARE_MEDIA?) {

                        }

                        override fun onCancel(plat: SHARE_MEDIA?) {

                        }

                        override fun onError(plat: SHARE_MEDIA?, t: Throwable?) {

                        }

                        override fun onStart(plat: SHARE_MEDIA?) {

                        }
                    })
                    .share()
        }

        // Opens only the current poster in the full-screen viewer, so the start index is 0 in a
        // one-item list.
        findViewById<LinearLayout>(R.id.ll_share_face).setOnClickListener {
            if (currentIndex == -1) {
                return@setOnClickListener showInfo("暂时没有推广活动，无法面对面扫码")
            }
            val picLists = mutableListOf<LocalMedia>()
            val url = Api.imageUrl(imageList[currentIndex].poster)
            val localMedia = LocalMedia()
            localMedia.path = url
            picLists.add(localMedia)
            PictureSelector.create(this)
                    .themeStyle(R.style.picture_default_style)
                    .isNotPreviewDownload(true)
                    .loadImageEngine(GlideEngine.createGlideEngine())
                    .openExternalPreview(0, picLists)

        }

        // Opens the guidance list screen.
        findViewById<TextView>(R.id.tv_method).setOnClickListener {
            startActivity<YBGuidanceListActivity>()
        }
    }
}
