/*
 * Lists guidance rules grouped by section. One request fetches the rules, which are flattened into
 * header and entry items in the shared dataList and shown by a two-type adapter. setupAdapter must
 * run before requestForRule, because the success callback calls notifyDataSetChanged on mAdapter.
 * Tapping an entry opens YBGuidanceDetailActivity with that entry serialized to JSON, and headers
 * ignore taps.
 */
package com.solnevia.readperson.main.mine

import android.graphics.Color
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.GsonUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.solnevia.readperson.R
import com.solnevia.readperson.base.YBBaseActivity
import com.solnevia.readperson.config.Api
import com.solnevia.readperson.main.mine.model.YBGuidanceM
import com.solnevia.readperson.main.tab_fragment.model.YBHomeAdapterEntity
import com.solnevia.readperson.utils.network.Network
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import kotlinx.android.synthetic.main.activity_guidance_list.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

class YBGuidanceListActivity: YBBaseActivity() {

    private lateinit var mAdapter: BaseMultiItemQuickAdapter<YBHomeAdapterEntity, BaseViewHolder>
    /**
     * Shared by reference with the adapter and with the click handler, which looks items up by
     * position. requestForRule refills it in place.
     */
    private var dataList = mutableListOf<YBHomeAdapterEntity>()

    override fun initView() {
        super.initView()
        tv_nav_title.text = "玩法攻略"
        iv_nav_back.setOnClickListener { finish() }
        setupAdapter()
        requestForRule()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_guidance_list
    }

    private fun setupAdapter() {
        mAdapter = object : BaseMultiItemQuickAdapter<YBHomeAdapterEntity, BaseViewHolder>(dataList) {

            // Type 0: section header, type 1: guidance entry
            init {
                addItemType(0, R.layout.item_guidance_head)
                addItemType(1, R.layout.item_guidance_normal)
            }

            override fun convert(helper: BaseViewHolder, item: YBHomeAdapterEntity?) {
                when (item?.type) {
                    0 -> {
                        // The line view is shown for every header except the one at adapter
                        // position 0.
                        helper.setText(R.id.tv_title, item.data as? String)
                            .setGone(R.id.line, helper.adapterPosition != 0)
                    }
                    1 -> {
                        // A data object of another type gives null, so the subtitle is left empty
                        // instead of throwing.
                        val model = item.data as? YBGuidanceM.Sublist
                        helper.setText(R.id.tv_sub_title, model?.subtitle)
                    }
                }
            }
        }
        rcv_list.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        mAdapter.bindToRecyclerView(rcv_list)
        rcv_list.addItemDecoration(HorizontalDividerItemDecoration.Builder(this)
            .size(dip(1)).color(Color.parseColor("#e5e5e5")).build())
        mAdapter.setOnItemClickListener { adapter, view, position ->
            if (dataList[position].type == 1) {
                // The detail screen parses this JSON back into a YBGuidanceM.Sublist.
                startActivity<YBGuidanceDetailActivity>("Detail" to GsonUtils.toJson(dataList[position].data))
            }
        }
    }

    private fun requestForRule() {
        showLoading()
        // resultObject is requested as a String and parsed as a JSON list of YBGuidanceM below.
        Network.get(Api.getRule, mapOf("partenCode" to Api.partenCode, "dataType" to 6), String::class.java).bindToLifecycle(this)
            .subscribe({
                dismissLoading()
                dataList.clear()
                val json = it.checkResult?.resultObject
                val ruleList = GsonUtils.fromJson<List<YBGuidanceM>>(json, GsonUtils.getListType(YBGuidanceM::class.java))
                // For example, rule A with two sublist items and rule B with none become [header
                // A, entry, entry, header B]. A null rule list leaves dataList empty.
                ruleList?.forEach { rule ->
                    dataList.add(YBHomeAdapterEntity(0, rule.title))
                    dataList.addAll(rule.sublist?.map { YBHomeAdapterEntity(1, it) } ?: emptyList())
                }
                mAdapter.notifyDataSetChanged()
            }, {
                // On failure only the loading indicator is dismissed; dataList is not cleared, so
                // any earlier items stay.
                dismissLoading()
            })
    }
}
