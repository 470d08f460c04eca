/*
 * Shows the current user's withdrawal records in a pull-to-refresh list. initView sets up the
 * adapter first and then fetches the records. Each fetch replaces the contents of dataList, the
 * list the adapter was built on, and then tells the adapter to redraw. Pulling to refresh repeats
 * the same fetch, and both the success and the error path stop the refresh spinner.
 */
package com.solnevia.readperson.main.mine

import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.solnevia.readperson.R
import com.solnevia.readperson.base.YBBaseActivity
import com.solnevia.readperson.config.Api
import com.solnevia.readperson.main.mine.model.YBWithdrawRecordM
import com.solnevia.readperson.utils.YBStorage
import com.solnevia.readperson.utils.network.Network
import com.solnevia.readperson.utils.showError
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import org.jetbrains.anko.dip

class YBWithdrawListActivity : YBBaseActivity() {

    /**
     * The adapter keeps this same list instance, so requestForList clears and refills it in place
     * rather than replacing it.
     */
    private val dataList: MutableList<YBWithdrawRecordM.Item> by lazy { mutableListOf<YBWithdrawRecordM.Item>() }
    private lateinit var mAdapter: BaseQuickAdapter<YBWithdrawRecordM.Item, BaseViewHolder>

    override fun getLayoutId() = R.layout.activity_withdraw_list

    override fun initView() {
        super.initView()
        findViewById<ImageView>(R.id.iv_nav_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_nav_title).text = "提现记录"
        // This must run before requestForList, because the success callback calls mAdapter, which
        // is lateinit and is only assigned in setupAdapter.
        setupAdapter()
        requestForList()
    }

    private fun requestForList() {
        showLoading()
        // bindToLifecycle ties the subscription to the activity lifecycle.
        Network.get(Api.withdrawList, mapOf("userId" to YBStorage.userId), YBWithdrawRecordM::class.java)
            .bindToLifecycle(this)
            .subscribe({
                dismissLoading()
                dataList.clear()
                // If checkResult, resultObject or withdrawList is null, the list ends up empty
                // rather than keeping the old rows.
                dataList.addAll(it.checkResult?.resultObject?.withdrawList ?: listOf())
                mAdapter.notifyDataSetChanged()
                findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
            }, {
                dismissLoading()
                showError(it.localizedMessage)
                // The spinner is finished on failure too, so a failed pull does not leave it
                // spinning.
                findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
            })
    }

    private fun setupAdapter() {
        mAdapter = object : BaseQuickAdapter<YBWithdrawRecordM.Item, BaseViewHolder>(R.layout.item_withdraw_record, dataList) {
            // For example, status 3 maps to index 2, a null status gives -1 and a blank label, and
            // status 6 wraps to index 0. An amount of 25000 shows as 2, because toInt truncates
            // 2.5.
            override fun convert(helper: BaseViewHolder, item: YBWithdrawRecordM.Item?) {
                // approveStatus starts at 1; the amount is shown divided by 10000
                helper.setText(R.id.tv_good_name, item?.memo)
                    .setText(R.id.tv_apply_date, "申请时间：${item?.createTime ?: ""}")
                    .setText(R.id.tv_end_date, "到账时间：${item?.payTime ?: ""}")
                    .setVisible(R.id.tv_end_date, item?.approveStatus == 4)
                    .setText(R.id.tv_status, listOf("待审批", "审批通过", "审批不通过", "提现成功", "提现失败").getOrElse(((item?.approveStatus ?: 0) - 1) % 5) { "" })
                    .setText(R.id.tv_money, ((item?.amount ?: 0f) / 10000).toInt().toString())
            }
        }
        findViewById<RecyclerView>(R.id.rcv_list).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        mAdapter.bindToRecyclerView(findViewById(R.id.rcv_list))
        findViewById<RecyclerView>(R.id.rcv_list).addItemDecoration(HorizontalDividerItemDecoration.Builder(this).color(Color.parseColor("#e5e5e5")).size(dip(1)).build())

        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableRefresh(true)
        // Load-more is off because each request returns the whole list at once.
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableLoadMore(false)
        // Each pull reruns the full request, which replaces the list.
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener { requestForList() }

    }
}
