/*
 * Shows the stored user's goods orders as cards with an image, title, quantity, summary and
 * completion time, each with a detail button that opens YBMaterialDetailActivity. It follows the
 * download list's flow: initView builds the adapter over dataList and the list view, then initData
 * calls requestForList. Its success handler keeps orders with gift type 1, appends them and
 * refreshes the adapter. The handler uses the lateinit adapter, so initView must run first, and
 * clicks look up dataList by adapter position.
 */
package com.solnevia.readperson.main.mine.fragment

import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.GsonUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.solnevia.readperson.R
import com.solnevia.readperson.base.YBBasePageFragment
import com.solnevia.readperson.config.Api
import com.solnevia.readperson.main.mine.YBMaterialDetailActivity
import com.solnevia.readperson.main.mine.model.YBMyOrderM
import com.solnevia.readperson.utils.YBStorage
import com.solnevia.readperson.utils.loadImageUrl
import com.solnevia.readperson.utils.network.Network
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import kotlinx.android.synthetic.main.fragment_my_goods.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.support.v4.startActivity

class YBMyGoodsFragment : YBBasePageFragment() {

    /**
     * The adapter renders this list, and the click handler reads it at the tapped row's position;
     * it grows only through addAll in requestForList.
     */
    private val dataList = mutableListOf<YBMyOrderM>()
    /**
     * Assigned in initView and then used by the success handler below.
     */
    private lateinit var adapter:BaseQuickAdapter<YBMyOrderM, BaseViewHolder>

    override fun getLayoutId(): Int {
        return R.layout.fragment_my_goods
    }

    override fun initView() {
        super.initView()
        adapter = object : BaseQuickAdapter<YBMyOrderM, BaseViewHolder>(R.layout.item_my_goods, dataList) {
            override fun convert(helper: BaseViewHolder, item: YBMyOrderM?) {
                // btn_detail is the only child registered for clicks. The quantity gets an x
                // prefix, so orderNum 3 shows "x3". The image is loaded from the URL that
                // Api.imageUrl builds from icon2.
                helper.addOnClickListener(R.id.btn_detail).setText(R.id.title,item?.commodity?.title).setText(R.id.num,"x"+item?.orderNum?.toString()).setText(R.id.content,item?.commodity?.simpleText).setText(R.id.time,item?.completeTime).getView<ImageView>(R.id.image).loadImageUrl(Api.imageUrl(item?.commodity?.icon2))
            }
        }
        rcv_list.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // A 10 dp gap is converted to pixels by dip() on the activity, so it scales with screen
        // density; requireActivity throws if the fragment is not attached.
        rcv_list.addItemDecoration(
                HorizontalDividerItemDecoration.Builder(context)
                        .size(requireActivity().dip(10))
                        .colorResId(R.color.bg_f0f0f0)
                        .build())
        adapter.bindToRecyclerView(rcv_list)
        // There is no check on view.id, because btn_detail is the only registered child. The extra
        // is the order's own id, not its commodity id.
        adapter.setOnItemChildClickListener { adapter, view, position ->
            startActivity<YBMaterialDetailActivity>("ID" to dataList[position].id)
        }
    }

    override fun initData() {
        super.initData()
        requestForList()
    }

    private fun requestForList() {
        // dismissLoading is called in both the success and the error callback, which balances this
        // call.
        showLoading()
        Network.get(Api.getMyOrders, mapOf(
                "userId" to YBStorage.userId
        ), String::class.java)
                .bindToLifecycle(this)
                .subscribe({
                    dismissLoading()
                    // A payload that is not a JSON array is treated as an empty list
                    val json = it.checkResult?.resultObject?.run {
                        when {
                            // For example, "[{...}]" is kept, while an object or plain text
                            // becomes "[]" and yields no rows.
                            startsWith("[") -> this
                            else -> "[]"
                        }
                    } ?: ""
                    // A list type built for YBMyOrderM makes Gson produce order objects rather
                    // than generic maps.
                    val list = GsonUtils.fromJson<MutableList<YBMyOrderM>>(json,
                            GsonUtils.getListType(YBMyOrderM::class.java))

                    // Goods are the orders with gift type 1
                    dataList.addAll(list.filter { it.giftType == 1 })
                    // Redraws every row after the append, which shows the new orders.
                    adapter.notifyDataSetChanged()
                }, {
                    dismissLoading()
                })
    }
}
