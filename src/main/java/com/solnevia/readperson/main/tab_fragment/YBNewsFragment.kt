/*
 * Shows a refreshable list made of one banner entry followed by news items, built from two chained
 * network calls. initView connects the adapter to the backing dataList and to the refresh gesture.
 * initData starts the first load, and both paths run requestForBanner. The first call's result
 * sets the banner entry and the page size of the second call, whose items are appended after the
 * banner. Item clicks open a web page for news entries, tag clicks open another screen, and the
 * subscription is disposed when the view is destroyed.
 */
package com.solnevia.readperson.main.tab_fragment

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solnevia.readperson.R
import com.solnevia.readperson.base.YBBaseFragment
import com.solnevia.readperson.config.Api
import com.solnevia.readperson.main.YBNormalWebActivity
import com.solnevia.readperson.main.home.YBTouTiaoMainActivity
import com.solnevia.readperson.main.tab_fragment.adapter.YBHomeAdapter
import com.solnevia.readperson.main.tab_fragment.model.YBHomeAdapterEntity
import com.solnevia.readperson.main.tab_fragment.model.YBTweetsContentM
import com.solnevia.readperson.main.tab_fragment.model.YBTweetsM
import com.solnevia.readperson.utils.network.NetResult
import com.solnevia.readperson.utils.network.Network
import com.solnevia.readperson.utils.showError
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.fragment_news_main.*
import org.jetbrains.anko.startActivity

/**
 * @className：YBNewsFragment
 * @packageName：com.solnevia.readperson.main.tab_fragment
 * @description：新闻页面
 */
class YBNewsFragment : YBBaseFragment() {

    /**
     * Backing list shared with the adapter: it is changed in place and then notifyDataSetChanged
     * is called, so the adapter keeps the same instance throughout.
     */
    private val dataList by lazy {
        mutableListOf<YBHomeAdapterEntity>()
    }

    private lateinit var mAdapter: YBHomeAdapter

    private var disposable: Disposable? = null

    override fun getLayoutId(): Int = R.layout.fragment_news_main

    override fun initView() {
        super.initView()
        mAdapter = YBHomeAdapter(dataList)
        rcv_list.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        mAdapter.bindToRecyclerView(rcv_list)
        tv_nav_title.text = "今日头条"
        iv_nav_back.visibility = View.GONE
        // Only type 3 entries react to a click, so a tap on the banner entry (type 5) does
        // nothing, and a missing url is passed on as null.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val entity = dataList[position]

            // type 3: news content item
            if (entity.type == 3) {
                val tweets = entity.data as? YBTweetsContentM.Tweets
                requireActivity().startActivity<YBNormalWebActivity>(Pair(YBNormalWebActivity.URL, tweets?.url))
            }
        }
        mAdapter.tagClickListener = {
            requireActivity().startActivity<YBTouTiaoMainActivity>(Pair("TAGS", it))
        }
        // Only pull-to-refresh is enabled, and each refresh reloads both calls from scratch.
        refresh_layout.setEnableLoadMore(false)
        refresh_layout.setOnRefreshListener {
            requestForBanner()
        }
    }

    override fun initData() {
        super.initData()
        requestForBanner()
    }


    private fun requestForBanner() {
        showLoading()
        disposable = Network.get(
            url = Api.getTweets,
            param = mapOf(
                "partenCode" to Api.partenCode,
                "locationLabel" to "index",
                "tweetsKey" to "toutiao"
            ),
            clazz = YBTweetsM::class.java
        ).flatMap { tweetsM ->
            dataList.clear()
            // type 5: banner item
            tweetsM.checkResult?.resultObject?.let {
                // The list was cleared just above. If the second call then fails, the list holds
                // only this banner entry, or nothing when resultObject is null.
                dataList.add(YBHomeAdapterEntity(5, it))
            }
            mAdapter.notifyDataSetChanged()
            // The page size comes from the first column whose isShow is "Y". For example, columns
            // with sizeCount 10 (isShow "N") and 15 ("Y") give 15, and when no column matches the
            // size is 20.
            Network.get(
                url = Api.getTweetsList,
                param = mapOf(
                    "tweetsType2" to "",
                    "sizeCount" to (tweetsM.checkResult?.resultObject?.tweetsColumnList?.find { it.isShow == "Y" }?.sizeCount
                        ?: 20),
                    "tweetsKey" to "toutiao"
                ),
                clazz = YBTweetsContentM::class.java
            )
        }.subscribe(
            { result: NetResult<YBTweetsContentM> ->
                dismissLoading()
                // News entries are appended after the banner and never replace it.
                result.checkResult?.resultObject?.let { content ->
                    content.tweetsList?.forEach {
                        dataList.add(YBHomeAdapterEntity(3, it))
                    }
                }
                mAdapter.notifyDataSetChanged()
                refresh_layout.finishRefresh()
            }, {
                // The loading indicator and the refresh spinner are stopped on failure as well, so
                // the screen does not stay busy.
                dismissLoading()
                this.showError(it.localizedMessage)
                refresh_layout.finishRefresh()
            }
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposing ends the pending chain so its callbacks no longer run against the destroyed
        // views.
        disposable?.dispose()
    }
}
