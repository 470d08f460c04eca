/*
 * Shows a reading check-in questionnaire and submits a score. initView reads the question-set id
 * from the intent, starts the detail request and builds the list adapter. The detail response is
 * stored in detailM, and refreshView rebuilds mDataList as a header row, one row per question and
 * a footer row. Tapping an option writes the choice into that question's uAnswer in place. The
 * footer button runs requestToSubmit, which blocks while any answer is empty, then totals the
 * score and posts it. On success it opens YBReadResultActivity with the detail and the response
 * passed as JSON strings.
 */
package com.solnevia.readperson.main.home

import android.text.Layout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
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
import com.solnevia.readperson.utils.network.Network
import com.solnevia.readperson.utils.showError
import com.solnevia.readperson.utils.showInfo
import com.solnevia.readperson.utils.showSuccess
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import org.jetbrains.anko.startActivity

class YBReadContentActivity : YBBaseActivity() {

    override fun initView() {
        super.initView()
        findViewById<ImageView>(R.id.iv_nav_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_nav_title).text = "阅读打卡"

        // A missing extra becomes 0, which is still sent as questionnaireForm.qId.
        qid = intent.getIntExtra("qid", 0)
        // refreshView, which this request's success callback reaches, uses mAdapter, and mAdapter
        // is only assigned in setupAdapter below.
        requestForDetail()

        setupAdapter()
    }

    // MARK: - Data
    var detailM: YBReadDetailM? = null
    private var qid: Int? = null

    /**
     * The adapter holds this list directly, so refreshView changes it in place and then notifies
     * the adapter instead of passing a new list.
     */
    private val mDataList: MutableList<YBHomeAdapterEntity> = mutableListOf()
    private lateinit var mAdapter: BaseMultiItemQuickAdapter<YBHomeAdapterEntity, BaseViewHolder>

    // MARK: - Setup

    private fun setupAdapter() {
        mAdapter = object : BaseMultiItemQuickAdapter<YBHomeAdapterEntity, BaseViewHolder>(mDataList) {
            init {
                // These view types must match the type values refreshView gives each row: 0 for
                // the header, 1 for each question and 2 for the footer.
                addItemType(0, R.layout.item_read_head)
                addItemType(1, R.layout.item_read_question)
                addItemType(2, R.layout.item_read_bottom)
            }

            override fun convert(helper: BaseViewHolder?, item: YBHomeAdapterEntity?) {
                when (item?.type) {
                    0 -> {
                        helper?.setText(R.id.tv_txt, detailM?.title)

                        val subTitle = helper?.getView<TextView>(R.id.tv_subtitle)
                        val spanUtils = SpanUtils.with(subTitle)
                        // qContent is split on the literal text %7C, the percent-encoded vertical
                        // bar. Part 0 becomes a bold centred 15sp heading, part 1 a centred 14sp
                        // line, and every later part a body line. Each part is followed by an
                        // empty line.
                        detailM?.qContent?.split("%7C")?.forEachIndexed { index, part ->
                            val text = part.replace("<br>", "").replace("--", "").replace("-", "")
                            when(index) {
                                0 -> spanUtils.appendLine(text).setHorizontalAlign(Layout.Alignment.ALIGN_CENTER).setFontSize(15, true).setBold().setForegroundColor(ColorUtils.getColor(R.color.text_333))
                                1 -> spanUtils.appendLine(text).setHorizontalAlign(Layout.Alignment.ALIGN_CENTER).setFontSize(14, true).setForegroundColor(ColorUtils.getColor(R.color.text_333))
                                else -> {
                                    // A clear-coloured placeholder run goes in front of each body
                                    // line, so the visible text starts further to the right.
                                    spanUtils.append("占位").setFontSize(14, true).setForegroundColor(ColorUtils.getColor(R.color.clear))
                                    spanUtils.append(text).setFontSize(14, true).setForegroundColor(ColorUtils.getColor(R.color.text_333)).setSubscript()
                                }
                            }
                            spanUtils.appendLine().setFontSize(14, true)
                        }
                        spanUtils.setFontProportion(5f).create()
                    }
                    1 -> {
                        // The cast gives null when the row's data is not a Question, and then
                        // options and every answer check further down are null too.
                        val question = item.data as? YBReadDetailM.Question
                        val rcvSub = helper?.getView<RecyclerView>(R.id.rcv_sub)
                        // The option text itself is what gets stored in uAnswer, so the checked
                        // state and scoring compare against these strings.
                        val options = question?.selection?.split("%7C")
                        val subAdapter = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_read_question_sub, options) {
                            override fun convert(optionHelper: BaseViewHolder?, option: String?) {
                                optionHelper?.setText(R.id.tv_sub_title, option)
                                // An option counts as checked when uAnswer contains its text. 单选题
                                // questions use the single-choice icons, and every other qType
                                // uses the multi-choice icons.
                                if (question?.qType == "单选题") {
                                    optionHelper?.setImageResource(R.id.iv_status, if (question?.uAnswer?.contains(option ?: "") == true) R.drawable.icon_info_yes else R.drawable.icon_info_no)
                                } else {
                                    optionHelper?.setImageResource(R.id.iv_status, if (question?.uAnswer?.contains(option ?: "") == true) R.drawable.icon_multi_yes else R.drawable.icon_multi_no)
                                }
                            }
                        }

                        // A new layout manager and sub-adapter are created each time the row is
                        // bound. Auto-measure lets the nested list size itself to all of its
                        // options.
                        val linearLayoutManager = LinearLayoutManager(this@YBReadContentActivity, LinearLayout.VERTICAL, false)
                        linearLayoutManager.isAutoMeasureEnabled = true
                        rcvSub?.layoutManager = linearLayoutManager
                        subAdapter.bindToRecyclerView(rcvSub)
                        subAdapter.setOnItemClickListener { adapter, _, position ->
                            val value = options?.get(position).orEmpty()
                            if (question?.qType == "多选题") {
                                // 多选题 answers are a "|"-joined set. Tapping an option toggles it
                                // in the set, and the result is sorted. Example: uAnswer "B|D",
                                // tap A gives "A|B|D", then tap B gives "A|D". Sorting means the
                                // same picks always give the same string.
                                val oldList = question?.uAnswer?.split("|")?.toMutableList() ?: mutableListOf()
                                oldList.removeAll { it.isEmpty() }
                                val oldString = question?.uAnswer.orEmpty()
                                if (oldString.isEmpty()) {
                                    oldList.add(value)
                                } else {
                                    if (oldList.contains(value)) {
                                        oldList.remove(value)
                                    } else {
                                        oldList.add(value)
                                    }
                                }
                                question?.uAnswer = oldList.sorted().joinToString(separator = "|")
                            } else {
                                question?.uAnswer = value
                            }
                            // The question is the same object held in detailM.questionList, so the
                            // new answer is there for requestToSubmit. This call only redraws the
                            // option icons.
                            adapter.notifyDataSetChanged()
                        }

                        val spanUtils = SpanUtils.with(helper?.getView<TextView>(R.id.tv_txt))
                        // The row title reads "sortcol、title" followed by the qType in red
                        // full-width brackets, with 0 and an empty title used when those are
                        // missing.
                        spanUtils.append("${question?.sortcol ?: 0}、${question?.title ?: ""}").setFontSize(16, true).setForegroundColor(ColorUtils.getColor(R.color.text_333))
                                .append("（${question?.qType}）").setForegroundColor(ColorUtils.getColor(R.color.text_red)).setFontSize(16, true)
                                .create()
                    }
                    2 -> {
                        // Registering the child click here is what lets the listener set up below
                        // receive taps on tv_btn.
                        helper?.addOnClickListener(R.id.tv_btn)
                    }
                }
            }
        }
        findViewById<RecyclerView>(R.id.rcv_list).apply {
            layoutManager = LinearLayoutManager(this@YBReadContentActivity, LinearLayout.VERTICAL, false)
        }
        mAdapter.bindToRecyclerView(findViewById<RecyclerView>(R.id.rcv_list))
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.tv_btn) {
                requestToSubmit()
            }
        }
    }

    // MARK: - Events

    private fun requestToSubmit() {
        // Any question with a null or empty answer stops the submit with a hint. If questionList
        // is null the check passes and the score stays 0.
        detailM?.questionList?.firstOrNull {
            it.uAnswer.isNullOrEmpty()
        }?.let {
            showInfo("答完才能提交哦！")
            return
        }
        // A question scores only when uAnswer equals answer exactly as a string. Example: three
        // questions worth 10 each with two matches gives 20. The total is computed here on the
        // device and sent to the server.
        var score = 0
        detailM?.questionList?.forEach {
            if (it.uAnswer == it.answer) score += it.score ?: 0
        }

        showLoading()
        Network.getNormal(Api.readAnswerSubmit, mapOf("questionnaireForm.questId" to detailM?.qId, "questionnaireForm.score" to score), YBReadAnswerM::class.java)
                .bindToLifecycle(this)
                .subscribe({ result ->
                    dismissLoading()
                    // Code 0 shows the success message, and its callback opens the result screen.
                    // Any other code shows the server's message.
                    when(result.code) {
                        0 -> {
                            showSuccess(result.msg){
                                startActivity<YBReadResultActivity>("detailM" to GsonUtils.toJson(detailM), "readAnswer" to GsonUtils.toJson(result))
                            }
                        }
                        else -> {
                            showError(result.msg)
                        }
                    }

                }, {
                    dismissLoading()
                    // Network or parsing failures show the throwable's message, and the user stays
                    // on the page.
                    showError(it.localizedMessage)
                })
    }

    private fun requestForDetail() {
        showLoading()
        Network.getNormal(Api.readDetail, mapOf("questionnaireForm.qId" to qid), YBReadDetailM::class.java)
                .bindToLifecycle(this)
                .subscribe({ result ->
                    dismissLoading()
                    detailM = result
                    refreshView()
                }, {
                    dismissLoading()
                    showError(it.localizedMessage)
                })
    }

    // MARK: - Private

    private fun refreshView() {
        // The list is rebuilt from scratch on each load, so 3 questions give 5 rows: the header at
        // position 0, the questions at 1 to 3 and the footer at 4.
        mDataList.clear()
        mDataList.add(YBHomeAdapterEntity(0, null))
        mDataList.addAll(detailM?.questionList?.map { YBHomeAdapterEntity(1, it) } ?: emptyList())
        mDataList.add(YBHomeAdapterEntity(2, null))
        mAdapter.notifyDataSetChanged()
    }

    // MARK: - Override

    override fun getLayoutId(): Int = R.layout.activity_read_content
}
