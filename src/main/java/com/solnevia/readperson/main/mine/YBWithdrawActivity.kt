/*
 * Runs a withdrawal screen: it loads the launch config and then the user's info, builds a list of
 * balance, payout type, amount options and a rules card, and lets the user request a payout of a
 * tapped amount. requestForInfo fills the userInfo field and YBStorage values that refreshView and
 * the adapter read, so the list is rebuilt only after both requests succeed. Tapping an amount
 * checks the balance. If the stored user has no openid, it starts WeChat authorization and a login
 * request. Otherwise it asks for confirmation and calls the withdrawal endpoint, then reloads the
 * info.
 */
package com.solnevia.readperson.main.mine

import android.graphics.Color
import android.graphics.Rect
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SpanUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.solnevia.readperson.R
import com.solnevia.readperson.base.YBBaseActivity
import com.solnevia.readperson.config.Api
import com.solnevia.readperson.launch.YBBindMobileDialog
import com.solnevia.readperson.launch.model.YBLaunchConfigM
import com.solnevia.readperson.launch.model.YBLoginUserM
import com.solnevia.readperson.main.tab_fragment.dialog.YBRuleDialog
import com.solnevia.readperson.main.tab_fragment.model.YBHomeAdapterEntity
import com.solnevia.readperson.main.tab_fragment.model.YBRuleM
import com.solnevia.readperson.utils.YBStorage
import com.solnevia.readperson.utils.network.Network
import com.solnevia.readperson.utils.showError
import com.solnevia.readperson.utils.showInfo
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import kotlinx.android.synthetic.main.activity_withdraw.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

class YBWithdrawActivity : YBBaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_withdraw
    /**
     * Set by the WeChat authorization callback. requestForCheck reads its openid and passes the
     * whole map to the bind-mobile dialog.
     */
    private var wxInfo: Map<String, String>? = null
    /**
     * Latest user from requestForInfo. Its money drives both the balance text and the balance
     * check, and a null user counts as 0.
     */
    private var userInfo: YBLoginUserM? = null
    private lateinit var mAdapter: BaseMultiItemQuickAdapter<YBHomeAdapterEntity, BaseViewHolder>
    /**
     * The adapter, the item decoration and the click listener all index this one list by adapter
     * position. Only refreshView rebuilds it.
     */
    private val dataList by lazy { ArrayList<YBHomeAdapterEntity>() }

    override fun initView() {
        super.initView()
        iv_nav_back.setOnClickListener { finish() }
        tv_nav_title.text = "提现"
        tv_nav_right.text = "提现记录"
        tv_nav_right.visibility = View.VISIBLE
        tv_nav_right.setOnClickListener { startActivity<YBWithdrawListActivity>() }
        btn_pop.setOnClickListener { startActivity<YBPopularActivity>() }
        setupAdapter()
        // Pull gestures are off, so the content changes only through requestForInfo.
        refresh_layout.setEnableLoadMore(false)
        refresh_layout.setEnableRefresh(false)
        requestForInfo()
    }

    private fun setupAdapter() {
        // Each entry's type picks a layout: 0 rules card, 1 balance, 2 payout type, 3 amount
        // option.
        mAdapter = object : BaseMultiItemQuickAdapter<YBHomeAdapterEntity, BaseViewHolder>(dataList) {
            init {
                addItemType(0, R.layout.item_withdraw_chance)
                addItemType(1, R.layout.item_withdraw_money)
                addItemType(2, R.layout.item_withdraw_type)
                addItemType(3, R.layout.item_withdraw_type_list)
            }

            override fun convert(helper: BaseViewHolder, item: YBHomeAdapterEntity?) {
                when (item?.type) {
                    0 -> {
                        setFullSpan(helper)
                        helper.addOnClickListener(R.id.btn_rule)
                    }
                    1 -> {
                        setFullSpan(helper)
                        // The stored money is divided by 10000 and shown with two decimals, so
                        // 123456 shows as "12.35". With no user it shows "0.00".
                        helper.setText(R.id.tv_money, "%.2f".format((userInfo?.money ?: 0f) / 10000))
                    }
                    2 -> {
                        setFullSpan(helper)
                        // data: "name||icon resource id"
                        val data = (item.data as? String ?: "")
                        helper.setText(R.id.tv_type_name, data.split("||").firstOrNull())
                        // If the last field does not parse as an Int, resource 0 is passed.
                        helper.setImageResource(R.id.iv_type, data.split("||").lastOrNull()?.toIntOrNull() ?: 0)
                    }
                    3 -> {
                        // data: "tag hidden flag||label||amount||tag text"
                        val data = item.data as? String ?: ""
                        // Entries built in refreshView have three fields ("0||提现||amount"), so the
                        // tag text is left as the layout sets it. The flag "0" keeps btn_tag
                        // visible.
                        val fields = data.split("||")
                        if (fields.size > 3) {
                            helper.setText(R.id.btn_tag, fields[3])
                        }
                        val sb = SpanUtils.with(helper.getView<TextView>(R.id.tv_withdraw_memo)).append(fields[1]).setFontSize(16, true).setForegroundColor(Color.parseColor("#333333"))
                        // For this label the amount goes on its own line under it.
                        if (fields[1] == "全部提现") {
                            sb.append("\n")
                        }
                        sb.append("${fields[2]}元")
                                .setForegroundColor(Color.parseColor("#f24c47"))
                                .setFontSize(16, true)
                                .create()
                        helper.setGone(R.id.btn_tag, fields[0] == "1")
                    }
                }
            }
        }
        // Three columns: types 0–2 take a full row, and amount options fill three per row.
        rcv_list.layoutManager = StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
        mAdapter.bindToRecyclerView(rcv_list)
        // Clears any existing decorations so that a repeated setup does not add the offsets twice.
        while (rcv_list.itemDecorationCount > 0) {
            rcv_list.removeItemDecorationAt(0)
        }
        rcv_list.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                val viewPosition = parent.getChildAdapterPosition(view)
                val item = dataList[viewPosition]
                if (item.type == 3) {
                    // column of the amount item within its three-column grid
                    val firstAmountPosition = dataList.indexOfFirst { it.type == item.type }

                    // The column is counted from the first amount entry. If amounts start at
                    // position 2, position 6 gives (6-2)%3 = 1, the middle column, which gets 8dp
                    // on both sides.
                    when ((viewPosition - firstAmountPosition) % 3) {
                        0 -> {
                            outRect.left = dip(16)
                        }
                        1 -> {
                            outRect.left = dip(8)
                            outRect.right = dip(8)
                        }
                        else -> {
                            outRect.right = dip(16)

                        }
                    }

                }
            }
        })
        mAdapter.setOnItemClickListener { _, _, position ->
            val item = dataList[position]
            when (item.type) {
                3 -> {
                    val data = item.data as? String ?: ""
                    val fields = data.split("||")
                    if (fields.size >= 3) {
                        // The amount must parse as an Int. "5.5" or an empty field gives 0, and
                        // the tap is ignored.
                        val money = fields[2].toIntOrNull() ?: 0
                        if (money > 0) {
                            requestToWithdraw(money)
                        }
                    }
                }
            }
        }
        mAdapter.setOnItemChildClickListener { _, view, _ ->
            if (view.id == R.id.btn_rule) {
                showLoading()
                // Fetches the rule text with dataType 8 and shows its result object in a dialog.
                Network.get(Api.getRule, mapOf("partenCode" to Api.partenCode, "dataType" to 8), YBRuleM::class.java)
                        .bindToLifecycle(this)
                        .subscribe({
                            dismissLoading()
                            YBRuleDialog(this, it.checkResult?.resultObject).show()

                        }, {
                            dismissLoading()
                            showError(it.localizedMessage)
                        })
            }
        }
    }

    private fun wxLogin() {
        UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, object : UMAuthListener {
            override fun onComplete(platform: SHARE_MEDIA?, action: Int, data: MutableMap<String, String>?) {
                wxInfo = data
                // Authorization data is passed on to the login check, which reads wxInfo.
                requestForCheck()
                LogUtils.e("==>complete", platform, action)
            }

            override fun onCancel(p0: SHARE_MEDIA?, p1: Int) {
                LogUtils.e("==>cancel")
                showInfo("取消微信登录")
            }

            override fun onError(platform: SHARE_MEDIA?, action: Int, throwable: Throwable?) {
                LogUtils.e("==>error", throwable?.localizedMessage)
                showError(throwable?.localizedMessage)
            }

            override fun onStart(p0: SHARE_MEDIA?) {
                LogUtils.e("==>start")
            }

        })
    }

    private fun requestForCheck() {
        showLoading()
        // Logs in with the openid from the WeChat data.
        Network.get(Api.login, mapOf("partencode" to Api.partenCode,
                "loginType" to "app",
                "openid" to wxInfo?.get("openid"),
                "messageRand" to "000000"), YBLoginUserM::class.java)
                .bindToLifecycle(this)
                .subscribe({
                    dismissLoading()
                    // Result code "1111" opens the bind-mobile dialog, and stored user data is
                    // left unchanged on that branch.
                    if (it.checkResult?.resultCode == "1111") {
                        val dialog = YBBindMobileDialog(this@YBWithdrawActivity, wxInfo
                                ?: emptyMap())
                        dialog.complete = {

                        }
                        dialog.show()
                        return@subscribe
                    }
                    // Stores the logged-in user, whose openid later lets requestToWithdraw reach
                    // the confirmation dialog. The withdrawal is not resumed here, so the next tap
                    // on an amount goes through requestToWithdraw again.
                    YBStorage.userId = it.checkResult?.resultObject?.userId ?: 0
                    YBStorage.loginUser = it.checkResult?.resultObject

                }, {
                    dismissLoading()
                    showError(it.localizedMessage)
                })
    }

    private fun requestToWithdraw(money: Int) {
        // The balance is scaled and truncated before comparing. For money 123456 this gives 12, so
        // an amount of 12 passes and 13 shows the insufficient-balance message.
        if (((userInfo?.money ?: 0f) / 10000).toInt() >= money) {
            if (YBStorage.loginUser?.openid.isNullOrEmpty()) {
                wxLogin()
            } else {
                QMUIDialog.MessageDialogBuilder(this)
                        .setTitle("提示")
                        .setMessage("确认提现？")
                        .setCanceledOnTouchOutside(false)
                        .addAction("取消") { dialog, _ ->
                            dialog.dismiss()
                        }
                        .addAction("确定") { dialog, _ ->
                            dialog.dismiss()
                            withdrawNext(money)
                        }
                        .show()
            }
        } else {
            showInfo("余额不足")
        }
    }

    private fun withdrawNext(money: Int) {
        showLoading()
        // Sends the whole-number amount taken from the tapped item for the stored user id.
        Network.get(Api.gotoWithdraw, mapOf("userId" to YBStorage.userId, "amount" to money), Any::class.java)
                .bindToLifecycle(this)
                .subscribe({
                    dismissLoading()
                    QMUIDialog.MessageDialogBuilder(this)
                            .setTitle("提示")
                            .setMessage("提现已申请，佣金将在1-7个工作日内发送至您的绑定微信")
                            .setCanceledOnTouchOutside(false)
                            .addAction("确定") { dialog, _ ->
                                dialog.dismiss()
                                // Reloads the config and user info so that the balance and options
                                // reflect the new state.
                                requestForInfo()
                            }.show()
                }, {
                    dismissLoading()
                    showError(it.localizedMessage)
                })
    }

    private fun refreshView() {
        // Rows are rebuilt in order: balance, payout type, one row per amount, then the rules card
        // last.
        dataList.clear()
        dataList.add(YBHomeAdapterEntity(1, null))
        // the number is the drawable resource id of the type icon
        dataList.add(YBHomeAdapterEntity(2, "微信提现||${R.drawable.icon_withdraw_wx}"))
        val withdrawData = YBStorage.launchConfig.appServletList?.firstOrNull()?.withdrawConfig ?: ""
        // The config is split on a single "|" and empty pieces are skipped, so "1|5||10" gives
        // amounts 1, 5 and 10. A missing config gives no amount options.
        withdrawData.split("|").forEach {
            if (it.length > 0) {
                dataList.add(YBHomeAdapterEntity(3, "0||提现||${it}"))
            }
        }
        dataList.add(YBHomeAdapterEntity(0, null))
        mAdapter.notifyDataSetChanged()
    }

    internal fun requestForInfo() {
        showLoading()
        // flatMap makes the user-info request wait for the config. The config is stored first, so
        // refreshView reads the fresh withdraw options. A failure in either request goes to the
        // one error handler, and the list is not rebuilt.
        Network.get(Api.bottomConfig, mapOf("partenCode" to Api.partenCode), YBLaunchConfigM::class.java)
                .flatMap { configResult ->
                    YBStorage.launchConfig = configResult.checkResult?.resultObject ?: YBLaunchConfigM(null)
                    Network.get(Api.getUserInfo, mapOf("userId" to YBStorage.userId), YBLoginUserM::class.java)
                }
                .bindToLifecycle(this)
                .subscribe({
                    dismissLoading()
                    userInfo = it.checkResult?.resultObject
                    // Updates the shared stored user, whose openid requestToWithdraw checks.
                    YBStorage.loginUser = userInfo
                    refreshView()
                }, {
                    dismissLoading()
                    showError(it.localizedMessage)
                })
    }
}
