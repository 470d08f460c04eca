/*
 * Shows the result screen after a reading quiz: a score summary, the passage text, a per-question
 * answer review and a next-passage button. The passage and the user's ranking arrive as JSON
 * intent extras and are parsed once in initView. setupDatas then builds four fixed rows whose
 * types pick the layouts in setupAdapter. The adapter reads detailM, answer and the two toggle
 * flags each time a row binds. Toggling a flag and refreshing the adapter is how sections expand
 * and collapse.
 */
package com.solnevia.readperson.main.home

import android.text.Layout
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SpanUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.solnevia.readperson.R
import com.solnevia.readperson.base.YBBaseActivity
import com.solnevia.readperson.config.Api
import com.solnevia.readperson.main.home.model.YBReadAnswerM
import com.solnevia.readperson.main.home.model.YBReadDetailM
import com.solnevia.readperson.main.tab_fragment.model.YBHomeAdapterEntity
import com.solnevia.readperson.utils.showInfo
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundRelativeLayout

import org.jetbrains.anko.startActivity
import kotlin.math.abs

class YBReadResultActivity : YBBaseActivity() {

    /**
     * Both models stay null until initView parses the intent extras, so every read in convert goes
     * through safe calls.
     */
    private var detailM: YBReadDetailM? = null
    private var answer: YBReadAnswerM? = null
    private lateinit var mAdapter: BaseMultiItemQuickAdapter<YBHomeAdapterEntity, BaseViewHolder>
    private val mDataList = mutableListOf<YBHomeAdapterEntity>()
    /**
     * Read during binding, so flipping either flag has no effect until the adapter is notified.
     */
    var wordsOpen = false
    var answerOpen = true

    override fun initView() {
        super.initView()
        findViewById<ImageView>(R.id.iv_nav_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_nav_title).text = "阅读打卡"
        // The "detailM" and "readAnswer" extras must be parsed before setupAdapter binds rows,
        // because convert reads these fields.
        detailM = GsonUtils.fromJson(intent.getStringExtra("detailM"), YBReadDetailM::class.java)
        answer = GsonUtils.fromJson(intent.getStringExtra("readAnswer"), YBReadAnswerM::class.java)
        setupDatas()
        setupAdapter()
        findViewById<QMUIRoundRelativeLayout>(R.id.rl_home).setOnClickListener {
            // The false argument keeps the target activity and closes only the ones above it;
            // rl_menu does the same for the list screen.
            ActivityUtils.finishToActivity(YBReadGradleListActivity::class.java, false, true)
        }
        findViewById<QMUIRoundRelativeLayout>(R.id.rl_menu).setOnClickListener {
            ActivityUtils.finishToActivity(YBReadListActivity::class.java, false, true)
        }
    }

    private fun setupDatas() {
        mDataList.clear()
        // Each row has no payload; its type (0 to 3) alone selects a layout and a branch in
        // convert.
        mDataList.add(YBHomeAdapterEntity(0, null))
        mDataList.add(YBHomeAdapterEntity(1, null))
        mDataList.add(YBHomeAdapterEntity(2, null))
        mDataList.add(YBHomeAdapterEntity(3, null))

    }

    private fun setupAdapter() {
        // The multi-type adapter maps each entity type to a layout in init and renders it in
        // convert from the activity's fields, not from the row entity.
        mAdapter = object : BaseMultiItemQuickAdapter<YBHomeAdapterEntity, BaseViewHolder>(mDataList) {
            init {
                addItemType(0, R.layout.item_read_result_top)
                addItemType(1, R.layout.item_read_result_words)
                addItemType(2, R.layout.item_read_result_answer)
                addItemType(3, R.layout.item_read_bottom)
            }

            override fun convert(helper: BaseViewHolder, item: YBHomeAdapterEntity?) {
                when (item?.type) {
                    0 -> {
                        val ranking = answer?.ranking ?: 0
                        // Forcing a zero count to 1 avoids dividing by zero in the rate below; the
                        // "打卡人数" label then shows 1.
                        var count = answer?.answerCount ?: 0
                        if (count == 0) {
                            count = 1
                        }
                        // Integer percent, truncated: with answerCount 10 and ranking 3, abs(10 -
                        // 3) * 100 / 10 = 70.
                        val rate = abs(count - ranking) * 100 / count
                        helper.setText(R.id.tv_title, detailM?.title).setText(R.id.tv_ranking, answer?.ranking?.toString())
                            .setText(R.id.tv_ranking_memo, "您战胜了$rate%的人，继续努力吧").setText(R.id.tv_point_count, "打卡人数：$count")
                        var score = 0
                        var rightCount = 0
                        var total = 0
                        // A question counts as right only when uAnswer equals answer. Its score,
                        // with null as 0, is added to the earned total, while every question's
                        // score goes into the overall total.
                        detailM?.questionList?.forEach {
                            if (it.answer == it.uAnswer) {
                                rightCount += 1
                                score += it.score ?: 0
                            }
                            total += it.score ?: 0
                        }
                        SpanUtils.with(helper.getView<TextView>(R.id.tv_point))
                            .append(score.toString())
                            .setForegroundColor(ColorUtils.getColor(R.color.nav_blue))
                            .setFontSize(20, true)
                            .append("/$total")
                            .setForegroundColor(ColorUtils.getColor(R.color.text_999))
                            .setFontSize(20, true).create()
                        SpanUtils.with(helper.getView<TextView>(R.id.tv_right_count))
                            .append(rightCount.toString())
                            .setForegroundColor(ColorUtils.getColor(R.color.nav_blue))
                            .setFontSize(20, true)
                            .append("/${detailM?.questionList?.size ?: 0}").setForegroundColor(ColorUtils.getColor(R.color.text_999))
                            .setFontSize(20, true).create()
                    }
                    1 -> {
                        val tvWords = helper.getView<TextView>(R.id.first_words_tv)
                        SpanUtils.with(tvWords).apply {
                            detailM?.qContent?.let { content ->
                                // Parts are separated by a URL-encoded '|'
                                content.split("%7C").forEachIndexed { index, part ->
                                    val text = part.replace("<br>", "").replace("--", "").replace("-", "")
                                    when(index) {
                                        0 -> {
                                            appendLine(text).setHorizontalAlign(Layout.Alignment.ALIGN_CENTER).setFontSize(15, true).setBold().setForegroundColor(ColorUtils.getColor(R.color.text_333))
                                        }
                                        1 -> {
                                            appendLine(text).setHorizontalAlign(Layout.Alignment.ALIGN_CENTER).setFontSize(14, true).setForegroundColor(ColorUtils.getColor(R.color.text_333))
                                        }
                                        else -> {
                                            append("占位").setFontSize(14, true).setForegroundColor(ColorUtils.getColor(R.color.clear))
                                            append(text).setFontSize(14, true).setForegroundColor(ColorUtils.getColor(R.color.text_333)).setSubscript()
                                        }
                                    }
                                    appendLine().setFontSize(14, true)
                                }
                            }
                            // Chained after the loop, so it applies to the span last appended,
                            // which is the final empty line.
                            setFontProportion(5.0f)
                        }.create()
                        // The words text shows while wordsOpen is true, so it starts hidden.
                        helper.addOnClickListener(R.id.tv_words_open).setGone(R.id.first_words_tv, wordsOpen)
                    }
                    2 -> {
                        // The sub list shows while answerOpen is true, so it starts open.
                        helper.addOnClickListener(R.id.tv_answer_open).setGone(R.id.rcv_list_sub, answerOpen)
                        // A new sub-adapter and layout manager are created every time this row
                        // binds, including after each toggle refresh.
                        val subListView = helper.getView<RecyclerView>(R.id.rcv_list_sub)
                        subListView.run {
                            // If questionList is null, the adapter gets no items and the review
                            // list stays empty.
                            val subAdapter = object : BaseQuickAdapter<YBReadDetailM.Question, BaseViewHolder>(R.layout.item_read_result_sub, detailM?.questionList) {
                                override fun convert(helper: BaseViewHolder, item: YBReadDetailM.Question?) {
                                    val tvQuestion = helper.getView<TextView>(R.id.tv_question_title)
                                    SpanUtils.with(tvQuestion).append("${item?.sortcol ?: 0}、${item?.title ?: ""}").setFontSize(16, true).setBold()
                                        .setForegroundColor(ColorUtils.getColor(R.color.text_333))
                                        .append("（${item?.qType}）")
                                        .setForegroundColor(ColorUtils.getColor(R.color.text_red))
                                        .setFontSize(16, true).setBold().create()
                                    // The result icon uses the same equality test as the score
                                    // loop, so the ticks match the right-count shown in the top
                                    // row.
                                    helper.setText(R.id.tv_user_answer, "您选的答案：${item?.uAnswer}").setText(R.id.tv_right_answer, "正确的答案：${item?.answer}").setImageResource(R.id.iv_result, if (item?.answer == item?.uAnswer) { R.drawable.icon_read_result_yes } else { R.drawable.icon_read_result_no })
                                }

                            }
                            layoutManager =
                                LinearLayoutManager(this@YBReadResultActivity, RecyclerView.VERTICAL, false).apply {
                                    // Lets the nested list measure its full height inside the
                                    // outer RecyclerView.
                                    isAutoMeasureEnabled = true
                                }
                            subAdapter.bindToRecyclerView(this)

                        }

                    }
                    3 -> {
                        helper.setText(R.id.tv_btn, "下一篇").addOnClickListener(R.id.tv_btn)
                    }
                }
            }

        }
        findViewById<RecyclerView>(R.id.rcv_list).apply {
            layoutManager = LinearLayoutManager(this@YBReadResultActivity, RecyclerView.VERTICAL, false)
        }
        mAdapter.bindToRecyclerView(findViewById<RecyclerView>(R.id.rcv_list))
        // Only child views registered with addOnClickListener in convert reach this listener. Each
        // toggle redraws the whole list so the row picks up the new flag through setGone.
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            when(view.id) {
                R.id.tv_answer_open -> { answerOpen = !answerOpen; mAdapter.notifyDataSetChanged() }
                R.id.tv_words_open -> { wordsOpen = !wordsOpen; mAdapter.notifyDataSetChanged() }
                R.id.tv_btn -> { toNextPage() }
            }
        }
    }

    private fun toNextPage() {
        // Nothing happens if nextReadBlock is unset. Otherwise it receives the current qId, or 0
        // when that is absent, and calls back with the next id.
        Api.nextReadBlock?.invoke(detailM?.qId ?: 0) {
            // A returned id of -1 means no later passage, so only a message is shown.
            if (it == -1) {
                showInfo("已经是最后一篇")
            } else {
                // Any open content screen is closed before a new one starts with "qid". This
                // screen then closes, so going back does not return to stale screens.
                ActivityUtils.finishActivity(YBReadContentActivity::class.java)
                startActivity<YBReadContentActivity>("qid" to it)
                finish()
            }
        }
    }

    /**
     * The base activity is expected to use this layout, which must contain rcv_list, rl_home,
     * rl_menu and the nav views found in initView.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_read_result
    }
}
