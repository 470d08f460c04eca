/*
 * Shows one exchangeable goods item and lets the user redeem it for coins. initView requests the
 * item from Api.goodsDetail and sets up the WebView, then refreshView fills the image, HTML
 * description, prices and title from the parsed detail. The exchange button opens a bottom sheet
 * with a quantity stepper. Its submit button checks the coin balance and makes sure an address is
 * chosen before calling requestToExchange. When no address is set yet, the flow continues through
 * YBAddressListActivity and onActivityResult, which share the addressId, count and sheet fields
 * with the submit handler.
 */
package com.solnevia.readperson.main.exchange

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Paint
import android.view.View
import android.webkit.WebSettings
import android.widget.TextView
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.solnevia.readperson.R
import com.solnevia.readperson.base.YBBaseActivity
import com.solnevia.readperson.config.Api
import com.solnevia.readperson.main.exchange.model.YBGoodsDetailM
import com.solnevia.readperson.main.mine.setting.YBAddressListActivity
import com.solnevia.readperson.utils.YBStorage
import com.solnevia.readperson.utils.loadImageUrl
import com.solnevia.readperson.utils.network.Network
import com.solnevia.readperson.utils.shareFriend
import com.solnevia.readperson.utils.showError
import com.solnevia.readperson.utils.showInfo
import com.solnevia.readperson.utils.showSuccess
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import kotlinx.android.synthetic.main.activity_goods_detail.*
import org.jetbrains.anko.startActivityForResult

class YBGoodsDetailActivity : YBBaseActivity() {

    var id: Int? = null
    var detail: YBGoodsDetailM? = null
    /**
     * A value of 0 means no address has been chosen; it is set only from the address list result
     * and is then reused by later submits.
     */
    private var addressId: Int = 0
    private var sheet: QMUIBottomSheet? = null
    /**
     * Holds the quantity read at submit so onActivityResult can still send it after the address is
     * picked.
     */
    private var count: Int = 0

    override fun initView() {
        super.initView()

        id = intent.getIntExtra("ID", 0)

        requestForDetail()

        var webSettings: WebSettings = wb_page.settings
        webSettings.defaultTextEncodingName = "utf-8"//设置文本编码
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        // Adds the strike-through flag to the existing paint flags, so the original price shows
        // crossed out.
        tv_price.paint.flags = tv_price.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG


        iv_nav_back.setOnClickListener {
            finish()
        }

        tv_nav_title.text = "商品详情"

        tv_exchange.setOnClickListener {
            sheet = QMUIBottomSheet(this)
            val view = View.inflate(this, R.layout.dialog_goods_exchange, null)
            sheet?.addContentView(view)
            sheet?.setCanceledOnTouchOutside(true)
            sheet?.show()

            view.findViewById<TextView>(R.id.tv_price).text = "${detail?.integral}金币"

            val countTv = view.findViewById<TextView>(R.id.tv_count)

            view.findViewById<TextView>(R.id.tv_sub).setOnClickListener {
                // Text that does not parse counts as 0; any value below 2 is left unchanged, so
                // this button never takes the count below 1.
                var quantity = countTv.text?.toString()?.toIntOrNull() ?: 0
                if (quantity < 2) {
                    return@setOnClickListener
                }
                --quantity
                countTv.text = "$quantity"
            }

            view.findViewById<TextView>(R.id.tv_plus).setOnClickListener {
                var quantity = countTv.text?.toString()?.toIntOrNull() ?: 0
                ++quantity
                countTv.text = "$quantity"
            }

            view.findViewById<TextView>(R.id.tv_submit).setOnClickListener {
                val star = YBStorage.loginUser?.starCoin ?: 0
                val price = detail?.integral ?: 0
                count = countTv.text?.toString()?.toIntOrNull() ?: 0
                // For example, an integral of 50 and a count of 3 give a total of 150, so a
                // balance of 120 stops here with a notice.
                val total = price * count
                if (star < total) {
                    showInfo("金币不足，无法兑换，请确认后重试")
                    return@setOnClickListener
                }
                if (addressId == 0) {
                    // The address list opens in choosing mode; the exchange resumes in
                    // onActivityResult once a result comes back.
                    startActivityForResult<YBAddressListActivity>(10001, "ISCHOOSE" to true)
                    return@setOnClickListener
                }

                requestToExchange(count)
            }
        }

        iv_share.setOnClickListener {
            shareFriend(key = "infoMain", codeStr = "https://share.example/H5dist/indexapp.html?uid=${YBStorage.userId}&fxtype=2")
        }

        iv_collect.setOnClickListener {
            showInfo("功能开发中...")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the address picker's reply (request 10001 with result 10002) continues the
        // exchange, using the count stored at submit; a missing ID extra leaves addressId at 0.
        if (resultCode == 10002 && requestCode == 10001) {
            addressId = data?.getIntExtra("ID", 0) ?: 0
            requestToExchange(count)
        }
    }

    fun requestToExchange(count: Int) {
        showLoading()
        // The response body is ignored (Any). bindToLifecycle ties the request to this activity's
        // lifecycle.
        Network.get(
                Api.exchange,
                mapOf(
                        "userId" to YBStorage.userId,
                        "commodityId" to id,
                        "giftType" to 1,
                        "addressId" to addressId,
                        "commodityNum" to count
                ),
                Any::class.java
        ).bindToLifecycle(this).subscribe ({
            dismissLoading()
            // After the success message, its callback closes the sheet and then the activity.
            showSuccess("兑换成功") {
                sheet?.dismiss()
                finish()
            }
        }, {
            dismissLoading()
            showError(it.localizedMessage)
        })
    }

    override fun initData() {
        super.initData()
        requestForDetail()
    }

    private fun requestForDetail() {
        showLoading()
        Network.get(
                Api.goodsDetail,
                mapOf(
                        "userId" to YBStorage.userId,
                        "commodityId" to id
                ),
                String::class.java
        ).bindToLifecycle(this).subscribe({
            dismissLoading()
            val json = it.checkResult?.resultObject ?: "{}"
            // A missing result, or one that does not start with "{", is parsed as an empty object.
            // This gives a detail with unset fields instead of a parse error.
            detail = GsonUtils.fromJson(if (json.startsWith("{")) json else "{}", YBGoodsDetailM::class.java)
            refreshView()
        }, {
            // On failure only the loading indicator is hidden, and the views keep whatever they
            // showed before.
            dismissLoading()
        })
    }

    @SuppressLint("SetTextI18n")
    private fun refreshView() {
        iv_preview.loadImageUrl(Api.imageUrl(detail?.icon2))
        var htmlData = detail?.text ?: ""
        // Every img tag gets a width of 100%, so images scale to the WebView's width.
        htmlData = htmlData.replace("<img", "<img style='width:100%'")
        wb_page.loadDataWithBaseURL(null, htmlData, "text/html", "utf-8", null)
        LogUtils.e(htmlData)
        // The coin price shows as a plain number, while the original price gets a 元 suffix and the
        // strike-through set in initView.
        tv_score.text = detail?.integral?.toString()
        tv_price.text = "${detail?.originalPrice}元"
        tv_title.text = detail?.title
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_goods_detail
    }
}
