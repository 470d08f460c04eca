/*
 * Builds a modal dialog that offers to spend the logged-in user's coins on an item described by a
 * YBInfoDetailM. The constructor binds every view straight away and compares the stored coin
 * balance with the item's price to pick one of two modes. In exchange mode, the submit button
 * calls the exchange API. On success it deducts the price from the locally stored user, closes the
 * dialog and runs successBlock. Otherwise the button only shows an info message. Callers set
 * successBlock, then call show.
 */
package com.solnevia.readperson.main.exchange.dialog

import android.graphics.Color
import android.text.Layout
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.SpanUtils
import com.solnevia.readperson.R
import com.solnevia.readperson.config.Api
import com.solnevia.readperson.main.exchange.model.YBInfoDetailM
import com.solnevia.readperson.utils.YBStorage
import com.solnevia.readperson.utils.network.Network
import com.solnevia.readperson.utils.showError
import com.solnevia.readperson.utils.showInfo
import com.solnevia.readperson.utils.showLoading
import com.solnevia.readperson.utils.showSuccess
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import io.reactivex.functions.Consumer
import org.jetbrains.anko.dip

class YBDownloadExchangeDialog(
    private val activity: AppCompatActivity,
    private val info: YBInfoDetailM?
) {

    private val dialog: QMUIDialog =
        QMUIDialog.CustomDialogBuilder(activity).setLayout(R.layout.dialog_download_exchange).create()

    private lateinit var tvCoin: TextView
    private lateinit var tvMemo: TextView

    private lateinit var btnFree: QMUIRoundButton
    private lateinit var btnCancel: QMUIRoundButton
    private lateinit var btnSubmit: QMUIRoundButton

    /**
     * Decided once in initView. It is not re-read if the stored balance changes while the dialog
     * stays open.
     */
    private var canExchange = true

    /**
     * Runs only after a successful exchange, once the success message's callback fires and the
     * local balance has been reduced.
     */
    var successBlock: (() -> Unit)? = null

    init {
        initView()
    }

    private fun initView() {
        tvCoin = dialog.findViewById(R.id.tv_coin)
        tvMemo = dialog.findViewById(R.id.tv_memo)

        (dialog.findViewById<RelativeLayout>(R.id.rl_root).parent as? View)?.setBackgroundColor(Color.parseColor("#00000000"))

        SpanUtils.with(tvCoin)
            .append("当前账户金币 ")
            .setForegroundColor(ColorUtils.getColor(R.color.text_333))
            .setFontSize(14, true)
            .append("${YBStorage.loginUser?.starCoin ?: 0}")
            .setForegroundColor(Color.parseColor("#fea100"))
            .setFontSize(24, true)
            .create()

        // A missing user or a missing price each count as 0, so a null info always allows exchange
        // (0 >= 0). For example, a balance of 50 against a price of 80 gives false.
        canExchange = (YBStorage.loginUser?.starCoin ?: 0) >= (info?.exchangePoints ?: 0)

        if (canExchange) {
            SpanUtils.with(tvMemo)
                .append("您将使用 ")
                .setForegroundColor(ColorUtils.getColor(R.color.text_333))
                .append("${info?.exchangePoints ?: 0}")
                .setForegroundColor(Color.parseColor("#fea100"))
                .append(" 金币\n兑换这份资料")
                .setForegroundColor(ColorUtils.getColor(R.color.text_333))
                .setFontSize(14, true)
                .setLineHeight(activity.dip(30))
                .create()
        } else {
            SpanUtils.with(tvMemo)
                .append("金币不足\n点击“赚金币”做任务,领取金币")
                .setFontSize(14, true)
                .setLineHeight(activity.dip(30))
                .setHorizontalAlign(Layout.Alignment.ALIGN_CENTER)
                .create()
        }

        btnFree = dialog.findViewById(R.id.btn_free)
        btnCancel = dialog.findViewById(R.id.btn_cancel)
        btnSubmit = dialog.findViewById(R.id.btn_submit)

        // The free button appears only in the insufficient-coins mode, and the submit label
        // switches between the two modes.
        btnFree.visibility = if (canExchange) View.GONE else View.VISIBLE
        btnSubmit.text = if (canExchange) "确认兑换" else "赚金币"
        btnSubmit.setOnClickListener {
            if (canExchange) {
                // The object returned by showLoading is the receiver of apply. The dismiss() calls
                // in both callbacks therefore close that loading indicator, not this dialog.
                activity.showLoading().apply {

                    // The response is requested as Any and never read, so only success or failure
                    // matters. bindToLifecycle ties the request to the activity's lifecycle.
                    Network
                        .get(
                            Api.exchange, mapOf(
                                "userId" to YBStorage.userId,
                                "commodityId" to info?.id,
                                "giftType" to 2,
                                "addressId" to -1
                            ), Any::class.java
                        )
                        .bindToLifecycle(activity)
                        .subscribe(Consumer {
                            dismiss()
                            activity.showSuccess(
                                "您已成功兑换，兑换详情请到我的--兑换记录查看"
                            ) {
                                // Deduct the spent coins from the locally stored user
                                YBStorage.loginUser =
                                    YBStorage.loginUser?.apply { starCoin =
                                        (starCoin ?: 0)-(info?.exchangePoints?:0)
                                    }
                                // The local balance is reduced before successBlock runs, so the
                                // block sees the new starCoin. For example, 120 coins minus a
                                // price of 80 leaves 40.
                                dialog.dismiss()
                                successBlock?.invoke()
                            }
                        }, Consumer {
                            // On failure only the loading indicator closes, so the dialog stays
                            // open for another attempt or cancel.
                            dismiss()
                            activity.showError(it.localizedMessage)
                        })
                }
            } else {
                // In the insufficient-coins mode, the submit button does nothing beyond this
                // message.
                activity.showInfo("功能开发中...")
            }
        }
        btnCancel.setOnClickListener {
            dialog.dismiss()
        }
    }


    /**
     * The views are already bound in init, so this can be called right after construction.
     */
    fun show() {
        dialog.show()
    }


}
