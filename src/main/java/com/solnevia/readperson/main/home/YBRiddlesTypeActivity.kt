/*
 * Shows a grid of category cells, either riddle categories (pageType 0) or culture-and-history
 * categories (any other value), taken from the "pageType" intent extra. initView starts the
 * network request before setupAdapter assigns mAdapter, and the result handler then uses that
 * adapter. Tapping a cell opens YBRiddleListActivity with the same pageType and the tapped
 * category as JSON.
 */
package com.solnevia.readperson.main.home

import android.graphics.Color
import androidx.recyclerview.widget.GridLayoutManager
import com.blankj.utilcode.util.GsonUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.solnevia.readperson.R
import com.solnevia.readperson.base.YBBaseActivity
import com.solnevia.readperson.config.Api
import com.solnevia.readperson.main.home.model.YBRiddleTypeM
import com.solnevia.readperson.utils.network.Network
import com.solnevia.readperson.utils.showError
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import kotlinx.android.synthetic.main.activity_riddles_type.*
import org.jetbrains.anko.startActivity

/**
 * 猜谜分类 和 文史分类
 */
class YBRiddlesTypeActivity : YBBaseActivity() {

    override fun initView() {
        super.initView()
        pageType = intent.getIntExtra("pageType", 0)
        tv_nav_title.text = if (pageType == 0) "猜谜语" else "文史常识"
        iv_nav_back.setOnClickListener { finish() }

        requestForTypeList()
        setupAdapter()

    }

    private lateinit var mAdapter: BaseQuickAdapter<YBRiddleTypeM.Riddle, BaseViewHolder>

    /**
     * 0 猜谜  其他 文史常识
     */
    private var pageType = 0

    private fun setupAdapter() {
        mAdapter = object : BaseQuickAdapter<YBRiddleTypeM.Riddle,BaseViewHolder>(R.layout.item_riddle_type,mDataList){
            override fun convert(helper: BaseViewHolder, item: YBRiddleTypeM.Riddle?) {
                // Colours cycle through the eight-entry palette by position, e.g. position 10
                // gives 10 % 8 = 2, "#ed8a4b".
                helper.setBackgroundColor(R.id.rl_root, Color.parseColor(colorStrList[helper.adapterPosition % 8]))
                        .setText(R.id.tv_title,item?.classtitle)
            }
        }
        // Starts at three columns; the request result may replace this layout manager with one
        // using a server-supplied column count.
        rcv_list.layoutManager = GridLayoutManager(this,3)
        mAdapter.bindToRecyclerView(rcv_list)
        // 单击事件
        mAdapter.setOnItemClickListener { _, _, position ->
            startActivity<YBRiddleListActivity>("pageType" to pageType,
                    "model" to GsonUtils.toJson(mDataList[position]))
        }
    }

    private fun requestForTypeList() {
        showLoading()
        // url 和 请求参数不同
        (if (pageType == 0) Network.get(Api.getRiddlesTypes, mapOf("commomForm.groupid" to 0), YBRiddleTypeM::class.java)
            else Network.get(Api.getWSTypes, mapOf("groupid" to 0), YBRiddleTypeM::class.java))
                .bindToLifecycle(this)
                .subscribe({ result ->
                    dismissLoading()
                    // mDataList is edited in place because the adapter was given this same list
                    // object, so reassigning it would leave the adapter showing the old list.
                    mDataList.clear()
                    // A null at any step of the result chain leaves the grid empty instead of
                    // failing.
                    mDataList.addAll(result.checkResult?.resultObject?.riddlesClassList ?: emptyList())
                    // The column count arrives as a string: "4" gives four columns, while a
                    // missing or non-numeric value falls back to 3.
                    rcv_list.layoutManager = GridLayoutManager(this,  result.checkResult?.resultObject?.yxRiddlesClassRows?.toIntOrNull() ?: 3)
                    mAdapter.notifyDataSetChanged()
                }) { e ->
                    dismissLoading()
                    // On failure the previous list stays on screen unchanged.
                    showError(e.localizedMessage)
                }
    }

    private var mDataList = mutableListOf<YBRiddleTypeM.Riddle>()

    private var colorStrList = listOf("#6bb693","#ec7f7e","#ed8a4b","#62a9e1","#e06c9a","#a67bcd","#96be63","#8b88d8")

    override fun getLayoutId() = R.layout.activity_riddles_type

}
