/*
 * Shows the current user's saved addresses, fetched from the server, in a list, and in choose mode
 * returns the tapped address's id to the caller. initView wires the bottom button, the adapter and
 * the divider, then calls requestForList. requestForList refills dataList, which is the adapter's
 * own data, and notifies the adapter. onActivityResult calls requestForList again when the address
 * editor reports result 1002 for request 1001.
 */
package com.solnevia.readperson.main.mine.setting

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.GsonUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.exoplayer2.util.ColorParser
import com.solnevia.readperson.R
import com.solnevia.readperson.base.YBBaseActivity
import com.solnevia.readperson.config.Api
import com.solnevia.readperson.main.mine.model.YBMyAddressListM
import com.solnevia.readperson.utils.YBStorage
import com.solnevia.readperson.utils.network.Network
import com.solnevia.readperson.utils.showError
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import kotlinx.android.synthetic.main.activity_normal_recyclerview.*
import org.jetbrains.anko.startActivityForResult

class YBAddressListActivity : YBBaseActivity() {

    /**
     * The adapter is built on this same list object, so it must be cleared and refilled in place;
     * assigning a new list would leave the adapter showing stale rows.
     */
    private val dataList: MutableList<YBMyAddressListM> = mutableListOf()

    private lateinit var mAdapter: BaseQuickAdapter<YBMyAddressListM, BaseViewHolder>

    /**
     * Comes from the ISCHOOSE extra and defaults to false, in which case tapping a row does
     * nothing.
     */
    private var isChoose = false

    override fun getLayoutId(): Int = R.layout.activity_normal_recyclerview

    override fun initView() {
        super.initView()

        iv_nav_back.setOnClickListener { finish() }

        isChoose = intent.getBooleanExtra("ISCHOOSE", false)

        tv_nav_title.text = "收货地址"
        btn_bottom.visibility = View.VISIBLE
        btn_bottom.text = "新增收货地址"

        btn_bottom.setOnClickListener {
            // An empty ADDRESS opens the editor for a new address. Request code 1001 must match the
            // check in onActivityResult for the list to reload.
            startActivityForResult<YBAddressEditActivity>(
                1001,
                Pair("ADDRESS", "")
            )
        }

        mAdapter = object : BaseQuickAdapter<YBMyAddressListM, BaseViewHolder>(R.layout.item_address_list, dataList) {

            override fun convert(helper: BaseViewHolder, item: YBMyAddressListM?) {
                // Null name or phone is passed straight to setText, while the address line joins
                // province, city, area and address with each null read as empty; e.g. province
                // null, city "A", area "B", address "1" shows "AB1".
                helper.setText(R.id.title, item?.name)
                    .setText(R.id.sub_title, item?.phone)
                    .setText(R.id.tv_address, "${item?.province ?: ""}${item?.city ?: ""}${item?.area ?: ""}${item?.address ?: ""}")
            }
        }

        rcv_normal.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        mAdapter.bindToRecyclerView(rcv_normal)
        mAdapter.setOnItemClickListener { _, _, position ->
            if (isChoose) {
                // Returns result code 10002 with the tapped row's id under ID, sending 0 when the
                // id is null.
                this@YBAddressListActivity.setResult(10002, Intent().putExtra("ID", dataList[position].id ?: 0))
                finish()
            }
        }

        rcv_normal.addItemDecoration(
            HorizontalDividerItemDecoration.Builder(this)
                .size(1)
                .color(ColorParser.parseCssColor("#dcdcdc"))
                .build()
        )

        // Both pull gestures are off, so the list changes only through requestForList.
        refresh_layout.apply {
            setEnableLoadMore(false)
            setEnableRefresh(false)
        }

        requestForList()
    }

    private fun requestForList() {

        showLoading()

        Network.get(
            Api.getAddressList,
            mapOf("userId" to YBStorage.userId),
            String::class.java
        ).bindToLifecycle(this).subscribe({

            dismissLoading()

            // Clearing first makes a reload replace the rows instead of appending to them.
            dataList.clear()

            // resultObject is handled as JSON text: a null value, or text not starting with "[",
            // is parsed as "[]" and gives an empty list, so Gson only receives array text.
            dataList.addAll(
                GsonUtils.fromJson(
                    it.checkResult?.resultObject?.let { result: String ->
                        if (result.startsWith("[")) {
                            result
                        } else {
                            "[]"
                        }
                    } ?: "[]",
                    GsonUtils.getListType(YBMyAddressListM::class.java)
                )
            )

            mAdapter.notifyDataSetChanged()

        }, {

            // On failure the previous rows stay in dataList and only the error message is shown.
            dismissLoading()
            showError(it.localizedMessage)
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)

        // Other result codes, such as leaving the editor without a 1002 result, skip the reload.
        if (requestCode == 1001 && resultCode == 1002) {
            requestForList()
        }
    }
}
