/*
 * Shows a list of customer-service contacts, each with a title, a WeChat number and an image,
 * fetched from the server once when the screen is set up. initView starts the request, then builds
 * an adapter over the shared list and binds it to the recycler view. The response later refills
 * that same list and notifies the adapter. Tapping an entry's copy area puts its WeChat number on
 * the clipboard.
 */
package com.solnevia.readperson.main.mine

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.solnevia.readperson.R
import com.solnevia.readperson.base.YBBaseActivity
import com.solnevia.readperson.config.Api
import com.solnevia.readperson.main.mine.model.YBCusServiceM
import com.solnevia.readperson.utils.loadImageUrl
import com.solnevia.readperson.utils.network.Network
import com.solnevia.readperson.utils.showError
import com.solnevia.readperson.utils.showInfo
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import kotlinx.android.synthetic.main.activity_customer_service.*

class YBCustomerServiceActivity : YBBaseActivity() {

    // Assigned in initView after requestForInfo has been started; the request's success callback
    // calls notifyDataSetChanged on it.
    private lateinit var mAdapter: BaseQuickAdapter<YBCusServiceM.Customer, BaseViewHolder>
    // Cleared and refilled in place by requestForInfo. The copy handler reads it by the tapped
    // position.
    private var list = mutableListOf<YBCusServiceM.Customer>()

    override fun initView() {
        super.initView()
        requestForInfo()

        iv_nav_back.setOnClickListener { finish() }
        tv_nav_title.text = "客服"

        // The adapter is given list as its data, and requestForInfo only changes list in place, so
        // the adapter and the copy handler both work on this same instance.
        mAdapter = object : BaseQuickAdapter<YBCusServiceM.Customer, BaseViewHolder>(R.layout.item_cus_service, list) {
            override fun convert(helper: BaseViewHolder, item: YBCusServiceM.Customer?) {
                helper.setText(R.id.tv_title, item?.title)
                    .setText(R.id.tv_wx_number, item?.wechatNum)
                    .addOnClickListener(R.id.ll_copy)
                // Null fields leave the text empty; the image URL is built by Api.imageUrl from
                // the item's imgPath.
                helper.getView<ImageView>(R.id.iv_code).loadImageUrl(Api.imageUrl(item?.imgPath))
            }
        }
        rcv_list.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        mAdapter.bindToRecyclerView(rcv_list)
        // Copies the WeChat number of the tapped entry to the clipboard
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // A missing wechatNum copies an empty string instead of failing.
            clipboard.primaryClip = ClipData.newPlainText("Label", list[position].wechatNum ?: "")
            showInfo("复制成功")
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_customer_service
    }

    private fun requestForInfo() {
        showLoading()
        // On success the list is replaced by customerList, or emptied if any step of the response
        // chain is null; on failure the previous list stays and the error message is shown.
        // bindToLifecycle ties the subscription to this activity's lifecycle.
        Network.get(Api.customerService, mapOf("partenCode" to Api.partenCode), YBCusServiceM::class.java)
            .bindToLifecycle(this)
            .subscribe({
                dismissLoading()
                list.clear()
                list.addAll(it.checkResult?.resultObject?.customerList ?: emptyList())
                mAdapter.notifyDataSetChanged()
            }, {
                dismissLoading()
                showError(it.localizedMessage)
            })
    }
}
