/*
 * Shows the user's activity list in a pull-to-refresh RecyclerView. initData sends the first
 * request, and each pull sends it again; a successful response clears and refills dataList, which
 * the adapter holds by reference. Each row takes its status text either from its end time or from
 * the win state of its first detail. A tap on a row or on its detail button goes through
 * startNext, which picks one of three screens from the promoter's win state and the gift type.
 */
package com.solnevia.readperson.main.mine.fragment

import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.solnevia.readperson.R
import com.solnevia.readperson.base.YBBasePageFragment
import com.solnevia.readperson.config.Api
import com.solnevia.readperson.main.exchange.YBDownloadActivity
import com.solnevia.readperson.main.mine.YBMaterialDetailActivity
import com.solnevia.readperson.main.mine.model.YBMyActivityM
import com.solnevia.readperson.main.task.YBFreeGetActivity
import com.solnevia.readperson.utils.YBStorage
import com.solnevia.readperson.utils.loadImageUrl
import com.solnevia.readperson.utils.network.Network
import com.solnevia.readperson.utils.showError
import com.solnevia.readperson.utils.toStatusName
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import org.jetbrains.anko.internals.AnkoInternals

class YBMyActFragment : YBBasePageFragment() {
    /**
     * Sent unchanged as the "status" query parameter on every request, so it must be set before
     * initData runs; when unset, an empty string is sent.
     */
    var status = ""
    private val dataList = mutableListOf<YBMyActivityM.MyActivity>()
    private lateinit var mAdapter: BaseQuickAdapter<YBMyActivityM.MyActivity, BaseViewHolder>

    override fun getLayoutId(): Int {
        return R.layout.fragment_my_act
    }

    override fun initView() {
        super.initView()
        // The adapter is given dataList itself, so requestForList has to clear and refill this
        // same list rather than assign a new one.
        mAdapter = object : BaseQuickAdapter<YBMyActivityM.MyActivity, BaseViewHolder>(R.layout.item_my_act, dataList){
            override fun convert(helper: BaseViewHolder, item: YBMyActivityM.MyActivity?) {
                val endTime = TimeUtils.string2Date(item?.activity?.endTime ?: "", "yyyy-MM-dd HH:mm:ss")
                // If endTime is missing or does not parse, the time falls back to 0, which is
                // before now, so the row gets the expired label and the grey text colour.
                val timeStatus: String? = if ((endTime?.time ?: 0L) < System.currentTimeMillis()) "已失效" else "进行中"
                if (timeStatus == "已失效")
                    helper.setTextColor(R.id.tv_status, ColorUtils.getColor(R.color.text_666))
                else
                    helper.setTextColor(R.id.tv_status, ColorUtils.getColor(R.color.nav_blue))
                // Status 1 shows the time-based state, otherwise the win state of the first detail
                helper.setGone(R.id.btn_create, item?.type == 1)
                        .addOnClickListener(R.id.btn_detail)
                        .setGone(R.id.btn_join, item?.type != 1)
                        .setText(R.id.tv_activity_name, item?.activity?.title)
                        .setText(R.id.tv_material_name, item?.commodity?.simpleText)
                        .setText(R.id.tv_status, if (item?.status == 1) timeStatus else item?.activityDetailList?.firstOrNull()?.winState?.toString().toStatusName())
                        .setText(R.id.tv_lesson_name, item?.commodity?.title)
                        .setText(R.id.tv_lesson_num, "x1")
                // The image uses the commodity's icon1 and falls back to the dataManagerment icon
                // when icon1 is null.
                helper.getView<ImageView>(R.id.iv_image)?.let {
                    it.loadImageUrl(Api.imageUrl(item?.commodity?.icon1 ?: item?.dataManagerment?.icon))
                }
            }
        }
        view!!.findViewById<RecyclerView>(R.id.rcv_list).layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        mAdapter.bindToRecyclerView(view!!.findViewById<RecyclerView>(R.id.rcv_list))
        // A tap on the detail button and a tap on the whole row lead to the same startNext call
        // for that position.
        mAdapter.setOnItemChildClickListener { adapter, view, position -> startNext(position) }
        mAdapter.setOnItemClickListener { adapter, view, position -> startNext(position) }
        // The empty layout shows whenever dataList is empty after a notify, which includes a
        // response with no result object.
        mAdapter.setEmptyView(R.layout.item_no_data, view!!.findViewById<RecyclerView>(R.id.rcv_list))
        view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener {
            requestForList()
        }
        // Load-more is off because one request returns the whole list.
        view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableLoadMore(false)
    }

    private fun startNext(position: Int) {
        // The first detail with isPromoter == 1 is checked. If no such detail exists, or its
        // winState is not 3, the free-get screen opens. For example, winState 3 with giftType 2
        // opens the download screen with the dataManagerment id. winState 3 with giftType 1 opens
        // the material detail screen with the orderId.
        if (dataList[position].activityDetailList?.firstOrNull { it.isPromoter == 1 }?.winState != 3){
            AnkoInternals.internalStartActivity(requireActivity(), YBFreeGetActivity::class.java,
                    arrayOf("ID" to dataList[position].activityId?.toString(),
                            "TYPE" to dataList[position].type))
        }else if (dataList[position].activity?.giftType != 1){
            AnkoInternals.internalStartActivity(requireActivity(), YBDownloadActivity::class.java,
                    arrayOf("ID" to dataList[position].dataManagerment?.id?.toString()))
        }else{
            AnkoInternals.internalStartActivity(requireActivity(), YBMaterialDetailActivity::class.java,
                    arrayOf("ISACTIVITY" to true, "ID" to dataList[position].orderId))
        }
    }

    override fun initData() {
        super.initData()
        requestForList()
    }

    private fun requestForList(){
        showLoading()
        Network.get(Api.myActivityList, mapOf("userId" to YBStorage.userId, "status" to status, "type" to 1),
                YBMyActivityM::class.java)
                .bindToLifecycle(this)
                .subscribe ({
                    dismissLoading()
                    dataList.clear()
                    // The request already sends type 1, but items of any other type are still
                    // dropped here. A null result at any level yields an empty list.
                    dataList.addAll(it.checkResult?.resultObject?.myActivity?.filter { it.type == 1 } ?: listOf())
                    mAdapter.notifyDataSetChanged()
                    // This ends the pull-to-refresh animation. On the first load from initData, no
                    // refresh is running.
                    view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh(true)
                }) {
                    dismissLoading()
                    // On failure dataList is left as it was, so the rows from the last successful
                    // load stay on screen.
                    view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh(false)
                    showError(it.localizedMessage)
                }
    }

}
