/*
 * Shows a back button, a title and four tabbed pages of activity lists. Each page is a
 * YBMyActFragment that is created on first request and cached by its position, and its status
 * comes from that position. initView calls initTabs to style the tab strip and then initPages to
 * build the pager. initPages assigns the adapter to the pager before linking the tab strip to it.
 */
package com.solnevia.readperson.main.mine

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.blankj.utilcode.util.ColorUtils
import com.solnevia.readperson.R
import com.solnevia.readperson.base.YBBaseActivity
import com.solnevia.readperson.main.mine.fragment.YBMyActFragment
import kotlinx.android.synthetic.main.activity_my_act_page.*

class YBMyActPageActivity : YBBaseActivity() {
    // The tab labels. Their count sets the page count, and each page position indexes into this
    // list, so adding a label adds a page.
    private val titles = listOf("全部", "进行中", "已完成", "已失效")
    // Caches fragments by page position, so this adapter returns the same instance each time
    // getItem is called for a position.
    private val fragmentMap = mutableMapOf<Int, YBMyActFragment>()

    override fun getLayoutId(): Int {
        return R.layout.activity_my_act_page
    }

    override fun initView() {
        super.initView()

        iv_nav_back.setOnClickListener { finish() }
        tv_nav_title.text = "我的活动"

        initTabs()
        initPages()
    }

    private fun initPages() {
        // With this behaviour only the visible page's fragment reaches the resumed state, and the
        // off-screen pages stay started.
        val pageAdapter = object : FragmentPagerAdapter(supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment {
                if (fragmentMap[position] == null) {
                    val fragment = YBMyActFragment()
                    // the first tab ("all") sends an empty status, the others their index
                    fragment.status = when (position) {
                        // For example, position 2 gets status "2", while position 0 gets an empty
                        // status.
                        0 -> ""
                        else -> "$position"
                    }
                    fragmentMap[position] = fragment
                }

                // The entry was filled just above if it was missing, so the non-null assertion
                // holds here.
                return fragmentMap[position]!!
            }

            override fun getCount(): Int {
                return titles.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return titles[position]
            }
        }

        vp_act.adapter = pageAdapter
        // Runs after the adapter is assigned, so the pager the tab strip is linked to already has
        // its pages and titles.
        ts_title.setupWithViewPager(vp_act)
    }

    private fun initTabs() {
        ts_title.setDefaultNormalColor(ColorUtils.getColor(R.color.text_999))
        ts_title.setDefaultSelectedColor(ColorUtils.getColor(R.color.text_333))
        ts_title.setIndicatorDrawable(getDrawable(R.drawable.shape_indicator_blue))
        ts_title.setHasIndicator(true)
        ts_title.setIndicatorPosition(false)
        ts_title.setIndicatorWidthAdjustContent(true)
    }

}
