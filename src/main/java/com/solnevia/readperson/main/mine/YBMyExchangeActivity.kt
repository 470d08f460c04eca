/*
 * Shows a back button, a title and a tabbed pager of exchange pages. The pages are fragments built
 * lazily and cached by position. Position 0 maps to YBMyDownloadFragment and any other position to
 * YBMyGoodsFragment. There is a single title, so getCount returns 1 and the pager shows only the
 * download page. initView styles the tabs before building the pager.
 */
package com.solnevia.readperson.main.mine

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.blankj.utilcode.util.ColorUtils
import com.solnevia.readperson.R
import com.solnevia.readperson.base.YBBaseActivity
import com.solnevia.readperson.base.YBBasePageFragment
import com.solnevia.readperson.main.mine.fragment.YBMyDownloadFragment
import com.solnevia.readperson.main.mine.fragment.YBMyGoodsFragment
import kotlinx.android.synthetic.main.activity_my_exchange.*

class YBMyExchangeActivity : YBBaseActivity() {
    // There is one label, so the page count is 1. Adding a second label would bring
    // YBMyGoodsFragment in at position 1.
    private val titles = listOf("资料")

    // Typed to the shared base page fragment, so the download and goods fragments can sit in the
    // same cache.
    private val fragmentMap = mutableMapOf<Int, YBBasePageFragment>()

    override fun getLayoutId(): Int {
        return R.layout.activity_my_exchange
    }

    override fun initView() {
        super.initView()

        iv_nav_back.setOnClickListener { finish() }

        tv_nav_title.text = "我的兑换"

        initTabs()
        initPages()
    }

    private fun initPages() {
        val pageAdapter = object : FragmentPagerAdapter(supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment {
                if (fragmentMap[position] == null) {
                    fragmentMap[position] = when (position) {
                        // Position 0 is the only position requested while one title exists.
                        0 -> YBMyDownloadFragment()
                        else -> YBMyGoodsFragment()
                    }
                }

                // The entry is guaranteed to be set by the check above, so the assertion holds.
                return fragmentMap[position]!!
            }

            override fun getCount(): Int {
                return titles.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return titles[position]
            }
        }

        vp_exchange.adapter = pageAdapter
        // Links the tab strip to the pager after its adapter is set, so the tabs come from the
        // adapter's titles.
        ts_title.setupWithViewPager(vp_exchange)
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
