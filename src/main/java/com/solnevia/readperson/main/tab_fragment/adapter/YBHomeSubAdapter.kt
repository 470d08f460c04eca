/*
 * Splits a set of home apps into pages and shows each page as a grid inside a ViewPager. The
 * constructor cuts appList into pages once, each holding up to moveNumber times showStyle apps,
 * and getCount reports how many pages there are. instantiateItem inflates a page and fills its
 * RecyclerView with a grid that has showStyle columns. It also uses showStyle to choose which
 * picture field to show. A click passes the tapped app to itemClickBlock after looking it up in
 * that page's own list.
 */
package com.solnevia.readperson.main.tab_fragment.adapter

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.solnevia.readperson.R
import com.solnevia.readperson.config.Api
import com.solnevia.readperson.main.tab_fragment.model.YBHomeAppsM
import com.solnevia.readperson.utils.loadImageUrl
import org.jetbrains.anko.dip

/**
 * @className：YBHomeSubAdapter
 * @packageName：com.solnevia.readperson.main.tab_fragment.adapter
 */
class YBHomeSubAdapter(private val homeApps: YBHomeAppsM) : PagerAdapter() {

    /**
     * One inner list per pager page, kept in appList order and not changed after init.
     */
    private var appPages = mutableListOf<MutableList<YBHomeAppsM.App>>()

    /**
     * Set by the owner to receive the tapped app; while it is null, clicks do nothing.
     */
    var itemClickBlock: ((YBHomeAppsM.App) -> Unit)? = null

    init {
        // A missing or non-numeric showStyle counts as 5 per row when sizing pages.
        val showStyle = homeApps.showStyle?.toIntOrNull() ?: 5
        val remainingApps = mutableListOf<YBHomeAppsM.App>()
        homeApps.appList?.let {
            remainingApps.addAll(it)
        }
        // split the apps into pages of moveNumber rows
        while (remainingApps.size > 0) {
            val pageApps = mutableListOf<YBHomeAppsM.App>()
            var i = 0
            // The do-while places at least one app on every page, so the loop ends even when
            // moveNumber * showStyle is zero or negative. For example, 12 apps with showStyle 4
            // and moveNumber 2 give pages of 8 and 4.
            do {
                pageApps.add(remainingApps.removeFirst())
                i++
            } while (i < homeApps.moveNumber * showStyle && remainingApps.size > 0)
            appPages.add(pageApps)
        }
    }

    override fun getCount(): Int {
        return appPages.size
    }

    /**
     * instantiateItem returns the page view itself as the key object, so a view matches when it is
     * that same object.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = View.inflate(container.context, R.layout.item_home_sub_page, null)
        val rcv: RecyclerView = view.findViewById(R.id.rcv_list)
        rcv.let { recyclerView ->
            val appItems = appPages[position]
            val adapter = object : BaseQuickAdapter<YBHomeAppsM.App, BaseViewHolder>(
                R.layout.item_home_sub_app_small,
                appItems
            ) {
                override fun convert(helper: BaseViewHolder, item: YBHomeAppsM.App?) {
                    // Styles 1 to 3 select pic1 to pic3, and styles 4 and 5 share pic4. Any other
                    // style, or a missing picture, becomes an empty string.
                    val url = when (homeApps.showStyle) {
                        "1" -> {
                            item?.pic1
                        }
                        "2" -> {
                            item?.pic2
                        }
                        "3" -> {
                            item?.pic3
                        }
                        "4", "5" -> {
                            item?.pic4
                        }
                        else -> {
                            null
                        }
                    } ?: ""
                    val ivSmall: ImageView = helper.getView<ImageView>(R.id.iv_small)
                    // Clears any earlier image request on the reused view before the new load
                    // starts.
                    Glide.with(ivSmall).clear(ivSmall)
                    ivSmall.loadImageUrl(Api.imageUrl(url), null)
                }
            }
            // The column count follows showStyle, defaults to 5 and is at least 1. For numeric
            // styles of 1 or more this matches the row width used for paging in init.
            val manager = GridLayoutManager(
                container.context,
                (homeApps.showStyle?.toIntOrNull() ?: 5).coerceAtLeast(1)
            )
            manager.isAutoMeasureEnabled = true
            recyclerView.layoutManager = manager
            // Removing old decorations first stops the offsets from stacking if this RecyclerView
            // already has one.
            while (recyclerView.itemDecorationCount > 0) {
                recyclerView.removeItemDecorationAt(0)
            }
            recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    super.getItemOffsets(outRect, view, parent, state)
                    // Every cell gets 3dp on each side, so neighbouring cells sit 6dp apart.
                    outRect.bottom = parent.context.dip(3)
                    outRect.top = parent.context.dip(3)
                    outRect.left = parent.context.dip(3)
                    outRect.right = parent.context.dip(3)
                }
            })
            // index counts from the start of this page, so it is looked up in this page's own
            // list.
            adapter.setOnItemClickListener { _, _, index ->
                this.itemClickBlock?.invoke(appPages[position][index])
            }
            adapter.bindToRecyclerView(recyclerView)
            // The pager expects the page view to be added to the container here, and destroyItem
            // removes that same view.
            container.addView(view)
        }
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

}
