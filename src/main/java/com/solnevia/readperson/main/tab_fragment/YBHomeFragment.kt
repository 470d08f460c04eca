/*
 * Builds the home tab from two chained server calls: banners first, then app entries for the
 * "index00" location. The banners go into YBStorage, while the shown app entries become typed rows
 * in dataList, which YBHomeAdapter renders. initData and pull-to-refresh both run
 * requestForBanner. Taps are routed by row type in the item click listener, and through the
 * adapter's app, tag and banner callbacks for taps inside rows.
 */
package com.solnevia.readperson.main.tab_fragment

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.solnevia.readperson.R
import com.solnevia.readperson.base.YBBaseFragment
import com.solnevia.readperson.config.Api
import com.solnevia.readperson.main.YBNormalWebActivity
import com.solnevia.readperson.main.home.YBTouTiaoMainActivity
import com.solnevia.readperson.main.tab_fragment.adapter.YBHomeAdapter
import com.solnevia.readperson.main.tab_fragment.model.YBBannerListM
import com.solnevia.readperson.main.tab_fragment.model.YBHomeAdapterEntity
import com.solnevia.readperson.main.tab_fragment.model.YBHomeAppsM
import com.solnevia.readperson.main.tab_fragment.model.YBTweetsContentM
import com.solnevia.readperson.utils.showError
import com.solnevia.readperson.utils.startActivityByKeyCode
import com.solnevia.readperson.utils.YBStorage
import com.solnevia.readperson.utils.network.Network
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import kotlinx.android.synthetic.main.fragment_home.*
import org.jetbrains.anko.startActivity
import kotlin.Pair

class YBHomeFragment : YBBaseFragment() {

    /**
     * Shared with the adapter as its data, so it is only cleared and refilled in place.
     */
    private val dataList: MutableList<YBHomeAdapterEntity> by lazy { mutableListOf<YBHomeAdapterEntity>() }

    private lateinit var mAdapter: YBHomeAdapter

    override fun getLayoutId(): Int = R.layout.fragment_home

    override fun initData() {
        super.initData()

        requestForBanner()
    }

    override fun initView() {
        super.initView()

        mAdapter = YBHomeAdapter(dataList)

        rcv_home.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        mAdapter.bindToRecyclerView(rcv_home)
        tv_nav_title.text = "朗读君"
        iv_nav_back.visibility = View.GONE

        mAdapter.setOnItemClickListener { _, _, position ->

            val entity = dataList[position]

            // Only types 2 and 3 open a screen here; the app rows of type 1, 4 and 6 fall through
            // and do nothing.
            when (entity.type) {
                // 头条
                2 -> {
                    requireActivity().startActivity<YBTouTiaoMainActivity>()
                }

                // 推文
                3 -> {

                    // If data is not a Tweets object, the cast yields null and the web screen
                    // receives a null URL.
                    val tweets = entity.data as? YBTweetsContentM.Tweets

                    requireActivity().startActivity<YBNormalWebActivity>(
                        Pair(
                            YBNormalWebActivity.URL,
                            tweets?.url
                        )
                    )
                }
            }
        }

        mAdapter.appClickListener = { app ->
            val keyCode = app?.keyCode ?: ""
            (activity as? AppCompatActivity)?.startActivityByKeyCode(keyCode, app?.appKey, app?.urlType)
        }

        // 标签点击事件
        mAdapter.tagClickListener = {

            requireActivity().startActivity<YBTouTiaoMainActivity>(
                Pair(
                    "TAGS",
                    it
                )
            )
        }

        // banner 点击事件
        mAdapter.bannerClickListener = {
            (activity as? AppCompatActivity)?.startActivityByKeyCode(
                it?.url ?: "",
                null,
                it?.urlType?.toString(),
                true
            )
        }

        refresh_layout.setEnableLoadMore(false)
        refresh_layout.setOnRefreshListener {
            requestForBanner()
        }
    }

    /**
     * 第一步: 拉取 banner
     */
    private fun requestForBanner() {
        showLoading()
        // The app request starts only after the banner request emits, so a failure in either call
        // goes to the single error handler below.
        Network.get(
            Api.getBannerList,
            mapOf("partenCode" to Api.partenCode),
            YBBannerListM::class.java
        ).flatMap {
            // Rows are cleared when the banner response arrives, before the app list is fetched,
            // so the list shows empty during the second call.
            dataList.clear()
            mAdapter.notifyDataSetChanged()
            // Banners are kept in storage rather than added as rows to dataList.
            YBStorage.banners = it.checkResult?.resultObject
            Network.getList(
                Api.getAppsMsg,
                mapOf(
                    "partenCode" to Api.partenCode,
                    "locationLabel" to "index00"
                ), YBHomeAppsM::class.java
            )
        }.bindToLifecycle(this).subscribe({

            dismissLoading()

            it.checkResult?.resultObject?.let { apps ->

                apps.forEach { item ->

                    if (item.isShow == "Y") {
                        when (item.showModel) {

                            1 -> {
                                dataList.add(YBHomeAdapterEntity(1, item))
                            }

                            else -> {
                                dataList.add(YBHomeAdapterEntity(4, item))
                            }
                        }
                    }
                }
            }

            // The first type-1 row is retyped to 6; e.g. shown showModels [2, 1, 1] give types [4,
            // 6, 1].
            dataList.firstOrNull {
                it.type == 1
            }?.apply {
                type = 6
            }

            mAdapter.notifyDataSetChanged()

            // finishRefresh runs on both success and failure so the refresh indicator never stays
            // spinning.
            refresh_layout.finishRefresh()

        }, {

            // If the banner step succeeded but the app call failed, dataList has already been
            // cleared and the list stays empty.
            dismissLoading()
            showError(it.localizedMessage)
            refresh_layout.finishRefresh()
        })
    }
}
