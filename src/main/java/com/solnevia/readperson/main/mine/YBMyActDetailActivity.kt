/*
 * Shows the detail page for one of the user's activities. initView fills mList with six fixed row
 * types, wires the buttons and the adapter, then calls requestForInfo. When the request succeeds,
 * the result is stored in info, every row is redrawn from it and refreshTime starts a countdown
 * that ticks once a second. Rows and the share button read info directly each time they run, so
 * before the response arrives they show empty or zero values. A tab bar at the top follows rows 2
 * to 5, and tapping a tab scrolls back to its row.
 */
package com.solnevia.readperson.main.mine

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.solnevia.readperson.R
import com.solnevia.readperson.base.YBBaseActivity
import com.solnevia.readperson.config.Api
import com.solnevia.readperson.main.YBHtmlWebActivity
import com.solnevia.readperson.main.mine.model.YBMyActivityM
import com.solnevia.readperson.main.tab_fragment.model.YBHomeAdapterEntity
import com.solnevia.readperson.main.task.dialog.YBActivityShareDialog
import com.solnevia.readperson.main.task.dialog.YBFreeGetDialog
import com.solnevia.readperson.utils.YBStorage
import com.solnevia.readperson.utils.loadImageUrl
import com.solnevia.readperson.utils.network.Network
import com.solnevia.readperson.utils.showError
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundLinearLayout
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColorResource

class YBMyActDetailActivity : YBBaseActivity() {
    /**
     * Whole seconds left until validTime. refreshTime sets it, and each countdown tick lowers it
     * by one.
     */
    private var remainingSeconds = 0

    private val mList: MutableList<YBHomeAdapterEntity> = mutableListOf()
    /**
     * Stays null until requestForInfo succeeds. While it is null, the share button does nothing
     * and the rows bind empty text, zero counts and null image urls.
     */
    private var info: YBMyActivityM.MyActivity? = null
    private lateinit var mAdapter: BaseMultiItemQuickAdapter<YBHomeAdapterEntity, BaseViewHolder>
    /**
     * Holds the current countdown subscription, so refreshTime and the tick itself can stop it.
     */
    private var disposable: Disposable? = null
    /**
     * Read from the "actId" intent extra and sent to the server under the key "actiId".
     */
    private var actId: String? = null

    /**
     * Lazy because findViewById only works once the layout is set. The order of these tabs must
     * match rows 2 to 5, because both the scroll listener and the tab clicks use index + 2.
     */
    private val sectionTabs by lazy {
        listOf<TextView>(
            findViewById(R.id.tv_rule), findViewById(R.id.tv_detail), findViewById(
                R.id.tv_comment
            ), findViewById(R.id.tv_problem)
        )
    }

    override fun initView() {
        super.initView()
        actId = intent.getStringExtra("actId")
        // Row types 0 to 5 equal their adapter positions. Rows 2 to 5 (rule, detail, comment,
        // problem) line up with sectionTabs entries 0 to 3, so adding or reordering rows here
        // shifts the tab mapping below.
        mList += YBHomeAdapterEntity(0)
        mList += YBHomeAdapterEntity(1)
        mList += YBHomeAdapterEntity(2)
        mList += YBHomeAdapterEntity(3)
        mList += YBHomeAdapterEntity(4)
        mList += YBHomeAdapterEntity(5)
        findViewById<ImageView>(R.id.iv_nav_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_nav_title).setText("详情")
        findViewById<QMUIRoundLinearLayout>(R.id.ll_change).setOnClickListener {
            YBFreeGetDialog(this@YBMyActDetailActivity).show()
        }
        setupAdapter()
        findViewById<QMUIRoundButton>(R.id.btn_activity).setOnClickListener {
            info?.let { myActivity ->
                val shareUrl =
                    "${myActivity.activity?.url ?: ""}?uid=${YBStorage.userId}&uaid=${myActivity.id ?: 0}"
                YBActivityShareDialog(this@YBMyActDetailActivity, myActivity, shareUrl).show()
            }
        }
        // Must run after setupAdapter, because the success callback calls notifyDataSetChanged on
        // the lateinit mAdapter.
        requestForInfo()
    }

    /**
     * Parses validTime with TimeUtils' default pattern. A null or unparseable value gives an
     * endTime of 0, which shows the ended text. Integer division truncates, so an end 10,500 ms
     * away gives 10 seconds.
     */
    private fun refreshTime() {
        val current = System.currentTimeMillis()
        val endTime = TimeUtils.string2Date(info?.validTime ?: "")?.time ?: 0L
        remainingSeconds = ((endTime - current) / 1000).toInt()
        if (endTime < current) {
            findViewById<TextView>(R.id.tv_time_des).text = "活动已结束"
            return
        }
        // Drop any running countdown so a repeated call never drives two tickers against one
        // remainingSeconds.
        disposable?.dispose()
        // The interval runs on the main thread and first fires after one second. bindToLifecycle
        // also ends it together with the activity's lifecycle.
        disposable = Observable.interval(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
            .bindToLifecycle(this).subscribe {
                // The decrement comes before display, so the first text shown one second in is
                // already remainingSeconds - 1.
                remainingSeconds--
                if (remainingSeconds <= 0) {
                    // Stops further ticks once the count reaches zero, so the ended text is not
                    // overwritten.
                    disposable?.dispose()
                    findViewById<TextView>(R.id.tv_time_des).text = "活动已结束"
                    return@subscribe
                }
                // 86400 s per day. For example, remainingSeconds 90061 shows 01天01时01分01秒. Day
                // counts over 99 print more than two digits.
                SpanUtils.with(findViewById(R.id.tv_time_des)).append("离活动结束还有")
                    .setFontSize(14, true).setForegroundColor(ColorUtils.getColor(R.color.text_333))
                    .append(String.format("%02d", remainingSeconds / (24 * 3600))).setFontSize(15, true)
                    .setForegroundColor(ColorUtils.getColor(R.color.text_red))
                    .append("天").setFontSize(14, true)
                    .setForegroundColor(ColorUtils.getColor(R.color.text_333))
                    .append(String.format("%02d", remainingSeconds % (24 * 3600) / 3600))
                    .setFontSize(15, true)
                    .setForegroundColor(ColorUtils.getColor(R.color.text_red))
                    .append("时").setFontSize(14, true)
                    .setForegroundColor(ColorUtils.getColor(R.color.text_333))
                    .append(String.format("%02d", remainingSeconds % 3600 / 60))
                    .setFontSize(15, true)
                    .setForegroundColor(ColorUtils.getColor(R.color.text_red))
                    .append("分").setFontSize(14, true)
                    .setForegroundColor(ColorUtils.getColor(R.color.text_333))
                    .append(String.format("%02d", remainingSeconds % 60)).setFontSize(15, true)
                    .setForegroundColor(ColorUtils.getColor(R.color.text_red))
                    .append("秒").setFontSize(14, true)
                    .setForegroundColor(ColorUtils.getColor(R.color.text_333))
                    .create()
            }

    }

    /**
     * Builds the list adapter over mList, registers the click, scroll and attach listeners, and
     * wires each tab to its row.
     */
    private fun setupAdapter() {
        mAdapter = object : BaseMultiItemQuickAdapter<YBHomeAdapterEntity, BaseViewHolder>(
            mList
        ) {
            init {
                addItemType(0, R.layout.item_get_fee_top)
                addItemType(1, R.layout.item_get_fee_team)
                // Row 2 has its own layout because its image is narrower and its container takes
                // clicks. Rows 3 to 5 share one layout and differ only in which image and size
                // field they read.
                addItemType(2, R.layout.item_get_fee_rule)
                addItemType(3, R.layout.item_get_fee_image)
                addItemType(4, R.layout.item_get_fee_image)
                addItemType(5, R.layout.item_get_fee_image)
            }

            override fun convert(helper: BaseViewHolder, item: YBHomeAdapterEntity?) {
                when (item?.type) {
                    0 -> {
                        // Row 0 shows the product cover, title, short text and the number of
                        // friends to invite.
                        helper.getView<ImageView>(R.id.iv_cover)
                            .loadImageUrl(Api.imageUrl(info?.commodity?.icon2))
                        helper.setText(R.id.tv_title, info?.commodity?.title)
                            .setText(R.id.tv_remark, info?.commodity?.simpleText)
                            .setText(
                                R.id.tv_count,
                                "邀请${info?.activity?.userCount ?: 0}位好友"
                            )
                    }
                    1 -> {
                        helper.setText(
                            R.id.tv_count,
                            info?.activity?.userCount?.toString()
                        )
                        // The nested grid adapter and its layout manager are rebuilt on every bind
                        // of row 1, four avatars per row.
                        val rcv = helper.getView<RecyclerView>(R.id.rcv_user)
                        rcv.layoutManager = GridLayoutManager(this@YBMyActDetailActivity, 4)
                        (rcv.layoutManager as GridLayoutManager).isAutoMeasureEnabled = true
                        val team = mutableListOf<YBHomeAdapterEntity>()
                        // The first member is the team creator, the rest are invited users
                        info?.activityDetailList?.forEachIndexed { index, member ->
                            if (index == 0) {
                                // Type 0 marks the first member with the creator layout. Each
                                // entity's data holds the avatar url, which falls back to an empty
                                // string when the url is null.
                                team += YBHomeAdapterEntity(0, member.imageUrl ?: "")
                            } else team += YBHomeAdapterEntity(1, member.imageUrl ?: "")
                        }
                        object : BaseMultiItemQuickAdapter<YBHomeAdapterEntity, BaseViewHolder>(
                            team
                        ) {
                            init {
                                addItemType(0, R.layout.item_team_creator)
                                addItemType(1, R.layout.item_team_user)
                            }

                            override fun convert(helper: BaseViewHolder, item: YBHomeAdapterEntity?) {
                                // Loads the member's avatar url and passes icon_task_head_add as
                                // the second argument to loadImageUrl.
                                helper.getView<ImageView>(R.id.icon)
                                    .loadImageUrl(
                                        item?.data as? String,
                                        R.drawable.icon_task_head_add
                                    )
                            }
                        }.bindToRecyclerView(rcv)
                    }
                    2 -> {
                        helper.getView<ImageView>(R.id.iv_rule)
                            .loadImageUrl(Api.imageUrl(info?.activity?.rule))
                        // ruleWidth holds "width,height" of the image
                        val ruleSize = info?.activity?.ruleWidth
                        // For "750,1200" the width is 750 and the height is 1200. A value without
                        // a comma such as "750" yields 750 for both, giving a square. A null or
                        // non-numeric value yields 0, and the layout size is left as the XML sets
                        // it.
                        val imageWidth = ruleSize?.split(",")?.firstOrNull()?.toIntOrNull() ?: 0
                        val imageHeight = ruleSize?.split(",")?.lastOrNull()?.toIntOrNull() ?: 0
                        if (imageWidth != 0 && imageHeight != 0) {
                            val imageView = helper.getView<ImageView>(R.id.iv_rule)
                            val params = imageView.layoutParams
                            params.width = ScreenUtils.getScreenWidth() - dip(40)
                            // The display width is the screen width less 40dp. On a 1080 px screen
                            // at 3x density that is 960 px, so "750,1200" gives a height of 960 ×
                            // 1.6 = 1536 px.
                            params.height = (params.width * (imageHeight / imageWidth.toFloat())).toInt()
                            imageView.layoutParams = params
                        }
                        // Lets ll_rule clicks reach the adapter's child click listener set below.
                        helper.addOnClickListener(R.id.ll_rule)
                    }
                    3,4,5 -> {
                        val imageSize = when (item.type) {
                            3 -> info?.activity?.detailWidth
                            4 -> info?.activity?.commentWidth
                            else -> info?.activity?.commonProblemWidth
                        } ?: "0,0"
                        val imageWidth = imageSize.split(",").firstOrNull()?.toIntOrNull() ?: 0
                        val imageHeight = imageSize.split(",").lastOrNull()?.toIntOrNull() ?: 0
                        when (item.type) {
                            3 -> helper.getView<ImageView>(R.id.iv_cover)
                                .loadImageUrl(Api.imageUrl(info?.activity?.detail))
                            4 -> helper.getView<ImageView>(R.id.iv_cover)
                                .loadImageUrl(Api.imageUrl(info?.activity?.comment))
                            else -> helper.getView<ImageView>(R.id.iv_cover)
                                .loadImageUrl(Api.imageUrl(info?.activity?.commonProblem))
                        }
                        if (imageWidth != 0 && imageHeight != 0) {
                            val imageView = helper.getView<ImageView>(R.id.iv_cover)
                            val params = imageView.layoutParams
                            // Unlike the rule row, these images span the full screen width with no
                            // margin, and their height keeps the same ratio.
                            params.width = ScreenUtils.getScreenWidth()
                            params.height = (params.width * (imageHeight / imageWidth.toFloat())).toInt()
                            imageView.layoutParams = params
                        }

                    }
                }
            }
        }
        findViewById<RecyclerView>(R.id.rcv_free).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        mAdapter.bindToRecyclerView(findViewById(R.id.rcv_free))
        // Redraws the rows right after binding. info is normally still null at this point, so they
        // show empty values.
        mAdapter.notifyDataSetChanged()
        mAdapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.ll_rule -> {
                    // Opens the activity's description in the web page, passed under the
                    // "YBHtmlWebActivity.html" extra. It is null while info is absent.
                    startActivity<YBHtmlWebActivity>("YBHtmlWebActivity.html" to info?.activity?.description)
                }
            }
        }
        findViewById<RecyclerView>(R.id.rcv_free).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The top tab bar appears only once the list has scrolled past 100dp.
                findViewById<LinearLayout>(R.id.ll_top_tab).visibility =
                    if (recyclerView.computeVerticalScrollOffset() > dip(100)) View.VISIBLE else View.GONE
            }

            // Only calls the superclass. Scroll state changes have no effect of their own here.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }
        })
        findViewById<RecyclerView>(R.id.rcv_free).addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            // The highlight follows whichever row attached most recently, so scrolling in either
            // direction lights the tab of the row that just entered the screen edge.
            override fun onChildViewAttachedToWindow(view: View) {
                // Highlight the top tab matching the section that came into view
                val position = findViewById<RecyclerView>(R.id.rcv_free).getChildAdapterPosition(view)
                // Rows 0 and 1 have no tab, and NO_POSITION (−1) also fails this check, so the
                // current highlight stays as it is.
                if (position >= 2) {
                    sectionTabs.forEachIndexed { index, textView ->
                        if ((position - 2) == index) textView.textColorResource =
                            R.color.nav_blue else textView.textColorResource =
                            R.color.text_333
                    }
                }
            }

            // Nothing happens on detach. The highlight changes only when a row attaches.
            override fun onChildViewDetachedFromWindow(view: View) {
            }
        })
        sectionTabs.forEachIndexed { index, textView ->
            textView.setOnClickListener { findViewById<RecyclerView>(R.id.rcv_free).scrollToPosition(index + 2) }
        }
    }

    /**
     * Asks for the user's activities filtered by actId and shows a loading indicator until the
     * call returns.
     */
    private fun requestForInfo() {
        showLoading()
        Network.get(
            Api.myActivityList,
            mapOf("userId" to YBStorage.userId, "actiId" to actId),
            YBMyActivityM::class.java
        ).bindToLifecycle(this).subscribe({
            dismissLoading()
            // Takes the first matching record. An empty or missing list leaves info null, so the
            // rows redraw empty and refreshTime shows the ended text.
            info = it.checkResult?.resultObject?.myActivity?.firstOrNull()
            mAdapter.notifyDataSetChanged()
            refreshTime()
        }, {
            dismissLoading()
            // On failure info keeps its previous value, and no countdown is started.
            showError(it.localizedMessage)
        })
    }

    /**
     * Supplies the layout that YBBaseActivity inflates, which the view lookups in this class
     * depend on.
     */
    override fun getLayoutId(): Int = R.layout.activity_my_act_detail
}
