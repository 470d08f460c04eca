/*
 * Shows the shipping address, tracking number and goods of one order, fetched from one of three
 * endpoints chosen by the launch extras. initView reads the ID and two flags, wires the back and
 * copy clicks, and then calls requestForDetail. requestForDetail parses the response into one of
 * order, actOrder or wxActOrder and then calls refreshView. refreshView and the copy handler use
 * the same flags to decide which model to read.
 */
package com.solnevia.readperson.main.mine

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import com.blankj.utilcode.util.GsonUtils
import com.solnevia.readperson.R
import com.solnevia.readperson.base.YBBaseActivity
import com.solnevia.readperson.config.Api
import com.solnevia.readperson.main.mine.model.YBActOrderM
import com.solnevia.readperson.main.mine.model.YBMyOrderM
import com.solnevia.readperson.main.mine.model.YBWxActOrderM
import com.solnevia.readperson.utils.YBStorage
import com.solnevia.readperson.utils.loadImageUrl
import com.solnevia.readperson.utils.network.Network
import com.solnevia.readperson.utils.showError
import com.solnevia.readperson.utils.showInfo
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import kotlinx.android.synthetic.main.activity_material_detail.*

class YBMaterialDetailActivity: YBBaseActivity() {

    // Defaults to 0 when the "ID" extra is absent. It is sent as uActivityId for the isWxAct
    // request and as orderId otherwise.
    private var id: Int? = 0
    private var isAct: Boolean = false
    private var isWxAct: Boolean = false
    // At most one of these three models is filled per screen. All stay null until a response
    // arrives, so every reader uses safe calls.
    private var order: YBMyOrderM? = null
    private var actOrder: YBActOrderM? = null
    private var wxActOrder: YBWxActOrderM? = null

    override fun getLayoutId(): Int = R.layout.activity_material_detail

    override fun initView() {
        super.initView()

        id = intent.getIntExtra("ID", 0)
        isAct = intent.getBooleanExtra("ISACTIVITY", false)
        isWxAct = intent.getBooleanExtra("isWxAct", false)

        iv_nav_back.setOnClickListener { finish() }

        // Copies the tracking number of the model the flags select. Before data arrives, or when
        // there is no tracking number, the copied text is empty.
        ll_post.setOnClickListener {
            val trackingNumber: String
            if (isAct) {
                trackingNumber = actOrder?.trackingNumber ?: ""
            } else if (isWxAct) {
                trackingNumber = wxActOrder?.activityDetail?.trackingNumber ?: ""
            } else {
                trackingNumber = order?.trackingNumber ?: ""
            }
            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("Label", trackingNumber)
            clipboard.primaryClip = clip
            showInfo("复制成功")
        }

        tv_nav_title.text = "查看详情"

        // Must run after the flags are read, because it uses them to pick the endpoint and
        // parameters.
        requestForDetail()
    }

    private fun requestForDetail() {
        showLoading()

        if (isWxAct) {
            val params = mapOf(
                "userId" to YBStorage.userId,
                "uActivityId" to id
            )

            // The subscription is bound to the activity lifecycle, so the request is disposed
            // along with the activity.
            Network.get(Api.wxActivityDetail, params, String::class.java)
                .bindToLifecycle(this)
                .subscribe({
                    dismissLoading()
                    // A missing result stays empty; anything that is not an object becomes "{}"
                    val result = it.checkResult?.resultObject?.let { json ->
                        if (json.startsWith("{")) json else "{}" } ?: ""

                    wxActOrder = GsonUtils.fromJson(result, YBWxActOrderM::class.java)

                    refreshView()
                }, {
                    dismissLoading()
                    showError(it.localizedMessage)
                })
        } else {
            // Activity and ordinary orders share the same parameters and list-shaped response.
            // They differ only in the URL and the element type.
            val url = if (isAct) Api.getActivityGoodsList else Api.getMyOrders
            val params = mapOf(
                "userId" to YBStorage.userId,
                "orderId" to id
            )
            Network.get(url, params, String::class.java)
                .bindToLifecycle(this)
                .subscribe({
                    dismissLoading()

                    if (!isAct) {
                        // A payload that is not a JSON array becomes "[]", so the parsed list is
                        // empty and the order remains null.
                        val result = it.checkResult?.resultObject?.let { json ->
                            if (json.startsWith("[")) json else "[]" } ?: "[]"
                        val orderList: List<YBMyOrderM> = GsonUtils.fromJson(result, GsonUtils.getListType(
                                YBMyOrderM::class.java))

                        // Takes the first entry whose giftType is 1. For example, giftTypes [2, 1,
                        // 1] select the second element, and no match leaves order null.
                        order = orderList.firstOrNull { it.giftType == 1 }
                    } else {
                        val result = it.checkResult?.resultObject?.let { json ->
                            if (json.startsWith("[")) json else "[]" } ?: "[]"
                        val orderList: List<YBActOrderM> = GsonUtils.fromJson(result, GsonUtils.getListType(
                                YBActOrderM::class.java))

                        // Takes the first element regardless of its fields.
                        actOrder = orderList.firstOrNull()
                    }
                    refreshView()
                }, {
                    // On failure here, only the loading indicator is dismissed; unlike the isWxAct
                    // request, no error message is shown.
                    dismissLoading()
                })
        }
    }

    // Each branch fills the same set of views from the model chosen by the flags, checking isWxAct
    // first.
    private fun refreshView() {
        if (isWxAct) {
            val detail = wxActOrder?.activityDetail

            // The tracking row is visible only when the selected tracking number is non-null and
            // non-empty.
            ll_post.visibility = if (!detail?.trackingNumber.isNullOrEmpty()) View.VISIBLE else View.GONE
            tv_post_name.text = "${detail?.company}："
            tv_post_number.text = detail?.trackingNumber

            tv_user_name.text = detail?.userAddress?.receiver
            // Joins the address parts and treats missing parts as empty. For example, province
            // "A", city null, area "C" and address "D" give "ACD".
            tv_user_address.text = "${detail?.userAddress?.province?:""}${detail?.userAddress?.city?:""}${detail?.userAddress?.area?:""}${detail?.userAddress?.address?:""}"
            tv_user_mobile.text = detail?.phone

            // Activity rewards always show a count of one and hide the total line.
            tv_goods_count.text = "x1"
            tv_goods_name.text = detail?.title
            tv_goods_memo.text = "已助力人数：${detail?.helptotal?:0}"
            iv_goods_preview.loadImageUrl(Api.imageUrl(detail?.poster))

            tv_total.visibility = View.GONE

        } else if (isAct) {
            ll_post.visibility = if (!actOrder?.trackingNumber.isNullOrEmpty()) View.VISIBLE else View.GONE
            tv_post_name.text = "${actOrder?.company}："
            tv_post_number.text = actOrder?.trackingNumber

            tv_user_name.text = actOrder?.receiver
            tv_user_address.text = "${actOrder?.province?:""}${actOrder?.city?:""}${actOrder?.area?:""}${actOrder?.address?:""}"
            tv_user_mobile.text = actOrder?.phone

            tv_goods_count.text = "x1"
            tv_goods_name.text = actOrder?.commodityName
            tv_goods_memo.text = actOrder?.title
            iv_goods_preview.loadImageUrl(Api.imageUrl(actOrder?.commodityImg))

            tv_total.visibility = View.GONE
        } else {
            ll_post.visibility = if (!order?.trackingNumber.isNullOrEmpty()) View.VISIBLE else View.GONE
            tv_post_name.text = "${order?.company}："
            tv_post_number.text = order?.trackingNumber

            tv_user_name.text = order?.userAddress?.receiver
            tv_user_address.text = "${order?.userAddress?.province?:""}${order?.userAddress?.city?:""}${order?.userAddress?.area?:""}${order?.userAddress?.address?:""}"
            tv_user_mobile.text = order?.userAddress?.phone

            tv_goods_count.text = "x${order?.orderNum ?: 0}"
            tv_goods_name.text = order?.commodity?.title
            tv_goods_memo.text = order?.commodity?.simpleText
            iv_goods_preview.loadImageUrl(Api.imageUrl(order?.commodity?.icon2))

            // For example, orderNum 2 and integral 300 give "共2件商品，合计300金币". Only ordinary orders
            // show this total.
            tv_total.text = "共${order?.orderNum?:0}件商品，合计${order?.integral?:0}金币"
            tv_total.visibility = View.VISIBLE
        }
    }
}
