/*
 * Shows one section's app grid, a horizontal row of tag tabs and a news list, filled from three
 * chained network calls. initView splits the KEYCODE extra into two keys and binds three adapters
 * to lists owned by the activity. initData then asks for apps, then tweet columns and tags, then
 * news for the first tag, and refreshes every adapter only once the whole chain succeeds. Tapping
 * another tag moves currentIndex, which both the tab underline and requestForNewsByTags read.
 */
package com.solnevia.readperson.main.home

import android.graphics.Color
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.solnevia.readperson.R
import com.solnevia.readperson.base.YBBaseActivity
import com.solnevia.readperson.config.Api
import com.solnevia.readperson.main.YBNormalWebActivity
import com.solnevia.readperson.main.tab_fragment.model.YBHomeAppsM
import com.solnevia.readperson.main.tab_fragment.model.YBTweetsContentM
import com.solnevia.readperson.main.tab_fragment.model.YBTweetsM
import com.solnevia.readperson.utils.loadImageUrl
import com.solnevia.readperson.utils.network.Network
import com.solnevia.readperson.utils.showError
import com.solnevia.readperson.utils.startActivityByKeyCode
import com.solnevia.readperson.utils.toKeyCodeMap
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle

import kotlinx.android.synthetic.main.activity_normal_apps.*

import org.jetbrains.anko.startActivity

class YBNormalAppsActivity : YBBaseActivity() {

    /**
     * Holds the last section whose isShow is "Y"; its showStyle picks both the picture variant and
     * the grid column count.
     */
    private var mAppSource: YBHomeAppsM? = null

    private val mAppsList = mutableListOf<YBHomeAppsM.App>()
    private val mNewsList = mutableListOf<YBTweetsContentM.Tweets>()
    private val mTagsList = mutableListOf<String>()

    private lateinit var mAppAdapter: BaseQuickAdapter<YBHomeAppsM.App, BaseViewHolder>
    private lateinit var mTagsAdapter: BaseQuickAdapter<String, BaseViewHolder>
    private lateinit var mNewsAdapter: BaseQuickAdapter<YBTweetsContentM.Tweets, BaseViewHolder>

    private var keyCode = ""
    private var subKeyCode = ""
    /**
     * Position of the selected tag; it starts at 0 to match the first tag, whose news the initial
     * chain loads.
     */
    private var currentIndex = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_normal_apps
    }

    override fun initView() {
        super.initView()
        keyCode = if (intent.hasExtra("KEYCODE"))
            intent.getStringExtra("KEYCODE") ?: ""
        else
            ""
        // This line must run before the next one, which overwrites keyCode with its own "lm"
        // value; "type" becomes the tweetsKey for both tweet requests.
        subKeyCode = keyCode.toKeyCodeMap()["type"] ?: ""
        keyCode = keyCode.toKeyCodeMap()["lm"] ?: ""
        iv_nav_back.setOnClickListener { finish() }
        setupAppAdapter()
        setupTagAdapter()
        setupNewsAdapter()
    }

    private fun setupNewsAdapter() {
        // Each row shows the title, the source with a fixed prefix, and the secondary type as a
        // tag with fixed colours.
        mNewsAdapter = object : BaseQuickAdapter<YBTweetsContentM.Tweets, BaseViewHolder>(
            R.layout.item_home_news, mNewsList
        ) {
            override fun convert(helper: BaseViewHolder, item: YBTweetsContentM.Tweets?) {
                helper.setText(R.id.tv_title, item?.title)
                    .setText(R.id.tv_source, "来源:${item?.tweetsFrom}")
                    .setText(R.id.tv_tag, item?.tweetsType2)
                    .setBackgroundRes(R.id.tv_tag, R.drawable.shape_tag_e4e9ff)
                    .setTextColor(R.id.tv_tag, Color.parseColor("#8199fe"))
            }

        }
        rcv_news.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        mNewsAdapter.bindToRecyclerView(rcv_news)
        mNewsAdapter.setOnItemClickListener { _, _, position ->
            startActivity<YBNormalWebActivity>("YBNormalWebActivity.URL" to mNewsList[position].url)
        }

    }


    private fun setupTagAdapter() {
        mTagsAdapter = object : BaseQuickAdapter<String, BaseViewHolder>(
            R.layout.item_normal_apps_tags, mTagsList
        ) {
            override fun convert(helper: BaseViewHolder, item: String?) {
                // The underline shows only on the row at currentIndex, so a selection change needs
                // a full refresh to move it.
                helper.setText(R.id.tv_title, item)
                    .setVisible(R.id.fl_line, helper.adapterPosition == currentIndex)
            }

        }
        rcv_tags.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        mTagsAdapter.bindToRecyclerView(rcv_tags)
        mTagsAdapter.setOnItemClickListener { _, _, position ->
            if (currentIndex == position) return@setOnItemClickListener
            currentIndex = position
            mTagsAdapter.notifyDataSetChanged()
            requestForNewsByTags()
        }

    }

    private fun setupAppAdapter() {
        mAppAdapter = object : BaseQuickAdapter<YBHomeAppsM.App, BaseViewHolder>(
            R.layout.item_home_sub_app_small, mAppsList
        ) {
            override fun convert(helper: BaseViewHolder, item: YBHomeAppsM.App?) {
                // the picture variant depends on the section's display style
                val pic = when (mAppSource?.showStyle) {
                    "1" -> item?.pic1
                    "2" -> item?.pic2
                    "3" -> item?.pic3
                    "4", "5" -> item?.pic4
                    else -> null
                } ?: ""
                // An unknown or missing style yields an empty path, which is still passed to
                // Api.imageUrl.
                val imageView = helper.getView<ImageView>(R.id.iv_small)
                imageView.loadImageUrl(Api.imageUrl(pic), null)
            }

        }
        // mAppSource is still null here because it is set only by the request, so the grid starts
        // with 4 columns until the response arrives.
        rcv_apps.layoutManager =
            GridLayoutManager(this, mAppSource?.showStyle?.toIntOrNull() ?: 4)
        mAppAdapter.bindToRecyclerView(rcv_apps)
        // Null keyCode or appKey values are passed on as empty strings.
        mAppAdapter.setOnItemClickListener { _, _, position ->
            startActivityByKeyCode(mAppsList[position].keyCode ?: "", mAppsList[position].appKey ?: "",mAppsList[position].urlType)
        }
    }

    override fun initData() {
        super.initData()
        requestForTotalInfo()
    }

    private fun requestForTotalInfo() {
        showLoading()
        // This is the first of three requests; each flatMap starts the next one only after the
        // previous response arrives.
        Network.getList(
            Api.getAppsMsg, mapOf(
                "partenCode" to Api.partenCode, "locationLabel" to keyCode
            ), YBHomeAppsM::class.java
        )
            .flatMap { result ->
                mAppsList.clear()
                // Every section overwrites the nav title, so the last section's name is what
                // remains visible. Apps from all shown sections accumulate, while the last shown
                // section wins mAppSource.
                result.checkResult?.resultObject?.forEach {
                    tv_nav_title.text = "${it.name}学习"
                    if (it.isShow == "Y") {
                        mAppSource = it
                        it.appList?.forEach{appItem ->
                            mAppsList.add(appItem)
                        }
                    }
                }
                Network.get(
                    Api.getTweets, mapOf(
                        "partenCode" to Api.partenCode,
                        "locationLabel" to keyCode,
                        "tweetsKey" to subKeyCode
                    ), YBTweetsM::class.java
                )
            }
            .flatMap { result ->
                val tagsList: List<String> = result.checkResult?.resultObject?.tweetsTypeList?.split(",") ?: emptyList()
                // Takes the first column with isShow "Y" as the content title. When no column
                // matches, the title is set to null, and the tag list is still cleared.
                result.checkResult?.resultObject?.tweetsColumnList?.find {
                    it.isShow == "Y"
                }.let {
                    mTagsList.clear()
                    tv_content_title.text = it?.title
                }
                mTagsList.addAll(tagsList)
                // Requests news for the first tag, matching currentIndex 0. With no tags, an empty
                // type is sent.
                Network.get(
                    Api.getTweetsList, mapOf(
                        "tweetsType2" to (tagsList.firstOrNull() ?: ""),
                        "sizeCount" to 20, "tweetsKey" to subKeyCode
                    ), YBTweetsContentM::class.java
                )
            }
            .bindToLifecycle(this)
            .subscribe({
                dismissLoading()
                mNewsList.clear()
                mNewsList.addAll(it.checkResult?.resultObject?.tweetsList ?: emptyList())
                // The span count depends on showStyle, which is only known after the response, so
                // the grid is rebuilt here. For example, "3" gives 3 columns, a missing or
                // non-numeric style gives 4, and "0" gives 1.
                rcv_apps.layoutManager =
                    GridLayoutManager(this, (mAppSource?.showStyle?.toIntOrNull() ?: 4).coerceAtLeast(1))
                // The lists were already filled inside the chain; adapters see those changes only
                // through these notifications.
                mAppAdapter.notifyDataSetChanged()
                mTagsAdapter.notifyDataSetChanged()
                mNewsAdapter.notifyDataSetChanged()
            }, {
                // A failure at any step lands here. mAppsList may already hold new items that were
                // never announced to its adapter.
                dismissLoading()
                showError(it.localizedMessage)
            })


    }

    /**
     * This is only called from a tag click, so currentIndex is a valid position in mTagsList.
     */
    private fun requestForNewsByTags() {
        showLoading()
        Network.get(
            Api.getTweetsList, mapOf(
                "tweetsType2" to mTagsList[currentIndex],
                "sizeCount" to 20, "tweetsKey" to subKeyCode
            ), YBTweetsContentM::class.java
        )
            .bindToLifecycle(this)
            .subscribe({
                dismissLoading()
                // Only the news list is replaced; apps and tags keep the data from the initial
                // chain.
                mNewsList.clear()
                mNewsList.addAll(it.checkResult?.resultObject?.tweetsList ?: emptyList())
                mNewsAdapter.notifyDataSetChanged()
            }, {
                dismissLoading()
                showError(it.localizedMessage)
            })

    }

}
