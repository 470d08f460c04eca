/*
 * Shows the current user's activities of type 3 in a pull-to-refresh list, and reloads the list
 * each time the page appears or is pulled. requestForList parses the result into dataList, which
 * backs the adapter. Each row's buttons open the detail screen or the fans list. For an activity
 * with enough help, a button opens the address list for a result instead. The chosen address id
 * and the remembered currentId are then sent to the pickup endpoint, and the list reloads. The
 * pick button must set currentId before the address result arrives.
 */
package com.solnevia.readperson.main.mine.fragment

import android.content.Intent
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.GsonUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.solnevia.readperson.R
import com.solnevia.readperson.base.YBBasePageFragment
import com.solnevia.readperson.config.Api
import com.solnevia.readperson.main.mine.YBMaterialDetailActivity
import com.solnevia.readperson.main.mine.YBMyWxActFansListActivity
import com.solnevia.readperson.main.mine.model.YBPopularImageM
import com.solnevia.readperson.main.mine.setting.YBAddressListActivity
import com.solnevia.readperson.utils.YBStorage
import com.solnevia.readperson.utils.loadImageUrl
import com.solnevia.readperson.utils.showError
import com.solnevia.readperson.utils.showSuccess
import com.solnevia.readperson.utils.network.Network
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import kotlinx.android.synthetic.main.fragment_my_act.*
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivity
import org.json.JSONArray

class YBMyWxActFragment : YBBasePageFragment() {
    private lateinit var mAdapter: BaseQuickAdapter<YBPopularImageM, BaseViewHolder>
    val dataList = arrayListOf<YBPopularImageM>()
    /**
     * Sent as the status filter of every list request; it stays empty unless assigned elsewhere.
     */
    var status = ""

    override fun initView() {
        super.initView()
        mAdapter = object : BaseQuickAdapter<YBPopularImageM, BaseViewHolder>(R.layout.item_my_wx_act, dataList) {
            override fun convert(helper: BaseViewHolder, item: YBPopularImageM?) {
                // A null item or null status counts as 0, so both the detail and pick buttons are
                // hidden for it.
                val itemStatus = item?.status ?: 0
                helper
                        .addOnClickListener(R.id.btn_detail, R.id.btn_pick, R.id.btn_person)
                        .setText(R.id.tv_num, "已助力人数：${item?.helptotal ?: 0}")
                        .setText(R.id.tv_status, when(item?.status) {
                            1 -> "进行中"
                            2 -> "待处理"
                            3 -> "已完成"
                            4 -> "确认收货"
                            5 -> "已失效"
                            else -> ""
                        })
                        .setText(R.id.tv_title, item?.title)
                        .setGone(R.id.btn_detail, itemStatus in 2..4)
                        .setGone(R.id.btn_pick, itemStatus == 1 && (item?.helptotal ?: 0) >= (item?.userCount ?: 0))
                helper.getView<ImageView>(R.id.iv_image)?.apply {
                    loadImageUrl(Api.imageUrl(item?.poster))
                }
            }
        }
        rcv_list.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        mAdapter.bindToRecyclerView(rcv_list)
        mAdapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.btn_detail -> {
                    requireActivity().startActivity<YBMaterialDetailActivity>(
                            "ID" to dataList[position].id, "isWxAct" to true)
                }
                R.id.btn_person -> {
                    requireActivity().startActivity<YBMyWxActFansListActivity>("id" to dataList[position].id)
                }
                R.id.btn_pick -> {
                    // Kept in a field because the address result comes back in onActivityResult,
                    // which no longer knows which row was tapped. A null id becomes 0.
                    currentId = dataList[position].id ?: 0
                    QMUIDialog.MessageDialogBuilder(context)
                        .setTitle("提醒")
                        .setMessage("确认前往填写地址？")
                        .addAction("确定") { dialog, _ ->
                            dialog.dismiss()
                            // onActivityResult acts on request code 10003 only when the result
                            // code is 10002.
                            startActivityForResult(requireActivity().intentFor<YBAddressListActivity>("ISCHOOSE" to true), 10003)
                        }
                        .addAction("取消") { dialog, _ ->
                            dialog.dismiss()
                        }
                        .show()
                }
            }
        }
        mAdapter.setOnItemClickListener { _, _, position ->
            startNext(position)
        }
        mAdapter.setEmptyView(R.layout.item_no_data, rcv_list)
        refresh_layout.setEnableLoadMore(false)
        refresh_layout.setOnRefreshListener {
            requestForList()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_my_act
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // An address was chosen in the address list; claim the reward with it
        if (resultCode == 10002 && requestCode == 10003) {
            // If the intent or its extra is missing, the address id becomes 0 and is still sent.
            currentAddressId = data?.getIntExtra("ID", 0) ?: 0
            requestToPickUp()
        }
    }

    private var currentId = 0
    private var currentAddressId = 0
    /**
     * Reads currentId and currentAddressId, so it must run after both are set. On success it shows
     * the server message, then refreshes the list from the dialog callback.
     */
    private fun requestToPickUp() {
        showLoading()
        val params = mapOf("userId" to YBStorage.userId,
                "uActivityId" to currentId, "addressId" to currentAddressId)
        Network.get(Api.wxPickup, params, Any::class.java)
                .bindToLifecycle(this)
                .subscribe({
                    dismissLoading()
                    // Falls back to the default success text when the server gives no message.
                    showSuccess(it.checkResult?.resultMessage ?: "领取成功") {
                        requestForList()
                    }
                }, {
                    dismissLoading()
                    showError(it.localizedMessage)
                })
    }

    private fun startNext(position: Int) {
        val model = dataList[position]
        // Row taps follow the same rule as the detail button. A null status is not in 2..4, so the
        // tap does nothing.
        if (model.status in 2..4) {
            requireActivity().startActivity<YBMaterialDetailActivity>(
                    "ID" to model.id, "isWxAct" to true)
        }
    }

    override fun willAppear() {
        super.willAppear()
        // Runs on every appearance, so returning from the detail or pickup flow shows fresh data.
        requestForList()
    }

    internal fun requestForList() {
        showLoading()
        val params = mapOf("userId" to YBStorage.userId,
                "status" to status, "activityType" to 3)
        Network.get(Api.popularList, params, String::class.java)
                .bindToLifecycle(this)
                .subscribe({
                    dismissLoading()
                    // Cleared only on success, so a failed request leaves the old rows on screen.
                    dataList.clear()
                    val resultObject = it.checkResult?.resultObject
                    // A null result, or one that is not a JSON array, gives an empty array. The
                    // list then ends empty and the empty view shows.
                    val array = if (resultObject?.startsWith("[") == true) {
                        JSONArray(resultObject)
                    } else {
                        JSONArray()
                    }
                    if (array.length() > 0) {
                        val firstElement = array.optJSONObject(0)
                        // Only the first array element is read, and only its myActivity array
                        // becomes list rows.
                        val myActivityJson = firstElement?.optJSONArray("myActivity")?.toString()
                        val list = GsonUtils.fromJson<List<YBPopularImageM>>(myActivityJson, GsonUtils.getListType(YBPopularImageM::class.java))
                        dataList.addAll(list)
                    }
                    mAdapter.notifyDataSetChanged()
                    // Ends the pull-down indicator. The error branch passes false to mark the
                    // refresh as failed.
                    refresh_layout.finishRefresh(true)
                }, {
                    dismissLoading()
                    showError(it.localizedMessage)
                    refresh_layout.finishRefresh(false)
                })
    }
}
