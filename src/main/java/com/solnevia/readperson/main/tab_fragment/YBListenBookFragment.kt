/*
 * Builds a tab screen with a banner carousel, a search box and a pager of album lists, one page
 * per category. needToRefresh first loads a page config, then fetches categories through
 * CommonRequest, keeping only those named in the config's comma-separated remark, in that order.
 * The pager adapter reads categoryList and caches one YBAlbumListFragment per position in
 * fragmentMap. Search text goes to the cached page at currentIndex, which the pager listener keeps
 * current. Header colors follow the stored banners at location 4, falling back to a fixed default
 * color.
 */
package com.solnevia.readperson.main.tab_fragment

import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ScreenUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.solnevia.readperson.R
import com.solnevia.readperson.base.YBBaseFragment
import com.solnevia.readperson.config.Api
import com.solnevia.readperson.main.listen.YBAlbumListFragment
import com.solnevia.readperson.main.mine.model.YBNormalShareM
import com.solnevia.readperson.main.tab_fragment.model.YBBannerListM
import com.solnevia.readperson.main.task.dialog.YBNomralShareDialog
import com.solnevia.readperson.utils.GlideImageLoader
import com.solnevia.readperson.utils.YBStorage
import com.solnevia.readperson.utils.createLoading
import com.solnevia.readperson.utils.network.Network
import com.solnevia.readperson.utils.showError
import com.solnevia.readperson.utils.startActivityByKeyCode
import com.qmuiteam.qmui.widget.QMUITabSegment
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack
import com.ximalaya.ting.android.opensdk.model.category.Category
import com.ximalaya.ting.android.opensdk.model.category.CategoryList
import kotlinx.android.synthetic.main.fragment_listen_book.*
import org.jetbrains.anko.dip

class YBListenBookFragment : YBBaseFragment() {

    private lateinit var mAdapter: FragmentPagerAdapter

    /**
     * Set only in onPageSelected; it starts at 0, so a search made before any swipe goes to the
     * first page.
     */
    private var currentIndex = 0
    /**
     * Keyed by pager position and filled lazily in getItem; an existing entry is reused for its
     * position.
     */
    private val fragmentMap = mutableMapOf<Int, YBAlbumListFragment>()
    private val categoryList = mutableListOf<Category>()
    /**
     * Stays null until requestForPageConfig succeeds, so the share dialog may get a null image
     * before then.
     */
    private var pageConfig: YBNormalShareM.PageData? = null

    override fun initView() {
        super.initView()
        initTabs()
        initPages()

        iv_nav_right.setOnClickListener {
            YBNomralShareDialog(
                activity as AppCompatActivity,
                Api.imageUrl(pageConfig?.shareImg),
                "https://www.app.example/DCM/H5dist/indexapp.html?uid=${YBStorage.userId}&fxtype=3"
            ).show()
        }

        //广告区域
        banner.setImageLoader(GlideImageLoader())
        banner.isAutoPlay(true)
        val banners: YBBannerListM? = YBStorage.banners
        // If no banners are stored, the result is null, and the isNullOrEmpty check below then
        // hides rl_banner.
        val pageBanners: List<YBBannerListM.Banner>? = banners?.bannerList?.filter { it.configAdvertLocation == 4 }
        val imageUrls: MutableList<String?> = mutableListOf()
        pageBanners?.forEach {
            imageUrls.add(Api.imageUrl(it.imageUrl))
        }
        // Falls back to the default when the first banner has no topColor or an empty one;
        // Color.parseColor throws on a malformed string.
        var uiColor: String = pageBanners?.firstOrNull()?.topColor ?: ""
        if (uiColor.isEmpty()) uiColor = "#fed700"
        ll_top.setBackgroundColor(Color.parseColor(uiColor))
        rl_search.setBackgroundColor(Color.parseColor(uiColor))
        c_banner.setBackgroundColor(Color.parseColor(uiColor))

        rl_banner.visibility = if (pageBanners.isNullOrEmpty()) View.GONE else View.VISIBLE
        banner.setImages(imageUrls)
        banner.start()

        // The clicked position indexes pageBanners, which matches imageUrls one to one; a missing
        // url becomes an empty string.
        banner.setOnBannerListener {
            (activity as? AppCompatActivity)?.startActivityByKeyCode(pageBanners?.get(it)?.url ?: "", null, pageBanners?.get(it)?.urlType?.toString(), true)
        }
        banner.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Repaints the three header views with the selected banner's topColor, using the same
            // fallback as the initial paint.
            override fun onPageSelected(position: Int) {
                var uiColor: String = pageBanners?.get(position)?.topColor ?: ""
                if (uiColor.isEmpty()) uiColor = "#fed700"
                ll_top.setBackgroundColor(Color.parseColor(uiColor))
                rl_search.setBackgroundColor(Color.parseColor(uiColor))
                c_banner.setBackgroundColor(Color.parseColor(uiColor))
            }
        })
        // Resizes the banner to the first image's aspect ratio across the screen width minus 20dp;
        // e.g. a 750x300 image, a 1080px screen and 60px for 20dp give (300/750)*1020 = 408px.
        Glide.with(this).asBitmap().skipMemoryCache(true).load(Api.imageUrl(imageUrls.firstOrNull()))
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    val bWidth = resource.width
                    val bHeight = resource.height
                    val screenW = ScreenUtils.getScreenWidth()
                    val bannerHeight: Int = ((bHeight * 1.0 / bWidth) * (screenW - requireActivity().dip(20))).toInt()
                    val params = banner.layoutParams
                    params.height = bannerHeight
                    banner.layoutParams = params
                }
            })

        // The trimmed text is passed even when empty; nothing happens if no fragment is cached for
        // the current page.
        tv_search.setOnClickListener { clickedView ->
            val searchContent = et_search.text.toString().trim()
            KeyboardUtils.hideSoftInput(clickedView)
            fragmentMap[currentIndex]?.searchAction(searchContent)
        }

    }

    override fun initData() {
        super.initData()
    }

    private fun initPages() {
        // With this behavior only the visible page is moved to the resumed state.
        mAdapter = object : FragmentPagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment {
                // Creating the fragment sets its categoryId from categoryList, so categoryList
                // must already hold this position.
                var fragment = fragmentMap[position]
                if (fragment == null) {
                    fragment = YBAlbumListFragment()
                    fragment.categoryId = categoryList[position].id.toString()
                    fragmentMap[position] = fragment
                }
                return fragment
            }

            override fun getCount(): Int {
                return categoryList.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return categoryList[position].categoryName
            }
        }
        vp_content.adapter = mAdapter
        // Tabs are built from getPageTitle, so they mirror categoryList after each
        // notifyDataSetChanged.
        ts_title.setupWithViewPager(vp_content)
        vp_content.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                currentIndex = position
            }
        })
    }

    /**
     * Does nothing once categories are loaded; the retry dialog also calls it to start over.
     */
    fun needToRefresh() {
        if (categoryList.size == 0) {
            requestForPageConfig {
                requestForCategory()
            }
        }
    }

    // Loads the page config whose remark lists the category names to show
    private fun requestForPageConfig(complete: (() -> Unit)?) {
        // On error the dialog is dismissed here; on success it stays open until
        // requestForCategory's callbacks call dismissLoading.
        val dialog = createLoading()
        Network.get(
            Api.getShareBg,
            mapOf("partenCode" to Api.partenCode, "pagename" to "xmlyFMMain"),
            YBNormalShareM::class.java
        ).bindToLifecycle(this)
            .subscribe({ result ->
                pageConfig = result.checkResult?.resultObject?.pageDataList?.firstOrNull()
                // Runs only on success, so a config failure never reaches the category request.
                complete?.invoke()
            }, {
                dialog.dismiss()
                showError(it.localizedMessage)
            })
    }

    private fun requestForCategory() {
        categoryList.clear()
        CommonRequest.getCategories(
            null,
            object : IDataCallBack<CategoryList?> {
                override fun onSuccess(response: CategoryList?) {
                    dismissLoading()
                    categoryList.clear()
                    // Example: a remark of "A,,B" skips the empty entry and adds the response
                    // categories named exactly A and B, in that order; names missing from the
                    // response are dropped, and a repeated name adds the same category twice.
                    pageConfig?.remark?.split(",")?.forEach { categoryName ->
                        if (categoryName.isEmpty()) return@forEach

                        response?.categories?.firstOrNull { it.categoryName == categoryName }?.let {
                            categoryList.add(it)
                        }
                    }

                    // An empty result shows the retry dialog, but the adapter is still notified so
                    // the pager shows no pages.
                    if (categoryList.size == 0)
                        showRetryDialog()

                    mAdapter.notifyDataSetChanged()
                }

                override fun onError(p0: Int, p1: String?) {
                    dismissLoading()
                    showRetryDialog()
                }
            })
    }

    /**
     * The dialog cannot be dismissed by back or an outside touch; only the button closes it and
     * retries.
     */
    private fun showRetryDialog() {
        QMUIDialog.MessageDialogBuilder(context)
            .setMessage("链接失败，请重试")
            .setCancelable(false)
            .setCanceledOnTouchOutside(false)
            .addAction("确定") { dialog, _ ->
                dialog.dismiss()
                needToRefresh()
            }
            .create().show()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_listen_book
    }

    private fun initTabs() {
        ts_title.setDefaultNormalColor(ColorUtils.getColor(R.color.text_333))
        ts_title.setDefaultSelectedColor(ColorUtils.getColor(R.color.text_333))
        // context!! throws if the fragment is not attached when the tabs are set up.
        ts_title.setIndicatorDrawable(context!!.getDrawable(R.drawable.shape_indicator_white))
        ts_title.setHasIndicator(true)
        ts_title.setIndicatorPosition(false)
        ts_title.setIndicatorWidthAdjustContent(true)
        ts_title.mode = QMUITabSegment.MODE_SCROLLABLE
        // The spacing applies because MODE_SCROLLABLE is set on the line above.
        ts_title.setItemSpaceInScrollMode(requireActivity().dip(20))
    }
}
