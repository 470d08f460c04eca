/*
 * Shows a date-grouped feed of tweets under a five-column grid of category titles. On load,
 * requestForData fetches the comma-separated title list and column settings, picks a title if none
 * was passed in, and then chains a second request for that title's tweets. Each response is
 * flattened into dataList as header rows (type 0), lead rows (type 1) and normal rows (type 2),
 * which the multi-type adapter renders. titleList and dataList are the adapters' own backing
 * lists, so they are changed in place and then notified. Tapping a title reloads the feed, and
 * tapping a tweet opens its url.
 */
package com.solnevia.readperson.main.home

import android.graphics.Color
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.solnevia.readperson.R
import com.solnevia.readperson.base.YBBaseActivity
import com.solnevia.readperson.config.Api
import com.solnevia.readperson.main.YBNormalWebActivity
import com.solnevia.readperson.main.home.model.YBTweetsGroupM
import com.solnevia.readperson.main.tab_fragment.model.YBHomeAdapterEntity
import com.solnevia.readperson.main.tab_fragment.model.YBTweetsM
import com.solnevia.readperson.utils.loadImageUrl
import com.solnevia.readperson.utils.showError
import com.solnevia.readperson.utils.network.Network
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle

import kotlinx.android.synthetic.main.activity_toutiao_main.*

import org.jetbrains.anko.startActivity

class YBTouTiaoMainActivity : YBBaseActivity() {

    private val titleList: MutableList<String> by lazy { mutableListOf<String>() }
    private val dataList: MutableList<YBHomeAdapterEntity> by lazy { mutableListOf<YBHomeAdapterEntity>() }
    private lateinit var mAdapter: BaseMultiItemQuickAdapter<YBHomeAdapterEntity, BaseViewHolder>
    private lateinit var mTopAdapter: BaseQuickAdapter<String, BaseViewHolder>
    /**
     * Holds the selected title and decides which grid cell is highlighted; an empty value means
     * none is chosen yet.
     */
    private var currentTitle: String = ""

    override fun getLayoutId(): Int = R.layout.activity_toutiao_main

    override fun initData() {
        super.initData()
        requestForData()
    }

    override fun initView() {
        super.initView()
        // A missing "TAGS" extra becomes "", which lets requestForData fall back to the first
        // fetched title.
        currentTitle = intent.getStringExtra("TAGS") ?: ""

        tv_nav_title.text = "今日头条"
        iv_nav_back.setOnClickListener { finish() }

        mAdapter = object :
            BaseMultiItemQuickAdapter<YBHomeAdapterEntity, BaseViewHolder>(dataList) {
            init {
                // 0：日期头，1：列表首条，2：普通列表项
                addItemType(0, R.layout.item_tweets_head)
                addItemType(1, R.layout.item_tweets_list)
                addItemType(2, R.layout.item_tweets_list_normal)
            }

            override fun convert(helper: BaseViewHolder, item: YBHomeAdapterEntity?) {
                // A null item matches no branch and leaves the row unbound; lead rows show img1
                // while normal rows show img2.
                when (item?.type) {
                    0 -> {
                        val head = item.data as? String
                        helper.setText(R.id.tv_tweets_head, head)
                    }
                    1 -> {
                        val tweets = item.data as? YBTweetsGroupM.Tweets
                        val img = helper.getView<ImageView>(R.id.iv_tweets_one)
                        img.loadImageUrl(Api.imageUrl(tweets?.img1))
                        helper.setText(R.id.tv_tweets_one, tweets?.title)
                    }
                    2 -> {
                        val tweets = item.data as? YBTweetsGroupM.Tweets
                        val img = helper.getView<ImageView>(R.id.iv_tweets)
                        img.loadImageUrl(Api.imageUrl(tweets?.img2))
                        helper.setText(R.id.tv_tweets, tweets?.title)
                    }
                }
            }
        }
        val context = this
        rcv_content.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        mAdapter.bindToRecyclerView(rcv_content)

        // The top grid is built on titleList and is refilled by requestForData.
        mTopAdapter = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_tweets_top, titleList) {
            override fun convert(helper: BaseViewHolder, item: String?) {
                // The highlight uses an exact string match against currentTitle, so at most titles
                // equal to it are colored.
                helper.setText(R.id.tv_tweets_one, item)
                    .setTextColor(
                        R.id.tv_tweets_one,
                        if (item == currentTitle) Color.parseColor("#8199fe") else Color.parseColor(
                            "#333333"
                        )
                    )
            }
        }
        // With five columns, seven titles fill one full row and a second row of two.
        val gridLayoutManager = GridLayoutManager(context, 5)
        gridLayoutManager.isAutoMeasureEnabled = true
        rcv_top.layoutManager = gridLayoutManager
        mTopAdapter.bindToRecyclerView(rcv_top)

        // 为顶部的标题添加点击事件
        mTopAdapter.setOnItemClickListener { _, _, position ->
            titleList[position].let {
                // currentTitle is set before the grid is notified, so the rebind moves the
                // highlight to the tapped cell before the feed reloads.
                currentTitle = it
                mTopAdapter.notifyDataSetChanged()
                requestForListByTitle(it)
            }
        }

        mAdapter.setOnItemClickListener { _, _, position ->
            dataList[position].let { item ->
                when (item.type) {
                    // Header rows (type 0) carry a date string rather than a tweet, so taps on
                    // them do nothing.
                    1, 2 -> {
                        val tweets = item.data as? YBTweetsGroupM.Tweets
                        startActivity<YBNormalWebActivity>("YBNormalWebActivity.URL" to tweets?.url)
                    }
                }
            }
        }
    }

    private fun requestForData() {
        showLoading()
        // 第一步，获取标签
        Network.get(
            Api.getTweets,
            mapOf(
                "partenCode" to Api.partenCode,
                "locationLabel" to "index",
                "tweetsKey" to "toutiao"
            ),
            YBTweetsM::class.java
        )
            .flatMap {
                // The titles are rebuilt from the comma-split list, so "a,b,c" gives three titles.
                // A null list leaves titleList empty and currentTitle stays "".
                titleList.clear()
                it.checkResult?.resultObject?.tweetsTypeList?.split(",")?.let { list ->
                    list.forEach {
                        titleList.add(it)
                    }
                }

                if (currentTitle.isEmpty()) {
                    currentTitle = titleList.firstOrNull() ?: ""
                }

                // The page size comes from the first column whose isShow is "Y"; when there is no
                // such column or its pageSize is null, 20 is used.
                val limit =
                    it.checkResult?.resultObject?.tweetsColumnList?.firstOrNull { it.isShow == "Y" }?.pageSize
                        ?: 20
                // Because this request is returned from flatMap, it starts only after the title
                // request succeeds. A failure in either request reaches the same error handler.
                Network.get(
                    Api.getTweetsList2,
                    mapOf(
                        "tweetsType2" to currentTitle,
                        "sizeCount" to limit,
                        "tweetsKey" to "toutiao"
                    ),
                    YBTweetsGroupM::class.java
                )
            }
            .bindToLifecycle(this)
            .subscribe({
                // bindToLifecycle ties this subscription to the activity lifecycle, and the
                // loading indicator is dismissed on both the success path and the error path.
                dismissLoading()
                dataList.clear()
                // Each group adds its date header and then its tweets. For example, three tweets
                // give head, 1, 2, 2, while a single tweet gives head and then 2.
                it?.checkResult?.resultObject?.modellist?.forEach { item ->
                    dataList.add(YBHomeAdapterEntity(0, item.tweetsDate))
                    item.tweetsList?.forEachIndexed { index, tweets ->
                        // 不少于两条时，第一条使用类型 1 展示
                        if ((item.tweetsList?.size ?: 0) >= 2 && index == 0) {
                            dataList.add(YBHomeAdapterEntity(1, tweets))
                        } else {
                            dataList.add(YBHomeAdapterEntity(2, tweets))
                        }
                    }
                }
                mAdapter.notifyDataSetChanged()
                // The grid is refreshed here because titleList and possibly currentTitle changed
                // during the first request.
                mTopAdapter.notifyDataSetChanged()
            }, {
                dismissLoading()
                showError(it.localizedMessage)
            })
    }

    private fun requestForListByTitle(title: String) {
        // This request always sends sizeCount 20 rather than the column pageSize and shows no
        // loading indicator. The grid is not notified here because the titles are unchanged.
        Network.get(
            Api.getTweetsList2,
            mapOf("tweetsType2" to title, "sizeCount" to 20, "tweetsKey" to "toutiao"),
            YBTweetsGroupM::class.java
        )
            .bindToLifecycle(this)
            .subscribe({
                // The contents are replaced using the same grouping rule as requestForData.
                dataList.clear()
                it?.checkResult?.resultObject?.modellist?.forEach { item ->
                    dataList.add(YBHomeAdapterEntity(0, item.tweetsDate))
                    item.tweetsList?.forEachIndexed { index, tweets ->
                        // 不少于两条时，第一条使用类型 1 展示
                        if ((item.tweetsList?.size ?: 0) >= 2 && index == 0) {
                            dataList.add(YBHomeAdapterEntity(1, tweets))
                        } else {
                            dataList.add(YBHomeAdapterEntity(2, tweets))
                        }
                    }
                }
                mAdapter.notifyDataSetChanged()
            }, {
                // On failure, dataList keeps the rows it showed before this request.
                showError(it.localizedMessage)
            })
    }
}
