/*
 * Loads fan totals for the stored user id and shows three totals in header text views above a list
 * of per-type rows. Tapping a row opens YBMyFansDetailActivity and passes that row, serialized to
 * JSON, under "fansType". initView must call setupAdapter before requestForInfo, because the
 * success callback reaches the lateinit mAdapter through refreshView. The adapter is built on
 * dataList, and each response clears and refills that same list before notifyDataSetChanged.
 */
package com.solnevia.readperson.main.mine

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.GsonUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.solnevia.readperson.R
import com.solnevia.readperson.base.YBBaseActivity
import com.solnevia.readperson.config.Api
import com.solnevia.readperson.main.mine.model.YBMyFansTypeM
import com.solnevia.readperson.main.tab_fragment.model.YBMyFansM
import com.solnevia.readperson.utils.YBStorage
import com.solnevia.readperson.utils.network.NetResult
import com.solnevia.readperson.utils.network.Network
import com.solnevia.readperson.utils.showError
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_my_fans.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

class YBMyFansActivity : YBBaseActivity() {

    /**
     * Holds the last parsed response and stays null until the first success. While it is null,
     * refreshView shows "0" for every total.
     */
    private var fansM : YBMyFansM? = null

    private lateinit var mAdapter: BaseQuickAdapter<YBMyFansTypeM, BaseViewHolder>
    /**
     * This list instance is handed to the adapter, so it is changed in place rather than replaced,
     * letting the adapter see new rows.
     */
    private var dataList: MutableList<YBMyFansTypeM> = mutableListOf()

    override fun getLayoutId(): Int {
        return R.layout.activity_my_fans
    }

    override fun initView() {
        super.initView()

        iv_nav_back.setOnClickListener { finish() }
        tv_nav_title.text = "我的粉丝"

        setupAdapter()

        requestForInfo()
    }

    private fun setupAdapter() {
        mAdapter = object : BaseQuickAdapter<YBMyFansTypeM, BaseViewHolder>(R.layout.item_my_fans, dataList) {
            override fun convert(helper: BaseViewHolder, item: YBMyFansTypeM?) {
                helper.apply {
                    // A null item or null field leaves the view's text set to null.
                    setText(R.id.tv_fans_name, item?.title)
                    setText(R.id.tv_count_1, item?.onesubscribe?.toString())
                    setText(R.id.tv_count_2, item?.twosubscribe?.toString())
                }
            }
        }

        rcv_list.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // The position indexes dataList directly because the adapter shows that same list.
        mAdapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
            startActivity<YBMyFansDetailActivity>("fansType" to GsonUtils.toJson(dataList[position]))
        }
        mAdapter.bindToRecyclerView(rcv_list)
        // Adds a 1dp divider in the line colour between rows.
        rcv_list.addItemDecoration(HorizontalDividerItemDecoration.Builder(this).color(ColorUtils.getColor(R.color.line)).size(dip(1)).build())
    }

    private fun requestForInfo() {
        showLoading()
        // The subscription is bound to the activity lifecycle, so it ends when the lifecycle does.
        Network.get(Api.getFansTotalList, mapOf("userId" to YBStorage.userId), String::class.java)
                .bindToLifecycle(this)
                .subscribe(Consumer<NetResult<String>> {
                    // only a JSON object is parsed; any other payload, or none, becomes an empty object
                    val resultJson = it.checkResult?.resultObject?.let { json ->
                        if (json.startsWith("{")) {
                            json
                        } else {
                            "{}"
                        }
                    } ?: "{}"

                    // For example, a resultObject of "[]" becomes "{}" and parses to a model with
                    // null fields. The totals then show "0" and the list ends up empty.
                    fansM = GsonUtils.fromJson(resultJson, YBMyFansM::class.java)

                    // The list is cleared first so that a repeat load replaces the rows instead of
                    // appending to them.
                    dataList.clear()
                    dataList.addAll(fansM?.activityFansTotal ?: listOf())

                    dismissLoading()
                    refreshView()
                }, Consumer<Throwable> {
                    // On failure the list and totals keep their previous values, and only the
                    // loading indicator and the error message change.
                    dismissLoading()
                    showError(it.localizedMessage)
                })
    }

    private fun refreshView() {
        tv_total.text = fansM?.total?.toString() ?: "0"
        tv_total_1.text = fansM?.onetotal?.toString() ?: "0"
        tv_total_2.text = fansM?.twototal?.toString() ?: "0"

        // A full refresh is needed because the whole list was replaced in place.
        mAdapter.notifyDataSetChanged()
    }

}
