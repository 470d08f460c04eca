/*
 * Shows the stored user's download orders in a list, where each row has a button that opens
 * YBDownloadActivity for that order's commodity. initView builds the adapter over dataList and
 * sets up the list view. initData then calls requestForList, which fetches the orders for
 * YBStorage.userId, keeps those with gift type 2, appends them to dataList and refreshes the
 * adapter. The adapter renders dataList and the click handler reads it by adapter position, so
 * both depend on rows and list entries sharing indices.
 */
package com.solnevia.readperson.main.mine.fragment

import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.GsonUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.solnevia.readperson.R
import com.solnevia.readperson.base.YBBasePageFragment
import com.solnevia.readperson.config.Api
import com.solnevia.readperson.main.exchange.YBDownloadActivity
import com.solnevia.readperson.main.mine.model.YBMyOrderM
import com.solnevia.readperson.utils.YBStorage
import com.solnevia.readperson.utils.network.Network
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import kotlinx.android.synthetic.main.fragment_my_download.*
import org.jetbrains.anko.support.v4.startActivity

class YBMyDownloadFragment : YBBasePageFragment() {

    /**
     * Rows and entries share indices, so the click handler can index this list by adapter
     * position; the shown code only adds to it, in requestForList.
     */
    private val dataList = mutableListOf<YBMyOrderM>()
    /**
     * Set in initView and used by the success handler of requestForList, so initView must run
     * before any response is handled.
     */
    private lateinit var adapter:BaseQuickAdapter<YBMyOrderM, BaseViewHolder>

    override fun getLayoutId(): Int {
        return R.layout.fragment_my_download
    }

    override fun initView() {
        super.initView()

        adapter = object : BaseQuickAdapter<YBMyOrderM, BaseViewHolder>(R.layout.item_my_download, dataList) {
            override fun convert(helper: BaseViewHolder, item: YBMyOrderM?) {
               // Shows the nested title, or nothing when the item or its dataManagerment is null,
               // and registers btn_click so taps reach the item-child listener.
               helper.setText(R.id.title,item?.dataManagerment?.title).addOnClickListener(R.id.btn_click)
            }
        }

        rcv_list.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rcv_list.addItemDecoration(
                HorizontalDividerItemDecoration.Builder(context)
                        .size(1)
                        .colorResId(R.color.line)
                        .build())
        adapter.bindToRecyclerView(rcv_list)
        adapter.setOnItemChildClickListener { adapter, view, position ->
            when(view.id){
                R.id.btn_click -> {
                    // Passes commodityId as a String extra under "ID"; a null commodityId sends a
                    // null extra.
                    startActivity<YBDownloadActivity>("ID" to dataList[position].commodityId?.toString())
                }
            }
        }
    }

    override fun initData() {
        super.initData()

        requestForList()
    }

    private fun requestForList() {
        showLoading()
        // bindToLifecycle stops this stream at the matching lifecycle event of the fragment, so
        // the callbacks do not outlive it.
        Network.get(Api.getMyOrders, mapOf(
                "userId" to YBStorage.userId
        ), String::class.java)
                .bindToLifecycle(this)
                .subscribe({
                    // Both callbacks call dismissLoading, which keeps the indicator from
                    // showShowLoading staying up on either outcome.
                    dismissLoading()
                    // A payload that is not a JSON array is treated as an empty list
                    val json = it.checkResult?.resultObject?.run {
                        when {
                            // For example, "[{...}]" is parsed as is, while "{}" becomes "[]"; a
                            // null result object falls through to the empty string below.
                            startsWith("[") -> this
                            else -> "[]"
                        }
                    } ?: ""
                    val list = GsonUtils.fromJson<MutableList<YBMyOrderM>>(json,
                            GsonUtils.getListType(YBMyOrderM::class.java))

                    // Downloads are the orders with gift type 2
                    dataList.addAll(list.filter { it.giftType == 2 })
                    // A full refresh after the append, because the adapter is not told about
                    // changes to dataList on its own.
                    adapter.notifyDataSetChanged()
                }, {
                    dismissLoading()
                })
    }
}
