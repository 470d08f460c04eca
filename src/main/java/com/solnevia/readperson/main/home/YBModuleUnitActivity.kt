/*
 * Shows one column screen: it fetches the column's info by the integer id passed in the "TYPE"
 * extra, builds a full list of rows in totalList, and copies the rows for the chosen tab into
 * dataList, which backs a multi-type RecyclerView adapter. A cover row is always shown. The intro
 * tab shows only a web row with the column's HTML. The other tab shows a count header, an optional
 * "continue learning" row read from YBStorage.audioHistory, and one row per unit. Tapping a unit
 * or the history row opens the audio or video detail screen, passing a unit id as a String "TYPE"
 * extra.
 */
package com.solnevia.readperson.main.home

import android.graphics.Bitmap
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.solnevia.readperson.R
import com.solnevia.readperson.base.YBBaseActivity
import com.solnevia.readperson.config.Api
import com.solnevia.readperson.main.home.model.YBModuleUnitInfoM
import com.solnevia.readperson.main.tab_fragment.model.YBHomeAdapterEntity
import com.solnevia.readperson.utils.YBStorage
import com.solnevia.readperson.utils.loadImageUrl
import com.solnevia.readperson.utils.showError
import com.solnevia.readperson.utils.network.Network
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import org.jetbrains.anko.startActivity

class YBModuleUnitActivity : YBBaseActivity() {

    /**
     * Column id from the launching intent; 0 when the extra is absent. It is sent as the "sId"
     * request parameter.
     */
    private var sid: Int = 0

    /**
     * Stays null until a request succeeds, so every binding reads it null-safely and falls back to
     * empty text or a count of 0.
     */
    private var info: YBModuleUnitInfoM? = null

    /**
     * Selected tab: true shows the intro web row, false shows header, history and unit rows. It
     * starts false, so the unit list is shown first.
     */
    private var isLeft = false


    override fun getLayoutId(): Int {
        return R.layout.activity_module_unit
    }

    /**
     * It must be assigned before refreshVisibleData runs, because that method calls
     * notifyDataSetChanged on it.
     */
    private lateinit var mAdapter: BaseMultiItemQuickAdapter<YBHomeAdapterEntity, BaseViewHolder>

    override fun initView() {
        super.initView()

        sid = intent.getIntExtra("TYPE", 0)

        findViewById<ImageView>(R.id.iv_nav_back).setOnClickListener {
            finish()
        }

        // Both refreshView paths end in refreshVisibleData, which needs mAdapter, so the adapter
        // has to exist by the time a response arrives.
        requestForList()

        setupAdapter()
    }

    private fun setupAdapter() {
        findViewById<RecyclerView>(R.id.rcv_list).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        // The adapter holds dataList itself, so refreshVisibleData changes what is shown by
        // editing that list in place and notifying.
        mAdapter = object : BaseMultiItemQuickAdapter<YBHomeAdapterEntity, BaseViewHolder>(dataList) {
            init {
                addItemType(-2, R.layout.item_module_unit_top)
                addItemType(-1, R.layout.item_module_web)
                addItemType(0, R.layout.item_module_unit_head)
                addItemType(1, R.layout.item_module_unit_history)
                addItemType(2, R.layout.item_module_unit_list)
            }

            override fun convert(helper: BaseViewHolder, item: YBHomeAdapterEntity?) {
                when (item?.type) {
                    -1 -> {
                        val webView = helper.getView<WebView>(R.id.web_content)

                        val setting = webView.settings
                        setting.defaultTextEncodingName = "utf-8"
                        setting.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
                        setting.useWideViewPort = true
                        setting.loadWithOverviewMode = true  // 设置页面自适应手机屏幕大小

                        // With no info or no details, an empty page is loaded; the null base URL
                        // means the HTML has no origin for relative links.
                        val html = info?.specialColumn?.details ?: ""
                        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null)

                    }
                    -2 -> {
                        val imageView = helper.getView<ImageView>(R.id.iv_image)

                        // A cover name that starts with "/" is resolved through Api.imageUrl;
                        // anything else, including null, gets the fixed static image path put in
                        // front of it.
                        val coverUrl = if (info?.specialColumn?.covername?.startsWith("/") == true) {
                            Api.imageUrl(info?.specialColumn?.covername)
                        } else {
                            "https://static.example/H5/img/word/zl/" + info?.specialColumn?.covername
                        }

                        // The bitmap is kept out of Glide's memory cache, so each bind decodes it
                        // again.
                        Glide.with(this@YBModuleUnitActivity).asBitmap().load(coverUrl)
                            .skipMemoryCache(true)
                            .into(object : SimpleTarget<Bitmap>() {
                                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                    imageView.setImageBitmap(resource)

                                    val maxWidth = imageView.width
                                    val imgWidth = resource.width
                                    val imgHeight = resource.height

                                    // scale the view height to keep the bitmap's aspect ratio
                                    val params = imageView.layoutParams
                                    if (imgWidth != 0) {
                                        // Height follows the view's width and the bitmap's ratio,
                                        // e.g. width 1080 with a 750x500 bitmap gives 1080*500/750
                                        // = 720. The zero check skips resizing for an empty
                                        // bitmap.
                                        params.height = (maxWidth * imgHeight * 1.0 / imgWidth).toInt()
                                    }

                                    imageView.layoutParams = params
                                }
                            })


                        // The two indicator lines mark the active tab: line_ins follows isLeft and
                        // line_menu its inverse. Tab taps come back through the child-click
                        // listener below.
                        helper.setText(R.id.tv_nav_article, info?.specialColumn?.specialColumnName)
                            .setText(R.id.tv_content, info?.specialColumn?.introduction)
                            .setGone(R.id.line_ins, isLeft)
                            .setGone(R.id.line_menu, !isLeft)
                            .addOnClickListener(R.id.rl_ins, R.id.rl_menu)
                    }
                    0 -> {
                        // The count comes from the whole unit list, not from the rows currently
                        // visible.
                        helper.setText(R.id.tv_total_class, "全部内容（${info?.columnUnitList?.size ?: 0}）")
                                .setText(R.id.tv_sort, "倒序")
                    }
                    1 -> {
                        val record = item.data as? String

                        // The record's first "||||" field is its title, e.g. "Lesson 3||||42||||1"
                        // shows "继续学习：Lesson 3".
                        val history = record?.split("||||")?.first()

                        helper.setText(R.id.tv_title, "继续学习：" + history)
                    }
                    2 -> {
                        val columnUnit = item.data as? YBModuleUnitInfoM.ColumnUnit
                        val imageView = helper.getView<ImageView>(R.id.iv_image)

                        if (columnUnit?.unitCovername.toString().startsWith("/")) {
                            imageView.loadImageUrl(Api.imageUrl(columnUnit?.unitCovername))
                        } else {
                            imageView.loadImageUrl("https://static.example/H5/img/word/zl/" + columnUnit?.unitCovername)
                        }

                        // Units with unitType 1 are labeled audio; every other value, including
                        // null, is labeled video.
                        helper.setText(R.id.tv_title, columnUnit?.title)
                                .setText(R.id.tv_content, columnUnit?.readCount.toString() + "人学习")
                                .setText(R.id.btn_tag, if (columnUnit?.unitType == 1) "音频" else "视频")
                    }
                }
            }
        }

        mAdapter.bindToRecyclerView(findViewById(R.id.rcv_list))

        // The list is refreshed only when the tab actually changes, so tapping the active tab does
        // nothing.
        mAdapter.setOnItemChildClickListener { _, view, _ ->
            when (view.id) {
                R.id.rl_menu -> {
                    if (isLeft) {
                        isLeft = false
                        refreshVisibleData()
                    }
                }
                R.id.rl_ins -> {
                    if (!isLeft) {
                        isLeft = true
                        refreshVisibleData()
                    }
                }
            }
        }

        // Positions index dataList, the adapter's own list, so they line up with the visible rows
        // only.
        mAdapter.setOnItemClickListener { _, _, position ->
            when (dataList[position].type) {
                2 -> {
                    val unit = dataList[position].data as? YBModuleUnitInfoM.ColumnUnit

                    if (unit?.unitType == 1) {
                        startActivity<YBModuleUnitDetailAudioActivity>("TYPE" to unit.suId?.toString())
                    } else {
                        startActivity<YBModuleUnitDetailActivity>("TYPE" to unit?.suId?.toString())
                    }
                }
                1 -> {
                    val record = dataList[position].data as? String ?: ""
                    val fields = record.split("||||")  // 0 name   1 id   2 audio flag

                    // With "Lesson 3||||42||||1" this opens the audio screen with "42".
                    // refreshView only adds records that split into exactly three fields, so
                    // indices 1 and 2 exist.
                    if (fields[2] == "1") {
                        startActivity<YBModuleUnitDetailAudioActivity>("TYPE" to fields[1])
                    } else {
                        startActivity<YBModuleUnitDetailActivity>("TYPE" to fields[1])
                    }
                }
            }
        }
    }

    private fun requestForList() {
        showLoading()
        // The subscription is tied to the activity lifecycle, so callbacks stop once it ends.
        Network.get(Api.getModuleUnitInfo, mapOf("sId" to sid), YBModuleUnitInfoM::class.java)
                .bindToLifecycle(this)
                .subscribe({
                    dismissLoading()
                    // A response without a result object sets info back to null, and the screen
                    // redraws with fallbacks.
                    info = it.checkResult?.resultObject

                    refreshView()
                }, {
                    dismissLoading()
                    showError(it.localizedMessage)
                })
    }

    override fun onResume() {
        super.onResume()

        // Rebuilding on every resume reads audioHistory again, so a record saved while this screen
        // was in the background shows up on return.
        refreshView()
    }

    private fun refreshView() {
        findViewById<TextView>(R.id.tv_nav_title).text = info?.specialColumn?.specialColumnName

        // The list is rebuilt from scratch each time, so repeated calls never add duplicate rows.
        totalList.clear()
        totalList.add(YBHomeAdapterEntity(-2, ""))
        totalList.add(YBHomeAdapterEntity(-1, ""))
        totalList.add(YBHomeAdapterEntity(0, ""))

        // History is keyed by the column's sId as a string. With no info the key is "", and no
        // stored entry means "", so no history row is added.
        val history = YBStorage.audioHistory[info?.specialColumn?.sId?.toString() ?: ""] ?: ""
        if (history.isNotEmpty() && history.split("||||").size == 3) {
            // Three rows exist at this point, so index 3 puts the history row after the header and
            // before the units.
            totalList.add(3, YBHomeAdapterEntity(1, history))
        }
        info?.columnUnitList?.forEach {
            totalList.add(YBHomeAdapterEntity(2, it))
        }

        refreshVisibleData()
    }

    /**
     * dataList is what the adapter shows. totalList holds every row, and refreshVisibleData copies
     * from it according to the tab.
     */
    private val dataList = mutableListOf<YBHomeAdapterEntity>()
    private val totalList = mutableListOf<YBHomeAdapterEntity>()

    /**
     * Rows are copied in totalList order, so the cover row always stays first and the tab's rows
     * follow it.
     */
    private fun refreshVisibleData() {
        dataList.clear()

        for (i in 0 until totalList.size) {
            when (totalList[i].type) {
                -2 -> dataList.add(totalList[i])
                -1 -> {
                    if (isLeft)
                        dataList.add(totalList[i])
                }
                0, 1, 2 -> {
                    if (!isLeft)
                        dataList.add(totalList[i])
                }
            }
        }

        mAdapter.notifyDataSetChanged()
    }

}
