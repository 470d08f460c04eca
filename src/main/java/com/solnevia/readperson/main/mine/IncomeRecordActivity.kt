package com.solnevia.readperson.main.mine

import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SpanUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.solnevia.readperson.R
import com.solnevia.readperson.base.YBBaseActivity
import com.solnevia.readperson.config.Api
import com.solnevia.readperson.launch.model.YBLoginUserM
import com.solnevia.readperson.main.mine.model.YBBalanceChangeM
import com.solnevia.readperson.main.mine.model.YBCoinChangeM
import com.solnevia.readperson.main.tab_fragment.dialog.YBRuleDialog
import com.solnevia.readperson.main.tab_fragment.model.YBHomeAdapterEntity
import com.solnevia.readperson.main.tab_fragment.model.YBRuleM
import com.solnevia.readperson.utils.showError
import com.solnevia.readperson.utils.YBStorage
import com.solnevia.readperson.utils.network.Network
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import kotlinx.android.synthetic.main.activity_income_record.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor

/**
 * Shows the user's income history in two tabs that share one list: coin records when isLeft is
 * true and cash records when it is false. Each tab's records are cached in their own list. The
 * adapter's dataList is rebuilt from whichever cache matches the current tab.
 */
class IncomeRecordActivity : YBBaseActivity() {

    /**
     * Backing list the adapter is built on. refreshView clears and refills this same instance in
     * place before notifying the adapter, so it must never be reassigned.
     */
    private val dataList: MutableList<YBHomeAdapterEntity> by lazy { mutableListOf<YBHomeAdapterEntity>() }
    /**
     * Flattened coin records from the last successful coin request. A request only replaces the
     * cache for the tab that was active, so the other tab's list may hold older data.
     */
    private val coinRecordList: MutableList<YBCoinChangeM.Item> = mutableListOf()
    private val balanceRecordList: MutableList<YBBalanceChangeM.Item> = mutableListOf()
    /**
     * Labels for cash records keyed by changeType. A null changeType is looked up as 0, which has
     * no entry, so that row's name text is set to null.
     */
    private val typeMap: Map<Int, String> by lazy {
        mapOf(
            1 to "一级分销奖金",
            2 to "二级分销奖金",
            3 to "团队分销奖金",
            4 to "提现",
            11 to "金币转入",
            12 to "活动首次赠送"
        )
    }

    private lateinit var mAdapter: BaseMultiItemQuickAdapter<YBHomeAdapterEntity, BaseViewHolder>
    /**
     * True selects the coin tab and false the cash tab. Both request methods and refreshView read
     * it when they run, so it decides which endpoint is called and which cache is shown.
     */
    private var isLeft = true
    /**
     * Labels for coin records keyed by the string form of operType, loaded by requestForInfo.
     * While it is null, every coin row gets a null name.
     */
    private var nameMap: Map<String, String>? = null
    /**
     * Latest user profile from requestForInfo. refreshView reads its money and starCoin and falls
     * back to 0 while it is null.
     */
    private var userInfo: YBLoginUserM? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_income_record
    }

    /**
     * 初始化控件
     */
    override fun initView() {
        super.initView()
        iv_nav_back.setOnClickListener { finish() }
        // The starting tab comes from the "isLeft" intent extra and defaults to the coin tab.
        // setLeft only touches views, so it can run before the adapter exists.
        setLeft(intent.getBooleanExtra("isLeft", true))
        tv_nav_right.visibility = View.VISIBLE
        tv_nav_right.text = "收益说明"

        tv_nav_right.setOnClickListener {
            showLoading()
            // Fetches the rule text only when the user taps the button, then opens it in
            // YBRuleDialog. The loading view is dismissed on both success and error.
            Network.get(
                Api.getRule, mapOf("partenCode" to Api.partenCode, "dataType" to 9),
                YBRuleM::class.java
            )
                .bindToLifecycle(this)
                .subscribe({
                    dismissLoading()
                    YBRuleDialog(this@IncomeRecordActivity, it.checkResult?.resultObject).show()
                }, {
                    dismissLoading()
                    showError(it.localizedMessage)
                })
        }
        tv_nav_title.text = "我的收益"
        setupAdapter()
        // Tapping a tab always refetches its records, even when that tab is already selected.
        // setLeft runs first, so requestForList reads the new isLeft.
        tv_left.setOnClickListener { if (!isLeft) setLeft(true); requestForList() }
        tv_right.setOnClickListener { if (isLeft) setLeft(false); requestForList() }
        ll_withdraw.setOnClickListener {
            startActivity<YBWithdrawActivity>()
        }
        btn_share.setOnClickListener {
            startActivity<YBPopularActivity>()
        }

        // Loads the full chain (dictionary, user info, current tab's records) once on start.
        // Pull-to-refresh repeats the same chain.
        requestForInfo()
    }

    private fun setupAdapter() {
        mAdapter =
                object : BaseMultiItemQuickAdapter<YBHomeAdapterEntity, BaseViewHolder>(dataList) {
                    init {
                        addItemType(0, R.layout.item_income_list)
                        addItemType(1, R.layout.item_income_memo)
                    }

                    override fun convert(helper: BaseViewHolder, item: YBHomeAdapterEntity?) {
                        when (item?.data) {
                            is YBBalanceChangeM.Item -> {
                                val balanceChangeM = item.data
                                val beforeBalance = balanceChangeM.beforeBalance ?: 0f
                                val afterBalance = balanceChangeM.afterBalance ?: 0f
                                // A decrease colors the amount nav_blue; anything else colors it
                                // text_red.
                                if (afterBalance < beforeBalance)
                                    helper.setTextColor(
                                        R.id.tv_memoCoin,
                                        ColorUtils.getColor(R.color.nav_blue)
                                    )
                                else
                                    helper.setTextColor(
                                        R.id.tv_memoCoin,
                                        ColorUtils.getColor(R.color.text_red)
                                    )

                                helper.setText(R.id.tv_memoDate, balanceChangeM.createTime)
                                    .setText(
                                        R.id.tv_memoCoin,
                                        "${if (afterBalance > beforeBalance) "+" else "-"} ${String.format(
                                            "%.2f",
                                            (balanceChangeM.balance ?: 0f) / 10000
                                        )}"
                                    )
                                    .setText(
                                        R.id.tv_memoName,
                                        typeMap[balanceChangeM.changeType ?: 0]
                                    )
                            }
                            is YBCoinChangeM.Item -> {
                                val coinChangeM = item.data
                                val beforeValue = coinChangeM.beforeValue ?: 0
                                val afterValue = coinChangeM.afterValue ?: 0
                                if (afterValue < beforeValue)
                                    helper.setTextColor(
                                        R.id.tv_memoCoin,
                                        ColorUtils.getColor(R.color.nav_blue)
                                    )
                                else
                                    helper.setTextColor(
                                        R.id.tv_memoCoin,
                                        ColorUtils.getColor(R.color.text_red)
                                    )
                                // Coin amounts are shown as the raw integer changeValue. Example:
                                // before 20, after 5, changeValue 15 gives "- 15" in nav_blue. The
                                // name comes from nameMap using operType as a string.
                                helper.setText(R.id.tv_memoDate, coinChangeM.createTime)
                                        .setText(
                                                R.id.tv_memoCoin,
                                                "${if (afterValue > beforeValue) "+" else "-"} ${coinChangeM.changeValue
                                                        ?: 0}"
                                        )
                                        .setText(R.id.tv_memoName, nameMap?.get(coinChangeM.operType?.toString() ?: ""))
                            }
                            else -> {
                            }
                        }
                    }
                }
        rcv_list.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rcv_list.addItemDecoration(
            HorizontalDividerItemDecoration.Builder(this)
                .color(Color.parseColor("#e5e5e5")).size(dip(1)).build()
        )

        mAdapter.bindToRecyclerView(rcv_list)
        // Only pull-to-refresh is wired; there is no paging. A refresh reruns requestForInfo,
        // which also refreshes the user profile.
        refresh_layout.setEnableLoadMore(false)
        refresh_layout.setOnRefreshListener {
            requestForInfo()
        }
    }

    /**
     * Rebuilds the visible list and header texts from the cached lists and userInfo, with no
     * network access. Call it after any change to isLeft, the caches or userInfo.
     */
    private fun refreshView() {
        dataList.clear()
        if (isLeft) {
            // Both tabs use view type 0. The adapter's convert tells coin and cash rows apart by
            // the runtime class of the data.
            dataList.addAll(coinRecordList.map { YBHomeAdapterEntity(0, it) }) // 金币
        } else {
            dataList.addAll(balanceRecordList.map { YBHomeAdapterEntity(0, it) }) // 现金
        }
        // The memo footer is always appended, so the list holds at least one row even when the tab
        // has no records.
        dataList.add(YBHomeAdapterEntity(1, null))

        mAdapter.notifyDataSetChanged()
        SpanUtils.with(tv_share)
            .append("累计收益").setFontSize(12, true).setForegroundColor(Color.parseColor("#999999"))
            .append(String.format("%.2f元", (userInfo?.money ?: 0f) / 10000))
            .setForegroundColor(Color.parseColor("#f24c47")).setFontSize(12, true)
            .append(",炫耀一下").setFontSize(12, true).setForegroundColor(Color.parseColor("#999999"))
            .create()

        // The coin tab shows starCoin as an integer, while the cash tab shows money in the same
        // two-decimal form as the total.
        tv_balance.text =
            if (this.isLeft) {
                "${userInfo?.starCoin ?: 0}"
            } else {
                String.format("%.2f元", (userInfo?.money ?: 0f) / 10000)
            }
    }

    private fun setLeft(value: Boolean) {
        isLeft = value
        tv_left.textColor = if (isLeft) Color.parseColor("#f24c47") else Color.parseColor("#999999")
        tv_right.textColor = if (!isLeft) Color.parseColor("#f24c47") else Color.parseColor("#999999")
        tv_left_line.visibility = if (isLeft) View.VISIBLE else View.GONE
        tv_right_line.visibility = if (!isLeft) View.VISIBLE else View.GONE
        memo1.text = if (!isLeft) "现金收益(元)" else "金币收益"
    }

    /**
     * 请求收益记录列表
     */
    private fun requestForList() {
        // Only the current tab's records are refetched. On failure the loading view is dismissed,
        // the error is shown and the lists keep their previous contents.
        showLoading()
        (if (isLeft) Network.get(
            Api.scoreChange,
            mapOf("userId" to YBStorage.userId),
            Any::class.java
        ) // 金币记录
        else Network.get(
            Api.moneyChange,
            mapOf("userId" to YBStorage.userId),
            YBBalanceChangeM::class.java
        )) // 现金记录
            .bindToLifecycle(this)
            .subscribe({
                if (isLeft) {
                    coinRecordList.clear()
                    // The coin endpoint is requested as Any. The records are only parsed when
                    // resultObject is a string starting with "["; any other value becomes "[]" and
                    // leaves the coin list empty.
                    val value = it.checkResult?.resultObject
                    val array = if (value is String && value.startsWith("[")) value else "[]"
                    GsonUtils.fromJson<MutableList<YBCoinChangeM>>(
                        array,
                        GsonUtils.getListType(YBCoinChangeM::class.java)
                    ).forEach {
                        coinRecordList.addAll(it.userCoinChangeList ?: emptyList())
                    }
                } else {
                    balanceRecordList.clear()
                    balanceRecordList.addAll(
                        (it.checkResult?.resultObject as? YBBalanceChangeM)?.userBalanceList
                                ?: emptyList()
                    )
                }
                dismissLoading()
                refreshView()
            }, {
                dismissLoading()
                showError(it.localizedMessage)
                // The view is redrawn from whatever the caches already held, so a tab switch still
                // updates headers and colors when the request fails.
                refreshView()
            })
    }

    /**
     * 请求收益数据
     */
    private fun requestForInfo() {
        showLoading()

        // The three requests run in sequence through flatMap, each starting only after the
        // previous one succeeds. A failure at any step skips the rest and goes to the error
        // callback. nameMap or userInfo may already have been updated by then.
        Network.get(Api.getKeyMap, mapOf("dictType" to "EnergyChangeType"), String::class.java)
            .flatMap {
                nameMap = GsonUtils.fromJson<Map<String, String>>(
                    it.checkResult?.resultObject ?: "{}",
                    GsonUtils.getMapType(String::class.java, String::class.java)
                )
                Network.get(
                    Api.getUserInfo,
                    mapOf("userId" to YBStorage.userId),
                    YBLoginUserM::class.java
                )
            }
            .flatMap {
                userInfo = it.checkResult?.resultObject
                // The fetched profile is also written to YBStorage.loginUser, including a null
                // result.
                YBStorage.loginUser = userInfo
                if (isLeft) {
                    Network.get(
                        Api.scoreChange,
                        mapOf("userId" to YBStorage.userId),
                        Any::class.java
                    ) // 金币记录
                } else {
                    Network.get(
                        Api.moneyChange,
                        mapOf("userId" to YBStorage.userId),
                        YBBalanceChangeM::class.java
                    ) // 现金记录
                }
            }
            .bindToLifecycle(this)
            .subscribe({
                dismissLoading()
                // Parses the records the same way requestForList does, for whichever tab is active
                // when the chain completes.
                if (isLeft) {
                    coinRecordList.clear()
                    val value = it.checkResult?.resultObject
                    val array = if (value is String && value.startsWith("[")) value else "[]"
                    GsonUtils.fromJson<MutableList<YBCoinChangeM>>(
                        array,
                        GsonUtils.getListType(YBCoinChangeM::class.java)
                    ).forEach {
                        coinRecordList.addAll(it.userCoinChangeList ?: emptyList())
                    }
                } else {
                    balanceRecordList.clear()
                    balanceRecordList.addAll(
                        (it.checkResult?.resultObject as? YBBalanceChangeM)?.userBalanceList
                                ?: emptyList()
                    )
                }
                // finishRefresh runs on both paths so the pull-to-refresh indicator always stops.
                // It has no effect for the initial load, which was not started by a pull.
                refresh_layout.finishRefresh()
                refreshView()
            }, {
                dismissLoading()
                showError(it.localizedMessage)
                // Unlike requestForList, the error path here does not call refreshView, so the
                // list and header texts stay as they were.
                refresh_layout.finishRefresh()
            })
    }

}
