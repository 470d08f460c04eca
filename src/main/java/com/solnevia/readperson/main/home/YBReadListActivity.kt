/*
 * Shows a paged list of reading questionnaires for the series and grade passed in the launching
 * intent, fetching one page of 20 at a time. Each fetched page is cached in mDataMap by page
 * number. The back and forward buttons and the page picker first change currentPage, then show the
 * cached page if it has rows, or call requestForList. requestForList reads currentPage when its
 * response arrives, so the label, cache and adapter all follow it. While the activity lives it
 * also sets Api.nextReadBlock, which lets another screen ask for the next question id, and
 * onDestroy clears it.
 */
package com.solnevia.readperson.main.home

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.solnevia.readperson.R
import com.solnevia.readperson.base.YBBaseActivity
import com.solnevia.readperson.config.Api
import com.solnevia.readperson.main.home.model.YBReadListM
import com.solnevia.readperson.utils.network.Network
import com.solnevia.readperson.utils.showError
import com.solnevia.readperson.utils.showInfo
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_read_list.*
import org.jetbrains.anko.startActivity

class YBReadListActivity: YBBaseActivity() {

    private lateinit var mAdapter: BaseQuickAdapter<YBReadListM.Questionnaire,  BaseViewHolder>

    var totalPage = 0
    /**
     * Keyed by 1-based page number; a page cached as empty is fetched again on its next visit.
     */
    private var mDataMap = mutableMapOf<Int, List<YBReadListM.Questionnaire>>()
    var currentPage = 1

    private var series: String? = null

    private val pageSize = 20
    private var grade:Int? = null

    override fun getLayoutId() = R.layout.activity_read_list

    override fun initView() {
        super.initView()
        // Read from the "gradle" extra with a default of 0, so grade is never null after this.
        grade = intent.getIntExtra("gradle",0)
        series = intent.getStringExtra("type")
        tv_nav_title.text = "阅读打卡"
        iv_nav_back.setOnClickListener {
            finish()
        }
        tv_current.text = "${currentPage} "


        requestForList()

        ll_pre.setOnClickListener {
            if(currentPage == 1) {
                showInfo("已经是第一页")
                return@setOnClickListener
            }
            // Decremented before any request, so requestForList fetches the earlier page.
            currentPage --
            val list = mDataMap[currentPage]
            if(list != null && list.isNotEmpty()) {
                tv_current.text = "${currentPage} "
                mAdapter.replaceData(list)
            } else {
                requestForList()
            }

        }
        ll_next.setOnClickListener {
            currentPage ++
            if (currentPage > totalPage ) {
                showInfo("已经是最后一页")
                currentPage --
                return@setOnClickListener
            }
            val list = mDataMap[currentPage]
            if(list != null && list.isNotEmpty()) {
                tv_current.text = "${currentPage} "
                mAdapter.replaceData(list)
            } else {
                requestForList()
            }
        }

        mAdapter = object : BaseQuickAdapter<YBReadListM.Questionnaire, BaseViewHolder>(R.layout.item_read_list) {
            override fun convert(helper: BaseViewHolder, item: YBReadListM.Questionnaire?) {
                // Numbering continues across pages: the third row of page 2 shows 2 + 1 + (2 - 1)
                // * 20 = 23.
                helper.setText(R.id.tv_label, item?.title).setText(R.id.tv_number, "${helper.adapterPosition + 1 +((currentPage - 1) * pageSize)}")
            }
        }
        rcv_list.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        mAdapter.bindToRecyclerView(rcv_list)
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val item = mDataMap[currentPage]?.get(position)
            startActivity<YBReadContentActivity>("qid" to item?.qId)
        }

        rl_page.setOnClickListener {
            val builder = QMUIBottomSheet.BottomListSheetBuilder(this)
            // With totalPage 0 the sheet lists no pages.
            for (i in 1..totalPage) {
                builder.addItem(i.toString())
            }
            builder.setTitle("请选择")
            builder.setOnSheetItemClickListener{dialog, _, position, _ ->
                dialog.dismiss()
                // Sheet positions are 0-based and pages are 1-based.
                currentPage = position + 1
                val list = mDataMap[currentPage]
                if (list != null && list.isNotEmpty()) {
                    tv_current.text = "${currentPage} "
                    mAdapter.replaceData(list)
                } else {
                    requestForList()
                }
            }
            builder.build().show()
        }

        // Hands back the qid after the given one, loading the next page if needed; -1 when there is none
        Api.nextReadBlock = { qid,  callback ->
            val readModels = mDataMap[currentPage]
            if (readModels != null) {
                // Only the current page is searched, so a qid from any other page gives -1.
                val index = readModels.indexOfFirst { it.qId == qid }
                if (index == -1) {
                    callback(-1)
                } else if (index < readModels.size - 1) {
                    callback(readModels[index + 1].qId ?: -1)
                } else if (currentPage < totalPage) {
                    // This also moves the visible list to the next page while the hook answers.
                    currentPage += 1
                    requestForList {
                        val nextList = mDataMap[currentPage]
                        callback(nextList?.firstOrNull()?.qId ?: -1)
                    }
                } else {
                    callback(-1)
                }
            }else {
                callback(-1)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the hook stops later calls from reaching this finished activity.
        Api.nextReadBlock = null
    }

    fun requestForList(complete:(() -> Unit)? = null){
        showLoading()
        // bindToLifecycle ends the subscription with the activity's lifecycle, so neither consumer
        // runs after that.
        Network.get(Api.readList, mapOf("series" to series, "grade" to grade,"pageNo" to currentPage,"pageSize" to pageSize), YBReadListM::class.java)
                .bindToLifecycle(this)
                .subscribe(Consumer {
                    dismissLoading()
                    tv_current.text = "${currentPage} "
                    // Rounds up: a rowCount of 41 gives (41 + 19) / 20 = 3 pages, and a missing
                    // rowCount gives 0.
                    totalPage = ((it.checkResult?.resultObject?.rowCount?: 0) + pageSize - 1)/ pageSize
                    // The page is stored under currentPage as it stands when the response arrives.
                    // A missing list is cached as empty.
                    mDataMap[this.currentPage] = it.checkResult?.resultObject?.questionnaireList?: listOf()
                    mAdapter.replaceData(mDataMap[currentPage] ?: listOf())
                    complete?.invoke()
                }, Consumer {
                    dismissLoading()
                    showError(it.localizedMessage)
                    // The page has already changed: it shows with no rows, and the hook's callback gets -1.
                    tv_current.text = "${currentPage} "
                    mAdapter.replaceData(mDataMap[currentPage] ?: listOf())
                    // complete also runs on failure, so a waiting nextReadBlock callback still
                    // gets an answer.
                    complete?.invoke()
                })
    }
}
