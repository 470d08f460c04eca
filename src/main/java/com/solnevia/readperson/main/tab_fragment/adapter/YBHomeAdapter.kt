/*
 * Binds a heterogeneous home-screen list in which each entity's type selects one of several
 * layouts: an auto-playing image banner, grid rows of app icons, a paged app carousel with dot
 * indicators, horizontal rows of news tags, and single news entries. Each row builds its own
 * nested adapter or pager from the entity's payload and forwards taps to the three optional
 * callbacks that the host sets. The tag-row branch fills three shared colour maps once, keyed by
 * tag name, and the news-entry branch reads those maps to style its tag. News entries bound before
 * any tag row fall back to the default blue palette.
 */
package com.solnevia.readperson.main.tab_fragment.adapter

import android.graphics.Color
import android.graphics.Rect
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.blankj.utilcode.util.ScreenUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.solnevia.readperson.R
import com.solnevia.readperson.config.Api
import com.solnevia.readperson.main.tab_fragment.model.YBBannerListM
import com.solnevia.readperson.main.tab_fragment.model.YBHomeAdapterEntity
import com.solnevia.readperson.main.tab_fragment.model.YBHomeAppsM
import com.solnevia.readperson.main.tab_fragment.model.YBTweetsContentM
import com.solnevia.readperson.main.tab_fragment.model.YBTweetsM
import com.solnevia.readperson.utils.GlideImageLoader
import com.solnevia.readperson.utils.loadImageUrl
import com.youth.banner.Banner

import org.jetbrains.anko.dip
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.wrapContent

/**
 * Entities whose type matches no registered constant fall through to an empty branch and show
 * nothing.
 */
class YBHomeAdapter(data: MutableList<YBHomeAdapterEntity>) :
    BaseMultiItemQuickAdapter<YBHomeAdapterEntity, BaseViewHolder>(data) {

    /**
     * Receives the banner model at the tapped slide index, or null when the row had no banner
     * payload.
     */
    var bannerClickListener: ((YBBannerListM.Banner?) -> Unit)? = null
    /**
     * Shared by the grid rows and the paged carousel, so the host cannot tell which row style the
     * tapped app came from.
     */
    var appClickListener: ((YBHomeAppsM.App?) -> Unit)? = null
    /**
     * Receives the tag text that was tapped in a tag row.
     */
    var tagClickListener: ((String?) -> Unit)? = null

    /**
     * Holds background drawables for tag chips, keyed by tag text. It is filled only when empty,
     * so later tag lists with new names get the default style.
     */
    private val colorBgMap: MutableMap<String, Int> by lazy {
        mutableMapOf<String, Int>()
    }
    /**
     * Holds text colours, keyed by tag text. Both the tag chips and the tag label on news entries
     * read this map.
     */
    private val colorTextMap: MutableMap<String, Int> by lazy {
        mutableMapOf<String, Int>()
    }
    /**
     * Holds the circular tag backgrounds used only by news entries.
     */
    private val colorTagMap: MutableMap<String, Int> by lazy {
        mutableMapOf<String, Int>()
    }

    /**
     * Both app-grid styles share one layout; style 2 differs only by the yellow background set in
     * convert.
     */
    init {
        addItemType(TYPE_BANNER, R.layout.home_banner)
        addItemType(TYPE_APPS, R.layout.item_home_apps)
        addItemType(TYPE_NEWS_TAG, R.layout.item_home_head)
        addItemType(TYPE_NEWS_SUB, R.layout.item_home_news)
        addItemType(TYPE_APPS_PAGED, R.layout.item_home_apps_page)
        addItemType(TYPE_NEWS_V2_HEAD, R.layout.item_news_head)
        addItemType(TYPE_APPS_STYLE_2, R.layout.item_home_apps)
    }

    override fun convert(helper: BaseViewHolder, item: YBHomeAdapterEntity?) {
        // The value `item?.type` is null only for a null item, which matches no branch and binds
        // nothing.
        when (item?.type) {
            TYPE_BANNER -> {
                val bannerData = item.data as? YBBannerListM

                val banner = helper.getView<Banner>(R.id.banner)
                // The loader, autoplay and image list are reapplied on every bind because recycled
                // holders can carry a banner from another row.
                banner.setImageLoader(GlideImageLoader())
                banner.isAutoPlay(true)

                            //设置图片集合
                val imageUrls = mutableListOf<String>()

                // The URLs are built in list order, so the slide index passed to the click
                // listener indexes the same bannerList.
                bannerData?.bannerList?.forEach {
                    imageUrls.add(Api.imageUrl(it.imageUrl))
                }

                banner.setImages(imageUrls)

                            // The banner must be started after setImages, or the new images are
                            // not shown.
                            banner.start();

                banner.setOnBannerListener {
                    bannerClickListener?.invoke(bannerData?.bannerList?.get(it))
                }
            }
            TYPE_APPS, TYPE_APPS_STYLE_2 -> {
                // The background is set only for style 2 and never reset, so a recycled holder can
                // keep the yellow on a plain row.
                if (item.type == TYPE_APPS_STYLE_2)
                    helper.setBackgroundColor(R.id.root,Color.parseColor("#fed700"))

                val rvSub = helper.getView<RecyclerView>(R.id.rcv_apps)

                val itemData = item.data as? YBHomeAppsM

                // The name is visible only when isShowName is "Y".
                helper.setGone(R.id.tv_name, itemData?.isShowName == "Y")
                    .setText(R.id.tv_name, itemData?.name)

                // A value such as "3" gives three columns. A null, non-numeric or zero showStyle
                // gives one column.
                val columnCount = (itemData?.showStyle?.toIntOrNull() ?: 0).coerceAtLeast(1)
                rvSub.layoutManager =
                    GridLayoutManager(rvSub.context, columnCount, GridLayoutManager.VERTICAL, false).apply {
                        isAutoMeasureEnabled = true
                    }

                // The nested adapter is rebuilt on each bind and captures itemData, so the picture
                // choice and clicks follow the current row.
                val adapter = object : BaseQuickAdapter<YBHomeAppsM.App,
                        BaseViewHolder>(
                    R.layout.item_home_sub_app_small,
                    itemData?.appList
                ) {
                    override fun convert(helper: BaseViewHolder, item: YBHomeAppsM.App?) {
                        // The picture field depends on the row's showStyle rather than the app, so
                        // all icons in one row use the same image size. Styles 4 and 5 both read
                        // pic4, and any other value gives null, which loads the empty-path URL.
                        val url: String? = when (itemData?.showStyle) {
                            "1" -> item?.pic1
                            "2" -> item?.pic2
                            "3" -> item?.pic3
                            "4" -> item?.pic4
                            "5" -> item?.pic4
                            else -> null
                        }
                        val iv = helper.getView<ImageView>(R.id.iv_small)
                        // Clearing the pending load first keeps a slow request for a recycled cell
                        // from overwriting the new image.
                        Glide.with(iv).clear(iv)
                        iv.loadImageUrl(Api.imageUrl(url ?: ""), null)
                    }
                }

                // Decorations are stacked on the RecyclerView, so they are removed first or every
                // rebind would add another 3dp on each side.
                while (rvSub.itemDecorationCount > 0)
                    rvSub.removeItemDecorationAt(0)
                // Grids with two columns get no cell padding. They get wider outer margins below
                // instead: 12dp rather than 9dp.
                if (columnCount != 2)
                    rvSub.addItemDecoration(object : RecyclerView.ItemDecoration() {
                        override fun getItemOffsets(
                            outRect: Rect,
                            view: View,
                            parent: RecyclerView,
                            state: RecyclerView.State
                        ) {
                            super.getItemOffsets(outRect, view, parent, state)

                            //底部
                            outRect.bottom = parent.context.dip(3)
                            //顶部
                            outRect.top = parent.context.dip(3)
                            //左
                            outRect.left = parent.context.dip(3)
                            //右
                            outRect.right = mContext.dip(3)
                        }

                    })

                // The cast requires the grid's parent in the item layout to be a LinearLayout, and
                // the params are reassigned to trigger a relayout.
                if (columnCount != 2)(rvSub.layoutParams as LinearLayout.LayoutParams).apply {
                    leftMargin = mContext.dip(9)
                    rightMargin = mContext.dip(9)
                    rvSub.layoutParams = this
                }
                else
                    (rvSub.layoutParams as LinearLayout.LayoutParams).apply {
                        leftMargin = mContext.dip(12)
                        rightMargin = mContext.dip(12)
                        rvSub.layoutParams = this
                    }

                adapter.onItemClickListener =
                    BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
                        appClickListener?.invoke(itemData?.appList?.get(position))
                    }
                // Binding attaches the adapter to rvSub, replacing whatever adapter a recycled
                // holder held.
                adapter.bindToRecyclerView(rvSub)
                adapter.notifyDataSetChanged()


            }
            TYPE_APPS_PAGED -> {
                val dataApps = item.data as? YBHomeAppsM
                val vpPager = helper.getView<ViewPager>(R.id.vp_pager)
                // The whole payload goes to YBHomeSubAdapter, which decides how apps split into
                // pages; the indicator count below is read from its count.
                val adapter = YBHomeSubAdapter(dataApps!!)
                vpPager.adapter = adapter
                val count = adapter.count
                val llIndicator = helper.getView<LinearLayout>(R.id.ll_indicator)

                // Old dots are removed because recycled holders keep the indicators of a previous
                // carousel.
                llIndicator.removeAllViews()
                val indicatorList = mutableListOf<ImageView>()

                // One dot is added per page, and the first starts selected to match the pager's
                // initial page.
                for (i in 0 until count) {
                    val imageView = ImageView(llIndicator.context)
                    llIndicator.addView(imageView)
                    val lp =
                        LinearLayout.LayoutParams(
                            wrapContent,
                            wrapContent
                        )

                    lp.setMargins(
                        llIndicator.context.dip(3),
                        llIndicator.context.dip(3),
                        llIndicator.context.dip(3),
                        llIndicator.context.dip(3)
                    )
                    imageView.layoutParams = lp
                    imageView.imageResource =
                        if (i == 0) R.drawable.shape_home_indicator_selected
                        else R.drawable.shape_home_indicator
                    indicatorList.add(imageView)
                }

                adapter.itemClickBlock = {
                    appClickListener?.invoke(it)
                }

                // Previous listeners are dropped so that a recycled pager does not keep updating
                // the dot list of an earlier bind.
                vpPager.clearOnPageChangeListeners()
                vpPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                    override fun onPageScrollStateChanged(state: Int) {
                    }

                    override fun onPageScrolled(
                        position: Int,
                        positionOffset: Float,
                        positionOffsetPixels: Int
                    ) {
                    }

                    // Every dot is reassigned on each page change, so exactly one shows the
                    // selected drawable.
                    override fun onPageSelected(position: Int) {
                        indicatorList.forEachIndexed { index, imageView ->
                            imageView.imageResource =
                                if (index == position) R.drawable.shape_home_indicator_selected
                                else R.drawable.shape_home_indicator
                        }
                    }
                })

                // A missing or non-numeric style defaults to five columns, which gives the
                // per-icon width below.
                val showStyle =
                    dataApps.showStyle?.toIntOrNull() ?: 5
                val moveNumber = dataApps.moveNumber
                val screenWidth = ScreenUtils.getScreenWidth()
                val spacing = mContext.dip(30)
                // Worked example at density 3 on a 1080px screen with style 5: dip(30)=90 and
                // dip(24)=72, so (1080-90-72)/5 = 183px per icon. The 24 comes from four 6dp gaps.
                val imageWidth = (screenWidth - spacing - mContext.dip((showStyle - 1) * 6)) / showStyle
                val layoutParams = vpPager.layoutParams
                // The icons are treated as square, so the pager is moveNumber rows tall. A
                // moveNumber of 2 with the example above gives 366px.
                layoutParams.height = moveNumber * imageWidth
                vpPager.layoutParams = layoutParams
            }
            TYPE_NEWS_TAG, TYPE_NEWS_V2_HEAD -> {
                val data = item.data as? YBTweetsM
                val dataTweetsColumn = data?.tweetsColumnList?.firstOrNull()

                // Only the tag-row style shows a column title. It comes from the first tweet
                // column, and the v2 head leaves tv_title untouched.
                if (item.type == TYPE_NEWS_TAG)
                    helper.setText(
                        R.id.tv_title,
                        dataTweetsColumn?.title
                    )

                val rvSub = helper.getView<RecyclerView>(R.id.rcv_tags)

                // The maps are filled once for the adapter's lifetime, from the first tag row that
                // has data.
                if (colorBgMap.isEmpty() && data != null) {
                    // Tags cycle through four palettes by position. In "a,b,c,d,e", tag e has
                    // index 4, and 4 % 4 = 0 gives it the same colours as a. A repeated name keeps
                    // the palette of its last position.
                    data.tweetsTypeList?.split(",")
                        ?.forEachIndexed { index, type ->
                            when (index % 4) {
                                0 -> {
                                    colorBgMap[type] = R.drawable.shape_tag_e4e9ff
                                    colorTextMap[type] = Color.parseColor("#8199fe")
                                    colorTagMap[type] = R.drawable.shape_tag_e4e9ff_circle
                                }
                                1 -> {
                                    colorBgMap[type] = R.drawable.shape_tag_f8e4ff
                                    colorTextMap[type] = Color.parseColor("#d36cf7")
                                    colorTagMap[type] = R.drawable.shape_tag_f8e4ff_circle
                                }
                                2 -> {
                                    colorBgMap[type] = R.drawable.shape_tag_c3f6dd
                                    colorTextMap[type] = Color.parseColor("#0dc96d")
                                    colorTagMap[type] = R.drawable.shape_tag_c3f6dd_circle
                                }
                                3 -> {
                                    colorBgMap[type] = R.drawable.shape_tag_ffdede
                                    colorTextMap[type] = Color.parseColor("#f06868")
                                    colorTagMap[type] = R.drawable.shape_tag_ffdede_circle
                                }
                            }
                        }
                }

                // The row scrolls horizontally; the chips are laid out in one line rather than
                // wrapped.
                rvSub.layoutManager = LinearLayoutManager(
                    rvSub.context,
                    LinearLayoutManager.HORIZONTAL,
                    false
                )
                // A null tweetsTypeList gives a null list, and the row shows no chips.
                val adapter = object : BaseQuickAdapter<String, BaseViewHolder>(
                    R.layout.item_home_sub_tags,
                    data?.tweetsTypeList?.split(",")

                )  {
                    // Tags missing from the maps, including all tags when the maps were never
                    // filled, use the first palette's background and text colour.
                    override fun convert(helper: BaseViewHolder, item: String?) {
                        helper.setText(R.id.tv_tag_name, item)
                            .setBackgroundRes(
                                R.id.fl_tag,
                                colorBgMap[item ?: ""] ?: R.drawable.shape_tag_e4e9ff
                            )
                            .setTextColor(
                                R.id.tv_tag_name,
                                colorTextMap[item ?: ""] ?: Color.parseColor("#8199fe")
                            )
                    }
                }


                adapter.bindToRecyclerView(rvSub)

                // The list is split again at click time; the position indexes it because the chips
                // were built from the same split.
                adapter.onItemClickListener =
                    BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
                        tagClickListener?.invoke(data?.tweetsTypeList?.split(",")?.get(position))
                    }
            }

            TYPE_NEWS_SUB -> {
                // The tag colours come from the maps filled by tag rows, keyed by tweetsType2.
                // They are the default blue until a tag row with that type has bound.
                val tweets = item.data as? YBTweetsContentM.Tweets
                helper.setText(R.id.tv_title, tweets?.title)
                    .setText(R.id.tv_source, "来源:${tweets?.tweetsFrom}")
                    .setText(R.id.tv_tag, tweets?.tweetsType2)
                    .setBackgroundRes(
                        R.id.tv_tag,
                        colorTagMap[tweets?.tweetsType2 ?: ""]
                            ?: R.drawable.shape_tag_e4e9ff
                    )
                    .setTextColor(
                        R.id.tv_tag,
                        colorTextMap[tweets?.tweetsType2 ?: ""] ?: Color.parseColor("#8199fe")
                    )
            }
            else -> {
            }
        }
    }

    /**
     * These values must match the type carried by each YBHomeAdapterEntity, and each is registered
     * with a layout in init.
     */
    companion object {
        const val TYPE_BANNER = 0
        const val TYPE_APPS = 1
        const val TYPE_NEWS_TAG = 2
        const val TYPE_NEWS_SUB = 3
        const val TYPE_APPS_PAGED = 4
        const val TYPE_NEWS_V2_HEAD = 5
        const val TYPE_APPS_STYLE_2 = 6
    }
}
