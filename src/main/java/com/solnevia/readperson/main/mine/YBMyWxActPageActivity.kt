/*
 * Hosts a scrollable tab bar over a pager of activity lists, one page per status filter. initTabs
 * styles the tab segment first. initPages then installs a pager adapter that creates each
 * YBMyWxActFragment lazily and hands it the status string for its tab title. Finally it links the
 * tab segment to the pager, so the tabs come from getPageTitle.
 */
package com.solnevia.readperson.main.mine

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.blankj.utilcode.util.ColorUtils
import com.solnevia.readperson.R
import com.solnevia.readperson.base.YBBaseActivity
import com.solnevia.readperson.main.mine.fragment.YBMyWxActFragment
import com.qmuiteam.qmui.widget.QMUITabSegment
import kotlinx.android.synthetic.main.activity_my_wx_act_page.*
import org.jetbrains.anko.dip

class YBMyWxActPageActivity : YBBaseActivity() {

    /**
     * Caches one fragment per page position, so getItem returns the same instance on later calls.
     */
    private val fragmentMap = mutableMapOf<Int, YBMyWxActFragment>()
    /**
     * Tab order comes from this list; titlesMap is looked up by title, so its sorted key order has
     * no effect, and "全部" maps to an empty filter.
     */
    private var titles = listOf(
            "全部"
            , "进行中"
            , "待处理"
            , "已完成"
            , "已失效"
    )
    // tab title -> status filter passed to the fragment
    private val titlesMap = sortedMapOf(
            "全部" to ""
            , "进行中" to "1"
            , "待处理" to "2"
            , "已完成" to "3"
            , "已失效" to "5"
            )

    override fun getLayoutId(): Int {
        return R.layout.activity_my_wx_act_page
    }

    override fun initView() {
        super.initView()
        iv_nav_back.setOnClickListener { finish() }
        tv_nav_title.text = "公众号活动"

        initTabs()
        initPages()

    }

    private fun initPages() {
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page is moved to the
        // resumed state.
        vp_act.adapter = object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {


            override fun getItem(position: Int): Fragment {
                if (fragmentMap[position] == null) {
                    fragmentMap[position] = YBMyWxActFragment()
                    // Status is set only when the fragment is first created. For example, position
                    // 2 gives the title "待处理", which maps to "2"; the "" fallback applies only to
                    // a title missing from titlesMap.
                    fragmentMap[position]?.status = titlesMap[titles[position]] ?: ""
                }
                return fragmentMap[position]!!
            }

            override fun getCount(): Int {
                return titles.size
            }

            override fun getPageTitle(position: Int): CharSequence {
                return titles[position]
            }

        }


        // Called after the adapter is set, so the tab segment can read the page count and titles.
        ts_title.setupWithViewPager(vp_act)
    }

    private fun initTabs() {
        ts_title.setDefaultNormalColor(ColorUtils.getColor(R.color.text_999))
        ts_title.setDefaultSelectedColor(ColorUtils.getColor(R.color.text_333))
        ts_title.setIndicatorDrawable(getDrawable(R.drawable.shape_indicator_blue))
        ts_title.setHasIndicator(true)
        ts_title.setIndicatorPosition(false)
        ts_title.setIndicatorWidthAdjustContent(true)
        ts_title.mode = QMUITabSegment.MODE_SCROLLABLE
        // dip converts 20 dp to pixels for the spacing between tabs in scroll mode.
        ts_title.setItemSpaceInScrollMode(dip(20))

    }

}
