/*
 * Hosts a four-tab main screen, swapping one fragment per tab into the content container with
 * hide/show so each tab keeps its state. Tab clicks and the Mine fragment's click callback both go
 * through showFragment, which updates the shared lastFragment and currentIndex and then restyles
 * every tab label and icon. On start it also asks the server whether to show a login red-packet
 * dialog and a home popup. User info is refetched on every resume.
 */
package com.solnevia.readperson.main

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.blankj.utilcode.util.LogUtils
import com.solnevia.readperson.R
import com.solnevia.readperson.base.YBBaseActivity
import com.solnevia.readperson.base.YBBaseFragment
import com.solnevia.readperson.config.Api
import com.solnevia.readperson.launch.model.YBLoginUserM
import com.solnevia.readperson.main.mine.model.YBNormalShareM
import com.solnevia.readperson.main.tab_fragment.YBHomeFragment
import com.solnevia.readperson.main.tab_fragment.YBListenBookFragment
import com.solnevia.readperson.main.tab_fragment.YBMineFragment
import com.solnevia.readperson.main.tab_fragment.YBNewsFragment
import com.solnevia.readperson.utils.YBStorage
import com.solnevia.readperson.utils.network.Network
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.textColorResource

class MainActivity : YBBaseActivity() {

    /**
     * Keys 0 to 3 match the tab order of the views below; any other key looks up null.
     */
    private val fragments : MutableMap<Int, YBBaseFragment> by lazy {
        mutableMapOf<Int, YBBaseFragment>(
                0 to YBHomeFragment(),
                1 to YBNewsFragment(),
                2 to YBListenBookFragment(),
                3 to YBMineFragment().apply {
                    // Lets the Mine fragment switch tabs by index through the same path as a tab
                    // click.
                    clickBlock = {
                        showFragment(it)
                    }
                }
        )
    }

    private val layouts : MutableList<LinearLayout> by lazy {
        val list = mutableListOf<LinearLayout>(
            findViewById(R.id.ll_tab_0),
            findViewById(R.id.ll_tab_1),
            findViewById(R.id.ll_tab_2),
            findViewById(R.id.ll_tab_3))

        val bottomMenuConfigs: MutableList<String> = mutableListOf()
        // If no config is stored, the list starts empty and every tab stays visible.
        val savedConfigs = YBStorage.launchConfig.appServletList?.firstOrNull()?.bottomMenuConfig?.split("|")?:listOf()
        bottomMenuConfigs.addAll(savedConfigs)
        // Padding with "1" means missing entries count as visible; for example "1|0" becomes
        // 1,0,1,1,1, so only tab 1 is hidden.
        while (bottomMenuConfigs.size < 5) bottomMenuConfigs.add("1")
        list.forEachIndexed({ i, ll -> ll.visibility = if (bottomMenuConfigs[i]=="1") View.VISIBLE else View.GONE})
        list
    }

    private val ivs : List<ImageView> by lazy { mutableListOf<ImageView>(
        findViewById(R.id.iv_tab_0),
        findViewById(R.id.iv_tab_1),
        findViewById(R.id.iv_tab_2),
        findViewById(R.id.iv_tab_3))
    }

    private val tvs : List<TextView> by lazy { mutableListOf<TextView>(
        findViewById(R.id.tv_tab_0),
        findViewById(R.id.tv_tab_1),
        findViewById(R.id.tv_tab_2),
        findViewById(R.id.tv_tab_3))
    }

    private val selectedImages : List<Int> = listOf(
        R.drawable.icon_tab_home_y,
        R.drawable.icon_tab_news_y,
        R.drawable.icon_tab_book_y,
        R.drawable.icon_tab_mine_y
    )

    private val unselectedImages : List<Int> = listOf(
        R.drawable.icon_tab_home_n,
        R.drawable.icon_tab_news_n,
        R.drawable.icon_tab_book_n,
        R.drawable.icon_tab_mine_n
    )

    private var currentIndex = 0

    private var lastFragment : Fragment? = null

    private val fm by lazy { supportFragmentManager }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun initView() {
        super.initView()

        setupViews()

        showFragment(0)

        // Also runs when loginUser is null, because null != 1.
        if (YBStorage.loginUser?.isGiveCoin != 1){//未领取登录奖励时弹红包框
            Network
                .get(Api.checkLoginScore, mapOf("userId" to YBStorage.userId), Any::class.java)
                .bindToLifecycle(this)
                .subscribe({
                    // A missing or non-numeric result becomes 0, so no dialog is shown.
                    val coin = (it.checkResult?.resultObject?.toString()?.toFloatOrNull()?: 0f).also { value ->
                        LogUtils.e(it.checkResult?.resultObject, value)
                    }
                    if (coin > 0f) {
                        // toInt truncates, so 2.7 shows 2 coins.
                        YBHomeRedPackageDialog(this, coin.toInt()).show()
                    }
                }, {

                })
        }

        // 弹出首页弹框
        Network
                .get(Api.getShareBg, mapOf<String, String>("partenCode" to Api.partenCode, "pagename" to "homeMain"), YBNormalShareM::class.java)
                .bindToLifecycle(this)
                .subscribe({
                    val share = it.checkResult?.resultObject?: return@subscribe
                    // Nothing is shown if the result is missing or the page list is empty; only
                    // the first entry's firstPopup is checked.
                    val pageData = (share.pageDataList?: listOf()).firstOrNull()?: return@subscribe
                    if (pageData.firstPopup == 1) {
                        YBHomeDialogAdapter(this, share).show()
                    }
                }, {

                })
    }

    fun showFragment(index : Int) {
        val transaction = fm.beginTransaction()

        val fragment = fragments[index]
        // Picking the tab already shown returns early, so it neither restyles the tabs nor
        // refreshes any fragment.
        if (lastFragment != fragment) {
            lastFragment?.let {
                transaction.hide(it)
            }
        }else{
            return
        }

        // An index outside 0..3 gets here with a null fragment and throws.
        if (fragment == null) throw NullPointerException()
        // Fragments are added once and later only shown or hidden, so their views and state
        // survive tab switches.
        if (fragment.isAdded) {
            transaction.show(fragment)  //显示上次隐藏的碎片
        } else {
            transaction.add(R.id.content, fragment)
        }

        transaction.commit()
        // Must be set after the commit so the next call hides this fragment.
        lastFragment = fragment

        // 刷新听页面
        if (fragment is YBListenBookFragment) {
            // Waits 100 ms off the main thread before refreshing; if weakRef.get() returns null,
            // the refresh is skipped.
            doAsync () {
                Thread.sleep(100)
                weakRef.get()?.runOnUiThread {
                    fragment.needToRefresh()
                }
            }
        }

        currentIndex = index

        // Only the tab at currentIndex gets the dark colour; all others get the light one.
        tvs.forEachIndexed { tabIndex, tv ->
            tv.textColorResource = if (tabIndex == currentIndex) R.color.text_333 else R.color.text_aaa
        }

        // The selectedImages and unselectedImages lists must follow the same tab order as the
        // views.
        ivs.forEachIndexed { tabIndex, iv ->
            iv.imageResource = if (tabIndex == currentIndex) selectedImages[tabIndex] else unselectedImages[tabIndex]
        }

        if (fragment is YBMineFragment) {
            // Coins are refreshed each time the Mine tab is newly shown, not when it is tapped
            // again.
            fragment.refreshCoin()
        }
    }

    // 加入tab切换
    private fun setupViews() {
        // Reading layouts here runs its lazy block, which also applies the saved tab visibility.
        layouts.forEachIndexed { index, layout ->
            layout.setOnClickListener{
                showFragment(index)

            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first, so the stored user follows the latest server
        // data.
        requestForUserInfo()
    }

    private fun requestForUserInfo() {
        Network
                .get(Api.getUserInfo, mapOf("userId" to YBStorage.userId), YBLoginUserM::class.java)
                .bindToLifecycle(this)
                .subscribe( {
                    // A null result object also overwrites the stored user with null; errors are
                    // ignored and leave it as it was.
                    YBStorage.loginUser = it.checkResult?.resultObject
                }, {

                })
    }
}
