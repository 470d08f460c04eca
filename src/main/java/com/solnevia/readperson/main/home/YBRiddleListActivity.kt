/*
 * Lists the riddle titles of one category and opens YBRiddleAnswerActivity for the tapped riddle.
 * mDataList is the adapter's own backing list, so requests change it in place and then tell the
 * adapter to redraw. Pages are fetched with the last loaded riddle's id as a cursor. Load-more
 * appends the next page, and pull-to-refresh clears the list first so the request starts from the
 * beginning. The endpoint and parameter names depend on pageType, and the same value is passed on
 * to the answer screen.
 */
package com.solnevia.readperson.main.home

import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.GsonUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.solnevia.readperson.R
import com.solnevia.readperson.base.YBBaseActivity
import com.solnevia.readperson.config.Api
import com.solnevia.readperson.main.home.model.YBRiddleListM
import com.solnevia.readperson.main.home.model.YBRiddleTypeM
import com.solnevia.readperson.utils.network.Network
import com.solnevia.readperson.utils.showError
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import kotlinx.android.synthetic.main.activity_riddle_list.*

import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

class YBRiddleListActivity: YBBaseActivity() {

    /**
     * Assigned in setupAdapter, so it must not be used before initView reaches that call.
     */
    private lateinit var mAdapter: BaseQuickAdapter<YBRiddleListM.Riddle, BaseViewHolder>
    private var pageType = 0
    private var typeData: YBRiddleTypeM.Riddle? = null

    /**
     * Given to the adapter as its data, so it must be mutated in place and never reassigned.
     */
    private var mDataList = mutableListOf<YBRiddleListM.Riddle>()

    override fun initView() {
        super.initView()
        iv_nav_back.setOnClickListener { finish() }

        pageType = intent.getIntExtra("pageType", 0)
        // The category whose classid filters every request, and whose title fills the toolbar.
        typeData = GsonUtils.fromJson(intent.getStringExtra("model"), YBRiddleTypeM.Riddle::class.java)

        tv_nav_title.text = typeData?.classtitle
        // Only this first load shows the blocking loading dialog. Refresh and load-more rely on
        // the refresh layout's own indicator.
        requestForList(true)

        refresh_layout.setOnRefreshListener {
            // With the list empty, lastOrNull is null, so no cursor is sent and the first page
            // comes back.
            mDataList.clear()
            requestForList(false)
        }

        refresh_layout.setOnLoadMoreListener {
            requestForList(false)
        }

        setupAdapter()
    }

    private fun setupAdapter() {
        mAdapter = object: BaseQuickAdapter<YBRiddleListM.Riddle, BaseViewHolder>(
                R.layout.item_riddle_list, mDataList){
            override fun convert(helper: BaseViewHolder, item: YBRiddleListM.Riddle?) {
                helper.setText(R.id.tv_title, item?.title)
            }
        }
        rcv_list.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        mAdapter.bindToRecyclerView(rcv_list)
        rcv_list.addItemDecoration(HorizontalDividerItemDecoration.Builder(this)
                .size(dip(1)).color(ColorUtils.getColor(R.color.line)).build())

        // The tapped riddle is serialized to JSON under "currentData", and pageType is passed
        // along so the answer screen queries the same endpoint.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            startActivity<YBRiddleAnswerActivity>("pageType" to pageType,
                    "currentData" to GsonUtils.toJson(mDataList[position]))
        }
    }

    /**
     * Builds a cursor query for the current category and appends the returned page to mDataList.
     * withLoading decides whether the loading dialog is shown and dismissed.
     */
    private fun requestForList(withLoading: Boolean){
        if (withLoading){ showLoading() }
        val single = if (pageType == 0){
            Network.get(Api.getRiddles, mutableMapOf<String, Any?>("commomForm.classid" to typeData?.classid)
                    .apply {
                        // Example: if the last loaded riddle has id 40, the request asks for
                        // riddles after 40, and with an empty list the parameter is omitted.
                        if (mDataList.lastOrNull() != null){
                            this["commomForm.id"] = mDataList.lastOrNull()?.id
                        }
                    }, YBRiddleListM::class.java)
        }else{
            // Unlike getRiddles, this endpoint takes a page size of 30 and unprefixed parameter
            // names.
            Network.get(Api.getWSList, mutableMapOf<String, Any?>("classid" to typeData?.classid, "pagecount" to 30)
                    .apply {
                        if (mDataList.lastOrNull() != null){
                            this["id"] = mDataList.lastOrNull()?.id
                        }
                    }, YBRiddleListM::class.java)
        }

        // The subscription is bound to the activity lifecycle, so a reply that arrives after the
        // screen is gone does not reach the views.
        single.bindToLifecycle(this)
                .subscribe ({ result ->
                    if (withLoading){ dismissLoading() }
                    this.mDataList.addAll(result.checkResult?.resultObject?.riddlesList ?: emptyList())
                    mAdapter.notifyDataSetChanged()
                    // The same callback serves both refresh and load-more and does not track which
                    // one started, so both are finished.
                    refresh_layout.finishRefresh()
                    refresh_layout.finishLoadMore()
                }, {
                    if (withLoading){ dismissLoading() }
                    showError(it.localizedMessage)
                    // A refresh has already emptied the list, so the rows shown must follow it.
                    mAdapter.notifyDataSetChanged()
                    // Passing false marks the load-more and refresh as failed rather than
                    // successful.
                    refresh_layout.finishLoadMore(false)
                    refresh_layout.finishRefresh(false)
                })
    }

    override fun getLayoutId() = R.layout.activity_riddle_list

}
