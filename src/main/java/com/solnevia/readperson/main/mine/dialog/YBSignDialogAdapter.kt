/*
 * Shows a seven-day check-in dialog: it loads the user's check-in state from the server, marks the
 * days already claimed, shows each day's coin reward and lets the user check in for today.
 * Construction builds the dialog, binds its views and requests the state right away. A successful
 * check-in passes a fresh state request to showSuccess, and refreshView redraws everything from
 * the three fields that the state request fills. The dismiss callback fires only while needRefresh
 * is set, which requestForSign does after a successful check-in.
 */
package com.solnevia.readperson.main.mine.dialog

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.TimeUtils
import com.solnevia.readperson.R
import com.solnevia.readperson.config.Api
import com.solnevia.readperson.main.tab_fragment.model.YBSignInfoM
import com.solnevia.readperson.utils.YBStorage
import com.solnevia.readperson.utils.createLoading
import com.solnevia.readperson.utils.showError
import com.solnevia.readperson.utils.showSuccess
import com.solnevia.readperson.utils.network.Network
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import java.text.SimpleDateFormat
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.find
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.textColorResource

class YBSignDialogAdapter(val activity: AppCompatActivity) {

    /**
     * The dialog is built once per adapter, and touching outside it does not cancel it, so the
     * close icon is the visible way to leave.
     */
    private val dialog =
        QMUIDialog.CustomDialogBuilder(activity).setLayout(R.layout.dialog_sign)
            .setCanceledOnTouchOutside(false)
            .create()
    /**
     * Nothing here resets this flag, so after one successful check-in every later dismiss of this
     * instance invokes dismissCallback.
     */
    var needRefresh = false

    var dismissCallback: (() -> Unit)? = null
    private fun initView() {
        dialog.find<ImageView>(R.id.iv_close).setOnClickListener {
            dialog.dismiss()
        }

        tvSign0 = dialog.findViewById(R.id.tv_sign_0)
        tvSign1 = dialog.findViewById(R.id.tv_sign_1)
        tvSign2 = dialog.findViewById(R.id.tv_sign_2)
        tvSign3 = dialog.findViewById(R.id.tv_sign_3)
        tvSign4 = dialog.findViewById(R.id.tv_sign_4)
        tvSign5 = dialog.findViewById(R.id.tv_sign_5)
        tvSign6 = dialog.findViewById(R.id.tv_sign_6)
        tvCoin0 = dialog.findViewById(R.id.tv_coin_0)
        tvCoin1 = dialog.findViewById(R.id.tv_coin_1)
        tvCoin2 = dialog.findViewById(R.id.tv_coin_2)
        tvCoin3 = dialog.findViewById(R.id.tv_coin_3)
        tvCoin4 = dialog.findViewById(R.id.tv_coin_4)
        tvCoin5 = dialog.findViewById(R.id.tv_coin_5)
        tvCoin6 = dialog.findViewById(R.id.tv_coin_6)
        ivSignBg0 = dialog.findViewById(R.id.iv_sign_bg_0)
        ivSignBg1 = dialog.findViewById(R.id.iv_sign_bg_1)
        ivSignBg2 = dialog.findViewById(R.id.iv_sign_bg_2)
        ivSignBg3 = dialog.findViewById(R.id.iv_sign_bg_3)
        ivSignBg4 = dialog.findViewById(R.id.iv_sign_bg_4)
        ivSignBg5 = dialog.findViewById(R.id.iv_sign_bg_5)
        ivSignBg6 = dialog.findViewById(R.id.iv_sign_bg_6)
        tvSignMemo = dialog.findViewById(R.id.tv_sign_memo)
        tvSignCount = dialog.findViewById(R.id.tv_sign_count)
        btnSign = dialog.findViewById(R.id.btn_sign)
        btnHasSign = dialog.findViewById(R.id.btn_hasSign)

        (dialog.find<LinearLayout>(R.id.ll_root).parent as ViewGroup).backgroundColorResource = R.color.clear
        btnSign.setOnClickListener { requestForSign() }
        dialog.setOnDismissListener {
            if (needRefresh)
                dismissCallback?.invoke()
        }

        // The first state request runs during construction, before show() is called.
        requestForSignCheck()
    }

    /**
     * Number of days drawn as claimed, taken from signSize; refreshView marks days 1 through this
     * value.
     */
    private var mSignCount = 0
    private fun requestForSign() {
        val loading = activity.createLoading().apply { show() }
        Network.get(Api.signUp, mapOf("queryForm.userId" to YBStorage.userId), Any::class.java).bindToLifecycle(activity)
            .subscribe({
                loading.dismiss()
                // Only resultCode "0000" counts as success; any other code just closes the loading
                // with no message and no refresh.
                if (it.checkResult?.resultCode == "0000") {
                    needRefresh = true
                    activity.showSuccess(it.checkResult?.resultMessage) { requestForSignCheck() }
                }
            }, {
                loading.dismiss()
                activity.showError(it.localizedMessage)
            })
    }

    private var hasSign: Boolean = false
    fun requestForSignCheck() {
        val loading = activity.createLoading().apply { show() }
        Network.get(Api.signUpCheck, mapOf("queryForm.userId" to YBStorage.userId), String::class.java).bindToLifecycle(activity)
            .subscribe({
                loading.dismiss()
                // resultObject is a JSON string parsed into YBSignInfoM; missing fields fall back
                // to a count of 0 and an empty reward list.
                val signInfo = GsonUtils.fromJson(it.checkResult?.resultObject, YBSignInfoM::class.java)
                mSignCount = signInfo.signSize ?: 0
                // coinRule is a comma-separated list with one reward per day, so "10,20,30" makes
                // day 1 show "10" and day 3 show "30".
                mSignValues = signInfo.coinRule?.split(",") ?: listOf()
                // hasSign is true when signMaxDate, read as yyyy-MM-dd, falls on today.
                hasSign = TimeUtils.isToday(signInfo.signMaxDate ?: "", SimpleDateFormat("yyyy-MM-dd"))
                // A count of 0 while today is already claimed is treated as a full week, so all
                // seven days are drawn as claimed and the reward shown uses index 6.
                if (mSignCount == 0 && hasSign) {
                    mSignCount = 7
                }

                refreshView()
            }, {
                // On failure the loading closes and the view keeps its earlier content, with no
                // message.
                loading.dismiss()
            })
    }

    private var mSignValues: List<String> = emptyList()

    /**
     * Lazy, so the list is built on the first refreshView, after initView has assigned the
     * lateinit views; building it earlier would throw.
     */
    private val mTvSignList by lazy {
        mutableListOf(tvSign0, tvSign1, tvSign2, tvSign3, tvSign4, tvSign5, tvSign6)
    }

    private val mTvCoinList by lazy {
        mutableListOf(tvCoin0, tvCoin1, tvCoin2, tvCoin3, tvCoin4, tvCoin5, tvCoin6)
    }

    private val mIvSignBgList by lazy {
        mutableListOf(ivSignBg0, ivSignBg1, ivSignBg2, ivSignBg3, ivSignBg4, ivSignBg5, ivSignBg6)
    }

    /**
     * This init sits below the property initialisers it needs, so dialog, the state fields and the
     * lazy delegates exist before initView and the first request run.
     */
    init {
        initView()
    }

    private lateinit var ivSignBg0: ImageView
    private lateinit var ivSignBg1: ImageView
    private lateinit var ivSignBg2: ImageView
    private lateinit var ivSignBg3: ImageView
    private lateinit var ivSignBg4: ImageView
    private lateinit var ivSignBg5: ImageView
    private lateinit var ivSignBg6: ImageView
    private lateinit var tvCoin0: TextView
    private lateinit var tvCoin1: TextView
    private lateinit var tvCoin2: TextView
    private lateinit var tvCoin3: TextView
    private lateinit var tvCoin4: TextView
    private lateinit var tvCoin5: TextView
    private lateinit var tvCoin6: TextView
    private lateinit var tvSign0: TextView
    private lateinit var tvSign1: TextView
    private lateinit var tvSign2: TextView
    private lateinit var tvSign3: TextView
    private lateinit var tvSign4: TextView
    private lateinit var tvSign5: TextView
    private lateinit var tvSign6: TextView
    private lateinit var tvSignMemo: TextView
    private lateinit var tvSignCount: TextView
    private lateinit var btnSign: QMUIRoundButton
    private lateinit var btnHasSign: QMUIRoundButton

    private fun refreshView() {
        // Rewards past the seventh are ignored, and days without a reward keep the text from the
        // layout.
        mSignValues.forEachIndexed { index, reward ->
            if (mTvCoinList.size > index) {
                mTvCoinList[index].text = reward
            }
        }


        mTvSignList.forEachIndexed { index, tvSign ->
            tvSign.text = "${index + 1}天"
            tvSign.textColorResource = R.color.text_333
            // Days before mSignCount get the claimed icon and a hidden coin; for example, a count
            // of 3 marks days 1 to 3 and leaves days 4 to 7 open.
            if (index < mSignCount) {
                mTvCoinList[index].visibility = View.GONE
                mIvSignBgList[index].imageResource = R.drawable.icon_has_sign
            } else {
                mIvSignBgList[index].imageResource = R.drawable.icon_task_sign_bg
                mTvCoinList[index].visibility = View.VISIBLE
            }
        }

        val count = mSignCount.toString()
        SpanUtils.with(tvSignCount).append("已签到").setFontSize(13, true).setForegroundColor(ColorUtils.getColor(R.color.text_aaa))
            .append(count).setFontSize(13, true).setForegroundColor(ColorUtils.getColor(R.color.text_red))
            .append("天").setFontSize(13, true).setForegroundColor(ColorUtils.getColor(R.color.text_aaa))
            .create()

        SpanUtils.with(tvSignMemo).append("今日签到可得").setFontSize(17, true).setForegroundColor(ColorUtils.getColor(R.color.text_333))
            .append(mSignValues.getOrElse(if (hasSign) mSignCount - 1 else mSignCount) { "" }).setFontSize(17, true).setForegroundColor(ColorUtils.getColor(R.color.text_red))
            .append("金币").setFontSize(17, true).setForegroundColor(ColorUtils.getColor(R.color.text_333))
            .create()

        // Exactly one of the two buttons is visible, chosen by hasSign.
        btnSign.visibility = if (hasSign) View.GONE else View.VISIBLE
        btnHasSign.visibility = if (hasSign) View.VISIBLE else View.GONE
        btnSign.text = "立即签到+${mSignValues.getOrElse(if (hasSign) mSignCount - 1 else mSignCount) { "" }}"
    }

    /**
     * May be called before the state arrives; the views show layout defaults until refreshView
     * runs.
     */
    fun show() {
        dialog.show()
    }
}
